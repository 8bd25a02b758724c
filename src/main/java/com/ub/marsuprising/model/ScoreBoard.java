/*
 * Shows a score text on the HUD and can overlay a game-over image; the display size given to the
 * constructor is used only to place that image.
 */
package com.ub.marsuprising.model;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ScoreBoard extends HUD{
	
	private float displayWidth;
	private float displayHeight;
	private final ChangeableText scoreText;
	
	public ScoreBoard(float pX, float pY, Font pFont, float dW, float dH){
		this.displayWidth = dW;
		this.displayHeight = dH;
		// Starts empty and holds up to 100 characters.
		scoreText = new ChangeableText(pX, pY, pFont, "", 100);
		this.attachChild(scoreText);
	}
	
	public void showGameOver(TextureRegion mGameOverImage){
		// The position centres the texture region's own size on the display, while the sprite is
		// drawn at 200x200; e.g. an 800x480 display and a 200x200 image give (300,140).
		Sprite gameOverImage = new Sprite(displayWidth/2 - mGameOverImage.getWidth()/2, displayHeight/2 - mGameOverImage.getHeight()/2, 200, 200, mGameOverImage.deepCopy());
		this.attachChild(gameOverImage);
	}

	public ChangeableText getScoreText() {
		return scoreText;
	}
	
	public void setScoreText(String s) {
		this.scoreText.setText(s);
	}
}
