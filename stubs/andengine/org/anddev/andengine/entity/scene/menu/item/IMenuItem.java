// Stand-in for AndEngine's IMenuItem: an entry of a MenuScene, told apart by its ID.
package org.anddev.andengine.entity.scene.menu.item;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;

public interface IMenuItem extends IEntity, ITouchArea {

	public int getID();

	public float getWidth();

	public float getHeight();

	public void setPosition(float pX, float pY);
}
