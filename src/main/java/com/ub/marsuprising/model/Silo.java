/*
 * Builds missiles for its team from an animated launcher sprite. launchMisile picks the nuke or
 * the normal texture with fixed stats, plays an alarm for a nuke, and returns the Misile without
 * attaching or starting it, which the caller must do. Both constructors loop frames 0 to 3 at 200
 * ms each and keep their own copies of the two missile textures.
 */
package com.ub.marsuprising.model;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Silo extends AnimatedSprite{

	private int team;
	private TiledTextureRegion normalMisileTiledTextureRegion;
	private TiledTextureRegion nukeMisileTiledTextureRegion;
	
	public Silo(float pX, float pY, TiledTextureRegion pTiledTextureRegion, int team, TiledTextureRegion normalMisileTiledTextureRegion, TiledTextureRegion nukeMisileTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
		this.animate(new long[]{200,200,200,200}, 0, 3, true);
		this.team = team;
		this.normalMisileTiledTextureRegion = normalMisileTiledTextureRegion.deepCopy();
		this.nukeMisileTiledTextureRegion = nukeMisileTiledTextureRegion.deepCopy();
	}

	public Silo(float pX, float pY, float pTileWidth, float pTileHeight, TiledTextureRegion pTiledTextureRegion, int team, TiledTextureRegion normalMisileTiledTextureRegion, TiledTextureRegion nukeMisileTiledTextureRegion) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion);
		this.animate(new long[]{200,200,200,200}, 0, 3, true);
		this.team = team;
		this.normalMisileTiledTextureRegion = normalMisileTiledTextureRegion.deepCopy();
		this.nukeMisileTiledTextureRegion = nukeMisileTiledTextureRegion.deepCopy();
	}

	/**
	 * userLines needs at least one line for the missile to get a real path, since Misile builds
	 * its path from them; the missile keeps its own copy of the list.
	 */
	public Misile launchMisile(float pX, float pY, float w, float h, ArrayList<Line> userLines, Engine mEngine, Sound alarmNukeSound, boolean nukeLaunch){
		Misile m = null;
		// A nuke has damage 30 instead of 5, cost 200, twice the range and twice the health, but
		// moves at 50 instead of 90, so the same path takes 1.8 times as long.
		if(nukeLaunch){
			m = new Misile(pX, pY, //posición inicial
					w, h,  			//w, h
					this.nukeMisileTiledTextureRegion.deepCopy(), 				//alive thing bitmap
					30,  				//daño
					this.getTeam(),		//team
					200, 				//cost
					200, 				//range
					50, 				//velocidad
					userLines, //vector de lineas de path
					mEngine, 			//engine
					40);  				//vida
			// Only a nuke launch plays a sound.
			alarmNukeSound.play();
		}else{
			m = new Misile(pX, pY, //posición inicial
					w, h,  			//w, h
					this.normalMisileTiledTextureRegion.deepCopy(), 				//alive thing bitmap
					5,  				//daño
					this.getTeam(),		//team
					0, 				//cost
					100, 				//range
					90, 				//velocidad
					userLines, //vector de lineas de path
					mEngine, 			//engine
					20);  				//vida
		}
		return m;
	}
	
	public int getTeam() {
		return team;
	}

	
	public void setTeam(int team) {
		this.team = team;
	}

	
	public TiledTextureRegion getNormalMisileTiledTextureRegion() {
		return normalMisileTiledTextureRegion;
	}

	
	public void setNormalMisileTiledTextureRegion(
			TiledTextureRegion normalMisileTiledTextureRegion) {
		// Unlike the constructors, the setters store the given region without copying it.
		this.normalMisileTiledTextureRegion = normalMisileTiledTextureRegion;
	}

	
	public TiledTextureRegion getNukeMisileTiledTextureRegion() {
		return nukeMisileTiledTextureRegion;
	}

	
	public void setNukeMisileTiledTextureRegion(
			TiledTextureRegion nukeMisileTiledTextureRegion) {
		this.nukeMisileTiledTextureRegion = nukeMisileTiledTextureRegion;
	}
}
