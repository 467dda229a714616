package app.state;

import app.platform.ui.StatefulBase;

/**
 * Holds a single int state that subclasses set through the final setState.
 */
public abstract class StateHolder extends StatefulBase {
	private int state;
	
	public final void setState(int state) {
		this.state = state;
	}
}
