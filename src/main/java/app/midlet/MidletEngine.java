package app.midlet;

import com.solravia.midp.api.DeviceControl;
import com.solravia.midp.api.DeviceTask;

final class MidletEngine extends DeviceTask {
	private DeviceControl listener;
	
	final Midlet owner;

	/**
	 * Constructing the engine resets the owner's started flag, so a fresh MIDlet always runs
	 * startApp on its first execute.
	 */
	public MidletEngine(Midlet owner) {
		super(owner);
		this.owner = owner;
		this.owner.started = false;
	}
	
	/**
	 * Delegates to the MIDlet's destroyApp.
	 */
	@Override
	public final void cancel() throws MidletException {
		context.destroyApp();		
	}
	
	@Override
	public final void setControl(DeviceControl listener) {
		this.listener = listener;
	}
	
	@Override
	public final void execute() throws MidletException {
		// startApp is only run the first time
		if(!owner.started) {
			// Setting the flag first means startApp is not retried on the next call even if it
			// throws.
			owner.started=true;
			context.startApp();
		}
		if(listener!=null) {
			listener=null;
		}
	}

}
