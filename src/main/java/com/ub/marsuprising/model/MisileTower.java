/*
 * Fires missiles from a tower on a repeating timer. Every cooldown seconds it looks for an enemy
 * spaceship inside its range box and, failing that, for an enemy missile, then launches one Misile
 * from its centre straight at the target's centre. The spaceship and projectile lists are shared
 * with the caller; each new missile is attached to the scene, added to projectiles and started.
 * upgrade raises level 1 to 2 and level 2 to 3, cutting the cooldown and widening both ranges, and
 * unRegisterUpdateHandlerShooting stops the timer.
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

public class MisileTower extends Tower{
	private TimerHandler shooting; 
	private ArrayList<Misile> projectiles;			//llista de projectils
	private ArrayList<SpaceShip> spaceShips; 		//llista de naus 
	/**
	 * Seconds between shots; upgrades take it from 2 to 1.5 and then to 1.0.
	 */
	private float cooldown = 2;			 //temps entre dispars 
	private Sound launchMissileSound;
	private final TiledTextureRegion mMisileTiledTextureRegion;
    private Engine mEngine;
    private Scene mMainScene;
    /**
     * Range handed to each launched missile: 20 at level 1, plus 10 per upgrade.
     */
    private float misileRange;
    protected float misileVelocity;
        
	public MisileTower(float pX, float pY, float pTileWidth, float pTileHeight,
			TiledTextureRegion pTiledTextureRegion, float cost, float damage,
			float range, int team, float vida, Scene mMainScene, Engine mEngine, final ArrayList<Misile> projectiles, final ArrayList<SpaceShip> spaceShips, final TiledTextureRegion mMisileTiledTextureRegion, Sound launchMissileSound) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, cost, damage,
				range, team, vida);
		this.mMainScene = mMainScene;
		this.mEngine = mEngine;
		this.projectiles = projectiles;
		this.spaceShips = spaceShips;
		// Held as the tower's own copy; each missile below takes a further deepCopy of it.
		this.mMisileTiledTextureRegion = mMisileTiledTextureRegion.deepCopy();
		this.launchMissileSound = launchMissileSound;
		shooting = null;
		misileRange = 20;
		misileVelocity = 100;
		// Starts the firing timer at once, so the scene, engine and lists must already be assigned
		// above.
		this.operative();
	}
	
	//timer que configura el dispar
	@SuppressWarnings("deprecation")
	private void operative(){
		
		// Repeating timer: one tick per cooldown and at most one missile per tick.
		shooting = new TimerHandler(cooldown, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				
				try {

					boolean trobat = false;
					for(SpaceShip spaceShip: spaceShips){
						if(getTeam() != spaceShip.getTeam()){
							
							// Tower bounds grown by range on each side; e.g. a 40x40 tower at
							// (100,100) with range 30 gives a 100x100 box at (70,70), and a ship
							// counts when its bounds overlap that box.
							Rectangle rect = new Rectangle(MisileTower.this.getX() - range, MisileTower.this.getY()-range, MisileTower.this.getWidth() + range*2 , MisileTower.this.getHeight() + range*2);
							
							if(rect.collidesWith(spaceShip))
							{
								trobat = true;		//No llençarem mes misiles en aquest cooldown
								// Scales the missile to the tower so its tile height is a quarter
								// of the tower height; e.g. tower height 40 and texture height 64
								// give a factor of 0.3125 and a tile 64/2*0.3125 = 10 high.
								float proportionalTextureSize =  MisileTower.this.getHeight()/2/ mMisileTiledTextureRegion.getHeight();
								//Vector amb les linies marcades per llançar el misil
								ArrayList<Line> lines = new ArrayList<Line>();
								// A single straight segment, 3 wide, from the tower's centre to
								// the ship's centre.
								Line line = new Line(MisileTower.this.getX() + MisileTower.this.getWidth()/2, MisileTower.this.getY()+ MisileTower.this.getHeight()/2, spaceShip.getX()+spaceShip.getWidth()/2, spaceShip.getY()+spaceShip.getHeight()/2,3f) ;
								lines.add(line);
								
								final Misile m = new Misile(MisileTower.this.getX(),MisileTower.this.getY(),(mMisileTiledTextureRegion.getWidth()
																	/ 12)*proportionalTextureSize,(mMisileTiledTextureRegion.getHeight()
																			/ 2)*proportionalTextureSize, mMisileTiledTextureRegion.deepCopy(), getDamage(), getTeam(), 0, misileRange, misileVelocity, lines, mEngine, 20);
								// Levels 1 to 3 scale the missile to 1, 1.1 and 1.2; any other
								// level keeps its current scale.
								if(MisileTower.this.getLevel() == 1){
									m.setScale(1);
								}else if (MisileTower.this.getLevel() == 2){
									m.setScale(1.1f);
								}else if (MisileTower.this.getLevel() == 3){
									m.setScale(1.2f);
								}
								MisileTower.this.setRotationCenter(MisileTower.this.getWidth() / 2, MisileTower.this.getHeight() / 2);
						        // The tower turns to face the target, in degrees.
						        float angle = (float) Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1()) *  180/(float)Math.PI;
						        MisileTower.this.setRotation(angle);
								mMainScene.attachChild(m);
								projectiles.add(m);
								
								m.start();
								launchMissileSound.play();
								// Stops after one launch, so only the first enemy ship in list
								// order is targeted.
								break;			
							}
						}
					}
					// Enemy missiles are only targeted when no enemy ship was in range this tick.
					if(!trobat)
					{
						for(Misile otherMisile: projectiles){
							if(getTeam() != otherMisile.getTeam()){
								
								Rectangle rect = new Rectangle(MisileTower.this.getX() - range, MisileTower.this.getY()-range, MisileTower.this.getWidth() + range*2 , MisileTower.this.getHeight() + range*2);
								
								if(rect.collidesWith(otherMisile))
								{
									float proportionalTextureSize =  MisileTower.this.getHeight()/2/ mMisileTiledTextureRegion.getHeight();
									//Vector amb les linies marcades per llançar el misil
									ArrayList<Line> lines = new ArrayList<Line>();
									float x1 = MisileTower.this.getX();
									float x2 = MisileTower.this.getWidth()/2 + x1;
									float y1 = MisileTower.this.getY();
									float y2 = MisileTower.this.getHeight()/2 + y1;
									float x3 = otherMisile.getX();
									float x4 = otherMisile.getWidth()/2 + x3;
									float y3 = otherMisile.getY();
									float y4 = otherMisile.getHeight()/2 + y3;
									// Aims from the tower centre (x2,y2) at the enemy missile's
									// current centre (x4,y4), not at where it will be.
									Line line = new Line(x2, y2, x4, y4,3f) ;
									lines.add(line);
									
									
									final Misile m = new Misile(MisileTower.this.getX(),MisileTower.this.getY(),(mMisileTiledTextureRegion.getWidth()
											/ 12)*proportionalTextureSize,(mMisileTiledTextureRegion.getHeight()
													/ 2)*proportionalTextureSize, mMisileTiledTextureRegion.deepCopy(), getDamage(), getTeam(), 0, misileRange, misileVelocity, lines, mEngine, 20);
									if(MisileTower.this.getLevel() == 1){
										m.setScale(1);
									}else if (MisileTower.this.getLevel() == 2){
										m.setScale(1.1f);
									}else if (MisileTower.this.getLevel() == 3){
										m.setScale(1.2f);
									}
									MisileTower.this.setRotationCenter(MisileTower.this.getWidth() / 2, MisileTower.this.getHeight() / 2);
							        float angle = (float) Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1()) *  180/(float)Math.PI;
							        MisileTower.this.setRotation(angle);
									mMainScene.attachChild(m);
									projectiles.add(m);
									
									m.start();
									launchMissileSound.play();
									// Leaving right after adding to projectiles means this loop
									// never advances its iterator over the changed list, which
									// would otherwise throw ConcurrentModificationException.
									break;			
								}
							}
						}
					}
					
				}catch (Exception e){
					
				}
			}
		});
		// Registered on the scene, so the timer runs only while the scene updates.
		this.mMainScene.registerUpdateHandler(shooting);
	}
	
	
	public void unRegisterUpdateHandlerShooting(){
		// The constructor always sets shooting, so it is non-null after construction.
		if(shooting != null)
			this.mMainScene.unregisterUpdateHandler(shooting);
	}
	
	public void upgrade(float moneyCost) {
		// Level 1 to 2: health 40, damage 14.5, range +15, missile range +10, cooldown 1.5 s.
		if(this.getLevel() == 1){
			this.setVida(40);
			this.setDamage(14.5f);
			this.setCost(moneyCost);
			this.range += 15;
			this.misileRange += 10;
			this.cooldown -= 0.5;
			// Pushes the new cooldown into the running timer; changing the field alone would not
			// affect it.
			this.shooting.setTimerSeconds(cooldown);
			this.level++;
			// Growing by 5 and moving back by 2.5 keeps the tower centred; e.g. 40x40 at (100,100)
			// becomes 45x45 at (97.5,97.5).
			this.setSize(this.getWidth()+5,this.getHeight()+5);
			this.setPosition(this.getX()-2.5f, this.getY()-2.5f);
		}
		else if (this.getLevel() == 2 ){
			this.setVida(60);
			this.setDamage(17);
			this.setCost(moneyCost);
			this.range += 15;
			this.misileRange += 10;
			this.cooldown -= 0.5;
			this.shooting.setTimerSeconds(cooldown);
			this.level++;
			this.setSize(this.getWidth() + 5,this.getHeight()+5);
			this.setPosition(this.getX()-2.5f, this.getY()-2.5f);
		}
	}
	
	@Override
	public float recycle(){
		// Returns 75% of the cost; e.g. a cost of 100 gives 75.
		return this.getCost()*0.75f; 
	}

}
