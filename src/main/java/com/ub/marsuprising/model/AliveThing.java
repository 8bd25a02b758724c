/*
 * Wraps an animated sprite with a team number and a health value, vida, and takes damage through
 * Atacable. The two constructors differ only in whether tile width and height are given.
 */
package com.ub.marsuprising.model;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AliveThing extends AnimatedSprite implements Atacable {

	private float vida;
	private int team;

	public AliveThing(final float pX, final float pY,
			final TiledTextureRegion pTiledTextureRegion, int team, float vida) {
		super(pX, pY, pTiledTextureRegion);
		this.team = team;
		this.vida = vida;
	}

	public AliveThing(final float pX, final float pY, final float pTileWidth,
			final float pTileHeight,
			final TiledTextureRegion pTiledTextureRegion, int team, float vida) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion);
		this.team = team;
		this.vida = vida;
	}
	
	// getters & setters
	public float getVida() {
		return this.vida;
	}

	public void setVida(float vida) {
		this.vida = vida;
	}

	public int getTeam() {
		return team;
	}

	public void setTeam(int team) {
		this.team = team;
	}

	@Override
	public void receiveDamage(float damage) {
		// Applies no floor, so vida can go below zero, and negative damage raises it.
		vida -= damage;
	}

	@Override
	public float recycle() {
		return 0;
	}

}
