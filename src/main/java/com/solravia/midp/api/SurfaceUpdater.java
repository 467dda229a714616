package com.solravia.midp.api;

import android.view.View;

/** The view that shows the device's screen bitmap; update pushes it (null = all). */
public interface SurfaceUpdater {
    /**
     * DeviceSurfaceView ignores area and always redraws the whole view.
     */
    void update(DeviceRect area);

    View getView();
}
