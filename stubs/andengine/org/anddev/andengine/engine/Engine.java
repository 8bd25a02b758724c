// Stand-in for AndEngine's Engine: runs the game's updates on the main thread's Looper and hands touches to the scene.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * While started, the engine ticks about every 16 ms on the main Looper with the seconds that
 * SystemClock.uptimeMillis() says have passed since the last tick (under Robolectric: idle the main
 * looper). A tick runs the runnables queued with runOnUpdateThread, the engine's update handlers,
 * the scene, then the camera (which updates its HUD).
 *
 * Touches are handled at once, on the thread that delivers them. Only the first pointer (ID 0) is
 * delivered unless a MultiTouchController was set.
 */
public class Engine {

	private static final long TICK_MILLIS = 16;

	private final Camera mCamera;
	private Scene mScene;
	private MultiTouchController mTouchController;

	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();

	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	private long mLastTickMillis;
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			final float secondsElapsed = (now - Engine.this.mLastTickMillis) / 1000f;
			Engine.this.mLastTickMillis = now;
			Engine.this.onUpdate(secondsElapsed);
			if (Engine.this.mRunning) {
				Engine.this.mHandler.postDelayed(this, TICK_MILLIS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions.getCamera();
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastTickMillis = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MILLIS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public void setTouchController(final MultiTouchController pTouchController) {
		this.mTouchController = pTouchController;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() {
		return this.mMusicManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/** Runs pRunnable at the start of the next tick. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mUpdateThreadRunnables.add(pRunnable);
	}

	public void onUpdate(final float pSecondsElapsed) {
		final ArrayList<Runnable> runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
		this.mUpdateThreadRunnables.clear();
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
			if (this.mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		if (this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
		this.mCamera.onUpdate(pSecondsElapsed);
	}

	/**
	 * pSurfaceWidth and pSurfaceHeight are the size of the view the MotionEvent's coordinates are
	 * in; the view's whole surface shows the camera.
	 */
	public void onTouch(final MotionEvent pMotionEvent, final float pSurfaceWidth, final float pSurfaceHeight) {
		if (this.mScene == null) {
			return;
		}
		switch (pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				this.onTouch(TouchEvent.ACTION_DOWN, pMotionEvent.getActionIndex(), pMotionEvent, pSurfaceWidth, pSurfaceHeight);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.onTouch(TouchEvent.ACTION_UP, pMotionEvent.getActionIndex(), pMotionEvent, pSurfaceWidth, pSurfaceHeight);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
					this.onTouch(TouchEvent.ACTION_MOVE, i, pMotionEvent, pSurfaceWidth, pSurfaceHeight);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
					this.onTouch(TouchEvent.ACTION_CANCEL, i, pMotionEvent, pSurfaceWidth, pSurfaceHeight);
				}
				break;
		}
	}

	private void onTouch(final int pAction, final int pPointerIndex, final MotionEvent pMotionEvent, final float pSurfaceWidth, final float pSurfaceHeight) {
		final int pointerID = pMotionEvent.getPointerId(pPointerIndex);
		if (pointerID != 0 && this.mTouchController == null) {
			return;
		}
		final TouchEvent touchEvent = new TouchEvent(pAction, pointerID,
				pMotionEvent.getX(pPointerIndex) / pSurfaceWidth, pMotionEvent.getY(pPointerIndex) / pSurfaceHeight, pMotionEvent);
		this.mScene.onSceneTouchEvent(this.mCamera, touchEvent);
	}
}
