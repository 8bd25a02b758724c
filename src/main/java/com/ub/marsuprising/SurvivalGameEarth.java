/*
 * Runs a planet-defence game on AndEngine: it sizes a camera to the display, loads textures,
 * fonts, sounds and music, and builds a scene with a planet, ten touchable build zones and a
 * missile silo. A repeating engine timer spawns ever stronger enemy ships and pays the planet
 * money. A per-frame update handler on the scene refreshes the HUD, removes ships, structures and
 * zones that have left the field or lost their life, and checks missiles and enemy blasters for
 * collisions. Touches either pan and pinch-zoom the camera or open build, upgrade, silo and pause
 * menus. Once a silo menu purchase sets userTracingPath, every touch handler instead appends
 * points to a drawn polyline, and lifting the finger hands those lines to the silo to launch a
 * missile. Game over stores the three best scores in shared preferences and plays repeating planet
 * explosions until a tap or key closes the activity.
 */
package com.ub.marsuprising;

import android.app.Activity;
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
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.MathUtils;

/*
 *1. TRAZAR. Detectar trazo.
 *2. Lanzar misil desde nave.
 *3. Lanzar misil por waypoints. Los waypoints tienen que ser fijos.
 * Aunque no es necesario. Pero hay que asegurarse que al trazar una linea recta
 * salga un misil y si se traza una línea con forma, haya un pequeño tiempo en el
 * que no se selecciona ningún objeto enemigo. Porque si desde la nave yo trazo una
 * diagonal hacia la esquina, el misil trazará esa diagonal y al final irá hacia la nave.
 * Ahora, si con el mismo trazo, en vez de tocar la nave, lo que toco es la esquina
 * de la tierra, el misil irá a estrellarse contra ese módulo.
 * 3.1 (Avanzado) Hacer puntos aleatorios desiliuminados por orden de cercania a los enemigos.
 *4. Comprobar explosión zona misil.
 *
 **** COSAS IMPORTANTES
 * 1. Hacer trazado poligonal coloreado. [*]
 * 2. Hacer trazado poligonal coloreado con puntos luminosos na una linea. [*]
 * 3. Añadir waypoints. (Avanzado) (Aleatoriamente, si se puede, repartidos como una nube)
 * 4. Mirar como hacer un mapa para guiar el movimiento de los mínimos.
 * 5. (Avanzado) Añadir algoritmo de "A-star" a los mínimos para que cojan rutas.
 * 6. Poner nave TOD.
 * 7. Cambiar.
 * 8. Añadir partículas.
 * 9. Añadir varios enemigos, incluso enemigo móvil.
 * 10. Añadir música.
 * 11. Centrar sprites que faltan.
 * 12. Hacer la onda expansiva del misil la rectangular del campo afectado.
 * 13. Poner menusTouch (todo). [*] (OJO, problema con los múltiples touch)
 * COSAS A MEDIAS
 * 1. Stroke y fill de cosas. Sólo al cambiar el nivel ya que retrasa el juego. Pero segun se
 * construye, ponerlo más grueso. Curioso caso.
 * 2. Tutorial = Descripción de los módulos en la popup.
 * 3. Barra de vida de elementos de juego. Lo que quiere decir que, la zona tendrá vida.
 * Todas las estructuras que se construyan en esa zona tendrán barra de vida. Todas las
 * estructuras que se construyan. Y los asteroides de "suelo", también la tendrán.
 * En las naves enemigas, también habrá barra de vida.
 * 3. Gestión del dinero = cuando el planeta tiene puntos, va dando dinero cada X tiempo.
 * Estudiar relación.
 *
 ****
 * Hay que hacer un BuilderStructure. Estudiar la oportunidad.
 *
 ****
 * Cuando la posición no es vacía, pop up con "mejorar, vender, quitar todo...". También
 * debe de salir cuando no hay dinero o está al máximo nivel.
 *
 *
 *
 *NAVE = Trazar línea, transformar, y empezar a disparar. Se puede volver a transformar y seguirá el plan
 * a partir de donde se quedó.
 *
 */

