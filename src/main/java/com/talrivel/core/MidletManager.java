/*
 * Singleton that finds MIDlets in META-INF/MANIFEST.MF, starts the chosen one and forwards
 * lifecycle events to its engine. analyzeManifest fills midlets and attributes. It starts the only
 * entry directly, or shows a picker whose MidletSelectListener calls loadMidlet. loadMidlet
 * instantiates the class reflectively and runs its engine through startApp. pauseApp, resumeApp
 * and destroyApp act only on the current engine, guarded by the paused and notStarted flags.
 * setPlatform must be called before any method that shows messages or reads assets.
 */
package com.talrivel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.api.RecordStore;
import app.midlet.Midlet;
import app.midlet.MidletException;
import b.a.a.Displayable;

import com.solravia.midp.api.AndroidContext;
import com.solravia.midp.api.DeviceFeature;
import com.solravia.midp.api.DeviceTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MidletManager {

	private static final int[] buffer = new int[100];
	/**
	 * Created lazily by getInstance and shared by every host activity.
	 */
	private static MidletManager instance;
	// Whether a selected midlet is started right away.
	private boolean autoStart = true;
	// Whether the current midlet is paused.
	private boolean paused = false;
	/**
	 * Cleared only after a MIDlet class is loaded; destroyApp sets it back, so a second destroyApp
	 * does not cancel again.
	 */
	private boolean notStarted = true;
	// The host platform.
	private AndroidContext platform;
	// The engine of the current midlet.
	private DeviceTask current;
	/**
	 * The hash map of the midlet.
	 */
	Map midlets = new LinkedHashMap();
	/**
	 * The selected midlet name.
	 */
	String selectedMidlet;
	/**
	 * All attributes in the MANIFEST.MF
	 */
	private Map attributes = new LinkedHashMap();
	/**
	 * The listener to report state changed.
	 */
	private DeviceFeature listener;

	private MidletManager() {
		super();
	}

	public static MidletManager getInstance() {
		if (instance == null) {
			instance = new MidletManager();
		}
		return instance;
	}
	
	public static void init(Activity context) {
		RecordStore.init(context);
	}

	/**
	 * name is a fully qualified class name taken from the manifest.
	 */
	void loadMidlet(String name) {
		try {
			Class c = Class.forName(name);
			// Any failure, such as a missing class or a class that is not a Midlet, is logged and
			// reported to the user. current then keeps its previous value.
			Midlet midlet = (Midlet) c.newInstance();
			current = midlet.getEngine();
			FeatureManager.loadFeatures();
			notStarted = false;
		} catch (Exception e) {
			Log.w("JAM", e.toString());
			platform.showMessage("No avaliable MIDLET", Toast.LENGTH_SHORT);
		}
		// Runs even after a failed load; with a null current, startApp logs and returns false.
		startApp(current);
		
	}
	
	/**
	 * Makes the task current before executing it. MidletEngine.execute calls startApp only on its
	 * first run, so calling this again does not restart the MIDlet.
	 */
	private boolean startApp(DeviceTask midlet) {
		try {
            if (midlet != null) {
                current = midlet;
                midlet.execute();
                FeatureManager.loadFeatures();
            } else {
            	Log.w("JAM", "Start Null MIDlet.");
            	return false;
            }
        } catch (MidletException exception) {
            exception.printStackTrace();
            Log.w("JAM", "StartApp exception!" + exception.toString());
            return false;
        }
        Log.d("JAM", "StartApp " + midlet.context.getClass().getName());
        return true;
	}


	public final void setPlatform(MidletHostActivity platform) {
		this.platform = platform;
	}

	public final void setListener(DeviceFeature listener) {
		this.listener = listener;
	}

	// Reads all midlets from META-INF/MANIFEST.MF.
	public final void analyzeManifest() {
		try {
			InputStream midletList = platform.getActivity().getAssets().open("META-INF/MANIFEST.MF");
			BufferedReader reader = new BufferedReader(new InputStreamReader(midletList,"UTF-8"));
			Log.d("JAM", "Start to analyze META-INF/MANIFEST.MF.");
			for (;;) {
				// read per line.
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					// For example, the line "MIDlet-1: Game, /i.png, com.x.Main" gives key
					// "MIDlet-1" and value "Game, /i.png, com.x.Main"; lines without a colon are
					// ignored.
					line.trim();
					int p = line.indexOf(':');
					if (p >= 0) {
						String key = line.substring(0, p).trim();
						String value = line.substring(p + 1).trim();
						// The pattern is searched across the whole line, so any line containing
						// MIDlet- followed by a digit counts. MIDlet-Name has no digit and goes to
						// attributes instead.
						Pattern pattern = Pattern.compile("\\bMIDlet-\\d");
						Matcher matcher = pattern.matcher(line);
						if (matcher.find()) {
							// is midlet
							int p1 = value.indexOf(',');
							int p2 = value.lastIndexOf(',');
							if (p1 >= 0 && p2 > p1) {
								String midletName = value.substring(0, p1)
										.trim();
								String displayName = value.substring(p1 + 1,
										p2).trim();
								String jamClass = value.substring(p2 + 1).trim();
								// A repeated MIDlet name overwrites the earlier class name.
								midlets.put(midletName, jamClass);
								Log.d("JAM", "The midlet " + line + " has added.");
							} else {
								Log.w("JAM", "The midlet " + key + ":" + value + " where p1=" +p1+" p2="+p2);
							}
						} else {
							attributes.put(key, value);							
						}
					}
				}
			}
			reader.close();
			if (midlets.isEmpty()) {
				Log.w("JAM", "No midlets found in MANIFEST.MF.");
				Toast.makeText(platform.getActivity(), "No avaliable MIDLET", Toast.LENGTH_LONG).show();
			} else {
    			// Exactly one entry starts without a dialog, provided autoStart is set.
    			if (midlets.size() == 1) {
    				selectedMidlet = (String) (midlets.values().toArray())[0];
    				if (autoStart) {
    					loadMidlet(selectedMidlet);
    				}
    			} else {
	    			String[] items = new String[midlets.keySet().size()];
	    	    	midlets.keySet().toArray(items);
	    	    	AlertDialog.Builder builder = new AlertDialog.Builder(platform
	    					.getActivity());
	    			builder.setTitle("Start");
	    			// The same items array goes to the listener, so the clicked index maps back to
	    			// the right name.
	    			builder.setItems(items, new MidletSelectListener(this,items));
	    			AlertDialog alert = builder.create();
	    			alert.show();
	    	    }
			}
			
		} catch (IOException e) {
			Log.w("JAM", "MANIFEST.MF may not exist or invalid.");
			platform.showMessage("No avaliable MIDLET", 2000);
		}
	}

	// Destroys the current MIDlet and clears the parsed manifest data.
	public final void destroyApp() {
		// The maps are cleared even when nothing was started. If cancel throws, clearing is
		// skipped because the exception exits the try block.
		try {
			if (current != null && !notStarted) {
				notStarted = true;
				// MidletEngine.cancel calls the MIDlet's destroyApp.
				current.cancel();
				FeatureManager.loadFeatures();
				Log.d("JAM", "DestroyApp " + current.context.getClass().getName());
			}
			attributes.clear();
			midlets.clear();
		} catch (MidletException me) {
			me.printStackTrace();
			Log.w("JAM", me.toString());
		}
	}

	public final void exit() {
		this.platform.release();	
	}
	
	// Called to pause the current MIDlet
	public final void pauseApp() {
		// The paused flag makes repeated pause calls no-ops until resumeApp clears it.
		if (current != null && !paused) {
			paused = true;
			FeatureManager.loadFeatures();
			// hideNotify is sent only when the device has a current Displayable.
			if (DeviceManager.device.getConfig() != null) {
				DeviceManager.device.hideNotify();
			}
			Log.d("JAM", "PauseApp " + current.context.getClass().getName());
		}
	}

	// Called to resume the current MIDlet
	public final void resumeApp() {
		// Acts only after a matching pauseApp. Focus and showNotify both need the current
		// Displayable to have a view.
		if (current != null && paused) {
			paused = false;
			FeatureManager.loadFeatures();
			Displayable config = DeviceManager.device.getConfig();
			if (config != null && config.getView() != null) {
				config.getView().requestFocus();
				DeviceManager.device.showNotify();
			}
			Log.d("JAM", "ResumeApp " + current.context.getClass().getName());
		}
	}

	public final DeviceTask getCurrent() {
		return current;
	}

	public final boolean isAutoStart() {
		return autoStart;
	}

	public final AndroidContext getPlatform() {
		return platform;
	}

	/**
	 * @return the paused
	 */
	public final boolean isPaused() {
		return paused;
	}


	public final boolean isNotStarted() {
		return notStarted;
	}
	
		
	
	

}
