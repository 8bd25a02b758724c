// Stand-in for AndEngine's MathUtils: the distance helper the game uses.
package org.anddev.andengine.util;

public class MathUtils {

	public static float distance(final float pX1, final float pY1, final float pX2, final float pY2) {
		final float dX = pX2 - pX1;
		final float dY = pY2 - pY1;
		return (float) Math.sqrt(dX * dX + dY * dY);
	}
}
