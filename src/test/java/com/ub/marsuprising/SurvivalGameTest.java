/*
 * Plays survival as a user would, through taps, drags and key presses on the game, and reads the
 * results back from the game's fields by name, its HUD text and the "settings" preferences. start
 * must run first in each test, because every helper reads the current game and driver. Time passes
 * only in GameDriver.advance steps, and until polls a condition in 100 ms steps up to a time
 * limit. Zones and the silo are tapped at their shapes' centres in scene coordinates, while menu
 * items are tapped at fixed screen positions.
 */
package com.ub.marsuprising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ub.marsuprising.model.LaserTower;
import com.ub.marsuprising.model.Misile;
import com.ub.marsuprising.model.MisileTower;
import com.ub.marsuprising.model.Planet;
import com.ub.marsuprising.model.ScoreBoard;
import com.ub.marsuprising.model.SpaceShip;
import com.ub.marsuprising.model.Structure;
import com.ub.marsuprising.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Survival played as a user plays it: taps and drags on the game's view, keys as a user's keys
 * arrive, time passing on the main looper; results read from the game's objects, its HUD and the
 * "settings" preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SurvivalGameTest {

	private BaseGameActivity game;
	private GameDriver driver;
	/**
	 * Name of the game's field that holds the player's planet, "earth" or "mars"; planet() looks
	 * it up by this name.
	 */
	private String planetField;

	private void start() {
		start(SurvivalGameEarth.class, "earth");
	}

	/**
	 * Each call replaces game and driver, and planetField must match the field name the given type
	 * uses for its planet.
	 */
	private void start(Class<? extends BaseGameActivity> type, String planetField) {
		game = Robolectric.buildActivity(type).setup().get();
		driver = new GameDriver(game);
		this.planetField = planetField;
	}

	private Planet planet() {
		return GameDriver.field(game, planetField);
	}

	private ArrayList<SpaceShip> ships() {
		return GameDriver.field(game, "spaceShips");
	}

	private ScoreBoard scoreBoard() {
		return GameDriver.field(game, "scoreBoard");
	}

	private String hud() {
		return scoreBoard().getScoreText().getText();
	}

	private SharedPreferences settings() {
		return game.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private void tap(Shape shape) {
		// Scene coordinates of the shape's centre: its left edge plus half its width, its top plus
		// half its height.
		driver.tapScene(shape.getX() + shape.getWidth() / 2, shape.getY() + shape.getHeight() / 2);
	}

	/** A menu stacks its two 100 px items in the middle of the 800×480 screen. */
	private void tapMenuItem(int index) {
		// The screen centre is y 240, so item 0 spans 140–240 and is hit at 190, and item 1 spans
		// 240–340 and is hit at 290.
		driver.tapScreen(400, 190 + 100 * index);
	}

	private void press(int keyCode) {
		// A key press arrives as a down event followed by an up event, so both are sent.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Lets the game run until the condition holds, at most the given seconds. */
	private static void until(int seconds, BooleanSupplier condition) {
		// The condition is checked before each step, so one that already holds costs no time;
		// until(5, …) allows at most 50 steps of 100 ms before failing.
		for (int waited = 0; !condition.getAsBoolean(); waited += 100) {
			assertTrue("still waiting after " + seconds + " s", waited < seconds * 1000);
			GameDriver.advance(100);
		}
	}

	/** Waits for the first ship to stop at a zone in its range, and returns that zone. */
	private Zone zoneUnderFire() {
		// The list is empty until the first ship spawns at about 4 s.
		until(20, () -> !ships().isEmpty() && ships().get(0).hasObjective());
		return GameDriver.field(ships().get(0), "objectiveStruct");
	}

	private void assertGameOverShown() {
		assertTrue(GameDriver.<Boolean>field(game, "showingEndAnimation"));
		// The end screen appears as a sprite added last to the score board.
		assertTrue(scoreBoard().getLastChild() instanceof Sprite);
	}

	/** A tap on empty space at the top of the screen. */
	private void assertTapEndsTheGame() {
		assertFalse(game.isFinishing());
		// y 5 lies above both menu items, so this tap hits no item.
		driver.tapScreen(400, 5);
		assertTrue(game.isFinishing());
	}

	@Test
	public void shipsComeEvery4sAtRisingLevelStopAndShootZonesStructuresAndThePlanet() {
		start();
		// The first ship spawns at 4 s; the extra 100 ms gives a margin.
		GameDriver.advance(4100);
		assertEquals(1, ships().size());
		SpaceShip first = ships().get(0);
		// The first ship comes at level 2 with 17 health, and the ship 4 s later comes at level 3.
		assertEquals(2, first.getLevel());
		assertEquals(17, first.getVida(), 0);
		float x = first.getX();
		GameDriver.advance(4000);
		assertEquals(2, ships().size());
		assertEquals(3, ships().get(1).getLevel());
		assertTrue(first.getX() < x);

		Zone zone = zoneUnderFire();
		assertTrue(planet().getZones().contains(zone));
		x = first.getX();
		// The ship stops to the right of the planet's right edge and fires from there.
		assertTrue(x > planet().getX() + planet().getWidth());
		// Waits until the zone has taken fire before a tower is built on it.
		until(5, () -> zone.getVida() < 40);
		// A laser tower on the zone under fire: the ship's next shots hit the tower instead.
		tap(zone);
		// Item 1 on an empty zone builds a laser tower.
		tapMenuItem(1);
		Structure tower = zone.getStructure();
		float zoneVida = zone.getVida();
		until(5, () -> tower.getVida() < 30);
		// While the tower loses health the zone keeps its health, and the ship has not moved.
		assertEquals(zoneVida, zone.getVida(), 0);
		assertEquals(x, first.getX(), 0);

		// Up to 150 s for planet damage to reach the HUD; "HP:1" means the health is now between
		// 100 and 199.
		until(150, () -> !hud().startsWith("HP:200.0 "));
		assertTrue(hud(), hud().startsWith("HP:1"));
		assertTrue(planet().getVida() < 200);
	}

	@Test
	public void towersAreBuiltUpgradedAndRecycledFromTheZoneMenus() {
		start();
		Zone zone = planet().getZones().get(0);
		tap(zone);
		assertEquals("Money: 100.0\nCost missile tower: 15\nCost laser tower: 25", hud());
		tapMenuItem(0);
		assertTrue(zone.getStructure() instanceof MisileTower);
		// 100 minus the missile tower's cost of 15 leaves 85.
		assertEquals(85, planet().getMoney(), 0);

		tap(zone);
		assertEquals("Money:85.0  Level:1\nUpgrade:50.0  Recycle:12.5", hud());
		tapMenuItem(0);
		assertEquals(2, zone.getStructure().getLevel());
		// Upgrading costs 50: 85 − 50 = 35.
		assertEquals(35, planet().getMoney(), 0);

		tap(zone);
		tapMenuItem(1);
		// The recycled tower is gone only after the engine has run, so 20 ms pass first.
		GameDriver.advance(20);
		assertNull(zone.getStructure());
		// Recycling the level 2 tower refunds 25: 35 + 25 = 60.
		assertEquals(60, planet().getMoney(), 0);

		tap(zone);
		tapMenuItem(1);
		assertTrue(zone.getStructure() instanceof LaserTower);
		// 60 − 25 for the laser tower leaves 35.
		assertEquals(35, planet().getMoney(), 0);
	}

	@Test
	public void aTowerDestroysAShipAndPointsAndMoneyRise() {
		start();
		Zone zone = zoneUnderFire();
		SpaceShip ship = ships().get(0);
		tap(zone);
		tapMenuItem(1);
		until(20, () -> hud().contains("Points:1.0"));
		assertFalse(ships().contains(ship));
		int spawns = GameDriver.<Integer>field(game, "levelEnemySpaceShips") - 1;
		// Starting money 100, minus 25 for the laser, plus 1.5 per spawn after the first, plus 2
		// per level of the destroyed ship; with 3 spawns and a level 2 ship that is 75 + 3 + 4 =
		// 82.
		float money = 100 - 25 + 1.5f * spawns + 2 * ship.getLevel();
		assertEquals("HP:200.0 Points:1.0 Money:" + money, hud());
	}

	@Test
	public void theSiloLaunchesAMissileAlongTheDrawnPath() {
		start();
		tap(planet().getSilo());
		assertEquals("Money: 100.0\nNuke: 200", hud());
		tapMenuItem(1);
		// Item 1 of the silo menu costs 10: 100 − 10 = 90.
		assertEquals(90, planet().getMoney(), 0);
		// The drag gives the missile its path: from the silo's centre to (200,100), then
		// (400,100), then (400,300).
		driver.dragScene(200, 100, 400, 100, 400, 300);
		ArrayList<Misile> projectiles = GameDriver.field(game, "projectiles");
		assertEquals(1, projectiles.size());
		Misile missile = projectiles.get(0);
		// The player's missiles carry team 0.
		assertEquals(0, missile.getTeam());

		float[] path = { planet().getSilo().getX() + planet().getSilo().getWidth() / 2,
				planet().getSilo().getY() + planet().getSilo().getHeight() / 2, 200, 100, 400, 100, 400, 300 };
		// Each 100 ms sample must lie within 1 unit of the drawn path; the loop ends when the
		// missile is removed or after 10 s.
		for (int waited = 0; waited < 10000 && projectiles.contains(missile); waited += 100) {
			GameDriver.advance(100);
			assertTrue(missile.getCenterX() + "," + missile.getCenterY(), onPath(missile.getCenterX(), missile.getCenterY(), path));
		}
		assertFalse(projectiles.contains(missile));
		// The missile is removed at the last drag point, to within half a unit.
		assertEquals(400, missile.getCenterX(), 0.5);
		assertEquals(300, missile.getCenterY(), 0.5);
	}

	private static boolean onPath(float x, float y, float[] path) {
		// For each segment, the point is projected onto it with t clamped to 0–1 and accepted
		// within 1 unit; for (200,100)–(400,100) and the point (300,100.5), t is 0.5 and the
		// distance is 0.5, so it is on the path.
		for (int i = 0; i + 3 < path.length; i += 2) {
			float dx = path[i + 2] - path[i], dy = path[i + 3] - path[i + 1];
			float t = Math.max(0, Math.min(1, ((x - path[i]) * dx + (y - path[i + 1]) * dy) / (dx * dx + dy * dy)));
			if (Math.hypot(path[i] + t * dx - x, path[i + 1] + t * dy - y) < 1) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void gameOverStoresTheScoreAmongTheTopThreeAndATapEndsTheGame() {
		start();
		// With 3, 2 and 0 stored, a score of 1 takes third place: 3, 2, 1.
		assertScoreOfOneStoredAmong(new float[] { 3, 2, 0 }, "3.0", "2.0", "1.0");
	}

	/** Mars' own survival: the same rules, the score of one now second of the stored three. */
	@Test
	public void marsGameOverStoresTheScoreInItsPlace() {
		start(SurvivalGameMars.class, "mars");
		// Here the score of 1 displaces 0.5, which drops to third: 3, 1, 0.5.
		assertScoreOfOneStoredAmong(new float[] { 3, 0.5f, 0 }, "3.0", "1.0", "0.5");
	}

	/** One ship destroyed by a laser tower that is then recycled, so the score is 1, then defeat. */
	private void assertScoreOfOneStoredAmong(float[] stored, String... shown) {
		// commit writes the stored scores before the game starts comparing against them.
		settings().edit().putFloat("puntos", stored[0]).putFloat("puntos2", stored[1]).putFloat("puntos3", stored[2]).commit();
		Zone zone = zoneUnderFire();
		tap(zone);
		tapMenuItem(1);
		// The laser tower destroys one ship; recycling it afterwards leaves the planet undefended,
		// so it falls with a score of exactly 1.
		until(20, () -> planet().getPoints() > 0);
		tap(zone);
		tapMenuItem(1);
		GameDriver.advance(20);
		assertNull(zone.getStructure());

		// Up to 300 s for the ships to bring the planet's health to zero.
		until(300, () -> planet().getVida() <= 0);
		GameDriver.advance(20);
		assertGameOverShown();
		assertEquals(1, planet().getPoints(), 0);
		// A fresh Options screen shows the three high scores as stored in the preferences.
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		assertEquals(shown[0], ((TextView) options.findViewById(R.id.highScore1)).getText().toString());
		assertEquals(shown[1], ((TextView) options.findViewById(R.id.highScore2)).getText().toString());
		assertEquals(shown[2], ((TextView) options.findViewById(R.id.highScore3)).getText().toString());
		assertTapEndsTheGame();
	}

	@Test
	public void backPausesTheGameUntilResumeAndSurrenderEndsIt() {
		start();
		GameDriver.advance(4100);
		SpaceShip ship = ships().get(0);
		press(KeyEvent.KEYCODE_BACK);
		// The position is taken after the pause, so any movement from here on would show.
		float x = ship.getX();
		// Paused for 8 s: the ship does not move and no new ship spawns, although two would spawn
		// while running.
		GameDriver.advance(8000);
		assertEquals(x, ship.getX(), 0);
		assertEquals(1, ships().size());

		// Item 0 resumes the game: the ship moves again and the next ship arrives within 4 s.
		tapMenuItem(0);
		GameDriver.advance(4000);
		assertTrue(ship.getX() < x);
		assertEquals(2, ships().size());

		press(KeyEvent.KEYCODE_BACK);
		// Item 1 surrenders; a score of 0 is stored under "puntos", and the −1 default would show
		// that nothing was stored.
		tapMenuItem(1);
		assertGameOverShown();
		assertEquals(0, settings().getFloat("puntos", -1), 0);
		assertTapEndsTheGame();
	}

	@Test
	public void aMissileIntoTwoShipsAtOnceExplodesOnceAndItsExplosionTimerGoes() {
		for (Class<? extends BaseGameActivity> type : new Class[] { SurvivalGameEarth.class, SurvivalGameMars.class }) {
			start(type, type == SurvivalGameEarth.class ? "earth" : "mars");
			until(30, () -> ships().size() > 1 && ships().get(0).hasObjective() && ships().get(1).hasObjective());
			SpaceShip first = ships().get(0);
			SpaceShip second = ships().get(1);
			second.setPosition(first.getX(), first.getY()); // both stand still, one on the other
			// A snapshot of the engine's update handlers, so that the handlers registered from
			// here on can be told apart.
			ArrayList<?> engineHandlers = GameDriver.field(game.getEngine(), "mUpdateHandlers");
			ArrayList<Object> before = new ArrayList<Object>(engineHandlers);
			tap(planet().getSilo());
			tapMenuItem(1);
			float x = first.getX() + 20;
			// A vertical drag 20 units right of the stacked ships, from 60 above them to 100
			// below, crosses both at once.
			driver.dragScene(x, first.getY() - 60, x, first.getY() + 100);
			ArrayList<Misile> projectiles = GameDriver.field(game, "projectiles");
			until(15, projectiles::isEmpty);
			// Each ship loses 5 exactly once: 17 → 12 for the level 2 ship and 18 → 13 for the
			// level 3 ship.
			assertEquals(17 - 5, first.getVida(), 0);
			assertEquals(18 - 5, second.getVida(), 0);
			// The timers registered meanwhile, the explosion's among them, are gone once they have run.
			ArrayList<Object> added = new ArrayList<Object>(engineHandlers);
			added.removeAll(before);
			GameDriver.advance(2000);
			// After 2 s none of the handlers added meanwhile is still registered with the engine.
			assertTrue(Collections.disjoint(added, engineHandlers));
		}
	}

	@Test
	public void aLaserTowerAtLevelThreeHitsShipsFartherAwayThanAtLevelOne() {
		start();
		planet().setMoney(1000); // saved up
		// Zone 7 is the zone these distances are checked from.
		Zone zone = planet().getZones().get(7);
		tap(zone);
		tapMenuItem(1);
		Structure tower = zone.getStructure();
		tap(zone);
		// Two upgrades take the tower from level 1 to level 3.
		tapMenuItem(0);
		tap(zone);
		tapMenuItem(0);
		assertEquals(3, tower.getLevel());
		// Waits until the first ship has been hit and is below its starting 17 health.
		until(20, () -> !ships().isEmpty() && ships().get(0).getVida() < 17);
		// Level 1 reaches 170 past the tower's edge, level 3 reaches 220.
		assertTrue(ships().get(0).getX() - tower.getX() - tower.getWidth() > 170);
	}
}
