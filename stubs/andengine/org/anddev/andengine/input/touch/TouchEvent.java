// Stand-in for AndEngine's TouchEvent: one pointer's action, with coordinates in the receiving scene's space.
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

/**
 * Made by the engine from a MotionEvent on the game's view. The surface ratios say where the
 * pointer is on the view (0 to 1 on each axis); each scene turns them into its own coordinates
 * before handing the event on.
 */
public class TouchEvent {

	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;

	private final int mAction;
	private final int mPointerID;
	private final float mSurfaceRatioX;
	private final float mSurfaceRatioY;
	private final MotionEvent mMotionEvent;
	private float mX;
	private float mY;

	public TouchEvent(final int pAction, final int pPointerID, final float pSurfaceRatioX, final float pSurfaceRatioY, final MotionEvent pMotionEvent) {
		this.mAction = pAction;
		this.mPointerID = pPointerID;
		this.mSurfaceRatioX = pSurfaceRatioX;
		this.mSurfaceRatioY = pSurfaceRatioY;
		this.mMotionEvent = pMotionEvent;
	}

	public int getAction() {
		return this.mAction;
	}

	public int getPointerID() {
		return this.mPointerID;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	/** The MotionEvent as the view received it, in view pixels. */
	public MotionEvent getMotionEvent() {
		return this.mMotionEvent;
	}

	public float getSurfaceRatioX() {
		return this.mSurfaceRatioX;
	}

	public float getSurfaceRatioY() {
		return this.mSurfaceRatioY;
	}

	public void set(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}
}
