// Stand-in for AndEngine's BaseSplashActivity: a game activity showing a splash; the game's splash classes supply everything.
package org.anddev.andengine.ui.activity;

import android.app.Activity;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Unlike AndEngine, it builds no engine or splash scene and never starts the follow-up activity.
 */
public abstract class BaseSplashActivity extends BaseGameActivity {

	protected abstract Class<? extends Activity> getFollowUpActivity();

	protected abstract ScreenOrientation getScreenOrientation();

	protected abstract float getSplashDuration();

	protected abstract float getSplashScaleFrom();

	protected abstract float getSplashScaleTo();

	protected abstract Camera getSplashCamera(int pSplashWidth, int pSplashHeight);

	protected abstract IResolutionPolicy getSplashResolutionPolicy(int pSplashWidth, int pSplashHeight);

	protected abstract IBitmapTextureAtlasSource onGetSplashTextureAtlasSource();
}
