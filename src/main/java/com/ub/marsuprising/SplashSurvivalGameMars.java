/*
 * Runs a four-second splash screen and then hands over to the Mars survival game. The engine calls
 * the load hooks in a fixed order. onLoadEngine sets up a 100 by 100 unit camera sized against the
 * screen, and onLoadResources places the background and a four-frame counter in one 1024 square
 * atlas. onLoadScene shows the counter over the splash image. onLoadComplete then waits the splash
 * duration, starts SurvivalGameMars and finishes. Later hooks rely on fields that earlier ones
 * fill, so the order matters.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.SplashScene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.ui.activity.BaseSplashActivity;

public class SplashSurvivalGameMars extends BaseSplashActivity {
	private BitmapTextureAtlas mBitmapTextureAtlas;
	private TextureRegion mFondoTextureRegion;
	private TiledTextureRegion mFondoTextureNumber;
	private Camera mCamera;
	private SplashScene splashScene;

	/**
	 * getSplashDuration returns this, and both the SplashScene and the timer in onLoadComplete use
	 * it; four seconds equals the counter's four frames of 1000 ms.
	 */
	private final int SPLASH_DURATION_SEC = 4;
	private final Class<? extends BaseGameActivity> nextActivity = SurvivalGameMars.class;
	private final ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
	private final String backgroundImage = "gfx/espacio.jpg";

	private int cameraWidth;
	private int cameraHeight;

	@Override
	protected Class<? extends Activity> getFollowUpActivity() {
		return this.nextActivity;
	}

	@Override
	protected ScreenOrientation getScreenOrientation() {
		return this.screenOrientation;
	}

	@Override
	protected float getSplashDuration() {
		return this.SPLASH_DURATION_SEC;
	}

	/**
	 * Returning equal start and end scales, 1 and 1, means the splash image is never zoomed.
	 */
	@Override
	protected float getSplashScaleFrom() {
		return 1;
	}

	@Override
	protected float getSplashScaleTo() {
		return 1;
	}

	@Override
	protected IBitmapTextureAtlasSource onGetSplashTextureAtlasSource() {
		return new AssetBitmapTextureAtlasSource(this, this.backgroundImage);
	}

	@Override
	public Engine onLoadEngine() {
		// Display width and height only give the aspect ratio and the camera's top speed, while
		// the visible area is fixed at 100 by 100 units.
		Display display = getWindowManager().getDefaultDisplay(); 
		cameraWidth = display.getWidth(); 
		cameraHeight = display.getHeight();

		this.mCamera = new SmoothCamera(0, 0, 100, 100,
				cameraWidth, cameraHeight,2);

		return new Engine(new EngineOptions(true, ScreenOrientation.LANDSCAPE,
				new RatioResolutionPolicy(cameraWidth, cameraHeight),
				this.mCamera).setNeedsMusic(true).setNeedsSound(true));
	}

	@Override
	public void onLoadResources() {

		this.mBitmapTextureAtlas = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// This prefix applies to the factory calls below, not to AssetBitmapTextureAtlasSource,
		// which is why backgroundImage includes gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		this.mFondoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "espacio.jpg",
						0, 0);
		// With 2 columns and 2 rows, the counter image yields tiles 0 to 3, placed at 286,330 in
		// the atlas.
		this.mFondoTextureNumber = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"animacion_inicio.png", 286, 330, 2, 2);

		this.mEngine.getTextureManager().loadTexture(this.mBitmapTextureAtlas);
	}

	@Override
	public Scene onLoadScene() {
		this.splashScene = new SplashScene(this.mCamera,
				this.mFondoTextureRegion, this.getSplashDuration(),
				this.getSplashScaleFrom(), this.getSplashScaleTo());
		
		final AnimatedSprite numberSprite = new AnimatedSprite(
				40, 40, 25, 25, this.mFondoTextureNumber);

		// With looping off, the sprite shows each of frames 0 to 3 for one second and then holds
		// on frame 3 after 4 s.
		numberSprite.animate(new long[] { 1000, 1000, 1000, 1000 }, 0, 3,
				false);
		// The counter is a child of the scene's last child, so its coordinates count from that
		// entity's origin.
		this.splashScene.getLastChild().attachChild(numberSprite);

		return this.splashScene;
	}

	@Override
	public void onLoadComplete() {
		this.splashScene.registerUpdateHandler(new TimerHandler(
				getSplashDuration(), new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						SplashSurvivalGameMars.this
								.startActivity(new Intent(
										SplashSurvivalGameMars.this,
										SplashSurvivalGameMars.this
												.getFollowUpActivity()));
						// Without this call, pressing Back would return to the splash screen.
						SplashSurvivalGameMars.this.finish();
					}
				}));
	}

	@Override
	protected Camera getSplashCamera(int pSplashwidth, int pSplashHeight) {
		return new Camera(0, 0, pSplashwidth, pSplashHeight);
	}

	@Override
	protected IResolutionPolicy getSplashResolutionPolicy(int pSplashwidth,
			int pSplashHeight) {
		return new RatioResolutionPolicy(pSplashwidth, pSplashHeight);
	}
}
