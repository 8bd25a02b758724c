// Stand-in for AndEngine's Scene: the root entity the engine updates and sends touches to; it can hold a child scene.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Update: with a child scene set for modal update only the child scene updates; otherwise this
 * scene's handlers, modifiers and children update, then the child scene.
 *
 * Touch, in this order: a MOVE or UP of a pointer whose DOWN was bound to a touch area (binding
 * enabled) goes to that area, or to the scene touch listener if that was bound; then the child
 * scene gets the event, and with modal touch nothing else does; then the touch areas under the
 * point, the last registered first, until one returns true; then the scene touch listener.
 * Scene coordinates are the camera's visible area at its zoom.
 */
public class Scene extends Entity {

	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private boolean mTouchAreaBindingEnabled;
	private final HashMap<Integer, ITouchArea> mBoundTouchAreas = new HashMap<Integer, ITouchArea>();
	private boolean mOnSceneTouchListenerBindingEnabled;
	private final HashSet<Integer> mPointersBoundToListener = new HashSet<Integer>();
	private IOnSceneTouchListener mOnSceneTouchListener;

	/** Nothing is drawn, so this and setBackgroundEnabled change nothing. */
	public void setBackground(final SpriteBackground pBackground) {
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
	}

	// Child scene

	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		this.mChildScene = pChildScene;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene() {
		this.mChildScene = null;
	}

	public boolean hasChildScene() {
		return this.mChildScene != null;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final Scene childScene = this.mChildScene;
		if (childScene == null || !this.mChildSceneModalUpdate) {
			super.onManagedUpdate(pSecondsElapsed);
		}
		if (childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	// Touch

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
		this.mBoundTouchAreas.clear();
	}

	public void setOnSceneTouchListenerBindingEnabled(final boolean pOnSceneTouchListenerBindingEnabled) {
		this.mOnSceneTouchListenerBindingEnabled = pOnSceneTouchListenerBindingEnabled;
		this.mPointersBoundToListener.clear();
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public boolean onSceneTouchEvent(final Camera pCamera, final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final Integer pointerID = pSceneTouchEvent.getPointerID();
		if (action != TouchEvent.ACTION_DOWN) {
			final boolean ending = action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL;
			final ITouchArea boundArea = ending ? this.mBoundTouchAreas.remove(pointerID) : this.mBoundTouchAreas.get(pointerID);
			final boolean boundToListener = ending ? this.mPointersBoundToListener.remove(pointerID) : this.mPointersBoundToListener.contains(pointerID);
			if (boundArea != null && this.mTouchAreas.contains(boundArea)) {
				this.convertSurfaceToSceneCoordinates(pCamera, pSceneTouchEvent);
				this.touchArea(boundArea, pSceneTouchEvent);
				return true;
			}
			if (boundToListener && this.mOnSceneTouchListener != null) {
				this.convertSurfaceToSceneCoordinates(pCamera, pSceneTouchEvent);
				return this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
			}
		}

		final Scene childScene = this.mChildScene;
		if (childScene != null) {
			if (childScene.onSceneTouchEvent(pCamera, pSceneTouchEvent) || this.mChildSceneModalTouch) {
				return true;
			}
		}

		this.convertSurfaceToSceneCoordinates(pCamera, pSceneTouchEvent);
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final ArrayList<ITouchArea> touchAreas = new ArrayList<ITouchArea>(this.mTouchAreas);
		for (int i = touchAreas.size() - 1; i >= 0; i--) {
			final ITouchArea touchArea = touchAreas.get(i);
			if (touchArea.contains(x, y) && this.touchArea(touchArea, pSceneTouchEvent)) {
				if (action == TouchEvent.ACTION_DOWN && this.mTouchAreaBindingEnabled) {
					this.mBoundTouchAreas.put(pointerID, touchArea);
				}
				return true;
			}
		}

		if (this.mOnSceneTouchListener != null) {
			if (action == TouchEvent.ACTION_DOWN && this.mOnSceneTouchListenerBindingEnabled) {
				this.mPointersBoundToListener.add(pointerID);
			}
			return this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
		}
		return false;
	}

	private boolean touchArea(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return this.onAreaTouched(pTouchArea, pSceneTouchEvent, local[0], local[1]);
	}

	/** Hands the touch to the area; a scene may handle its own areas instead. */
	protected boolean onAreaTouched(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return pTouchArea.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	/** The camera's visible area at its zoom, from its minimum x and y. */
	protected void convertSurfaceToSceneCoordinates(final Camera pCamera, final TouchEvent pSceneTouchEvent) {
		pSceneTouchEvent.set(pCamera.getMinX() + pSceneTouchEvent.getSurfaceRatioX() * pCamera.getWidth(),
				pCamera.getMinY() + pSceneTouchEvent.getSurfaceRatioY() * pCamera.getHeight());
	}

	public interface ITouchArea {
		public boolean contains(float pX, float pY);

		public float[] convertSceneToLocalCoordinates(float pX, float pY);

		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public interface IOnSceneTouchListener {
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}
}
