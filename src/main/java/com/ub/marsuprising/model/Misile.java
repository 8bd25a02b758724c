/*
 * Moves a missile sprite along a chain of drawn lines. The constructor copies the lines and turns
 * them into a PathModifier whose duration is the path length divided by the velocity, and start()
 * registers that modifier so movement begins. As each waypoint is reached, the sprite turns to
 * face the current line. Each line is detached from the scene once it has been travelled.
 * unregisterModifiers stops the movement and clears whatever lines remain, while damage, cost,
 * range and the explode flag are only stored here for other code to read.
 */
package com.ub.marsuprising.model;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.modifier.PathModifier.IPathModifierListener;
import org.anddev.andengine.entity.modifier.PathModifier.Path;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

public class Misile extends AliveThing{
	
	private PathModifier omg;
	private float damage;
	private float cost;
	private float range;
	private ArrayList<Line> linesMarked;
	private float velocity;
	private Engine mEngine;
	private boolean goingToExplode;
	
	public Misile(float pX, float pY, float pTileWidth, float pTileHeight, TiledTextureRegion pTiledTextureRegion, float damage, int team, float cost, float range, float velocity, ArrayList<Line> lines, Engine mEngine, float vida) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, team, vida);
		this.damage=damage;
		this.cost = cost;
		this.range = range;
		this.velocity = velocity;
		// Shallow copy: the missile keeps the same Line objects, but later additions or removals
		// on the caller's list don't change its path.
		this.linesMarked = (ArrayList<Line>) lines.clone();
		this.mEngine = mEngine;
		goingToExplode = false;
		animate(100);
		
		this.initialize();
		
	}

	
	//inicialitza l'inici i final del path per el qual es mourà el misile.
	private void initialize(){
		// A chain of n lines gives n+1 points: the start of each line plus the end of the last
		// one.
		Path path = new Path(this.linesMarked.size() + 1);
		try{
			for(int i = 0; i < this.linesMarked.size(); i++){
				// Each point is shifted back by half the sprite size so the sprite's centre, not
				// its top-left corner, follows the line; e.g. a 20x10 sprite and a line starting
				// at (100,50) give the point (90,45).
				path.to(this.linesMarked.get(i).getX1() - this.getWidth()/2, this.linesMarked.get(i).getY1() - this.getHeight()/2);
			}
			// With an empty list, get(-1) throws here and the catch below swallows it, leaving the
			// path without points.
			path.to(this.linesMarked.get(this.linesMarked.size()-1).getX2() - this.getWidth()/2, this.linesMarked.get(this.linesMarked.size()-1).getY2() - this.getHeight()/2);
			// Fallback so the modifier still has a segment to follow: two points 0.01 apart, just
			// to the right of the current position.
			if(path.getSize() < 2){
				path = new Path(2);
				path.to(this.getX() + 0.01f,this.getY());
				path.to(this.getX() + 0.02f,this.getY());
			}
		}catch (Exception e){
			
		}
		
		float distance = path.getLength();
		// Constant speed: e.g. a path 200 long at velocity 100 lasts 2 seconds, and EaseLinear
		// keeps the pace even along it.
		float duration = distance/this.velocity;
		this.omg  = new PathModifier(duration,path,null, new IPathModifierListener() {

			@Override
			public void onPathWaypointStarted(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
	          // Waypoint i starts segment i, which is linesMarked[i], so the sprite is turned to
	          // that line's direction around its own centre.
	          float x1 = linesMarked.get(pWaypointIndex).getX1();
	          float y1 = linesMarked.get(pWaypointIndex).getY1();
	          float x2 = linesMarked.get(pWaypointIndex).getX2();
	          float  y2 = linesMarked.get(pWaypointIndex).getY2();
	          pEntity.setRotationCenter(Misile.this.getWidth() / 2, Misile.this.getHeight() / 2);
	          // atan2 gives radians, which are converted to degrees; a line from (0,0) to (0,10)
	          // gives 90.
	          float angle = (float) Math.atan2(y2 - y1, x2 - x1) *  180/(float)Math.PI;
	          pEntity.setRotation(angle);
			}

			@Override
			public void onPathStarted(final PathModifier pPathModifier, IEntity pEntity) {
				pPathModifier.setRemoveWhenFinished(true);	
			}

			@Override
			public void onPathFinished(final PathModifier pPathModifier, IEntity pEntity) {
			}

			@Override
			public void onPathWaypointFinished(final PathModifier pPathModifier, IEntity pEntity, final int pWaypointIndex) {
				
				// The line just travelled is removed in the engine's update pass rather than
				// inside the modifier callback.
				mEngine.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						linesMarked.get(pWaypointIndex).detachSelf();
					}
				});
			}
		}, EaseLinear.getInstance());
	}
	
	//elimina les linies del pat establert.
	private void detachLinesPath(){
		mEngine.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				for(Line l: linesMarked){
					l.detachSelf();
				}
				// Replacing the list instead of clearing it leaves any list earlier handed out by
				// getLinesMarked unchanged.
				linesMarked = new ArrayList<Line>();
			}
		});
	}
	
	
	//regeistra els modificadors del pat establertm perque es mogui.
	public void start(){
		// Must follow construction, since initialize builds omg; the modifier is dropped from the
		// entity when it completes.
		this.omg.setRemoveWhenFinished(true);
		this.registerEntityModifier(this.omg);
	}
	
	
	public boolean isFinished(){
		return this.omg.isFinished();			
	}
	
	// Unregisters the path modifier from the missile itself and detaches the path's lines.
	public void unregisterModifiers(Scene mMainScene) {
		// The line detach is queued for the update thread, while the modifier is unregistered at
		// once.
		this.detachLinesPath();
		this.unregisterEntityModifier(this.omg);
	}
	
	public float getDamage() {
		return damage;
	}
	public void setDamage(float damage) {
		this.damage = damage;
	}
	public float getCost() {
		return cost;
	}
	public void setCost(float cost) {
		this.cost = cost;
	}
	public float getRange() {
		return range;
	}
	public void setRange(float range) {
		this.range = range;
	}
	public ArrayList<Line> getLinesMarked() {
		return linesMarked;
	}
	public void setLinesMarked(ArrayList<Line> linesMarked) {
		this.linesMarked = linesMarked;
	}
	public PathModifier getOmg() {
		return omg;
	}

	
	public void setOmg(PathModifier omg) {
		this.omg = omg;
	}

	
	public Engine getmEngine() {
		return mEngine;
	}

	
	public void setmEngine(Engine mEngine) {
		this.mEngine = mEngine;
	}

	
	public boolean isGoingToExplode() {
		return goingToExplode;
	}

	
	public void setGoingToExplode(boolean goingToExplode) {
		this.goingToExplode = goingToExplode;
	}


	public float getCenterX() {
		// E.g. x 100 and width 20 give 110.
		return this.getX() + this.getWidth()/2;
	}


	public float getCenterY() {
		return this.getY() + this.getHeight()/2;
	}
}
