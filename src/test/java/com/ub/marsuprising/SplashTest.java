/*
 * Drives each planet-selection screen through its splash into the running game, under Robolectric
 * on an 800×480 landscape configuration. Each test builds a selection activity, clicks a planet
 * button and passes the started intent to throughSplash. throughSplash checks that the splash
 * starts nothing before 3.5 s, has finished and started its game by 4.5 s, then builds that game
 * and checks that its scene and score board exist. hud lets the engine tick so that the game's
 * update has written the HUD text the tests inspect.
 */
package com.ub.marsuprising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.ub.marsuprising.model.ScoreBoard;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The planet selections open the splash screens, and each splash opens its game after its
 * countdown, loaded and running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SplashTest {

	/** Runs the splash started by the intent and returns the game it opens, with the game started. */
	private static BaseGameActivity throughSplash(Intent splashIntent, Class<?> splash, Class<?> game) {
		// Catches a button that leads to the wrong planet's splash before any time is spent.
		assertEquals(splash.getName(), splashIntent.getComponent().getClassName());
		Activity splashScreen = Robolectric.buildActivity(splash.asSubclass(Activity.class), splashIntent).setup().get();
		// Brackets the countdown: nothing has started by 3500 ms, but by 4500 ms the splash has
		// finished and started its game.
		GameDriver.advance(3500);
		// peek leaves the started intent queued, so the get below still receives it.
		assertEquals(null, shadowOf(splashScreen).peekNextStartedActivity());
		GameDriver.advance(1000);
		assertTrue(splashScreen.isFinishing());
		Intent gameIntent = shadowOf(splashScreen).getNextStartedActivity();
		assertEquals(game.getName(), gameIntent.getComponent().getClassName());
		BaseGameActivity started = Robolectric.buildActivity(game.asSubclass(BaseGameActivity.class), gameIntent).setup().get();
		// These fields are read by name, so renaming mMainScene or scoreBoard in the game breaks
		// these checks.
		Scene scene = GameDriver.field(started, "mMainScene");
		assertNotNull(scene);
		assertNotNull(GameDriver.field(started, "scoreBoard"));
		return started;
	}

	/** The HUD text after the engine has run a moment: it is written by the game's update. */
	private static String hud(BaseGameActivity game) {
		// 100 ms covers several engine ticks of about 16 ms each, so the update has run at least
		// once.
		GameDriver.advance(100);
		return GameDriver.<ScoreBoard>field(game, "scoreBoard").getScoreText().getText();
	}

	@Test
	public void aiSelectionPicksDifficultyAndOpensTheGame() {
		// Row i pairs the splash with the game it must open; buttons[i] is the planet button that
		// leads to row i.
		Class<?>[][] planets = { { SplashIAGameEarth.class, IAGameEarth.class }, { SplashIAGameMars.class, IAGameMars.class } };
		int[] buttons = { R.id.PlanetaTierra, R.id.PlanetaMarte };
		for (int i = 0; i < 2; i++) {
			PlanetSelectionAI selection = Robolectric.buildActivity(PlanetSelectionAI.class).setup().get();
			selection.findViewById(buttons[i]).performClick();
			AlertDialog difficulties = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// The planet click opens a dialog with three difficulties; item 2 is the last.
			assertEquals(3, difficulties.getListView().getCount());
			shadowOf(difficulties).clickOnItem(2);
			assertTrue(selection.isFinishing());
			BaseGameActivity game = throughSplash(shadowOf(selection).getNextStartedActivity(), planets[i][0], planets[i][1]);
			// The chosen index travels as an int extra under IAGameEarth's key for Mars too; the
			// -1 default would show that the extra is missing.
			assertEquals(2, game.getIntent().getIntExtra(IAGameEarth.KEY_DIFFICULTY, -1));
			assertTrue(hud(game).startsWith("HP EARTH:200"));
		}
	}

	@Test
	public void survivalSelectionOpensTheGame() {
		Class<?>[][] planets = { { SplashSurvivalGameEarth.class, SurvivalGameEarth.class }, { SplashSurvivalGameMars.class, SurvivalGameMars.class } };
		int[] buttons = { R.id.PlanetaTierra, R.id.PlanetaMarte };
		for (int i = 0; i < 2; i++) {
			PlanetSelectionSurvival selection = Robolectric.buildActivity(PlanetSelectionSurvival.class).setup().get();
			selection.findViewById(buttons[i]).performClick();
			// Survival has no difficulty dialog: the click alone finishes the selection and starts
			// the splash.
			assertTrue(selection.isFinishing());
			BaseGameActivity game = throughSplash(shadowOf(selection).getNextStartedActivity(), planets[i][0], planets[i][1]);
			assertTrue(hud(game).startsWith("HP:"));
		}
	}
}
