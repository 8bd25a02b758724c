/*
 * Drives the menu screens by clicking their views. Each test reads which activity a click started
 * from the Robolectric shadow, then checks class names, dialog text, scores in the "settings"
 * preferences and shown strings. Screens that finish after a click are rebuilt before the next
 * check.
 */
package com.ub.marsuprising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu screens, driven through their views as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Each call takes the next intent off the shadow's queue, so successive calls see successive
	 * starts. It throws NullPointerException if nothing was started.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainMenuOpensEachScreen() {
		ActivityController<MarsUprisingActivity> controller = Robolectric.buildActivity(MarsUprisingActivity.class).setup();
		MarsUprisingActivity menu = controller.get();
		menu.findViewById(R.id.unJugador).performClick();
		assertEquals(OnePlayer.class.getName(), next(menu));
		menu.findViewById(R.id.ayuda).performClick();
		assertEquals(Help.class.getName(), next(menu));
		// The two-player button starts no activity; it shows a dialog instead.
		menu.findViewById(R.id.dosJugadores).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Coming soon", ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());

		menu.findViewById(R.id.opciones).performClick();
		// Options is started for a result. Handing back result code 0 with no data makes the menu
		// finish and start a fresh copy of itself.
		Intent options = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(Options.class.getName(), options.getComponent().getClassName());
		shadowOf(menu).receiveResult(options, 0, null);
		assertTrue(menu.isFinishing());
		assertEquals(MarsUprisingActivity.class.getName(), next(menu));
	}

	@Test
	public void onePlayerOpensEitherPlanetSelection() {
		OnePlayer onePlayer = Robolectric.buildActivity(OnePlayer.class).setup().get();
		onePlayer.findViewById(R.id.IAmodo).performClick();
		assertEquals(PlanetSelectionAI.class.getName(), next(onePlayer));
		assertTrue(onePlayer.isFinishing());
		// The first OnePlayer finished after its click, so a new one is built for the other
		// button.
		onePlayer = Robolectric.buildActivity(OnePlayer.class).setup().get();
		onePlayer.findViewById(R.id.Survivalmodo).performClick();
		assertEquals(PlanetSelectionSurvival.class.getName(), next(onePlayer));
		assertTrue(onePlayer.isFinishing());
	}

	@Test
	public void optionsShowsAndResetsScoresAndSwitchesLanguage() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		assertEquals("0.0", ((TextView) options.findViewById(R.id.highScore1)).getText().toString());
		SharedPreferences settings = options.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// commit writes at once. The Options screen shows scores as read when it is created, so a
		// second screen is built to see them.
		settings.edit().putFloat("puntos", 30).putFloat("puntos2", 20).putFloat("puntos3", 10).commit();
		options = Robolectric.buildActivity(Options.class).setup().get();
		assertEquals("30.0", ((TextView) options.findViewById(R.id.highScore1)).getText().toString());
		assertEquals("20.0", ((TextView) options.findViewById(R.id.highScore2)).getText().toString());
		assertEquals("10.0", ((TextView) options.findViewById(R.id.highScore3)).getText().toString());

		options.findViewById(R.id.button1).performClick();
		assertEquals("0.0", ((TextView) options.findViewById(R.id.highScore1)).getText().toString());
		// The -1 default tells a stored zero apart from a removed key.
		assertEquals(0f, settings.getFloat("puntos", -1), 0f);
		assertEquals(0f, settings.getFloat("puntos3", -1), 0f);

		ListView languages = options.findViewById(R.id.listLanguage);
		// Picking the item at position 1 finishes Options and starts a restart intent. The screen
		// rebuilt from that intent shows Spanish labels.
		languages.performItemClick(null, 1, 1);
		assertTrue(options.isFinishing());
		Intent restart = shadowOf(options).getNextStartedActivity();
		options = Robolectric.buildActivity(Options.class, restart).setup().get();
		assertEquals("Reiniciar", ((Button) options.findViewById(R.id.button1)).getText().toString());
		assertEquals("Español", ((ListView) options.findViewById(R.id.listLanguage)).getItemAtPosition(1));
	}

	@Test
	public void helpOpensInstructionsAndAbout() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		help.findViewById(R.id.About).performClick();
		Intent about = shadowOf(help).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About aboutScreen = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals(aboutScreen.getString(R.string.AboutText), ((TextView) aboutScreen.findViewById(R.id.AboutText1)).getText().toString());
		help.findViewById(R.id.Instruccions).performClick();
		Intent instructions = shadowOf(help).getNextStartedActivity();
		assertEquals(Instruccions.class.getName(), instructions.getComponent().getClassName());
		Instruccions screen = Robolectric.buildActivity(Instruccions.class, instructions).setup().get();
		// Both instruction texts must carry exactly one underline span each.
		for (int id : new int[] { R.id.InstruccionsText1, R.id.InstruccionsText3 }) {
			Spanned text = (Spanned) ((TextView) screen.findViewById(id)).getText();
			assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
		}
	}
}
