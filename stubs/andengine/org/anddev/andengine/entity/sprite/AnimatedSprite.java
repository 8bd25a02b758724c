// Stand-in for AndEngine's AnimatedSprite: a sprite that steps through the tiles of a tiled region.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Without an explicit size the sprite is one tile big. An animation shows each frame for its
 * duration in milliseconds; a loop count of 0 plays the frames once, -1 forever. When a finite
 * animation ends, the last frame stays and the listener is told.
 */
public class AnimatedSprite extends Sprite {

	private static final int LOOP_CONTINUOUS = -1;

	private int mCurrentTileIndex;
	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mLoopCount;
	private int mLoopsPlayed;
	private long mAnimationMillis;
	private float mPendingMillis;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		this(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	public AnimatedSprite(final float pX, final float pY, final float pTileWidth, final float pTileHeight, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion);
	}

	/** Every tile in turn, each for pFrameDurationEach ms, forever. */
	public void animate(final long pFrameDurationEach) {
		final long[] durations = new long[((TiledTextureRegion) this.mTextureRegion).getTileCount()];
		java.util.Arrays.fill(durations, pFrameDurationEach);
		this.animate(durations);
	}

	/** Tiles 0, 1, 2 ... with the given durations, forever. */
	public void animate(final long[] pFrameDurations) {
		this.animate(pFrameDurations, 0, pFrameDurations.length - 1, true);
	}

	/** Tiles pFirstTileIndex to pLastTileIndex with the given durations. */
	public void animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
		final int[] frames = new int[pLastTileIndex - pFirstTileIndex + 1];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = pFirstTileIndex + i;
		}
		this.animate(pFrameDurations, frames, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount, final IAnimationListener pAnimationListener) {
		if (pFrameDurations.length != pFrames.length) {
			throw new IllegalArgumentException("pFrameDurations must have as many entries as pFrames.");
		}
		this.mFrameDurations = pFrameDurations;
		this.mFrames = pFrames;
		this.mLoopCount = pLoopCount;
		this.mLoopsPlayed = 0;
		this.mAnimationMillis = 0;
		this.mPendingMillis = 0;
		this.mAnimationListener = pAnimationListener;
		this.mAnimationRunning = true;
		this.mCurrentTileIndex = pFrames[0];
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (this.mAnimationRunning) {
			this.mPendingMillis += pSecondsElapsed * 1000;
			final long millis = (long) this.mPendingMillis;
			this.mPendingMillis -= millis;
			this.advanceAnimation(millis);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	private void advanceAnimation(final long pMillis) {
		long total = 0;
		for (final long duration : this.mFrameDurations) {
			total += duration;
		}
		this.mAnimationMillis += pMillis;
		while (total > 0 && this.mAnimationMillis >= total) {
			if (this.mLoopCount != LOOP_CONTINUOUS && this.mLoopsPlayed >= this.mLoopCount) {
				this.mAnimationRunning = false;
				this.mCurrentTileIndex = this.mFrames[this.mFrames.length - 1];
				if (this.mAnimationListener != null) {
					// The listener may start a new animation.
					this.mAnimationListener.onAnimationEnd(this);
				}
				return;
			}
			this.mAnimationMillis -= total;
			this.mLoopsPlayed++;
		}
		long frameEnd = 0;
		for (int i = 0; i < this.mFrames.length; i++) {
			frameEnd += this.mFrameDurations[i];
			if (this.mAnimationMillis < frameEnd) {
				this.mCurrentTileIndex = this.mFrames[i];
				return;
			}
		}
	}

	public interface IAnimationListener {
		public void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}
}
