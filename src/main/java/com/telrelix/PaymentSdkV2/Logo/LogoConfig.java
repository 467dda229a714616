/*
 * One shared registry of logo settings by name, plus a single Activity slot that stays null until
 * setmActivity is called.
 */
package com.telrelix.PaymentSdkV2.Logo;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.util.HashMap;

/** The logo screens by name, and the game's Activity that CMGLogo's exit finishes. */
public class LogoConfig {
    public static final String CMG_EXIT = "cmg_exit";
    private static final LogoConfig instance = new LogoConfig();
    private final HashMap<String, LogoCfgData.Logo_type> types = new HashMap<String, LogoCfgData.Logo_type>();
    private Activity mActivity;

    private LogoConfig() {
        // Only cmg_exit is registered, so any other name makes getLogoTypeDataByName return null.
        types.put(CMG_EXIT, new LogoCfgData.Logo_type(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    }

    public static LogoConfig getInstance() {
        return instance;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public LogoCfgData.Logo_type getLogoTypeDataByName(String name) {
        return types.get(name);
    }
}
