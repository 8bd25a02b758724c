// Stand-in for AndEngine's HUD: the camera-space scene a camera carries and updates, drawn over the game.
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.CameraScene;

/** Camera.setHUD gives it its camera. */
public class HUD extends CameraScene {

	public HUD() {
		super(null);
	}
}
