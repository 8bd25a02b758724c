// Stand-in for AndEngine's BaseGameActivity: an Activity that sets up an Engine and its scene and runs it while resumed.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;

/**
 * onCreate asks for the engine (onLoadEngine). The first onResume loads the resources, the scene
 * (which the engine then shows) and calls onLoadComplete. Every resume calls onResumeGame, which
 * starts the engine; every pause calls onPauseGame, which stops it.
 *
 * The window is full screen without a title bar, as the game's EngineOptions ask. The content view
 * is a plain View that hands its MotionEvents to the engine; its surface is its own size, or the
 * display's size while it has not been laid out.
 */
public abstract class BaseGameActivity extends Activity {

	protected Engine mEngine;
	private boolean mGameLoaded;

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onLoadEngine();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(new View(this) {
			@Override
			public boolean onTouchEvent(final MotionEvent pEvent) {
				final DisplayMetrics display = this.getResources().getDisplayMetrics();
				final float width = this.getWidth() > 0 ? this.getWidth() : display.widthPixels;
				final float height = this.getHeight() > 0 ? this.getHeight() : display.heightPixels;
				BaseGameActivity.this.mEngine.onTouch(pEvent, width, height);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.mGameLoaded) {
			this.mGameLoaded = true;
			this.onLoadResources();
			this.mEngine.setScene(this.onLoadScene());
			this.onLoadComplete();
		}
		this.onResumeGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.onPauseGame();
	}

	public void onResumeGame() {
		this.mEngine.start();
	}

	public void onPauseGame() {
		this.mEngine.stop();
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}
}
