package com.ub.marsuprising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ub.marsuprising.model.IAPlayer;
import com.ub.marsuprising.model.LaserTower;
import com.ub.marsuprising.model.Misile;
import com.ub.marsuprising.model.MisileTower;
import com.ub.marsuprising.model.Planet;
import com.ub.marsuprising.model.ScoreBoard;
import com.ub.marsuprising.model.SpacePort;
import com.ub.marsuprising.model.SpaceShip;
import com.ub.marsuprising.model.Zone;

import java.util.ArrayList;
import java.util.Collections;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The AI match played as a user plays it: taps, drags and keys on the game's view, time on the
 * main looper, results from the game's objects and its HUD. The display is 800x480; the field is
 * 960 wide, earth (118 wide) on the left and mars on the right in IAGameEarth, the other way round
 * in IAGameMars. Zones 0-5 of a planet are its platforms, 6-13 its asteroids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class IAGameTest {

	private ActivityController<? extends BaseGameActivity> controller;
	private BaseGameActivity game;
	private GameDriver driver;

	/** Starts a match at the given difficulty; a match started before is paused, which stops its engine. */
	private void start(Class<? extends BaseGameActivity> type, int difficulty) {
		if (controller != null) {
			controller.pause();
		}
		controller = Robolectric.buildActivity(type, new Intent().putExtra(IAGameEarth.KEY_DIFFICULTY, difficulty)).setup();
		game = controller.get();
		driver = new GameDriver(game);
		GameDriver.advance(100);
	}

	private Planet planet(String name) {
		return GameDriver.field(game, name);
	}

	private void tap(Zone zone) {
		driver.tapScene(zone.getX() + zone.getWidth() / 2, zone.getY() + zone.getHeight() / 2);
	}

	/** Taps item i of an open menu of n items: the 100-pixel items are stacked in the screen's middle. */
	private void pick(int i, int n) {
		driver.tapScreen(400, 240 - n * 50 + i * 100 + 50);
	}

	private String hud() {
		GameDriver.advance(50);
		return GameDriver.<ScoreBoard>field(game, "scoreBoard").getScoreText().getText();
	}

	/** While a menu is open the main scene stands still, so the HUD keeps the menu's board. */
	private boolean menuOpen() {
		return hud().startsWith("Money");
	}

	private void press(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private boolean playing(String music) {
		return GameDriver.<Music>field(game, music).isPlaying();
	}

	/** The image the HUD shows over the game, compared by its place on the texture atlas. */
	private boolean showsImage(String region) {
		Object shown = GameDriver.field(GameDriver.<ScoreBoard>field(game, "scoreBoard").getLastChild(), "mTextureRegion");
		TextureRegion expected = GameDriver.field(game, region);
		return GameDriver.field(shown, "mTexture") == GameDriver.field(expected, "mTexture")
				&& GameDriver.field(shown, "mTexturePositionY").equals(GameDriver.field(expected, "mTexturePositionY"));
	}

	@Test
	public void buildMenusChargeThePriceAndRefuseWhatMoneyDoesNotCover() {
		start(IAGameEarth.class, 0);
		Planet earth = planet("earth");
		ArrayList<Zone> zones = earth.getZones();
		tap(zones.get(0));
		assertTrue(hud().endsWith("space port: 30"));
		pick(2, 3);
		assertTrue(zones.get(0).getStructure() instanceof SpacePort);
		tap(zones.get(1));
		pick(1, 3);
		assertTrue(zones.get(1).getStructure() instanceof LaserTower);
		tap(zones.get(2));
		pick(0, 3);
		assertTrue(zones.get(2).getStructure() instanceof MisileTower);
		assertEquals(100 - 30 - 25 - 15, earth.getMoney(), 0);
		assertFalse(menuOpen());

		tap(zones.get(6));
		assertTrue(hud().endsWith("laser tower: 25"));
		pick(0, 2);
		assertTrue(zones.get(6).getStructure() instanceof MisileTower);
		assertEquals(15, earth.getMoney(), 0);
		tap(zones.get(7));
		pick(1, 2);
		assertNull(zones.get(7).getStructure());
		assertEquals(15, earth.getMoney(), 0);
		assertTrue(menuOpen());

		// No income while the menu is open; a tap beside the items closes it and income resumes.
		Planet mars = planet("mars");
		GameDriver.advance(8000);
		assertEquals(15, earth.getMoney(), 0);
		assertEquals(100, mars.getMoney(), 0);
		driver.tapScreen(60, 60);
		assertFalse(menuOpen());
		GameDriver.advance(4000);
		assertEquals(16.5f, earth.getMoney(), 0);
		assertEquals(101.5f, mars.getMoney(), 0);
	}

	@Test
	public void upgradeCostsCostTimesNextLevelUpToThreeAndRecycleGivesHalfBack() {
		start(IAGameEarth.class, 0);
		Planet earth = planet("earth");
		earth.setMoney(1000); // saved up
		Zone zone = earth.getZones().get(6);
		tap(zone);
		pick(1, 2);
		LaserTower tower = (LaserTower) zone.getStructure();
		tap(zone);
		assertTrue(hud().contains("Level:1\nUpgrade:50.0"));
		pick(0, 2);
		assertEquals(2, tower.getLevel());
		assertEquals(1000 - 25 - 50, earth.getMoney(), 0);
		tap(zone);
		pick(0, 2);
		assertEquals(3, tower.getLevel());
		assertEquals(1000 - 25 - 50 - 150, earth.getMoney(), 0);
		tap(zone);
		pick(0, 2);
		assertEquals(3, tower.getLevel());
		assertEquals(775, earth.getMoney(), 0);
		assertTrue(menuOpen());

		pick(1, 2);
		assertFalse(menuOpen());
		assertNull(zone.getStructure());
		assertEquals(775 + 150 / 2, earth.getMoney(), 0);
	}

	@Test
	public void aProducingSpacePortSendsShipsTowardMarsForItsLevelEach() {
		start(IAGameEarth.class, 0);
		Planet earth = planet("earth");
		ArrayList<SpaceShip> ships = GameDriver.field(game, "spaceShips");
		Zone zone = earth.getZones().get(2);
		tap(zone);
		pick(2, 3);
		SpacePort port = (SpacePort) zone.getStructure();
		tap(zone);
		assertTrue(hud().contains("Upgrade:60.0\nProduction cost:1"));
		pick(1, 3);
		assertEquals(2, port.getLevel());
		assertEquals(100 - 30 - 60, earth.getMoney(), 0);
		assertFalse(port.isProducing());
		tap(zone);
		pick(0, 3);
		assertTrue(port.isProducing());

		// Level 2 sends a ship every 9 s, for 2 each.
		GameDriver.advance(8800);
		assertTrue(ships.isEmpty());
		float money = earth.getMoney();
		GameDriver.advance(400);
		assertEquals(1, ships.size());
		SpaceShip ship = ships.get(0);
		assertEquals(0, ship.getTeam());
		assertEquals(money - 2, earth.getMoney(), 0);
		float x = ship.getX();
		GameDriver.advance(1000);
		assertTrue(ship.getX() > x + 30);

		tap(zone);
		pick(0, 3);
		assertFalse(port.isProducing());
		GameDriver.advance(12000);
		for (SpaceShip s : ships) {
			assertTrue(s == ship || s.getTeam() == 1);
		}
		// On its way the ship stopped at mars' first asteroid in reach and shot at it.
		assertTrue(planet("mars").getZones().get(11).getVida() < 40);
	}

	@Test
	public void aShipThatHasFlownOffTheFieldFiresNoMore() {
		start(IAGameEarth.class, 0);
		ArrayList<SpaceShip> ships = GameDriver.field(game, "spaceShips");
		Zone zone = planet("earth").getZones().get(2);
		tap(zone);
		pick(2, 3);
		tap(zone);
		pick(0, 3);
		GameDriver.advance(10200);
		SpaceShip ship = ships.get(0);
		tap(zone);
		pick(0, 3);
		// Past mars, a few steps short of the field's end: the ship flies off before it first fires.
		ship.setPosition(990, ship.getY());
		GameDriver.advance(1000);
		assertTrue(ships.isEmpty());
		ArrayList<Misile> blasters = GameDriver.field(game, "blasters");
		for (int i = 0; i < 100; i++) {
			GameDriver.advance(100);
			for (Misile blaster : blasters) {
				assertEquals(1, blaster.getTeam()); // only mars' ships still fire
			}
		}
	}

	@Test
	public void aMissileFliesTheDrawnPathAndItsExplosionDamagesTheEnemyZone() {
		start(IAGameEarth.class, 0);
		Planet earth = planet("earth");
		Planet mars = planet("mars");
		ArrayList<Misile> projectiles = GameDriver.field(game, "projectiles");
		Zone target = mars.getZones().get(11); // outer asteroid column, second row
		Zone far = mars.getZones().get(0);
		driver.tapScene(earth.getSilo().getX() + 30, earth.getSilo().getY() + 30);
		assertTrue(hud().endsWith("Nuke: 200"));
		pick(1, 2);
		assertEquals(90, earth.getMoney(), 0);

		// From the silo down to the bottom middle of the field, then up to the target.
		driver.dragScene(480, 400, target.getX() + 30, target.getY() + 30);
		assertEquals(1, projectiles.size());
		Misile missile = projectiles.get(0);
		GameDriver.advance(2000);
		assertTrue(missile.getCenterY() > 260); // a straight flight to the target would climb from 240
		assertEquals(40, target.getVida(), 0);
		GameDriver.advance(7000);
		assertTrue(projectiles.isEmpty());
		assertEquals(35, target.getVida(), 0);
		assertEquals(40, far.getVida(), 0);
		assertEquals(200, mars.getVida(), 0);
	}

	@Test
	public void menuKeyOpensTheSiloMenuAndANukeHitsThePlanetThroughItsSilo() {
		start(IAGameEarth.class, 0);
		Planet earth = planet("earth");
		Planet mars = planet("mars");
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(hud().endsWith("Nuke: 200"));
		pick(0, 2);
		assertEquals(100, earth.getMoney(), 0);
		assertTrue(menuOpen());

		earth.setMoney(250); // saved up while the menu was open
		pick(0, 2);
		assertEquals(50, earth.getMoney(), 0);
		driver.dragScene(480, 270, mars.getSilo().getX() + 30, 270);
		GameDriver.advance(20000);
		assertEquals(200 - 30, mars.getVida(), 0);
		assertTrue(hud().startsWith("HP EARTH:200.0 HP MARS:170.0"));
	}

	@Test
	public void theComputerMovesAtThePickedDifficultysPace() {
		long[] pause = { 8000, 5000, 2000 };
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			start(IAGameEarth.class, difficulty);
			ArrayList<Zone> marsZones = planet("mars").getZones();
			GameDriver.advance(pause[difficulty] - 400);
			assertEquals(0, built(marsZones));
			GameDriver.advance(600);
			assertEquals(1, built(marsZones));
		}
		start(IAGameMars.class, 1);
		GameDriver.advance(pause[1] - 400);
		assertEquals(0, built(planet("earth").getZones()));
		GameDriver.advance(600);
		assertEquals(1, built(planet("earth").getZones()));
	}

	@Test
	public void theComputerLaunchesNothingOnceTheEnemyPlanetHasNoZonesLeft() {
		start(IAGameEarth.class, 2);
		Planet earth = planet("earth");
		Planet mars = planet("mars");
		// Mars loses its zones too: with 0 towers on 0 zones, each tick goes straight to a launch.
		for (Planet planet : new Planet[] { earth, mars }) {
			for (Zone zone : planet.getZones()) {
				zone.setVida(0);
			}
		}
		GameDriver.advance(100);
		assertTrue(earth.getZones().isEmpty() && mars.getZones().isEmpty());
		mars.setMoney(15);
		GameDriver.advance(2000);
		assertTrue(GameDriver.<ArrayList<Misile>>field(game, "projectiles").isEmpty());
		assertEquals(15, mars.getMoney(), 0);
		assertTrue(playing("backgroundMusic"));
		assertTrue(hud().startsWith("HP EARTH:200.0"));
	}

	@Test
	public void aMissileIntoTwoZonesAtOnceExplodesOnceAndItsExplosionTimerGoes() {
		for (Class<? extends BaseGameActivity> type : new Class[] { IAGameEarth.class, IAGameMars.class }) {
			start(type, 0);
			boolean earthPlays = type == IAGameEarth.class;
			Planet own = planet(earthPlays ? "earth" : "mars");
			Planet enemy = planet(earthPlays ? "mars" : "earth");
			enemy.setMoney(0); // the computer builds nothing on the platforms meanwhile
			ArrayList<?> engineHandlers = GameDriver.field(game.getEngine(), "mUpdateHandlers");
			ArrayList<Object> before = new ArrayList<Object>(engineHandlers);
			driver.tapScene(own.getSilo().getX() + 30, own.getSilo().getY() + 30);
			pick(1, 2);
			// Along the seam between the enemy's platforms 2 and 3, into both at the same step.
			Zone upper = enemy.getZones().get(2);
			float seam = upper.getY() + upper.getHeight();
			driver.dragScene(480, seam, enemy.getSilo().getX() + 30, seam);
			ArrayList<Misile> projectiles = GameDriver.field(game, "projectiles");
			for (int waited = 0; waited < 15000 && !projectiles.isEmpty(); waited += 100) {
				GameDriver.advance(100);
			}
			assertEquals(35, upper.getVida(), 0);
			assertEquals(35, enemy.getZones().get(3).getVida(), 0);
			// The timers registered meanwhile, the explosion's among them, are gone once they have run.
			ArrayList<Object> added = new ArrayList<Object>(engineHandlers);
			added.removeAll(before);
			GameDriver.advance(2000);
			assertTrue(Collections.disjoint(added, engineHandlers));
		}
	}

	@Test
	public void aPlanetWithNoZonesLeftLosesHpToTheEnemyShipsShots() {
		for (Class<? extends BaseGameActivity> type : new Class[] { IAGameEarth.class, IAGameMars.class }) {
			start(type, 0);
			boolean earthPlays = type == IAGameEarth.class;
			Planet enemy = planet(earthPlays ? "mars" : "earth");
			enemy.setMoney(0); // the computer builds and sends nothing
			for (Zone zone : enemy.getZones()) {
				zone.setVida(0);
			}
			Zone port = planet(earthPlays ? "earth" : "mars").getZones().get(2);
			tap(port);
			pick(2, 3);
			tap(port);
			pick(0, 3);
			// A ship's shot at the planet ends its flight on the planet's centre, inside the silo.
			for (int waited = 0; waited < 60000 && enemy.getVida() == 200; waited += 100) {
				GameDriver.advance(100);
			}
			assertTrue(enemy.getVida() < 200);
		}
	}

	private static int built(ArrayList<Zone> zones) {
		int built = 0;
		for (Zone zone : zones) {
			if (zone.getStructure() != null) {
				built++;
			}
		}
		return built;
	}

	@Test
	public void aPlanetAtZeroHpEndsTheMatchWithVictoryOrGameOver() {
		start(IAGameEarth.class, 0);
		Camera camera = GameDriver.field(game, "mCamera");
		tap(planet("earth").getZones().get(0)); // the camera follows the tapped zone
		pick(0, 3);
		planet("mars").setVida(0);
		GameDriver.advance(100);
		assertTrue(showsImage("mVictoryImage"));
		GameDriver.advance(3000);
		assertEquals(960, camera.getMaxX(), 0.01); // as far towards mars' silo as the field lets it
		assertTrue(playing("victoryMusic"));
		assertFalse(playing("backgroundMusic"));
		assertNull(GameDriver.field(GameDriver.<IAPlayer>field(game, "iAPlayer"), "controlIA"));
		driver.tapScreen(400, 240);
		assertTrue(game.isFinishing());

		start(IAGameEarth.class, 0);
		planet("earth").setVida(0);
		GameDriver.advance(100);
		assertTrue(showsImage("mGameOverImage"));
		assertTrue(playing("gameOverMusic"));
		assertFalse(playing("victoryMusic"));
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backPausesTheMatchUntilResumeAndSurrenderLoses() {
		start(IAGameEarth.class, 0);
		Planet earth = planet("earth");
		ArrayList<Zone> marsZones = planet("mars").getZones();
		press(KeyEvent.KEYCODE_BACK);
		GameDriver.advance(10000);
		assertEquals(100, earth.getMoney(), 0);
		assertEquals(0, built(marsZones));
		pick(0, 2);
		GameDriver.advance(8500);
		assertTrue(earth.getMoney() > 100);
		assertEquals(1, built(marsZones));
		assertFalse(game.isFinishing());

		press(KeyEvent.KEYCODE_BACK);
		pick(1, 2);
		assertEquals(0, earth.getVida(), 0);
		GameDriver.advance(100);
		assertTrue(showsImage("mGameOverImage"));
		assertTrue(playing("gameOverMusic"));
	}

	@Test
	public void oneFingerScrollsAndTwoFingersZoomWhereMultitouchIsReported() {
		float[] together = { 350, 240, 450, 240 };
		float[] apart = { 250, 240, 550, 240 };
		start(IAGameEarth.class, 0);
		Camera camera = GameDriver.field(game, "mCamera");
		float zoom = camera.getZoomFactor();
		driver.twoFingers(together, apart); // the second finger never arrives
		assertEquals(zoom, camera.getZoomFactor(), 0);

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		start(IAGameEarth.class, 0);
		camera = GameDriver.field(game, "mCamera");
		driver.twoFingers(together, apart);
		float zoomedIn = camera.getZoomFactor();
		assertTrue(zoomedIn > zoom);

		// A drag 10 pixels left and up moves the view 40 right and down.
		float x = camera.getCenterX();
		float y = camera.getCenterY();
		driver.touch(MotionEvent.ACTION_DOWN, 400, 240);
		driver.touch(MotionEvent.ACTION_MOVE, 390, 230);
		driver.touch(MotionEvent.ACTION_UP, 390, 230);
		assertEquals(x + 40, camera.getCenterX(), 0.01);
		assertEquals(y + 40, camera.getCenterY(), 0.01);

		driver.twoFingers(apart, together);
		assertTrue(camera.getZoomFactor() < zoomedIn);
	}

	@Test
	public void marsPlaysFromTheLeftAndTheHudPairsEachPlanetWithItsHp() {
		start(IAGameMars.class, 0);
		Planet mars = planet("mars");
		Planet earth = planet("earth");
		tap(mars.getZones().get(0));
		pick(0, 3);
		assertEquals(0, mars.getZones().get(0).getStructure().getTeam());
		assertEquals(85, mars.getMoney(), 0);
		assertEquals(100, earth.getMoney(), 0);

		driver.tapScene(mars.getSilo().getX() + 30, mars.getSilo().getY() + 30);
		pick(1, 2);
		driver.dragScene(480, 270, earth.getSilo().getX() + 30, 270);
		GameDriver.advance(11000);
		assertEquals(195, earth.getVida(), 0);
		assertEquals(200, mars.getVida(), 0);
		assertEquals("HP EARTH:195.0 HP MARS:200.0 Money:" + mars.getMoney(), hud());
	}

	@Test
	public void marsWinsWhenEarthFallsAndLosesBySurrender() {
		start(IAGameMars.class, 0);
		planet("earth").setVida(0);
		GameDriver.advance(100);
		assertTrue(showsImage("mVictoryImage"));
		assertTrue(playing("victoryMusic"));

		start(IAGameMars.class, 0);
		press(KeyEvent.KEYCODE_BACK);
		pick(1, 2);
		assertEquals(0, planet("mars").getVida(), 0);
		assertEquals(200, planet("earth").getVida(), 0);
		GameDriver.advance(100);
		assertTrue(showsImage("mGameOverImage"));
		assertTrue(playing("gameOverMusic"));
	}

	@Test
	public void theComputerUpgradesTheNextStructureOnceTheFirstIsAtLevelThree() {
		start(IAGameEarth.class, 2);
		Planet mars = planet("mars");
		ArrayList<Zone> zones = mars.getZones();
		// Mars keeps its first two zones, both with a missile tower, the first at level 3.
		for (int i = 2; i < zones.size(); i++) {
			zones.get(i).setVida(0);
		}
		GameDriver.advance(100);
		IAPlayer computer = GameDriver.field(game, "iAPlayer");
		computer.buildMissileTower(zones.get(0));
		computer.buildMissileTower(zones.get(1));
		zones.get(0).upgradeStructure(30);
		zones.get(0).upgradeStructure(90);
		mars.setMoney(300);
		GameDriver.advance(40000); // 20 moves, each an upgrade at even odds
		assertTrue(zones.get(1).getStructure().getLevel() > 1);
	}
}
