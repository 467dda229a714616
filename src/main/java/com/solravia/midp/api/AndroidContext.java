/*
 * Exposes the host activity to the runner: its view and attachView, its main-thread Handler, three
 * system services, a timed message, and release.
 */
package com.solravia.midp.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;

/** The host activity as the runner sees it. */
public interface AndroidContext {
    void attachView(View view);

    void showMessage(String message, int time);

    void release();

    Activity getActivity();

    AudioManager getAudioManager();

    TelephonyManager getTelephonyManager();

    NotificationManager getNotificationManager();

    View getView();

    Handler getHandler();
}
