// Stand-in for AndEngine's SplashScene: a camera scene showing one image centred in the camera.
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/** The image is its last child. It keeps the start scale; the scale is not animated. */
public class SplashScene extends CameraScene {

	public SplashScene(final Camera pCamera, final TextureRegion pTextureRegion, final float pDuration, final float pScaleFrom, final float pScaleTo) {
		super(pCamera);
		final Sprite sprite = new Sprite((pCamera.getWidth() - pTextureRegion.getWidth()) / 2, (pCamera.getHeight() - pTextureRegion.getHeight()) / 2, pTextureRegion);
		sprite.setScale(pScaleFrom);
		this.attachChild(sprite);
	}
}
