/*
 * A basic structure with a range that multiplies its cost on each upgrade and returns three
 * quarters of its cost when recycled.
 */
package com.ub.marsuprising.model;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Tower extends Structure{

	public Tower(float pX, float pY, float pTileWidth, float pTileHeight,
			TiledTextureRegion pTiledTextureRegion, float cost, float damage, float range, int team, float vida) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, cost, damage, team, vida);
		this.range = range;
	}
	
	public void upgrade(){
		// Cost is multiplied by the new level, so a cost of 25 becomes 50 when level goes from 1
		// to 2.
		level++;
		cost*=level;
	}

	// ---------------------------------------------
	// VARIABLES
	// ---------------------------------------------
	protected float range;

	@Override
	public float recycle() {
		return cost*0.75f;
	}

	
}
