// Stand-in for AndEngine's TextureOptions: the filtering constants the game names; nothing is uploaded.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {

	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
