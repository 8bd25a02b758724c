/*
 * Runs one match of a two-planet strategy game on AndEngine: the player builds on Mars while an
 * IAPlayer drives Earth. The engine calls onLoadEngine, onLoadResources, onLoadScene and
 * onLoadComplete in turn, and the last of these starts the per-frame update handler, the money
 * timer and the AI. Touching a Mars zone or its silo opens a modal menu that sets pauseGame.
 * Buying a missile starts path tracing, and lifting the finger launches the missile along the
 * drawn lines. Each frame the update handler clears spent ships, structures and zones, pays the
 * opposing planet and resolves hits, until one planet's health runs out and gameOver runs.
 */
package com.ub.marsuprising;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ub.marsuprising.model.IAPlayer;
import com.ub.marsuprising.model.Misile;
import com.ub.marsuprising.model.Planet;
import com.ub.marsuprising.model.ScoreBoard;
import com.ub.marsuprising.model.Silo;
import com.ub.marsuprising.model.SpacePort;
import com.ub.marsuprising.model.SpaceShip;
import com.ub.marsuprising.model.Zone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.MenuScene.IOnMenuItemClickListener;
import org.anddev.andengine.entity.scene.menu.item.AnimatedSpriteMenuItem;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.SpriteMenuItem;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.MathUtils;

/**
 * The activity is also the main scene's touch listener, taking every touch that no registered
 * touch area consumed. Team 0 is Mars and team 1 is Earth throughout, as the Planet constructors
 * and every team check below show.
 */
