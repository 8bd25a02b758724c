// Stand-in for AndEngine's MultiTouchController: once set on the engine, pointers other than the first are delivered too.
package org.anddev.andengine.extension.input.touch.controller;

public class MultiTouchController {

	/** Android 15 always has the multitouch calls, so this never throws here. */
	public MultiTouchController() throws MultiTouchException {
	}
}
