// Stand-in for AndEngine's IResolutionPolicy: how the game's view would be sized; the view here fills the window.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