public class SurvivalGameEarth extends BaseGameActivity implements
		IOnSceneTouchListener {

	// ===========================================================
	// ATTRIBUTES
	// ===========================================================
	private static final int DESTROYED_SHIP = 1, DESTROYED_STRUCT = 15,
			DESTROYED_ZONE = 30;
	/**
	 * Prices checked against earth.getMoney() when menus are built and again when an item is
	 * clicked. The menu only swaps in a greyed texture when money is short; the click handler
	 * repeats the check before subtracting.
	 */
	private static final int COST_NUKE = 200, COST_MISSILE = 10,
			COST_MTOWER = 15, COST_LTOWER = 25, COST_PORT = 30;
	/**
	 * Upgrades are offered only while a structure's level is below this. The upgrade price is
	 * getCost()*(level+1), so a structure with cost 25 at level 2 needs 75 to reach level 3.
	 */
	private static final int MAX_LEVEL = 3;
	/**
	 * Starting values passed to the Planet constructor in onLoadScene, together with 0 for its
	 * other numeric argument.
	 */
	private static final int HP = 200, MONEY = 100;
	/**
	 * Added to the planet's money on every unpaused 4-second spawn tick, so ten ticks add 15.
	 */
	private static final float MONEY_TIME = 1.5f;
	/**
	 * Preference keys in the "settings" file for the best, second and third scores, which gameOver
	 * keeps in descending order.
	 */
	private static String POINTS = "puntos", POINTS2 = "puntos2",
			POINTS3 = "puntos3";
	/**
	 * IDs given to SpriteMenuItem; each menu listener switches on pMenuItem.getID(). Each menu
	 * builder uses only the first two.
	 */
	protected static final int MENU_OPTION_1 = 0, MENU_OPTION_2 = 1,
			MENU_OPTION_3 = 3;
	/**
	 * Passed as the last-but-one argument to buildMisileTower and as the sixth argument to
	 * buildLaserTower when a zone builds a tower.
	 */
	private static final int DERECHA = 0;

	/**
	 * Created in onLoadEngine with maximum velocities 300,300 and zoom speed 2. gameOver lowers
	 * the velocity to 10 so its setCenter pan to the planet is slow.
	 */
	private SmoothCamera mCamera; // Una camara con suavizado, para hacer efecto
	// wow.
	private Scene mMainScene;
	/**
	 * Read from the display before the engine exists. They size the camera, the resolution policy,
	 * the background sprite and the ScoreBoard HUD.
	 */
	private int cameraWidth, cameraHeight; // Inicio antes de ser activado y asi
	// no esperar a estos valores
	private MenuScene mMenuScene;
	/**
	 * True from a non-tracing ACTION_DOWN on empty scene space until any ACTION_UP. Panning and
	 * pinching in onSceneTouchEvent only happen while it is set.
	 */
	private boolean modeScroll;
	/**
	 * Set when pointer 1 goes down and cleared only when both finger positions are null again.
	 * While set, single-finger moves do not pan.
	 */
	private boolean modeZoom;
	/**
	 * Scene coordinates of pointers 0 and 1 while they are down; each becomes null on that
	 * pointer's ACTION_UP. Pinch zoom needs both to be non-null.
	 */
	private PointF fingerOnePos, fingerTwoPos;
	/**
	 * Distance between the two fingers at the previous move. A larger new distance zooms in and a
	 * smaller one zooms out.
	 */
	private float fingersDistance;
	/**
	 * Repeating 4-second engine timer that raises the enemy level, pays money and spawns one ship
	 * per unpaused tick.
	 */
	private TimerHandler spaceShipTimerHandler;
	/**
	 * Starts at 1 and is incremented before each spawn. The first ship is therefore level 2 with
	 * 17 life, since life is level+15.
	 */
	protected int levelEnemySpaceShips;

	/**
	 * Live missiles checked each frame by the update handler. It also receives tower shots,
	 * because the list is passed to buildMisileTower and buildLaserTower. explodeMisile removes
	 * entries.
	 */
	private ArrayList<Misile> projectiles;
	/**
	 * Shots fired by enemy ships; the list is handed to every SpaceShip. The update handler and
	 * explodeBlasters remove entries.
	 */
	private ArrayList<Misile> blasters;
	/**
	 * Alive enemy ships. The update handler removes ships that leave the field or die, and the
	 * same list is shared with towers and ships.
	 */
	private ArrayList<SpaceShip> spaceShips;
	/**
	 * Per-frame game logic built in onLoadScene and registered on the main scene in
	 * onLoadComplete.
	 */
	private IUpdateHandler update;
	private ScoreBoard scoreBoard;
	private Planet earth;

	/**
	 * Set by gameOver. Afterwards a tap on empty space, the menu or back key, or the activity
	 * pausing or resuming calls finish().
	 */
	private boolean showingEndAnimation;
	/**
	 * Chosen in the silo menu (nuke or plain missile) and passed to launchMisile when the traced
	 * path ends.
	 */
	private boolean throwNuke;
	/**
	 * Set when any menu opens and cleared when it closes. Only the spawn timer reads it, skipping
	 * both money and ships while it is true. onPauseGame and onResumeGame also set it.
	 */
	private boolean pauseGame;

	/**
	 * True from startUserPathListening until the next finger-up ends the path. While it is true,
	 * zone, silo, ship and empty-space handlers add path points instead of opening menus or moving
	 * the camera.
	 */
	private boolean userTracingPath;
	/**
	 * Path points, starting at the silo centre. Each down or move adds a point plus a Line from
	 * the previous point, so userPath.size()-2 is always a valid index. Only userLines is passed
	 * to launchMisile.
	 */
	private ArrayList<PointF> userPath;
	private ArrayList<Line> userLines;

	// Sonido
	private Music backgroundMusic, gameOverMusic;
	/**
	 * Effects created from mfx/ assets in onLoadScene. If loading throws, the stack trace is
	 * printed and the remaining sounds in that try block stay null.
	 */
	private Sound laserSound, nukeSound, alarmNukeSound;
	private Sound launchMissileSound, explosion1Sound, buildSound, bipSound,
			shootingBlast;

	// Imagenes
	private BitmapTextureAtlas mBitmapTextureAtlas, mBitmapTextureAtlas2;
	/**
	 * Small atlas for the 14-point green font only.
	 */
	private BitmapTextureAtlas mFontTexture;
	private Font mFont;
	/**
	 * Full-screen space background, drawn at camera size.
	 */
	private TextureRegion mBgTextureRegion;
	/**
	 * Tiled regions are split into columns × rows frames when created. For example the silo is 4×4
	 * (16 frames) and the missile 6×1.
	 */
	private TiledTextureRegion mEarthTiledTextureRegion,
			mPlatformPlanetTiledTextureRegion,
			mPlatformOutsidePlanetTiledTextureRegion,
			mMarsSpaceShipTiledTextureRegion, mMissileTiledTextureRegion,
			mMissileNukeTiledTextureRegion, mSiloTiledTextureRegion,
			mMissileTowerTiledTextureRegion, mLaserTowerTiledTextureRegion,
			mExplosionNukeTextureRegion, mBlastersTiledTextureRegion,
			mMiniExplosionTextureRegion, mMenuSurrenderTextureRegion,
			mSmallMissileTiledTextureRegion, mExplosionTextureRegion;

	/**
	 * Plain regions for menu buttons, each with an enabled and a greyed "No" variant picked from
	 * the current money, plus the game-over image.
	 */
	private TextureRegion mMenuResumeTextureRegion, mGameOverImage,
			mMenuMissileTowerTextureRegion, mMenuMissileTowerNoTextureRegion,
			mMenuLaserTowerTextureRegion, mMenuLaserTowerNoTextureRegion,
			mMenuLaunchMisileTextureRegion, mMenuLaunchMisileNoTextureRegion,
			mMenuEraseTextureRegion, mMenuUpgradeTextureRegion,
			mMenuUpgradeNoTextureRegion, mMenuBuyNukeTextureRegion,
			mMenuBuyNukeNoTextureRegion;

	/**
	 * Last raw screen position from the MotionEvent (not scene coordinates) and the offset of the
	 * latest move. They drive single-finger panning.
	 */
	private float mTouchX = 0, mTouchY = 0, mTouchOffsetX = 0,
			mTouchOffsetY = 0;

	// ===========================================================
	// METHODS
	// ===========================================================
	@Override
	public Engine onLoadEngine() {

		// Builds the engine before any resources exist. The camera takes the full display size and
		// the ratio policy keeps that aspect in landscape.
		final Display display = getWindowManager().getDefaultDisplay();
		cameraWidth = display.getWidth();
		cameraHeight = display.getHeight();

		// The last three arguments are the maximum X and Y velocity and the zoom speed used by
		// smooth moves. Direct setters elsewhere bypass them.
		mCamera = new SmoothCamera(0, 0, cameraWidth, cameraHeight, 300, 300,
				2);

		// Music and sound must be enabled here, otherwise the MusicFactory and SoundFactory calls
		// in onLoadScene have no managers to load into.
		final Engine engine = new Engine(new EngineOptions(true,
				ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						cameraWidth, cameraHeight), this.mCamera)
				.setNeedsMusic(true).setNeedsSound(true));

		// A MultiTouchController is installed only when the device reports multitouch. Without it
		// pointer 1 never arrives, so pinch zoom cannot start. The toast only reports which case
		// was found.
		try {
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
				if (MultiTouch.isSupportedDistinct(this)) {

					Toast.makeText(this, R.string.multitouchOK, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,
							R.string.multitouchMaybe,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						this,
						R.string.multitouchBad, Toast.LENGTH_LONG).show();
			}
		} catch (final MultiTouchException e) {
			Toast.makeText(this, R.string.multitouchBadAndroid,
					Toast.LENGTH_LONG).show();
		}
		return engine;
	}

	/**
	 * Loads every texture region into two 2048×2048 atlases at hand-picked pixel offsets. A new or
	 * resized image needs a free rectangle that overlaps no other region and fits inside its
	 * atlas.
	 */
	@Override
	public void onLoadResources() {
		/* Activar las carpetas donde buscar las imagenes. */
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// RGBA_8888 with premultiplied-alpha bilinear filtering, which matches the GL_SRC_ALPHA
		// blend set on the menu items.
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(2048, 2048,
				BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas, this, "espacio.jpg",
						0, 89);

		this.mEarthTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"earth.png", 481, 0, 1, 1);

		this.mPlatformPlanetTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"plataforma.png", 0, 611, 1, 1);

		// 4×4 silo frames. Frames 0-3 form the idle loop, 4-7 the armed loop started by
		// startUserPathListening, and 8-15 the launch sequence played when a path ends.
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

		// Six frames in one row. Missile sizing at launch divides the region width by 6 to get a
		// single frame.
		this.mMissileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"missile.png", 1224, 1000, 6, 1);

		this.mExplosionTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"explosion.png", 1224, 1200, 6, 3);

		this.mPlatformOutsidePlanetTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"Asteroide_earth_1.png", 1224, 1400, 1, 1);

		this.mMarsSpaceShipTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"spaceship_mars_pulse.png", 1224, 1600, 1, 1);


		this.mMissileNukeTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"missile_nuke.png", 1224, 1800, 2, 1);

		// Second atlas for the large nuke explosion sheet (8×4 frames) and the remaining menu and
		// effect images.
		this.mBitmapTextureAtlas2 = new BitmapTextureAtlas(2048, 2048,
				BitmapTextureFormat.RGBA_8888,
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

		this.mMenuLaunchMisileNoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBitmapTextureAtlas2, this,
						"menuMissile_no.png", 1018, 0);

		// FONT
		mFontTexture = new BitmapTextureAtlas(256, 256,
				BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Antialiased 14-point default typeface in green. It is rendered into mFontTexture, so
		// that atlas must be loaded along with it.
		this.mFont = new Font(this.mFontTexture, Typeface.create(
				Typeface.DEFAULT, Typeface.NORMAL), 14, true, Color.GREEN);

		/* Hay que decirselo al "motor". */
		this.mEngine.getTextureManager().loadTextures(
				this.mBitmapTextureAtlas, this.mBitmapTextureAtlas2, mFontTexture);

		// The font needs its texture atlas already handed to the texture manager in the previous
		// statement.
		this.mEngine.getFontManager().loadFont(this.mFont);

	}

	/**
	 * Builds the whole game world. Ordering matters: the planet comes first because zone, silo,
	 * camera and spawn positions derive from its size; zones are attached before the silo so they
	 * precede it as scene children; the lists, sounds and scoreBoard that the handlers use are all
	 * set before onLoadComplete registers those handlers.
	 */
	@Override
	public Scene onLoadScene() {
		// Logs frames per second once every second.
		this.mEngine.registerUpdateHandler(new FPSLogger(1.0f));

		this.mMainScene = new Scene();

		final SpriteBackground bg = new SpriteBackground(new Sprite(0, 0,
				cameraWidth, cameraHeight, this.mBgTextureRegion.deepCopy()));
		this.mMainScene.setBackground(bg);

		// The planet sits at the scene origin. The world is treated as twice the planet height
		// wide, and ships spawn at that right edge.
		earth = new Planet(0, 0, this.mEarthTiledTextureRegion.deepCopy(),
				MONEY, 0,
				HP);

		// Añadir a la escena.
		this.mMainScene.attachChild(earth);

		// Creamos las zonas.
		final ArrayList<Zone> zones = new ArrayList<Zone>(14);

		// Each zone is half the planet wide and an eighth of it tall. zoneVida is the life every
		// zone starts with and loses in explodeMisile and explodeBlasters.
		final float zoneWidth = earth.getWidth() / 2.0f, zoneHeight = earth
				.getHeight() / 8.0f, zoneVida = 40.0f;
		float zonePosX, zonePosY;

		// positions & sizes
		for (int i = 0; i < 6; i++) {
			switch (i) {
			case 0:
				zonePosX = earth.getWidth() / 3.0f;
				zonePosY = earth.getHeight() / 8.0f * 1.0f;// Donde se ajusta
															// cada bloque al
															// tamaño total
				break;
			case 1:
				zonePosX = earth.getWidth() / 2.5f;
				zonePosY = earth.getHeight() / 8.0f * 2.0f;
				break;
			case 2:
				zonePosX = earth.getWidth() / 2.0f;
				zonePosY = earth.getHeight() / 8.0f * 3.0f;
				break;
			case 3:
				zonePosX = earth.getWidth() / 2.0f;
				zonePosY = earth.getHeight() / 8.0f * 4.0f;
				break;
			case 4:
				zonePosX = earth.getWidth() / 2.5f;
				zonePosY = earth.getHeight() / 8.0f * 5.0f;
				break;
			case 5:
				zonePosX = earth.getWidth() / 3.0f;
				zonePosY = earth.getHeight() / 8.0f * 6.0f;
				break;
			default:
				zonePosX = 0;
				zonePosY = 0;
				break;
			}

			// The touch handler here is repeated for the outside zones. A down either opens a menu
			// or extends the path, a move extends the path, and an up ends it with a launch. It
			// returns true so the scene-level listener does not also pan.
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight, this.mPlatformPlanetTiledTextureRegion.deepCopy(), true, 0, zoneVida, this.mMainScene){
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
		                final float pTouchAreaLocalX, final float pTouchAreaLocalY){
					// Because touch area binding is enabled, move and up events keep coming here
					// after a down on this zone, even once the finger has left it.
					switch(pSceneTouchEvent.getAction()){
						case TouchEvent.ACTION_DOWN:
							if(!userTracingPath){
								bipSound.play();
								// An empty zone offers the two towers. The menu is attached as a
								// child scene with modal update and touch. The main scene's update
								// handler, which rewrites the HUD every frame, is halted while the
								// menu is up, so the cost text set here stays visible.
								if(getStructure() == null){
									mMenuScene = createMenuScene1(this);
									mMainScene.setChildScene(mMenuScene, false, true, true);
									Resources res = getResources();
									String board = res.getString(R.string.money)+": "+earth.getMoney()+"\n"+
											res.getString(R.string.cost)+" "+res.getString(R.string.TorreMisil)+": "+COST_MTOWER +"\n"+
											res.getString(R.string.cost)+" "+res.getString(R.string.TorreLaser)+": "+COST_LTOWER;
									scoreBoard.setScoreText(board);
								}else{
									String menu;
									// The upgrade button is enabled only when money covers
									// getCost()*(level+1) and the level is below MAX_LEVEL. The
									// string just carries that yes/no result into
									// createMenuSceneUpgrade.
									if(earth.getMoney()>=getStructure().getCost()*(getStructure().getLevel()+1) && getStructure().getLevel()<MAX_LEVEL)
										menu = MENU_OPTION_1+"";
									else
										menu = "";

									mMenuScene = createMenuSceneUpgrade(this, !menu.equals(""));
									mMainScene.setChildScene(mMenuScene, false, true, true);
									Resources res = getResources();
									// Shows the current level, the next upgrade price, and half
									// the structure cost as the recycle value. For cost 15 at
									// level 1 it reads 30 and 7.5.
									String board = res.getString(R.string.money)+":"+earth.getMoney()+"  "+res.getString(R.string.level)+":"+getStructure().getLevel()+"\n"+
											res.getString(R.string.upgradeCost)+":"+(getStructure().getCost()*(getStructure().getLevel()+1))+"  "+
											res.getString(R.string.recycling)+":"+(getStructure().getCost()/2f);
									scoreBoard.setScoreText(board);
								}
								// The camera follows the touched zone until the next touch on
								// empty scene space resets chasing.
								mCamera.setChaseEntity(this);
							}else{
								// While tracing, the down point joins the path and a translucent
								// yellow 8-pixel line links it to the previous point.
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
										userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
								l.setColor(1, 1, 0, 0.25f);
								userLines.add(l);
								mMainScene.attachChild(l);
							}
							break;
						// Ends tracing. The final point is stored but gets no Line, so the route
						// the missile receives is the lines drawn up to the last down or move.
						case TouchEvent.ACTION_UP:
							if(userTracingPath){
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								userTracingPath=false;

								// Scales the missile so its height is half the silo's height. For
								// a 240-high silo and a 60-high sheet, the factor is 2 and the
								// missile is 120 high, with width one sixth of the sheet times 2.
								float proportionalTextureSize= ((earth.getSilo().getHeight()/2f)/(mMissileTiledTextureRegion.getHeight()));
								Misile misile=earth.getSilo().launchMisile(earth.getSilo().getX(), earth.getSilo().getY(),
										(mMissileTiledTextureRegion.getWidth()/6)*proportionalTextureSize,
										(mMissileTiledTextureRegion.getHeight())*proportionalTextureSize,
										userLines, mEngine, alarmNukeSound, throwNuke);
								// After the one-shot launch frames finish, the silo returns to
								// looping idle frames 0-3 at 200 ms each.
								IAnimationListener animationListener = new IAnimationListener(){
									@Override
									public void onAnimationEnd(AnimatedSprite pAnimatedSprite)
									{
										pAnimatedSprite.animate(new long[] { 200, 200,
										200, 200 }, 0, 3, true);

									}
								};
								// Plays silo frames 8-15 once (loop count 0) with rising frame
								// times, then calls the listener.
								earth.getSilo().animate(new long[]{20,40,80,120,140,200,360,400}, new int[]{8,9,10,11,12,13,14,15}, 0, animationListener);

								// The missile must be in projectiles before start so the update
								// handler checks it for collisions from the first frame.
								mMainScene.attachChild(misile);
								projectiles.add(misile);
								misile.start();

								launchMissileSound.play();
							}
							break;
						// Moves only draw while a path is being traced; otherwise they are ignored
						// here.
						case TouchEvent.ACTION_MOVE:
							if(userTracingPath){
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
										userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
								l.setColor(1, 1, 0, 0.25f);
								userLines.add(l);
								mMainScene.attachChild(l);
							}
							break;
					}
					return true;
				}
			});
			this.mMainScene.registerTouchArea(zones.get(zones.size()-1));
			this.mMainScene.attachChild(zones.get(zones.size()-1));

		}

		// First outer column of four asteroid zones at x = 1.75h/4. The middle two shift left by
		// half a zone width. Rows sit at y = h/3·i, with the middle two centred on that line and
		// the last moved up a full zone height. For h=480 and zone height 60, y is 0, 130, 290 and
		// 420.
		for (int i = 0; i < 4; i++) {
			zonePosX = (i==1||i==2?(earth.getHeight() / 4.0f * 1.75f)-(zoneWidth/2f):earth.getHeight() / 4.0f * 1.75f);
			zonePosY = (i==3?(earth.getHeight() / 3.0f * i)-zoneHeight:(i==1||i==2?(earth.getHeight() / 3.0f * i)-(zoneHeight/2f):earth.getHeight() / 3.0f * i));
			// Same handler as the planet zones. Only the asteroid texture and the boolean argument
			// false differ.
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight, this.mPlatformOutsidePlanetTiledTextureRegion.deepCopy(), false, 0, zoneVida, this.mMainScene){
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
		                final float pTouchAreaLocalX, final float pTouchAreaLocalY){
					switch(pSceneTouchEvent.getAction()){
						case TouchEvent.ACTION_DOWN:
							if(!userTracingPath){
								bipSound.play();
								if(getStructure() == null){
									mMenuScene = createMenuScene1(this);
									mMainScene.setChildScene(mMenuScene, false, true, true);
									Resources res = getResources();
									String board = res.getString(R.string.money)+": "+earth.getMoney()+"\n"+
											res.getString(R.string.cost)+" "+res.getString(R.string.TorreMisil)+": "+COST_MTOWER +"\n"+
											res.getString(R.string.cost)+" "+res.getString(R.string.TorreLaser)+": "+COST_LTOWER;
									scoreBoard.setScoreText(board);
								}else{
									String menu;
									if(earth.getMoney()>=getStructure().getCost()*(getStructure().getLevel()+1) && getStructure().getLevel()<MAX_LEVEL)
										menu = MENU_OPTION_1+"";
									else
										menu = "";

									mMenuScene = createMenuSceneUpgrade(this, !menu.equals(""));
									mMainScene.setChildScene(mMenuScene, false, true, true);
									Resources res = getResources();
									String board = res.getString(R.string.money)+":"+earth.getMoney()+"  "+res.getString(R.string.level)+":"+getStructure().getLevel()+"\n"+
											res.getString(R.string.upgradeCost)+":"+(getStructure().getCost()*(getStructure().getLevel()+1))+"  "+res.getString(R.string.recycling)+":"+(getStructure().getCost()/2f);
									scoreBoard.setScoreText(board);
								}
								mCamera.setChaseEntity(this);
							}else{
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
										userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
								l.setColor(1, 1, 0, 0.25f);
								userLines.add(l);
								mMainScene.attachChild(l);
							}
							break;
						case TouchEvent.ACTION_UP:
							if(userTracingPath){
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								userTracingPath=false;

								float proportionalTextureSize= ((earth.getSilo().getHeight()/2f)/(mMissileTiledTextureRegion.getHeight()));
								Misile misile=earth.getSilo().launchMisile(earth.getSilo().getX(), earth.getSilo().getY(),
										(mMissileTiledTextureRegion.getWidth()/6)*proportionalTextureSize,
										(mMissileTiledTextureRegion.getHeight())*proportionalTextureSize,
										userLines, mEngine, alarmNukeSound, throwNuke);
								IAnimationListener animationListener = new IAnimationListener(){
									@Override
									public void onAnimationEnd(AnimatedSprite pAnimatedSprite)
									{
										pAnimatedSprite.animate(new long[] { 200, 200,
										200, 200 }, 0, 3, true);

									}
								};
								earth.getSilo().animate(new long[]{20,40,80,120,140,200,360,400}, new int[]{8,9,10,11,12,13,14,15}, 0, animationListener);

								mMainScene.attachChild(misile);
								projectiles.add(misile);
								misile.start();

								launchMissileSound.play();
							}
							break;
						case TouchEvent.ACTION_MOVE:
							if(userTracingPath){
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
										userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
								l.setColor(1, 1, 0, 0.25f);
								userLines.add(l);
								mMainScene.attachChild(l);
							}
							break;
					}
					return true;
				}
			});
			this.mMainScene.registerTouchArea(zones.get(zones.size()-1));
			this.mMainScene.attachChild(zones.get(zones.size()-1));

		}

		// Second outer column at x = 0.75h (360 for h=480), using the same row layout and
		// middle-row shift as the first column.
		for (int i = 0; i < 4; i++) {
			zonePosX = (i==1||i==2?(earth.getHeight() / 4.0f * 3.0f)-(zoneWidth/2f):earth.getHeight() / 4.0f * 3.0f);
			zonePosY = (i==3?(earth.getHeight() / 3.0f * i)-zoneHeight:(i==1||i==2?(earth.getHeight() / 3.0f * i)-(zoneHeight/2f):earth.getHeight() / 3.0f * i));
			zones.add(new Zone(zonePosX, zonePosY, zoneWidth, zoneHeight, this.mPlatformOutsidePlanetTiledTextureRegion.deepCopy(), false, 0, zoneVida, this.mMainScene){
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
		                final float pTouchAreaLocalX, final float pTouchAreaLocalY){
					switch(pSceneTouchEvent.getAction()){
						case TouchEvent.ACTION_DOWN:
							if(!userTracingPath){
								bipSound.play();
								if(getStructure() == null){
									mMenuScene = createMenuScene1(this);
									mMainScene.setChildScene(mMenuScene, false, true, true);
									Resources res = getResources();
									String board = res.getString(R.string.money)+": "+earth.getMoney()+"\n"+
											res.getString(R.string.cost)+" "+res.getString(R.string.TorreMisil)+": "+COST_MTOWER +"\n"+
											res.getString(R.string.cost)+" "+res.getString(R.string.TorreLaser)+": "+COST_LTOWER;
									scoreBoard.setScoreText(board);
								}else{
									String menu;
									if(earth.getMoney()>=getStructure().getCost()*(getStructure().getLevel()+1) && getStructure().getLevel()<MAX_LEVEL)
										menu = MENU_OPTION_1+"";
									else
										menu = "";

									mMenuScene = createMenuSceneUpgrade(this, !menu.equals(""));
									mMainScene.setChildScene(mMenuScene, false, true, true);
									Resources res = getResources();
									String board = res.getString(R.string.money)+":"+earth.getMoney()+"  "+res.getString(R.string.level)+":"+getStructure().getLevel()+"\n"+
											res.getString(R.string.upgradeCost)+":"+(getStructure().getCost()*(getStructure().getLevel()+1))+"  "+res.getString(R.string.recycling)+":"+(getStructure().getCost()/2f);
									scoreBoard.setScoreText(board);
								}
								mCamera.setChaseEntity(this);
							}else{
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
										userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
								l.setColor(1, 1, 0, 0.25f);
								userLines.add(l);
								mMainScene.attachChild(l);
							}
							break;
						case TouchEvent.ACTION_UP:
							if(userTracingPath){
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								userTracingPath=false;

								float proportionalTextureSize= ((earth.getSilo().getHeight()/2f)/(mMissileTiledTextureRegion.getHeight()));
								Misile misile=earth.getSilo().launchMisile(earth.getSilo().getX(), earth.getSilo().getY(),
										(mMissileTiledTextureRegion.getWidth()/6)*proportionalTextureSize,
										(mMissileTiledTextureRegion.getHeight())*proportionalTextureSize,
										userLines, mEngine, alarmNukeSound, throwNuke);
								IAnimationListener animationListener = new IAnimationListener(){
									@Override
									public void onAnimationEnd(AnimatedSprite pAnimatedSprite)
									{
										pAnimatedSprite.animate(new long[] { 200, 200,
										200, 200 }, 0, 3, true);

									}
								};
								earth.getSilo().animate(new long[]{20,40,80,120,140,200,360,400}, new int[]{8,9,10,11,12,13,14,15}, 0, animationListener);

								mMainScene.attachChild(misile);
								projectiles.add(misile);
								misile.start();

								launchMissileSound.play();
							}
							break;
						case TouchEvent.ACTION_MOVE:
							if(userTracingPath){
								userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
								Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
										userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
								l.setColor(1, 1, 0, 0.25f);
								userLines.add(l);
								mMainScene.attachChild(l);
							}
							break;
					}
					return true;
				}
			});
			this.mMainScene.registerTouchArea(zones.get(zones.size()-1));
			this.mMainScene.attachChild(zones.get(zones.size()-1));

		}
		// The planet keeps this list. The update handler, explosions and gameOver all iterate it,
		// and destroyed empty zones are removed from it.
		earth.setZones(zones);
		// The silo is a square half the planet wide, flush with the planet's left edge and
		// vertically centred. For a 480-tall planet 480 wide, it is 240×240 at y=120.
		float siloWidth = earth.getWidth() / 2.0f;
		float siloHeight = siloWidth;
		float siloPosX = earth.getX();
		float siloPosY = earth.getHeight() / 2.0f - siloHeight / 2.0f;

		// The silo's touch down opens the nuke or missile menu, or extends a traced path. Unlike
		// zones, it sets camera chasing in both cases.
		final Silo siloEarth = new Silo(siloPosX, siloPosY, siloWidth,
				siloHeight, this.mSiloTiledTextureRegion.deepCopy(), 0,
				this.mMissileTiledTextureRegion,
				this.mMissileNukeTiledTextureRegion){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
		               final float pTouchAreaLocalX, final float pTouchAreaLocalY){
						switch(pSceneTouchEvent.getAction()){
							case TouchEvent.ACTION_DOWN:
								if(!userTracingPath){
									bipSound.play();
									Resources res = getResources();
									// The planet's money and the nuke price are shown while the
									// silo menu is open.
									String board = res.getString(R.string.money)+": "+earth.getMoney()+"\n"+
											res.getString(R.string.nuke)+": "+COST_NUKE;
									mMenuScene = createMenuSilo(this);
									mMainScene.setChildScene(mMenuScene, false, true, true);
									scoreBoard.setScoreText(board);
								}else{
									userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
									Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
											userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
									l.setColor(1, 1, 0, 0.25f);
									userLines.add(l);
									mMainScene.attachChild(l);
								}
								// Chasing is set even while tracing, so the camera follows the
								// silo during path drawing until an empty-space touch clears it.
								mCamera.setChaseEntity(this);
								break;
							case TouchEvent.ACTION_UP:
								if(userTracingPath){
									userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
									userTracingPath=false;

									float proportionalTextureSize= ((earth.getSilo().getHeight()/2f)/(mMissileTiledTextureRegion.getHeight()));
									Misile misile=earth.getSilo().launchMisile(earth.getSilo().getX(), earth.getSilo().getY(),
											(mMissileTiledTextureRegion.getWidth()/6)*proportionalTextureSize,
											(mMissileTiledTextureRegion.getHeight())*proportionalTextureSize,
											userLines, mEngine, alarmNukeSound, throwNuke);
									IAnimationListener animationListener = new IAnimationListener(){
										@Override
										public void onAnimationEnd(AnimatedSprite pAnimatedSprite)
										{
											pAnimatedSprite.animate(new long[] { 200, 200,
											200, 200 }, 0, 3, true);

										}
									};
									earth.getSilo().animate(new long[]{20,40,80,120,140,200,360,400}, new int[]{8,9,10,11,12,13,14,15}, 0, animationListener);

									mMainScene.attachChild(misile);
									projectiles.add(misile);
									misile.start();

									launchMissileSound.play();
								}
								break;
							case TouchEvent.ACTION_MOVE:
								if(userTracingPath){
									userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
									Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
											userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
									l.setColor(1, 1, 0, 0.25f);
									userLines.add(l);
									mMainScene.attachChild(l);
								}
								break;
						}
						return true;
		}
		};
		this.mMainScene.registerTouchArea(siloEarth);
		this.mMainScene.attachChild(siloEarth);

		// The planet needs its silo before any path is traced, because launches and
		// startUserPathListening read earth.getSilo().
		earth.setSilo(siloEarth);

		// Zoom inicial en la tierra.
		mCamera.setCenterDirect(earth.getHeight(), earth.getHeight() / 2);
		// Centres the camera on a world 2h wide. The first loop zooms in by 0.01 steps until the
		// visible x range fits within 0..2h. The second zooms back out until both view edges are
		// within 10 units of the world edges, so the whole width is just visible.
		mCamera.setZoomFactorDirect(1f);

		while (mCamera.getMinX() < 0
				|| mCamera.getMaxX() > earth.getHeight() * 2) {
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() + 0.01f);
		}

		while (mCamera.getMinX() > 10
				|| mCamera.getMaxX() < (earth.getHeight() * 2) - 10) {
			mCamera.setZoomFactorDirect(mCamera.getZoomFactor() - 0.01f);
		}

		// The camera may show x from 0 to twice the planet height, and y with 100 units of margin
		// above and below the planet.
		mCamera.setBounds(0, earth.getHeight() * 2, -100,
				earth.getHeight() + 100);
		mCamera.setBoundsEnabled(true);

		// The scene listener gets only touches that no touch area consumed, because every area
		// handler returns true. Binding keeps a gesture routed to the area that received its down.
		this.mMainScene.setOnSceneTouchListener(this);
		this.mMainScene.setTouchAreaBindingEnabled(true);

		// No path at start; startUserPathListening replaces both lists each time tracing begins.
		userTracingPath=false; userPath=new ArrayList<PointF>(); userLines=new ArrayList<Line>();

		fingerOnePos = null;
		fingerTwoPos = null;

		fingersDistance = 0.0f;

		modeZoom = false;
		modeScroll = false;

		pauseGame = false;

		levelEnemySpaceShips = 1;

		// Fires every 4 seconds and repeats. Each unpaused tick raises the level and adds money.
		// It then spawns a ship at the right world edge with lane unit h/6, damage 5, cost 0,
		// range 100 and team 1. Life is level+15, so the third tick's ship (level 4) has 19 life.
		spaceShipTimerHandler = new TimerHandler(4, true,
				new ITimerCallback() {
			// timer
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {

			if(!pauseGame){
				levelEnemySpaceShips++;
				earth.addMoney(MONEY_TIME);
				addSpaceShip(earth.getHeight()*2, earth.getHeight() /6f, 5, 0, 100, levelEnemySpaceShips, 1, levelEnemySpaceShips+15);
			}

				}
		});

		// Created before onLoadComplete registers the timer and update handler, both of which
		// assume these lists exist.
		spaceShips = new ArrayList<SpaceShip>();
		projectiles = new ArrayList<Misile>();
		blasters=new ArrayList<Misile>();

		// Each frame it runs in this order: HUD text, game-over check, ships, zones, missiles,
		// blasters. The collision passes sit inside try blocks that swallow any exception for that
		// frame.
		update = new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(final float pSecondsElapsed) {
				// Overwrites the HUD with life, points and money every frame this scene updates.
				Resources res = getResources();
				String hud = res.getString(R.string.planet_HP)
						+ ":"
						+ earth.getVida()
						+ " "
						+ res.getString(R.string.points)
						+ ":"
						+ earth.getPoints()
						+ " "
						+ res.getString(R.string.money)
						+ ":"
						+ earth.getMoney();
				scoreBoard.setScoreText(hud);

				// Entramos en la secuencia final de acabar con todo
				// regulando el
				// uso de lo que queda.
				if (earth.getVida() <= 0 && showingEndAnimation == false) {

					// Runs once: gameOver sets showingEndAnimation, which stops this branch from
					// re-entering.
					SurvivalGameEarth.this.gameOver();

				}

				// Repaso las naves.
				for (Iterator<SpaceShip> it = spaceShips.iterator(); it
						.hasNext();) {
					// Ships are removed through the iterator so the list can shrink inside this
					// loop.
					SpaceShip spaceShip = it.next();

					// A ship past the left edge by its own width, or more than 200 beyond the
					// right world edge, leaves silently with no money or points.
					if (spaceShip.getX() < -spaceShip.getWidth()
							|| spaceShip.getX() > (earth.getHeight() * 2)+200) {//200 para que se vayan del todo

						// Si miran a la izquierda es negativo y por tanto
						// salio
						// de la pantalla por la izq. si no por la derecha.
						// He
						// de recordar que sus spawns están colocados más
						// allá
						// de la escena.
						SurvivalGameEarth.this.mMainScene.detachChild(spaceShip);
						it.remove();
						spaceShip.unRegAll();
						SurvivalGameEarth.this.mMainScene.unregisterTouchArea(spaceShip);

					} else if (spaceShip.getVida() <= 0) {
						// A destroyed ship pays its recycle value and DESTROYED_SHIP points, then
						// shows an explosion at its last position.
						earth.addMoney(spaceShip.recycle());
						earth.addPoints(DESTROYED_SHIP);
						SurvivalGameEarth.this.mMainScene.detachChild(spaceShip);

						addExplosion(spaceShip);

						spaceShip.unRegAll();
						SurvivalGameEarth.this.mMainScene.unregisterTouchArea(spaceShip);

						it.remove();

					} else if (!spaceShip.hasObjective()) {
						// Ships with no current objective keep moving; those with one stay where
						// they are.
						spaceShip.move();
					}

				}// fin FOR de las naves

				// Aqui repaso las zonas y las estructuras. Ambos casos, es lo mismo.
				for (Iterator<Zone> it = earth.getZones().iterator(); it.hasNext();) {
					// A zone holding a structure only loses the structure here. The zone itself is
					// checked for life only once it is empty, and is then removed from the planet,
					// touch handling and its HP bar.
					Zone zone = it.next();
					if(zone.getStructure() != null){
						if (zone.getStructure().getVida() <= 0) {

							SurvivalGameEarth.this.mMainScene.detachChild(zone.getStructure());
							addExplosion(zone.getStructure());

							zone.removeStructure();
						}
					}else{
						if (zone.getVida() <= 0) {

							SurvivalGameEarth.this.mMainScene.detachChild(zone);

							addExplosion(zone);

							SurvivalGameEarth.this.mMainScene.unregisterTouchArea(zone);
							zone.getHPBar().detachSelf();

							it.remove();
						}

					}


				}// Fin la repaso de las zonas.

				/* Todas contra todas, pero esto no se va a poder hacer porque dará temblores.
				 * Por tanto habría que hacerlo con un QuadTree o algo así. Sacarías un
				 * quad con el radio de explosión correspondiente. Y comprobarías. */
				try{
				// Missiles whose route is finished explode even without a hit. explodeMisile marks
				// them, so another match later in this pass does nothing.
				for(Iterator<Misile> it = projectiles.iterator(); it.hasNext();){
					Misile misile=it.next();
					if(misile.isFinished()){
						explodeMisile(misile);
					}
					try{
					// comprobar otro misiles
					for (Misile misileProjectiles : projectiles) {
						// Missiles only collide across teams, and both of the colliding pair
						// explode.
						if (misile != misileProjectiles
								&& misile.collidesWith(misileProjectiles)
								&& misile.getTeam() != misileProjectiles
									.getTeam()) {
							// si los misiles no son mios y se chocan
							explodeMisile(misile);
							explodeMisile(misileProjectiles);
						}
					}

					// comprobar naves
					for (SpaceShip spaceShip : spaceShips) {

						// Any missile touching a ship of another team explodes; the damage is
						// applied by explodeMisile's area check.
						if (misile.getTeam() != spaceShip.getTeam()
								&& misile.collidesWith(spaceShip)) {
							// Si son del equipo enemigo y se chocan
							explodeMisile(misile);
						}
					}// Fin de comprobación de colisión con enemigos.

					// Enemy missiles also explode on touching a zone, including zones with
					// structures.
					if (misile.getTeam() != 0) {// si no es de la tierra
						// solo comprobar
						// con estructuras

						for (Zone z : earth.getZones()) {

							if (misile
									.collidesWith(z)) {

								explodeMisile(misile);
							}
						}
					}// fin de comprobación de colisión con zonas.
					}catch (Exception e) {}
				}}catch (Exception e) {}

				/* Aqui dibujamos los rayos */
				try{
				// Blasters that end their path without a hit are removed without damage. Touching
				// the silo, another team's ship, or (for enemy blasters) a zone counts as an
				// impact, tested by each sprite containing the blaster's centre.
				for(Iterator<Misile> it = blasters.iterator(); it.hasNext();){
					Misile blaster=it.next();//el misil es un sprite animado
					if(blaster.isFinished()){
						explodeBlasters(blaster, false);
					}
					if(earth.getSilo().contains(blaster.getCenterX(), blaster.getCenterY())){
						explodeBlasters(blaster, true);
					}
					try{
						// comprobar naves
					  for (SpaceShip spaceShip : spaceShips) {

						  if (blaster.getTeam() != spaceShip.getTeam()
								  && spaceShip.contains(blaster.getCenterX(),blaster.getCenterY())) {

							  // Si son del equipo enemigo y se chocan
							  explodeBlasters(blaster, true);
						  }
					  }// Fin de comprobación de colisión con enemigos.

					  if (blaster.getTeam() != 0) {// si no es de la tierra
						  // solo comprobar
						  // con estructuras

						  for (Zone z : earth.getZones()) {

							  if (z.contains(blaster.getCenterX(),
									  blaster.getCenterY())) {

								  explodeBlasters(blaster, true);
							  }

						  }
					  }// fin de comprobación de colisión con zonas.
					}catch (Exception e) {}

				}
				}catch (Exception e) {}
			}

		};


	    /* Sonidos. */
		SoundFactory.setAssetBasePath("mfx/");
		// Sounds come from mfx/. Volumes are lowered for the missile launch and laser sounds only.
		try {
			launchMissileSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "launch.ogg");
			launchMissileSound.setVolume(0.3f);
			explosion1Sound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "explosion1.ogg");
			shootingBlast = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "blasters.wav");
			bipSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "bip.mp3");
			buildSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "build.ogg");
			alarmNukeSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "alarm_nuke.ogg");
			laserSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "laser.ogg");
			laserSound.setVolume(0.4f);
			nukeSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "nuke.ogg");

		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		/* Musica. */
		MusicFactory.setAssetBasePath("mfx/");
		// Background music loops from scene creation. The game-over track is loaded now but only
		// played by gameOver.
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

		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		showingEndAnimation = false;

		// Attached as the camera HUD, so it stays fixed on screen while the camera pans and zooms.
		this.scoreBoard = new ScoreBoard(0, 0, mFont, cameraWidth,
				cameraHeight);

		mCamera.setHUD(this.scoreBoard);

		return this.mMainScene;
	}

	/* Aqui añadimos los aliens */
	@Override
	public void onLoadComplete() {
		// Registered only after onLoadScene has created every list, sound and the scoreBoard. The
		// update handler runs with the scene, while the spawn timer runs on the engine and keeps
		// ticking when a modal menu halts the scene.
		this.mMainScene.registerUpdateHandler(update);
		this.mEngine.registerUpdateHandler(this.spaceShipTimerHandler);

	}

	/**
	 * Handles touches on empty scene space: path drawing while tracing, otherwise panning and
	 * pinch zoom. After game over, a tap closes the activity.
	 */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {
		// Any empty-space touch stops following a zone, silo or ship, so the camera can then be
		// moved by hand.
		mCamera.setChaseEntity(null);

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if(userTracingPath){
				// Only the first finger draws the path; a second finger is ignored while tracing.
				if(pSceneTouchEvent.getPointerID()==0){
					userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
					Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
							userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
					l.setColor(1, 1, 0, 0.25f);
					userLines.add(l);
					mMainScene.attachChild(l);
				}
			}else{
				if(showingEndAnimation){
					finish();
				}else{
					modeScroll = true;
					// Raw screen coordinates are kept for panning, since scene coordinates shift
					// as the camera moves under the finger.
					mTouchX = pSceneTouchEvent.getMotionEvent().getX();
					mTouchY = pSceneTouchEvent.getMotionEvent().getY();
					if (pSceneTouchEvent.getPointerID() == 0) {
						fingerOnePos = new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY());
					} else if (pSceneTouchEvent.getPointerID() == 1) {
						fingerTwoPos = new PointF(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY());
						// A second finger switches to zoom mode. The catch covers the case where
						// finger one's position is already null, which leaves the previous
						// distance unchanged.
						modeZoom = true;

						try {
							fingersDistance = MathUtils.distance(fingerOnePos.x,
									fingerOnePos.y, fingerTwoPos.x, fingerTwoPos.y);
						} catch (Exception e) {

						}

					}
				}
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
			if(userTracingPath){
				if(pSceneTouchEvent.getPointerID()==0){
					userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
					Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
							userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
					l.setColor(1, 1, 0, 0.25f);
					userLines.add(l);
					mMainScene.attachChild(l);
				}
			}else{
				if (modeScroll == true) {
					if (pSceneTouchEvent.getPointerID() == 0 && fingerOnePos != null)
						fingerOnePos.set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					else if (pSceneTouchEvent.getPointerID() == 1 && fingerTwoPos != null)
						fingerTwoPos.set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());

					// Pinch steps the zoom by 0.03 per move event: spreading zooms in up to 2.0,
					// and closing zooms out while above 0.1. A zoom-out that would show x below 0
					// or beyond 2h is undone by restoring prevZoom.
					if (fingerOnePos != null && fingerTwoPos != null) {
						try {
							float prevDistance = fingersDistance;
							fingersDistance = MathUtils.distance(fingerOnePos.x,
									fingerOnePos.y, fingerTwoPos.x, fingerTwoPos.y);
							if (fingersDistance > prevDistance) {
								if (mCamera.getZoomFactor() < 2.0f)
									mCamera.setZoomFactorDirect(mCamera.getZoomFactor() + 0.03f);

							} else if (fingersDistance < prevDistance
									&& mCamera.getZoomFactor() > 0.1f) {
								float prevZoom = mCamera.getZoomFactor();// esto
																		// hace
																		// que
																		// tenga
																		// que
																		// ser
																		// progresivamente

								mCamera.setZoomFactorDirect(mCamera.getZoomFactor() - 0.03f);

								if (mCamera.getMinX() < 0
										|| mCamera.getMaxX() > earth.getHeight() * 2) {
									mCamera.setZoomFactorDirect(prevZoom);
								}

							}
						} catch (Exception e) {

						}

					} else if (!modeZoom) {
						// Single-finger pan moves the centre opposite the finger at four times its
						// screen offset. Both sign branches use the same formula, so dragging 5
						// pixels right shifts the centre 20 left, and a zero offset leaves it in
						// place.
						float newX = pSceneTouchEvent.getMotionEvent().getX();
						float newY = pSceneTouchEvent.getMotionEvent().getY();

						mTouchOffsetX = newX - mTouchX;
						mTouchOffsetY = newY - mTouchY;

						float newScrollX = mCamera.getCenterX();
						float newScrollY = mCamera.getCenterY();

						if (mTouchOffsetX < 0) {
							newScrollX = mCamera.getCenterX()
									- (mTouchOffsetX * 4);
						} else if (mTouchOffsetX > 0) {
							newScrollX = mCamera.getCenterX()
									- (mTouchOffsetX * 4);
						}

						newScrollY = mCamera.getCenterY();

						if (mTouchOffsetY < 0) {
							newScrollY = mCamera.getCenterY()
									- (mTouchOffsetY * 4);
						} else if (mTouchOffsetY > 0) {
							newScrollY = mCamera.getCenterY()
									- (mTouchOffsetY * 4);
						}

						float cX = mCamera.getCenterX();
						float cY = mCamera.getCenterY();

						// The pan is applied only if the view stays within x 0..2h. Otherwise the
						// centre is set back to where it was, and the vertical move is dropped
						// too.
						if (!(newScrollX - mCamera.getWidth() / 2 < 0)
								&& !(mCamera.getWidth() / 2 + newScrollX > earth
										.getHeight() * 2)) {
							mCamera.setCenterDirect(newScrollX, newScrollY);
						} else {
							mCamera.setCenterDirect(cX, cY);
						}

						// The new position becomes the reference, so each move pans only by its
						// own delta.
						mTouchX = newX;
						mTouchY = newY;

					}// fin else
				}
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// Lifting the first finger over empty space ends the path and launches, the same as
			// the area handlers do.
			if(userTracingPath){
				if(pSceneTouchEvent.getPointerID()==0){
					userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
					userTracingPath=false;

					float proportionalTextureSize= ((earth.getSilo().getHeight()/2f)/(mMissileTiledTextureRegion.getHeight()));
					Misile misile=earth.getSilo().launchMisile(earth.getSilo().getX(), earth.getSilo().getY(),
					(mMissileTiledTextureRegion.getWidth()/6)*proportionalTextureSize,
					(mMissileTiledTextureRegion.getHeight())*proportionalTextureSize,
					userLines, mEngine, alarmNukeSound, throwNuke);
					IAnimationListener animationListener = new IAnimationListener(){
						@Override
						public void onAnimationEnd(AnimatedSprite pAnimatedSprite)
						{
							pAnimatedSprite.animate(new long[] { 200, 200,
							200, 200 }, 0, 3, true);

						}
					};
					earth.getSilo().animate(new long[]{20,40,80,120,140,200,360,400}, new int[]{8,9,10,11,12,13,14,15}, 0, animationListener);

					mMainScene.attachChild(misile);
					projectiles.add(misile);
					misile.start();

					launchMissileSound.play();
				}
			}else{
				// Each released pointer clears its own position. Zoom mode ends only when both are
				// gone, while scroll mode ends on any release.
				if (pSceneTouchEvent.getPointerID() == 0) {
					fingerOnePos = null;
				}

				if (pSceneTouchEvent.getPointerID() == 1) {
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

	/**
	 * While a path is being traced, every key goes straight to the default handling. Otherwise the
	 * menu key opens the silo menu (or closes the activity after game over), and the back key
	 * opens the pause menu (or closes the activity after game over).
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		if(!userTracingPath){
			if (pKeyCode == KeyEvent.KEYCODE_MENU
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if(userTracingPath || showingEndAnimation){
					if(showingEndAnimation){
						finish();
					}
				}else{
					bipSound.play();
					Resources res = getResources();
					String board = res.getString(R.string.money)+": "+earth.getMoney()+"\n"+
							res.getString(R.string.nuke)+": "+COST_NUKE;
					mMenuScene = createMenuSilo(earth.getSilo());
					mMainScene.setChildScene(mMenuScene, false, true, true);
					scoreBoard.setScoreText(board);
				}
				return true;
			} else if (pKeyCode == KeyEvent.KEYCODE_BACK
					&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if(userTracingPath || !showingEndAnimation){
					mMenuScene = createMenuPause();
					mMainScene.setChildScene(mMenuScene, false, true, true);
					return true;
				}else{
					finish();
					return true;
				}
			}
		}else{
			return super.onKeyDown(pKeyCode, pEvent);
		}

		return super.onKeyDown(pKeyCode, pEvent);
	}

	// ===========================================================
	// MENU METHODS
	// ===========================================================


	public MenuScene createMenuScene1(final Zone zone){
		// Offers missile and laser towers for an empty zone, greying each one the planet cannot
		// afford. It pauses spawning, and hands clicks and outside taps to one BuyMenuTwoElements
		// bound to this zone.
		this.mMenuScene = new MenuScene(this.mCamera);

		SpriteMenuItem misileTowerMenuItem;
		if(earth.getMoney()>=COST_MTOWER){
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1, this.mMenuMissileTowerTextureRegion.deepCopy());
		}else{
			misileTowerMenuItem = new SpriteMenuItem(MENU_OPTION_1, this.mMenuMissileTowerNoTextureRegion.deepCopy());
		}
		// Standard alpha blending so the transparent parts of the button images show the game
		// underneath.
		misileTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(misileTowerMenuItem);

		SpriteMenuItem laserTowerMenuItem;
		if(earth.getMoney()>=COST_LTOWER){
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2, this.mMenuLaserTowerTextureRegion.deepCopy());
		}else{
			laserTowerMenuItem = new SpriteMenuItem(MENU_OPTION_2, this.mMenuLaserTowerNoTextureRegion.deepCopy());
		}
		laserTowerMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(laserTowerMenuItem);

		// Lays the added items out; it must follow the addMenuItem calls.
		this.mMenuScene.buildAnimations();

		// With no background, the paused game stays visible behind the buttons.
		this.mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;

		BuyMenuTwoElements buyMenuTwoElements = new BuyMenuTwoElements(zone);

		this.mMenuScene.setOnSceneTouchListener(buyMenuTwoElements);
		this.mMenuScene.setOnMenuItemClickListener(buyMenuTwoElements);

		return this.mMenuScene;
	}
	/**
	 * canUpgrade only changes the upgrade button's texture. BuyMenuEraseUpgrade re-checks money
	 * and level when the button is clicked.
	 */
	public MenuScene createMenuSceneUpgrade(final Zone zone, boolean canUpgrade){
		this.mMenuScene = new MenuScene(this.mCamera);

		SpriteMenuItem upgradeMenuItem;
		if(canUpgrade)
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1, this.mMenuUpgradeTextureRegion.deepCopy());
		else
			upgradeMenuItem = new SpriteMenuItem(MENU_OPTION_1, this.mMenuUpgradeNoTextureRegion.deepCopy());

		upgradeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(upgradeMenuItem);

		SpriteMenuItem eraseMenuItem = new SpriteMenuItem(MENU_OPTION_2, this.mMenuEraseTextureRegion.deepCopy());
		eraseMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(eraseMenuItem);

		this.mMenuScene.buildAnimations();

		this.mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;

		BuyMenuEraseUpgrade buyMenuEraseUpgrade = new BuyMenuEraseUpgrade(zone);

		this.mMenuScene.setOnSceneTouchListener(buyMenuEraseUpgrade);
		this.mMenuScene.setOnMenuItemClickListener(buyMenuEraseUpgrade);

		return this.mMenuScene;
	}
	/**
	 * The silo menu offers a nuke (200) or a plain missile (10). Either purchase starts path
	 * tracing, and throwNuke records which was bought.
	 */
	public MenuScene createMenuSilo(final Silo silo){
		this.mMenuScene = new MenuScene(this.mCamera);

		SpriteMenuItem buyNukeMenuItem;
		if(earth.getMoney()>=COST_NUKE)
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1, this.mMenuBuyNukeTextureRegion.deepCopy());
		else
			buyNukeMenuItem = new SpriteMenuItem(MENU_OPTION_1, this.mMenuBuyNukeNoTextureRegion.deepCopy());

		buyNukeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(buyNukeMenuItem);

		SpriteMenuItem launchMissileMenuItem;
		if(this.earth.getMoney()>=COST_MISSILE)
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2, this.mMenuLaunchMisileTextureRegion.deepCopy());
		else
			launchMissileMenuItem = new SpriteMenuItem(MENU_OPTION_2, this.mMenuLaunchMisileNoTextureRegion.deepCopy());

		launchMissileMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(launchMissileMenuItem);

		this.mMenuScene.buildAnimations();

		this.mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;

		BuyMenuSilo buySilo = new BuyMenuSilo(silo);

		this.mMenuScene.setOnSceneTouchListener(buySilo);
		this.mMenuScene.setOnMenuItemClickListener(buySilo);

		return this.mMenuScene;
	}
	/**
	 * The pause menu offers resume and surrender. Opening it sets pauseGame, and any choice or
	 * outside tap clears it.
	 */
	public MenuScene createMenuPause(){
		this.mMenuScene = new MenuScene(this.mCamera);

		final SpriteMenuItem resumeMenuItem = new SpriteMenuItem(MENU_OPTION_1, this.mMenuResumeTextureRegion.deepCopy());
		resumeMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mMenuScene.addMenuItem(resumeMenuItem);

        final AnimatedSpriteMenuItem surrenderMenuItem = new AnimatedSpriteMenuItem(MENU_OPTION_2, this.mMenuSurrenderTextureRegion.deepCopy());
        surrenderMenuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Twelve frame times for the 4×3 surrender sheet, looping.
        surrenderMenuItem.animate(new long[]{ 100, 200,200,200,200,200 , 200, 200, 200, 200, 200, 100 });
        this.mMenuScene.addMenuItem(surrenderMenuItem);

		this.mMenuScene.buildAnimations();

		this.mMenuScene.setBackgroundEnabled(false);

		pauseGame = true;

		PauseMenu pauseMenu = new PauseMenu();

		this.mMenuScene.setOnSceneTouchListener(pauseMenu);
		this.mMenuScene.setOnMenuItemClickListener(pauseMenu);

		return this.mMenuScene;
	}

	// ===========================================================
	// METHODS FOR BUILDING
	// ===========================================================

	private class BuyMenuTwoElements implements IOnMenuItemClickListener, IOnSceneTouchListener {
	    /**
	     * Zone that receives the tower when an item is clicked. Holding it here lets one listener
	     * class serve every zone's build menu.
	     */
	    private Zone zone;

	    public BuyMenuTwoElements(final Zone zone) {
	       this.zone = zone;
	    }

	    /**
	     * A click on an affordable tower subtracts its price, builds it in the zone with the
	     * shared lists and sounds, closes the menu and resumes spawning. If money is short, it
	     * still returns true but leaves the menu open and the game paused.
	     */
	    @Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
	            final IMenuItem pMenuItem, final float pMenuItemLocalX,
	            final float pMenuItemLocalY) {
	        boolean result = false;
	        switch (pMenuItem.getID()) {
	        case MENU_OPTION_1:
	        	if(earth.getMoney()>=COST_MTOWER){
	        		earth.substractMoney(COST_MTOWER);
		            this.zone.buildMisileTower(mMainScene, mMissileTowerTiledTextureRegion.deepCopy(), mEngine, projectiles, spaceShips, mSmallMissileTiledTextureRegion.deepCopy(), launchMissileSound, DERECHA);
		            buildSound.play();
					mMainScene.clearChildScene();
					pauseGame=false;
	        	}
	            result = true;
	            break;
	        case MENU_OPTION_2:
	        	if(earth.getMoney()>=COST_LTOWER){
		        	earth.substractMoney(COST_LTOWER);
		            this.zone.buildLaserTower(mMainScene, mLaserTowerTiledTextureRegion.deepCopy(), mEngine, spaceShips, laserSound, DERECHA, projectiles);
		            buildSound.play();
					mMainScene.clearChildScene();
					pauseGame=false;
	        	}
	            result = true;
	            break;
	        default:
	    		pauseGame=false;
	            break;
	        }
	        return result;
	    }

		/**
		 * Any touch on the menu scene that no item consumed closes the menu and resumes spawning.
		 */
		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			SurvivalGameEarth.this.mMainScene.clearChildScene();
			return true;
		}
	}

	private class BuyMenuEraseUpgrade implements IOnMenuItemClickListener, IOnSceneTouchListener {
		private Zone zone;

	    public BuyMenuEraseUpgrade(final Zone zone) {
	       this.zone = zone;
	    }

	    @Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
	            final IMenuItem pMenuItem, final float pMenuItemLocalX,
	            final float pMenuItemLocalY) {
	        boolean result = false;
	        switch (pMenuItem.getID()) {
	        case MENU_OPTION_1:
	        	// Upgrade price is base cost times (level+1), the same formula the zone handler
	        	// used to grey the button. The same amount is passed to upgradeStructure.
	        	float moneyCost = this.zone.getStructure().getCost()*(this.zone.getStructure().getLevel()+1);
	        	if(earth.getMoney()>=moneyCost && this.zone.getStructure().getLevel()<MAX_LEVEL){
	        		earth.substractMoney(moneyCost);
					zone.upgradeStructure(moneyCost);
					mMainScene.clearChildScene();
					pauseGame=false;
					buildSound.play();
	        	}
	            result = true;
	            break;
	        case MENU_OPTION_2:
	        	// Recycling detaches scene entities, so it runs on the engine's update thread
	        	// rather than the UI thread that delivered the click. Money, sound, menu close and
	        	// unpause follow inside the same runnable.
	        	runOnUpdateThread(new Runnable(){
					@Override
					public void run(){
						float moneyRecycled = zone.recycle(mMainScene);
	        			earth.addMoney(moneyRecycled);
						buildSound.play();
						mMainScene.clearChildScene();
						pauseGame=false;
					}
				});

	            result = true;
	            break;
	        default:
	    		pauseGame=false;
	            break;
	        }
	        return result;
	    }

		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			SurvivalGameEarth.this.mMainScene.clearChildScene();
			return true;
		}

	}

	private class PauseMenu implements IOnMenuItemClickListener, IOnSceneTouchListener {

	    public PauseMenu() {
	    }

	    @Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
	            final IMenuItem pMenuItem, final float pMenuItemLocalX,
	            final float pMenuItemLocalY) {
	        boolean result = false;
	        switch (pMenuItem.getID()) {
	        // Resume just closes the menu. Surrender runs gameOver first, which sets
	        // showingEndAnimation and disables further play, then closes the menu.
	        case MENU_OPTION_1:
	        	mMainScene.clearChildScene();
				pauseGame=false;
	            result = true;
	            break;
	        case MENU_OPTION_2:
	        	SurvivalGameEarth.this.gameOver();
	            mMainScene.clearChildScene();
	            pauseGame=false;
	            result = true;
	            break;
	        default:
	    		pauseGame=false;
	            break;
	        }
	        return result;
	    }

		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			SurvivalGameEarth.this.mMainScene.clearChildScene();
			return true;
		}
	}

	private class BuyMenuSilo implements IOnMenuItemClickListener, IOnSceneTouchListener {
		private Silo silo;

		public BuyMenuSilo(final Silo silo) {
			this.silo = silo;
		}

		@Override
		public boolean onMenuItemClicked(final MenuScene pMenuScene,
				final IMenuItem pMenuItem, final float pMenuItemLocalX,
				final float pMenuItemLocalY) {
	        boolean result = false;
	        switch (pMenuItem.getID()) {
	        // Both purchases subtract money, record the missile type, close the menu and start
	        // tracing. If money is short, nothing changes and the menu stays open.
	        case MENU_OPTION_1:
	        	if(earth.getMoney()>=COST_NUKE){
		            earth.substractMoney(COST_NUKE);
		            throwNuke=true;
	        		mMainScene.clearChildScene();
					pauseGame=false;
					bipSound.play();
					SurvivalGameEarth.this.startUserPathListening();
				}
	        	result = true;
	            break;
	        case MENU_OPTION_2:
	        	if(earth.getMoney()>=COST_MISSILE){
		            earth.substractMoney(COST_MISSILE);
		            throwNuke=false;
		    		mMainScene.clearChildScene();
					pauseGame=false;
					bipSound.play();
					SurvivalGameEarth.this.startUserPathListening();
				}
	            result = true;
	            break;
	        default:
	    		pauseGame=false;
	            break;
	        }
			return result;
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			pauseGame = false;
			SurvivalGameEarth.this.mMainScene.clearChildScene();
			return true;
		}

	}

	// ===========================================================
	// METHODS FOR DRAWING - ADD TO SCREEN
	// ===========================================================
	public void startUserPathListening(){
		// Fresh lists per path, with the silo centre as the first point so the first drawn line
		// starts at the silo. The silo then loops frames 4-7 until the launch animation replaces
		// them.
		userPath=new ArrayList<PointF>();
		userLines=new ArrayList<Line>();
		userPath.add(new PointF(earth.getSilo().getX()+(earth.getSilo().getWidth()/2),earth.getSilo().getY()+(earth.getSilo().getHeight()/2)));
		userTracingPath=true;
		earth.getSilo().animate(new long[]{200,200,200,200}, 4, 7, true);
	}

	/**
	 * una implementación de no direccional.
	 * */
	public void addExplosion(final AnimatedSprite animatedSprite) {
		// Purely visual: a square explosion whose side is the larger of the sprite's width and
		// height, centred on the sprite. It animates at 80 ms per frame and is removed after 1.4
		// s.
		final float centerX = animatedSprite.getX()
				+ animatedSprite.getWidth() / 2;
		final float centerY = animatedSprite.getY()
				+ animatedSprite.getHeight() / 2;

		float width = animatedSprite.getWidth();
		float height = animatedSprite.getHeight();

		if (width > height)
			height = width;
		else if (height > width)
			width = height;

		final AnimatedSprite explosion = new AnimatedSprite(
				centerX - width / 2, centerY - height / 2, width, height,
				this.mExplosionTextureRegion.deepCopy());//NO DAMAGE BECAUSE IT'S ONLY VISUAL
		explosion.animate(80);

		this.mMainScene.attachChild(explosion);

		float mEffectSpawnDelay = 1.4f;

		explosion1Sound.play();
		final TimerHandler explosionTimerHandler = new TimerHandler(
				mEffectSpawnDelay, true, new ITimerCallback() {
					@Override
					public void onTimePassed(
							final TimerHandler pTimerHandler) {
						// Borrar la explosión.
						SurvivalGameEarth.this.mMainScene.detachChild(explosion);
						// The timer is repeating, so it must unregister itself after the first
						// tick, otherwise it would keep detaching an already removed sprite.
						getEngine().unregisterUpdateHandler(pTimerHandler);

					}
				});

		this.mEngine.registerUpdateHandler(explosionTimerHandler);
	}

	/**
	 * una implementación de no direccional. (Sobrecarga)
	 * */
	public void addExplosion(final AnimatedSprite animatedSprite, float range) {
		// Grows the square by the range on every side and picks the effect by range. Above 100 it
		// uses the nuke sheet for 2.5 s with the nuke sound; above 5 the normal explosion for 1.4
		// s; otherwise a silent mini explosion at 20 ms per frame for 0.2 s. A 20×40 missile with
		// range 30 gives 80×100, squared to 100×100.
		final float centerX = animatedSprite.getX()
				+ animatedSprite.getWidth() / 2;
		final float centerY = animatedSprite.getY()
				+ animatedSprite.getHeight() / 2;

		float width = animatedSprite.getWidth()+range*2;
		float height = animatedSprite.getHeight()+range*2;

		if (width > height)
			height = width;
		else if (height > width)
			width = height;

		final AnimatedSprite explosion;
		float mEffectSpawnDelay;

		if(range>100){//APOCALIPSIS
			explosion = new AnimatedSprite(centerX - width / 2, centerY - height / 2, width, height, this.mExplosionNukeTextureRegion.deepCopy());//NO DAMAGE BECAUSE IT'S ONLY VISUAL
			explosion.animate(80);

			this.mMainScene.attachChild(explosion);

			mEffectSpawnDelay = 2.5f;

			nukeSound.play();
		}else if(range>5){

			explosion = new AnimatedSprite(
					centerX - width / 2, centerY - height / 2, width, height,
					this.mExplosionTextureRegion.deepCopy());//NO DAMAGE BECAUSE IT'S ONLY VISUAL
			explosion.animate(80);

			this.mMainScene.attachChild(explosion);

			mEffectSpawnDelay = 1.4f;

			explosion1Sound.play();
		}else{

			explosion = new AnimatedSprite(
					centerX - width / 2, centerY - height / 2, width, height,
					this.mMiniExplosionTextureRegion.deepCopy());//NO DAMAGE BECAUSE IT'S ONLY VISUAL
			explosion.animate(20);

			this.mMainScene.attachChild(explosion);

			mEffectSpawnDelay = 0.2f;
		}

		final TimerHandler explosionTimerHandler = new TimerHandler(
				mEffectSpawnDelay, true, new ITimerCallback() {
					@Override
					public void onTimePassed(
							final TimerHandler pTimerHandler) {
						// Borrar la explosión.
						SurvivalGameEarth.this.mMainScene.detachChild(explosion);
						getEngine().unregisterUpdateHandler(pTimerHandler);

					}
				});

		this.mEngine.registerUpdateHandler(explosionTimerHandler);
	}

	/**
	 * Spawns one enemy ship in one of three lanes: y = pY·{1,3,5} − 20. With pY = h/6 that centres
	 * ships at h/6, h/2 or 5h/6 (top edges 60, 220 and 380 for h=480). Travel runs from 2h to 500
	 * left of the planet. With velocity 1 and the planet at x=0, duration = (2h + 500)/20, which
	 * is 73 for h=480.
	 */
	public void addSpaceShip(float pX, float pY, float damage, float cost, float range, int level, int team, float vida) {
		float spaceShipWidth=40;
		float spaceShipHeight=40;
		Random rand=new Random();
		int[] laneFactors={1,3,5};
		float spawnY = (laneFactors[rand.nextInt(3)]*pY-spaceShipHeight/2);
		float velocity=1;
		float duration = ((earth.getHeight()*2)-(earth.getX()-500))*velocity/20;
		final SpaceShip spaceShip = new SpaceShip(pX, spawnY,
				spaceShipWidth, spaceShipHeight,
				this.mMarsSpaceShipTiledTextureRegion.deepCopy(), damage,
				cost, range, level, team,
				vida,
				duration, this.earth.getHeight()*2, earth.getX()-500, this.mMainScene,
				this.earth, blasters, this.mBlastersTiledTextureRegion.deepCopy(),
				this.mEngine, shootingBlast, spaceShips) {
			// Touching a ship while tracing adds a path point there; otherwise the camera starts
			// following the ship.
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				switch(pSceneTouchEvent.getAction()){
					case TouchEvent.ACTION_DOWN:
						if(userTracingPath){

							userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
							Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
									userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
							l.setColor(1, 1, 0, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}else{
							mCamera.setChaseEntity(this);
						}
						break;
					case TouchEvent.ACTION_UP:
						if(userTracingPath){
							userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
							userTracingPath=false;

							float proportionalTextureSize= ((earth.getSilo().getHeight()/2f)/(mMissileTiledTextureRegion.getHeight()));
							Misile misile=earth.getSilo().launchMisile(earth.getSilo().getX(), earth.getSilo().getY(),
									(mMissileTiledTextureRegion.getWidth()/6)*proportionalTextureSize,
									(mMissileTiledTextureRegion.getHeight())*proportionalTextureSize,
									userLines, mEngine, alarmNukeSound, throwNuke);
							IAnimationListener animationListener = new IAnimationListener(){
								@Override
								public void onAnimationEnd(AnimatedSprite pAnimatedSprite)
								{
									pAnimatedSprite.animate(new long[] { 200, 200,
									200, 200 }, 0, 3, true);

								}
							};
							earth.getSilo().animate(new long[]{20,40,80,120,140,200,360,400}, new int[]{8,9,10,11,12,13,14,15}, 0, animationListener);

							mMainScene.attachChild(misile);
							projectiles.add(misile);
							misile.start();

							launchMissileSound.play();
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if(userTracingPath){
							userPath.add(new PointF(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()));
							Line l=new Line(userPath.get(userPath.size()-2).x, userPath.get(userPath.size()-2).y,
									userPath.get(userPath.size()-1).x, userPath.get(userPath.size()-1).y, 8);
							l.setColor(1, 1, 0, 0.25f);
							userLines.add(l);
							mMainScene.attachChild(l);
						}
						break;
				}
				return true;
			}
		};

		// A ship is touchable, tracked for the update handler, and visible only once all three
		// steps are done.
		this.mMainScene.registerTouchArea(spaceShip);
		this.spaceShips.add(spaceShip);
		this.mMainScene.attachChild(spaceShip);

	}

	// ===========================================================
	// COMPROBACIÓN DE MISILES
	// ===========================================================
	public void explodeMisile(Misile misile) {
		// A missile explodes once, even when it touches several things in one update.
		if (misile.isGoingToExplode()) {
			return;
		}
		misile.setGoingToExplode(true);

		// explotar
		try{
			// The damage area is the missile's box grown by its range on every side. Non-enemy
			// missiles damage every ship inside it, and enemy (team 1) missiles damage every zone
			// inside it.
			Rectangle areaExplotion = new Rectangle(misile.getX() - misile.getRange(), misile.getY() - misile.getRange(),
					misile.getWidth()+ misile.getRange() * 2,misile.getHeight() + misile.getRange() * 2);
			if(misile.getTeam()!=1){//Si mi equipo no era el de los enemigos, puedo chocar.
				for (SpaceShip spaceShip : spaceShips) {
					if(areaExplotion.collidesWith(spaceShip)){//Si mi misil explotó cerca de un enemigo, pierde vida.
						spaceShip.receiveDamage(misile.getDamage());
					}
				}
			}else{
				if(misile.getTeam()!=0){
					for (Zone zone : earth.getZones()) {
						if(areaExplotion.collidesWith(zone)){//Si mi misil explotó cerca de una zona, pierde vida.
							zone.receiveDamage(misile.getDamage());
						}
					}
				}
			}
		}catch (Exception e) {}
		// Modifiers are unregistered before detaching, so the route movement stops along with the
		// sprite.
		misile.unregisterModifiers(mMainScene);
		mMainScene.detachChild(misile);
		// añadir onda expansiva como medida de calculo
		this.addExplosion(misile, misile.getRange());
		projectiles.remove(misile);

	}// Fin de método de explotar.

	/**
	 * A finished blaster (impact false) is removed with no damage and no explosion. An impact
	 * damages ships for non-enemy teams, or zones plus the planet itself if the area touches the
	 * silo for team 1, then shows an explosion sized by its range.
	 */
	public void explodeBlasters(Misile misile, boolean impact) {
		// A blaster explodes once, even when it touches several things in one update. Only an
		// impact marks it, so a finished blaster can still hit what its path ends on.
		if (misile.isGoingToExplode()) {
			return;
		}
		// Only an impact sets the flag.
		misile.setGoingToExplode(impact);
		if(impact){
			try{
				Rectangle areaExplotion = new Rectangle(misile.getX() - misile.getRange(), misile.getY() - misile.getRange(),
						misile.getWidth()+ misile.getRange() * 2,misile.getHeight() + misile.getRange() * 2);
				if(misile.getTeam()!=1){
					for (SpaceShip spaceShip : spaceShips) {
						if(areaExplotion.collidesWith(spaceShip)){
							spaceShip.receiveDamage(misile.getDamage());
						}
					}
				}else{
					if(misile.getTeam()!=0){
						for (Zone zone : earth.getZones()) {
							if(areaExplotion.collidesWith(zone)){
								zone.receiveDamage(misile.getDamage());
							}
						}
						// Only blasters can damage the planet's life directly, by landing near the
						// silo; missiles damage zones only.
						if(areaExplotion.collidesWith(earth.getSilo())){
							earth.receiveDamage(misile.getDamage());
						}
					}
				}

			}catch (Exception e) {}
			this.addExplosion(misile, misile.getRange());
		}
		misile.unregisterModifiers(mMainScene);
		mMainScene.detachChild(misile);
		blasters.remove(misile);
	}// Fin de método de explotar.

	// ===========================================================
	// GAME OVER HANDLING
	// ===========================================================
	private void gameOver(){
		// The flag is set first so the update handler, the touch and key handlers and the
		// lifecycle methods switch to end-of-game behaviour right away.
		showingEndAnimation = true;
		this.earth.setVida(0);

		// Recoger puntos maximos para guardar en preferencias.
		SharedPreferences sharedPreferences = getSharedPreferences("settings",
				Activity.MODE_PRIVATE);

		// Missing keys read as 0, so a first game fills the top slot.
		float points1 = sharedPreferences.getFloat(POINTS, 0);
		float points2 = sharedPreferences.getFloat(POINTS2, 0);
		float points3 = sharedPreferences.getFloat(POINTS3, 0);

		// Comprobar si lo he superado.
		SharedPreferences.Editor editor = sharedPreferences.edit();

		float puntos = earth.getPoints();

		// Inserts the score into the ranked list and shifts lower entries down. Stored 50, 30, 10
		// and a score of 40 becomes 50, 40, 30. Ties go above the existing entry, and a score
		// below all three leaves the list as it was.
		if (puntos >= points1) {
			editor.putFloat(POINTS3, points2);
			editor.putFloat(POINTS2, points1);
			editor.putFloat(POINTS, puntos);

			editor.commit();
		} else if (puntos >= points2) {
			editor.putFloat(POINTS3, points2); // point3
			editor.putFloat(POINTS2, puntos); // point2

			editor.commit();
		} else if (puntos >= points3) {
			editor.putFloat(POINTS3, puntos); // point3

			editor.commit();
		}

		editor.commit();

		// Swaps the looping background track for the looping game-over track.
		this.backgroundMusic.stop();
		gameOverMusic.play();

		// Lowers the smooth camera speed so the setCenter move to the planet is a slow pan rather
		// than a jump.
		mCamera.setMaxVelocity(10, 10);

		this.scoreBoard.showGameOver(this.mGameOverImage.deepCopy());

		// Camara me debo poner en la tierra.
		mCamera.setChaseEntity(null);
		mCamera.setCenter(earth.getX() + mCamera.getWidth() / 2,
				earth.getY() + earth.getHeight() / 2);

		// Destruir la tierra centrando la cámara.
		// --Matarlo todo.
		// -- destruir los listeners
		// comprobar si han tocado el menu, para salir o no
		// no se debe de poder jugar.

		for (Zone zone : earth.getZones()) {
			// Zones and the silo stop taking touches, and menu touches are unbound, so no building
			// or launching can start after the end.
			this.mMainScene.unregisterTouchArea(zone);
		}

		try{
			this.mMainScene.unregisterTouchArea(earth.getSilo());
			this.mMainScene.setOnSceneTouchListenerBindingEnabled(false);
			this.mMenuScene.setOnSceneTouchListener(null);
			this.mMenuScene.setOnSceneTouchListenerBindingEnabled(false);
		}catch (Exception e) {}

		// Every 3 seconds, a 100×100 explosion appears at a random point over the planet, randomly
		// nuke or normal, and removes itself after its effect time. The timer keeps repeating
		// until the activity finishes.
		TimerHandler explosionPlanet = new TimerHandler(3, true,//El 3 mean intervalo de 3 segundos
				new ITimerCallback() {
					@Override
					public void onTimePassed(
							final TimerHandler pTimerHandler) {

						Random random = new Random();


						// Random offsets inside the planet's width and height; the sprite is then
						// centred on that point by subtracting half of 100.
						int explosionPosX = random.nextInt((int) earth.getWidth());
						int explosionPosY = random.nextInt((int) earth.getHeight());

						AnimatedSprite explosion;
						float mEffectSpawnDelay;

						if(random.nextBoolean()){//APOCALIPSIS
							explosion = new AnimatedSprite(
									explosionPosX-100/2,explosionPosY-100/2,100,
									100,SurvivalGameEarth.this.mExplosionNukeTextureRegion.deepCopy());
							mEffectSpawnDelay=2.5f;

							nukeSound.play();
						}else{
							explosion = new AnimatedSprite(
									explosionPosX-100/2,explosionPosY-100/2,100,
									100,SurvivalGameEarth.this.mExplosionTextureRegion.deepCopy());
							mEffectSpawnDelay=1.4f;

							explosion1Sound.play();
						}
						explosion.animate(100);

						SurvivalGameEarth.this.mMainScene.attachChild(explosion);

						final TimerHandler explosionTimerHandler = new TimerHandler(
								mEffectSpawnDelay, true, new ITimerCallback() {
									@Override
									public void onTimePassed(
											final TimerHandler pTimerHandler) {
										// Borrar la explosión.
										SurvivalGameEarth.this.mMainScene.detachChild(explosion);
										getEngine().unregisterUpdateHandler(pTimerHandler);

									}
								});

						SurvivalGameEarth.this.mEngine.registerUpdateHandler(explosionTimerHandler);

					}
				});

		this.mEngine.registerUpdateHandler(explosionPlanet);
	}


	// ===========================================================
	// APP LIFE CYCLE
	// ===========================================================

	/*
	 * Cuando se pulsa stop.
	 */
	@Override
	public void onPauseGame() {
		// Stops the engine and pauses music when the activity goes to the background. After game
		// over, leaving the activity closes it.
		super.onPauseGame();
		this.mEngine.stop();
		System.gc();
		SurvivalGameEarth.this.pauseGame=true;
		try {
			backgroundMusic.pause();
		} catch (Exception e) {
		}
		if(showingEndAnimation){
			finish();
		}
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		this.mEngine.start();
		System.gc();
		// On return, spawning stays paused only if a menu child scene is still open; otherwise
		// play resumes at once.
		SurvivalGameEarth.this.pauseGame=mMainScene.hasChildScene();
		try {
			backgroundMusic.resume();
		} catch (Exception e) {
		}
		if(showingEndAnimation){
			finish();
		}
	}

}
