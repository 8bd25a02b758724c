// Stand-in for AndEngine's PathModifier: moves an entity along the points of a Path within a duration.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * The entity's position follows the path at the pace the ease function gives (constant speed with
 * EaseLinear) and reaches the last point when the duration is over. Waypoint i is the segment from
 * point i to point i + 1: the listener hears onPathStarted, then onPathWaypointStarted and
 * onPathWaypointFinished for each segment in turn, then onPathFinished.
 */
public class PathModifier implements IEntityModifier {

	private final float mDuration;
	private final Path mPath;
	private final IEntityModifierListener mEntityModifierListener;
	private final IPathModifierListener mPathModifierListener;
	private final IEaseFunction mEaseFunction;
	private final float[] mDistances;

	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;
	private boolean mRemoveWhenFinished;
	private int mWaypoint;

	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pEntityModifierListener, final IPathModifierListener pPathModifierListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mPath = pPath;
		this.mEntityModifierListener = pEntityModifierListener;
		this.mPathModifierListener = pPathModifierListener;
		this.mEaseFunction = pEaseFunction;
		this.mDistances = pPath.getDistances();
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public boolean isRemoveWhenFinished() {
		return this.mRemoveWhenFinished;
	}

	public void setRemoveWhenFinished(final boolean pRemoveWhenFinished) {
		this.mRemoveWhenFinished = pRemoveWhenFinished;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return;
		}
		final int segments = this.mPath.mSize - 1;
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathStarted(this, pEntity);
				if (segments > 0) {
					this.mPathModifierListener.onPathWaypointStarted(this, pEntity, 0);
				}
			}
		}
		this.mSecondsElapsed = Math.min(this.mSecondsElapsed + pSecondsElapsed, this.mDuration);
		final float percentage = this.mDuration > 0 ? this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration) : 1;
		final boolean done = this.mSecondsElapsed >= this.mDuration;
		final float[] distances = this.mDistances;
		final float distance = percentage * distances[distances.length - 1];

		while (this.mWaypoint < segments && (done || distance >= distances[this.mWaypoint + 1])) {
			if (this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathWaypointFinished(this, pEntity, this.mWaypoint);
			}
			this.mWaypoint++;
			if (this.mWaypoint < segments && this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathWaypointStarted(this, pEntity, this.mWaypoint);
			}
		}

		if (this.mWaypoint < segments) {
			final int i = this.mWaypoint;
			final float length = distances[i + 1] - distances[i];
			final float t = length > 0 ? (distance - distances[i]) / length : 0;
			((Entity) pEntity).setPosition(this.mPath.mXs[i] + t * (this.mPath.mXs[i + 1] - this.mPath.mXs[i]), this.mPath.mYs[i] + t * (this.mPath.mYs[i + 1] - this.mPath.mYs[i]));
		} else if (this.mPath.mSize > 0) {
			((Entity) pEntity).setPosition(this.mPath.mXs[this.mPath.mSize - 1], this.mPath.mYs[this.mPath.mSize - 1]);
		}

		if (done) {
			this.mFinished = true;
			if (this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathFinished(this, pEntity);
			}
			if (this.mEntityModifierListener != null) {
				this.mEntityModifierListener.onModifierFinished(this, pEntity);
			}
		}
	}

	/** Points added with to(x, y), up to the capacity given at construction, before a PathModifier takes the path. */
	public static class Path {

		private final float[] mXs;
		private final float[] mYs;
		private int mSize;

		public Path(final int pCapacity) {
			this.mXs = new float[pCapacity];
			this.mYs = new float[pCapacity];
		}

		public Path to(final float pX, final float pY) {
			this.mXs[this.mSize] = pX;
			this.mYs[this.mSize] = pY;
			this.mSize++;
			return this;
		}

		public int getSize() {
			return this.mSize;
		}

		public float getLength() {
			return this.mSize == 0 ? 0 : this.getDistances()[this.mSize - 1];
		}

		/** Distance along the path from the first point to each point. */
		private float[] getDistances() {
			final float[] distances = new float[Math.max(this.mSize, 1)];
			for (int i = 1; i < this.mSize; i++) {
				final float dX = this.mXs[i] - this.mXs[i - 1];
				final float dY = this.mYs[i] - this.mYs[i - 1];
				distances[i] = distances[i - 1] + (float) Math.sqrt(dX * dX + dY * dY);
			}
			return distances;
		}
	}

	public interface IPathModifierListener {
		public void onPathStarted(PathModifier pPathModifier, IEntity pEntity);

		public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		public void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
	}
}
