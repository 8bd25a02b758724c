// Stand-in for AndEngine's IEntityModifier: something that changes an entity over time, run by the entity's updates.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public interface IEntityModifier {

	public void onUpdate(float pSecondsElapsed, IEntity pEntity);

	public boolean isFinished();

	public boolean isRemoveWhenFinished();

	public interface IEntityModifierListener {
		public void onModifierFinished(IEntityModifier pEntityModifier, IEntity pEntity);
	}
}