public class IAGameMars extends BaseGameActivity implements
		IOnSceneTouchListener {
	// ===========================================================
	// Constants
	// ===========================================================

	protected static final int MENU_OPTION_1 = 0;
	/**
	 * Menu item IDs only need to differ within one menu. MENU_OPTION_3 is 3, and each listener
	 * switches on these constants rather than on the position of an item.
	 */
	protected static final int MENU_OPTION_2 = 1;
	protected static final int MENU_OPTION_3 = 3;
	/**
	 * Intent extra holding the AI difficulty. onLoadScene reads it with a default of 0 and passes
	 * it to IAPlayer.
	 */
	public static final String KEY_DIFFICULTY = "com.ub.marsuprising.difficulty";
	/**
	 * Starting health of each planet. The update handler ends the match once either planet's
	 * health is at or below zero.
	 */
	private static final int HP = 200;
	/**
	 * Used twice: a ship counts as destroyed once its health is at or below this value, and its
	 * reward is its level times this value, so a level 2 ship pays 2.
	 */
	private static final int DESTROYED_SHIP = 1;
	/**
	 * Reward per structure level when a structure dies, paid to the other planet: a level 3 tower
	 * pays 45.
	 */
	private static final int DESTROYED_STRUCT = 15;
	/**
	 * Flat reward paid to the other planet when an empty zone is destroyed.
	 */
	private static final int DESTROYED_ZONE = 30;
	/**
	 * Facing values handed to zones, silos and towers. Mars objects get DERECHA and Earth objects
	 * IZQUIERDA; the Earth asteroid zones pass the literal 1 instead.
	 */
	private static final int DERECHA = 0;
	private static final int IZQUIERDA = 1;
	/**
	 * Added to each planet's money on every 4-second tick of moneyTimerHandler while pauseGame is
	 * false, so one unpaused minute brings 15 ticks, or 22.5 money.
	 */
	private static final float MONEY_TIME = 1.5f;
	/**
	 * Starting money of each planet.
	 */
	private static final int MONEY = 100;
	/**
	 * Upgrades are offered and accepted only while a structure's level is below this value, so
	 * nothing goes past level 3.
	 */
	private static final int MAX_LEVEL = 3;
	/**
	 * Build prices are checked against Mars's money twice: once when a menu picks the normal or
	 * the greyed icon, and again when the item is clicked.
	 */
	private static final int COST_PORT = 30;
	private static final int COST_LTOWER = 25;
	private static final int COST_MTOWER = 15;
	/**
	 * Price of a plain missile, charged when it is picked in the silo menu, before any path is
	 * drawn. COST_NUKE is the nuke's price.
	 */
	private static final int COST_MISSILE = 10;
	private static final int COST_NUKE = 200;
	private static final int COST_PRODUCTION = 1;

	// ===========================================================
	// Fields
	// ===========================================================

	private SmoothCamera mCamera;
	/**
	 * Two 2048x2048 atlases hold every texture region. The x,y offsets used in onLoadResources
	 * place each image by hand, so a new image needs a free rectangle that no other region already
	 * covers.
	 */
	private BitmapTextureAtlas mBitmapTextureAtlas;
	private TextureRegion mBgTextureRegion;
	private TiledTextureRegion mMarsTiledTextureRegion;
	private TiledTextureRegion mPlatformPlanetTiledTextureRegion;
	private TiledTextureRegion mSiloTiledTextureRegion;

	private TextureRegion mMenuMissileTowerTextureRegion;
	private TextureRegion mMenuLaserTowerTextureRegion;
	private TextureRegion mMenuMissileTowerNoTextureRegion;
	private TextureRegion mMenuLaserTowerNoTextureRegion;
	private TextureRegion mMenuSpacePortTextureRegion;
	private TextureRegion mMenuSpacePortNoTextureRegion;
	private TiledTextureRegion mMenuProducirTextureRegion;
	private TextureRegion mMenuProducirNoTextureRegion;
	private TextureRegion mMenuUpgradeTextureRegion;
	private TextureRegion mMenuUpgradeNoTextureRegion;
	private TextureRegion mMenuEraseTextureRegion;
	private TextureRegion mMenuBuyNukeTextureRegion;
	private TextureRegion mMenuBuyNukeNoTextureRegion;
	private TextureRegion mMenuLaunchMisileTextureRegion;
	private TextureRegion mMenuLaunchMisileNoTextureRegion;
	private TextureRegion mMenuResumeTextureRegion;
	private TiledTextureRegion mMenuSurrenderTextureRegion;
	private TiledTextureRegion mSmallMissileTiledTextureRegion;
	private TiledTextureRegion mSpacePortTiledTextureRegion;

	private TiledTextureRegion mMisileTowerTiledTextureRegion;
	private TiledTextureRegion mLaserTowerTiledTextureRegion;
	private TextureRegion mVictoryImage;
	private TextureRegion mGameOverImage;

	/**
	 * Menu currently or last shown. Each createMenu method replaces it, and gameOver detaches its
	 * touch listener.
	 */
	private MenuScene mMenuScene;

	private Scene mMainScene;
	/**
	 * HUD text. The update handler rewrites it every frame, while menu handlers write prices into
	 * it during the time a modal child scene keeps those updates frozen.
	 */
	private ScoreBoard scoreBoard;

	// reference area covering both planets (not attached)
	private Rectangle bounds;
	protected int levelEnemySpaceShips;

	// drawable planet (attached)
	private Planet earth;
	private Planet mars;

	// sounds
	private Sound launchMissileSound;
	private Sound explosion1Sound;
	private Sound shootingBlast;
	private Sound bipSound;
	private Sound laserSound;
	private Sound nukeSound;
	private Sound alarmNukeSound;
	private Sound fireworkSound;
	private Sound buildSound;

	// music
	private Music backgroundMusic;
	private Music gameOverMusic;
	private Music victoryMusic;

	private BitmapTextureAtlas mFontTexture;
	private Font mFont;

	/**
	 * Last raw screen position of the scrolling finger. Each ACTION_MOVE measures its offset from
	 * here and then stores the new position.
	 */
	private float mTouchX = 0;
	private float mTouchY = 0;
	private float mTouchOffsetX = 0;
	private float mTouchOffsetY = 0;

	private TiledTextureRegion mAsteroidEarthTiledTextureRegion;
	private TiledTextureRegion mAsteroidMarsTiledTextureRegion;
	private TiledTextureRegion mEarthSpaceShipTiledTextureRegion;
	private TiledTextureRegion mEarthTiledTextureRegion;
	private TiledTextureRegion mMarsSpaceShipTiledTextureRegion;

	private BitmapTextureAtlas mBitmapTextureAtlas2;
	/**
	 * Ship list shared by reference with IAPlayer, towers and spaceports. The update handler
	 * removes ships that die or leave bounds.
	 */
	private ArrayList<SpaceShip> spaceShips;
	/**
	 * Repeating 4-second timer registered on the engine rather than the scene, so it keeps ticking
	 * while a modal menu freezes the main scene. pauseGame is what stops its payments then.
	 */
	private TimerHandler moneyTimerHandler;

	private TiledTextureRegion mMissileTiledTextureRegion;
	private TiledTextureRegion mMissileEarthTiledTextureRegion;
	private TiledTextureRegion mExplosionTextureRegion;
	/**
	 * Missiles in flight from both teams. Launches from the silo, towers and the AI add to it, and
	 * explodeMisile removes from it.
	 */
	private ArrayList<Misile> projectiles;
	/** The camera width. */
	private int cameraWidth;
	/** The camera height. */
	private int cameraHeight;
	/**
	 * The per-frame game rules. They are registered on mMainScene, so a modal child scene stops
	 * them.
	 */
	private IUpdateHandler update;
	private TiledTextureRegion mMisileNukeTiledTextureRegion;
	private TiledTextureRegion mMisileNukeEarthTiledTextureRegion;
	private TiledTextureRegion mExplosionNukeTextureRegion;
	private TiledTextureRegion mBlastersTiledTextureRegion;
	private TiledTextureRegion mMiniExplosionTextureRegion;

	/**
	 * Earth's AI, built at the end of onLoadScene with the shared lists, started in onLoadComplete
	 * and unregistered by gameOver.
	 */
	private IAPlayer iAPlayer;

	private TiledTextureRegion mFireworksRedTiledTextureRegion;
	private TiledTextureRegion mFireworksGreenTiledTextureRegion;
	private TiledTextureRegion mFireworksYellowTiledTextureRegion;

	// user tracing lines
	private boolean userTracingPath;
	/**
	 * While userTracingPath is set, every touch on Mars objects, Earth ships or open space appends
	 * a point here and adds a yellow Line from the previous point to userLines.
	 * startUserPathListening seeds the list with the silo centre, so the first Line has a start
	 * point.
	 */
	private ArrayList<PointF> userPath;
	/**
	 * Set by the silo menu and handed to launchMisile to choose between a nuke and a plain
	 * missile. It keeps its value until the next purchase.
	 */
	private boolean throwNuke;
	/**
	 * Set by gameOver. After that a touch on open space, the menu or back key, a pause or a resume
	 * finishes the activity.
	 */
	private boolean showingEndAnimation;
	/**
	 * Scene positions of pointers 0 and 1 for pinch zoom; each is null while that finger is up.
	 */
	private PointF fingerOnePos;
	private PointF fingerTwoPos;
	/**
	 * Distance between the two fingers at the previous event. Each move compares the new distance
	 * with it to choose between zooming in and out.
	 */
	private float fingersDistance;
	/**
	 * modeZoom stays set until both fingers lift, so lifting one finger after a pinch does not
	 * turn the remaining finger into a scroll.
	 */
	private boolean modeZoom;
	private boolean modeScroll;
	/**
	 * Set while a menu is open or the activity is paused. The money timer is the only place that
	 * reads it.
	 */
	private boolean pauseGame;
	private ArrayList<Line> userLines;
	/**
	 * Ship shots in flight, shared with IAPlayer, spaceports and ships. explodeBlasters removes
	 * from it.
	 */
	private ArrayList<Misile> blasters;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Method called to create the engine
	 */
	@Override
	public Engine onLoadEngine() {

		// get screen info
		Display display = getWindowManager().getDefaultDisplay();
		// The camera is the raw display size in pixels, so at zoom 1 one world unit is one screen
		// pixel.
		cameraWidth = display.getWidth();
		// The SmoothCamera moves its centre at up to 300 units per second on each axis and changes
		// zoom by up to 2.0 per second, so setCenter and chasing glide. setCenterDirect and
		// setZoomFactorDirect jump at once.
		cameraHeight = display.getHeight();

		// create camera that will scroll around planet
		this.mCamera = new SmoothCamera(0, 0, cameraWidth, cameraHeight, 300,
				300, 2.0f);

		// create engine
		Engine engine = new Engine(new EngineOptions(true,
				ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						cameraWidth, cameraHeight), this.mCamera)
				.setNeedsMusic(true).setNeedsSound(true));

		// Multitouch is only needed for pinch zoom. When it is unsupported, or when the check
		// throws, the engine keeps its default touch controller and a toast is the only effect.
		try {
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
				// isSupportedDistinct tells whether two fingers are tracked separately. The
				// "maybe" toast covers devices that report multitouch without that.
				if (MultiTouch.isSupportedDistinct(this)) {
					Toast.makeText(this, R.string.multitouchOK,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.multitouchMaybe,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.multitouchBad,
						Toast.LENGTH_LONG).show();
			}
		} catch (final MultiTouchException e) {
			Toast.makeText(this, R.string.multitouchBadAndroid,
					Toast.LENGTH_LONG).show();
		}

		return engine;
	}

	/**
	 * Method called to load all scene resources
	 */
	@Override
	public void onLoadResources() {
	
		// Image paths are relative to assets/gfx/. Tiled regions split the image into the given
		// columns and rows, so the frame numbers used by animate calls elsewhere depend on these
		// counts.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "espacio.jpg",
						0, 89);
		this.mMarsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"mars.png", 481, 0, 1, 1);
		this.mPlatformPlanetTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"plataforma.png", 0, 611, 1, 1);
		// The silo sheet is 4x4. The code uses frames 0 to 3 as the idle loop, 4 to 7 as the
		// tracing loop and 8 to 15 as the launch run.
		this.mSiloTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"silo2_100.png", 600, 0, 4, 4);
		this.mMenuMissileTowerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuMissileTower.png", 1024, 0);
		this.mMenuLaserTowerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuLaserTower.png", 1024, 200);
		this.mMenuSpacePortTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuSpacePort.png", 1024, 400);

		this.mMisileTowerTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"tower.png", 1024, 600, 1, 1);
		this.mLaserTowerTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"laser.png", 1024, 800, 1, 1);
		this.mMenuSpacePortNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuSpacePort_no.png", 1024, 1000);

		this.mMenuUpgradeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"upgrade.png", 1224, 200);
		this.mMenuEraseTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"recycle.png", 1224, 400);
		this.mMenuBuyNukeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"buyNuke.png", 1224, 600);
		this.mMenuLaunchMisileTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuMissile.png", 1224, 800);
		// Six frames in one row. The launch code divides the region width by 6 to get the width of
		// one frame.
		this.mMissileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"missileMars.png", 1224, 1000, 6, 1);
		this.mExplosionTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"explosion.png", 1224, 1200, 6, 3);
		this.mAsteroidEarthTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"Asteroide_earth_1.png", 1224, 1400, 1, 1);
		this.mEarthSpaceShipTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"spaceship_earth_pulse.png", 1224, 1600, 1, 1);
		this.mMarsSpaceShipTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"spaceship_mars_pulse.png", 1344, 1600, 1, 1);
		this.mMisileNukeTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"missile_nuke2.png", 1224, 1800, 2, 1);

		// The second atlas holds most of the remaining sheets, but starport.png and
		// menuMissile_no.png below still go into the first atlas at free offsets.
		this.mBitmapTextureAtlas2 = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mExplosionNukeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"explosion_nuke.png", 0, 0, 8, 4);
		this.mBlastersTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"blasters.png", 0, 255, 6, 1);
		this.mMiniExplosionTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"miniExplosion.png", 0, 283, 3, 2);
		this.mGameOverImage = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"gameover.png", 0, 450);
		this.mMenuResumeTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"resume.png", 513, 0);
		this.mMenuSurrenderTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"surrender.png", 513, 101, 4, 3);
		this.mSmallMissileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"misil.png", 513, 402, 6, 1);
		this.mMenuBuyNukeNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"buyNuke_no.png", 614, 0);
		this.mMenuUpgradeNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"upgrade_no.png", 715, 0);
		this.mMenuMissileTowerNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"menuMissileTower_no.png", 816, 0);
		this.mMenuLaserTowerNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"menuLaserTower_no.png", 917, 0);
		this.mEarthTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"earth_girado.png", 0, 700, 1, 1);
		this.mAsteroidMarsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"Asteroide_mars_1.png", 1018, 0, 1, 1);
		this.mMenuProducirNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"production_off.png", 1169, 0);
		this.mMenuProducirTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"production_on.png", 1270, 0, 5, 1);
		this.mSpacePortTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"starport.png", 0, 1150, 2, 2);
		this.mMenuLaunchMisileNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuMissile_no.png", 0, 1389);
		this.mVictoryImage = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"victory.png", 0, 1490);
		this.mFireworksRedTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"fireworks_red.png", 0, 1691, 5, 1);
		this.mFireworksGreenTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"fireworks_green.png", 401, 1691, 5, 1);
		this.mFireworksYellowTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"fireworks_yellow.png", 802, 1691, 5, 1);
		this.mMissileEarthTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"missile.png", 1203, 1691, 6, 1);
		this.mMisileNukeEarthTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas2, this,
						"missile_nuke.png", 1684, 1691, 2, 1);

		// The font gets its own 256x256 texture: the default typeface at 14, antialiased, in
		// green.
		this.mFontTexture = new BitmapTextureAtlas(256, 256,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFont = new Font(this.mFontTexture, Typeface.create(
				Typeface.DEFAULT, Typeface.NORMAL), 14, true, Color.GREEN);

		// Both atlases and the font texture are loaded in one call, and the font is registered
		// with the font manager. A new atlas would have to be added to this call as well.
		this.mEngine.getTextureManager().loadTextures(this.mBitmapTextureAtlas, this.mBitmapTextureAtlas2,
						this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);
	}

	/**
	 * Method called to load all scene elements
	 */
	@Override
	public Scene onLoadScene() {
		// Logs the frame rate once a second.
		this.mEngine.registerUpdateHandler(new FPSLogger(1.0f));

		// ---------------------MARS----------------------------
		this.mMainScene = new Scene();

		// add background image to scene
		SpriteBackground bg = new SpriteBackground(new Sprite(0, 0,
				cameraWidth, cameraHeight, this.mBgTextureRegion.deepCopy()));
		this.mMainScene.setBackground(bg);

		// create drawable planet and add to scene
		mars = new Planet(0, 0, mMarsTiledTextureRegion.deepCopy(), MONEY, 0, HP);
		// Mars is team 0 and sits at the scene origin. Every Mars zone, the silo, bounds and the
		// camera limits below are placed from its width and height.
		mMainScene.attachChild(mars);

		// create reference area to bound elements by (not drawn)
		bounds = new Rectangle(mars.getX(), mars.getY(), mars.getHeight() * 2,
				mars.getHeight());

		// bounds, built just above, spans two Mars heights across and one down: Mars on the left,
		// with Earth aligned to its right edge. With a Mars 480 high, the field is 960 by 480.
		// Ships that leave it are removed, and scrolling may not show past its sides.
		ArrayList<Zone> zones;
		// Fourteen zones per planet: six platform zones stacked down the planet, then two columns
		// of four asteroid zones.
		zones = new ArrayList<Zone>(14);

		// Each zone is half a planet wide and an eighth of it high, and starts with 40 health.
		float zoneWidth = mars.getWidth() / 2;
		float zoneHeight = mars.getHeight() / 8;
		float zonePosY = 0;
		float zonePosX = 0;
		float zoneVida = 40;

		// Sidebar zones for Mars
		for (int i = 0; i < 6; i++) {
			// The six platforms take rows 1 to 6 of eight, and x steps out from width/3 to width/2
			// and back, so they form an arc. For a 480x480 Mars, row 1 sits at x 160, y 60, and
			// rows 3 and 4 at x 240.
			switch (i) {
			case 0:
				zonePosX = mars.getWidth() / 3;
				zonePosY = mars.getHeight() / 8 * 1;
				break;
			case 1:
				zonePosX = mars.getWidth() / 2.5f;
				zonePosY = mars.getHeight() / 8 * 2;
				break;
			case 2:
				zonePosX = mars.getWidth() / 2;
				zonePosY = mars.getHeight() / 8 * 3;
				break;
			case 3:
				zonePosX = mars.getWidth() / 2;
				zonePosY = mars.getHeight() / 8 * 4;
				break;
			case 4:
				zonePosX = mars.getWidth() / 2.5f;
				zonePosY = mars.getHeight() / 8 * 5;
				break;
			case 5:
				zonePosX = mars.getWidth() / 3;
				zonePosY = mars.getHeight() / 8 * 6;
				break;

			}

			// Platform zones (the true flag) offer all three buildings. The anonymous subclass
			// sends a touch either to a menu or to path tracing.
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mPlatformPlanetTiledTextureRegion.deepCopy(), true,
					DERECHA, zoneVida, this.mMainScene) {
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {

					// Touch area binding is on for the scene, so MOVE and UP from a drag that
					// began on this zone keep arriving here. That is why path tracing is handled
					// inside the zone as well as in onSceneTouchEvent.
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// When no path is being traced, a tap opens this zone's menu: a build menu
						// if the zone is empty, otherwise the spaceport or upgrade menu.
						if (!userTracingPath) {
							bipSound.play();
							String scoreMessage;
							// The price text written here stays visible because the main scene's
							// update handler, which would overwrite it, is frozen while the modal
							// menu is shown.
							if (this.getStructure() == null) {
								mMenuScene = createMenuSceneLand(this);
								
								Resources res = getResources();
								scoreMessage = res.getString(R.string.money) + ": "
										+ mars.getMoney() + "\n"
										+ res.getString(R.string.cost) + " " + res.getString(R.string.TorreMisil)
										+ ": " + COST_MTOWER + "\n"
										+ res.getString(R.string.cost) + " " + res.getString(R.string.TorreLaser)
										+ ": " + COST_LTOWER + "\n" 
										+ res.getString(R.string.cost) + " " + res.getString(R.string.starport)
										+ ": " + COST_PORT;

							} else {
								if (this.getStructure() instanceof SpacePort) {
									Resources res = getResources();
									SpacePort sp = ((SpacePort) this
											.getStructure());
									// The spaceport's production cost shown is its level. The
									// recycling figure is half the base cost, as displayed; the
									// refund actually paid comes from zone.recycle.
									scoreMessage = res.getString(R.string.money) + ":"
											+ mars.getMoney() + "  " + res.getString(R.string.level) + ":"
											+ sp.getLevel() + '\n'
											+ res.getString(R.string.upgradeCost) + ":" + sp.getCost()
											* (sp.getLevel() + 1) + '\n'
											+ res.getString(R.string.productionCost) + ":" + sp.getLevel()
											+ '\n'
											+ res.getString(R.string.recycling) + ":"
											+ (sp.getCost() / 2);

									// An upgrade costs the base cost times the next level and is
									// allowed only below MAX_LEVEL. A structure whose cost is 30,
									// at level 1, needs 60 to reach level 2. At level 3 the icon
									// is greyed however much money there is.
									if (mars.getMoney() >= this.getStructure()
											.getCost()
											* (this.getStructure().getLevel() + 1)
											&& this.getStructure().getLevel() < MAX_LEVEL) {
										mMenuScene = createMenuSceneSpacePort(
												this, sp.isProducing(), true);
									} else {
										mMenuScene = createMenuSceneSpacePort(
												this, sp.isProducing(), false);
									}
								} else {
									if (mars.getMoney() >= this.getStructure()
											.getCost()
											* (this.getStructure().getLevel() + 1)
											&& this.getStructure().getLevel() < MAX_LEVEL) {
										mMenuScene = createMenuSceneUpgrade(
												this, true);
									} else {
										mMenuScene = createMenuSceneUpgrade(
												this, false);
									}
									
									Resources res = getResources();
									scoreMessage = res.getString(R.string.money) + ":"
											+ mars.getMoney() + "  " + res.getString(R.string.level) + ":"
											+ this.getStructure().getLevel() + '\n'
											+ res.getString(R.string.upgradeCost) + ":"
											+ this.getStructure().getCost()
											* (this.getStructure().getLevel() + 1) + "  "
											+ res.getString(R.string.recycling) + ":"
											+ (this.getStructure().getCost() / 2);
									
								}
							}

							// The arguments are modal draw off, modal update on and modal touch
							// on. The main scene stays drawn, but its updates and touch areas stop
							// until clearChildScene.
							mMainScene.setChildScene(mMenuScene, false, true, true);
							scoreBoard.setScoreText(scoreMessage);
							// The camera then follows this zone until a touch on open space clears
							// the chase in onSceneTouchEvent.
							mCamera.setChaseEntity(this);
						} else {
							// While tracing, a tap on this zone becomes a waypoint. userPath
							// already holds at least the silo centre, so size - 2 is a valid
							// index.
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							// Yellow at 25% alpha and 8 units wide. The same Line objects are
							// later handed to launchMisile as the flight path.
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					case TouchEvent.ACTION_UP:
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							// Ending tracing here makes the next tap open menus again.
							userTracingPath = false;

							// The missile is scaled so its height is half the silo's height, and
							// its width is one of six frames scaled the same way. A silo 240 high
							// and a 300x40 sheet give factor 3, so the missile is 150 wide and 120
							// high.
							float proportionalTextureSize = (mars.getSilo()
									.getHeight() / 2)
									/ mMissileTiledTextureRegion.getHeight();
							// The launch starts at the silo's top-left corner and takes the whole
							// userLines list and throwNuke. The next startUserPathListening
							// replaces userLines with a new list.
							Misile misile = mars.getSilo().launchMisile(
									mars.getSilo().getX(),
									mars.getSilo().getY(),
									mMissileTiledTextureRegion.getWidth() / 6
											* proportionalTextureSize,
									mMissileTiledTextureRegion.getHeight()
											* proportionalTextureSize,
									userLines, mEngine, alarmNukeSound,
									throwNuke);

							// When the eight-step launch run over frames 8 to 15 ends, the silo
							// falls back to looping idle frames 0 to 3 at 200 ms each.
							IAnimationListener animationListener = new IAnimationListener() {
								@Override
								public void onAnimationEnd(
										AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite
											.animate(
													new long[] { 200, 200,
															200, 200 }, 0, 3,
													true);
								}
							};
							mars.getSilo()
									.animate(
											new long[] { 20, 40, 80, 120, 140,
													200, 360, 400 },
											new int[] { 8, 9, 10, 11, 12, 13,
													14, 15 }, 0,
											animationListener);
							// Adding the missile to projectiles lets the update handler test it
							// for hits and explode it when its path ends.
							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					}
					return true;
				}
			});
			// Add touch listeners for each zone
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			mMainScene.attachChild(zones.get(zones.size() - 1));
		}

		// Top of Mars
		for (int i = 0; i < 4; i++) {
			// The first asteroid column has x at 1.75 quarter-heights, with the middle two rows
			// shifted left by half a zone. y steps through thirds of the height, with row 3 pulled
			// up a full zone and rows 1 and 2 by half. With height 480 and zones 60 high, y is 0,
			// 130, 290 and 420.
			if (i == 1 || i == 2) {
				zonePosX = mars.getHeight() / 4 * 1.75f - zoneWidth / 2;
			} else {
				zonePosX = mars.getHeight() / 4 * 1.75f;
			}
			if (i == 3) {
				zonePosY = mars.getHeight() / 3 * i - zoneHeight;
			} else if (i == 1 || i == 2) {
				zonePosY = mars.getHeight() / 3 * i - zoneHeight / 2;
			} else {
				zonePosY = mars.getHeight() / 3 * i;
			}

			// Asteroid zones (the false flag) offer only the two towers. Their handler matches the
			// platform one except for which menu opens.
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidEarthTiledTextureRegion.deepCopy(), false,
					DERECHA, zoneVida, this.mMainScene) {
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (!userTracingPath) {
							bipSound.play();
							if (this.getStructure() == null) {
								// An empty asteroid zone gets the two-tower menu, without the
								// spaceport.
								mMenuScene = createMenuSceneAsteroid(this);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								
								Resources res = getResources();
								String scoreMessage = res.getString(R.string.money) + ": "
										+ mars.getMoney() + "\n" + res.getString(R.string.cost)
										+ " " + res.getString(R.string.TorreMisil) + ": "
										+ COST_MTOWER + "\n" + res.getString(R.string.cost)
										+ " " + res.getString(R.string.TorreLaser) + ": "
										+ COST_LTOWER;
								scoreBoard.setScoreText(scoreMessage);
							} else {
								// Same upgrade rule as the platforms: base cost times the next
								// level, and only below MAX_LEVEL.
								if (mars.getMoney() >= this.getStructure()
										.getCost()
										* (this.getStructure().getLevel() + 1)
										&& this.getStructure().getLevel() < MAX_LEVEL) {
									mMenuScene = createMenuSceneUpgrade(this,
											true);
								} else {
									mMenuScene = createMenuSceneUpgrade(this,
											false);
								}
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								
								Resources res = getResources();
								String scoreMessage = res.getString(R.string.money) + ":"
										+ mars.getMoney() + "  " + res.getString(R.string.level) + ":"
										+ this.getStructure().getLevel() + '\n'
										+ res.getString(R.string.upgradeCost) + ":"
										+ this.getStructure().getCost()
										* (this.getStructure().getLevel() + 1) + "  "
										+ res.getString(R.string.recycling) + ":"
										+ (this.getStructure().getCost() / 2);
								scoreBoard.setScoreText(scoreMessage);
							}
							// Unlike the Mars silo, zones start the camera chase only when no path
							// is being traced.
							mCamera.setChaseEntity(this);
						} else {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					case TouchEvent.ACTION_UP:
						// Lifting over this zone while tracing launches exactly as it does over a
						// platform.
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							userTracingPath = false;

							float proportionalTextureSize = (mars.getSilo()
									.getHeight() / 2)
									/ mMissileTiledTextureRegion.getHeight();
							Misile misile = mars.getSilo().launchMisile(
									mars.getSilo().getX(),
									mars.getSilo().getY(),
									mMissileTiledTextureRegion.getWidth() / 6
											* proportionalTextureSize,
									mMissileTiledTextureRegion.getHeight()
											* proportionalTextureSize,
									userLines, mEngine, alarmNukeSound,
									throwNuke);

							IAnimationListener animationListener = new IAnimationListener() {
								@Override
								public void onAnimationEnd(
										AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite
											.animate(
													new long[] { 200, 200,
															200, 200 }, 0, 3,
													true);
								}
							};
							mars.getSilo()
									.animate(
											new long[] { 20, 40, 80, 120, 140,
													200, 360, 400 },
											new int[] { 8, 9, 10, 11, 12, 13,
													14, 15 }, 0,
											animationListener);
							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					}
					return true;
				}
			});
			// Add touch listeners for each zone
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			mMainScene.attachChild(zones.get(zones.size() - 1));
		}

		// Bottom of Mars
		for (int i = 0; i < 4; i++) {
			if (i == 1 || i == 2) {
				// The second column sits at three quarter-heights and uses the same row pattern as
				// the first.
				zonePosX = mars.getHeight() / 4 * 3 - zoneWidth / 2;
			} else {
				zonePosX = mars.getHeight() / 4 * 3;
			}
			if (i == 3) {
				zonePosY = mars.getHeight() / 3 * i - zoneHeight;
			} else if (i == 1 || i == 2) {
				zonePosY = mars.getHeight() / 3 * i - zoneHeight / 2;
			} else {
				zonePosY = mars.getHeight() / 3 * i;
			}

			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidEarthTiledTextureRegion.deepCopy(), false,
					DERECHA, zoneVida, this.mMainScene) {
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// Same tap handling as the first asteroid column.
						if (!userTracingPath) {
							bipSound.play();
							if (this.getStructure() == null) {
								mMenuScene = createMenuSceneAsteroid(this);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								
								Resources res = getResources();
								String scoreMessage = res.getString(R.string.money) + ": "
										+ mars.getMoney() + "\n" + res.getString(R.string.cost)
										+ " " + res.getString(R.string.TorreMisil) + ": "
										+ COST_MTOWER + "\n" + res.getString(R.string.cost)
										+ " " + res.getString(R.string.TorreLaser) + ": "
										+ COST_LTOWER;
								scoreBoard.setScoreText(scoreMessage);
							} else {
								if (mars.getMoney() >= this.getStructure()
										.getCost()
										* (this.getStructure().getLevel() + 1)
										&& this.getStructure().getLevel() < MAX_LEVEL) {
									mMenuScene = createMenuSceneUpgrade(this,
											true);
								} else {
									mMenuScene = createMenuSceneUpgrade(this,
											false);
								}
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								
								Resources res = getResources();
								String scoreMessage = res.getString(R.string.money) + ":"
										+ mars.getMoney() + "  " + res.getString(R.string.level) + ":"
										+ this.getStructure().getLevel() + '\n'
										+ res.getString(R.string.upgradeCost) + ":"
										+ this.getStructure().getCost()
										* (this.getStructure().getLevel() + 1) + "  "
										+ res.getString(R.string.recycling) + ":"
										+ (this.getStructure().getCost() / 2);
								scoreBoard.setScoreText(scoreMessage);
							}
							mCamera.setChaseEntity(this);
						} else {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					case TouchEvent.ACTION_UP:
						// The launch code is the same in every Mars touch handler and in
						// onSceneTouchEvent, so a change to launching has to be made in each of
						// them.
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							userTracingPath = false;

							float proportionalTextureSize = (mars.getSilo()
									.getHeight() / 2)
									/ mMissileTiledTextureRegion.getHeight();
							Misile misile = mars.getSilo().launchMisile(
									mars.getSilo().getX(),
									mars.getSilo().getY(),
									mMissileTiledTextureRegion.getWidth() / 6
											* proportionalTextureSize,
									mMissileTiledTextureRegion.getHeight()
											* proportionalTextureSize,
									userLines, mEngine, alarmNukeSound,
									throwNuke);

							IAnimationListener animationListener = new IAnimationListener() {
								@Override
								public void onAnimationEnd(
										AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite
											.animate(
													new long[] { 200, 200,
															200, 200 }, 0, 3,
													true);
								}
							};
							mars.getSilo()
									.animate(
											new long[] { 20, 40, 80, 120, 140,
													200, 360, 400 },
											new int[] { 8, 9, 10, 11, 12, 13,
													14, 15 }, 0,
											animationListener);
							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					}
					return true;
				}
			});
			// Add touch listeners for each zone
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			mMainScene.attachChild(zones.get(zones.size() - 1));
		}

		// Mars keeps this list. The update handler removes destroyed zones from it, and collision
		// and blast code scan it for Earth's hits.
		mars.setZones(zones);

		// add silo to victim planet
		float siloWidth = mars.getWidth() / 2;
		// The silo is square, half the planet wide, at Mars's left edge and centred vertically. It
		// carries Mars's missile and nuke sheets for launchMisile.
		float siloHeight = siloWidth;
		float siloPosX = mars.getX();
		float siloPosY = mars.getHeight() / 2 - siloHeight / 2;
		Silo siloMars = new Silo(siloPosX, siloPosY, siloWidth, siloHeight,
				mSiloTiledTextureRegion.deepCopy(), DERECHA,
				mMissileTiledTextureRegion, mMisileNukeTiledTextureRegion) {

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				// Tapping the silo opens the nuke or missile menu with the nuke price on the HUD.
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (!userTracingPath) {
						bipSound.play();
						Resources res = getResources();
						String scoreMessage = res.getString(R.string.money) + ": "
								+ mars.getMoney() + "\n" + res.getString(R.string.nuke)
								+ ": " + COST_NUKE;
						mMenuScene = createMenuSilo(this);
						mMainScene.setChildScene(mMenuScene, false, true, true);
						scoreBoard.setScoreText(scoreMessage);
					} else {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						Line l = new Line(userPath.get(userPath.size() - 2).x,
								userPath.get(userPath.size() - 2).y,
								userPath.get(userPath.size() - 1).x,
								userPath.get(userPath.size() - 1).y, 8);
						l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
						userLines.add(l);
						mMainScene.attachChild(l);
					}
					// The camera chases the silo on every ACTION_DOWN, whether or not a path is
					// being traced.
					mCamera.setChaseEntity(this);
					break;
				case TouchEvent.ACTION_MOVE:
					if (userTracingPath) {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						Line l = new Line(userPath.get(userPath.size() - 2).x,
								userPath.get(userPath.size() - 2).y,
								userPath.get(userPath.size() - 1).x,
								userPath.get(userPath.size() - 1).y, 8);
						l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
						userLines.add(l);
						mMainScene.attachChild(l);
					}
					break;
				case TouchEvent.ACTION_UP:
					if (userTracingPath) {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						userTracingPath = false;

						float proportionalTextureSize = (mars.getSilo()
								.getHeight() / 2)
								/ mMissileTiledTextureRegion.getHeight();
						Misile misile = mars.getSilo().launchMisile(
								mars.getSilo().getX(), mars.getSilo().getY(),
								mMissileTiledTextureRegion.getWidth() / 6
										* proportionalTextureSize,
								mMissileTiledTextureRegion.getHeight()
										* proportionalTextureSize, userLines,
								mEngine, alarmNukeSound, throwNuke);

						IAnimationListener animationListener = new IAnimationListener() {
							@Override
							public void onAnimationEnd(
									AnimatedSprite pAnimatedSprite) {
								pAnimatedSprite.animate(new long[] { 200, 200,
										200, 200 }, 0, 3, true);
							}
						};
						mars.getSilo().animate(
								new long[] { 20, 40, 80, 120, 140, 200, 360,
										400 }, new int[] { 8, 9, 10, 11, 12,
										13, 14, 15 }, 0, animationListener);
						mMainScene.attachChild(misile);
						projectiles.add(misile);
						misile.start();
						launchMissileSound.play();
					}
					break;
				}
				return true;

			}

		};
		// Registering the silo as a touch area is what makes the silo menu reachable by touch.
		// gameOver unregisters it.
		mMainScene.registerTouchArea(siloMars);
		mMainScene.attachChild(siloMars);
		mars.setSilo(siloMars);

		// ----------------EARTH--------------
		// create drawable planet and add to scene
		earth = new Planet(bounds.getX() + bounds.getWidth()
				- this.mEarthTiledTextureRegion.getWidth(), bounds.getY(),
				mEarthTiledTextureRegion.deepCopy(), MONEY, 1, HP);
		// Earth is team 1 and is right-aligned inside bounds. It has no touch overrides: its zones
		// and silo are never registered as touch areas and are driven by IAPlayer.
		mMainScene.attachChild(earth);

		// Right Side of earth
		zones = new ArrayList<Zone>(14);

		// Earth's zone sizes come from its own texture, which may differ from Mars's.
		zoneWidth = earth.getWidth() / 2;
		zoneHeight = earth.getHeight() / 8;

		// The platforms mirror Mars's. Each x is measured from Earth's right side and shifted left
		// by one zone width, so the zone's right edge lands where the Mars zone's left edge would.
		zonePosX = earth.getX() + earth.getWidth() / 3 * 2 - zoneWidth;
		zonePosY = earth.getHeight() / 8 * 1;
		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				IZQUIERDA, zoneVida, this.mMainScene));
		this.mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = earth.getX() + earth.getWidth() - earth.getWidth() / 2.5f
				- zoneWidth;
		zonePosY = earth.getHeight() / 8 * 2;
		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				IZQUIERDA, zoneVida, this.mMainScene));
		this.mMainScene.attachChild(zones.get(zones.size() - 1));

		// x = earth.getX() puts rows 3 and 4 flush with Earth's left edge, mirroring Mars's x of
		// width/2 for a zone half a planet wide.
		zonePosX = earth.getX();
		zonePosY = earth.getHeight() / 8 * 3;
		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				IZQUIERDA, zoneVida, this.mMainScene));
		this.mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = earth.getX();
		zonePosY = earth.getHeight() / 8 * 4;
		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				IZQUIERDA, zoneVida, this.mMainScene));
		this.mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = earth.getX() + earth.getWidth() - earth.getWidth() / 2.5f
				- zoneWidth;
		zonePosY = earth.getHeight() / 8 * 5;
		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				IZQUIERDA, zoneVida, this.mMainScene));
		this.mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = earth.getX() + earth.getWidth() / 3 * 2 - zoneWidth;
		zonePosY = earth.getHeight() / 8 * 6;
		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				IZQUIERDA, zoneVida, this.mMainScene));
		this.mMainScene.attachChild(zones.get(zones.size() - 1));

		// Zones for top and bottom earth
		for (int i = 0; i < 4; i++) {
			// The asteroid columns mirror Mars's around the right edge of bounds. The +zoneWidth/2
			// moves the middle rows right, the opposite of Mars's shift.
			if (i == 1 || i == 2) {
				zonePosX = bounds.getX() + bounds.getWidth()
						- earth.getHeight() / 4 * 1.75f - zoneWidth + zoneWidth
						/ 2;
			} else {
				zonePosX = bounds.getX() + bounds.getWidth()
						- earth.getHeight() / 4 * 1.75f - zoneWidth;
			}
			if (i == 3) {
				zonePosY = bounds.getY() + earth.getHeight() / 3 * i
						- zoneHeight;
			} else if (i == 1 || i == 2) {
				zonePosY = bounds.getY() + earth.getHeight() / 3 * i
						- zoneHeight / 2;
			} else {
				zonePosY = bounds.getY() + earth.getHeight() / 3 * i;
			}

			// The literal 1 here has IZQUIERDA's value.
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidMarsTiledTextureRegion.deepCopy(), false, 1,
					zoneVida, this.mMainScene));
			this.mMainScene.attachChild(zones.get(zones.size() - 1));
		}

		for (int i = 0; i < 4; i++) {
			if (i == 1 || i == 2) {
				zonePosX = bounds.getX() + bounds.getWidth()
						- earth.getHeight() / 4 * 3 - zoneWidth + zoneWidth / 2;
			} else {
				zonePosX = bounds.getX() + bounds.getWidth()
						- earth.getHeight() / 4 * 3 - zoneWidth;
			}
			if (i == 3) {
				zonePosY = bounds.getY() + earth.getHeight() / 3 * i
						- zoneHeight;
			} else if (i == 1 || i == 2) {
				zonePosY = bounds.getY() + earth.getHeight() / 3 * i
						- zoneHeight / 2;
			} else {
				zonePosY = bounds.getY() + earth.getHeight() / 3 * i;
			}

			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidMarsTiledTextureRegion.deepCopy(), false, 1,
					zoneVida, this.mMainScene));
			this.mMainScene.attachChild(zones.get(zones.size() - 1));
		}

		earth.setZones(zones);

		// add silo to enemy planet
		siloWidth = earth.getWidth() / 2;
		siloHeight = siloWidth;
		siloPosX = earth.getX() + earth.getWidth() - siloWidth;
		siloPosY = earth.getHeight() / 2 - siloHeight / 2;
		// Earth's silo sits at Earth's right edge, mirroring Mars's, and is attached but not
		// registered for touch.
		Silo siloEarth = new Silo(siloPosX, siloPosY, siloWidth, siloHeight,
				mSiloTiledTextureRegion.deepCopy(), IZQUIERDA,
				mMissileEarthTiledTextureRegion,
				mMisileNukeEarthTiledTextureRegion);
		mMainScene.attachChild(siloEarth);
		earth.setSilo(siloEarth);

		// Calculate restrictions so camera won't go past planet edges
		mCamera.setCenterDirect(mars.getHeight(), mars.getHeight() / 2);
		mCamera.setZoomFactorDirect(1.0f);
		while (mCamera.getMinX() < 0 || mCamera.getMaxX() > mars.getHeight() * 2) {
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() + 0.01f);
		}
		while (mCamera.getMinX() > 10
				|| mCamera.getMaxX() < mars.getHeight() * 2 - 10) {
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() - 0.01f);
		}
		// the two planets
		mCamera.setBounds(0.0f, earth.getHeight() * 2, -100.0f,
				earth.getHeight() + 100);
		// Camera bounds run from 0 to two Earth heights across, and from 100 units above the
		// planets to 100 below them.
		mCamera.setBoundsEnabled(true);

		// The activity handles touches that no area consumed, and binding keeps a drag's later
		// events on the area where the drag began.
		mMainScene.setOnSceneTouchListener(this);
		mMainScene.setTouchAreaBindingEnabled(true);

		// Tracing and gesture state start clear, so the first tap opens menus or scrolls.
		userTracingPath = false;
		userPath = new ArrayList<PointF>();
		userLines = new ArrayList<Line>();

		fingerOnePos = null;
		fingerTwoPos = null;
		fingersDistance = 0;
		modeZoom = false;
		modeScroll = false;
		pauseGame = false;
		// Each 4-second tick pays both planets MONEY_TIME unless pauseGame is set.
		moneyTimerHandler = new TimerHandler(4, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						if (!pauseGame) {
							mars.addMoney(MONEY_TIME);
							earth.addMoney(MONEY_TIME);
						}
					}
				});

		// The three lists are created here, before IAPlayer receives them, so the AI, the towers
		// and this activity all work on the same instances.
		spaceShips = new ArrayList<SpaceShip>();
		projectiles = new ArrayList<Misile>();
		blasters = new ArrayList<Misile>();

		// Runs every frame on the main scene while no modal menu is open. The order is: refresh
		// the HUD, check for the end of the match, then process ships, Mars zones, Earth zones,
		// missiles and blasters.
		this.update = new IUpdateHandler() {

			@Override
			public void onUpdate(final float pSecondsElapsed) {
				// The HUD shows both planets' health and Mars's money. This replaces any menu text
				// as soon as the menu closes and updates resume.
				Resources res = getResources();
				String scoreMessage = res.getString(R.string.planet_HP) + " " + res.getString(R.string.EARTH)
						+ ":" + earth.getVida() + " " + res.getString(R.string.planet_HP) + " " + res.getString(R.string.MARS) + ":"
						+ mars.getVida() + " " +  res.getString(R.string.money) + ":" + mars.getMoney();
				scoreBoard.setScoreText(scoreMessage);

				// showingEndAnimation makes gameOver run once. If both planets reach zero in the
				// same frame, Mars wins, because Earth's health is checked first.
				if (mars.getVida() <= 0 || earth.getVida() <= 0) {
					// Show end message
					if (!showingEndAnimation) {
						if (earth.getVida() <= 0) {
							gameOver(mars, earth);
						} else if (mars.getVida() <= 0) {
							gameOver(earth, mars);
						}
					}
				}

				// Ships are dropped through the iterator, so the loop stays valid while spaceShips
				// shrinks.
				Iterator<SpaceShip> sShips = spaceShips.iterator();
				while (sShips.hasNext()) {
					SpaceShip spaceShip = sShips.next();
					// A ship more than its own width past either side of bounds has flown off. It
					// is removed without any reward, and its owner's ship count drops.
					if (spaceShip.getX() < (bounds.getX() - spaceShip.getWidth())
							|| spaceShip.getX() > (bounds.getX()
									+ bounds.getWidth() + spaceShip.getWidth())) {
						mMainScene.detachChild(spaceShip);
						sShips.remove();
						spaceShip.unRegAll();
						mMainScene.unregisterTouchArea(spaceShip);
						if (spaceShip.getTeam() == 0) {
							mars.removeSpaceShipCount();
						} else if (spaceShip.getTeam() == 1) {
							earth.removeSpaceShipCount();
						}
					} else if (spaceShip.getVida() <= DESTROYED_SHIP) {
						// A destroyed ship lowers its owner's count and pays the other planet its
						// level times DESTROYED_SHIP. An explosion the ship's size replaces it.
						if (spaceShip.getTeam() == 1) {
							earth.removeSpaceShipCount();
							mars.addMoney(spaceShip.getLevel() * DESTROYED_SHIP);
						} else if (spaceShip.getTeam() == 0) {
							mars.removeSpaceShipCount();
							earth.addMoney(spaceShip.getLevel() * DESTROYED_SHIP);
						}
						mMainScene.detachChild(spaceShip);
						addExplosion(spaceShip);
						spaceShip.unRegAll();
						mMainScene.unregisterTouchArea(spaceShip);
						sShips.remove();
					} else {
						// Ships without a target are moved here; ships with one are not moved by
						// this handler.
						if (!spaceShip.hasObjective()) {
							spaceShip.move();
						}
					}
				}

				// A zone with a structure only loses the structure when the structure dies. The
				// zone itself is destroyed only once it is empty and at zero health. Earth earns
				// level x 15 for a structure and 30 for a zone.
				Iterator<Zone> zones = mars.getZones().iterator();
				while (zones.hasNext()) {
					Zone zone = zones.next();
					if (null != zone.getStructure()) {
						if (zone.getStructure().getVida() <= 0) {
							earth.addMoney(zone.getStructure().getLevel()
									* DESTROYED_STRUCT);
							mMainScene.detachChild(zone.getStructure());
							addExplosion(zone.getStructure());
							// The zone stays on the planet, so a tap on it opens the build menu
							// again.
							zone.removeStructure();
						}
					} else if (zone.getVida() <= 0) {
						earth.addMoney(DESTROYED_ZONE);
						mMainScene.detachChild(zone);
						addExplosion(zone);
						// Unregistering the zone stops taps on it. Its health bar is a separate
						// entity and is detached on its own.
						mMainScene.unregisterTouchArea(zone);
						zone.getHPBar().detachSelf();
						zones.remove();
					}
				}

				// Earth's zones follow the same rules, with the rewards going to Mars.
				zones = earth.getZones().iterator();
				while (zones.hasNext()) {
					Zone zone = zones.next();
					if (null != zone.getStructure()) {
						if (zone.getStructure().getVida() <= 0) {
							mars.addMoney(zone.getStructure().getLevel()
									* DESTROYED_STRUCT);
							mMainScene.detachChild(zone.getStructure());
							addExplosion(zone.getStructure());
							zone.removeStructure();
						}
					} else if (zone.getVida() <= 0) {
						mars.addMoney(DESTROYED_ZONE);
						mMainScene.detachChild(zone);
						addExplosion(zone);
						mMainScene.unregisterTouchArea(zone);
						zone.getHPBar().detachSelf();
						zones.remove();
					}
				}

				// Missiles that finished their path or lost all health explode where they are.
				try {
					Iterator<Misile> misiles = projectiles.iterator();
					while (misiles.hasNext()) {
						Misile misile = misiles.next();
						if (misile.isFinished()) {
							explodeMisile(misile);
						} else if (misile.getVida() <= 0) {
							explodeMisile(misile);
						}

						// Each missile is tested against every other missile, every ship and the
						// enemy zones. A missile that already exploded above can still be tested
						// here in the same pass, and explodeMisile then ignores it.
						try {
							// Misil vs Misil
							for (Misile misileProjectiles : projectiles) {
								// Missiles of opposite teams that touch set each other off.
								// Overlaps within one team are ignored.
								if (misile != misileProjectiles
										&& misile.collidesWith(misileProjectiles)) {
									if (misile.getTeam() != misileProjectiles
											.getTeam()) {
										explodeMisile(misile);
										explodeMisile(misileProjectiles);
									}
								}
							}
							// Misil vs SpaceShip
							for (SpaceShip spaceShip : spaceShips) {
								// Any enemy ship touching the missile sets it off. The blast then
								// damages everything in its range, not only that ship.
								if (misile.getTeam() != spaceShip.getTeam()
										&& misile.collidesWith(spaceShip)) {
									explodeMisile(misile);
								}
							}

							// Misil vs Enemy Zones
							if (misile.getTeam() != 0) {
								// Team 1 missiles are tested against Mars zones, and team 0
								// missiles against Earth zones.
								for (Zone z : mars.getZones()) {
									if (misile.collidesWith(z)) {
										explodeMisile(misile);
									}
								}
							} else if (misile.getTeam() != 1) {
								for (Zone z : earth.getZones()) {
									if (misile.collidesWith(z)) {
										explodeMisile(misile);
									}
								}
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}

				try {
					// Blasters

					Iterator<Misile> blasts = blasters.iterator();
					while (blasts.hasNext()) {
						Misile blaster = blasts.next();
						// A blaster that reached the end of its path is removed without dealing
						// damage.
						if (blaster.isFinished()) {
							explodeBlasters(blaster, false);
						}

						// Impacts against the enemy silo
						if (blaster.getTeam() != earth.getSilo().getTeam()
								&& earth.getSilo().contains(
										blaster.getCenterX(),
										blaster.getCenterY())) {
							// Blasters hit by their centre point using contains, unlike missiles,
							// which use box overlap. The enemy silo, then ships, then zones are
							// tested.
							explodeBlasters(blaster, true);
						} else if (blaster.getTeam() != mars.getSilo()
								.getTeam()
								&& mars.getSilo().contains(blaster.getCenterX(),
										blaster.getCenterY())) {
							explodeBlasters(blaster, true);
						}

						try {
							// Blasters vs SpaceShips
							for (SpaceShip spaceShip : spaceShips) {
								if (blaster.getTeam() != spaceShip.getTeam()
										&& spaceShip.contains(
												blaster.getCenterX(),
												blaster.getCenterY())) {
									explodeBlasters(blaster, true);
								}
							}

							// Blasters vs Enemy Zones
							if (blaster.getTeam() != 0) {
								for (Zone z : mars.getZones()) {
									if (z.contains(blaster.getCenterX(),
											blaster.getCenterY())) {
										explodeBlasters(blaster, true);
									}
								}
							} else if (blaster.getTeam() != 1) {
								for (Zone z : earth.getZones()) {
									if (z.contains(blaster.getCenterX(),
											blaster.getCenterY())) {
										explodeBlasters(blaster, true);
									}
								}
							}
						} catch (Exception e) {
						}

					}
				} catch (Exception e) {
				}
			}

			// Nothing to reset: the handler keeps no state of its own.
			@Override
			public void reset() {

			}
		};

		// Sounds load from assets/mfx/. A failed load only prints a stack trace, so that field and
		// the ones after it stay null.
		SoundFactory.setAssetBasePath("mfx/");
		try {
			this.launchMissileSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "launch.ogg");
			this.launchMissileSound.setVolume(0.3f);
			this.explosion1Sound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "explosion1.ogg");
			this.shootingBlast = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "blasters.wav");
			this.bipSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "bip.mp3");
			this.buildSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "build.ogg");
			this.alarmNukeSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "alarm_nuke.ogg");
			this.laserSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "laser.ogg");
			this.laserSound.setVolume(0.4f);
			this.nukeSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "nuke.ogg");
			this.fireworkSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "firework.ogg");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// The background music loops and starts now. The game-over and victory tracks are prepared
		// looping, and gameOver plays one of them.
		MusicFactory.setAssetBasePath("mfx/");
		try {
			this.backgroundMusic = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this,
					"background_music1.ogg");
			this.backgroundMusic.setLooping(true);
			this.backgroundMusic.setVolume(0.75f);
			this.backgroundMusic.play();

			this.gameOverMusic = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this, "gameover.ogg");
			this.gameOverMusic.setLooping(true);
			this.gameOverMusic.setVolume(0.75f);

			this.victoryMusic = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this, "victory.ogg");
			this.victoryMusic.setLooping(true);
			this.victoryMusic.setVolume(0.75f);
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}


		showingEndAnimation = false;
		// The ScoreBoard is set as the camera's HUD, so it stays fixed on screen while the camera
		// scrolls and zooms.
		scoreBoard = new ScoreBoard(0, 0, mFont, cameraWidth,
				cameraHeight);
		mCamera.setHUD(scoreBoard);
		// IAPlayer gets Earth, the main scene, Earth's textures, the shared ship, missile and
		// blaster lists, Mars and the sounds.
		iAPlayer = new IAPlayer(getIntent().getIntExtra(KEY_DIFFICULTY, 0), earth, mMainScene,
				mMisileTowerTiledTextureRegion, mLaserTowerTiledTextureRegion, 
				mMissileEarthTiledTextureRegion, mSmallMissileTiledTextureRegion,
				mSpacePortTiledTextureRegion, mBlastersTiledTextureRegion,
				mEarthSpaceShipTiledTextureRegion,
				mMarsSpaceShipTiledTextureRegion, mEngine, spaceShips,
				projectiles, blasters, mars, launchMissileSound, shootingBlast, alarmNukeSound, laserSound);
		return mMainScene;
	}

	/** After adding all scene elements */
	@Override
	public void onLoadComplete() {
		// The update handler goes on the scene, so modal menus freeze it. The money timer goes on
		// the engine and is held back by pauseGame instead.
		this.mMainScene.registerUpdateHandler(update);

		this.getEngine().registerUpdateHandler(moneyTimerHandler);
		iAPlayer.start();
	}

	/**
	 * Receives touches that no touch area took. While tracing they become path points from pointer
	 * 0; otherwise they drive one-finger scroll and two-finger pinch zoom. After the match ends, a
	 * touch down finishes the activity.
	 */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pTouchEvent) {

		// Any touch on open space stops the camera following a zone, the silo or a ship.
		mCamera.setChaseEntity(null);

		// a finger is down
		if (pTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (userTracingPath) {
				// Only pointer 0 draws the path, so a second finger during tracing adds nothing.
				if (pTouchEvent.getPointerID() == 0) {
					userPath.add(new PointF(pTouchEvent.getX(), pTouchEvent
							.getY()));

					Line l = new Line(userPath.get(userPath.size() - 2).x,
							userPath.get(userPath.size() - 2).y, userPath.get(
									userPath.size() - 1).x, userPath.get(
									userPath.size() - 1).y, 8);
					l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
					userLines.add(l);
					mMainScene.attachChild(l);
				}
			} else {
				if (showingEndAnimation) {
					finish();
				} else {
					// A new finger starts scroll mode from its raw screen position, and pointer
					// 0's scene position is stored for pinching.
					modeScroll = true;
					this.mTouchX = pTouchEvent.getMotionEvent().getX();
					this.mTouchY = pTouchEvent.getMotionEvent().getY();
					if (pTouchEvent.getPointerID() == 0) {
						fingerOnePos = new PointF(pTouchEvent.getX(),
								pTouchEvent.getY());
					} else if (pTouchEvent.getPointerID() == 1) {
						fingerTwoPos = new PointF(pTouchEvent.getX(),
								pTouchEvent.getY());
						// Pointer 1 switches to zoom mode and records the starting distance. If
						// fingerOnePos is null, the catch leaves fingersDistance as it was.
						modeZoom = true;
						try {
							fingersDistance = MathUtils.distance(
									fingerOnePos.x, fingerOnePos.y,
									fingerTwoPos.x, fingerTwoPos.y);
						} catch (Exception e) {

						}
					}
				}
			}
			// MOVING
		} else if (pTouchEvent.getAction() == MotionEvent.ACTION_MOVE) {
			if (userTracingPath) {
				if (pTouchEvent.getPointerID() == 0) {
					userPath.add(new PointF(pTouchEvent.getX(), pTouchEvent
							.getY()));

					Line l = new Line(userPath.get(userPath.size() - 2).x,
							userPath.get(userPath.size() - 2).y, userPath.get(
									userPath.size() - 1).x, userPath.get(
									userPath.size() - 1).y, 8);
					l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
					userLines.add(l);
					mMainScene.attachChild(l);
				}
			} else {
				// check for user zooming in/out
				if (modeScroll) {
					if (pTouchEvent.getPointerID() == 0
							&& fingerOnePos != null) {
						fingerOnePos.set(pTouchEvent.getX(), pTouchEvent.getY());
					} else if (pTouchEvent.getPointerID() == 1
							&& fingerTwoPos != null) {
						fingerTwoPos.set(pTouchEvent.getX(), pTouchEvent.getY());
					}

					// With both fingers tracked, the change in distance picks the zoom direction:
					// +0.03 per event while below 2, or -0.03 while above 0.1. A zoom-out that
					// would show past 0 or past two Mars heights is undone.
					if (fingerOnePos != null && fingerTwoPos != null) {
						// modify camera zoom
						try {
							float prevDistance = fingersDistance;
							fingersDistance = MathUtils.distance(fingerOnePos.x,
									fingerOnePos.y, fingerTwoPos.x,
									fingerTwoPos.y);
							if (fingersDistance > prevDistance) {
								if (mCamera.getZoomFactor() < 2) {
									mCamera.setZoomFactorDirect(mCamera
											.getZoomFactor() + 0.03f);
								}
							} else if (fingersDistance < prevDistance) {
								if (mCamera.getZoomFactor() > 0.1f) {
									float prevZoom = mCamera.getZoomFactor();
									mCamera.setZoomFactorDirect(mCamera
											.getZoomFactor() - 0.03f);
									if (mCamera.getMinX() < 0
											|| mCamera.getMaxX() > mars
													.getHeight() * 2) {
										mCamera.setZoomFactorDirect(prevZoom);
									}
								}
							}
						} catch (Exception e) {

						}

					} else {
						// One-finger scroll, skipped for the rest of a gesture that has zoomed.
						if (!modeZoom) {
							float newX = pTouchEvent.getMotionEvent().getX();
							float newY = pTouchEvent.getMotionEvent().getY();

							// The drag offset in screen pixels is multiplied by 4 and subtracted
							// from the centre, so a 10-pixel drag to the right moves the centre 40
							// units left.
							this.mTouchOffsetX = newX - this.mTouchX;
							this.mTouchOffsetY = newY - this.mTouchY;

							float newScrollX;
							float newScrollY;

							if (mTouchOffsetX < 0) {
								newScrollX = this.mCamera.getCenterX()
										- mTouchOffsetX * 4;
							} else if (mTouchOffsetX > 0) {
								newScrollX = this.mCamera.getCenterX()
										- mTouchOffsetX * 4;
							} else {
								newScrollX = this.mCamera.getCenterX();
							}

							newScrollY = this.mCamera.getCenterY();

							if (mTouchOffsetY < 0) {
								newScrollY = this.mCamera.getCenterY()
										- mTouchOffsetY * 4;
							} else if (mTouchOffsetY > 0) {
								newScrollY = this.mCamera.getCenterY()
										- mTouchOffsetY * 4;
							} else {
								newScrollY = this.mCamera.getCenterY();
							}

							float cX = this.mCamera.getCenterX();
							float cY = this.mCamera.getCenterY();

							// Only x is checked against bounds: a move that would show past either
							// side of the field is dropped and the centre kept. y is left to the
							// camera bounds set in onLoadScene.
							if (newScrollX - mCamera.getWidth() / 2 < bounds
									.getX()
									|| mCamera.getWidth() / 2
											+ newScrollX > (bounds.getX() + bounds
											.getWidth())) {
								this.mCamera.setCenterDirect(cX, cY);
							} else {
								this.mCamera.setCenterDirect(newScrollX,
										newScrollY);
							}

							// The new position is stored so the next move measures only its own
							// offset.
							this.mTouchX = newX;
							this.mTouchY = newY;
						}
					}
				}
			}
			// STOPS TOUCHING (IF 1+ FINGER PREVIOUSLY DOWN)
		} else if (pTouchEvent.getAction() == MotionEvent.ACTION_UP) {
			// Lifting pointer 0 over open space ends tracing and launches, just as lifting over a
			// zone or the silo does.
			if (userTracingPath) {
				if (pTouchEvent.getPointerID() == 0) {
					userPath.add(new PointF(pTouchEvent.getX(), pTouchEvent
							.getY()));

					userTracingPath = false;

					float proportionalTextureSize = (mars.getSilo()
							.getHeight() / 2)
							/ mMissileTiledTextureRegion.getHeight();
					Misile misile = mars.getSilo().launchMisile(
							mars.getSilo().getX(),
							mars.getSilo().getY(),
							mMissileTiledTextureRegion.getWidth() / 6
									* proportionalTextureSize,
							mMissileTiledTextureRegion.getHeight()
									* proportionalTextureSize, userLines,
							mEngine, alarmNukeSound, throwNuke);

					IAnimationListener animationListener = new IAnimationListener() {
						@Override
						public void onAnimationEnd(
								AnimatedSprite pAnimatedSprite) {
							pAnimatedSprite.animate(new long[] { 200, 200, 200,
									200 }, 0, 3, true);
						}
					};
					mars.getSilo().animate(
							new long[] { 20, 40, 80, 120, 140, 200, 360, 400 },
							new int[] { 8, 9, 10, 11, 12, 13, 14, 15 }, 0,
							animationListener);
					mMainScene.attachChild(misile);
					projectiles.add(misile);
					misile.start();
					launchMissileSound.play();
				}
			} else {

				// clear any finger references so that modes of operation
				// behave correctly
				if (pTouchEvent.getPointerID() == 0) {
					fingerOnePos = null;
				}
				if (pTouchEvent.getPointerID() == 1) {
					fingerTwoPos = null;
				}

				// check for all fingers lifted/cancelled and if so reset mode
				if (fingerOnePos == null && fingerTwoPos == null) {
					// Zoom mode ends only when both fingers are up, while scroll mode ends on any
					// lift.
					modeZoom = false;
				}
				// turn scroll mode off
				modeScroll = false;
			}
		}

		return true;
	}

	/**
	 * While a path is being traced, keys go to the default handling. Otherwise MENU opens the silo
	 * menu for Mars's silo and BACK opens the pause menu, and after the match ends either key
	 * closes the activity.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		boolean handled = true;

		if (!userTracingPath) {
			System.gc();
			if (pKeyCode == KeyEvent.KEYCODE_MENU
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (!userTracingPath && !showingEndAnimation) {
					bipSound.play();
					Resources res = getResources();
					String scoreMessage = res.getString(R.string.money) + ": " + mars.getMoney()
							+ "\n" + res.getString(R.string.nuke) + ": " + COST_NUKE;
					mMenuScene = createMenuSilo(mars.getSilo());
					mMainScene.setChildScene(mMenuScene, false, true, true);
					scoreBoard.setScoreText(scoreMessage);
				} else if (showingEndAnimation) {
					finish();
				}
			} else if (pKeyCode == KeyEvent.KEYCODE_BACK
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (!showingEndAnimation) {
					mMenuScene = this.createMenuPause();
					mMainScene.setChildScene(mMenuScene, false, true, true);
				} else {
					finish();
				}
			} else {
				handled = super.onKeyDown(pKeyCode, pEvent);
			}
		} else {
			handled = super.onKeyDown(pKeyCode, pEvent);
		}

		return handled;
	}

	/**
	 * Menu for an empty asteroid zone: missile tower (MENU_OPTION_1) and laser tower
	 * (MENU_OPTION_2). Items below their cost use the greyed texture but can still be picked; the
	 * purchase is refused in the listener.
	 */
	public MenuScene createMenuSceneAsteroid(final Zone zone) {
		mMenuScene = new MenuScene(this.mCamera);
		final SpriteMenuItem misileTowerMenuItem;
		if (mars.getMoney() >= COST_MTOWER) {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuMissileTowerTextureRegion.deepCopy());
		} else {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuMissileTowerNoTextureRegion.deepCopy());
		}
		// Alpha blending lets the transparent parts of the icons show the scene through.
		misileTowerMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(misileTowerMenuItem);

		final SpriteMenuItem laserTowerMenuItem;
		if (mars.getMoney() >= COST_LTOWER) {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuLaserTowerTextureRegion.deepCopy());
		} else {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuLaserTowerNoTextureRegion.deepCopy());
		}
		laserTowerMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(laserTowerMenuItem);

		// buildAnimations lays out the items, so it comes after the last addMenuItem.
		mMenuScene.buildAnimations();

		mMenuScene.setBackgroundEnabled(false);

		// pauseGame stops the money while the menu is up. The listener clears it when the menu
		// closes or an item succeeds; an item that fails its money check leaves the menu open and
		// the game paused.
		pauseGame = true;
		BuyMenuTwoElements buyMenuTwoElements = new BuyMenuTwoElements(zone);

		// One object both closes the menu on a touch outside any item and handles item clicks.
		mMenuScene.setOnSceneTouchListener(buyMenuTwoElements);
		mMenuScene.setOnMenuItemClickListener(buyMenuTwoElements);

		return mMenuScene;
	}

	/**
	 * Menu for an empty platform zone. The spaceport uses MENU_OPTION_3, matching its case in
	 * BuyMenuThreeElements.
	 */
	public MenuScene createMenuSceneLand(final Zone zone) {
		mMenuScene = new MenuScene(this.mCamera);
		final SpriteMenuItem misileTowerMenuItem;
		if (mars.getMoney() >= COST_MTOWER) {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuMissileTowerTextureRegion.deepCopy());
		} else {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuMissileTowerNoTextureRegion.deepCopy());
		}
		misileTowerMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(misileTowerMenuItem);

		final SpriteMenuItem laserTowerMenuItem;
		if (mars.getMoney() >= COST_LTOWER) {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuLaserTowerTextureRegion.deepCopy());
		} else {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuLaserTowerNoTextureRegion.deepCopy());
		}
		laserTowerMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(laserTowerMenuItem);

		final SpriteMenuItem spacePortMenuItem;
		if (mars.getMoney() >= COST_PORT) {
			// A greyed spaceport icon still carries MENU_OPTION_3; the money check happens on
			// click.
			spacePortMenuItem = new SpriteMenuItem(MENU_OPTION_3,
					mMenuSpacePortTextureRegion.deepCopy());
		} else {
			spacePortMenuItem = new SpriteMenuItem(MENU_OPTION_3,
					mMenuSpacePortNoTextureRegion.deepCopy());
		}
		spacePortMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(spacePortMenuItem);

		mMenuScene.buildAnimations();

		mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;
		BuyMenuThreeElements buyMenuThreeElements = new BuyMenuThreeElements(
				zone);

		mMenuScene.setOnSceneTouchListener(buyMenuThreeElements);
		mMenuScene.setOnMenuItemClickListener(buyMenuThreeElements);

		return mMenuScene;
	}

	/**
	 * Menu for a zone that holds a spaceport: a production toggle, animated while producing, then
	 * upgrade, greyed when upgradeReady is false, and recycle. The caller works out upgradeReady
	 * with the same rule BuyMenuSpacePort checks again on click.
	 */
	public MenuScene createMenuSceneSpacePort(final Zone zone,
			final boolean producing, final boolean upgradeReady) {
		mMenuScene = new MenuScene(this.mCamera);

		if (producing) {
			AnimatedSpriteMenuItem changeProductionMenuItem = new AnimatedSpriteMenuItem(
					MENU_OPTION_1, mMenuProducirTextureRegion.deepCopy());
			changeProductionMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// Five frames at 200 ms each.
			changeProductionMenuItem.animate(new long[] { 200, 200, 200, 200,
					200 });
			mMenuScene.addMenuItem(changeProductionMenuItem);
		} else {
			final SpriteMenuItem changeProductionMenuItem = new SpriteMenuItem(
					MENU_OPTION_1, mMenuProducirNoTextureRegion.deepCopy());
			changeProductionMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			mMenuScene.addMenuItem(changeProductionMenuItem);
		}

		final SpriteMenuItem upgradeMenuItem;
		if (upgradeReady) {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuUpgradeTextureRegion.deepCopy());
		} else {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuUpgradeNoTextureRegion.deepCopy());
		}
		upgradeMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(upgradeMenuItem);

		final SpriteMenuItem eraseMenuItem = new SpriteMenuItem(MENU_OPTION_3,
				mMenuEraseTextureRegion.deepCopy());
		eraseMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(eraseMenuItem);

		mMenuScene.buildAnimations();

		mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;
		BuyMenuSpacePort buyMenuSpacePort = new BuyMenuSpacePort(zone);

		mMenuScene.setOnSceneTouchListener(buyMenuSpacePort);
		mMenuScene.setOnMenuItemClickListener(buyMenuSpacePort);

		return mMenuScene;
	}

	/**
	 * Menu for a zone that holds a tower: upgrade as MENU_OPTION_1 and recycle as MENU_OPTION_2,
	 * matching BuyMenuEraseUpgrade.
	 */
	public MenuScene createMenuSceneUpgrade(final Zone zone,
			final boolean upgradeReady) {
		mMenuScene = new MenuScene(this.mCamera);

		final SpriteMenuItem upgradeMenuItem;
		if (upgradeReady) {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuUpgradeTextureRegion.deepCopy());
		} else {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuUpgradeNoTextureRegion.deepCopy());
		}
		upgradeMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(upgradeMenuItem);

		final SpriteMenuItem eraseMenuItem = new SpriteMenuItem(MENU_OPTION_2,
				mMenuEraseTextureRegion.deepCopy());
		eraseMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(eraseMenuItem);
		mMenuScene.buildAnimations();

		mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;
		BuyMenuEraseUpgrade buyMenuEraseUpgrade = new BuyMenuEraseUpgrade(zone);

		mMenuScene.setOnSceneTouchListener(buyMenuEraseUpgrade);
		mMenuScene.setOnMenuItemClickListener(buyMenuEraseUpgrade);

		return mMenuScene;
	}

	/**
	 * Menu for the silo: buy a nuke (MENU_OPTION_1, COST_NUKE) or a plain missile (MENU_OPTION_2,
	 * COST_MISSILE). Each icon is greyed when Mars cannot pay.
	 */
	public MenuScene createMenuSilo(final Silo silo) {
		mMenuScene = new MenuScene(this.mCamera);

		final SpriteMenuItem buyNukeMenuItem;
		if (mars.getMoney() >= COST_NUKE) {
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuBuyNukeTextureRegion.deepCopy());
		} else {
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					mMenuBuyNukeNoTextureRegion.deepCopy());
		}
		buyNukeMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(buyNukeMenuItem);

		final SpriteMenuItem launchMissileMenuItem;
		if (mars.getMoney() >= COST_MISSILE) {
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuLaunchMisileTextureRegion.deepCopy());
		} else {
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					mMenuLaunchMisileNoTextureRegion.deepCopy());
		}
		launchMissileMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(launchMissileMenuItem);
		mMenuScene.buildAnimations();

		mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;
		BuyMenuSilo buyMenuSilo = new BuyMenuSilo(silo);

		mMenuScene.setOnSceneTouchListener(buyMenuSilo);
		mMenuScene.setOnMenuItemClickListener(buyMenuSilo);

		return mMenuScene;
	}
	
	/**
	 * Pause menu with resume and surrender. Choosing surrender hands the match to Earth through
	 * gameOver.
	 */
	public MenuScene createMenuPause() {
		mMenuScene = new MenuScene(this.mCamera);

		final SpriteMenuItem resumeMenuItem;
		resumeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
				mMenuResumeTextureRegion.deepCopy());
		resumeMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(resumeMenuItem);

		final AnimatedSpriteMenuItem surrenderMenuItem = new AnimatedSpriteMenuItem(
				MENU_OPTION_2, mMenuSurrenderTextureRegion.deepCopy());
		surrenderMenuItem.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Twelve frame durations, one for each frame of the 4x3 surrender sheet.
		surrenderMenuItem.animate(new long[] { 100, 200, 200, 200, 200, 200,
				200, 200, 200, 200, 200, 100 });
		mMenuScene.addMenuItem(surrenderMenuItem);
		mMenuScene.buildAnimations();

		mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;
		PauseMenu pauseMenu = new PauseMenu();

		mMenuScene.setOnSceneTouchListener(pauseMenu);
		mMenuScene.setOnMenuItemClickListener(pauseMenu);

		return mMenuScene;
	}

	/**
	 * Starts drawing a flight path: fresh point and line lists, the silo centre as the first
	 * point, and the silo looping frames 4 to 7. Because userPath is never empty after this, every
	 * later waypoint can draw a Line from the previous point.
	 */
	public void startUserPathListening() {
		userPath = new ArrayList<PointF>();
		userLines = new ArrayList<Line>();
		userPath.add(new PointF(mars.getSilo().getX()
				+ mars.getSilo().getWidth() / 2, mars.getSilo().getY()
				+ mars.getSilo().getHeight() / 2));
		userTracingPath = true;
		mars.getSilo().animate(new long[] { 200, 200, 200, 200 }, 4, 7, true);
	}
	
	/**
	 * Plays a standard explosion over a sprite and removes it after 1.4 seconds. The effect is a
	 * square whose side is the sprite's larger dimension, centred on the sprite, so a 40x60 ship
	 * gets a 60x60 blast at the same centre.
	 */
	public void addExplosion(final AnimatedSprite animatedSprite) {
		float centerX = animatedSprite.getX() + animatedSprite.getWidth() / 2;
		float centerY = animatedSprite.getY() + animatedSprite.getHeight() / 2;
		float width = animatedSprite.getWidth();
		float height = animatedSprite.getHeight();
		
		if (width > height) {
			height = width;
		} else if (height > width) {
			width = height;
		}
		final AnimatedSprite explosion = new AnimatedSprite(centerX -
				width / 2, centerY -height / 2, width, height,
				mExplosionTextureRegion.deepCopy());
		explosion.animate(80);
		mMainScene.attachChild(explosion);

		float mEffectSpawnDelay = 1.4f;
		explosion1Sound.play();
		// The timer is created repeating but unregisters itself on its first tick, so it fires
		// once.
		TimerHandler explosionTimerHandler = new TimerHandler(mEffectSpawnDelay,
				true, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						mMainScene.detachChild(explosion);
						getEngine().unregisterUpdateHandler(pTimerHandler);
					}
				});
		this.getEngine().registerUpdateHandler(explosionTimerHandler);
	}
	
	/**
	 * Range-sized explosion for missiles and blasters: the side is the sprite's larger dimension
	 * plus twice the range. A 20x40 missile with range 10 gets a 60x60 blast.
	 */
	public void addExplosion(final AnimatedSprite animatedSprite, float range) {
		float centerX = animatedSprite.getX() + animatedSprite.getWidth() / 2;
		float centerY = animatedSprite.getY() + animatedSprite.getHeight() / 2;
		float width = animatedSprite.getWidth() + range * 2;
		float height = animatedSprite.getHeight() + range * 2;
		
		if (width > height) {
			height = width;
		} else if (height > width) {
			width = height;
		}
		
		final AnimatedSprite explosion;
		float mEffectSpawnDelay;
		// Range above 100 shows the nuke effect with its sound for 2.5 s, above 5 the normal one
		// for 1.4 s, and anything else a silent mini explosion for 0.2 s.
		if (range > 100) {
			explosion = new AnimatedSprite(centerX -
					width / 2, centerY -height / 2, width, height,
					mExplosionNukeTextureRegion.deepCopy());
			explosion.animate(80);
			mMainScene.attachChild(explosion);
			mEffectSpawnDelay = 2.5f;
			nukeSound.play();
		} else if (range > 5) {
			explosion = new AnimatedSprite(centerX -
					width / 2, centerY -height / 2, width, height,
					mExplosionTextureRegion.deepCopy());
			explosion.animate(80);
			mMainScene.attachChild(explosion);
			mEffectSpawnDelay = 1.4f;
			explosion1Sound.play();
		} else {
			explosion = new AnimatedSprite(centerX -
					width / 2, centerY -height / 2, width, height,
					mMiniExplosionTextureRegion.deepCopy());
			explosion.animate(20);
			mMainScene.attachChild(explosion);
			mEffectSpawnDelay = 0.2f;
		}
		TimerHandler explosionTimerHandler = new TimerHandler(mEffectSpawnDelay,
				true, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						mMainScene.detachChild(explosion);
						getEngine().unregisterUpdateHandler(pTimerHandler);
					}
				});
		this.getEngine().registerUpdateHandler(explosionTimerHandler);
	}

	/**
	 * Adds an Earth ship (team 1); a call for any other team adds nothing. The ship is 40x40 and
	 * starts at x = pX.
	 */
	public void addSpaceShip(final float pX, final float pY,
			final float damage, final float cost, final float range,
			final int level, final int team, final float vida) {
		float width = 40;
		float height = 40;
		Random rand = new Random();
		int[] laneFactors = new int[3];
		laneFactors[0] = 1;
		laneFactors[1] = 3;
		laneFactors[2] = 5;
		// The ship takes one of three random lanes at 1, 3 or 5 times pY, centred vertically: with
		// pY 50 it appears at y 30, 130 or 230.
		float spawnY = (laneFactors[rand.nextInt(3)]) * pY - height / 2;
		// only ships of team 1 are spawned here
		if (team == 1) {
			float velocity = 1;
			// duration = (2 x Mars height - (Mars x - 500)) / 20. With Mars at x 0 and 480 high,
			// that is (960 + 500) / 20 = 73.
			float duration = velocity * ((mars.getHeight() * 2) - (mars.getX() - 500)) / 20;
			final SpaceShip spaceShip = new SpaceShip(pX, spawnY, width, 
					height, mEarthSpaceShipTiledTextureRegion.deepCopy(), damage, cost, range, level, team, vida, duration,
					mars.getHeight() * 2, mars.getX() - 500, mMainScene, mars, blasters,
					mBlastersTiledTextureRegion.deepCopy(), mEngine,
					shootingBlast, spaceShips) {
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {

					// A tap on the ship makes the camera follow it, or adds a path point while
					// tracing.
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
						if (!userTracingPath) {
							mCamera.setChaseEntity(this);
						} else {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
					}
					return true;
				}
			};
			mMainScene.registerTouchArea(spaceShip);
			spaceShips.add(spaceShip);
			mMainScene.attachChild(spaceShip);
		}
	}

	/**
	 * Applies a missile's blast and removes the missile. The blast box is the missile's box grown
	 * by its range on every side, so a 20x40 missile with range 10 covers 40x60. The blast damages
	 * enemy ships and the other planet's zones that it overlaps.
	 */
	public void explodeMisile(Misile misile) {
		// A missile explodes once, even when it touches several things in one update.
		if (misile.isGoingToExplode()) {
			return;
		}
		misile.setGoingToExplode(true);
		try {
			Rectangle areaExplotion = new Rectangle(misile.getX()
					- misile.getRange(),
					misile.getY() - misile.getRange(),
					misile.getWidth() + misile.getRange() * 2,
					misile.getHeight() + misile.getRange() * 2);
			
			// *******************
			// ****** DAMAGE ZONE ******
			// *******************
			for (SpaceShip ship : spaceShips) {
				if (misile.getTeam() != ship.getTeam() && areaExplotion.collidesWith(ship)) {
					ship.receiveDamage(misile.getDamage());
				}
			}
			// Team 1 blasts damage Mars zones, and team 0 blasts damage Earth zones.
			if (misile.getTeam() != 0) {
				for (Zone z : mars.getZones()) {
					if (areaExplotion.collidesWith(z) ) {
						z.receiveDamage(misile.getDamage());
					}
				}
			} else if (misile.getTeam() != 1) {
				for (Zone z : earth.getZones()) {
					if (areaExplotion.collidesWith(z) ) {
						z.receiveDamage(misile.getDamage());
					}
				}
			}

			// Misil vs Silos
			if (misile.getTeam() != mars.getSilo().getTeam()
					&& areaExplotion.collidesWith(mars.getSilo())) {
				// A silo hit damages the planet itself, which is how planet health falls toward
				// gameOver. Mars's silo is checked first, so one blast never damages both planets.
				mars.receiveDamage(misile.getDamage());
			} else if (misile.getTeam() != earth.getSilo().getTeam()
					&& areaExplotion.collidesWith(earth.getSilo())) {
				earth.receiveDamage(misile.getDamage());
			}
		} catch (Exception e) {

		}
		misile.unregisterModifiers(mMainScene);
		mMainScene.detachChild(misile);
		
		// The explosion reads only the missile's position, size and range, so it can be shown
		// after the missile is detached.
		addExplosion(misile, misile.getRange());
		
		projectiles.remove(misile);
	}
	
	/**
	 * With impact false the blaster only disappears. With impact true it damages everything its
	 * range-grown box overlaps and shows an explosion. Either way it leaves blasters, and it
	 * explodes at most once.
	 */
	public void explodeBlasters(Misile blaster, boolean impact) {
		// A blaster explodes once, even when it touches several things in one update. Only an
		// impact marks it, so a finished blaster can still hit what its path ends on.
		if (blaster.isGoingToExplode()) {
			return;
		}
		blaster.setGoingToExplode(impact);
		if (impact) {
			try {
				Rectangle areaExplotion = new Rectangle(blaster.getX()
						- blaster.getRange(),
						blaster.getY() - blaster.getRange(),
						blaster.getWidth() + blaster.getRange() * 2,
						blaster.getHeight() + blaster.getRange() * 2);

				// *******************
				// ****** DAMAGE ZONE ******
				// *******************
				for (SpaceShip ship : spaceShips) {
					// The damage rules are the same as in explodeMisile, using the blaster's range
					// and damage.
					if (blaster.getTeam() != ship.getTeam()
							&& areaExplotion.collidesWith(ship)) {
						ship.receiveDamage(blaster.getDamage());
					}
				}
				if (blaster.getTeam() != 0) {
					for (Zone z : mars.getZones()) {
						if (areaExplotion.collidesWith(z)) {
							z.receiveDamage(blaster.getDamage());
						}
					}
				} else if (blaster.getTeam() != 1) {
					for (Zone z : earth.getZones()) {
						if (areaExplotion.collidesWith(z)) {
							z.receiveDamage(blaster.getDamage());
						}
					}
				}

				// Blaster vs Silos
				if (blaster.getTeam() != mars.getSilo().getTeam()
						&& areaExplotion.collidesWith(mars.getSilo())) {
					mars.receiveDamage(blaster.getDamage());
				} else if (blaster.getTeam() != earth.getSilo().getTeam()
						&& areaExplotion.collidesWith(earth.getSilo())) {
					earth.receiveDamage(blaster.getDamage());
				}
			} catch (Exception e) {

			}

			// *******************
			// ****** HIT OBJECT ******
			// *******************
			addExplosion(blaster, blaster.getRange());
		}
		blaster.unregisterModifiers(mMainScene);
		mMainScene.detachChild(blaster);
		blasters.remove(blaster);
	}

	/**
	 * Listener for the asteroid menu. A touch outside the items closes the menu and unpauses. A
	 * tower item charges Mars and builds only when the money check passes; otherwise the menu
	 * stays open.
	 */
	private class BuyMenuTwoElements implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Zone zone;

		public BuyMenuTwoElements(final Zone zone) {
			this.zone = zone;
		}
		
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}

		@Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {

			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				if (mars.getMoney() >= COST_MTOWER) {
					mars.substractMoney(COST_MTOWER);
					// Asteroid missile towers get the small missile sheet, while platform towers
					// get the full-size one.
					zone.buildMisileTower(mMainScene,
							mMisileTowerTiledTextureRegion.deepCopy(),
							mEngine, projectiles, spaceShips,
							mSmallMissileTiledTextureRegion.deepCopy(),
							launchMissileSound, DERECHA);
					
					buildSound.play();
					
					// Clearing the child scene resumes the main scene's updates and touch areas.
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				return true;
			case MENU_OPTION_2:
				if (mars.getMoney() >= COST_LTOWER) {
					mars.substractMoney(COST_LTOWER);
					zone.buildLaserTower(mMainScene,
							mLaserTowerTiledTextureRegion.deepCopy(),
							mEngine, spaceShips, laserSound, DERECHA, projectiles);
					
					buildSound.play();
					
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				return true;
			// An unknown ID unpauses the game but leaves the menu up.
			default:
				pauseGame = false;
				return false;
			}
		}
	}

	/**
	 * Listener for the platform menu. Same rules as BuyMenuTwoElements plus the spaceport
	 * (MENU_OPTION_3), which targets 200 units beyond Earth's right edge.
	 */
	private class BuyMenuThreeElements implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Zone zone;

		public BuyMenuThreeElements(final Zone zone) {
			this.zone = zone;
		}
		
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}

		@Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {

			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				if (mars.getMoney() >= COST_MTOWER) {
					mars.substractMoney(COST_MTOWER);
					zone.buildMisileTower(mMainScene,
							mMisileTowerTiledTextureRegion.deepCopy(),
							mEngine, projectiles, spaceShips,
							mMissileTiledTextureRegion.deepCopy(),
							launchMissileSound, DERECHA);
					
					buildSound.play();

					mMainScene.clearChildScene();
					pauseGame = false;
				}
				return true;
			case MENU_OPTION_2:
				if (mars.getMoney() >= COST_LTOWER) {
					mars.substractMoney(COST_LTOWER);
					zone.buildLaserTower(mMainScene,
							mLaserTowerTiledTextureRegion.deepCopy(),
							mEngine, spaceShips, laserSound, DERECHA, projectiles);
					
					buildSound.play();
					
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				return true;
			case MENU_OPTION_3:
				if (mars.getMoney() >= COST_PORT) {
					mars.substractMoney(COST_PORT);
					zone.buildSpacePort(mMainScene,
							mSpacePortTiledTextureRegion.deepCopy(),
							mEngine, spaceShips, earth.getX() + earth.getWidth() + 200,
							mMarsSpaceShipTiledTextureRegion, mars, earth, blasters, mBlastersTiledTextureRegion,
							shootingBlast, DERECHA);
					
					buildSound.play();
					
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				return true;
			default:
				pauseGame = false;
				return false;
			}
		}
	}

	/**
	 * Listener for the spaceport menu. Toggling production is free, upgrading repeats the cost and
	 * level check made when the menu was built, and recycling goes through the update thread.
	 */
	private class BuyMenuSpacePort implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Zone zone;

		public BuyMenuSpacePort(final Zone zone) {
			this.zone = zone;
		}
		
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}

		@Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {

			switch (pMenuItem.getID()) {
			// Production is toggled without any money check here.
			case MENU_OPTION_1:
				((SpacePort) zone.getStructure()).changeProducing();
				mMainScene.clearChildScene();
				pauseGame = false;
				bipSound.play();
				
				return true;
			case MENU_OPTION_2:
				// Price of the next level: a base cost of 30 at level 2 costs 90. The same amount
				// is deducted and passed to upgradeStructure.
				float moneyCost = this.zone.getStructure().getCost() * (this.zone.getStructure().getLevel() + 1);
				Log.d("MONEYCOST:", " " + moneyCost);
				if (mars.getMoney() >= moneyCost && this.zone.getStructure().getLevel() < MAX_LEVEL) {
					mars.substractMoney(moneyCost);
					this.zone.upgradeStructure(moneyCost);
					mMainScene.clearChildScene();
					pauseGame = false;

					buildSound.play();
				}
				return true;
			case MENU_OPTION_3:
				// Recycling runs through runOnUpdateThread, so removing the structure, adding the
				// refund from zone.recycle and closing the menu all happen on the engine's update
				// thread.
				runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						float moneyRecycled = zone
								.recycle(mMainScene);
						mars.addMoney(moneyRecycled);

						buildSound.play();
						
						mMainScene.clearChildScene();
						pauseGame = false;
					}
				});
				
				return true;
			default:
				pauseGame = false;
				return false;
			}

		}

	}

	/**
	 * Listener for a tower's menu. Upgrade rules match the spaceport's; recycle is MENU_OPTION_2 here.
	 */
	private class BuyMenuEraseUpgrade implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Zone zone;

		public BuyMenuEraseUpgrade(final Zone zone) {
			this.zone = zone;
		}
		
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}

		@Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {

			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				float moneyCost = this.zone.getStructure().getCost() * (this.zone.getStructure().getLevel() + 1);
				// When the check fails, nothing is charged and the menu stays open.
				if (mars.getMoney() >= moneyCost && this.zone.getStructure().getLevel() < MAX_LEVEL) {
					mars.substractMoney(moneyCost);
					this.zone.upgradeStructure(moneyCost);
					mMainScene.clearChildScene();
					pauseGame = false;

					buildSound.play();
				}
				return true;
			case MENU_OPTION_2:
				runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						float moneyRecycled = zone
								.recycle(mMainScene);
						mars.addMoney(moneyRecycled);

						buildSound.play();
						
						mMainScene.clearChildScene();
						pauseGame = false;		
					}
				});
				
				return true;
			default:
				pauseGame = false;
				return false;
			}

		}

	}

	/**
	 * Listener for the silo menu. Either item charges its price now, sets throwNuke and starts
	 * path tracing; the missile launches later, when the finger lifts after drawing the path.
	 */
	private class BuyMenuSilo implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Silo silo;

		public BuyMenuSilo(final Silo silo) {
			this.silo = silo;
		}
		
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}

		@Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {
			
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				if (mars.getMoney() >= COST_NUKE) {
					mars.substractMoney(COST_NUKE);
					// throwNuke keeps this value until the next silo purchase.
					throwNuke = true;
					mMainScene.clearChildScene();
					pauseGame = false;

					bipSound.play();
					startUserPathListening();
				}
				return true;
			case MENU_OPTION_2:
				if (mars.getMoney() >= COST_MISSILE) {
					mars.substractMoney(COST_MISSILE);
					
					throwNuke = false;
					mMainScene.clearChildScene();
					pauseGame = false;

					bipSound.play();
					startUserPathListening();
				}
				return true;
			default:
				pauseGame = false;
				return false;
			}
		}

	}

	/**
	 * Listener for the pause menu: resume only closes the menu, while surrender ends the match
	 * with Earth as the winner.
	 */
	private class PauseMenu implements IOnMenuItemClickListener, IOnSceneTouchListener {
		public PauseMenu() {

		}
		
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}

		@Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {

			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				mMainScene.clearChildScene();
				pauseGame = false;
				
				return true;
			case MENU_OPTION_2:
				gameOver(earth, mars);
				mMainScene.clearChildScene();
				pauseGame = false;
				
				return true;
			default:
				pauseGame = false;
				return false;
			}
		}

	}
	
	/**
	 * Stops the engine and pauses the music when the activity pauses. If the match has already
	 * ended, the activity finishes instead.
	 */
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		this.getEngine().stop();
		
		System.gc();		
		
		pauseGame = true;
		try {
			// The try absorbs backgroundMusic being null after a failed load.
			backgroundMusic.pause();
		} catch (Exception e) {
			
		}
		if (showingEndAnimation) {
			finish();
		}
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		this.getEngine().start();
		
		System.gc();
		
		// Money stays paused if a menu was open when the activity resumed.
		pauseGame = mMainScene.hasChildScene();
		
		try {
			backgroundMusic.resume();
		} catch (Exception e) {
			
		}
		
		if (showingEndAnimation) {
			finish();
		}
	}


	/**
	 * Ends the match. It sets showingEndAnimation so the update handler never calls it again,
	 * zeroes the loser's health, switches music and the HUD image, and stops the AI and Mars's
	 * touch areas. It then loops explosions over the loser and, when Mars wins, fireworks.
	 */
	private void gameOver(Planet planetWinner, final Planet planetLooser) {
		showingEndAnimation = true;
		planetLooser.setVida(0);
		backgroundMusic.stop();
		// Slowing the camera to 10 units per second makes setCenter glide to the loser's silo.
		mCamera.setMaxVelocity(10, 10);
		mCamera.setChaseEntity(null);
		mCamera.setCenter(planetLooser.getSilo().getX() + planetLooser.getSilo().getWidth() / 2,
				planetLooser.getSilo().getY() + planetLooser.getSilo().getHeight() / 2);
		if (planetWinner.equals(mars)) {
			victoryMusic.play();
			scoreBoard.showGameOver(mVictoryImage.deepCopy());
		} else {
			gameOverMusic.play();
			scoreBoard.showGameOver(mGameOverImage.deepCopy());
		}
		
		// Unregistering the AI stops Earth from acting during the end animation.
		iAPlayer.unRegisterIA();

		for(Zone zone : mars.getZones()) {
			mMainScene.unregisterTouchArea(zone);
		}
		
		try {
			mMainScene.unregisterTouchArea(mars.getSilo());
			// The try absorbs a null mMenuScene when no menu was ever opened.
			mMainScene.setOnSceneTouchListenerBindingEnabled(false);
			mMenuScene.setOnSceneTouchListener(null);
			mMenuScene.setOnSceneTouchListenerBindingEnabled(false);
		} catch (Exception e) {

		}
		
		// The loser's box is copied into final ints for the timer callbacks and used as the
		// Random.nextInt bounds.
		final int planetLooserX = (int) planetLooser.getX();
		final int planetLooserY = (int) planetLooser.getY();
		final int planetLooserWidth = (int) planetLooser.getWidth();
		final int planetLooserHeight = (int) planetLooser.getHeight();

		// Every 3 seconds, a 100x100 explosion is centred on a random point inside the loser's
		// box, nuke or normal with equal chance. This timer is never unregistered, so it runs
		// until the activity finishes.
		TimerHandler explosionPlanet = new TimerHandler(3, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						Random random = new Random();
						int explosionPosX = random.nextInt(planetLooserWidth);
						explosionPosX += planetLooserX;
						int explosionPosY = random.nextInt(planetLooserHeight);
						explosionPosY += planetLooserY;

						final AnimatedSprite explosion;
						float mEffectSpawnDelay;
						if (random.nextBoolean()) {
							explosion = new AnimatedSprite(
									explosionPosX-50, explosionPosY-50, 100, 100,
									mExplosionNukeTextureRegion.deepCopy());
							mEffectSpawnDelay = 2.5f;
							nukeSound.play();
						} else {
							explosion = new AnimatedSprite(
									explosionPosX-50, explosionPosY-50, 100, 100,
									mExplosionTextureRegion.deepCopy());
							mEffectSpawnDelay = 1.4f;
							explosion1Sound.play();
						}
						explosion.animate(100);
						mMainScene.attachChild(explosion);
						TimerHandler explosionTimerHandler = new TimerHandler(
								mEffectSpawnDelay, true, new ITimerCallback() {
									@Override
									public void onTimePassed(
											final TimerHandler pTimerHandler) {
										mMainScene.detachChild(explosion);
										getEngine().unregisterUpdateHandler(pTimerHandler);
									}
								});
						getEngine().registerUpdateHandler(explosionTimerHandler);
					}
				});
		getEngine().registerUpdateHandler(explosionPlanet);

		if (planetWinner.equals(mars)) {
			// Fireworks go on the HUD in screen coordinates, in the top quarter of the screen,
			// every 2 seconds: red half the time, otherwise yellow or green a quarter of the time
			// each.
			TimerHandler explosionFirework = new TimerHandler(2, true,
					new ITimerCallback() {
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							Random random = new Random();
							int explosionPosX = random.nextInt(cameraWidth); 
							int explosionPosY = random.nextInt(cameraHeight/4);

							final AnimatedSprite explosion;
							float mEffectSpawnDelay;
							if (random.nextBoolean()) {
								explosion = new AnimatedSprite(
										explosionPosX, explosionPosY, 80, 80,
										mFireworksRedTiledTextureRegion.deepCopy());
								mEffectSpawnDelay = 0.7f;
								fireworkSound.play();
							} else if (random.nextBoolean()) {
								explosion = new AnimatedSprite(
										explosionPosX, explosionPosY, 80, 80,
										mFireworksYellowTiledTextureRegion.deepCopy());
								mEffectSpawnDelay = 0.7f;
								fireworkSound.play();
							} else {
								explosion = new AnimatedSprite(
										explosionPosX, explosionPosY, 80, 80,
										mFireworksGreenTiledTextureRegion.deepCopy());
								mEffectSpawnDelay = 0.7f;
								fireworkSound.play();
							}
							explosion.animate(150);
							mCamera.getHUD().attachChild(explosion);
							TimerHandler explosionTimerHandler = new TimerHandler(
									mEffectSpawnDelay, true, new ITimerCallback() {
										@Override
										public void onTimePassed(
												final TimerHandler pTimerHandler) {
											mCamera.getHUD().detachChild(explosion);
											getEngine().unregisterUpdateHandler(pTimerHandler);
										}
									});
							getEngine().registerUpdateHandler(explosionTimerHandler);
						}
					});
			getEngine().registerUpdateHandler(explosionFirework);
		}
	}
}
