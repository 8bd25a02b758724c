/*
 * Runs a Mars defence game on AndEngine: it loads textures, sounds and music, builds one scene
 * holding the planet, fourteen build zones and a missile silo, and returns it to the engine, which
 * then calls onLoadComplete to start a per-frame update handler and a four-second enemy spawn
 * timer. Touches on zones, the silo and ships either open a modal purchase menu or, while a launch
 * path is being traced, append points to userPath and yellow Line segments to userLines. Lifting
 * the finger hands those lines to the silo, and the missile it returns is then tracked in
 * projectiles. Each frame the update handler refreshes the status text, moves and culls ships,
 * clears destroyed towers and zones, and resolves hits of projectiles and ship blasters through
 * explodeMisile and explodeBlasters. The pauseGame flag set by every menu stops spawning and
 * income, and showingEndAnimation, set by gameOver, turns later touches and keys into finishing
 * the activity.
 */
package com.ub.marsuprising;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ub.marsuprising.model.Misile;
import com.ub.marsuprising.model.Planet;
import com.ub.marsuprising.model.ScoreBoard;
import com.ub.marsuprising.model.Silo;
import com.ub.marsuprising.model.SpaceShip;
import com.ub.marsuprising.model.Zone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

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
 * Activity and scene-level touch listener at once: onSceneTouchEvent receives only touches that no
 * zone, silo or ship touch area consumed, and the many anonymous subclasses below share this
 * object's fields for path tracing, money checks and the open menu.
 */
