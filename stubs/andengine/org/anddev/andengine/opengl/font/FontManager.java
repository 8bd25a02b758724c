// Stand-in for AndEngine's FontManager: accepts fonts to load.
package org.anddev.andengine.opengl.font;

public class FontManager {

	public void loadFont(final Font pFont) {
	}
}
