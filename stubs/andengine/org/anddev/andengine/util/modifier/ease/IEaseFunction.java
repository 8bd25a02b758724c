// Stand-in for AndEngine's IEaseFunction: maps elapsed time to the fraction of a modifier's way done.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {

	public float getPercentage(float pSecondsElapsed, float pDuration);
}
