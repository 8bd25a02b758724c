/*
 * Tower that, every cooldown seconds, keeps or finds an enemy target inside a rectangle around
 * itself and damages it, drawing a beam Line to the target and rotating to face it. The
 * constructor registers the timer, so the tower fires as soon as it exists;
 * unRegisterUpdateHandlerShooting stops it. Targets come from the ship and projectile lists shared
 * with other code, with ships checked before projectiles. upgrade raises stats at levels 1 and 2
 * and rebuilds the range box.
 */
package com.ub.marsuprising.model;

import android.util.Log;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class LaserTower extends Tower{

	/**
	 * Field initializers run before the constructor body, so operative() schedules at 0.5 s.
	 * Upgrades take it to 0.375 and then 0.25.
	 */
	private float cooldown = 0.5f;
	private Scene mMainScene;
	private ArrayList<SpaceShip> spaceShips;
	private ArrayList<Misile> projectiles;
	private Sound laserSound;
	private TimerHandler shooting;
	private Line line;
	private AliveThing objective;
	/**
	 * Never attached to the scene here; it only serves collision tests.
	 */
	private Rectangle rangeArea;
	
	public LaserTower(float pX, float pY, float pTileWidth, float pTileHeight,
			TiledTextureRegion pTiledTextureRegion, float cost,
			float damage, float range, final int team, float vida, Scene mMainScene, Engine mEngine, ArrayList<SpaceShip> spaceShips, Sound laserSound, ArrayList<Misile> projectiles) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, cost, damage,
				range, team, vida);
		this.mMainScene = mMainScene;
		this.spaceShips = spaceShips;
		this.projectiles = projectiles;
		this.laserSound = laserSound;
		this.shooting = null;
		this.line = new Line(0, 0, 0, 0, 1.5f);
		this.line.setColor(0.4f, 0f, 1f, 0.3f);
		this.objective = null;
		// The tower's bounds grown by range on every side. A 40x40 tower at (100,100) with range
		// 50 gives a 140x140 box at (50,50). upgrade() rebuilds it from the new position and range.
		this.rangeArea = new Rectangle(this.getX() - range, this.getY() - range, this.getWidth() + 2f * range, this.getHeight() + 2f * range);
		this.operative();
	}
	
	private void operative(){
		this.shooting = new TimerHandler(this.cooldown, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// Any exception in a tick drops the beam and the target, so the next tick searches
				// afresh.
				try{
				if (LaserTower.this.objective != null){
					if (LaserTower.this.rangeArea.collidesWith(LaserTower.this.objective)){
						LaserTower.this.attackObjective();
					}else{
						LaserTower.this.searchNewObjective();
					}
				}else{
					LaserTower.this.searchNewObjective();
				}}catch (Exception e){
					try{
						LaserTower.this.mMainScene.detachChild(LaserTower.this.line);
						LaserTower.this.objective = null;
					}catch (Exception ex){}
				}
			}
		});
		this.mMainScene.registerUpdateHandler(this.shooting);
	}
	
	private void searchNewObjective(){
		boolean found = false;
		try{
			// Removes the old target's beam first; the catch ignores a failed detach.
			this.mMainScene.detachChild(this.line);
		}catch (Exception e){}
		// Takes the first enemy ship in list order inside the box, and only if there is none, the
		// first enemy projectile. The chosen target is hit at once.
		for (SpaceShip spaceShip : this.spaceShips){
			if (this.getTeam() != spaceShip.getTeam() && rangeArea.collidesWith(spaceShip)){
				this.objective = spaceShip;
				this.mMainScene.attachChild(this.line);
				this.attackObjective();
				found = true;
				break;
			}
		}
		if (!found){
			for (Misile projectile : this.projectiles){
				if (this.getTeam() != projectile.getTeam() && rangeArea.collidesWith(projectile)){
					Log.d("OMG" + projectile.getX(), "" + projectile.getY());
					this.objective = projectile;
					this.mMainScene.attachChild(this.line);
					this.attackObjective();
					found = true;
					break;
				}
			}
		}
		if (!found){
			this.mMainScene.detachChild(this.line);
		}
		
		
	}
	
	private void attackObjective(){
		// A target missing from both shared lists has been removed elsewhere, so it is dropped
		// before aiming.
		if (!this.spaceShips.contains(this.objective) && !this.projectiles.contains(this.objective)){
			try{
				this.mMainScene.detachChild(this.line);
				this.objective = null;
			}catch (Exception e){}
		}
		if (this.objective != null){
			this.line.setPosition(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2, this.objective.getX() + this.objective.getWidth()/2, this.objective.getY() + this.objective.getHeight()/2);
	        this.setRotationCenter(this.getWidth()/2, this.getHeight()/2);
	        // Beam angle in degrees from atan2: a target straight below (dx 0, dy 50) gives 90.
	        float angle = (float) Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1()) * 180f / (float) Math.PI;
	        this.setRotation(angle);
			this.objective.receiveDamage(this.damage);
			// A killed target frees the tower, and the next tick searches again. The sound still
			// plays for the killing shot.
			if (this.objective.getVida() <= 0){
				this.mMainScene.detachChild(this.line);
				this.objective = null;
			}
			this.laserSound.play();
		}
	}

	public void unRegisterUpdateHandlerShooting(){
		if (this.shooting != null){
			try{
				this.mMainScene.detachChild(this.line);
			}catch (Exception e){}
			this.mMainScene.unregisterUpdateHandler(this.shooting);
		}
	}
	
	/**
	 * At level 1 or 2, each call sets life and damage, adds 25 to range and cuts the interval. It
	 * also grows the sprite by 5 px and moves it 2.5 px up and left, so the centre stays put. At
	 * level 3, only the range box is rebuilt. The new cost is the price paid.
	 */
	public void upgrade(float moneyCost) {
		if (this.getLevel() == 1){
			this.setVida(40f);
			this.setDamage(3.5f);
			this.setCost(moneyCost);
			this.range += 25f;
			this.cooldown -= 0.125f;
			this.shooting.setTimerSeconds(this.cooldown);
			this.level++;
			this.setSize(this.getWidth() + 5f, this.getHeight() + 5f);
			this.setPosition(this.getX() - 2.5f, this.getY() - 2.5f);
			this.line.setColor(0.2f, 0f, 1f, 0.6f);
			this.line.setLineWidth(2f);
		}else if (this.getLevel() == 2){
			this.setVida(60f);
			this.setDamage(3.5f);
			this.setCost(moneyCost);
			this.range += 25f;
			this.cooldown -= 0.125f;
			this.shooting.setTimerSeconds(this.cooldown);
			this.level++;
			this.setSize(this.getWidth() + 5f, this.getHeight() + 5f);
			this.setPosition(this.getX() - 2.5f, this.getY() - 2.5f);
			this.line.setColor(0f, 0f, 1f, 1f);
			this.line.setLineWidth(2.5f);
		}
		this.rangeArea = new Rectangle(this.getX() - range, this.getY() - range, this.getWidth() + 2f * range, this.getHeight() + 2f * range);
	}

	@Override
	public float recycle() {
		// The refund is 75% of the last cost set: an upgrade that cost 30 returns 22.5.
		return this.getCost() * 0.75f;
	}
	
}
