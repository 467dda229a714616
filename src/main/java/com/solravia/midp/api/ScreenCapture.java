package com.solravia.midp.api;

import android.view.View;

/** The view that shows the device's screen bitmap; setBounds pushes it (null = all). */
public interface ScreenCapture {
    void setBounds(DeviceRect area);

    View getView();
}
