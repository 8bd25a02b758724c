// Stand-in for AndEngine's Line: a segment from (x1, y1) to (x2, y2); its bounds are the segment's bounding box.
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

/**
 * Line width is stored but never drawn here, unlike AndEngine, which renders the line at that
 * width.
 */
public class Line extends Shape {

	private float mX2;
	private float mY2;
	private float mLineWidth;

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth) {
		super(pX1, pY1, 0, 0);
		this.mX2 = pX2;
		this.mY2 = pY2;
		this.mLineWidth = pLineWidth;
	}

	public float getX1() {
		return this.mX;
	}

	public float getY1() {
		return this.mY;
	}

	public float getX2() {
		return this.mX2;
	}

	public float getY2() {
		return this.mY2;
	}

	public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
		this.mX = pX1;
		this.mY = pY1;
		this.mX2 = pX2;
		this.mY2 = pY2;
	}

	public void setLineWidth(final float pLineWidth) {
		this.mLineWidth = pLineWidth;
	}

	@Override
	protected float[] getBounds() {
		return new float[] { Math.min(this.mX, this.mX2), Math.min(this.mY, this.mY2), Math.max(this.mX, this.mX2), Math.max(this.mY, this.mY2) };
	}
}
