package com.solravia.midp.api;

/** Marker of a listener to the runner's state changes. */
public interface DeviceFeature {
}
