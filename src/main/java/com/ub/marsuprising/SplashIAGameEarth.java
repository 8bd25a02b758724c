/*
 * Shows a four-second landscape splash screen, then hands off to the IAGameEarth activity. The
 * engine is sized from the device display, the resource step packs a background and a four-frame
 * tiled animation into one texture atlas, and the scene step lays that animation over a
 * SplashScene. Each step reads fields set by the one before it: the camera, the atlas regions and
 * the scene. Once loading completes, a timer on the scene fires after the splash duration, starts
 * the follow-up activity with this activity's incoming extras, and finishes this one.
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

public class SplashIAGameEarth extends BaseSplashActivity {
	
	// ===========================================================
	// Final Fields
	// ===========================================================

	private final int SPLASH_DURATION_SEC = 4;
	/**
	 * Destination of the hand-off in onLoadComplete, returned through getFollowUpActivity.
	 */
	private final Class<? extends BaseGameActivity> nextActivity = IAGameEarth.class;
	private final ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
	/**
	 * Returned by onGetSplashTextureAtlasSource; onLoadResources reads the same file again as
	 * "espacio.jpg" under the gfx/ base path.
	 */
	private final String backgroundImage = "gfx/espacio.jpg";
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	private SplashScene splashScene;
	
	/**
	 * Built in onLoadEngine and passed again to the SplashScene in onLoadScene, so the scene
	 * shares the engine's camera.
	 */
	private Camera mCamera;
	private int cameraHeight;
	private int cameraWidth;
	
	private BitmapTextureAtlas mBitmapTextureAtlas;
	private TextureRegion mFondoTextureRegion;
	/**
	 * Four frames in 2 columns by 2 rows, stepped through by the sprite built in onLoadScene.
	 */
	private TiledTextureRegion mFondoTextureNumber;
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	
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
		// The int 4 widens to 4.0f; the same value sets the SplashScene duration and the hand-off
		// timer.
		return SPLASH_DURATION_SEC;
	}
	
	/**
	 * With both scales at 1, the background keeps its size for the whole splash.
	 */
	@Override
	protected float getSplashScaleFrom() {
		return 1; /* No scaling. */
	}
	
	@Override
	protected float getSplashScaleTo() {
		return 1; /* No scaling. */
	}
	
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	protected Camera getSplashCamera(final int pSplashwidth, final int pSplashHeight) {
		return new Camera(0, 0, pSplashwidth, pSplashHeight);
	}
	
	@Override
	protected IResolutionPolicy getSplashResolutionPolicy(final int pSplashwidth, final int pSplashHeight) {
		return new RatioResolutionPolicy(pSplashwidth, pSplashHeight);
	}
	
	@Override
	protected IBitmapTextureAtlasSource onGetSplashTextureAtlasSource() {
		return new AssetBitmapTextureAtlasSource(this, this.backgroundImage);
	}

	@Override
	public Engine onLoadEngine() {
		final Display display = getWindowManager().getDefaultDisplay();  
		cameraWidth = display.getWidth();
		cameraHeight = display.getHeight();
		
		// Covers the full display in pixels; 100 and 100 cap the camera's x and y speed and 2 is
		// its zoom rate, which matter only once a new centre or zoom is requested.
		this.mCamera = new SmoothCamera(0, 0, 100, 100, cameraWidth, cameraHeight, 2);
		// Full screen and landscape, with a ratio policy that keeps the display's aspect; music
		// and sound are enabled for the engine.
		return new Engine(new EngineOptions(true, ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(cameraWidth, cameraHeight), this.mCamera)
		.setNeedsMusic(true).setNeedsSound(true));
	}

	@Override
	public void onLoadResources() {
		
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Must come before the create calls, which resolve their file names against this prefix.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		this.mFondoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "espacio.jpg", 0, 0);
		// Both images share one 1024x1024 atlas, so this offset and the background's at (0, 0)
		// must keep them apart and inside it; the 2x2 grid yields tiles 0 to 3.
		this.mFondoTextureNumber = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapTextureAtlas, this,
				"animacion_inicio.png", 286, 330, 2, 2);
		
		// The regions are only atlas coordinates until the atlas is loaded here, and sprites in
		// onLoadScene draw from it.
		this.mEngine.getTextureManager().loadTexture(this.mBitmapTextureAtlas);
	}

	@Override
	public Scene onLoadScene() {
		
		this.splashScene = new SplashScene(this.mCamera, this.mFondoTextureRegion, getSplashDuration(), getSplashScaleFrom(), getSplashScaleTo());
		
		// Drawn at 25 by 25 pixels at (40, 40), whatever the tile size.
		final AnimatedSprite numberAnimate = new AnimatedSprite( 40 , 40 , 25 , 25 , this.mFondoTextureNumber);
		// Tiles 0 through 3 at 1000 ms each, played once: 4 x 1000 ms = 4 s, matching the timer,
		// so the last frame shows from 3 s to 4 s.
		numberAnimate.animate(new long[]{1000, 1000, 1000, 1000}, 0, 3, false);
		
		// Attached to the scene's last child, so the (40, 40) position is relative to that entity.
		this.splashScene.getLastChild().attachChild(numberAnimate);
		
		return this.splashScene;
	}
	
	@Override
	public void onLoadComplete() {
		// Registered only after loading completes, so the 4 seconds count from here, not from
		// activity creation.
		this.splashScene.registerUpdateHandler(new TimerHandler(getSplashDuration(), new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				// Copies the incoming intent's extras so the game receives whatever was passed to
				// this splash.
				SplashIAGameEarth.this.startActivity(new Intent(SplashIAGameEarth.this, SplashIAGameEarth.this.getFollowUpActivity()).putExtras(getIntent()));
				// Finishing takes the splash off the back stack, so Back from the game does not
				// return here.
				SplashIAGameEarth.this.finish();
			}
		}));
	}
}