public class SurvivalGameMars extends BaseGameActivity implements
		IOnSceneTouchListener {

	/**
	 * Prices compared with mars.getMoney() before a purchase; COST_MISSILE and COST_NUKE are
	 * charged in the silo menu, the two tower costs in the build menu, and the same values are
	 * printed in the menu text.
	 */
	private final static int COST_MISSILE = 10;
	private final static int COST_PORT = 30;
	private final static int COST_MTOWER = 15;
	private final static int COST_LTOWER = 25;
	private final static int COST_NUKE = 200;
	/**
	 * Starting money and hit points handed to the Planet constructor in onLoadScene.
	 */
	private final static int MONEY = 100;
	private final static int HP = 200;
	/**
	 * Passed unchanged to buildMisileTower and buildLaserTower; its effect is decided inside Zone.
	 */
	private static final int DERECHA = 0;
	/**
	 * Used to derive a zone's starting life: DESTROYED_ZONE * 4 / 3 is integer arithmetic, 30 * 4
	 * = 120 and 120 / 3 = 40.
	 */
	private static final int DESTROYED_ZONE = 30;
	private static final int DESTROYED_STRUCT = 15;
	/**
	 * Points added to the planet for each ship whose life reaches zero; ships that leave the field
	 * give none.
	 */
	private final static int DESTROYED_SHIP = 1;
	/**
	 * Money added on each spawn tick that is not paused, so 1.5 for every four seconds of unpaused
	 * play.
	 */
	private final static float MONEY_TIME = 1.5f;
	/**
	 * Upgrade cap: both the upgrade menu image choice and the upgrade click handler refuse once
	 * the structure's level has reached this value.
	 */
	private static final int MAX_LEVEL = 3;

	/**
	 * Preference keys in the private settings file holding the best, second and third scores,
	 * rewritten by gameOver.
	 */
	private static String POINTS = "puntos";
	private static String POINTS2 = "puntos2";
	private static String POINTS3 = "puntos3";

	/**
	 * Live missiles: the silo's launches plus whatever the towers add, since buildMisileTower and
	 * buildLaserTower receive this list; the update handler tests each for hits and explodeMisile
	 * removes it.
	 */
	private ArrayList<Misile> projectiles;
	/**
	 * Shots fired by ships, which receive this list in addSpaceShip; explodeBlasters removes
	 * entries.
	 */
	private ArrayList<Misile> blasters;
	private ScoreBoard scoreBoard;
	/**
	 * Repeating four-second spawn timer, created in onLoadScene and registered with the engine
	 * only in onLoadComplete.
	 */
	private TimerHandler spaceShipTimerHandler;
	private int cameraWidth;
	private int cameraHeight;
	private SmoothCamera mCamera;
	/**
	 * Live enemy ships; the update handler drops ships that leave the field or die, and towers get
	 * this list when built.
	 */
	private ArrayList<SpaceShip> spaceShips;
	/**
	 * Grows by one on every unpaused spawn tick before the ship is made, so the first ship gets
	 * level 2 and 15 + 2 = 17 life.
	 */
	protected int levelEnemySpaceShips;
	/**
	 * Item IDs matched in the click handlers; each menu puts its first item under MENU_OPTION_1
	 * and its second under MENU_OPTION_2.
	 */
	protected static final int MENU_OPTION_1 = 0;
	protected static final int MENU_OPTION_2 = 1;
	protected static final int MENU_OPTION_3 = 3;
	private Planet mars;
	private IUpdateHandler update;
	/**
	 * Chosen in the silo menu and read when the traced path ends, so the purchase made there
	 * decides the next missile fired.
	 */
	private boolean throwNuke;
	/**
	 * Set by gameOver and not cleared here; while true a scene touch down, the menu or back key,
	 * or a pause or resume finishes the activity.
	 */
	private boolean showingEndAnimation;

	/**
	 * Pinch and drag state: scene positions of pointers 0 and 1, their last distance, and flags
	 * for a pinch in progress and for a gesture started on empty scene.
	 */
	private PointF fingerOnePos;
	private PointF fingerTwoPos;
	private float fingersDistance;
	private boolean modeZoom;
	private boolean modeScroll;

	/**
	 * Path tracing state shared by every touch handler: while userTracingPath is true each down or
	 * move appends a point to userPath and a Line from the previous point to userLines, and an up
	 * launches the missile along userLines.
	 */
	private boolean userTracingPath;
	private ArrayList<PointF> userPath;
	private ArrayList<Line> userLines;

	/**
	 * Green 14-point font rendered into mFontTexture and used by the score board.
	 */
	private Font mFont;
	private Scene mMainScene;

	/**
	 * Regions cut from the two 2048 atlases in onLoadResources; the No variants replace the normal
	 * menu images when money is short.
	 */
	private TextureRegion mGameOverImage;
	private TextureRegion mMenuMissileTowerTextureRegion;
	private TextureRegion mMenuLaserTowerTextureRegion;
	private TextureRegion mMenuMissileTowerNoTextureRegion;
	private TextureRegion mMenuLaserTowerNoTextureRegion;
	private TextureRegion mMenuUpgradeNoTextureRegion;
	private TextureRegion mMenuEraseTextureRegion;
	private TextureRegion mMenuUpgradeTextureRegion;
	private TextureRegion mMenuBuyNukeTextureRegion;
	private TextureRegion mMenuLaunchMisileTextureRegion;
	private TextureRegion mMenuBuyNukeNoTextureRegion;
	private TextureRegion mMenuLaunchMisileNoTextureRegion;
	private TextureRegion mMenuResumeTextureRegion;

	/**
	 * Tiled regions split into frame grids at load, such as the silo sheet as 4 by 4 = 16 frames;
	 * each sprite takes a deepCopy, since a tiled region carries its own current frame.
	 */
	private TiledTextureRegion mMenuSurrenderTextureRegion;
	private TiledTextureRegion mExplosionNukeTextureRegion;
	private TiledTextureRegion mMissileNukeTiledTextureRegion;
	private TiledTextureRegion mMissileTiledTextureRegion;
	private TiledTextureRegion mExplosionTextureRegion;
	private TiledTextureRegion mLaserTowerTiledTextureRegion;
	private TiledTextureRegion mMissileTowerTiledTextureRegion;
	private TiledTextureRegion mSiloTiledTextureRegion;
	private TiledTextureRegion mMarsTiledTextureRegion;
	private TiledTextureRegion mPlatformPlanetTiledTextureRegion;
	private TiledTextureRegion mPlatformOutsidePlanetTiledTextureRegion;
	private TiledTextureRegion mEarthSpaceShipTiledTextureRegion;
	private TiledTextureRegion mBlastersTiledTextureRegion;
	private TiledTextureRegion mSmallMissileTiledTextureRegion;
	/**
	 * Menu most recently built; replaced by each createMenu method and used again by gameOver.
	 */
	private MenuScene mMenuScene;
	private TiledTextureRegion mMiniExplosionTextureRegion;

	private BitmapTextureAtlas mBitmapTextureAtlas;
	/**
	 * Sounds and music loaded in onLoadScene from the mfx assets; a failed load leaves the field
	 * unassigned.
	 */
	private Music backgroundMusic;
	private Sound launchMissileSound;
	private Sound explosion1Sound;
	private Sound shootingBlast;
	private Sound bipSound;
	private Sound buildSound;
	private Sound alarmNukeSound;
	private Sound laserSound;
	private Sound nukeSound;
	private Music gameOverMusic;
	private BitmapTextureAtlas mFontTexture;
	private TextureRegion mBgTextureRegion;

	private BitmapTextureAtlas mBitmapTextureAtlas2;

	/**
	 * Last raw screen position of a one-finger drag, taken from the MotionEvent rather than scene
	 * coordinates, which would shift as the camera itself moves.
	 */
	private float mTouchX = 0;
	private float mTouchY = 0;
	private float mTouchOffsetX = 0;
	private float mTouchOffsetY = 0;

	/**
	 * True while a menu is open or the activity is paused; here only the spawn timer reads it,
	 * skipping both the spawn and the income.
	 */
	private boolean pauseGame;

	/**
	 * Sizes the camera to the display in pixels and builds a landscape engine with music and
	 * sound, installing a multi-touch controller when the device reports support.
	 */
	@Override
	public Engine onLoadEngine() {
		final Display display = getWindowManager().getDefaultDisplay();
		cameraWidth = display.getWidth();
		cameraHeight = display.getHeight();

		// Smooth camera whose centre moves at most 300 units a second on each axis and whose zoom
		// changes by at most 2 a second, so setCenter and setChaseEntity glide while the Direct
		// setters jump.
		mCamera = new SmoothCamera(0, 0, cameraWidth, cameraHeight, 300, 300,
				2);
		Engine engine = new Engine(new EngineOptions(true,
				ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						cameraWidth, cameraHeight), mCamera).setNeedsMusic(true)
				.setNeedsSound(true));

		try {
			// isSupportedDistinct tells whether two pointers are tracked separately; both branches
			// install the same controller and only the message differs.
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
				if (MultiTouch.isSupportedDistinct(this)) {
					Toast.makeText(this, R.string.multitouchOK,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.multitouchMaybe,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.multitouchBad, Toast.LENGTH_LONG)
						.show();
			}
		} catch (final MultiTouchException e) {
			// Without a multi-touch controller the engine keeps its default touch handling, so the
			// pinch zoom, which needs pointer 1, cannot be relied on.
			Toast.makeText(
					this,
					"Sorry your Android Version does NOT support MultiTouch!\n\n(Falling back to SingleTouch.)",
					Toast.LENGTH_LONG).show();
		}

		return engine;
	}

	/**
	 * Packs every image into two 2048 by 2048 atlases at fixed pixel offsets plus a 256 by 256
	 * font atlas, then loads all three; a new image needs an offset whose area overlaps no other
	 * region in its atlas.
	 */
	@Override
	public void onLoadResources() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"espacio.jpg", 0, 89);
		this.mMarsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"mars.png", 481, 0, 1, 1);
		this.mPlatformPlanetTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"plataforma.png", 0, 611, 1, 1);
		// Silo sheet of 4 by 4 frames: the animations below use frames 0 to 3 at rest, 4 to 7
		// while tracing and 8 to 15 for firing.
		this.mSiloTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"silo2_100.png", 600, 0, 4, 4);

		this.mMenuMissileTowerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuMissileTower.png", 1024, 0);
		this.mMenuLaserTowerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this,
						"menuLaserTower.png", 1024, 200);
		this.mMissileTowerTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"tower.png", 1024, 600, 1, 1);
		this.mLaserTowerTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"laser.png", 1024, 800, 1, 1);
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
		// Six missile frames in one row; launches divide its width by 6 to get one frame's width.
		this.mMissileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"missileMars.png", 1224, 1000, 6, 1);

		// 6 by 3 = 18 explosion frames, played at 80 ms each by addExplosion.
		this.mExplosionTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"explosion.png", 1224, 1200, 6, 3);
		this.mPlatformOutsidePlanetTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"Asteroide_mars_1.png", 1224, 1400, 1, 1);
		this.mEarthSpaceShipTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"spaceship_earth_pulse.png", 1224, 1600, 1, 1);
		this.mMissileNukeTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"missile_nuke2.png", 1224, 1800, 2, 1);

		// Second atlas of the same format and filtering, for the nuke explosion, blasters, menus
		// and the small tower missile.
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
		// 4 by 3 = 12 frames, matching the twelve durations given in createMenuPause.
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
		this.mMenuLaunchMisileNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"menuMissile_no.png", 1018, 0);

		// The font's glyphs live in their own small atlas; both the atlas and the font must be
		// loaded below before text can be drawn.
		this.mFontTexture = new BitmapTextureAtlas(256, 256,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFont = new Font(this.mFontTexture, Typeface.create(
				Typeface.DEFAULT, Typeface.NORMAL), 14, true, Color.GREEN);

		// Nothing drawn from these regions appears until their atlases are loaded here.
		this.mEngine.getTextureManager().loadTextures(this.mBitmapTextureAtlas,
				this.mBitmapTextureAtlas2, this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);

	}

	/**
	 * Builds the playfield from the planet height h: the field spans x 0 to 2h, the planet sits at
	 * the origin, six zones form an arc on it and two columns of four lie beside it; it then fits
	 * the camera, prepares the spawn timer and the update handler, loads audio and attaches the
	 * score board.
	 */
	@Override
	public Scene onLoadScene() {
		// Logs the frame rate once a second.
		this.mEngine.registerUpdateHandler(new FPSLogger(1.0f));

		mMainScene = new Scene();
		// Background sprite sized to the camera in pixels.
		final SpriteBackground bg = new SpriteBackground(new Sprite(0, 0,
				cameraWidth, cameraHeight, this.mBgTextureRegion.deepCopy()));
		mMainScene.setBackground(bg);
		// Planet at the origin with MONEY starting money and HP life; all later layout is relative
		// to its width and height.
		mars = new Planet(0, 0, mMarsTiledTextureRegion.deepCopy(), MONEY, 0,
				HP);
		mMainScene.attachChild(mars);
		// Capacity 14 matches the 6 + 4 + 4 zones created below.
		ArrayList<Zone> zones = new ArrayList<Zone>(14);

		// Shared zone size: half the planet's width by an eighth of its height, so a 400 by 400
		// planet gives 200 by 50.
		float width = mars.getWidth() / 2;
		float height = (mars.getHeight() / 8);
		// Zone life of 40: the int expression is evaluated before it is widened to float.
		float vida = DESTROYED_ZONE * 4 / 3;
		float pX;
		float pY;
		// Six zones on the planet face: x moves out from w/3 to w/2 and back while y steps from
		// h/8 to 6h/8, so for a 400 by 400 planet zone 0 is at (133.3, 50), zones 2 and 3 at (200,
		// 150) and (200, 200), and zone 5 at (133.3, 300).
		for (int i = 0; i < 6; i++) {
			switch (i) {
			case 0:
				pX = mars.getWidth() / 3;
				pY = mars.getHeight() / 8 * 1;
				break;
			case 1:
				pX = mars.getWidth() / 2.5f;
				pY = mars.getHeight() / 8 * 2;
				break;
			case 2:
				pX = mars.getWidth() / 2.0f;
				pY = mars.getHeight() / 8 * 3;
				break;
			case 3:
				pX = mars.getWidth() / 2.0f;
				pY = mars.getHeight() / 8 * 4;
				break;
			case 4:
				pX = mars.getWidth() / 2.5f;
				pY = mars.getHeight() / 8 * 5;
				break;
			case 5:
				pX = mars.getWidth() / 3;
				pY = mars.getHeight() / 8 * 6;
				break;
			default:
				pX = 0;
				pY = 0;
			}
			// Each zone is an anonymous Zone that handles its own touches; the true passed here is
			// false for the eight zones off the planet.
			zones.add(new Zone(pX, pY, width, height,
					this.mPlatformPlanetTiledTextureRegion.deepCopy(), true, 0,
					vida, mMainScene) {
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {
					// A touch area gets only events inside it, but with touch-area binding enabled
					// in this scene the zone that took the down also keeps the moves and the up of
					// that gesture.
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// Not tracing: a tap opens the build menu on an empty zone or the upgrade
						// and recycle menu on a built one, and the camera starts following the
						// zone.
						if (!userTracingPath) {
							bipSound.play();

							String board;

							// getStructure() is null until a tower is bought here, and again after
							// the update handler removes a destroyed tower.
							if (getStructure() == null) {
								mMenuScene = createMenuScene1(this);
								// setChildScene(menu, false, true, true) keeps drawing the main
								// scene beneath but stops its own updates and touches until
								// clearChildScene, so the update handler does not overwrite the
								// text set below while the menu is open.
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								Resources res = getResources();
								board = res.getString(R.string.money) + ": "
										+ mars.getMoney() + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreMisil)
										+ ": " + COST_MTOWER + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreLaser)
										+ ": " + COST_LTOWER;

							} else {
								// Upgrade price grows with level as cost * (level + 1), so a tower
								// costing 25 at level 1 needs 50; the result only picks the menu
								// image, and the click handler checks money and MAX_LEVEL again.
								if (mars.getMoney() >= getStructure()
										.getCost()
										* (getStructure().getLevel() + 1)
										&& getStructure().getLevel() < MAX_LEVEL)
									mMenuScene = createMenuSceneUpgrade(this,
											true);
								else
									mMenuScene = createMenuSceneUpgrade(this,
											false);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								Resources res = getResources();
								// The recycle figure shown is half the structure's cost, computed
								// here for display.
								board = res.getString(R.string.money) + ":"
										+ mars.getMoney() + "  "
										+ res.getString(R.string.level) + ":"
										+ getStructure().getLevel() + "\n"
										+ res.getString(R.string.upgradeCost)
										+ ":" + (getStructure().getCost()
										* (getStructure().getLevel() + 1))
										+ "  "
										+ res.getString(R.string.recycling)
										+ ":" + (getStructure().getCost() / 2.0f);
							}
							scoreBoard.setScoreText(board);

							// The smooth camera follows the zone until the next scene touch clears
							// the chase entity.
							mCamera.setChaseEntity(this);
						} else {

							// Tracing: the down point extends the path; userPath already holds at
							// least the silo centre seeded by startUserPathListening, so size() -
							// 2 is a valid index.
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							// Segment from the previous point to this one, 8 wide, yellow at
							// quarter opacity; this list of lines is later handed to launchMisile
							// as the route.
							final Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1, 1, 0, 0.25f);

							userLines.add(l);
							mMainScene.attachChild(l);

						}
						break;
					case TouchEvent.ACTION_UP:
						// Lifting the finger ends tracing and fires; the up point goes into
						// userPath but gets no Line, so the route handed over ends at the last
						// down or move point.
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							userTracingPath = false;
							// Fire projectile
							float proportionalTextureSize = mars.getSilo().getHeight() / 2 / (mMissileTiledTextureRegion
									.getHeight());
							// proportionalTextureSize scales the missile sprite to half the silo height. The width uses
							// a sixth of the sheet because missileMars.png is loaded as 6 columns.
							// A silo 200 high and a sheet 50 high give proportionalTextureSize = 2 and a missile 100
							// high. The traced lines and the throwNuke choice made in the silo
							// menu are handed to launchMisile.
							Misile misile = mars.getSilo().launchMisile(
									mars.getSilo().getX(),
									mars.getSilo().getY(),
									mMissileTiledTextureRegion
											.getWidth() / 6 * proportionalTextureSize,
									mMissileTiledTextureRegion
											.getHeight() * proportionalTextureSize, userLines,
									mEngine, alarmNukeSound, throwNuke);
							// Fire animation
							IAnimationListener animationListener = new IAnimationListener() {
								@Override
								public void onAnimationEnd(
										final AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite
											.animate(
													new long[] { 200, 200,
															200, 200 }, 0, 3,
													true);
								}
							};
							// Firing sequence on silo frames 8 to 15 with growing durations,
							// played once; the listener then loops the rest frames 0 to 3 at 200
							// ms each.
							mars.getSilo()
									.animate(
											new long[] { 20, 40, 80, 120, 140,
													200, 360, 400 },
											new int[] { 8, 9, 10, 11, 12, 13,
													14, 15 }, 0, animationListener);

							// Attached so it is drawn, and listed in projectiles so the update
							// handler tests it for hits.
							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					// Each move while tracing adds one point and one segment, so a fast stroke
					// gives fewer, longer segments.
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							final Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1, 1, 0, 0.25f);

							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					}
					// Returning true consumes the event, so onSceneTouchEvent does not also see it
					// and the camera does not scroll.
					return true;
				}
			});
			// The zone just added is the list's last entry; it must be registered as a touch area
			// to get onAreaTouched, and attached to be drawn.
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			this.mMainScene.attachChild(zones.get(zones.size() - 1));
		}
		// First column beside the planet at x = 1.75h/4, the middle two shifted left by half a
		// zone width, rows at 0, h/3, 2h/3 and h pulled up so the last ends at h: for h 400 and
		// 200 by 50 zones, x is 175, 75, 75, 175 and y is 0, 108.3, 241.7, 350.
		for (int i = 0; i < 4; i++) {
			if ((i == 1) || (i == 2)) {
				pX = mars.getHeight() / 4 * 1.75f - width / 2;
			} else {
				pX = mars.getHeight() / 4 * 1.75f;
			}
			if (i == 3) {
				pY = (mars.getHeight() / 3) * i - height;
			} else if ((i == 1) || (i == 2)) {
				pY = (mars.getHeight() / 3) * i - height / 2;
			} else
				pY = (mars.getHeight() / 3) * i;
			// Off-planet zones use the outside-planet platform region and pass false where the
			// planet zones pass true.
			zones.add(new Zone(pX, pY, width, height,
					this.mPlatformOutsidePlanetTiledTextureRegion
							.deepCopy(), false, 0, vida, mMainScene) {
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (!userTracingPath) {
							bipSound.play();
							// Same tap rules as the planet zones, except that the upgrade branch
							// here leaves the score board text unchanged.
							if (getStructure() == null) {
								mMenuScene = createMenuScene1(this);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);

								Resources res = getResources();
								String board = res.getString(R.string.money)
										+ ": " + mars.getMoney() + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreMisil)
										+ ": " + COST_MTOWER + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreLaser)
										+ ": " + COST_LTOWER;
								scoreBoard.setScoreText(board);
							} else {
								if (mars.getMoney() >= getStructure()
										.getCost()
										* (getStructure().getLevel() + 1)
										&& getStructure().getLevel() < MAX_LEVEL)
									mMenuScene = createMenuSceneUpgrade(this,
											true);
								else
									mMenuScene = createMenuSceneUpgrade(this,
											false);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
							}
							mCamera.setChaseEntity(this);
						} else {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							final Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1, 1, 0, 0.25f);

							userLines.add(l);
							mMainScene.attachChild(l);

						}
						break;
					case TouchEvent.ACTION_UP:
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							userTracingPath = false;
							// Fire projectile
							float proportionalTextureSize = mars.getSilo().getHeight() / 2 / (mMissileTiledTextureRegion
									.getHeight());
							Misile misile = mars.getSilo().launchMisile(
									mars.getSilo().getX(),
									mars.getSilo().getY(),
									mMissileTiledTextureRegion
											.getWidth() / 6 * proportionalTextureSize,
									mMissileTiledTextureRegion
											.getHeight() * proportionalTextureSize, userLines,
									mEngine, alarmNukeSound, throwNuke);
							// Fire animation
							IAnimationListener animationListener = new IAnimationListener() {
								@Override
								public void onAnimationEnd(
										final AnimatedSprite pAnimatedSprite) {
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
													14, 15 }, 0, animationListener);

							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {

							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							final Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1, 1, 0, 0.25f);

							userLines.add(l);
							mMainScene.attachChild(l);

						}
						break;
					}

					return true;

				}
			});
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			this.mMainScene.attachChild(zones.get(zones.size() - 1));

		}
		// Second column with the same rows at x = 3h/4, the middle two shifted left by half a zone
		// width: 300, 200, 200, 300 for h 400 and zones 200 wide.
		for (int i = 0; i < 4; i++) {
			if ((i == 1) || (i == 2)) {
				pX = mars.getHeight() / 4 * 3f - width / 2;
			} else {
				pX = mars.getHeight() / 4 * 3f;
			}
			if (i == 3) {
				pY = (mars.getHeight() / 3) * i - height;
			} else if ((i == 1) || (i == 2)) {
				pY = (mars.getHeight() / 3) * i - height / 2;
			} else
				pY = (mars.getHeight() / 3) * i;
			zones.add(new Zone(pX, pY, width, height,
					this.mPlatformOutsidePlanetTiledTextureRegion
							.deepCopy(), false, 0, vida, mMainScene) {
				
				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (!userTracingPath) {
							bipSound.play();
							if (getStructure() == null) {
								mMenuScene = createMenuScene1(this);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);

								Resources res = getResources();
								String board = res.getString(R.string.money)
										+ ": " + mars.getMoney() + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreMisil)
										+ ": " + COST_MTOWER + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreLaser)
										+ ": " + COST_LTOWER;
								scoreBoard.setScoreText(board);
							} else {
								if (mars.getMoney() >= getStructure()
										.getCost()
										* (getStructure().getLevel() + 1)
										&& getStructure().getLevel() < MAX_LEVEL)
									mMenuScene = createMenuSceneUpgrade(this,
											true);
								else
									mMenuScene = createMenuSceneUpgrade(this,
											false);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
							}
							mCamera.setChaseEntity(this);
						} else {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							final Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1, 1, 0, 0.25f);

							userLines.add(l);
							mMainScene.attachChild(l);
							
						}
						break;
					case TouchEvent.ACTION_UP:
						if (userTracingPath) {
							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							userTracingPath = false;
							// Fire projectile
							float proportionalTextureSize = mars.getSilo().getHeight() / 2 / (mMissileTiledTextureRegion
									.getHeight());
							Misile misile = mars.getSilo().launchMisile(
									mars.getSilo().getX(),
									mars.getSilo().getY(),
									mMissileTiledTextureRegion
											.getWidth() / 6 * proportionalTextureSize,
									mMissileTiledTextureRegion
											.getHeight() * proportionalTextureSize, userLines,
									mEngine, alarmNukeSound, throwNuke);
							// Fire animation
							IAnimationListener animationListener = new IAnimationListener() {
								@Override
								public void onAnimationEnd(
										final AnimatedSprite pAnimatedSprite) {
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
													14, 15 }, 0, animationListener);

							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {

							userPath.add(new PointF(pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							final Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							l.setColor(1, 1, 0, 0.25f);

							userLines.add(l);
							mMainScene.attachChild(l);

						}
						break;
					}
					return true;
				}
			});
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			this.mMainScene.attachChild(zones.get(zones.size() - 1));

		}
		// Hands the fourteen zones to the planet; every later loop over zones goes through
		// mars.getZones().
		mars.setZones(zones);
		// Silo is a square half the planet's width at the planet's x, centred vertically: for a
		// 400 by 400 planet, 200 by 200 at (0, 100); it receives both the plain and the nuke
		// missile sheets.
		width = mars.getWidth() / 2;
		height = width;
		pX = mars.getX();
		pY = mars.getHeight() / 2 - height / 2;
		Silo siloMars = new Silo(pX, pY, width, height,
				this.mSiloTiledTextureRegion.deepCopy(), 0,
				mMissileTiledTextureRegion, mMissileNukeTiledTextureRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				// Tapping the silo opens the launch menu and shows money and the nuke price; while
				// tracing it extends the path like any other area.
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (!userTracingPath) {
						bipSound.play();
						String board;
						Resources res = getResources();
						board = res.getString(R.string.money)
								+ ": " + mars.getMoney() + "\n"
								+ res.getString(R.string.nuke)
								+ ": " + COST_NUKE;
						mMenuScene = createMenuSilo(this);
						mMainScene.setChildScene(mMenuScene, false, true,
								true);
						scoreBoard.setScoreText(board);
					} else {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						final Line l = new Line(
								userPath.get(userPath.size() - 2).x,
								userPath.get(userPath.size() - 2).y,
								userPath.get(userPath.size() - 1).x,
								userPath.get(userPath.size() - 1).y, 8);
						l.setColor(1, 1, 0, 0.25f);

						userLines.add(l);
						mMainScene.attachChild(l);

					}
					// Unlike the zones, the camera starts following the silo on a down even while
					// tracing.
					mCamera.setChaseEntity(this);
					break;
				case TouchEvent.ACTION_UP:
					if (userTracingPath) {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));
						userTracingPath = false;
						// Fire projectile
						float proportionalTextureSize = mars.getSilo().getHeight() / 2 / (mMissileTiledTextureRegion
								.getHeight());
						Misile misile = mars.getSilo().launchMisile(
								mars.getSilo().getX(),
								mars.getSilo().getY(),
								mMissileTiledTextureRegion
										.getWidth() / 6 * proportionalTextureSize,
								mMissileTiledTextureRegion
										.getHeight() * proportionalTextureSize, userLines,
								mEngine, alarmNukeSound, throwNuke);
						// Fire animation
						IAnimationListener animationListener = new IAnimationListener() {
							@Override
							public void onAnimationEnd(
									final AnimatedSprite pAnimatedSprite) {
								pAnimatedSprite.animate(new long[] { 200,
										200, 200, 200 }, 0, 3, true);
							}
						};
						mars.getSilo()
								.animate(
										new long[] { 20, 40, 80, 120, 140,
												200, 360, 400 },
										new int[] { 8, 9, 10, 11, 12, 13,
												14, 15 }, 0, animationListener);

						mMainScene.attachChild(misile);
						projectiles.add(misile);
						misile.start();
						launchMissileSound.play();
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (userTracingPath) {

						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						final Line l = new Line(
								userPath.get(userPath.size() - 2).x,
								userPath.get(userPath.size() - 2).y,
								userPath.get(userPath.size() - 1).x,
								userPath.get(userPath.size() - 1).y, 8);
						l.setColor(1, 1, 0, 0.25f);

						userLines.add(l);
						mMainScene.attachChild(l);

					}
					break;
				}
				return true;
			}

		};
		// Registered after the zones and stored on the planet, where every launch reads it through
		// mars.getSilo().
		mMainScene.registerTouchArea(siloMars);
		this.mMainScene.attachChild(siloMars);
		mars.setSilo(siloMars);

		// Centre on the middle of the field, which spans x 0 to 2h and y 0 to h.
		mCamera.setCenterDirect(mars.getHeight(), mars.getHeight() / 2);

		// Fits the width: from zoom 1 the first loop zooms in by 0.01 until the view lies within x
		// 0 to 2h, and the second zooms out until it reaches within 10 of both edges; a 480 pixel
		// camera with h 400 ends near zoom 0.61, where 480 / 0.61 ≈ 787 is at least the 780
		// needed.
		mCamera.setZoomFactorDirect(1);
		while (mCamera.getMinX() < 0
				|| mCamera.getMaxX() > mars.getHeight() * 2)
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() + 0.01f);
		while (mCamera.getMinX() > 10
				|| mCamera.getMaxX() < mars.getHeight() * 2 - 10) {
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() - 0.01f);
		}
		// Bounds keep the view within x 0 to 2h and 100 beyond the planet above and below;
		// enabled, they also hold back the vertical scroll, which onSceneTouchEvent does not
		// check.
		mCamera.setBounds(0, mars.getHeight() * 2, -100,
				mars.getHeight() + 100);
		mCamera.setBoundsEnabled(true);

		// The scene listener gets touches that no area consumed; binding lets the area that took a
		// down also take that gesture's moves and up, even outside it.
		mMainScene.setOnSceneTouchListener(this);
		mMainScene.setTouchAreaBindingEnabled(true);

		// Tracing starts off; startUserPathListening replaces both lists for each launch.
		userTracingPath = false;
		userPath = new ArrayList<PointF>();
		userLines = new ArrayList<Line>();

		fingerOnePos = null;
		fingerTwoPos = null;
		fingersDistance = 0;
		modeZoom = false;
		modeScroll = false;

		this.pauseGame = false;

		// spawn enemies periodically
		levelEnemySpaceShips = 1;
		// Every 4 s unless a menu is open: raise the level L, add MONEY_TIME, and spawn a team 1
		// ship at x = 2h with damage 5, cost 0, range 100, level L and life 15 + L; addSpaceShip
		// turns the h/6 base into one of three lanes.
		this.spaceShipTimerHandler = new TimerHandler(4f, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(
							final TimerHandler pTimerHandler) {
						if (!pauseGame) {
							levelEnemySpaceShips++;
							mars.addMoney(MONEY_TIME);
							addSpaceShip(mars.getHeight() * 2, mars.getHeight() / 6, 5,
									0, 100, levelEnemySpaceShips, 1,
									15 + levelEnemySpaceShips);
						}
					}
				});
		// The lists are created after the closures that use them but before onLoadComplete starts
		// those handlers, so the handlers do not see them null.
		spaceShips = new ArrayList<SpaceShip>();
		projectiles = new ArrayList<Misile>();
		blasters = new ArrayList<Misile>();

		// Update rules
		update = new IUpdateHandler() {

			@Override
			public void reset() {
			}

			// Runs each frame while no menu holds the scene: redraws the status line, ends the
			// game once life is gone, then culls and moves ships, clears destroyed towers and
			// zones, and resolves missile and blaster hits; damage dealt by this frame's hits is
			// acted on in the next frame's culling.
			@Override
			public void onUpdate(float pSecondsElapsed) {
				Resources res = getResources();
				String board = res.getString(R.string.planet_HP) + ":"
						+ mars.getVida() + " "
						+ res.getString(R.string.points) + ":"
						+ mars.getPoints() + " "
						+ res.getString(R.string.money) + ":"
						+ mars.getMoney();
				// Replaces any menu text every frame; this is the status line seen during play.
				scoreBoard.setScoreText(board);

				// The flag keeps gameOver from running again on later frames, since life stays at
				// zero.
				if (mars.getVida() <= 0 && !showingEndAnimation) {

					gameOver();
				}

				// Move spaceships and remove the destroyed or out of bounds ones
				Iterator<SpaceShip> sShips = spaceShips.iterator();
				// Ships are removed through the iterator because the list is changed while walking
				// it.
				SpaceShip spaceShip;
				while (sShips.hasNext()) {
					spaceShip = sShips.next();
					// if outside limits, deletes it
					if ((spaceShip.getX() < -spaceShip.getWidth())
							|| (spaceShip.getX() > mars.getHeight() * 2 + 200)) {
						// A ship fully past x 0, or more than 200 beyond the field's right edge
						// 2h, is detached, unregistered and dropped without reward.
						mMainScene.detachChild(spaceShip);
						sShips.remove();
						spaceShip.unRegAll();
						mMainScene.unregisterTouchArea(spaceShip);
					} else if (spaceShip.getVida() <= 0) {
						// A dead ship pays what recycle() returns plus DESTROYED_SHIP points and
						// gets a regular explosion sized to it.
						mars.addMoney(spaceShip.recycle());
						mars.addPoints(DESTROYED_SHIP);
						mMainScene.detachChild(spaceShip);
						addExplosion(spaceShip);
						spaceShip.unRegAll();
						mMainScene.unregisterTouchArea(spaceShip);
						sShips.remove();

					} else {
						if (!spaceShip.hasObjective())
							spaceShip.move();

					}
				}

				// Remove destroyed structures and destroyed empty zones
				Iterator<Zone> zones = mars.getZones().iterator();
				// A zone's structure is checked first: a destroyed tower is removed and the zone
				// stays; only an empty zone whose own life has run out is taken off the field,
				// with its touch area and HP bar, and dropped from the list through the iterator.
				Zone zone;
				while (zones.hasNext()) {
					zone = zones.next();

					if (zone.getStructure() != null) {
						if (zone.getStructure().getVida() <= 0) {
							mMainScene.detachChild(zone.getStructure());
							addExplosion(zone.getStructure());
							zone.removeStructure();
						}
					} else {

						if (zone.getVida() <= 0) {
							mMainScene.detachChild(zone);
							addExplosion(zone);
							mMainScene.unregisterTouchArea(zone);
							zone.getHPBar().detachSelf();
							zones.remove();
						}
					}
				}

				// Check for collisions between projectiles and spaceships
				// and zones
				try {
					// Finished missiles explode where they stop; otherwise a missile explodes on
					// touching a missile of another team (which explodes too), any ship of another
					// team, or, unless it is team 0, any zone; a second explodeMisile call for the
					// same missile does nothing.
					Iterator<Misile> misiles = projectiles.iterator();
					Misile misile;
					while (misiles.hasNext()) {
						misile = misiles.next();
						if (misile.isFinished()) {
							explodeMisile(misile);
						}
						// Exceptions are swallowed at two levels: the inner catch drops the
						// remaining checks for one missile, the outer one ends this frame's pass
						// over projectiles.
						try {
							// Check collision with others misiles
							for (Misile misile2 : projectiles) {
								if (misile != misile2) {
									if (misile.collidesWith(misile2)
											&& misile.getTeam() != misile2
													.getTeam()) {
										explodeMisile(misile);
										explodeMisile(misile2);
									}
								}
							}
							// Check collision with SpaceShips
							for (SpaceShip ship : spaceShips) {
								if (misile.getTeam() != ship.getTeam()
										&& misile.collidesWith(ship)) {
									explodeMisile(misile);
								}
							}
							// Check collision with zones
							if (misile.getTeam() != 0) {
								for (Zone z : mars.getZones()) {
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

				// Check for collisions between blasters and spaceships, zones
				// or silo
				try {
					// A finished blaster is removed without damage; one whose centre lies inside
					// the silo, inside a ship of another team, or, unless it is team 0, inside a
					// zone explodes with damage.
					Iterator<Misile> blasts = blasters.iterator();
					Misile blaster;
					while (blasts.hasNext()) {
						blaster = blasts.next();
						if (blaster.isFinished()) {
							explodeBlasters(blaster, false);
						}
						// The silo test has no team check, so any blaster whose centre enters the
						// silo explodes.
						if (mars.getSilo().contains(blaster.getCenterX(),
								blaster.getCenterY())) {
							explodeBlasters(blaster, true);

						}
						try {
							for (SpaceShip ship : spaceShips) {
								if (blaster.getTeam() != ship.getTeam()
										&& ship.contains(blaster.getCenterX(),
												blaster.getCenterY())) {
									explodeBlasters(blaster, true);
								}
							}

							if (blaster.getTeam() != 0) {
								for (Zone z : mars.getZones()) {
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

		};

		// Sounds
		SoundFactory.setAssetBasePath("mfx/");
		// All effects load in one try, so the first failure leaves that sound and every later one
		// unassigned; the error is only printed.
		try {

			launchMissileSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "launch.ogg");
			// Launch and laser sounds are turned down to 0.3 and 0.4 of full volume.
			this.launchMissileSound.setVolume(0.3f);

			explosion1Sound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "explosion1.ogg");

			shootingBlast = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "blasters.wav");

			bipSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "bip.mp3");
			buildSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "build.ogg");
			alarmNukeSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "alarm_nuke.ogg");

			laserSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "laser.ogg");
			this.laserSound.setVolume(0.4f);

			nukeSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "nuke.ogg");

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		MusicFactory.setAssetBasePath("mfx/");
		// Background music loops from the start at 0.75 volume; the game-over track is prepared
		// looping and waits for gameOver.
		try {

			backgroundMusic = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this,
					"background_music1.ogg");
			backgroundMusic.setLooping(true);
			backgroundMusic.setVolume(0.75f);
			backgroundMusic.play();

			gameOverMusic = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this, "gameover.ogg");
			gameOverMusic.setLooping(true);
			gameOverMusic.setVolume(0.75f);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		showingEndAnimation = false;
		// Score Board
		scoreBoard = new ScoreBoard(0, 0, mFont, cameraWidth, cameraHeight);
		// The score board is attached to the camera as its HUD so it stays fixed on screen; menus
		// and the update handler write its text.
		mCamera.setHUD(scoreBoard);

		return this.mMainScene;
	}

	@Override
	public void onLoadComplete() {
		// The update handler sits on the main scene, so an open menu stops it, while the spawn
		// timer sits on the engine and relies on pauseGame instead.
		this.mMainScene.registerUpdateHandler(this.update);
		this.getEngine().registerUpdateHandler(this.spaceShipTimerHandler);
	}

	/**
	 * Handles touches on empty scene: while tracing, pointer 0 extends and finishes the path as
	 * the touch areas do; otherwise one finger drags the camera and a second finger pinches the
	 * zoom; after game over any down closes the activity.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
		// Set scroll and zoom on planet
		mCamera.setChaseEntity(null);

		// Every scene touch first stops the camera following a tapped entity, so the view stays
		// where the user moves it.
		if (pTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			// Only pointer 0 draws, so a second finger during tracing is ignored.
			if (userTracingPath) {
				if (pTouchEvent.getPointerID() == 0) {
					userPath.add(new PointF(pTouchEvent.getX(), pTouchEvent
							.getY()));
					final Line l = new Line(userPath.get(userPath.size() - 2).x,
							userPath.get(userPath.size() - 2).y,
							userPath.get(userPath.size() - 1).x, userPath.get(
									userPath.size() - 1).y, 8);
					l.setColor(1, 1, 0, 0.25f);
					userLines.add(l);
					mMainScene.attachChild(l);
				}
			} else if (showingEndAnimation) {
				this.finish();
			} else {
				// Raw screen coordinates feed the one-finger scroll, scene coordinates the pinch
				// distance.
				modeScroll = true;
				mTouchX = pTouchEvent.getMotionEvent().getX();
				mTouchY = pTouchEvent.getMotionEvent().getY();
				if (pTouchEvent.getPointerID() == 0) {
					fingerOnePos = new PointF(pTouchEvent.getX(), pTouchEvent
							.getY());
				} else if (pTouchEvent.getPointerID() == 1) {
					fingerTwoPos = new PointF(pTouchEvent.getX(), pTouchEvent
							.getY());
					modeZoom = true;
					// If pointer 0 has no recorded position the read throws and is ignored,
					// leaving the previous distance.
					try {
						fingersDistance = MathUtils.distance(
								fingerOnePos.x, fingerOnePos.y, fingerTwoPos.x,
								fingerTwoPos.y);
					} catch (Exception e) {
					}
				}
			}
		} else if (pTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
			if (userTracingPath) {
				if (pTouchEvent.getPointerID() == 0) {
					userPath.add(new PointF(pTouchEvent.getX(), pTouchEvent
							.getY()));
					final Line l = new Line(userPath.get(userPath.size() - 2).x,
							userPath.get(userPath.size() - 2).y,
							userPath.get(userPath.size() - 1).x, userPath.get(
									userPath.size() - 1).y, 8);
					l.setColor(1, 1, 0, 0.25f);
					userLines.add(l);
					mMainScene.attachChild(l);
				} 
			} else if (modeScroll) {
				// Manage zoom and scroll
				if (pTouchEvent.getPointerID() == 0 && fingerOnePos != null) {
					fingerOnePos.set(pTouchEvent.getX(), pTouchEvent.getY());
				} else if (pTouchEvent.getPointerID() == 1 && fingerTwoPos != null) {
					fingerTwoPos.set(pTouchEvent.getX(), pTouchEvent.getY());
				}
				// With both fingers down each move compares the new distance with the last and
				// steps zoom by 0.03: spreading raises it up to 2.0, pinching lowers it while
				// above 0.1, and a step that would show beyond x 0 or 2h is undone.
				if (fingerOnePos != null && fingerTwoPos != null) {
					try {
						float prevDistance = fingersDistance;
						fingersDistance = MathUtils.distance(
								fingerOnePos.x, fingerOnePos.y, fingerTwoPos.x,
								fingerTwoPos.y);
						if (fingersDistance > prevDistance) {
							if (mCamera.getZoomFactor() < 2.0f) {
								mCamera.setZoomFactorDirect(mCamera
										.getZoomFactor() + 0.03f);
							}

						} else if (fingersDistance < prevDistance) {
							if (mCamera.getZoomFactor() > 0.1f) {
								// For a 480 pixel camera and h 400, stepping from 0.62 to 0.59
								// would show about 813 wide around x 400, past both edges, so zoom
								// returns to 0.62.
								float prevZoom = mCamera.getZoomFactor();
								mCamera.setZoomFactorDirect(mCamera
										.getZoomFactor() - 0.03f);
								if (mCamera.getMinX() < 0
										|| mCamera.getMaxX() > mars.getHeight() * 2) {
									mCamera.setZoomFactorDirect(prevZoom);
								}
							}
						}
					} catch (Exception e) {
					}
				} else if (!modeZoom) {
					// One-finger drag: the camera centre moves opposite the finger by four times
					// its screen movement, so a 10 pixel drag right moves the centre 40 left.
					float newScrollX;
					float newScrollY;
					final float newX = pTouchEvent.getMotionEvent().getX();
					final float newY = pTouchEvent.getMotionEvent().getY();
					mTouchOffsetX = newX - mTouchX;
					mTouchOffsetY = newY - mTouchY;

					if (mTouchOffsetX < 0) {
						newScrollX = mCamera.getCenterX() - mTouchOffsetX * 4;
					} else if (mTouchOffsetX > 0) {
						newScrollX = mCamera.getCenterX() - mTouchOffsetX * 4;
					} else {
						newScrollX = mCamera.getCenterX();
					}

					newScrollY = mCamera.getCenterY();
					if (mTouchOffsetY < 0) {
						newScrollY = mCamera.getCenterY() - mTouchOffsetY * 4;
					} else if (mTouchOffsetY > 0) {
						newScrollY = mCamera.getCenterY() - mTouchOffsetY * 4;
					} else {
						newScrollY = mCamera.getCenterY();
					}
					float cX = mCamera.getCenterX();
					float cY = mCamera.getCenterY();
					// If the new horizontal view would cross x 0 or 2h the whole move is dropped,
					// including its vertical part.
					if (newScrollX - mCamera.getWidth() / 2 < 0
							|| mCamera.getWidth() / 2 + newScrollX > mars
									.getHeight() * 2)
						mCamera.setCenterDirect(cX, cY);
					else
						mCamera.setCenterDirect(newScrollX, newScrollY);
					// The reference point advances even when the move was dropped, so the next
					// step measures only new motion.
					mTouchX = newX;
					mTouchY = newY;

				}
			}
		}

		else if (pTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// Lifting pointer 0 fires along the traced path just as the area handlers do.
			if (userTracingPath) {
				if (pTouchEvent.getPointerID() == 0) {
					userPath.add(new PointF(pTouchEvent.getX(), pTouchEvent
							.getY()));
					userTracingPath = false;
					// Disparar misil
					float proportionalTextureSize = mars.getSilo().getHeight() / 2 / (mMissileTiledTextureRegion
							.getHeight());
					Misile misile = mars.getSilo().launchMisile(
							mars.getSilo().getX(),
							mars.getSilo().getY(),
							mMissileTiledTextureRegion.getWidth() / 6 * proportionalTextureSize,
							mMissileTiledTextureRegion.getHeight() * proportionalTextureSize,
							userLines, mEngine, alarmNukeSound, throwNuke);

					// Animación
					IAnimationListener animationListener = new IAnimationListener() {
						@Override
						public void onAnimationEnd(
								final AnimatedSprite pAnimatedSprite) {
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
				// Releasing a finger forgets its position; pinch mode ends only when both are up,
				// while scroll mode ends on any release.
				if (pTouchEvent.getPointerID() == 0)
					fingerOnePos = null;
				if (pTouchEvent.getPointerID() == 1)
					fingerTwoPos = null;
				if (fingerOnePos == null && fingerTwoPos == null) {
					modeZoom = false;
				}
				modeScroll = false;
			}
		}


		return true;
	}

	/**
	 * While tracing, keys get the activity's default handling; otherwise the menu key opens the
	 * silo menu and the back key the pause menu, and both close the activity after game over.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		boolean handled = true;
		if (!userTracingPath) {
			if (pKeyCode == KeyEvent.KEYCODE_MENU
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (!userTracingPath && !showingEndAnimation) {
					bipSound.play();
					String board;
					Resources res = getResources();
					board = res.getString(R.string.money) + ": "
							+ mars.getMoney() + "\n"
							+ res.getString(R.string.nuke) + ": " + COST_NUKE;
					mMenuScene = createMenuSilo(mars.getSilo());
					mMainScene.setChildScene(mMenuScene, false, true, true);
					scoreBoard.setScoreText(board);
				} else if (showingEndAnimation) {
					this.finish();
				}
			} else if (pKeyCode == KeyEvent.KEYCODE_BACK
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (!showingEndAnimation) {
					mMenuScene = createMenuPause();
					mMainScene.setChildScene(mMenuScene, false, true, true);
				} else
					this.finish();

			} else {
				handled = super.onKeyDown(pKeyCode, pEvent);
			}
		} else {
			handled = super.onKeyDown(pKeyCode, pEvent);
		}

		return handled;
	}

	/**
	 * Menu to select items.
	 * 
	 * @param zone
	 *            Zone to insert under menu
	 * @return the built menu scene
	 */
	public MenuScene createMenuScene1(Zone zone) {

		// Each menu builder makes a fresh menu on the camera, shows the No image when money falls
		// short (a missile tower needs at least 15) and sets pauseGame; the caller still attaches
		// it with setChildScene.
		mMenuScene = new MenuScene(mCamera);

		final SpriteMenuItem misileTowerMenuItem;
		if (mars.getMoney() >= COST_MTOWER)
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuMissileTowerTextureRegion.deepCopy());
		else
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuMissileTowerNoTextureRegion.deepCopy());
		misileTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(misileTowerMenuItem);

		final SpriteMenuItem laserTowerMenuItem;
		if (mars.getMoney() >= COST_LTOWER)
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaserTowerTextureRegion.deepCopy());
		else
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaserTowerNoTextureRegion.deepCopy());
		laserTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(laserTowerMenuItem);

		// buildAnimations lays out the items already added, so every item is added before it.
		mMenuScene.buildAnimations();

		// No backdrop, so the field stays visible behind the items.
		mMenuScene.setBackgroundEnabled(false);
		pauseGame = true;
		// One listener handles both an item click and a touch elsewhere on the menu, which closes
		// it.
		BuyMenuTwoElements buyMenuTwoElements = new BuyMenuTwoElements(zone);
		mMenuScene.setOnSceneTouchListener(buyMenuTwoElements);
		mMenuScene.setOnMenuItemClickListener(buyMenuTwoElements);
		return mMenuScene;
	}

	/**
	 * Upgrade and recycle menu for a built zone; upgradeReady only selects the upgrade image, and
	 * the item is clickable either way.
	 */
	public MenuScene createMenuSceneUpgrade(Zone zone, boolean upgradeReady) {

		mMenuScene = new MenuScene(mCamera);

		final SpriteMenuItem upgradeMenuItem;
		if (upgradeReady)
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuUpgradeTextureRegion.deepCopy());
		else
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuUpgradeNoTextureRegion.deepCopy());
		upgradeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(upgradeMenuItem);

		final SpriteMenuItem eraseMenuItem = new SpriteMenuItem(MENU_OPTION_2,
				this.mMenuEraseTextureRegion.deepCopy());
		eraseMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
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
	 * Silo menu with a nuke for COST_NUKE and a plain missile for COST_MISSILE, each in its normal
	 * image only when affordable.
	 */
	public MenuScene createMenuSilo(Silo silo) {

		mMenuScene = new MenuScene(mCamera);

		final SpriteMenuItem buyNukeMenuItem;
		if (mars.getMoney() >= COST_NUKE)
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuBuyNukeTextureRegion.deepCopy());
		else
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuBuyNukeNoTextureRegion.deepCopy());
		buyNukeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(buyNukeMenuItem);

		final SpriteMenuItem launchMissileMenuItem;
		if (mars.getMoney() >= COST_MISSILE)
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaunchMisileTextureRegion.deepCopy());
		else
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaunchMisileNoTextureRegion.deepCopy());
		launchMissileMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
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
	 * Pause menu with a resume item and an animated surrender item.
	 */
	public MenuScene createMenuPause() {

		mMenuScene = new MenuScene(mCamera);

		final SpriteMenuItem resumeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
				this.mMenuResumeTextureRegion.deepCopy());
		resumeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		mMenuScene.addMenuItem(resumeMenuItem);

		final AnimatedSpriteMenuItem surrenderMenuItem = new AnimatedSpriteMenuItem(
				MENU_OPTION_2, this.mMenuSurrenderTextureRegion.deepCopy());
		surrenderMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Twelve durations, one per frame of the 4 by 3 surrender sheet.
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
	 * Click and outside-touch handler for the upgrade and recycle menu of one zone.
	 */
	private class BuyMenuEraseUpgrade implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Zone zone;

		/**
		 * Zone on wich actions will be performed
		 * 
		 * @param zone
		 */
		public BuyMenuEraseUpgrade(Zone zone) {
			this.zone = zone;
		}

		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {
			boolean result = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				// Price recomputed at click time, so money spent since the menu opened counts:
				// cost 15 at level 2 needs 45.
				float moneyCost = zone.getStructure().getCost()
						* (zone.getStructure().getLevel() + 1);
				if (mars.getMoney() >= moneyCost
						&& zone.getStructure().getLevel() < MAX_LEVEL) {
					mars.substractMoney(moneyCost);
					zone.upgradeStructure(moneyCost);
					mMainScene.clearChildScene();
					pauseGame = false;
					buildSound.play();
				}
				// Returning here skips the pauseGame reset below, so an unaffordable or capped
				// upgrade leaves the menu open and spawning paused.
				return true;
			case MENU_OPTION_2:
				// Recycling runs on the update thread, between frames; the menu closes and
				// spawning resumes there rather than at once.
				runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						float moneyRecycled = zone.recycle(mMainScene);
						mars.addMoney(moneyRecycled);
						buildSound.play();
						mMainScene.clearChildScene();
						pauseGame = false;
					}
				});
				return true;

			default:
				result = false;
			}
			pauseGame = false;
			return result;
		}

		/**
		 * A touch on the menu outside its items closes it and resumes spawning.
		 */
		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Silo menu handler: a purchase is charged at once and starts path tracing, so the missile is
	 * paid for before it is aimed.
	 */
	private class BuyMenuSilo implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Silo planetSilo;

		/**
		 * Silo on which actions will be performed
		 * 
		 * @param silo
		 */
		public BuyMenuSilo(final Silo silo) {
			planetSilo = silo;
		}

		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {
			boolean result = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:

				if (mars.getMoney() >= COST_NUKE) {
					mars.substractMoney(COST_NUKE);
					// The flag stays as set until the next purchase, and the launch at the end of
					// tracing reads it.
					throwNuke = true;
					mMainScene.clearChildScene();
					pauseGame = false;
					bipSound.play();
					startUserPathListening();
				}
				// With too little money the menu stays open and spawning paused.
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
				result = false;
			}
			pauseGame = false;
			return result;
		}

		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Build menu handler for an empty zone: the tower is charged, built with deep copies of its
	 * sheets and the shared projectiles and spaceShips lists, and the menu closes.
	 */
	private class BuyMenuTwoElements implements IOnMenuItemClickListener,
			IOnSceneTouchListener {
		private Zone zone;

		/**
		 * Zone on wich actions will be performed
		 * 
		 * @param zone
		 */
		public BuyMenuTwoElements(final Zone zone) {
			this.zone = zone;
		}

		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {
			boolean result = false;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:

				if (mars.getMoney() >= COST_MTOWER) {
					mars.substractMoney(COST_MTOWER);
					zone.buildMisileTower(mMainScene,
							mMissileTowerTiledTextureRegion.deepCopy(), mEngine,
							projectiles, spaceShips,
							mSmallMissileTiledTextureRegion.deepCopy(),
							launchMissileSound, DERECHA);
					buildSound.play();
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				// result is true even when the tower was not affordable, in which case the menu
				// stays open and spawning paused.
				result = true;
				break;
			case MENU_OPTION_2:

				if (mars.getMoney() >= COST_LTOWER) {
					mars.substractMoney(COST_LTOWER);
					zone.buildLaserTower(mMainScene,
							mLaserTowerTiledTextureRegion.deepCopy(), mEngine,
							spaceShips, laserSound, DERECHA, projectiles);
					buildSound.play();
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				result = true;
				break;
			default:
				pauseGame = false;
				return result;
			}
			return result;
		}

		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Resume closes the menu; surrender runs gameOver and then closes the menu.
	 */
	private class PauseMenu implements IOnMenuItemClickListener,
			IOnSceneTouchListener {

		/**
		 * General menu
		 */
		public PauseMenu() {
		}

		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {
			boolean result = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				mMainScene.clearChildScene();
				pauseGame = false;
				return true;
			case MENU_OPTION_2:
				// gameOver runs first and turns off touches on this menu; the menu is then cleared
				// as with resume.
				gameOver();
				mMainScene.clearChildScene();
				pauseGame = false;
				return true;

			default:
				result = false;
				break;
			}
			pauseGame = false;
			return result;
		}

		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Create missile from user generated path
	 */
	public void startUserPathListening() {
		// Fresh lists for each launch, so the list handed to the previous launchMisile call is not
		// appended to.
		userPath = new ArrayList<PointF>();
		userLines = new ArrayList<Line>();
		// Seeds the silo centre so the first segment starts at the silo and every later size() - 2
		// read is valid.
		userPath.add(new PointF(mars.getSilo().getX()
				+ mars.getSilo().getWidth() / 2, mars.getSilo().getY()
				+ mars.getSilo().getHeight() / 2));
		userTracingPath = true;
		// The silo loops frames 4 to 7 while tracing; firing switches it to 8 to 15.
		mars.getSilo().animate(new long[] { 200, 200, 200, 200 }, 4, 7, true);
	}

	/**
	 * Regular explosion over a sprite: a square whose side is the sprite's larger dimension,
	 * centred on it, so a 40 by 20 ship gives 40 by 40; it plays at 80 ms a frame and is detached
	 * after 1.4 s.
	 */
	public void addExplosion(final AnimatedSprite pAnimatedSprite) {

		float centerX = pAnimatedSprite.getX() + pAnimatedSprite.getWidth() / 2;
		float centerY = pAnimatedSprite.getY()
				+ pAnimatedSprite.getHeight() / 2;

		float width = pAnimatedSprite.getWidth();
		float height = pAnimatedSprite.getHeight();
		if (width > height) {
			height = width;
		} else if (height > width) {
			width = height;
		}

		// Animate explosion
		final AnimatedSprite explosion = new AnimatedSprite(centerX - width / 2,
				centerY - height / 2, width, height,
				this.mExplosionTextureRegion.deepCopy());
		explosion.animate(80);
		this.mMainScene.attachChild(explosion);

		float mEffectSpawnDelay = 1.4f;

		explosion1Sound.play();

		// The repeating timer unregisters itself on its first tick, so it acts as a one-shot
		// delay.
		TimerHandler mExplosionTimer = new TimerHandler(mEffectSpawnDelay, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {

						mMainScene.detachChild(explosion);
						getEngine().unregisterUpdateHandler(pTimerHandler);

					}
				});
		this.getEngine().registerUpdateHandler(mExplosionTimer);

	}

	/**
	 * Explosion grown by range on every side and squared; range above 100 uses the nuke sheet for
	 * 2.5 s, above 5 the regular sheet for 1.4 s, and otherwise the small sheet for 0.2 s with no
	 * sound. Range 100 is the regular case: a 20 by 40 missile becomes 240 by 240.
	 */
	public void addExplosion(final AnimatedSprite pAnimatedSprite, float range) {

		float centerX = pAnimatedSprite.getX() + pAnimatedSprite.getWidth() / 2;
		float centerY = pAnimatedSprite.getY()
				+ pAnimatedSprite.getHeight() / 2;

		final AnimatedSprite explosion;
		float width = pAnimatedSprite.getWidth() + range * 2;
		float height = pAnimatedSprite.getHeight() + range * 2;
		if (width > height) {
			height = width;
		} else if (height > width) {
			width = height;
		}

		// Animate explosion
		// animation longer the range if its nuke explosion
		float mEffectSpawnDelay;
		if (range > 100) {
			explosion = new AnimatedSprite(centerX - width / 2,
					centerY - height / 2, width, height,
					this.mExplosionNukeTextureRegion.deepCopy());
			explosion.animate(80);
			this.mMainScene.attachChild(explosion);
			mEffectSpawnDelay = 2.5f;
			nukeSound.play();
		} else if (range > 5) {
			explosion = new AnimatedSprite(centerX - width / 2,
					centerY - height / 2, width, height,
					this.mExplosionTextureRegion.deepCopy());
			explosion.animate(80);
			this.mMainScene.attachChild(explosion);
			mEffectSpawnDelay = 1.4f;
			explosion1Sound.play();
		} else {
			explosion = new AnimatedSprite(centerX - width / 2,
					centerY - height / 2, width, height,
					this.mMiniExplosionTextureRegion.deepCopy());
			explosion.animate(20);
			this.mMainScene.attachChild(explosion);
			mEffectSpawnDelay = 0.2f;
		}

		TimerHandler mExplosionTimer = new TimerHandler(mEffectSpawnDelay, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						mMainScene.detachChild(explosion);
						getEngine().unregisterUpdateHandler(pTimerHandler);
					}
				});
		this.getEngine().registerUpdateHandler(mExplosionTimer);

	}

	/**
	 * Creates a spaceship assigning its properties
	 * 
	 * @param pX
	 *            - X axis positin dimension
	 * @param pY
	 *            - Y axis positin dimension
	 * @param damage
	 *            - Damage on impact
	 * @param cost
	 *            - Cost of production
	 * @param range
	 *            - Range of blaster's shoot
	 * @param level
	 *            - Level of upgrades
	 * @param team
	 *            - Team it belongs (for projectiles collision management)
	 * @param vida
	 *            - Life points
	 */
	public void addSpaceShip(float pX, float pY, float damage, float cost,
			float range, int level, int team, float vida) {
		// Ships are 40 by 40.
		float width = 40;
		float height = 40;
		// The lane is 1, 3 or 5 times the base pY, centred: with base h/6 that is h/6, h/2 or
		// 5h/6, so 100, 300 or 500 for h 600, each minus 20.
		Random r = new Random();
		int[] grid = { 1, 3, 5 };
		float pointsY = grid[r.nextInt(3)];
		pY = pointsY * pY - height / 2;
		float velocity = 1;
		// time is the distance from 2h to the planet's x minus 500, times velocity, over 20: for h
		// 400 and the planet at x 0, (800 + 500) / 20 = 65.
		float time = (mars.getHeight() * 2 - (mars.getX() - 500)) * velocity
				/ 20;
		// The ship receives the planet, the blasters list, the blaster sheet and the ships list;
		// the two x values after time are 2h and the planet's x minus 500.
		SpaceShip spaceShip = new SpaceShip(pX, pY, width, height,
				this.mEarthSpaceShipTiledTextureRegion.deepCopy(), damage,
				cost, range, level, team, vida, time,
				mars.getHeight() * 2, mars.getX() - 500, mMainScene, this.mars,
				this.blasters,
				this.mBlastersTiledTextureRegion.deepCopy(), mEngine,
				shootingBlast, spaceShips) {
			@Override
			public boolean onAreaTouched(
					final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Tapping a ship adds a path point while tracing, and otherwise makes the
					// camera follow it.
					if (userTracingPath) {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						final Line l = new Line(
								userPath.get(userPath.size() - 2).x,
								userPath.get(userPath.size() - 2).y,
								userPath.get(userPath.size() - 1).x,
								userPath.get(userPath.size() - 1).y, 8);
						l.setColor(1, 1, 0, 0.25f);

						userLines.add(l);
						mMainScene.attachChild(l);
					} else {
						mCamera.setChaseEntity(this);
					}
					break;
				case TouchEvent.ACTION_UP:
					if (userTracingPath) {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						userTracingPath = false;
						// Disparar misil
						float proportionalTextureSize = mars.getSilo().getHeight() / 2 / (mMissileTiledTextureRegion
								.getHeight());
						Misile misile = mars.getSilo().launchMisile(
								mars.getSilo().getX(),
								mars.getSilo().getY(),
								mMissileTiledTextureRegion.getWidth() / 6 * proportionalTextureSize,
								mMissileTiledTextureRegion.getHeight() * proportionalTextureSize,
								userLines, mEngine, alarmNukeSound, throwNuke);

						// Animacion
						IAnimationListener animationListener = new IAnimationListener() {
							@Override
							public void onAnimationEnd(
									final AnimatedSprite pAnimatedSprite) {
								pAnimatedSprite
										.animate(
												new long[] { 200, 200, 200, 200 },
												0, 3, true);
							}
						};
						mars.getSilo()
								.animate(
										new long[] { 20, 40, 80, 120, 140, 200,
												360, 400 },
										new int[] { 8, 9, 10, 11, 12, 13, 14,
												15 }, 0, animationListener);

						mMainScene.attachChild(misile);
						projectiles.add(misile);
						misile.start();
						launchMissileSound.play();
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (userTracingPath) {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));

						final Line l = new Line(
								userPath.get(userPath.size() - 2).x,
								userPath.get(userPath.size() - 2).y,
								userPath.get(userPath.size() - 1).x,
								userPath.get(userPath.size() - 1).y, 8);
						l.setColor(1, 1, 0, 0.25f);

						userLines.add(l);
						mMainScene.attachChild(l);
					}
					break;
				}
				return true;
			}

		};
		// Registered, listed and attached together; the update handler undoes all three when the
		// ship leaves or dies.
		mMainScene.registerTouchArea(spaceShip);
		spaceShips.add(spaceShip);
		this.mMainScene.attachChild(spaceShip);
		
	}

	/**
	 * Applies a missile's damage to what its range-enlarged box overlaps, then removes it from the
	 * scene and from projectiles and shows an explosion sized by range.
	 */
	public void explodeMisile(Misile misile) {
		// A missile explodes once, even when it touches several things in one update.
		if (misile.isGoingToExplode()) {
			return;
		}
		misile.setGoingToExplode(true);
		try {
			// Box grown by range on each side: a 20 by 40 missile at (100, 100) with range 30
			// covers (70, 70) to (150, 170).
			Rectangle areaExplotion = new Rectangle(misile.getX()
					- misile.getRange(), misile.getY() - misile.getRange(),
					misile.getWidth() + misile.getRange() * 2, misile
							.getHeight()
							+ misile.getRange() * 2);

			// Team picks the victims: any team but 1 hurts ships, team 1 hurts zones; the zones
			// take the damage, not the planet itself.
			if (misile.getTeam() != 1) {
				for (SpaceShip s : spaceShips)
					if (areaExplotion.collidesWith(s)) {
						s.receiveDamage(misile.getDamage());
					}
			} else if (misile.getTeam() != 0) {
				for (Zone z : mars.getZones()) {
					if (areaExplotion.collidesWith(z)) {
						z.receiveDamage(misile.getDamage());
					}
				}
			}
		} catch (Exception e) {
		}
		// Removal follows whether or not the damage step threw, so the missile is gone either way.
		misile.unregisterModifiers(mMainScene);
		mMainScene.detachChild(misile);
		addExplosion(misile, misile.getRange());
		projectiles.remove(misile);
	}

	/**
	 * Like explodeMisile for ship shots, but damage and the explosion follow only a collision; a
	 * blaster that just finished is removed quietly.
	 */
	public void explodeBlasters(Misile blaster, boolean collision) {
		// A blaster explodes once, even when it touches several things in one update. Only an
		// impact marks it, so a finished blaster can still hit what its path ends on.
		if (blaster.isGoingToExplode()) {
			return;
		}
		blaster.setGoingToExplode(collision);
		if (collision) {
			try {
				Rectangle areaExplotion = new Rectangle(blaster.getX()
						- blaster.getRange(), blaster.getY()
						- blaster.getRange(), blaster.getWidth()
						+ blaster.getRange() * 2, blaster.getHeight()
						+ blaster.getRange() * 2);

				if (blaster.getTeam() != 1) {
					for (SpaceShip s : spaceShips)
						if (areaExplotion.collidesWith(s)) {
							s.receiveDamage(blaster.getDamage());
						}
				} else if (blaster.getTeam() != 0) {
					for (Zone z : mars.getZones()) {
						if (areaExplotion.collidesWith(z)) {
							z.receiveDamage(blaster.getDamage());
						}
					}
					// Team 1 shots also hurt the planet itself when their box overlaps the silo.
					if (areaExplotion.collidesWith(mars.getSilo())) {
						mars.receiveDamage(blaster.getDamage());
					}
				}
			} catch (Exception e) {
			}
			addExplosion(blaster, blaster.getRange());
		}
		blaster.unregisterModifiers(mMainScene);
		mMainScene.detachChild(blaster);
		blasters.remove(blaster);
	}

	/**
	 * Manages an animated end game
	 */
	private void gameOver() {
		// The flag stops the update handler calling this again, and life is forced to 0 so a
		// surrender ends the game like a defeat.
		showingEndAnimation = true;
		mars.setVida(0);
		
		SharedPreferences sharedPreferences = getSharedPreferences("settings",
				MODE_PRIVATE);
		// Keeps the three best scores in descending order, a tie ranking above the stored score:
		// with 50, 30, 10 stored and 40 scored, the table becomes 50, 40, 30.
		float puntos1 = sharedPreferences.getFloat(POINTS, 0);
		float puntos2 = sharedPreferences.getFloat(POINTS2, 0);
		float puntos3 = sharedPreferences.getFloat(POINTS3, 0);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		float puntos = mars.getPoints();
		if (puntos >= puntos1) {
			editor.putFloat(POINTS3, puntos2);
			editor.putFloat(POINTS2, puntos1);
			editor.putFloat(POINTS, puntos);
			editor.commit();
		} else if (puntos >= puntos2) {
			editor.putFloat(POINTS3, puntos2);
			editor.putFloat(POINTS2, puntos);
			editor.commit();
		} else if (puntos >= puntos3) {
			editor.putFloat(POINTS3, puntos);
			editor.commit();
		}

		editor.commit();
		
		
		// Switches tracks and caps the camera at 10 a second, so the move to the planet is a slow
		// pan.
		backgroundMusic.stop();
		gameOverMusic.play();
		mCamera.setMaxVelocity(10f, 10f);

		// The game-over image is shown on the HUD.
		scoreBoard.showGameOver(this.mGameOverImage.deepCopy());
		mCamera.setChaseEntity(null);
		mCamera.setCenter(mars.getX() + mCamera.getWidth() / 2, mars.getY()
				+ mars.getHeight() / 2);
		// Zones, silo and the menu stop taking touches; if no menu was ever opened mMenuScene is
		// null and the catch absorbs the failure.
		for (Zone z : mars.getZones()) {
			mMainScene.unregisterTouchArea(z);
		}
		try {
			mMainScene.unregisterTouchArea(mars.getSilo());
			mMainScene.setOnSceneTouchListenerBindingEnabled(false);
			mMenuScene.setOnSceneTouchListener(null);
			mMenuScene.setOnSceneTouchListenerBindingEnabled(false);
		} catch (Exception e) {
		}

		// Every 3 s a 100 by 100 explosion, nuke or regular with equal chance, appears centred at
		// a random point within the planet's width and height, and is detached after its delay.
		this.getEngine().registerUpdateHandler(
				new TimerHandler(3f, true, new ITimerCallback() {
					@Override
					public void onTimePassed(
							final TimerHandler pTimerHandler) {
						Random r = new Random();
						float explosionPosX = r.nextInt((int) mars.getWidth());
						float explosionPosY = r
								.nextInt((int) mars.getHeight());
						// Animación
						final AnimatedSprite explosion;
						float mEffectSpawnDelay;
						if (r.nextBoolean()) {
							explosion = new AnimatedSprite(explosionPosX - 50,
									explosionPosY - 50, 100, 100,
									mExplosionNukeTextureRegion.deepCopy());
							mEffectSpawnDelay = 2.5f;
							nukeSound.play();
						} else {
							explosion = new AnimatedSprite(explosionPosX - 50,
									explosionPosY - 50, 100, 100,
									mExplosionTextureRegion.deepCopy());
							mEffectSpawnDelay = 1.4f;
							explosion1Sound.play();
						}
						explosion.animate(100);
						mMainScene.attachChild(explosion);
						TimerHandler mExplosionTimer = new TimerHandler(
								mEffectSpawnDelay, true, new ITimerCallback() {
									@Override
									public void onTimePassed(
											final TimerHandler pTimerHandler) {
										mMainScene.detachChild(explosion);
										getEngine().unregisterUpdateHandler(pTimerHandler);
									}
								});
						getEngine().registerUpdateHandler(mExplosionTimer);
					}
				}));
	}

	/**
	 * Pause game and music.
	 */
	@Override
	public void onPauseGame() {
		// The engine stops, so timers and updates freeze; pauseGame is set and the music paused,
		// the catch covering music that failed to load.
		super.onPauseGame();

		this.getEngine().stop();
		System.gc();
		pauseGame = true;
		try {
			backgroundMusic.pause();
		} catch (Exception e) {
		}
		// After game over, leaving the activity ends it.
		if (showingEndAnimation) {
			this.finish();
		}
	}

	/**
	 * Resume game and music.
	 */
	@Override
	public void onResumeGame() {

		super.onResumeGame();
		this.getEngine().start();
		System.gc();
		// Spawning resumes only if no menu is open on return.
		pauseGame = mMainScene.hasChildScene();
		try {
			backgroundMusic.resume();
		} catch (Exception e) {
		}
		if (showingEndAnimation) {
			this.finish();
		}
	}

}
