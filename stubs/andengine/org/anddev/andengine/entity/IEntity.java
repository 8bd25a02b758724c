// Stand-in for AndEngine's IEntity: the calls the game makes through this type. Entity is the only implementation.
package org.anddev.andengine.entity;

public interface IEntity {

	public void attachChild(IEntity pEntity);

	public void setRotation(float pRotation);

	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

	/** The point a chasing camera centres on. */
	public float[] getSceneCenterCoordinates();
}
