/*
 * Runs the player's side of an Android AndEngine game in which Earth fights a computer-controlled
 * Mars. onLoadEngine, onLoadResources, onLoadScene and onLoadComplete run in that order: they
 * build the camera, the texture atlases, both planets with their zones and silos, the sounds and
 * the HUD, and then start the per-frame update handler, the money timer and the IAPlayer. Touching
 * an Earth zone or silo opens a MenuScene whose inner listener class spends Earth's money to
 * build, upgrade, recycle or arm a missile. An armed missile follows a path the player draws,
 * which is recorded in userPath and userLines while userTracingPath is set. Each frame the update
 * handler removes dead ships, zones and structures, resolves missile and blaster hits through
 * explodeMisile and explodeBlasters, and calls gameOver once a planet's HP reaches zero.
 */
package com.ub.marsuprising;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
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
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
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

public class IAGameEarth extends BaseGameActivity implements
		Scene.IOnSceneTouchListener {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int HP = 200;
	/**
	 * Starting money for both planets, passed next to HP as the last arguments of the two Planet
	 * constructors in onLoadScene.
	 */
	private static final int MONEY = 100;
	/**
	 * An upgrade is offered and applied only while a structure's getLevel() is below this value,
	 * in both the zone touch handlers and the menu listeners.
	 */
	private static final int MAX_LEVEL = 3;
	/**
	 * Added to each planet every time moneyTimerHandler fires (every 4 seconds) while pauseGame is
	 * false. For example, 60 seconds with no menu open gives 15 ticks, which is 22.5 money per
	 * planet.
	 */
	private static final float MONEY_TIME = 1.5f;

	/**
	 * Intent extra holding the difficulty handed to IAPlayer. getIntExtra falls back to 0 when the
	 * launching intent does not carry it.
	 */
	public static final String KEY_DIFFICULTY = "com.ub.marsuprising.difficulty";

	/**
	 * Fixed prices for Earth's purchases. Each one is checked twice: when a menu is drawn, to pick
	 * the normal or the "_no" texture, and again when the item is clicked, before substractMoney
	 * runs.
	 */
	private static final int COST_MTOWER = 15;
	private static final int COST_LTOWER = 25;
	private static final int COST_PORT = 30;
	private static final int COST_NUKE = 200;
	private static final int COST_MISSILE = 10;
	private static final int COST_PRODUCTION = 1;

	/**
	 * Rewards paid to the opposing planet. A bare zone destroyed pays 30; a structure pays
	 * DESTROYED_STRUCT times its level, so a level 2 tower pays 30.
	 */
	private static final int DESTROYED_ZONE = 30;
	/**
	 * Used twice by the update handler: as the HP at or below which a ship counts as destroyed,
	 * and as the per-level reward, so a level 3 ship pays its opponent 3.
	 */
	private static final int DESTROYED_SHIP = 1;
	private static final int DESTROYED_STRUCT = 15;

	protected static final int MENU_OPTION_1 = 0;
	protected static final int MENU_OPTION_2 = 1;
	/**
	 * Item IDs are only compared inside each listener's switch, so they just need to differ within
	 * one menu. The third option is 3, not 2.
	 */
	protected static final int MENU_OPTION_3 = 3;

	private static final int IZQUIERDA = 1;
	/**
	 * Passed as the last argument of every build call made from Earth's menus.
	 */
	private static final int DERECHA = 0;

	// ===========================================================
	// Fields
	// ===========================================================

	private BitmapTextureAtlas mBitmapTextureAtlas;
	/**
	 * Both 2048x2048 atlases hold regions placed at hand-picked pixel offsets in onLoadResources.
	 * A new or resized image needs a free rectangle in one of them.
	 */
	private BitmapTextureAtlas mBitmapTextureAtlas2;

	private TextureRegion mBgTextureRegion;
	private TiledTextureRegion mAsteroidEarthTiledTextureRegion;
	private TiledTextureRegion mMarsTiledTextureRegion;
	private TiledTextureRegion mAsteroidMarsTiledTextureRegion;
	private TiledTextureRegion mMissileTiledTextureRegion;
	private TiledTextureRegion mSmallMissileTiledTextureRegion;
	private TiledTextureRegion mMisileNukeTiledTextureRegion;
	private TiledTextureRegion mMisileNukeMarsTiledTextureRegion;
	private TiledTextureRegion mExplosionTextureRegion;
	private TiledTextureRegion mExplosionNukeTextureRegion;
	private TiledTextureRegion mPlatformPlanetTiledTextureRegion;
	private TiledTextureRegion mEarthTiledTextureRegion;
	private TiledTextureRegion mMisileTowerTiledTextureRegion;
	private TiledTextureRegion mLaserTowerTiledTextureRegion;
	private TiledTextureRegion mEarthSpaceShipTiledTextureRegion;
	private TiledTextureRegion mMarsSpaceShipTiledTextureRegion;
	private TiledTextureRegion mBlastersTiledTextureRegion;
	private TiledTextureRegion mSpacePortTiledTextureRegion;
	private TiledTextureRegion mMiniExplosionTextureRegion;
	private TiledTextureRegion mSiloTiledTextureRegion;
	private TiledTextureRegion mFireworksRedTiledTextureRegion;
	private TiledTextureRegion mFireworksGreenTiledTextureRegion;
	private TiledTextureRegion mFireworksYellowTiledTextureRegion;
	private TiledTextureRegion mMissileMarsTiledTextureRegion;

	private TextureRegion mMenuMissileTowerTextureRegion;
	private TextureRegion mMenuLaserTowerTextureRegion;
	private TiledTextureRegion mMenuSurrenderTextureRegion;
	private TextureRegion mMenuResumeTextureRegion;
	private TextureRegion mMenuUpgradeTextureRegion;
	private TextureRegion mMenuEraseTextureRegion;
	private TextureRegion mMenuBuyNukeTextureRegion;
	private TextureRegion mMenuLaunchMisileTextureRegion;
	private TextureRegion mMenuSpacePortTextureRegion;
	private TiledTextureRegion mMenuProducirTextureRegion;
	private TextureRegion mMenuProducirNoTextureRegion;

	private TextureRegion mMenuMissileTowerNoTextureRegion;
	private TextureRegion mMenuLaserTowerNoTextureRegion;
	private TextureRegion mMenuSpacePortNoTextureRegion;
	private TextureRegion mMenuUpgradeNoTextureRegion;
	private TextureRegion mMenuBuyNukeNoTextureRegion;
	private TextureRegion mMenuLaunchMisileNoTextureRegion;

	private TextureRegion mGameOverImage;
	private TextureRegion mVictoryImage;

	/**
	 * The two sides. Team value 0 belongs to Earth and 1 to Mars, in the planets, zones and silos
	 * created in onLoadScene.
	 */
	private Planet earth;
	private Planet mars;
	/**
	 * Play field: it starts at Earth's origin, is two Earth heights wide and one tall. It places
	 * Mars, limits one-finger scrolling and decides when a ship has left the field.
	 */
	private Rectangle bounds;

	/**
	 * mMenuScene is the menu currently or last shown. Every createMenu method overwrites it, and
	 * gameOver clears its listener.
	 */
	private Scene mMainScene;
	private MenuScene mMenuScene;
	/**
	 * Set only by gameOver. Afterwards the update handler no longer calls gameOver, and a touch,
	 * key or pause ends the activity.
	 */
	private boolean showingEndAnimation;

	// Camaras
	private SmoothCamera mCamera;
	/**
	 * Display size in pixels read in onLoadEngine. It sizes the camera, the resolution policy, the
	 * background sprite, the HUD and the area where fireworks are placed.
	 */
	private int cameraWidth;
	private int cameraHeight;

	// Variables para el MotionEvent
	private float mTouchX = 0;
	private float mTouchY = 0;
	private float mTouchOffsetX = 0;
	private float mTouchOffsetY = 0;

	// Misiles
	private boolean userTracingPath;
	/**
	 * Points of the path being drawn, seeded with the silo centre by startUserPathListening.
	 * userLines holds one Line per segment, and that list is what launchMisile receives.
	 */
	private ArrayList<PointF> userPath;
	private ArrayList<Line> userLines;
	/**
	 * Chosen in BuyMenuSilo before the path is drawn, and read when the finished path is handed to
	 * launchMisile.
	 */
	private boolean throwNuke;

	// Multitouch
	private PointF fingerOnePos;
	private PointF fingerTwoPos;
	private float fingersDistance;
	/**
	 * modeZoom stays true until both fingers are up, so a finger left down after a pinch does not
	 * start scrolling.
	 */
	private boolean modeZoom;
	private boolean modeScroll;
	/**
	 * True while any menu is open or the activity is paused. The money timer checks it before
	 * paying income.
	 */
	private boolean pauseGame;

	// Font
	private Font mFont;

	/**
	 * Engine-level timer that pays MONEY_TIME to both planets. It is registered in onLoadComplete.
	 */
	private TimerHandler moneyTimerHandler;

	// Animated Sprites
	private ArrayList<SpaceShip> spaceShips;
	/**
	 * These three lists are shared by reference with IAPlayer and with the towers and space ports
	 * built here. Whatever those objects add is resolved by the update handler, and entries are
	 * removed through explodeMisile, explodeBlasters and the ship loop.
	 */
	private ArrayList<Misile> projectiles;
	private ArrayList<Misile> blasters;
	private Sound explosion1Sound;
	private Sound shootingBlast;
	private Sound launchMissileSound;

	// Update
	private IUpdateHandler update;

	// HUD (Información al jugador)
	private ScoreBoard scoreBoard;

	// Font
	private BitmapTextureAtlas mFontTexture;

	// IA
	private IAPlayer iAPlayer;

	// Sonidos
	private Sound bipSound;

	// Musica
	private Music backgroundMusic;
	private Music victoryMusic;
	private Music gameOverMusic;

	// sounds
	private Sound buildSound;
	private Sound alarmNukeSound;
	private Sound nukeSound;
	private Sound laserSound;
	private Sound fireworkSound;

	// AILevels
	protected int levelEnemySpaceShips;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public Engine onLoadEngine() {
		// The camera covers the whole display. SmoothCamera moves its centre at up to 300 units
		// per second on each axis and changes zoom at 2.0 per second, except when a Direct setter
		// is used.
		final Display display = getWindowManager().getDefaultDisplay();
		cameraWidth = display.getWidth();
		cameraHeight = display.getHeight();
		mCamera = new SmoothCamera(0, 0, cameraWidth, cameraHeight, 300, 300,
				2.0f);

		// Full screen, landscape, with a ratio policy that keeps the camera's aspect. Music and
		// sound are enabled so that the factories in onLoadScene can create players.
		final Engine engine = new Engine(new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						cameraWidth, cameraHeight), mCamera).setNeedsMusic(
				true).setNeedsSound(true));

		// Pinch zoom in onSceneTouchEvent needs events from pointer 1, which arrive only with
		// MultiTouchController. Without it the engine keeps single touch, and the toast tells the
		// player which support level was found.
		try {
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
				Toast.makeText(this, R.string.multitouchBad,
						Toast.LENGTH_LONG).show();
			}
		} catch (final MultiTouchException e) {
			Toast.makeText(this, R.string.multitouchBadAndroid,
					Toast.LENGTH_LONG).show();
		}
		return engine;
	}

	@Override
	public void onLoadResources() {
		// Asset names below are relative to assets/gfx/. Tiled regions split their image into
		// columns by rows frames; for example missile.png becomes 6 by 1 and explosion.png 6 by 3.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		//PRIMER TEXTUREATLAS 2048x2048
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);  
		//ESPACIO
		this.mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "espacio.jpg",
						0, 89);
		//TIERRA
		this.mEarthTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "earth.png", 481, 0, 1, 1);
		//PLATAFORMA
		this.mPlatformPlanetTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "plataforma.png", 0, 611, 1,1);
		//SILO
		this.mSiloTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "silo2_100.png", 600, 0, 4, 4);
		//MENU MISILTOWER
		this.mMenuMissileTowerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "menuMissileTower.png",1024,0);
		//MENU LASER TOWER
		this.mMenuLaserTowerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "menuLaserTower.png",1024,200);
		//MENU SPACE PORT
		this.mMenuSpacePortTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "menuSpacePort.png",1024,400);
		//MISIL TOWER
		this.mMisileTowerTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "tower.png", 1024, 600, 1, 1);
		//LASER TOWER
		this.mLaserTowerTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "laser.png", 1024, 800, 1, 1);
		//MENU SPACE PORT NO
		this.mMenuSpacePortNoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "menuSpacePort_no.png",1024,1000);
		//UPGRADE
		this.mMenuUpgradeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "upgrade.png",1224,200);
		//ERASE
		this.mMenuEraseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "recycle.png",1224,400);
		//BUYNUKE
		this.mMenuBuyNukeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "buyNuke.png",1224,600);
		//LAUNCH MISILE
		this.mMenuLaunchMisileTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "menuMissile.png",1224,800);
		//MISIL
		this.mMissileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "missile.png", 1224, 1000, 6, 1);
		//EXPLOSION
		this.mExplosionTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "explosion.png", 1224, 1200, 6,3);
		//ASTEROIDE EARTH
		this.mAsteroidEarthTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "Asteroide_earth_1.png", 1224, 1400, 1, 1);
		//NAVE MARS
		this.mMarsSpaceShipTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "spaceship_mars_pulse.png", 1224, 1600, 1, 1);
		//NAVE EARTH
		this.mEarthSpaceShipTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "spaceship_earth_pulse.png", 1344, 1600, 1, 1);
		//MISIL NUKE
		this.mMisileNukeTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "missile_nuke.png",1224 ,1800,2,1);
		
		
		//SEGUNDO TEXTUREATLAS 2048x2048
		this.mBitmapTextureAtlas2 = new BitmapTextureAtlas(2048, 2048,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		//EXPLOSION NUKE
		this.mExplosionNukeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "explosion_nuke.png", 0, 0, 8, 4);
		//BLASTERS
		this.mBlastersTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "blasters.png", 0, 255, 6, 1);
		//MINI EXPLOSION
		this.mMiniExplosionTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "miniExplosion.png", 0, 283, 3, 2);
		//GAME OVER
		this.mGameOverImage = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas2, this, "gameover.png", 0, 450);
		//MENU RESUME
		this.mMenuResumeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas2, this, "resume.png", 513, 0);
		//MENU SURRENDER
		this.mMenuSurrenderTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "surrender.png", 513, 101, 4, 3);
		//MISIL
		this.mSmallMissileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "misil.png", 513, 402, 6, 1);
		//BUYNUKE NO
		this.mMenuBuyNukeNoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas2, this, "buyNuke_no.png", 614, 0);
		//UPGRADE NO
		this.mMenuUpgradeNoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas2, this, "upgrade_no.png", 715, 0);
		//MENU MISILTOWER NO
		this.mMenuMissileTowerNoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas2, this, "menuMissileTower_no.png", 816, 0);
		//MENU LASER NO
		this.mMenuLaserTowerNoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas2, this, "menuLaserTower_no.png", 917, 0);
		//MARS
		this.mMarsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "mars_girado.png", 0, 700, 1, 1);
		//ASTEROIDE MARS
		this.mAsteroidMarsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "Asteroide_mars_1.png", 1018, 0, 1, 1);
		//MENU SPACE PORT PRODUCING NO
		this.mMenuProducirNoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas2, this, "production_off.png", 1169, 0);
		//MENU SPACE PORT PRODUCING
		this.mMenuProducirTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "production_on.png", 1270, 0, 5, 1);
		//PUERTO ESPACIAL
		this.mSpacePortTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "starport.png", 0, 1150, 2, 2);
		//MENU MISILE NO
		this.mMenuLaunchMisileNoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, this, "menuMissile_no.png", 0, 1389);
		//WINNER
		this.mVictoryImage = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas2, this, "victory.png", 0, 1490);
		//FIRE WORKS
		this.mFireworksRedTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "fireworks_red.png", 0, 1691, 5,1);
		//FIRE WORKS 2
		this.mFireworksGreenTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "fireworks_green.png", 401, 1691, 5,1);
		//FIRE WORKS 3
		this.mFireworksYellowTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "fireworks_yellow.png", 802, 1691, 5,1);
		//MISIL MARS
		this.mMissileMarsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "missileMars.png", 1203, 1691, 6,1);
		//MISIL NUKE MARS
		this.mMisileNukeMarsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas2, this, "missile_nuke2.png", 1684,1691,2,1);
		
		
		//TEXTUREATLAS DE TEXTOS
		this.mFontTexture = new BitmapTextureAtlas(256, 256,
				BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 14 px green text in its own 256x256 atlas, used by the score board.
		this.mFont = new Font(mFontTexture, Typeface.create(Typeface.DEFAULT,
				Typeface.NORMAL), 14, true, Color.GREEN);
		// Loads all three atlases in one call, so every region created above can be drawn. The
		// font is then registered with the font manager before any text uses it.
		mEngine.getTextureManager().loadTextures(this.mBitmapTextureAtlas,
				this.mBitmapTextureAtlas2, this.mFontTexture);
		mEngine.getFontManager().loadFont(this.mFont);
	}

	@Override
	public Scene onLoadScene() {
		// Logs the frame rate once per second.
		this.mEngine.registerUpdateHandler(new FPSLogger(1.0f));
		this.mMainScene = new Scene();

		// The background sprite has the size of the camera.
		SpriteBackground bg = new SpriteBackground(new Sprite(0, 0,
				this.cameraWidth, this.cameraHeight, mBgTextureRegion
						.deepCopy()));
		mMainScene.setBackground(bg);

		// Earth sits at the scene origin. Its team value 0 and Mars's 1 are the same values each
		// planet's zones and silo receive.
		this.earth = new Planet(0, 0, mEarthTiledTextureRegion.deepCopy(), MONEY,
				0, HP);
		mMainScene.attachChild(earth);

		// bounds is two Earth heights wide. For example, an Earth 480 tall gives a 960x480 field,
		// and Mars is later placed so that its right side ends at x 960.
		bounds = new Rectangle(earth.getX(), earth.getY(),
				earth.getHeight() * 2, earth.getHeight());

		// Entorno de EARTH
		// Crear Lista de zonas
		ArrayList<Zone> zones = new ArrayList<Zone>(14);
		// Every Earth zone is half of Earth's width by an eighth of its height, and starts with 40
		// HP. The list is sized for 6 platforms plus two columns of 4 asteroids, 14 in all.
		float zoneWidth = earth.getWidth() / 2;
		float zoneHeight = earth.getHeight() / 8;
		float zonePosX = 0;
		float zonePosY = 0;
		final float zoneVida = 40;

		// Plataformas
		for (int i = 0; i < 6; i++) {
			switch (i) {
			case 0:
				zonePosX = earth.getWidth() / 3;
				zonePosY = earth.getHeight() / 8 * 1;
				break;

			case 1:
				zonePosX = earth.getWidth() / 2.5f;
				zonePosY = earth.getHeight() / 8 * 2;
				break;

			case 2:
				zonePosX = earth.getWidth() / 2;
				zonePosY = earth.getHeight() / 8 * 3;
				break;

			case 3:
				zonePosX = earth.getWidth() / 2;
				zonePosY = earth.getHeight() / 8 * 4;
				break;

			case 4:
				zonePosX = earth.getWidth() / 2.5f;
				zonePosY = earth.getHeight() / 8 * 5;
				break;

			case 5:
				zonePosX = earth.getWidth() / 3;
				zonePosY = earth.getHeight() / 8 * 6;
				break;

			default:
				zonePosX = 0;
				zonePosY = 0;
				break;
			}

			// Platform zones pass true and asteroid zones false as the sixth argument. Only
			// platforms open createMenuSceneLand, which adds the space port option.
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mPlatformPlanetTiledTextureRegion.deepCopy(), true,
					0, zoneVida, mMainScene) {
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {
					// Because touch area binding is on, MOVE and UP of a gesture that started on
					// this zone arrive here. For that reason each zone, the silo and the Mars
					// ships repeat the path-drawing logic of onSceneTouchEvent.
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (userTracingPath == false) {
							bipSound.play();
							String board;

							// An empty zone shows the build menu with the price of each structure.
							if (this.getStructure() == null) { // Construir
								mMenuScene = createMenuSceneLand(this);
								Resources res = getResources();
								board = res.getString(R.string.money) + ": "
										+ earth.getMoney() + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreMisil)
										+ ": " + COST_MTOWER + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreLaser)
										+ ": " + COST_LTOWER + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.starport)
										+ ": " + COST_PORT;

							} else if (this.getStructure() instanceof SpacePort) { // Upgrade y Reciclar
								// The board shows an upgrade price of cost times (level + 1) and a
								// production cost equal to the level. For example, cost 30 at
								// level 1 shows 60, a production cost of 1 and a recycling value
								// of 15.0.
								Resources res = getResources();
								SpacePort sp = (SpacePort) this.getStructure();
								board = res.getString(R.string.money) + ":"
										+ earth.getMoney() + "  "
										+ res.getString(R.string.level) + ":"
										+ sp.getLevel() + "\n"
										+ res.getString(R.string.upgradeCost)
										+ ":"
										+ (sp.getCost() * (sp.getLevel() + 1))
										+ "\n"
										+ res.getString(R.string.productionCost)
										+ ":" + sp.getLevel() + "\n"
										+ res.getString(R.string.recycling)
										+ ":" + (sp.getCost() / 2.0f);

								// Picks the enabled upgrade texture only when money covers cost
								// times (level + 1) and the level is below MAX_LEVEL.
								// BuyMenuSpacePort tests the same condition again on click, so the
								// texture is only a hint.
								if (earth.getMoney() >= (this.getStructure()
										.getCost() * (this.getStructure()
										.getLevel() + 1))
										&& this.getStructure().getLevel() < MAX_LEVEL) {
									mMenuScene = createMenuSceneSpacePort(this,
											sp.isProducing(), true);
								} else {
									mMenuScene = createMenuSceneSpacePort(this,
											sp.isProducing(), false);
								}

							} else {
								if (earth.getMoney() >= (this.getStructure()
										.getCost() * (this.getStructure()
										.getLevel() + 1))
										&& this.getStructure().getLevel() < MAX_LEVEL) {
									mMenuScene = createMenuSceneUpgrade(this,
											true);
								} else {
									mMenuScene = createMenuSceneUpgrade(this,
											false);
								}

								// Upgrade & Erase
								Resources res = getResources();
								board = res.getString(R.string.money) + ":"
										+ earth.getMoney() + "  "
										+ res.getString(R.string.level) + ":"
										+ this.getStructure().getLevel() + "\n"
										+ res.getString(R.string.upgradeCost)
										+ ":"
										+ (this.getStructure().getCost() * (this
												.getStructure().getLevel() + 1))
										+ "  "
										+ res.getString(R.string.recycling)
										+ ":"
										+ (this.getStructure().getCost() / 2.0f);

							}

							// The arguments are modal draw, modal update and modal touch. Drawing
							// continues, but the main scene's update handler stops while the menu
							// is open; because the handler rewrites the score board every frame,
							// this keeps the board set below on screen.
							mMainScene.setChildScene(mMenuScene, false, true,
									true);
							scoreBoard.setScoreText(board);

							// The camera follows the touched zone until the next touch reaches
							// onSceneTouchEvent, which clears the chase.
							mCamera.setChaseEntity(this);
						} else {
							// While a path is being traced, the touch adds a point and draws a
							// segment from the previous one. startUserPathListening seeded the
							// silo centre, so size() - 2 is always a valid index here.
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));

							Line l = new Line(
									userPath.get(userPath.size() - 2).x,
									userPath.get(userPath.size() - 2).y,
									userPath.get(userPath.size() - 1).x,
									userPath.get(userPath.size() - 1).y, 8);
							// Path segments are drawn yellow at 25% alpha and 8 units wide.
							l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
					// Lifting the finger ends the path. The last point is added to userPath but
					// gets no Line, and the missile is built from userLines.
					case TouchEvent.ACTION_UP:
						if (userTracingPath) {
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							userTracingPath = false;

							// Scales the missile so that its height is half the silo's. For
							// example, a 200-tall silo and a 40-tall region give a factor of 2.5,
							// so the missile is 100 tall and one sixth of the region's width times
							// 2.5 wide, since the region holds six frames side by side.
							float proportionalTextureSize = earth.getSilo()
									.getHeight() / 2
									/ mMissileTiledTextureRegion.getHeight();
							Misile misile = earth.getSilo().launchMisile(
									earth.getSilo().getX(),
									earth.getSilo().getY(),
									(mMissileTiledTextureRegion
											.getWidth() / 6) * proportionalTextureSize,
									mMissileTiledTextureRegion
											.getHeight() * proportionalTextureSize,
									userLines, mEngine, alarmNukeSound,
									throwNuke);

							// When the launch frames finish, the silo goes back to looping frames
							// 0 to 3 at 200 ms each.
							IAnimationListener animationListener = new IAnimationListener() {

								@Override
								public void onAnimationEnd(
										AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite.animate(new long[] { 200,
											200, 200, 200 }, 0, 3, true);
								}
							};

							// Plays the launch frames 8 to 15 once, with one duration per frame,
							// then hands over to the listener above.
							earth.getSilo().animate(
									new long[] { 20, 40, 80, 120, 140, 200,
											360, 400 }, new int[] { 8, 9, 10,
											11, 12, 13, 14, 15 }, 0,
									animationListener);

							// The missile is added to projectiles before start(), so the next
							// update pass already tests it for hits and for reaching its end.
							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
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
					}
					return true;
				}
			});
			// The zone just added is the last element. Registering it lets it receive touches, and
			// attaching it lets it be drawn.
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			mMainScene.attachChild(zones.get(zones.size() - 1));

		}

		// Asteroides
		for (int i = 0; i < 4; i++) {
			// Asteroid column at 7/16 of Earth's height. Rows 1 and 2 move left by half a zone
			// width. Row y is i times height/3: rows 1 and 2 are centred on that line, and row 3
			// rises a full zone height so it ends at the bottom. With height 480 and zones 60
			// tall, this gives y 0, 130, 290, 420.
			zonePosX = (earth.getHeight() / 4) * (7f / 4f);
			if (i == 1 || i == 2) {
				zonePosX = (earth.getHeight() / 4) * (7f / 4f) - zoneWidth / 2;
			}

			if (i == 3) {
				zonePosY = (earth.getHeight() / 3) * i - zoneHeight;
			} else if (i == 1 || i == 2) {

				zonePosY = (earth.getHeight() / 3) * i - zoneHeight / 2;
			} else {
				zonePosY = (earth.getHeight() / 3) * i;
			}

			// Asteroid zones pass false and open createMenuSceneAsteroid, which offers towers
			// only.
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidEarthTiledTextureRegion.deepCopy(), false,
					0, zoneVida, mMainScene) {
				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (userTracingPath == false) {
							bipSound.play();
							if (this.getStructure() == null) {
								// The build menu is opened as a modal child scene in the same way
								// as on platforms, with only the two tower prices on the board.
								mMenuScene = createMenuSceneAsteroid(this);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								Resources res = getResources();
								String board = res.getString(R.string.money)
										+ ": " + earth.getMoney() + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreMisil)
										+ ": " + COST_MTOWER + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreLaser)
										+ ": " + COST_LTOWER;
								scoreBoard.setScoreText(board);
							} else {

								if (earth.getMoney() >= (this.getStructure()
										.getCost() * (this.getStructure()
										.getLevel() + 1))
										&& this.getStructure().getLevel() < MAX_LEVEL) {
									mMenuScene = createMenuSceneUpgrade(this,
											true);
								} else {
									mMenuScene = createMenuSceneUpgrade(this,
											false);
								}

								// An occupied asteroid gets the upgrade-and-recycle menu, with
								// upgrade enabled under the same money and MAX_LEVEL test as
								// platforms.
								mMainScene.setChildScene(mMenuScene, false,
										true, true);

								// Crear Board de Informacion
								Resources res = getResources();
								String board = res.getString(R.string.money)
										+ ":" + earth.getMoney() + "  "
										+ res.getString(R.string.level) + ":"
										+ this.getStructure().getLevel() + "\n"
										+ res.getString(R.string.upgradeCost)
										+ ":"
										+ (this.getStructure().getCost() * (this
												.getStructure().getLevel() + 1))
										+ "  "
										+ res.getString(R.string.recycling)
										+ ":"
										+ (this.getStructure().getCost() / 2.0f);

								scoreBoard.setScoreText(board);
							}

							mCamera.setChaseEntity(this);
						} else {
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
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
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							userTracingPath = false;

							float proportionalTextureSize = earth.getSilo()
									.getHeight() / 2
									/ mMissileTiledTextureRegion.getHeight();
							Misile misile = earth.getSilo().launchMisile(
									earth.getSilo().getX(),
									earth.getSilo().getY(),
									(mMissileTiledTextureRegion
											.getWidth() / 6) * proportionalTextureSize,
									mMissileTiledTextureRegion
											.getHeight() * proportionalTextureSize,
									userLines, mEngine, alarmNukeSound,
									throwNuke);

							IAnimationListener animationListener = new IAnimationListener() {

								@Override
								public void onAnimationEnd(
										AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite.animate(new long[] { 200,
											200, 200, 200 }, 0, 3, true);
								}
							};

							earth.getSilo().animate(
									new long[] { 20, 40, 80, 120, 140, 200,
											360, 400 }, new int[] { 8, 9, 10,
											11, 12, 13, 14, 15 }, 0,
									animationListener);

							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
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
					}
					return true;
				}
			});
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			mMainScene.attachChild(zones.get(zones.size() - 1));

		}

		// Second asteroid column at 3/4 of Earth's height, for example x 360 for a height of 480,
		// with the same row layout and touch handling as the first column.
		for (int i = 0; i < 4; i++) {
			if (i == 1 || i == 2) {
				zonePosX = (earth.getHeight() / 4) * 3f - zoneWidth / 2;
			} else {

				zonePosX = (earth.getHeight() / 4) * 3f;
			}

			if (i == 3) {
				zonePosY = (earth.getHeight() / 3) * i - zoneHeight;
			} else if (i == 1 || i == 2) {

				zonePosY = (earth.getHeight() / 3) * i - zoneHeight / 2;
			} else {
				zonePosY = (earth.getHeight() / 3) * i;
			}

			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidEarthTiledTextureRegion.deepCopy(), false,
					0, zoneVida, mMainScene) {
				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (userTracingPath == false) {
							bipSound.play();
							if (this.getStructure() == null) {

								mMenuScene = createMenuSceneAsteroid(this);
								mMainScene.setChildScene(mMenuScene, false,
										true, true);
								Resources res = getResources();
								String board = res.getString(R.string.money)
										+ ": " + earth.getMoney() + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreMisil)
										+ ": " + COST_MTOWER + "\n"
										+ res.getString(R.string.cost) + " "
										+ res.getString(R.string.TorreLaser)
										+ ": " + COST_LTOWER;
								scoreBoard.setScoreText(board);
							} else {

								if (earth.getMoney() >= (this.getStructure()
										.getCost() * (this.getStructure()
										.getLevel() + 1))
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
								String board = res.getString(R.string.money)
										+ ":" + earth.getMoney() + "  "
										+ res.getString(R.string.level) + ":"
										+ this.getStructure().getLevel() + "\n"
										+ res.getString(R.string.upgradeCost)
										+ ":"
										+ (this.getStructure().getCost() * (this
												.getStructure().getLevel() + 1))
										+ "  "
										+ res.getString(R.string.recycling)
										+ ":"
										+ (this.getStructure().getCost() / 2.0f);

								scoreBoard.setScoreText(board);
							}

							mCamera.setChaseEntity(this);
						} else {
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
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

							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
									pSceneTouchEvent.getY()));
							userTracingPath = false;

							float proportionalTextureSize = earth.getSilo()
									.getHeight() / 2
									/ mMissileTiledTextureRegion.getHeight();
							Misile misile = earth.getSilo().launchMisile(
									earth.getSilo().getX(),
									earth.getSilo().getY(),
									(mMissileTiledTextureRegion
											.getWidth() / 6) * proportionalTextureSize,
									mMissileTiledTextureRegion
											.getHeight() * proportionalTextureSize,
									userLines, mEngine, alarmNukeSound,
									throwNuke);

							IAnimationListener animationListener = new IAnimationListener() {

								@Override
								public void onAnimationEnd(
										AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite.animate(new long[] { 200,
											200, 200, 200 }, 0, 3, true);
								}
							};

							earth.getSilo().animate(
									new long[] { 20, 40, 80, 120, 140, 200,
											360, 400 }, new int[] { 8, 9, 10,
											11, 12, 13, 14, 15 }, 0,
									animationListener);

							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();
							launchMissileSound.play();
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (userTracingPath) {
							userPath.add(new PointF(
									pSceneTouchEvent.getX(),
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
					}
					return true;
				}
			});
			mMainScene.registerTouchArea(zones.get(zones.size() - 1));
			mMainScene.attachChild(zones.get(zones.size() - 1));

		}

		// From here on, the update handler and both explode methods read Earth's targets through
		// earth.getZones().
		earth.setZones(zones); // Lista de Zonas del planeta Earth

		// Silo de EARTH --------------------------------------------------
		float siloWidth = earth.getWidth() / 2;
		float siloHeight = siloWidth;
		float siloPosX = earth.getX();
		float siloPosY = earth.getHeight() / 2 - siloHeight / 2;

		// Team 0 silo, given Earth's missile and nuke regions. Its touch handler opens the silo
		// menu, the same one the MENU key opens.
		Silo siloEarth = new Silo(siloPosX, siloPosY, siloWidth, siloHeight,
				mSiloTiledTextureRegion.deepCopy(), 0,
				mMissileTiledTextureRegion, mMisileNukeTiledTextureRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (userTracingPath == false) {
						bipSound.play();
						Resources res = getResources();
						String board = res.getString(R.string.money)
								+ ": " + earth.getMoney() + "\n"
								+ res.getString(R.string.nuke) + ": "
								+ COST_NUKE;
						mMenuScene = createMenuSilo(this);
						mMainScene.setChildScene(mMenuScene, false, true, true);

						scoreBoard.setScoreText(board);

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
					// Unlike the zones, the silo makes the camera follow it on every ACTION_DOWN,
					// including touches that add a path point.
					mCamera.setChaseEntity(this);
					break;
				case TouchEvent.ACTION_UP:
					if (userTracingPath) {
						userPath.add(new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()));
						userTracingPath = false;

						float proportionalTextureSize = earth.getSilo()
								.getHeight() / 2
								/ mMissileTiledTextureRegion.getHeight();
						Misile misile = earth.getSilo().launchMisile(
								earth.getSilo().getX(),
								earth.getSilo().getY(),
								(mMissileTiledTextureRegion.getWidth() / 6) * proportionalTextureSize,
								mMissileTiledTextureRegion
										.getHeight() * proportionalTextureSize,
								userLines, mEngine, alarmNukeSound, throwNuke);

						IAnimationListener animationListener = new IAnimationListener() {

							@Override
							public void onAnimationEnd(
									AnimatedSprite pAnimatedSprite) {
								pAnimatedSprite.animate(new long[] { 200, 200,
										200, 200 }, 0, 3, true);
							}
						};

						earth.getSilo()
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

						Line l = new Line(userPath.get(userPath.size() - 2).x,
								userPath.get(userPath.size() - 2).y,
								userPath.get(userPath.size() - 1).x,
								userPath.get(userPath.size() - 1).y, 8);
						l.setColor(1.0f, 1.0f, 0.0f, 0.25f);
						userLines.add(l);
						mMainScene.attachChild(l);
					}
					break;
				}

				return true;
			}
		};
		mMainScene.registerTouchArea(siloEarth);
		mMainScene.attachChild(siloEarth);

		earth.setSilo(siloEarth);

		// Entorno de MARS
		this.mars = new Planet(
				bounds.getX() + bounds.getWidth()
						- mMarsTiledTextureRegion.getWidth(), bounds.getY(),
				mMarsTiledTextureRegion.deepCopy(), MONEY, 1, HP);
		mMainScene.attachChild(mars);
		// Mars zones mirror Earth's layout about the field. They get no touch handler and are not
		// registered as touch areas, so the player cannot open menus on them.
		zones = new ArrayList<Zone>(14);
		zoneWidth = mars.getWidth() / 2;
		zoneHeight = mars.getHeight() / 8;
		// Mirror of Earth's width/3 platform: the zone ends at two thirds of Mars's width rather
		// than starting at one third.
		zonePosX = mars.getX() + mars.getWidth() / 3 * 2 - zoneWidth;
		zonePosY = mars.getHeight() / 8 * 1;

		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				1, zoneVida, mMainScene));
		mMainScene.attachChild(zones.get(zones.size() - 1));

		// Mirror of the width/2.5 platforms. The zone ends width/2.5 before Mars's right edge.
		zonePosX = mars.getX() + mars.getWidth() - mars.getWidth() / 2.5f
				- zoneWidth;
		zonePosY = mars.getHeight() / 8 * 2;

		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				1, zoneVida, mMainScene));
		mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = mars.getX();
		zonePosY = mars.getHeight() / 8 * 3;

		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				1, zoneVida, mMainScene));
		mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = mars.getX();
		zonePosY = mars.getHeight() / 8 * 4;

		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				1, zoneVida, mMainScene));
		mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = mars.getX() + mars.getWidth() - mars.getWidth() / 2.5f
				- zoneWidth;
		zonePosY = mars.getHeight() / 8 * 5;

		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				1, zoneVida, mMainScene));
		mMainScene.attachChild(zones.get(zones.size() - 1));

		zonePosX = mars.getX() + mars.getWidth() / 3 * 2 - zoneWidth;
		zonePosY = mars.getHeight() / 8 * 6;

		zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
				mPlatformPlanetTiledTextureRegion.deepCopy(), true,
				1, zoneVida, mMainScene));
		mMainScene.attachChild(zones.get(zones.size() - 1));

		// Asteroid columns measured from the right edge of bounds: right - 7h/16 - zoneWidth. Rows
		// 1 and 2 move right by half a zone width, mirroring Earth's leftward shift, and every y
		// is offset by bounds.getY().
		for (int i = 0; i < 4; i++) {

			if (i == 1 || i == 2) {
				zonePosX = bounds.getX() + bounds.getWidth()
						- (mars.getHeight() / 4) * (7f / 4f) - zoneWidth
						+ zoneWidth / 2;
			} else {
				zonePosX = bounds.getX() + bounds.getWidth()
						- (mars.getHeight() / 4) * (7f / 4f) - zoneWidth;
			}

			if (i == 3) {
				zonePosY = bounds.getY() + (mars.getHeight() / 3) * i
						- zoneHeight;
			} else if (i == 1 || i == 2) {

				zonePosY = bounds.getY() + (mars.getHeight() / 3) * i
						- zoneHeight / 2;
			} else {
				zonePosY = bounds.getY() + (mars.getHeight() / 3) * i;
			}

			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidMarsTiledTextureRegion.deepCopy(), false,
					1, zoneVida, mMainScene));
			mMainScene.attachChild(zones.get(zones.size() - 1));
		}

		// Second Mars column at right - 3h/4 - zoneWidth, with the same row rules.
		for (int i = 0; i < 4; i++) {
			if (i == 1 || i == 2) {
				zonePosX = bounds.getX() + bounds.getWidth()
						- (mars.getHeight() / 4) * 3f - zoneWidth
						+ zoneWidth / 2;
			} else {
				zonePosX = bounds.getX() + bounds.getWidth()
						- (mars.getHeight() / 4) * 3f - zoneWidth;
			}

			if (i == 3) {
				zonePosY = bounds.getY() + (mars.getHeight() / 3) * i
						- zoneHeight;
			} else if (i == 1 || i == 2) {

				zonePosY = bounds.getY() + (mars.getHeight() / 3) * i
						- zoneHeight / 2;
			} else {
				zonePosY = bounds.getY() + (mars.getHeight() / 3) * i;
			}

			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight,
					mAsteroidMarsTiledTextureRegion.deepCopy(), false,
					1, zoneVida, mMainScene));
			mMainScene.attachChild(zones.get(zones.size() - 1));

		}

		mars.setZones(zones); // Lista de Zonas del planeta Mars

		// Silo de MARS --------------------------------------------------------------------------
		siloWidth = mars.getWidth() / 2;
		siloHeight = siloWidth;
		// The Mars silo's right edge is Mars's right edge, mirroring Earth's silo. It is attached
		// but not registered as a touch area.
		siloPosX = mars.getX() + mars.getWidth() - siloWidth;
		siloPosY = mars.getHeight() / 2 - siloHeight / 2;

		Silo siloMars = new Silo(siloPosX, siloPosY, siloWidth, siloHeight,
				mSiloTiledTextureRegion.deepCopy(), 1,
				mMissileMarsTiledTextureRegion,
				mMisileNukeMarsTiledTextureRegion);
		mMainScene.attachChild(siloMars);

		mars.setSilo(siloMars);

		// Centres the view on the middle of the field, (h, h/2), starting from zoom 1.
		mCamera.setCenterDirect(earth.getHeight(), earth.getHeight() / 2);
		mCamera.setZoomFactorDirect(1);

		// Zooms in by 0.01 steps until the visible x range lies inside [0, 2h].
		while (!(mCamera.getMinX() >= 0 && mCamera.getMaxX() <= earth
				.getHeight() * 2)) {
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() + 0.01f);
		}

		// Then zooms out by 0.01 until the view reaches within 10 units of both ends. For example,
		// an 800-wide camera on a 960 field needs a visible width of at least 940, which stops at
		// about 0.85.
		while (!(mCamera.getMinX() <= 10 && mCamera.getMaxX() >= earth
				.getHeight() * 2 - 10)) {
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() - 0.01f);
		}

		// Clamps the camera to x 0 to 2h and y -100 to h + 100, which leaves 100 units above and
		// below the planets.
		mCamera.setBounds(0, mars.getHeight() * 2, -100, mars.getHeight() + 100);
		mCamera.setBoundsEnabled(true);

		// Touches that no touch area handled go to onSceneTouchEvent.
		mMainScene.setOnSceneTouchListener(this);
		// With binding on, MOVE and UP of a gesture go to the touch area that took its DOWN, even
		// when the finger leaves that area.
		mMainScene.setTouchAreaBindingEnabled(true);

		// Path and finger state start empty. startUserPathListening replaces both lists each time
		// a missile is armed.
		this.userTracingPath = false;
		this.userPath = new ArrayList<PointF>();
		this.userLines = new ArrayList<Line>();

		this.fingerOnePos = null;
		this.fingerTwoPos = null;
		this.fingersDistance = 0;
		this.modeZoom = false;
		this.modeScroll = false;

		this.pauseGame = false;

		// Iniciar TimerHandler de Dinero
		this.moneyTimerHandler = new TimerHandler(
				4, true, new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						if (!pauseGame) {
							earth.addMoney(MONEY_TIME);
							mars.addMoney(MONEY_TIME);
						}
					}
				});

		// Crear Array de SpaceShips
		this.spaceShips = new ArrayList<SpaceShip>();
		this.projectiles = new ArrayList<Misile>();
		this.blasters = new ArrayList<Misile>();

		// Runs once per frame on the main scene, so it does not run while a modal menu is
		// attached.
		update = new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Overwrites the score board every frame with both planets' HP and Earth's money.
				Resources res = getResources();
				String board = res.getString(R.string.planet_HP) + " "
						+ res.getString(R.string.EARTH) + ":"
						+ earth.getVida() + " "
						+ res.getString(R.string.planet_HP) + " "
						+ res.getString(R.string.MARS) + ":" + mars.getVida()
						+ " " + res.getString(R.string.money) + ":"
						+ earth.getMoney();

				scoreBoard.setScoreText(board);

				// Mars is checked first, so if both planets reach zero in the same frame Earth is
				// the winner. showingEndAnimation makes this happen once.
				if (earth.getVida() <= 0 || mars.getVida() <= 0) {
					if (!showingEndAnimation) {
						if (mars.getVida() <= 0) {
							gameOver(earth, mars);
						} else if (earth.getVida() <= 0) {
							gameOver(mars, earth);
						}
					}
				}

				// Acciones nave
				Iterator<SpaceShip> sShips = spaceShips.iterator();
				SpaceShip spaceShip;
				while (sShips.hasNext()) {
					// A ship more than its own width outside bounds on either side is removed with
					// no reward. A ship at or below DESTROYED_SHIP HP pays its opponent
					// DESTROYED_SHIP times its level and explodes. Any other ship moves only while
					// it has no objective. Removal goes through the iterator because the list is
					// being walked.
					spaceShip = sShips.next();
					// Si se sale del campo, quitar y destruir
					if (//
					spaceShip.getX() < bounds.getX() - spaceShip.getWidth() || //
							spaceShip.getX() > bounds.getX()
									+ bounds.getWidth() + spaceShip.getWidth()//
					) {
						mMainScene.detachChild(spaceShip);
						sShips.remove();
						spaceShip.unRegAll();
						mMainScene.unregisterTouchArea(spaceShip);

						if (spaceShip.getTeam() == 0) {
							earth.removeSpaceShipCount();
						} else if (spaceShip.getTeam() == 1) {
							mars.removeSpaceShipCount();
						}

					}
					// Si le quitan suficiente vida en combate
					else if (spaceShip.getVida() <= DESTROYED_SHIP) {
						// Quitar la nave de la lista de naves del planeta
						// enemigo
						if (spaceShip.getTeam() == 1) {
							mars.removeSpaceShipCount();
							earth.addMoney(DESTROYED_SHIP * spaceShip.getLevel());
						} else if (spaceShip.getTeam() == 0) {
							earth.removeSpaceShipCount();
							mars.addMoney(DESTROYED_SHIP * spaceShip.getLevel());
						}
						mMainScene.detachChild(spaceShip);

						// Mostrar explosion
						addExplosion(spaceShip);

						// Quitar y matar nave de la lista
						spaceShip.unRegAll();
						mMainScene.unregisterTouchArea(spaceShip);
						sShips.remove();
					} else if (!spaceShip.hasObjective()) {
						spaceShip.move();
					}
				}

				// Acciones zona
				Iterator<Zone> zones = earth.getZones().iterator();
				Zone zone;
				while (zones.hasNext()) {
					zone = zones.next();
					if (zone.getStructure() != null) {
						if (zone.getStructure().getVida() <= 0) {
							mars.addMoney(zone.getStructure().getLevel()
									* DESTROYED_STRUCT);
							mMainScene.detachChild(zone.getStructure());
							// Mostrar explosion
							addExplosion(zone.getStructure());
							zone.removeStructure();
						}
					} else if (zone.getVida() <= 0) {
						mars.addMoney(DESTROYED_ZONE);
						mMainScene.detachChild(zone);

						// Mostrar explosion
						addExplosion(zone);

						mMainScene.unregisterTouchArea(zone);
						// Quitar y matar zona
						zone.getHPBar().detachSelf();
						zones.remove();
					}
				}

				// Same pass for Mars's zones, with the rewards going to Earth.
				zones = mars.getZones().iterator();
				while (zones.hasNext()) {
					zone = zones.next();
					if (zone.getStructure() != null) {
						if (zone.getStructure().getVida() <= 0) {
							earth.addMoney(zone.getStructure().getLevel()
									* DESTROYED_STRUCT);
							mMainScene.detachChild(zone.getStructure());
							// Mostrar explosion
							addExplosion(zone.getStructure());
							zone.removeStructure();
						}
					} else if (zone.getVida() <= 0) {
						earth.addMoney(DESTROYED_ZONE);
						mMainScene.detachChild(zone);

						// Mostrar explosion
						addExplosion(zone);

						mMainScene.unregisterTouchArea(zone);
						// Quitar y matar zona
						zone.getHPBar().detachSelf();
						zones.remove();
					}
				}

				// Acciones misil
				// Explotar un misil modifica la lista; los fallos de iteracion se ignoran
				try {

					// Each missile explodes when it reaches the end of its path or loses all HP.
					// It is then tested against every opposing missile (both explode), every
					// opposing ship, and every zone of the other planet. explodeMisile ignores
					// repeat calls, so several hits in one pass apply damage once.
					Iterator<Misile> misiles = projectiles.iterator();

					Misile misile;
					while (misiles.hasNext()) {
						misile = misiles.next();

						if (misile.isFinished()) {
							explodeMisile(misile);
						} else if (misile.getVida() <= 0) {
							explodeMisile(misile);
						}

						try {
							for (Misile misileProjectiles : projectiles) {
								if (misile != misileProjectiles
										&& misile
												.collidesWith(misileProjectiles)
										&& misile.getTeam() != misileProjectiles
												.getTeam()) {
									explodeMisile(misile);
									explodeMisile(misileProjectiles);
								}
							}

							for (SpaceShip ship : spaceShips) {
								if (misile.getTeam() != ship.getTeam()
										&& misile.collidesWith(ship)) {
									explodeMisile(misile);
								}

							}

							// Team 0 missiles are tested against Mars's zones and every other team
							// against Earth's.
							if (misile.getTeam() != 0) {
								for (Zone z : earth.getZones()) {
									if (misile.collidesWith(z)) {
										explodeMisile(misile);

									}

								}
							} else if (misile.getTeam() != 1) {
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

				// Acciones laser
				try {

					// Blasters are tested by whether their centre point lies inside a target,
					// whereas missiles use sprite overlap through collidesWith.
					Iterator<Misile> blasts = blasters.iterator();
					Misile blaster;

					while (blasts.hasNext()) {

						blaster = blasts.next();
						// A blaster that runs out is removed with no damage and no explosion. It
						// still goes through the hit tests below in the same step, where it can hit.
						if (blaster.isFinished()) {
							explodeBlasters(blaster, false);
						}

						// A blaster whose centre is inside the opposing silo counts as an impact.
						// At most one silo is tested as hit per pass.
						if (blaster.getTeam() != mars.getSilo().getTeam()
								&& mars.getSilo().contains(
										blaster.getCenterX(),
										blaster.getCenterY())) {
							explodeBlasters(blaster, true);

						} else if (blaster.getTeam() != earth.getSilo()
								.getTeam()
								&& earth.getSilo()
										.contains(blaster.getCenterX(),
												blaster.getCenterY())) {
							explodeBlasters(blaster, true);
						}

						try {
							// Ships of the other team, then the opposing planet's zones, follow
							// the same team rule as missiles.
							for (SpaceShip ship : spaceShips) {
								if (blaster.getTeam() != ship.getTeam()
										&& ship.contains(
												blaster.getCenterX(),
												blaster.getCenterY())) {
									explodeBlasters(blaster, true);
								}

							}

							if (blaster.getTeam() != 0) {
								for (Zone z : earth.getZones()) {
									if (z.contains(
											blaster.getCenterX(),
											blaster.getCenterY())) {
										explodeBlasters(blaster, true);

									}

								}
							} else if (blaster.getTeam() != 1) {
								for (Zone z : mars.getZones()) {
									if (z.contains(
											blaster.getCenterX(),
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

		// Sound asset names are relative to assets/mfx/. All sounds share one try block, so when
		// one fails to load, it and every sound after it in this block stay unassigned.
		SoundFactory.setAssetBasePath("mfx/");
		try {
			this.launchMissileSound = SoundFactory
					.createSoundFromAsset(mEngine.getSoundManager(), this,
							"launch.ogg");
			this.launchMissileSound.setVolume(0.3f);
			this.explosion1Sound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "explosion1.ogg");
			this.shootingBlast = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "blasters.wav");
			this.bipSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "bip.mp3");
			this.buildSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "build.ogg");
			this.alarmNukeSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "alarm_nuke.ogg");
			this.laserSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "laser.ogg");
			this.laserSound.setVolume(0.4f);
			this.nukeSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "nuke.ogg");
			this.fireworkSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "firework.ogg");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		MusicFactory.setAssetBasePath("mfx/");
		try {
			backgroundMusic = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), this,
					"background_music1.ogg");
			// Background music loops and starts at once at 75% volume. The victory and game-over
			// tracks are only prepared here and are started by gameOver.
			backgroundMusic.setLooping(true);
			backgroundMusic.setVolume(0.75f);
			backgroundMusic.play();
			this.gameOverMusic = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), this, "gameover.ogg");
			this.gameOverMusic.setLooping(true);
			this.gameOverMusic.setVolume(0.75f);
			this.victoryMusic = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), this, "victory.ogg");
			this.victoryMusic.setLooping(true);
			this.victoryMusic.setVolume(0.75f);
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// The game starts in play mode, so touch, keys and pause take their normal paths.
		showingEndAnimation = false;

		// Score board sized to the screen and drawn with the green font.
		scoreBoard = new ScoreBoard(0, 0, mFont, this.cameraWidth,
				this.cameraHeight);
		// As the HUD, the board stays fixed on screen while the camera scrolls and zooms. The
		// IAPlayer created next controls Mars and receives the same spaceShips, projectiles and
		// blasters lists and the same scene, so its units go through the update handler like the
		// player's.
		mCamera.setHUD(scoreBoard);

		// Introducir el planeta a controlar
		iAPlayer = new IAPlayer(getIntent().getIntExtra(KEY_DIFFICULTY, 0), mars, mMainScene,
				mMisileTowerTiledTextureRegion, mLaserTowerTiledTextureRegion,
				mMissileMarsTiledTextureRegion, mSmallMissileTiledTextureRegion
				, mSpacePortTiledTextureRegion, mBlastersTiledTextureRegion,
				mMarsSpaceShipTiledTextureRegion,
				mEarthSpaceShipTiledTextureRegion, mEngine, spaceShips,
				projectiles, blasters, earth, launchMissileSound, shootingBlast,
				alarmNukeSound, laserSound);

		return this.mMainScene;
	}

	@Override
	public void onLoadComplete() {
		// These start only after onLoadScene has returned and every field above exists. The update
		// handler goes on the scene, so modal menus stop it; the timer goes on the engine and
		// keeps running.
		this.mMainScene.registerUpdateHandler(update);
		this.getEngine().registerUpdateHandler(moneyTimerHandler);
		iAPlayer.start();
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
		// Any touch that reaches the scene ends camera following started by a zone, silo or ship.
		mCamera.setChaseEntity(null);
		if (pTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			// While tracing, only pointer 0 extends the path, so a second finger does not add
			// points.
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
			} else if (showingEndAnimation) {
				// Once the end animation is showing, any touch on the scene closes the activity.
				finish();
			} else {
				// Starts a scroll from raw screen coordinates. A second pointer switches to zoom
				// mode and measures the gap between fingers; the catch covers pointer 0's DOWN
				// having gone to a touch area, which leaves fingerOnePos null.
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
					try {
						fingersDistance = MathUtils.distance(fingerOnePos.x,
								fingerOnePos.y, fingerTwoPos.x, fingerTwoPos.y);
					} catch (Exception ex) {
					}
				}
			}
		} else if (pTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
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
			} else if (modeScroll) {
				// Updates whichever finger moved. With both down, the change in distance decides
				// the zoom; with one down and no zoom in progress, the move scrolls.
				if (pTouchEvent.getPointerID() == 0 && fingerOnePos != null) {
					fingerOnePos.set(pTouchEvent.getX(), pTouchEvent.getY());
				} else if (pTouchEvent.getPointerID() == 1
						&& fingerTwoPos != null) {
					fingerTwoPos.set(pTouchEvent.getX(), pTouchEvent.getY());
				}

				if (fingerOnePos != null && fingerTwoPos != null) {
					try {
						float prevDistance = fingersDistance;
						fingersDistance = MathUtils.distance(fingerOnePos.x,
								fingerOnePos.y, fingerTwoPos.x, fingerTwoPos.y);
						// A growing gap zooms in by 0.03, up to a factor of 2.
						if (fingersDistance > prevDistance) {
							if (mCamera.getZoomFactor() < 2)
								mCamera.setZoomFactorDirect(mCamera
										.getZoomFactor() + 0.03f);

						} else if (fingersDistance < prevDistance
								&& mCamera.getZoomFactor() > 0.1f) {
							// A shrinking gap zooms out by 0.03 while the factor is above 0.1. The
							// step is undone when the view would then reach past x 0 or 2h, so
							// zooming out stops once the field fills the width.
							float prevZoom = mCamera.getZoomFactor();
							mCamera.setZoomFactorDirect(mCamera.getZoomFactor()
									- 0.03f);
							if (!(mCamera.getMinX() >= 0 && mCamera.getMaxX() <= earth
									.getHeight() * 2)) {
								mCamera.setZoomFactorDirect(prevZoom);

							}
						}
					} catch (Exception e) {
					}
				}
				// Si sólo hay un dedo pulsado y no estamos en modo Zoom
				else if (!modeZoom) {
					// Tomamos coordenadas
					final float newX = pTouchEvent.getMotionEvent().getX();
					// Scrolls by four times the finger's screen movement, opposite to the drag.
					// For example, a 10 px drag to the right moves the centre 40 units left.
					final float newY = pTouchEvent.getMotionEvent().getY();
					mTouchOffsetX = (newX - mTouchX);
					mTouchOffsetY = (newY - mTouchY);
					float newScrollX = 0;
					float newScrollY = 0;
					if (mTouchOffsetX < 0) {
						newScrollX = mCamera.getCenterX() - (mTouchOffsetX * 4);
					} else if (mTouchOffsetX > 0) {
						newScrollX = mCamera.getCenterX() - (mTouchOffsetX * 4);
					} else {
						newScrollX = mCamera.getCenterX();
					}

					newScrollY = mCamera.getCenterY();
					if (mTouchOffsetY < 0) {
						newScrollY = mCamera.getCenterY() - (mTouchOffsetY * 4);
					} else if (mTouchOffsetY > 0) {
						newScrollY = mCamera.getCenterY() - (mTouchOffsetY * 4);
					} else {
						newScrollY = mCamera.getCenterY();
					}

					// If the new view would cross the left or right side of bounds, the whole
					// move, y included, is dropped and the centre stays where it was.
					float cX = mCamera.getCenterX();
					float cY = mCamera.getCenterY();

					if (newScrollX - mCamera.getWidth() / 2 < bounds.getX()
							|| mCamera.getWidth() / 2 + newScrollX > bounds
									.getX() + bounds.getWidth()) {
						mCamera.setCenterDirect(cX, cY);
					} else {
						mCamera.setCenterDirect(newScrollX, newScrollY);
					}

					// Y ahora estos nos sirven temporalmente para guardar las
					// coordenadas pulsadas
					mTouchX = newX;
					// The reference point advances even when the move was rejected, so the next
					// offset is measured from this sample.
					mTouchY = newY;
				}
			}
		} else if (pTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// Lifting pointer 0 ends the path and launches the missile exactly as the zone and
			// silo handlers do.
			if (userTracingPath) {
				if (pTouchEvent.getPointerID() == 0) {
					userPath.add(new PointF(pTouchEvent.getX(), pTouchEvent
							.getY()));
					userTracingPath = false;

					float proportionalTextureSize = earth.getSilo()
							.getHeight()
							/ 2 / mMissileTiledTextureRegion.getHeight();
					Misile misile = earth
							.getSilo()
							.launchMisile(
									earth.getSilo().getX(),
									earth.getSilo().getY(),
									(mMissileTiledTextureRegion
											.getWidth() / 6) * proportionalTextureSize,
									mMissileTiledTextureRegion
											.getHeight() * proportionalTextureSize,
									userLines, mEngine, alarmNukeSound, throwNuke);

					IAnimationListener animationListener = new IAnimationListener() {

						@Override
						public void onAnimationEnd(
								AnimatedSprite pAnimatedSprite) {
							pAnimatedSprite.animate(new long[] { 200, 200, 200,
									200 }, 0, 3, true);
						}
					};

					earth.getSilo().animate(
							new long[] { 20, 40, 80, 120, 140, 200, 360, 400 },
							new int[] { 8, 9, 10, 11, 12, 13, 14, 15 }, 0,
							animationListener);

					mMainScene.attachChild(misile);
					projectiles.add(misile);
					misile.start();
					launchMissileSound.play();
				}
			} else {
				// Clears the released finger. Zoom mode ends only when both fingers are up, while
				// scrolling stops on any release.
				if (pTouchEvent.getPointerID() == 0) {
					fingerOnePos = null;
				}
				if (pTouchEvent.getPointerID() == 1) {
					fingerTwoPos = null;
				}
				if (fingerOnePos == null && fingerTwoPos == null) {
					modeZoom = false;
				}
				modeScroll = false;
			}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// While a path is being traced, keys go straight to the default Activity handling.
		// Otherwise a garbage collection is requested on every key.
		if (!userTracingPath) {
			System.gc();
			// MENU opens the silo menu, as touching Earth's silo does.
			if (pKeyCode == KeyEvent.KEYCODE_MENU
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (!userTracingPath && !showingEndAnimation) {
					bipSound.play();

					Resources res = getResources();
					String board = res.getString(R.string.money) + ": "
							+ earth.getMoney() + "\n"
							+ res.getString(R.string.nuke) + ": " + COST_NUKE;

					mMenuScene = createMenuSilo(earth.getSilo());
					mMainScene.setChildScene(mMenuScene, false, true, true);

					scoreBoard.setScoreText(board);
				} else if (showingEndAnimation) {
					finish();
				}
				return true;
			} else if (pKeyCode == KeyEvent.KEYCODE_BACK
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				// BACK opens the pause menu, or ends the activity once the end animation is
				// showing.
				if (!showingEndAnimation) {
					mMenuScene = createMenuPause();
					mMainScene.setChildScene(mMenuScene, false, true, true);
				} else
					finish();
				return true;
			} else {
				return super.onKeyDown(pKeyCode, pEvent);
			}
		} else {
			return super.onKeyDown(pKeyCode, pEvent);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public MenuScene createMenuSceneAsteroid(Zone zone) {
		// Two-item build menu for asteroid zones. Each item shows the normal texture only when
		// Earth can pay; BuyMenuTwoElements checks the money again on click. Opening it sets
		// pauseGame, and the listener clears it when the menu closes.
		this.mMenuScene = new MenuScene(this.mCamera);

		SpriteMenuItem misileTowerMenuItem;
		if (earth.getMoney() >= COST_MTOWER) {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuMissileTowerTextureRegion.deepCopy());
		} else {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuMissileTowerNoTextureRegion.deepCopy());
		}
		// Alpha blending lets the transparent parts of the item image show the scene behind it.
		misileTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(misileTowerMenuItem);

		SpriteMenuItem laserTowerMenuItem;
		if (earth.getMoney() >= COST_LTOWER) {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaserTowerTextureRegion.deepCopy());
		} else {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaserTowerNoTextureRegion.deepCopy());
		}
		laserTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(laserTowerMenuItem);

		this.mMenuScene.buildAnimations();
		this.mMenuScene.setBackgroundEnabled(false);// fondo transparente

		pauseGame = true;

		// One listener object takes both item clicks and touches on the menu scene outside any
		// item, and the latter close the menu.
		BuyMenuTwoElements buyMenu = new BuyMenuTwoElements(zone);
		this.mMenuScene.setOnSceneTouchListener(buyMenu);
		this.mMenuScene.setOnMenuItemClickListener(buyMenu);
		return this.mMenuScene;
	}

	/**
	 * Three-item build menu for platform zones, the same as the asteroid menu plus a space port at
	 * COST_PORT. It is handled by BuyMenuThreeElements.
	 */
	public MenuScene createMenuSceneLand(Zone zone) {
		this.mMenuScene = new MenuScene(this.mCamera);

		SpriteMenuItem misileTowerMenuItem;
		if (earth.getMoney() >= COST_MTOWER) {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuMissileTowerTextureRegion.deepCopy());
		} else {
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuMissileTowerNoTextureRegion.deepCopy());
		}
		misileTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(misileTowerMenuItem);

		SpriteMenuItem laserTowerMenuItem;
		if (earth.getMoney() >= COST_LTOWER) {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaserTowerTextureRegion.deepCopy());
		} else {
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaserTowerNoTextureRegion.deepCopy());
		}
		laserTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(laserTowerMenuItem);

		SpriteMenuItem spacePortMenuItem;
		if (earth.getMoney() >= COST_PORT) {
			spacePortMenuItem = new SpriteMenuItem(MENU_OPTION_3,
					this.mMenuSpacePortTextureRegion.deepCopy());
		} else {
			spacePortMenuItem = new SpriteMenuItem(MENU_OPTION_3,
					this.mMenuSpacePortNoTextureRegion.deepCopy());
		}
		spacePortMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(spacePortMenuItem);

		this.mMenuScene.buildAnimations();
		this.mMenuScene.setBackgroundEnabled(false);// fondo transparente

		pauseGame = true;

		BuyMenuThreeElements buyMenu = new BuyMenuThreeElements(zone);
		this.mMenuScene.setOnSceneTouchListener(buyMenu);
		this.mMenuScene.setOnMenuItemClickListener(buyMenu);
		return this.mMenuScene;

	}

	/**
	 * Space port menu with three items: production toggle, upgrade and recycle. The toggle is a
	 * five-frame animated item at 200 ms per frame while producing and a still image otherwise;
	 * upgradeReady picks the upgrade texture.
	 */
	public MenuScene createMenuSceneSpacePort(Zone zone, boolean producing,
			boolean upgradeReady) {
		this.mMenuScene = new MenuScene(this.mCamera);

		if (producing) {
			AnimatedSpriteMenuItem changeProductionMenuItem = new AnimatedSpriteMenuItem(
					MENU_OPTION_1, this.mMenuProducirTextureRegion
							.deepCopy());
			changeProductionMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			changeProductionMenuItem.animate(new long[] { 200, 200, 200, 200,
					200 });
			this.mMenuScene.addMenuItem(changeProductionMenuItem);
		} else {
			SpriteMenuItem changeProductionMenuItem = new SpriteMenuItem(
					MENU_OPTION_1, this.mMenuProducirNoTextureRegion
							.deepCopy());
			changeProductionMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			this.mMenuScene.addMenuItem(changeProductionMenuItem);
		}
		SpriteMenuItem upgradeMenuItem;
		if (upgradeReady) {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuUpgradeTextureRegion.deepCopy());
		} else {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuUpgradeNoTextureRegion.deepCopy());
		}

		upgradeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(upgradeMenuItem);

		SpriteMenuItem eraseMenuItem = new SpriteMenuItem(MENU_OPTION_3,
				this.mMenuEraseTextureRegion.deepCopy());
		eraseMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(eraseMenuItem);

		this.mMenuScene.buildAnimations();
		this.mMenuScene.setBackgroundEnabled(false);// fondo transparente

		pauseGame = true;

		BuyMenuSpacePort buyMenu = new BuyMenuSpacePort(zone);
		this.mMenuScene.setOnSceneTouchListener(buyMenu);
		this.mMenuScene.setOnMenuItemClickListener(buyMenu);
		return this.mMenuScene;
	}

	/**
	 * Two-item menu for towers, upgrade and recycle, handled by BuyMenuEraseUpgrade. upgradeReady
	 * comes from the caller's money and MAX_LEVEL test.
	 */
	public MenuScene createMenuSceneUpgrade(Zone zone, boolean upgradeReady) {
		this.mMenuScene = new MenuScene(this.mCamera);

		SpriteMenuItem upgradeMenuItem;
		if (upgradeReady) {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuUpgradeTextureRegion.deepCopy());
		} else {
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuUpgradeNoTextureRegion.deepCopy());
		}

		upgradeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(upgradeMenuItem);

		SpriteMenuItem eraseMenuItem = new SpriteMenuItem(MENU_OPTION_2,
				this.mMenuEraseTextureRegion.deepCopy());
		eraseMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(eraseMenuItem);

		this.mMenuScene.buildAnimations();
		this.mMenuScene.setBackgroundEnabled(false);// fondo transparente

		pauseGame = true;

		BuyMenuEraseUpgrade buyMenu = new BuyMenuEraseUpgrade(zone);
		this.mMenuScene.setOnSceneTouchListener(buyMenu);
		this.mMenuScene.setOnMenuItemClickListener(buyMenu);
		return this.mMenuScene;
	}

	/**
	 * Silo menu offering a nuke for COST_NUKE or a missile for COST_MISSILE. Both choices lead to
	 * startUserPathListening through BuyMenuSilo.
	 */
	public MenuScene createMenuSilo(Silo silo) {
		this.mMenuScene = new MenuScene(this.mCamera);

		SpriteMenuItem buyNukeMenuItem;
		if (earth.getMoney() >= COST_NUKE) {
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuBuyNukeTextureRegion.deepCopy());
		} else {
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
					this.mMenuBuyNukeNoTextureRegion.deepCopy());
		}

		buyNukeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(buyNukeMenuItem);

		SpriteMenuItem launchMissileMenuItem;
		if (earth.getMoney() >= COST_MISSILE) {
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaunchMisileTextureRegion.deepCopy());
		} else {
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2,
					this.mMenuLaunchMisileNoTextureRegion.deepCopy());
		}
		launchMissileMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(launchMissileMenuItem);

		this.mMenuScene.buildAnimations();
		this.mMenuScene.setBackgroundEnabled(false);// fondo transparente

		pauseGame = true;

		BuyMenuSilo buyMenu = new BuyMenuSilo(silo);
		this.mMenuScene.setOnSceneTouchListener(buyMenu);
		this.mMenuScene.setOnMenuItemClickListener(buyMenu);
		return this.mMenuScene;

	}

	/**
	 * Pause menu with resume and an animated surrender item. Like every menu it sets pauseGame
	 * until PauseMenu closes it.
	 */
	public MenuScene createMenuPause() {
		this.mMenuScene = new MenuScene(this.mCamera);

		final SpriteMenuItem resumeMenuItem = new SpriteMenuItem(MENU_OPTION_1,
				this.mMenuResumeTextureRegion.deepCopy());
		resumeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(resumeMenuItem);

		final AnimatedSpriteMenuItem surrenderMenuItem = new AnimatedSpriteMenuItem(
				MENU_OPTION_2, this.mMenuSurrenderTextureRegion.deepCopy());
		surrenderMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Twelve frame durations, one for each tile of the 4 by 3 surrender region.
		surrenderMenuItem.animate(new long[] { 100, 200, 200, 200, 200, 200,
				200, 200, 200, 200, 200, 100 });
		this.mMenuScene.addMenuItem(surrenderMenuItem);

		this.mMenuScene.buildAnimations();
		this.mMenuScene.setBackgroundEnabled(false);// fondo transparente

		pauseGame = true;

		PauseMenu pauseMenu = new PauseMenu();
		this.mMenuScene.setOnSceneTouchListener(pauseMenu);
		this.mMenuScene.setOnMenuItemClickListener(pauseMenu);
		return this.mMenuScene;
	}

	/**
	 * Arms path drawing. Both lists are new, so the previous missile keeps the lines it was given.
	 * Seeding the silo centre as the first point makes every later touch handler's size() - 2
	 * index valid and starts the first segment at the silo. The silo loops frames 4 to 7 while the
	 * player aims.
	 */
	public void startUserPathListening() {
		userPath = new ArrayList<PointF>();
		userLines = new ArrayList<Line>();
		userPath.add(new PointF(earth.getSilo().getX()
				+ earth.getSilo().getWidth() / 2, earth.getSilo().getY()
				+ earth.getSilo().getHeight() / 2));
		userTracingPath = true;
		earth.getSilo()
				.animate(new long[] { 200, 200, 200, 200 }, 4, 7, true);

	}

	/**
	 * Places a square explosion on the sprite's centre, with a side equal to the larger dimension.
	 * For example, a 40x60 sprite gets a 60x60 explosion. The repeating timer unregisters itself
	 * on its first firing, so the sprite is removed once, after 1.4 seconds.
	 */
	public void addExplosion(final AnimatedSprite animatedSprite) {

		float x = animatedSprite.getX() + animatedSprite.getWidth() / 2;
		float y = animatedSprite.getY() + animatedSprite.getHeight() / 2;
		float width = animatedSprite.getWidth();
		float height = animatedSprite.getHeight();

		if (width > height) {
			height = width;
		} else if (height > width) {
			width = height;
		}

		x = x - width / 2;
		y = y - height / 2;

		final AnimatedSprite explosion = new AnimatedSprite(x, y, width,
				height, mExplosionTextureRegion.deepCopy());

		explosion.animate(80);

		mMainScene.attachChild(explosion);

		float mEffectSpawnDelay = 1.4f;
		explosion1Sound.play();

		TimerHandler explosionTimerHandler = new TimerHandler(
				mEffectSpawnDelay, true, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						mMainScene.detachChild(explosion);
						getEngine().unregisterUpdateHandler(pTimerHandler);
					}

				});
		getEngine().registerUpdateHandler(explosionTimerHandler);
	}

	/**
	 * Like the method above, but each side grows by twice the range before squaring. range above
	 * 100 uses the nuke animation and sound for 2.5 s, above 5 the normal one for 1.4 s, and
	 * otherwise a silent mini explosion for 0.2 s. For example, a 20x40 missile with range 10
	 * becomes 40x60, then 60x60 with the normal texture.
	 */
	public void addExplosion(final AnimatedSprite animatedSprite, float range) {

		float x = animatedSprite.getX() + animatedSprite.getWidth() / 2;
		float y = animatedSprite.getY() + animatedSprite.getHeight() / 2;
		float width = animatedSprite.getWidth() + range * 2;
		float height = animatedSprite.getHeight() + range * 2;

		if (width > height) {
			height = width;
		} else if (height > width) {
			width = height;
		}

		x = x - width / 2;
		y = y - height / 2;

		final AnimatedSprite explosion;
		float mEffectSpawnDelay;

		if (range > 100) {
			explosion = new AnimatedSprite(x, y, width, height,
					mExplosionNukeTextureRegion.deepCopy());

			explosion.animate(80);

			mMainScene.attachChild(explosion);
			nukeSound.play();
			mEffectSpawnDelay = 2.5f;

		} else if (range > 5) {
			explosion = new AnimatedSprite(x, y, width, height,
					mExplosionTextureRegion.deepCopy());

			explosion.animate(80);

			mMainScene.attachChild(explosion);

			explosion1Sound.play();

			mEffectSpawnDelay = 1.4f;

		} else {
			explosion = new AnimatedSprite(x, y, width, height,
					mMiniExplosionTextureRegion.deepCopy());

			explosion.animate(20);

			mMainScene.attachChild(explosion);

			mEffectSpawnDelay = 0.2f;
		}

		TimerHandler explosionTimerHandler = new TimerHandler(
				mEffectSpawnDelay, true, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						mMainScene.detachChild(explosion);
						getEngine().unregisterUpdateHandler(pTimerHandler);
					}

				});
		getEngine().registerUpdateHandler(explosionTimerHandler);
	}

	
	/**
	 * Adds a ship only for team 1; any other team value adds nothing. The ship is 40x40 and goes
	 * into a lane chosen at random from 1, 3 or 5 times pY, shifted up by half its height, so pY
	 * 80 gives y 60, 220 or 380.
	 */
	public void addSpaceShip(float pX, float pY, final float damage, float cost, final float range, int level, int team, float vida){
		//Nueva Spaceship 
		float width = 40;
		float height = 40;
		Random rand = new Random();
		int[] laneFactors = {1, 3, 5};
		final float y = laneFactors[rand.nextInt(3)] * pY - height/2;
		if (team == 1){
			SpaceShip spaceShip;
			float velocity = 1;
			// The travel duration grows with the distance from the field's right edge, 2h, to 500
			// units left of Earth. With Earth at 0 and h 480, that is (960 + 500) / 20 = 73. The
			// update loop removes the ship once it is more than its width outside bounds.
			float duration = (earth.getHeight()*2 - (earth.getX()-500))*velocity/20;

			spaceShip = new SpaceShip(pX, y, width, height, mMarsSpaceShipTiledTextureRegion.deepCopy(), damage, cost, range, level, team, vida, duration, earth.getHeight()*2, (earth.getX()-500 ), mMainScene, earth, blasters, mBlastersTiledTextureRegion.deepCopy(),mEngine , shootingBlast, spaceShips){
				@Override
				public boolean onAreaTouched(
						final TouchEvent pSceneTouchEvent,
						final float pTouchAreaLocalX,
						final float pTouchAreaLocalY) {

					// Touching a Mars ship makes the camera follow it, or adds a path point while
					// a missile is being aimed.
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
						if (userTracingPath == false) {

							mCamera.setChaseEntity(this);
							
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

					}
					return true;
				}

			};
			// Once in spaceShips, the ship is moved, culled and rewarded by the update handler,
			// and it can be hit by missiles and blasters.
			mMainScene.registerTouchArea(spaceShip);
			spaceShips.add(spaceShip);
			mMainScene.attachChild(spaceShip);
		}
	}
	
	/**
	 * Applies a missile's damage to everything of the other side inside its blast rectangle, then
	 * removes it from the scene and from projectiles. It is called from the update pass, where the
	 * early return keeps repeated calls for the same missile harmless.
	 */
	public void explodeMisile(Misile misile){
		// A missile explodes once, even when it touches several things in one update.
		if (misile.isGoingToExplode()) {
			return;
		}
		misile.setGoingToExplode(true);

		try
		{
			// The blast rectangle grows the sprite by the range on every side. For example, a
			// missile at (100, 100) sized 20x40 with range 10 covers (90, 90) to 130x150, that is
			// 40 by 60.
			Rectangle areaExplotion = new Rectangle(misile.getX() - misile.getRange(), misile.getY() - misile.getRange(), misile.getWidth() + misile.getRange()*2, misile.getHeight() + misile.getRange()*2);
			for(SpaceShip ship : spaceShips){
				if(misile.getTeam() != ship.getTeam()
						&& areaExplotion.collidesWith(ship)){
					ship.receiveDamage(misile.getDamage());
				}
			}

			//Si no es de la tierra evalua la tierra
			if(misile.getTeam() != 0){
				// The opposing planet's zones take damage when they overlap the blast, using the
				// same team rule as the update pass.
				for(Zone z : earth.getZones()){
					if(areaExplotion.collidesWith(z)){
						z.receiveDamage(misile.getDamage());

					}

				}
			} else if(misile.getTeam() != 1){
				for(Zone z : mars.getZones()){
					if(areaExplotion.collidesWith(z)){
						z.receiveDamage(misile.getDamage());

					}

				}
			}

			// The planet itself is damaged only when the blast reaches its silo. The else-if lets
			// at most one planet be damaged.
			if(misile.getTeam() != earth.getSilo().getTeam()
					&& areaExplotion.collidesWith(earth.getSilo())){
				earth.receiveDamage(misile.getDamage());

			} else if(misile.getTeam() != mars.getSilo().getTeam()
					&& areaExplotion.collidesWith(mars.getSilo()) ){
				mars.receiveDamage(misile.getDamage());

			}
		} catch (Exception e){

		}

		// Stops the path modifiers before detaching, then shows an explosion sized by the range.
		// The missile leaves projectiles last, so it is still listed while the damage above is
		// applied.
		misile.unregisterModifiers(mMainScene);
		mMainScene.detachChild(misile);			
		addExplosion(misile, misile.getRange());
		projectiles.remove(misile);	
	}

	/**
	 * Same damage rules as explodeMisile for laser shots. When impact is false the blaster is only
	 * removed, with no damage and no explosion.
	 */
	public void explodeBlasters(Misile blaster, boolean impact){
		// A blaster explodes once, even when it touches several things in one update. Only an
		// impact marks it, so a finished blaster can still hit what its path ends on.
		if (blaster.isGoingToExplode()) {
			return;
		}
		blaster.setGoingToExplode(impact);

		if(impact){
			try
			{
				// Blast rectangle grown by the blaster's range on every side, as for missiles.
				Rectangle areaExplotion = new Rectangle(blaster.getX() - blaster.getRange(), blaster.getY() - blaster.getRange(), blaster.getWidth() + blaster.getRange()*2, blaster.getHeight() + blaster.getRange()*2);
				for(SpaceShip ship : spaceShips){
					if(blaster.getTeam() != ship.getTeam()
							&& areaExplotion.collidesWith(ship)){
						ship.receiveDamage(blaster.getDamage());
					}
				}

				//Si no es de la tierra evalua la tierra
				if(blaster.getTeam() != 0){
					for(Zone z : earth.getZones()){
						if(areaExplotion.collidesWith(z)){
							z.receiveDamage(blaster.getDamage());

						}

					}
				} else if(blaster.getTeam() != 1){
					for(Zone z : mars.getZones()){
						if(areaExplotion.collidesWith(z)){
							z.receiveDamage(blaster.getDamage());

						}

					}
				}

				if(blaster.getTeam() != earth.getSilo().getTeam()
						&& areaExplotion.collidesWith(earth.getSilo())){
					earth.receiveDamage(blaster.getDamage());

				} else if(blaster.getTeam() != mars.getSilo().getTeam()
						&& areaExplotion.collidesWith(mars.getSilo()) ){
					mars.receiveDamage(blaster.getDamage());

				}
			} catch (Exception e){

			}
			addExplosion(blaster, blaster.getRange());
		}
		// Whether it hit or not, the blaster is stopped, detached and dropped from blasters.
		blaster.unregisterModifiers(mMainScene);
		mMainScene.detachChild(blaster);			

		blasters.remove(blaster);	
	}

	/**
	 * Ends the match: it freezes player input, focuses the camera on the loser's silo, switches
	 * music and image by winner, stops the IAPlayer, and starts repeating explosions on the loser
	 * and, when Earth wins, fireworks.
	 */
	private void gameOver(Planet planetWinner, Planet planetLooser) {
		// Set first, so the update handler does not call gameOver again on the next frame.
		showingEndAnimation = true;
		// Forces the loser's HP to 0, so a surrender from the pause menu shows the same result as
		// a defeat.
		planetLooser.setVida(0);
		backgroundMusic.stop();
		// Slows the camera to 10 units per second, so it drifts toward the loser's silo instead of
		// jumping.
		mCamera.setMaxVelocity(10, 10);

		mCamera.setChaseEntity(null);
		mCamera.setCenter(planetLooser.getSilo().getX()
				+ planetLooser.getSilo().getWidth() / 2, planetLooser.getSilo()
				.getY() + planetLooser.getSilo().getHeight() / 2);

		// Victory music and image only when Earth is the winner.
		if (planetWinner.equals(earth)) {
			victoryMusic.play();
			scoreBoard.showGameOver(this.mVictoryImage.deepCopy());
		} else {
			gameOverMusic.play();
			scoreBoard.showGameOver(this.mGameOverImage.deepCopy());
		}

		iAPlayer.unRegisterIA();

		// Earth's zones and silo stop taking touches, so no menus open during the end animation.
		Iterator<Zone> zones = earth.getZones().iterator();
		Zone zone;
		while (zones.hasNext()) {
			zone = zones.next();
			mMainScene.unregisterTouchArea(zone);
		}
		// mMenuScene is null if no menu was ever opened, and the catch covers that case.
		try {
			mMainScene.unregisterTouchArea(earth.getSilo());
			mMainScene.setOnSceneTouchListenerBindingEnabled(false);
			mMenuScene.setOnSceneTouchListener(null);
			mMenuScene.setOnSceneTouchListenerBindingEnabled(false);
		} catch (Exception e) {
		}

		// The loser's rectangle is captured as ints for the timer, whose nextInt calls need int
		// bounds.
		final int planetLooserX = (int) planetLooser.getX();
		final int planetLooserY = (int) planetLooser.getY();
		final int planetLooserWidth = (int) planetLooser.getWidth();
		final int planetLooserHeight = (int) planetLooser.getHeight();
		// Every 3 seconds, a 100x100 explosion is centred on a random point inside the loser's
		// rectangle, with an even chance of the nuke or the normal animation and sound. This
		// repeats until the activity ends.
		TimerHandler explosionPlanet = new TimerHandler(3,
				true, new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						Random random = new Random();
						int explosionPosX = random.nextInt(planetLooserWidth);
						explosionPosX += planetLooserX;

						int explosionPosY = random.nextInt(planetLooserHeight);
						explosionPosY += planetLooserY;
						
						final AnimatedSprite explosion;
						float mEffectSpawnDelay;
						if (random.nextBoolean()) {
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


						// Each explosion removes itself after its animation time, with the same
						// self-unregistering timer pattern as addExplosion.
						TimerHandler explosionTimerHandler = new TimerHandler(
								mEffectSpawnDelay, true,
								new ITimerCallback() {
									@Override
									public void onTimePassed(
											TimerHandler pTimerHandler) {
										mMainScene.detachChild(explosion);
										getEngine().unregisterUpdateHandler(pTimerHandler);

									}

								});
						getEngine().registerUpdateHandler(explosionTimerHandler);

					}

				});
		getEngine().registerUpdateHandler(explosionPlanet);
		// Fireworks are attached to the HUD, not the scene, so they appear in the top quarter of
		// the screen wherever the camera is. A new one comes every 2 seconds: red half the time,
		// yellow a quarter and green a quarter.
		if (planetWinner.equals(earth)) {
			TimerHandler explosionFirework = new TimerHandler(2, true,
					new ITimerCallback() {

						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							Random random = new Random();
							int explosionPosX = random
									.nextInt(IAGameEarth.this.cameraWidth);

							int explosionPosY = random
									.nextInt(IAGameEarth.this.cameraHeight / 4);

							final AnimatedSprite explosion;
							float mEffectSpawnDelay;
							if (random.nextBoolean()) {
								explosion = new AnimatedSprite(explosionPosX,
										explosionPosY, 80, 80,
										mFireworksRedTiledTextureRegion
												.deepCopy());
								mEffectSpawnDelay = 0.7f;
								fireworkSound.play();
							} else if (random.nextBoolean()) {
								explosion = new AnimatedSprite(explosionPosX,
										explosionPosY, 80, 80,
										mFireworksYellowTiledTextureRegion
												.deepCopy());
								mEffectSpawnDelay = 0.7f;
								fireworkSound.play();
							} else {
								explosion = new AnimatedSprite(explosionPosX,
										explosionPosY, 80, 80,
										mFireworksGreenTiledTextureRegion
												.deepCopy());
								mEffectSpawnDelay = 0.7f;
								fireworkSound.play();
							}

							explosion.animate(150);

							mCamera.getHUD().attachChild(explosion);


							TimerHandler explosionTimerHandler = new TimerHandler(
									mEffectSpawnDelay, true,
									new ITimerCallback() {
										@Override
										public void onTimePassed(
												TimerHandler pTimerHandler) {
											mCamera.getHUD().detachChild(explosion);
											getEngine().unregisterUpdateHandler(pTimerHandler);

										}

									});
							getEngine().registerUpdateHandler(
									explosionTimerHandler);

						}

					});

			getEngine().registerUpdateHandler(explosionFirework);
		}

	}

	// ===========================================================
	// Inner and Anonymous classes
	// ===========================================================

	private class BuyMenuTwoElements implements
			MenuScene.IOnMenuItemClickListener, Scene.IOnSceneTouchListener {

		/**
		 * Listener for the asteroid build menu. The zone passed to createMenuSceneAsteroid is the
		 * one built on.
		 */
		private Zone zone;

		public BuyMenuTwoElements(Zone zone) {
			super();
			this.zone = zone;
		}

		/**
		 * Builds only when money still covers the price at click time. On success it pays, builds,
		 * closes the menu and resumes income; when money is short nothing happens and the menu
		 * stays open.
		 */
		@Override
		public boolean onMenuItemClicked(MenuScene pMenuScene,
				IMenuItem pMenuItem, float pMenuItemLocalX,
				float pMenuItemLocalY) {

			boolean used = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:

				if (earth.getMoney() >= COST_MTOWER) {
					earth.substractMoney(COST_MTOWER);

					// Asteroid missile towers get the small missile region, while platform towers
					// built by BuyMenuThreeElements get the full missile region.
					zone.buildMisileTower(mMainScene,
							mMisileTowerTiledTextureRegion.deepCopy(), mEngine,
							projectiles, spaceShips, mSmallMissileTiledTextureRegion.deepCopy(),
							launchMissileSound, DERECHA);
					buildSound.play();
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				break;

			case MENU_OPTION_2:
				if (earth.getMoney() >= COST_LTOWER) {
					earth.substractMoney(COST_LTOWER);

					zone.buildLaserTower(mMainScene,
							mLaserTowerTiledTextureRegion.deepCopy(), mEngine,
							spaceShips, laserSound, DERECHA,
							projectiles);
					buildSound.play();
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				break;
			default:
				used = false;
				pauseGame = false;
				break;
			}
			return used;
		}

		/**
		 * A touch on the menu scene outside any item closes the menu and resumes income.
		 */
		@Override
		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Listener for the platform build menu. It has the same pay-then-build rule as
	 * BuyMenuTwoElements plus a space port option.
	 */
	private class BuyMenuThreeElements implements
			MenuScene.IOnMenuItemClickListener, Scene.IOnSceneTouchListener {

		private Zone zone;

		public BuyMenuThreeElements(Zone zone) {
			super();
			this.zone = zone;
		}

		@Override
		public boolean onMenuItemClicked(MenuScene pMenuScene,
				IMenuItem pMenuItem, float pMenuItemLocalX,
				float pMenuItemLocalY) {

			boolean used = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:

				if (earth.getMoney() >= COST_MTOWER) {
					earth.substractMoney(COST_MTOWER);

					zone.buildMisileTower(mMainScene,
							mMisileTowerTiledTextureRegion.deepCopy(), mEngine,
							projectiles, spaceShips, mMissileTiledTextureRegion.deepCopy(),
							launchMissileSound, DERECHA);
					buildSound.play();
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				break;

			case MENU_OPTION_2:
				if (earth.getMoney() >= COST_LTOWER) {
					earth.substractMoney(COST_LTOWER);

					zone.buildLaserTower(mMainScene,
							mLaserTowerTiledTextureRegion.deepCopy(), mEngine,
							spaceShips, laserSound, DERECHA,
							projectiles);
					buildSound.play();
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				break;

			case MENU_OPTION_3:
				if (earth.getMoney() >= COST_PORT) {
					earth.substractMoney(COST_PORT);

					// The space port also receives Earth, Mars, the shared ship and blaster lists,
					// and an x 200 units past Mars's right edge.
					zone.buildSpacePort(mMainScene,
							mSpacePortTiledTextureRegion.deepCopy(), mEngine,
							spaceShips, (mars.getX() + mars.getWidth() + 200),
							mEarthSpaceShipTiledTextureRegion, earth, mars,
							blasters, mBlastersTiledTextureRegion,
							shootingBlast, DERECHA);
					buildSound.play();
					mMainScene.clearChildScene();
					pauseGame = false;
				}
				break;
			default:
				used = false;
				pauseGame = false;
				break;
			}
			return used;
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Listener for the silo menu. The price is paid when the weapon is chosen, before any path is
	 * drawn, and throwNuke records which weapon the coming launch uses.
	 */
	private class BuyMenuSilo implements MenuScene.IOnMenuItemClickListener,
			Scene.IOnSceneTouchListener {

		private Silo silo;

		public BuyMenuSilo(Silo silo) {
			super();
			this.silo = silo;
		}

		@Override
		public boolean onMenuItemClicked(MenuScene pMenuScene,
				IMenuItem pMenuItem, float pMenuItemLocalX,
				float pMenuItemLocalY) {

			boolean used = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:

				// A nuke costs 200. The menu closes and startUserPathListening begins aiming.
				if (earth.getMoney() >= COST_NUKE) {
					earth.substractMoney(COST_NUKE);
					throwNuke = true;
					mMainScene.clearChildScene();
					pauseGame = false;
					bipSound.play();
					startUserPathListening();
				}
				break;

			case MENU_OPTION_2:
				if (earth.getMoney() >= COST_MISSILE) {
					earth.substractMoney(COST_MISSILE);
					throwNuke = false;
					mMainScene.clearChildScene();
					pauseGame = false;
					bipSound.play();
					startUserPathListening();
				}
				break;
			// Any other item ID resumes income without closing the menu.
			default:
				used = false;
				pauseGame = false;
				break;
			}
			return used;
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Listener for the space port menu. It assumes the zone's structure is a SpacePort, which
	 * holds because only that case opens this menu.
	 */
	private class BuyMenuSpacePort implements
			MenuScene.IOnMenuItemClickListener, Scene.IOnSceneTouchListener {

		private Zone zone;

		public BuyMenuSpacePort(Zone zone) {
			super();
			this.zone = zone;
		}

		@Override
		public boolean onMenuItemClicked(MenuScene pMenuScene,
				IMenuItem pMenuItem, float pMenuItemLocalX,
				float pMenuItemLocalY) {

			boolean used = true;
			switch (pMenuItem.getID()) {
			// Toggling production needs no money. It closes the menu at once.
			case MENU_OPTION_1:

				((SpacePort)zone.getStructure()).changeProducing();

				mMainScene.clearChildScene();
				pauseGame = false;
				bipSound.play();
				break;

			case MENU_OPTION_2:
				// The upgrade price is cost times (level + 1): a port costing 30 at level 1 pays
				// 60 to reach the next level, and only below MAX_LEVEL.
				float moneyCost = (zone.getStructure().getCost() * (zone
						.getStructure().getLevel() + 1));
				Log.d("MONEYCOST:", " "+moneyCost);
				if (earth.getMoney() >= moneyCost
						&& zone.getStructure().getLevel() < MAX_LEVEL) {
					earth.substractMoney(moneyCost);

					zone.upgradeStructure(moneyCost);

					mMainScene.clearChildScene();
					pauseGame = false;
					buildSound.play();

				}
				break;

			case MENU_OPTION_3:
				 // Recycling runs on the engine's update thread, where detaching the structure
				 // from the scene does not race the update loop. Until it runs, the menu stays
				 // open and pauseGame stays true.
				 runOnUpdateThread(new Runnable() {
				
				 @Override
				 public void run() {
				
					 float moneyRecycled = zone.recycle(mMainScene);
				
					 earth.addMoney(moneyRecycled);
				
					 buildSound.play();
					 mMainScene.clearChildScene();
					 pauseGame = false;
				 }
				 });
				
				break;
			default:
				used = false;
				pauseGame = false;
				break;
			}
			return used;
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Listener for the tower menu: upgrade at cost times (level + 1) while below MAX_LEVEL, or
	 * recycle for whatever zone.recycle returns.
	 */
	private class BuyMenuEraseUpgrade implements
			MenuScene.IOnMenuItemClickListener, Scene.IOnSceneTouchListener {

		private Zone zone;

		public BuyMenuEraseUpgrade(Zone zone) {
			super();
			this.zone = zone;
		}

		@Override
		public boolean onMenuItemClicked(MenuScene pMenuScene,
				IMenuItem pMenuItem, float pMenuItemLocalX,
				float pMenuItemLocalY) {

			boolean used = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:
				float moneyCost = (zone.getStructure().getCost() * (zone
						.getStructure().getLevel() + 1));
				if (earth.getMoney() >= moneyCost
						&& zone.getStructure().getLevel() < MAX_LEVEL) {
					earth.substractMoney(moneyCost);

					zone.upgradeStructure(moneyCost);

					mMainScene.clearChildScene();
					pauseGame = false;
					buildSound.play();

				}
				break;

			case MENU_OPTION_2:
				// Recycles on the update thread for the same reason as BuyMenuSpacePort, then
				// closes the menu.
				runOnUpdateThread(new Runnable() {

					@Override
					public void run() {

						float moneyRecycled = zone.recycle(mMainScene);

						earth.addMoney(moneyRecycled);

						buildSound.play();
						mMainScene.clearChildScene();
						pauseGame = false;
					}
				});

				break;

			default:
				used = false;
				pauseGame = false;
				break;
			}
			return used;
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Listener for the pause menu opened by BACK.
	 */
	private class PauseMenu implements MenuScene.IOnMenuItemClickListener,
			Scene.IOnSceneTouchListener {

		public PauseMenu() {
			super();
		}

		@Override
		public boolean onMenuItemClicked(MenuScene pMenuScene,
				IMenuItem pMenuItem, float pMenuItemLocalX,
				float pMenuItemLocalY) {

			boolean used = true;
			switch (pMenuItem.getID()) {
			case MENU_OPTION_1:

				mMainScene.clearChildScene();
				pauseGame = false;

				break;

			case MENU_OPTION_2:
				// Surrender calls gameOver with Mars as the winner, then closes the menu so the
				// end animation is visible.
				gameOver(mars, earth);
				mMainScene.clearChildScene();
				pauseGame = false;
				break;

			default:
				used = false;
				pauseGame = false;
				break;
			}
			return used;
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene,
				TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			mMainScene.clearChildScene();
			return true;
		}
	}

	/**
	 * Stops the engine and the background music when the activity leaves the foreground. Once the
	 * match is over, it closes the activity instead of waiting for a resume.
	 */
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		getEngine().stop();
		System.gc();
		pauseGame = true;
		try {
			backgroundMusic.pause();
		} catch (Exception ex) {
		}
		if (showingEndAnimation) {
			finish();
		}

	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		// Restarts the engine stopped in onPauseGame and resumes the background music.
		getEngine().start();
		System.gc();
		// Income stays stopped while a menu that was open when the activity paused is still open.
		pauseGame = mMainScene.hasChildScene();
		try {
			backgroundMusic.resume();
		} catch (Exception ex) {
		}

		if (showingEndAnimation) {
			finish();
		}
	}

}
