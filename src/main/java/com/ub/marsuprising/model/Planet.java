/*
 * Holds a team's planet with its money, points, zones, silo and a count of spaceships. Everything
 * here is stored state, changed through plain setters or add and subtract calls.
 */
package com.ub.marsuprising.model;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Planet extends AliveThing {
	
	private ArrayList<Zone> zones;
	private Silo silo;
	private float money;
	private float points;
	private int spaceShipCount;
	/**
	 * Only reported by getMaxSpaceShips; addSpaceShipCount does not check it.
	 */
	private final int MAX_SPACESHIPS = 8;
	
	public Planet(float pX, float pY, float pTileWidth, float pTileHeight, TiledTextureRegion pTiledTextureRegion, float money, int team, float vida) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, team, vida);
		this.money = money;
		zones = new ArrayList<Zone>();
		points = 0;
		spaceShipCount = 0;
	}
	
	public Planet(float pX,float pY, TiledTextureRegion mPlanetAnimated, float money, int team, float vida) {
		super(pX, pY, mPlanetAnimated, team, vida);
		this.money = money;
		zones = new ArrayList<Zone>();
		points = 0;
		spaceShipCount = 0;
	}

	@Override
	public float recycle() {
		// A planet yields nothing when recycled.
		return 0;
	}

	public void setZones(ArrayList<Zone> zones) {
		this.zones = zones;
	}

	public ArrayList<Zone> getZones() {
		return zones;
	}

	public void setSilo(Silo silo) {
		this.silo = silo;
	}

	public Silo getSilo() {
		return silo;
	}
	
	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public void setPoints(long p) {
		// The long is widened to the float field.
		this.points = p;
	}
	public float getPoints() {
		return points;
	}
	public void addPoints(long p){
		this.points += p;
	}

	public void addMoney(float m){
		this.money += m;
	}
	
	public void substractMoney(float m){
		// There is no lower bound, so money can go negative.
		this.money -= m;
	}
	
	public void removeSpaceShipCount(){
		this.spaceShipCount--;
	}
	
	public void addSpaceShipCount(){
		this.spaceShipCount++;
	}
	
	public int getSpaceShipCount() {
		return spaceShipCount;
	}

	public void setSpaceShipCount(int spaceShipCount) {
		this.spaceShipCount = spaceShipCount;
	}

	public int getMaxSpaceShips() {
		return MAX_SPACESHIPS;
	}
}
