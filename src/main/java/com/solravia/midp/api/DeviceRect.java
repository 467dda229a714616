package com.solravia.midp.api;

/** An area of the screen to push; the surface always pushes the whole screen. */
public final class DeviceRect {
}
