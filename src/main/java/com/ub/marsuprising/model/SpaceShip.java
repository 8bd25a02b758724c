/*
 * A combat ship that flies horizontally and, every three seconds, picks a target inside a square
 * range area and fires a Misile at it. The constructor builds the range rectangle and HP bar and
 * starts the shooting timer; each tick repositions the range area, counts duration down, and
 * either attacks the current objective or searches for a new one. Targets are looked up in the
 * enemy planet's zones, the shared ship list and the planet itself. move is called from outside to
 * advance the ship, and unRegAll stops its timer and removes its HP bar.
 */
package com.ub.marsuprising.model;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class SpaceShip extends AliveThing {
	// ---------------------------------------------
	// VARIABLES
	// ---------------------------------------------
	private float damage;
	private float cost;
	private float range;
	
	// ---------------------------------------------
	// CONSTRUCTOR
	// ---------------------------------------------
	public SpaceShip(float pX, float pY, float pWidth, float pHeight, 
		TiledTextureRegion pTiledTextureRegion, float damage, float cost, float range, int level, int team, float vida, float pDuration, float pFromX, float pToX, Scene mainScene, Planet enemyPlanet, ArrayList<Misile> projectiles, TiledTextureRegion mMisileTiledTextureRegion, Engine mEngine, Sound mSound, ArrayList<SpaceShip> spaceShips) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, team, vida);
		this.damage = damage;
		this.cost = cost;
		this.range = range;
		this.level = level;
		
		// This single line is reused as the path of every missile this ship fires.
		line = new Line(1, 0, 0, 0, 1);
		
		this.enemyPlanet = enemyPlanet;
		
		this.mMainScene = mainScene;

		this.pToX = pToX;
		this.velocity = 1f;
		
		this.projectiles = projectiles;
		this.spaceShips = spaceShips;
		
		this.objectiveStruct = null;
		
		this.mEngine = mEngine;
		
		this.duration = pDuration;
		
		this.mMisileTiledTextureRegion = mMisileTiledTextureRegion.deepCopy();
		
		// The range area extends range pixels past each edge; a 40x40 ship at range 100 covers a
		// 240x240 square starting 100 pixels up and left of it.
		rangeArea = new Rectangle(getX()-range, getY()-range, getWidth()+2*range, getHeight()+2*range);
		
		this.shoot = mSound;

		hPBar = new HPBar(this, mainScene, getVida());
		hPBar.setColor(1f, 0.5f, 0f, 0.8f);
		operative();
	}

	// ---------------------------------------------
	// METHODS
	// ---------------------------------------------
	private TimerHandler shooting;

	private Engine mEngine;

	private float duration;

	private Rectangle rangeArea;

	private TiledTextureRegion mMisileTiledTextureRegion;

	private Scene mMainScene;

	private Planet enemyPlanet;

	private Line line;

	private Sound shoot;

	private AliveThing objectiveStruct;

	private int level;

	private float velocity;

	private ArrayList<Misile> projectiles;

	private float pToX;

	private ArrayList<SpaceShip> spaceShips;

	private HPBar hPBar;
	
	private void operative(){
		shooting = new TimerHandler(3.f, true, new ITimerCallback() 
		{

			@Override
			public void onTimePassed(
					TimerHandler pTimerHandler) {
				// The area is moved each tick because the ship travels between ticks; its size
				// stays fixed.
				rangeArea.setPosition(getX()-range, getY()-range);
				// duration drops by one per three-second tick; it starts at the travel distance
				// over 20.
				duration--;
				// Any exception during the tick is swallowed so the timer keeps firing.
				try{
					if(objectiveStruct!=null){
						if(rangeArea.collidesWith(objectiveStruct)){
							attackObjective();
						}else{
							searchNewObjective();
						}
					}else{
						searchNewObjective();
					}
				}catch(Exception e){
					
				}
			}
		});
		mMainScene.registerUpdateHandler(shooting);
	}

	/**
	 * Search order sets priority: first enemy zone in range, then first enemy ship, then the enemy
	 * planet; the first hit is attacked at once.
	 */
	private void searchNewObjective() {
		boolean objectiveAchieved = false;
		
		// Determines if there are any enemy/victims around
		for(Zone z: enemyPlanet.getZones())
			if(getTeam() != z.getTeam()){
				if(rangeArea.collidesWith(z)){
					objectiveStruct = z;
					attackObjective();
					objectiveAchieved = true;
					break;
				}
			}

		// Determines if there are any enemy around
		if(!objectiveAchieved){
			for(SpaceShip s: spaceShips)
				if(getTeam() != s.getTeam()){
					if(rangeArea.collidesWith(s)){
						objectiveStruct = s;
						attackObjective();
						objectiveAchieved = true;
						break;
					}
				}
		}
		
		if(!objectiveAchieved){
			if(rangeArea.collidesWith(enemyPlanet)){
				objectiveStruct = enemyPlanet;
				attackObjective();
			}
		}
	}

	private void attackObjective() {

		// A target that is null or has vida at or below zero is dropped instead of shot.
		if( objectiveStruct!=null && objectiveStruct.getVida()>0f){
			

			// Scale makes the missile height a quarter of the ship's: for a ship 40 high, scale is
			// 20 over the texture height and the missile height becomes 10.
			float scale = (getHeight()/2f)/mMisileTiledTextureRegion.getHeight();

			ArrayList<Line> lines = new ArrayList<Line>();
			
			

			// The shared line is moved to run from ship centre to target centre and is then passed
			// as the missile's path.
			line.setPosition(getX() + getWidth()/2, getY() + getHeight()/2, objectiveStruct.getX() + objectiveStruct.getWidth()/2, objectiveStruct.getY()+objectiveStruct.getHeight()/2);

			lines.add(line);
			
			Misile m = new Misile(getX(), getY(), ((mMisileTiledTextureRegion.getWidth()/12))*scale, ((mMisileTiledTextureRegion.getHeight()/2))*scale, mMisileTiledTextureRegion.deepCopy(), damage, getTeam(), 0f, 5f, 100f, lines, mEngine, 20);
			
			setRotationCenter(getWidth()/2f, getHeight()/2f);

			// atan2 of the line, converted to degrees, turns the ship to face the target, e.g. a
			// target straight below gives 90.
			float angulo = (float)Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1())*180f/(float)Math.PI;
			setRotation(angulo);
			
			mMainScene.attachChild(m);
			projectiles.add(m);

			m.start();
			
			// Sound added to each shoot
			shoot.play();
			
			// A target found in neither the ship list nor the zone list is dropped after each
			// shot, so the next tick searches again.
			if(objectiveStruct.getVida() <= 0f || (!spaceShips.contains(objectiveStruct) && !enemyPlanet.getZones().contains(objectiveStruct))){
				objectiveStruct = null;
			}
		}else{
			objectiveStruct = null;
		}	
	}

	
	public boolean hasObjective(){
		return objectiveStruct!=null;
	}
	
	public void move(){
		// Team 0 moves right and faces 0 degrees, other teams move left facing 180; this also
		// resets any aim rotation set by attackObjective.
		if(getTeam() == 0){
			setPosition(getX() + velocity, getY());
			setRotationCenter(getWidth()/2f, getHeight()/2f);
			setRotation(0);
		}else{
			setPosition(getX() - velocity, getY());
			setRotationCenter(getWidth()/2f, getHeight()/2f);
			setRotation(180);	
		}
		hPBar.updateHPBar();
	}

	/**
	 * After this the HP bar is null, so receiveDamage and move must not be called again on this
	 * ship.
	 */
	public void unRegAll() {
		hPBar.detachSelf();
		hPBar.setAliveThing(null);
		hPBar = null;
		if(shooting!=null){
			mMainScene.unregisterUpdateHandler(shooting);
			shooting = null;
		}
	}

	@Override
	public float recycle() {
		// Recycling returns twice the level, e.g. 6 for level 3.
		return level*2;
	}
	
	@Override
	public void receiveDamage(float damage) {
		super.receiveDamage(damage);
		hPBar.updateHPBar();
	}

	public int getLevel() {
		return level;
	}
	

	
}
