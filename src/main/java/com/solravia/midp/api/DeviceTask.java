package com.solravia.midp.api;

import app.midlet.Midlet;
import app.midlet.MidletException;

/** A MIDlet's lifecycle as the manager drives it: execute starts it, cancel destroys it. */
public abstract class DeviceTask {
    /**
     * Public and final, set once to the owner given to the constructor.
     */
    public final Midlet context;

    protected DeviceTask(Midlet owner) {
        context = owner;
    }

    public abstract void execute() throws MidletException;

    public abstract void setControl(DeviceControl listener);

    public abstract void cancel() throws MidletException;
}
