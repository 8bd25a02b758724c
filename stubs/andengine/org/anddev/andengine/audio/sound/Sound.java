// Stand-in for AndEngine's Sound: a short effect; it makes no sound here and only keeps its volume.
package org.anddev.andengine.audio.sound;

public class Sound {

	private float mVolume = 1;

	public void play() {
	}

	public void setVolume(final float pVolume) {
		this.mVolume = pVolume;
	}
}
