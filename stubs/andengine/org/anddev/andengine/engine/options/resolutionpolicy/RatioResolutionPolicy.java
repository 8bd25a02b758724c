// Stand-in for AndEngine's RatioResolutionPolicy: keep the given width to height ratio (not applied here).
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
