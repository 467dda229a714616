package app.state;

import app.platform.ui.StatefulBase;
import b.a.a.Graphics;

import com.talrivel.core.DeviceManager;

/**
 * Holds a single int state that subclasses set through the final setState.
 */
public abstract class StateHolder extends StatefulBase {
	private int state;
	
	public final void setState(int state) {
		this.state = state;
	}

	@Override
	public int getKind() {
		return 1;
	}

	// MIDP GameCanvas: the screen Graphics and the flush to the screen
	protected final Graphics getGraphics() {
		return DeviceManager.device.getGraphics();
	}

	public final void flushGraphics() {
		DeviceManager.device.flushGraphics();
	}
}
