/*
 * Android activity that hosts a MIDlet. onCreate binds the first activity as the static context,
 * wires the MidletManager singleton to this platform, initializes record stores, the device and
 * the virtual device, and parses the manifest if no MIDlet is loaded yet. MIDlet screens arrive
 * through attachView, which posts a ShowViewTask that swaps the view into one shared black
 * FrameLayout. Lifecycle callbacks forward pause and resume to the manager. The back key opens an
 * exit dialog whose positive button ends up in release, which tears everything down and exits the
 * process.
 */
package com.talrivel.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solravia.midp.api.AndroidContext;
import com.solravia.midp.api.DeviceFeature;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

public class MidletHostActivity extends Activity implements Handler.Callback,
		AndroidContext,DeviceFeature {
	
	/**
	 * First activity ever created; later instances leave it alone. System services and
	 * setContentView go through it rather than through this instance.
	 */
	public static Activity context;
	
	public static String resBase;
	
	/**
	 * Replaced on every onCreate, so it names the most recently created activity.
	 */
	public static MidletHostActivity current;
	
	public static MidletHostActivity getCurrent() {
		return current;
	}
	
	private static  Resources resources;

	/**
	 * DeviceManager.loadDevice prefers these resources' assets and falls back to the activity's
	 * assets when this returns null.
	 */
	public static  Resources getAppResources() {
		return resources;
	}

	/**
	 * The same singleton across activity instances, so a recreated activity finds the MIDlet
	 * engine loaded before.
	 */
	MidletManager manager = MidletManager.getInstance();

	/**
	 * Set when the dialog is shown and cleared by ExitCancelListener; it stops a second press of
	 * back from stacking dialogs.
	 */
	boolean exitDialogShown = false;
	
	/**
	 * Built lazily by attachView and reused, so every MIDlet screen is placed in the same
	 * container.
	 */
	FrameLayout container; 
	
	/**
	 * ShowViewTask hides the soft keyboard for each EditText in this list before swapping views.
	 */
	ArrayList editTexts = new ArrayList();
	
	/**
	 * Written by ShowViewTask once the new view is in place; getView returns it.
	 */
	View currentView;
	
	public void showExitDialog() {
		if (!this.exitDialogShown) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("退出");
			alertDialog.setMessage("您确定要退出吗?");
			alertDialog.setPositiveButton("\u662f\u7684",
					new ExitConfirmListener(this));
			alertDialog.setNegativeButton("\u4e0d", new ExitCancelListener(this));
			// The dialog cannot be dismissed by back or an outside touch, so exitDialogShown is
			// only reset through the negative button.
			alertDialog.setCancelable(false);
			AlertDialog create = alertDialog.create();
			create.show();
			this.exitDialogShown = true;
		}
	}

	@Override
	public final void attachView(final View view) {
		// The container is built on the static context, not necessarily this instance, so it stays
		// tied to the first activity.
		if (container == null) {
			this.container = new FrameLayout(context); 
			this.container.setBackgroundColor(Color.BLACK);
			this.container.setId(792998026);
			this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Posted rather than run directly, so callers on any thread get the view swap on the
		// handler's looper.
		handler.post(new ShowViewTask(this, view));
	}

	@Override
	public final void showMessage(String message, int time) {
		// time is passed straight through as the Toast duration.
		Toast.makeText(this, message, time).show();		
	}

	@Override
	public final void release() {
		// Cancels two fixed notification ids before the rest of the teardown.
		getNotificationManager().cancel(254);
		getNotificationManager().cancel(255);
		// Teardown order: features, then the real and virtual devices, then listeners. finish and
		// System.exit come last. killProcess is reached only if exit returns.
		FeatureManager.destroyFeatures();
		DeviceManager.device.shutdown();
		VirtualDeviceManager.device.shutdown();
		ListenerRegistry.clear();
		System.gc();
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());		
	}

	@Override
	public final Activity getActivity() {
		// Falls back to this instance when the static context has not been set yet.
		return context != null ? context : this;
	}

	@Override
	public final AudioManager getAudioManager() {
		// Uses the static context, so these service getters need onCreate to have run first.
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public final TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public final NotificationManager getNotificationManager() {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public final View getView() {
		return currentView;
	}

	@Override
	public boolean handleMessage(Message arg0) {
		// Returning false lets Handler fall through to its own handleMessage; posted Runnables
		// such as ShowViewTask bypass this callback.
		return false;
	}

	private final Handler handler = new Handler(this);

	@Override
	public final Handler getHandler() {
		return this.handler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		FeatureManager.loadFeatures();
		Log.d("DroidLib", "onActivityResult:" + requestCode + "|" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("DroidLib", "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context stays bound to the first activity; a later instance keeps it.
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = this;
		}
		current = this;
		Log.d("DroidLib", "OnCreate.");
		try {
			// savedInstanceState is null on a first launch; the resulting NullPointerException is
			// caught and only printed, leaving resBase unchanged.
			resBase = savedInstanceState.getString("RES_BASE");
	    } catch (Exception e) {
	    	System.out.print(e.getMessage());	
	    }
		this.manager.setPlatform(this);
		Log.d("DroidLib", "Bind Activity success.");
		this.manager.setListener(this);
		MidletManager.init(context);
		Log.d("DroidLib", "RMS initilized complete.");
		// Asks the runtime for a 12 MiB (12582912 byte) minimum heap and a 0.75 heap utilization
		// target.
		VMRuntime.getRuntime().setMinimumHeapSize(12582912);
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
        getWindow().setBackgroundDrawable(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before any setContentView, which is why content is only
        // set later by ShowViewTask.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The two callbacks are added only while ListenerRegistry reports idle, which keeps them
        // from being registered twice.
        if (ListenerRegistry.isIdle()) {
            ListenerRegistry.addListener(new MemoryCallback(this));
            ListenerRegistry.addListener(new FocusCallback(this));
        }
        DeviceManager.loadDevice(context);
        Log.d("DroidLib", "DeviceManager.loadDevice(this);");
        VirtualDeviceManager.initialize(context);
		// A MIDlet is launched only when the shared manager has no engine yet; a recreated
		// activity keeps the running one.
		if (this.manager.getCurrent() == null) {
			Log.d("DroidLib",
					"No current MIDlet load. Start to request MIDlet Launcher.");
			this.manager.analyzeManifest();
		}
	}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DroidLib", "OnDestroy.");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Only the first back-key event opens the dialog and consumes the key; auto-repeat
                // events go to the default handling.
                if (event.getRepeatCount() == 0) {
                	showExitDialog();
                	back = true;
                } else {
                	back = super.onKeyDown(keyCode,event);
                }
                break;
            }
            default:
                back = super.onKeyDown(keyCode,event);
                break;
        }
        return back;
	}

	@Override
    public void onLowMemory() {
		// Kills every other listed process whose importance value is above 300, the value of
		// IMPORTANCE_SERVICE, meaning it ranks below a service.
		ActivityManager am = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		int myPid = android.os.Process.myPid();
		for(ActivityManager.RunningAppProcessInfo i : apps) {
			if(i.pid != myPid && i.importance > 300) {		
				android.os.Process.killProcess(i.pid);
				Log.d("DroidLib", "Kill background process:" + i.processName + " pid:" + i.pid);
			}
		}
        super.onLowMemory();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseApp is a no-op when no MIDlet is loaded or it is already paused.
		this.manager.pauseApp();
		Log.d("DroidLib", "OnPause.");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("DroidLib", "OnRestart.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.manager.resumeApp();
		// Redraws the shared container after resume if a screen has been attached.
		if (container != null) {
			container.invalidate();	
		}
		Log.d("DroidLib", "OnResume.");
	}

	@Override
	protected void onStart() {
		Log.d("DroidLib", "OnStart.");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("DroidLib", "OnStop.");
	}
}
