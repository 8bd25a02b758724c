/*
 * A building slot owned by a team that holds at most one Structure and carries an HP bar in the
 * scene. The three build methods size a structure to the zone, rotate it for the left direction,
 * store it with setStructure and attach it to the scene. While a structure is present, damage and
 * the HP bar go to it instead of the zone; recycle and removeStructure stop its timer and point
 * the bar back at the zone. upgradeStructure dispatches to the concrete type and resets the bar's
 * maximum to the structure's vida.
 */
package com.ub.marsuprising.model;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Zone extends AliveThing {
	
	/**
	 * Direction values passed to the build methods; only IZQUIERDA causes a 180 degree rotation.
	 */
	private static final int IZQUIERDA = 1;
	private static final int DERECHA = 0;

	// ---------------------------------------------
	// VARIABLES
	// ---------------------------------------------
	/**
	 * Defines if the zone is inside or outside the planet
	 * */
	private boolean inPlanet;
	/**
	 * Defines the type of structure the zone has. Null value means it has no structure
	 * */
	private Structure structure;
	
	private HPBar hPBar;
	
	// ---------------------------------------------
	// CONSTRUCTOR
	// ---------------------------------------------
	public Zone(float pX, float pY, TiledTextureRegion pTiledTextureRegion, boolean inPlanet, int team, float vida, Scene mMainScene) {
		super(pX, pY, pTiledTextureRegion.deepCopy(), team, vida);
		this.inPlanet = inPlanet;
		this.structure = null;
		hPBar = new HPBar(this, mMainScene, getVida());
		hPBar.setColor(0f, 0f, 1f, 0.8f);
		// The zone's bar is drawn two pixels taller than its default height.
		hPBar.setHeight(hPBar.getHeight()+2);
	}

	public Zone(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion, boolean inPlanet, int team, float vida, Scene mMainScene) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion.deepCopy(), team, vida);
		this.inPlanet = inPlanet;
		this.structure = null;
		hPBar = new HPBar(this, mMainScene, getVida());
		hPBar.setColor(0f, 0f, 1f, 0.8f);
		hPBar.setHeight(hPBar.getHeight()+2);
	}
	
	// ---------------------------------------------
	// METHODS
	// ---------------------------------------------
	public boolean isInPlanet() {
		return inPlanet;
	}

	public void setInPlanet(boolean inPlanet) {
		this.inPlanet = inPlanet;
	}

	public Structure getStructure() {
		return structure;
	}

	/**
	 * The bar's maximum is taken from the current vida of whatever it now tracks, so a damaged
	 * target starts with a full-looking bar.
	 */
	public void setStructure(Structure structure) {
		this.structure = structure;
		if(structure!=null){
			hPBar.setMaxVida(structure.getVida());
			hPBar.setAliveThing(structure);
		}else{
			hPBar.setMaxVida(getVida());
			hPBar.setAliveThing(this);
		}
	}

	public void buildMisileTower(Scene mMainScene, TiledTextureRegion mMissileTowerTiledTextureRegion, Engine mEngine, ArrayList<Misile> projectiles, ArrayList<SpaceShip> spaceShips, 
			TiledTextureRegion mMisileTiledTextureRegion, Sound launchMissileSound, int direccion) {
		
		float tam1 = this.getWidth();
		float tam2 = this.getHeight();
		
		// The structure is square, with its side equal to the zone's shorter edge.
		if(tam1<tam2)
			tam2 = tam1;
		else if(tam2<tam1)
			tam1 = tam2;
			
		// It is offset by a fifth of each dimension: a 100x60 zone at (0,0) gets a 60x60 structure
		// at (20,12).
		float posX = this.getX() + this.getWidth() / 5f;
		float posY = this.getY() + this.getHeight()/ 5f;
		
		MisileTower structure = new MisileTower(posX, posY, tam1, tam2, mMissileTowerTiledTextureRegion.deepCopy(), 25, 5, 120, this.getTeam(), 30f, mMainScene, mEngine, projectiles, spaceShips, mMisileTiledTextureRegion.deepCopy(), launchMissileSound);
		if(direccion == IZQUIERDA)
		{
			structure.setRotation(180);
		}
		this.setStructure(structure);
		
		// Attach the towers to MainScene
		mMainScene.attachChild(structure);
	}

	public void buildLaserTower(Scene mMainScene, TiledTextureRegion mLaserTowerTiledTextureRegion, Engine mEngine, ArrayList<SpaceShip> spaceShips, Sound laserSound, int direccion, ArrayList<Misile> projectiles) {
		
		float tam1 = this.getWidth();
		float tam2 = this.getHeight();
		
		if(tam1<tam2)
			tam2 = tam1;
		else if(tam2<tam1)
			tam1 = tam2;
		
		float posX = this.getX() + this.getWidth() / 5f;
		float posY = this.getY() + this.getHeight() / 5f;

		LaserTower structure = new LaserTower(posX, posY, tam1, tam2, mLaserTowerTiledTextureRegion.deepCopy(), 25f, 1.5f, 170f, this.getTeam(), 30f, mMainScene, mEngine, spaceShips, laserSound, projectiles);

		if(direccion == IZQUIERDA)
		{
			structure.setRotation(180);
		}
		
		this.setStructure(structure);
		
		// Attach the towers to MainScene
		mMainScene.attachChild(structure);
	}

	public void buildSpacePort(Scene mMainScene,
			TiledTextureRegion mSpacePortTiledTextureRegion, Engine mEngine, ArrayList<SpaceShip> spaceShips, float toX, TiledTextureRegion mSpaceShipTiledTextureRegion, Planet planet, Planet enemyPlanet, ArrayList<Misile> blasters,
			TiledTextureRegion mBlastersTiledTextureRegion, Sound shootingBlast, int direccion) {
		float tam1 = this.getWidth();
		float tam2 = this.getHeight();
		
		if(tam1<tam2)
			tam2 = tam1;
		else if(tam2<tam1)
			tam1 = tam2;
		
		float posX = this.getX() + this.getWidth() / 5f;
		float posY = this.getY() + this.getHeight() / 5f;

		// The port is created with production false, so it launches no ships until changeProducing
		// is called.
		SpacePort structure = new SpacePort(posX, posY, tam1, tam2, mSpacePortTiledTextureRegion.deepCopy(), 30, 5, false, this.getTeam(), 100f, mMainScene, mEngine, spaceShips,
				toX, mSpaceShipTiledTextureRegion, planet, enemyPlanet, blasters, mBlastersTiledTextureRegion, shootingBlast);
		

		// The spacePort is animated
		structure.animate(200);
		
		if(direccion == IZQUIERDA)
		{
			structure.setRotation(180);
		}
		
		this.setStructure(structure);
		
		// Attach the towers to MainScene
		mMainScene.attachChild(structure);
	}

	/**
	 * Requires a structure to be present, since its cost is read below; the structure is detached
	 * and its timer stopped before the zone is cleared.
	 */
	public float recycle(Scene mMainScene) {
		// Stops the timer handler that drives the structure
		if(this.getStructure() instanceof MisileTower)
		{
			MisileTower mT = (MisileTower)this.getStructure();
			mMainScene.detachChild(mT);
			mT.unRegisterUpdateHandlerShooting();
		}
		else if(this.getStructure() instanceof LaserTower)
		{
			LaserTower lT = (LaserTower)this.getStructure();
			mMainScene.detachChild(lT);
			lT.unRegisterUpdateHandlerShooting();
		}
		else if(this.getStructure() instanceof SpacePort)
		{
			SpacePort sP = (SpacePort)this.getStructure();
			mMainScene.detachChild(sP);
			sP.unRegisterTimeProducing();
		}
		// Recycle the cost of the structure 
		float dinero = this.getStructure().getCost();
		
		this.setStructure(null);
		hPBar.setMaxVida(getVida());
		hPBar.setAliveThing(this);

		// Half the structure's cost is refunded, e.g. 15 for a port costing 30; the structure's
		// own recycle is not called.
		return dinero/2f;
	}
	
	/**
	 * Unlike recycle, this stops the timer but leaves the structure attached to the scene and
	 * refunds nothing.
	 */
	public void removeStructure() {
		// Stops the timer handler that drives the structure
		if(this.getStructure() instanceof MisileTower)
		{
			MisileTower mT = (MisileTower)this.getStructure();
			mT.unRegisterUpdateHandlerShooting();
		}
		else if(this.getStructure() instanceof LaserTower)
		{
			LaserTower lT = (LaserTower)this.getStructure();
			lT.unRegisterUpdateHandlerShooting();
		}
		else if(this.getStructure() instanceof SpacePort)
		{
			SpacePort sP = (SpacePort)this.getStructure();
			sP.unRegisterTimeProducing();
		}
		
		this.structure = null;
		hPBar.setMaxVida(getVida());
		hPBar.setAliveThing(this);
	}
	
	@Override
	public float getVida() {
		return super.getVida();
	}
	
	@Override
	public void receiveDamage(float damage) {
		// Damage goes only to the structure while one is present, so the zone's own vida is
		// shielded until the structure is removed.
		if(structure!=null)
			structure.receiveDamage(damage);
		else
			super.receiveDamage(damage);
		hPBar.updateHPBar();
	}
	
	@Override
	public void setVida(float vida) {
		super.setVida(vida);
		hPBar.updateHPBar();
	}

	public void upgradeStructure(
			float moneyCost) {
		
		if(this.getStructure() instanceof MisileTower){
			MisileTower mT = (MisileTower)this.getStructure();
			mT.upgrade(moneyCost);		
		}
		else if(this.getStructure() instanceof LaserTower){
			LaserTower lT = (LaserTower)this.getStructure();
			lT.upgrade(moneyCost);
		}else if(this.getStructure() instanceof SpacePort)
		{
			SpacePort sP = (SpacePort)this.getStructure();
			sP.upgrade(moneyCost);
		}
		// Requires a structure; the bar's maximum becomes its vida as it stands after the upgrade.
		hPBar.setMaxVida(getStructure().getVida());
		hPBar.setAliveThing(getStructure());
	}

	public HPBar getHPBar() {
		return hPBar;
	}
	
	
}
