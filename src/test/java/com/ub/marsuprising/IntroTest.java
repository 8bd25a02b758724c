/*
 * Runs the splash screen until it has filled its progress bar, started the main menu and finished.
 * It then builds that menu from the captured intent and checks two things the menu sets: the
 * stored "initialized" flag and the music volume. The volume is checked under two ringer modes,
 * normal and vibrate. The menu's labels are printed to standard output along the way.
 */
package com.ub.marsuprising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Intro fills its bar, waits out its splash and opens the main menu, whose buttons are
 * printed (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void splashFillsTheBarAndOpensTheMainMenu() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
		ProgressBar bar = intro.get().findViewById(R.id.progressbar_Horizontal);
		Intent next = null;
		// Each pass sleeps 50 ms of real time and then drains the main looper. The loop ends once
		// an intent was caught, the bar reads 100 and Intro is finishing, or after 300 passes; on
		// a timeout the assertions below fail.
		for (int waited = 0; waited < 15000 && (next == null || bar.getProgress() < 100 || !intro.get().isFinishing()); waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity takes the intent off the shadow's queue, so it is read only
			// until the first one arrives and then kept.
			if (next == null) {
				next = shadowOf(intro.get()).getNextStartedActivity();
			}
		}
		assertEquals(100, bar.getProgress());
		assertEquals(MarsUprisingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.get().isFinishing());

		MarsUprisingActivity menu = Robolectric.buildActivity(MarsUprisingActivity.class, next).setup().get();
		// The expected volume uses integer division; a maximum of 15 gives 5.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(menu.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("initialized", false));
		System.out.println("Main menu:");
		print((ViewGroup) menu.findViewById(android.R.id.content));

		// The same menu built under vibrate mode and without the intent mutes the music stream
		// instead.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Robolectric.buildActivity(MarsUprisingActivity.class).setup();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Walks the tree depth first. Buttons are TextViews, so their labels print; views that are
	 * neither TextView nor ViewGroup are skipped.
	 */
	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				System.out.println("  [" + ((TextView) child).getText() + "]");
			} else if (child instanceof ViewGroup) {
				print((ViewGroup) child);
			}
		}
	}
}
