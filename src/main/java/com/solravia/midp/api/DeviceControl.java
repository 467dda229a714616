package com.solravia.midp.api;

/** Marker of a listener to a MIDlet task. */
public interface DeviceControl {
}
