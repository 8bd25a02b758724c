// Stand-in for AndEngine's FPSLogger: an update handler that would log the frame rate; here it does nothing.
package org.anddev.andengine.entity.util;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {

	public FPSLogger(final float pAverageDuration) {
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}
