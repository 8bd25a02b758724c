package com.ub.marsuprising.model;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;

/**
 * Thin green bar above an AliveThing. It attaches itself to the scene when created.
 */
public class HPBar extends Rectangle {

	private Scene mMainScene;

	private AliveThing aliveThing;

	private float maxVida;

	public HPBar(AliveThing aliveThing, Scene mainScene, float maxVida) {
		super(aliveThing.getX(), aliveThing.getY() - 15, aliveThing.getWidth(),
				2);
		this.setColor(0.0f, 0.7f, 0.0f, 1.0f);
		this.mMainScene = mainScene;
		this.aliveThing = aliveThing;
		this.maxVida = maxVida;
		mainScene.attachChild(this);
	}

	public void updateHPBar() {
		// The bar does not follow the sprite by itself. Call this whenever the sprite moves or its
		// vida changes.
		this.setPosition(aliveThing.getX(), aliveThing.getY() - 15);
		// Width is proportional to remaining health. For example, vida 50 of maxVida 100 on a
		// 32-wide sprite gives 16; vida below zero gives 0. maxVida must not be zero.
		this.setWidth(Math.max(0f, aliveThing.getVida() / this.maxVida)
				* aliveThing.getWidth());
	}

	public void eraseBar() {
		this.detachSelf();
	}

	public void setMaxVida(float maxVida) {
		this.maxVida = maxVida;
	}

	public void setAliveThing(AliveThing aliveThing) {
		this.aliveThing = aliveThing;
	}

}
