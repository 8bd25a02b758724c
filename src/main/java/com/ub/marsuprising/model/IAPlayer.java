/*
 * Drives a computer opponent for one planet. A repeating timer makes one spending choice per tick
 * against the planet's money, and it only runs after start() registers it on the scene. Each tick
 * builds a space port while fewer than three exist and a free in-planet zone is found. Otherwise
 * it upgrades a structure, fires a missile from the planet's silo at a random enemy zone, or
 * builds a missile tower on any free zone. Built structures and missiles get the ship, projectile
 * and blaster lists passed in, so other game code sees them. unRegisterIA stops the timer.
 */
package com.ub.marsuprising.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class IAPlayer {
	
	/**
	 * Costes usados para el control del IA
	 */
	
	private static final int DERECHA = 0;
	/**
	 * DERECHA and IZQUIERDA are passed as the last build argument: team 0 gets DERECHA and any
	 * other team gets IZQUIERDA.
	 */
	private static final int IZQUIERDA = 1;
	private static final int COST_LTOWER = 25;
	private static final int COST_MTOWER = 15;
	private static final int COST_PORT = 30;
	private static final int COST_UPDATE = 20;
	private static final int COST_MISSILE = 10;
	/**
	 * Only read as COST_NUKE * 3 = 600, the money above which launchMisile takes its costlier
	 * branch.
	 */
	private static final int COST_NUKE = 200;
	
	private int difficulty;
	private Planet planet;
	private Scene mMainScene;
	private TiledTextureRegion mMissileTiledTextureRegion;
	private TiledTextureRegion mSmallMissileTiledTextureRegion;
	private Sound launchMissileSound, shootingBlast, laserSound, alarmNukeSound;
	private Planet enemyPlanet;
	private TiledTextureRegion mBlastersTiledTextureRegion;
	private TiledTextureRegion mOwnSpaceShipTiledTextureRegion;
	private TiledTextureRegion mEnemySpaceShipTiledTextureRegion;
	private TiledTextureRegion mMisileTowerTiledTextureRegion;
	private TiledTextureRegion mLaserTowerTiledTextureRegion;
	private TiledTextureRegion mSpacePortTiledTextureRegion;
	private Engine mEngine;
	private ArrayList<SpaceShip> spaceShips;
	private ArrayList<Misile> projectiles;
	private ArrayList<Misile> blasters;
	private Random random;
	private TimerHandler controlIA;
	/**
	 * Seconds between AI ticks, set from difficulty in the constructor to 8, 5 or 2. A difficulty
	 * outside 0 to 2 leaves it at 0 and matches no branch in the callback.
	 */
	private float cooldown;
	
	public IAPlayer (final int difficulty, final Planet planet, Scene mMainScene, 
			final TiledTextureRegion mMisileTowerTiledTextureRegion, 
			final TiledTextureRegion mLaserTowerTiledTextureRegion,
			final TiledTextureRegion mMissileTiledTextureRegion,
			final TiledTextureRegion mSmallMissileTiledTextureRegion,
			final TiledTextureRegion mSpacePortTiledTextureRegion,
			final TiledTextureRegion mBlastersTiledTextureRegion,
			final TiledTextureRegion mOwnSpaceShipTiledTextureRegion,
			final TiledTextureRegion mEnemySpaceShipTiledTextureRegion,
			final Engine mEngine, ArrayList<SpaceShip> spaceShips,
			ArrayList<Misile> projectiles, ArrayList<Misile> blasters, Planet enemyPlanet,
			Sound launchMissileSound, Sound shootingBlast, Sound alarmNukeSound, Sound laserSound) {
		this.difficulty = difficulty;
		this.planet = planet;
		this.mMainScene = mMainScene;
		this.mMissileTiledTextureRegion = mMissileTiledTextureRegion;
		this.mSmallMissileTiledTextureRegion = mSmallMissileTiledTextureRegion;
		this.launchMissileSound = launchMissileSound;
		this.shootingBlast = shootingBlast;
		this.laserSound = laserSound;
		this.alarmNukeSound = alarmNukeSound;
		this.enemyPlanet = enemyPlanet;
		this.mBlastersTiledTextureRegion = mBlastersTiledTextureRegion;
		this.mOwnSpaceShipTiledTextureRegion = mOwnSpaceShipTiledTextureRegion;
		this.mEnemySpaceShipTiledTextureRegion = mEnemySpaceShipTiledTextureRegion;
		this.mMisileTowerTiledTextureRegion = mMisileTowerTiledTextureRegion;
		this.mLaserTowerTiledTextureRegion = mLaserTowerTiledTextureRegion;
		this.mSpacePortTiledTextureRegion = mSpacePortTiledTextureRegion;
		this.mEngine = mEngine;
		this.spaceShips = spaceShips;
		this.projectiles = projectiles;
		this.blasters = blasters;
		this.random = new Random();
		
		switch (difficulty){
		case 0:
			this.cooldown = 8f;
			break;
		case 1:
			this.cooldown = 5f;
			break;
		case 2:
			this.cooldown = 2f;
			break;
		}
		
		// The callback holds the whole decision step and runs once per interval after start().
		this.controlIA = new TimerHandler(this.cooldown, true, new ITimerCallback(){

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// The counts are taken once, before any building, so they describe the planet as
				// it was at the start of this tick.
				int numTowers = IAPlayer.this.getNumTowers();
				int numSpacePorts = IAPlayer.this.getNumSpacePorts();
				int numZones = IAPlayer.this.getNumZones();
				float moneyCost = 0f;
				Zone zone;
				// The three difficulty branches run the same steps; difficulty changes only the
				// tick interval set above.
				if (difficulty == 0){
					zone = IAPlayer.this.getFreeZone(true);
					// Ports come first. With fewer than three and a free in-planet zone, this tick
					// either buys a port or, below 30 money, does nothing else.
					if (numSpacePorts < 3 && zone != null){
						if (planet.getMoney() >= COST_PORT && zone != null){
							planet.substractMoney(COST_PORT);
							IAPlayer.this.buildSpacePort(zone);
							// The cast fails if buildSpacePort placed nothing, as when the zone's
							// team is neither 0 nor 1. The catch drops that case so the tick ends
							// normally.
							try{
								((SpacePort)zone.getStructure()).changeProducing();
							}catch (Exception e){}
						}
					}else if (numTowers == numZones || !IAPlayer.this.random.nextBoolean()){
						// Reached when every zone holds a tower, or when the coin flip above comes
						// up false, which happens half the time. Then more than 20 money and a
						// second flip choose an upgrade; otherwise a missile is launched.
						if (planet.getMoney() > COST_UPDATE && IAPlayer.this.random.nextBoolean()){
							zone = IAPlayer.this.getZoneWithStruct();
							if (zone != null){
								// The upgrade price is the structure's cost times its next level.
								// A cost of 15 at level 1 gives 15 * 2 = 30. getZoneWithStruct
								// skips structures at level 3.
								moneyCost = zone.getStructure().getCost() * (zone.getStructure().getLevel() + 1);
								if (planet.getMoney() >= moneyCost){
									planet.substractMoney(moneyCost);
									zone.upgradeStructure(moneyCost);
								}
							}
						}else{
							IAPlayer.this.launchMisile();
						}
					}else{
						// Builds a missile tower for 15 money on any empty zone, in-planet or not.
						zone = IAPlayer.this.getFreeZone(false);
						if (planet.getMoney() >= COST_MTOWER && zone != null){
							planet.substractMoney(COST_MTOWER);
							IAPlayer.this.buildMissileTower(zone);
						}
					}
				}else if (difficulty == 1){
					zone = IAPlayer.this.getFreeZone(true);
					if (numSpacePorts < 3 && zone != null){
						if (planet.getMoney() >= COST_PORT && zone != null){
							planet.substractMoney(COST_PORT);
							IAPlayer.this.buildSpacePort(zone);
							try{
								((SpacePort)zone.getStructure()).changeProducing();
							}catch (Exception e){}
						}
					}else if (numTowers == numZones || !IAPlayer.this.random.nextBoolean()){
						if (planet.getMoney() > COST_UPDATE && IAPlayer.this.random.nextBoolean()){
							zone = IAPlayer.this.getZoneWithStruct();
							if (zone != null){
								moneyCost = zone.getStructure().getCost() * (zone.getStructure().getLevel() + 1);
								if (planet.getMoney() >= moneyCost){
									planet.substractMoney(moneyCost);
									zone.upgradeStructure(moneyCost);
								}
							}
						}else{
							IAPlayer.this.launchMisile();
						}
					}else{
						zone = IAPlayer.this.getFreeZone(false);
						if (planet.getMoney() >= COST_MTOWER && zone != null){
							planet.substractMoney(COST_MTOWER);
							IAPlayer.this.buildMissileTower(zone);
						}
					}
				}else if (difficulty == 2){
					zone = IAPlayer.this.getFreeZone(true);
					if (numSpacePorts < 3 && zone != null){
						if (planet.getMoney() >= COST_PORT && zone != null){
							planet.substractMoney(COST_PORT);
							IAPlayer.this.buildSpacePort(zone);
							try{
								((SpacePort)zone.getStructure()).changeProducing();
							}catch (Exception e){}
						}
					}else if (numTowers == numZones || !IAPlayer.this.random.nextBoolean()){
						if (planet.getMoney() > COST_UPDATE && IAPlayer.this.random.nextBoolean()){
							zone = IAPlayer.this.getZoneWithStruct();
							if (zone != null){
								moneyCost = zone.getStructure().getCost() * (zone.getStructure().getLevel() + 1);
								if (planet.getMoney() >= moneyCost){
									planet.substractMoney(moneyCost);
									zone.upgradeStructure(moneyCost);
								}
							}
						}else{
							IAPlayer.this.launchMisile();
						}
					}else{
						zone = IAPlayer.this.getFreeZone(false);
						if (planet.getMoney() >= COST_MTOWER && zone != null){
							planet.substractMoney(COST_MTOWER);
							IAPlayer.this.buildMissileTower(zone);
						}
					}
				}
			}
			
		});
	}
	
	/**
	 * The AI does nothing until this registers its timer. Each tick then runs from the scene's
	 * updates.
	 */
	public void start(){
		this.mMainScene.registerUpdateHandler(this.controlIA);
	}
	
	/**
	 * Nulling the handler after removal makes repeated calls do nothing.
	 */
	public void unRegisterIA(){
		if (this.controlIA != null){
			try{
				this.mMainScene.unregisterUpdateHandler(this.controlIA);
				this.controlIA = null;
			}catch (Exception e){}
		}
	}
	
	/**
	 * Counts missile and laser towers only. Empty zones fail instanceof and are not counted.
	 */
	private int getNumTowers(){
		int numTowers = 0;
		for (Zone zone : this.planet.getZones()){
			if (zone.getStructure() instanceof MisileTower ||
				zone.getStructure() instanceof LaserTower){
				numTowers++;
			}
		}
		return numTowers;
	}
	
	private int getNumSpacePorts(){
		int numSpacePorts = 0;
		for (Zone zone : this.planet.getZones()){
			if (zone.getStructure() instanceof SpacePort){
				numSpacePorts++;
			}
		}
		return numSpacePorts;
	}
	
	private int getNumZones(){
		return this.planet.getZones().size();
	}
	
	/**
	 * Collects the candidates and returns one at random, or null when none qualify. With inPlanet
	 * true, only empty zones marked in-planet count. With false, every empty zone counts.
	 */
	private Zone getFreeZone(boolean inPlanet){
		ArrayList<Zone> zones = new ArrayList<Zone>();
		if (inPlanet){
			for (Zone z : this.planet.getZones()){
				if (z.getStructure() == null && z.isInPlanet() == inPlanet){
					zones.add(z);
				}
			}
		}else if (!inPlanet){
			for (Zone z : this.planet.getZones()){
				if (z.getStructure() == null){
					zones.add(z);
				}
			}
		}
		return zones.isEmpty() ? null : zones.get(random.nextInt(zones.size()));
	}
	
	/**
	 * Each region is deep-copied, so each tower has its own region and tile changes on one sprite
	 * do not affect the others.
	 */
	public void buildMissileTower(Zone zone){
		if (zone.getTeam() == 0){
			zone.buildMisileTower(this.mMainScene, 
					this.mMisileTowerTiledTextureRegion.deepCopy(), 
					this.mEngine, this.projectiles, this.spaceShips, 
					this.mSmallMissileTiledTextureRegion.deepCopy(),
					this.launchMissileSound, DERECHA);
		}else{
			zone.buildMisileTower(this.mMainScene, 
					this.mMisileTowerTiledTextureRegion.deepCopy(), 
					this.mEngine, this.projectiles, this.spaceShips, 
					this.mSmallMissileTiledTextureRegion.deepCopy(),
					this.launchMissileSound, IZQUIERDA);
		}
	}
	
	public void buildLaserTower(Zone zone){
		if (zone.getTeam() == 0){
			zone.buildLaserTower(this.mMainScene, 
					this.mLaserTowerTiledTextureRegion.deepCopy(), 
					this.mEngine, this.spaceShips, this.laserSound, DERECHA, this.projectiles);
		}else{
			zone.buildLaserTower(this.mMainScene, 
					this.mLaserTowerTiledTextureRegion.deepCopy(), 
					this.mEngine, this.spaceShips, this.laserSound, IZQUIERDA, this.projectiles);
		}
	}
	
	/**
	 * Team 0 passes an x 200 past the enemy planet's right edge; team 1 passes an x 200 left of
	 * its left edge. An enemy at x 600 with width 100 gives 900 or 400. Any other team builds
	 * nothing, and the own-ship region is passed without a copy.
	 */
	private void buildSpacePort(Zone zone){
		if (zone.getTeam() == 0){
			zone.buildSpacePort(this.mMainScene, 
					this.mSpacePortTiledTextureRegion.deepCopy(), 
					this.mEngine, this.spaceShips,
					this.enemyPlanet.getX() + this.enemyPlanet.getWidth() + 200f, 
					this.mOwnSpaceShipTiledTextureRegion, this.planet, 
					this.enemyPlanet, this.blasters, this.mBlastersTiledTextureRegion,
					this.shootingBlast, DERECHA);
		}else if (zone.getTeam() == 1){
			zone.buildSpacePort(this.mMainScene, 
					this.mSpacePortTiledTextureRegion.deepCopy(), 
					this.mEngine, this.spaceShips,
					this.enemyPlanet.getX() - 200f,
					this.mOwnSpaceShipTiledTextureRegion, this.planet, 
					this.enemyPlanet, this.blasters, this.mBlastersTiledTextureRegion,
					this.shootingBlast, IZQUIERDA);
		}
	}
	
	/**
	 * Returns the first zone in list order that holds a structure below level 3, or null, so a
	 * maxed structure does not keep the others from being upgraded.
	 */
	private Zone getZoneWithStruct(){
		Zone z = null;
		for (Zone zone : this.planet.getZones()){
			if (zone.getStructure() != null && zone.getStructure().getLevel() < 3){
				z = zone;
				break;
			}
		}
		return z;
	}
	
	/**
	 * Returns the centre of a random enemy zone.
	 */
	private PointF getEnemyZonePos(){
		Zone z = this.enemyPlanet.getZones().get(random.nextInt(this.enemyPlanet.getZones().size()));
		return new PointF(z.getX() + (z.getWidth()/2f), z.getY() + (z.getHeight()/2f));
	}
	
	/**
	 * Above 600 money it pays 150 and launches with the last flag true. Otherwise, with at least
	 * 10, it pays 10, launches with false and plays the launch sound, which happens only in this
	 * branch. Below 10 nothing happens.
	 */
	private void launchMisile(){
		float proportionalTextureSize;
		Line line;
		PointF enemyZone;
		ArrayList<Line> lines;
		Misile misile;
		AnimatedSprite.IAnimationListener animationListener;
		// With no enemy zone left there is no target, and the money is kept.
		if (this.enemyPlanet.getZones().isEmpty()){
			return;
		}
		if (planet.getMoney() > COST_NUKE * 3){
			planet.substractMoney(150f);
			// Scales the missile so its height is half the silo's: a silo 80 tall and a region 64
			// tall give 40 / 64 = 0.625. The width uses a sixth of the region width times the same
			// factor.
			proportionalTextureSize = (planet.getSilo().getHeight() / 2) / mMissileTiledTextureRegion.getHeight();
			enemyZone = this.getEnemyZonePos();
			lines = new ArrayList<Line>();
			// The flight path is a single straight Line from the silo centre to the target zone
			// centre.
			line = new Line(planet.getSilo().getX() + (planet.getSilo().getWidth() / 2), planet.getSilo().getY() + (planet.getSilo().getHeight() / 2), enemyZone.x, enemyZone.y, 3f);
			lines.add(line);
			misile = planet.getSilo().launchMisile(planet.getSilo().getX(), planet.getSilo().getY(), (mMissileTiledTextureRegion.getWidth()/6) * proportionalTextureSize, mMissileTiledTextureRegion.getHeight() * proportionalTextureSize, lines, mEngine, this.alarmNukeSound, true);
			animationListener = new AnimatedSprite.IAnimationListener() {
				@Override
				public void onAnimationEnd(final AnimatedSprite pAnimatedSprite) {
					pAnimatedSprite.animate(new long[] { 200, 200, 200, 200 }, 0, 3, true);				
				}
		    };
		    // Plays silo frames 8 to 15 once; the listener then loops frames 0 to 3 at 200 ms
		    // each.
		    planet.getSilo().animate(new long[] { 20, 40, 80, 120, 140, 200, 360, 400 }, new int[] { 8, 9, 10, 11, 12, 13, 14, 15 }, 0, animationListener);
		    mMainScene.attachChild(misile);
			// Adding the missile to projectiles lets laser towers, which scan that list, target
			// it.
			this.projectiles.add(misile);
			misile.start();
		}else if (planet.getMoney() >= COST_MISSILE){
			planet.substractMoney(COST_MISSILE);
			proportionalTextureSize = (planet.getSilo().getHeight() / 2) / mMissileTiledTextureRegion.getHeight();
			enemyZone = this.getEnemyZonePos();
			lines = new ArrayList<Line>();
			line = new Line(planet.getSilo().getX() + (planet.getSilo().getWidth() / 2), planet.getSilo().getY() + (planet.getSilo().getHeight() / 2), enemyZone.x, enemyZone.y, 3f);
			lines.add(line);
			misile = planet.getSilo().launchMisile(planet.getSilo().getX(), planet.getSilo().getY(), (mMissileTiledTextureRegion.getWidth()/6) * proportionalTextureSize, mMissileTiledTextureRegion.getHeight() * proportionalTextureSize, lines, mEngine, this.alarmNukeSound, false);
			animationListener = new AnimatedSprite.IAnimationListener() {
				@Override
				public void onAnimationEnd(final AnimatedSprite pAnimatedSprite) {
					pAnimatedSprite.animate(new long[] { 200, 200, 200, 200 }, 0, 3, true);				
				}
		    };
		    planet.getSilo().animate(new long[] { 20, 40, 80, 120, 140, 200, 360, 400 }, new int[] { 8, 9, 10, 11, 12, 13, 14, 15 }, 0, animationListener);
		    mMainScene.attachChild(misile);
			this.projectiles.add(misile);
			misile.start();
			this.launchMissileSound.play();
		}
	}
}
