package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the Cocos2d-x engine's activity (not the engine): a plain Activity, no GL view. */
public abstract class Cocos2dxActivity extends Activity {
}
