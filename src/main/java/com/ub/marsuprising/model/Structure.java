package com.ub.marsuprising.model;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Building that stands on a Zone, the base of Tower and SpacePort. It has a cost, a damage and a
 * level that starts at 1; the subclasses raise them when upgraded.
 */
public class Structure extends AliveThing {

	protected float cost;
	protected float damage;
	protected int level;

	public Structure(float pX, float pY, float pTileWidth, float pTileHeight,
			TiledTextureRegion pTiledTextureRegion, float cost, float damage, int team, float vida) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, team, vida);
		this.cost = cost;
		this.damage = damage;
		this.level = 1;
	}

	// getters & setters
	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public float getDamage() {
		return damage;
	}

	public void setDamage(float damage) {
		this.damage = damage;
	}

	public int getLevel() {
		return level;
	}

}
