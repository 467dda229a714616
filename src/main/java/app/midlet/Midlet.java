/*
 * Abstract MIDlet base: subclasses supply startApp and destroyApp, and each instance builds its
 * own MidletEngine, which runs them.
 */
package app.midlet;

import com.solravia.midp.api.DeviceTask;

public abstract class Midlet {
	/**
	 * Package-private so MidletEngine can set it; the engine's constructor resets it to false.
	 */
	boolean started;
	/**
	 * Created during field initialization, so the engine exists before any subclass constructor
	 * body runs.
	 */
	private DeviceTask engine = new MidletEngine(this);

	protected Midlet() {
	}

	protected abstract void startApp() throws MidletException;
	
	protected abstract void destroyApp() throws MidletException;
	
	public final DeviceTask getEngine() {
		return engine;
	}
}
