// Stand-in for AndEngine's MultiTouchException: multitouch cannot be used on this Android version.
package org.anddev.andengine.extension.input.touch.controller;

public class MultiTouchException extends Exception {

	private static final long serialVersionUID = 1L;
}
