package com.solravia.midp.api;

/** Marker of the device that receives the host's input and lifecycle calls. */
public interface DeviceCallback {
}
