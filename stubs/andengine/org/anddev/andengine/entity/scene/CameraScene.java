// Stand-in for AndEngine's CameraScene: a scene laid out in camera space, fixed on screen whatever the camera shows.
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

/** Coordinates run from 0 to the camera's width and height at zoom 1. */
public class CameraScene extends Scene {

	protected Camera mCamera;

	public CameraScene(final Camera pCamera) {
		this.mCamera = pCamera;
	}

	public void setCamera(final Camera pCamera) {
		this.mCamera = pCamera;
	}

	@Override
	protected void convertSurfaceToSceneCoordinates(final Camera pCamera, final TouchEvent pSceneTouchEvent) {
		final float zoomFactor = this.mCamera.getZoomFactor();
		pSceneTouchEvent.set(pSceneTouchEvent.getSurfaceRatioX() * this.mCamera.getWidth() * zoomFactor,
				pSceneTouchEvent.getSurfaceRatioY() * this.mCamera.getHeight() * zoomFactor);
	}
}
