// Stand-in for AndEngine's IUpdateHandler: called with the seconds elapsed on each update of its owner.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {

	public void onUpdate(float pSecondsElapsed);

	public void reset();
}
