package com.ub.marsuprising;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.anddev.andengine.engine.camera.Camera;

/**
 * Plays a game screen as a user does: touches go to the game's view in display pixels, and time
 * passes on the main looper, where the engine ticks.
 */
final class GameDriver {

	private final Activity activity;

	GameDriver(Activity activity) {
		this.activity = activity;
	}

	/** Lets the game run for the given milliseconds. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Reads a field of the game's own objects, declared in the class or one of its superclasses. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Display pixels of a scene point, as the camera shows it now. */
	float[] onScreen(float sceneX, float sceneY) {
		Camera camera = field(activity, "mCamera");
		android.util.DisplayMetrics display = activity.getResources().getDisplayMetrics();
		return new float[] {
				(sceneX - camera.getMinX()) / camera.getWidth() * display.widthPixels,
				(sceneY - camera.getMinY()) / camera.getHeight() * display.heightPixels };
	}

	/** A tap at display pixels: HUD and menus take these as camera coordinates at zoom 1. */
	void tapScreen(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap on a point of the scene. */
	void tapScene(float sceneX, float sceneY) {
		float[] p = onScreen(sceneX, sceneY);
		tapScreen(p[0], p[1]);
	}

	/** One finger down on the first scene point, moved through the others and lifted on the last. */
	void dragScene(float... scenePoints) {
		float[] p = onScreen(scenePoints[0], scenePoints[1]);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 2; i < scenePoints.length; i += 2) {
			p = onScreen(scenePoints[i], scenePoints[i + 1]);
			touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
		}
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Two fingers in display pixels, each given as {x0, y0, x1, y1}: finger 0 goes down, then
	 * finger 1; both move from their start to their end points in one move, then lift.
	 */
	void twoFingers(float[] start, float[] end) {
		twoFingerEvent(MotionEvent.ACTION_DOWN, 1, start);
		twoFingerEvent(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, start);
		twoFingerEvent(MotionEvent.ACTION_MOVE, 2, end);
		twoFingerEvent(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, end);
		twoFingerEvent(MotionEvent.ACTION_UP, 1, end);
	}

	private void twoFingerEvent(int action, int pointers, float[] xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}
}
