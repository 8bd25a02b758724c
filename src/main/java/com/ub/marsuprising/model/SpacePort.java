/*
 * A structure that, while producing, runs a repeating scene timer which spends planet money to
 * launch SpaceShip entities toward a target x. startSending builds and registers that timer,
 * stopSending and unRegisterTimeProducing unregister it and clear production, and changeProducing
 * toggles between the two. upgrade raises the level and shortens the timer period, applying the
 * new period at once to a running timer. The scene, ship list and missile list are shared with
 * every ship it creates.
 */
package com.ub.marsuprising.model;

import android.util.Log;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class SpacePort extends Structure{
	public SpacePort(float pX, float pY, float pTileWidth, float pTileHeight,
			TiledTextureRegion pTiledTextureRegion, float cost, float damage,
			boolean production, int team, float vida, Scene mMainScene, Engine mEngine, ArrayList<SpaceShip> spaceShips,
			float toX, TiledTextureRegion mSpaceShipTiledTextureRegion, Planet planet, Planet enemyPlanet, ArrayList<Misile> blasters, TiledTextureRegion mBlastersTiledTextureRegion, Sound shootingBlast) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, cost, damage, team, vida);
		this.production = production;
		
		this.mMainScene = mMainScene;
		this.mEngine = mEngine;
		
		this.toX = toX;
		this.mSpaceShipTiledTextureRegion = mSpaceShipTiledTextureRegion;
		
		this.planet = planet;
		this.enemyPlanet = enemyPlanet;
		
		this.blasters = blasters;
		this.mBlastersTiledTextureRegion = mBlastersTiledTextureRegion;
		
		this.shootingBlast = shootingBlast;

		this.spaceShips = spaceShips;
		
		sending = null;
		
		// Only a port built with production set starts its timer here; Zone builds its ports with
		// production false.
		if(this.production)
			startSending();
	}
	
	public void startSending(){
		// Any existing timer is unregistered first so two timers never launch ships at once;
		// stopping it also clears production.
		if(sending!=null){
			try{
				stopSending();
			}catch(Exception e){}
		}
		sending = new TimerHandler(cooldown, true, new ITimerCallback() 
		{

			@Override
			public void onTimePassed(
					TimerHandler pTimerHandler) {
				// A ship is launched only when the planet holds at least level money and is below
				// its ship cap; otherwise the tick does nothing and the timer fires again after
				// cooldown.
				if(planet.getMoney()>=getLevel() && planet.getSpaceShipCount()<planet.getMaxSpaceShips()){
					// Travel duration is one unit per 20 pixels of horizontal distance, e.g. a
					// port at x 100 sending to x 900 gives 40.
					float distanceX = Math.abs((getX()-toX)/20f);
					// The ship gets damage plus level, vida of level times 15 and the port's
					// level, so each upgrade makes later ships stronger.
					SpaceShip spaceShip = new SpaceShip(getX(), getY(), 40, 40, mSpaceShipTiledTextureRegion.deepCopy(), damage+getLevel(), cost, 100, getLevel(), getTeam(), getLevel()*15, distanceX, getX(), toX, mMainScene, enemyPlanet, blasters, mBlastersTiledTextureRegion.deepCopy(), mEngine, shootingBlast, spaceShips);
					// The money spent equals the ship's level, which matches the money check
					// above.
					planet.substractMoney(spaceShip.getLevel());
					planet.addSpaceShipCount();
					spaceShips.add(spaceShip);
					mMainScene.attachChild(spaceShip);
					
				}
				
			}
			
		});
		
		mMainScene.registerUpdateHandler(sending);
	}
	
	public void stopSending()
	{
		unRegisterTimeProducing();
	}
	
	public void unRegisterTimeProducing(){
		if(sending!=null){
			mMainScene.unregisterUpdateHandler(sending);
			sending = null;
			// production is cleared together with the timer so isProducing reports false after any
			// stop.
			production = false;
		}
		
	}

	@Override
	public float recycle() {
		// Recycling returns half the cost.
		return getCost()*0.5f;
	}

	public void upgrade(float moneyCost) {
		// Each upgrade lowers the period by one second, e.g. from 10 to 9 s, and raises level by
		// one.
		cooldown-=1f;
		Log.d("ACTUAL", "level:" + level);
		level++;
		Log.d("UPGRADED", "level:" + level);
		if(sending!=null)
			sending.setTimerSeconds(cooldown);
	}
	// ---------------------------------------------
	// VARIABLES
	// ---------------------------------------------
	private float cooldown = 10f;
	private boolean production;
	
	private Scene mMainScene;
	private Engine mEngine;
	
	private float toX;
	private TiledTextureRegion mSpaceShipTiledTextureRegion;
	
	private Planet planet, enemyPlanet;
	
	private ArrayList<Misile> blasters;
	private TiledTextureRegion mBlastersTiledTextureRegion;
	
	private Sound shootingBlast;

	private TimerHandler sending;

	private ArrayList<SpaceShip> spaceShips;

	public void changeProducing() {
		production = !production;
		
		if(production){
			startSending();
			sending.setTimerSeconds(cooldown);

		}else{
			stopSending();
		}
		
		
	}
	
	public boolean isProducing()
	{
		return production;
	}
}
