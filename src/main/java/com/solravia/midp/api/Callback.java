package com.solravia.midp.api;

/** Marker of a callback kept in ListenerRegistry. */
public interface Callback {
}
