/*
 * Adapts an Android activity to a MIDP-style device. applyProperties reads a Properties set into
 * screen size, colour, touch, font and key settings, creates the shared RGB_565 screen bitmap and
 * its Graphics, and may start a repaint thread. The image methods build BitmapImage or EmptyImage
 * objects, and loadImage reads named resources from the activity's assets through openStream. Key
 * and pointer callbacks translate raw codes through the static keyCodes table and pass events to
 * the Display singleton only while the current displayable's kind is 0 or 1; kind 1 also receives
 * a game-action bit mask through StateHolder. setCurrent attaches the matching Android view, or
 * shows an alert as a dialog posted to the platform handler, and applyProperties must run first
 * because the surface updater, key table and shared buffer are created there.
 */
package com.a.a.b.a;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import b.a.a.Alert;
import b.a.a.AlertType;
import b.a.a.Display;
import b.a.a.Displayable;
import b.a.a.Image;
import b.a.a.Graphics;
import app.state.StateHolder;

import com.talrivel.core.DeviceSurfaceView;
import com.talrivel.core.FeatureManager;
import com.talrivel.core.MidletManager;
import com.talrivel.device.Device;
import com.a.a.b.a.a.BitmapGraphics;
import com.a.a.b.a.a.BitmapImage;
import com.a.a.b.a.a.EmptyImage;
import com.a.a.b.a.a.FontSizes;
import com.solravia.midp.api.AndroidContext;
import com.solravia.midp.api.DeviceCallback;
import com.solravia.midp.api.DeviceRect;
import com.solravia.midp.api.SurfaceUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Acts as the Device, as the DeviceCallback that receives input and lifecycle events, and as the
 * Runnable body of the optional repaint thread; several fields are static, so the last
 * applyProperties call sets them for every instance.
 */
public class MidpDevice implements Device, DeviceCallback, Runnable
{
  // "key."+name in bin/device.bin: UP, DOWN, LEFT, RIGHT, fire, game A-D, left and right soft key
  static final String[] keyNames = { "UP", "DOWN", "LEFT", "RIGHT", "SELECT", "GAME_A", "GAME_B", "GAME_C", "GAME_D", "SOFT1", "SOFT2" };
  /**
   * Empty, so the extra-key loop in applyProperties adds nothing to keyCodes.
   */
  static final String[] extraKeyNames = {};
  /**
   * Maps key names to configured codes; only applyProperties fills it, from key.<name> and
   * key.<digit> properties (the latter stored as NUM_<digit>), and getGameAction, keyCodeFor and
   * getKeyCode read it.
   */
  private static final HashMap keyCodes = new HashMap(keyNames.length);
  /**
   * Set by applyProperties from screen.height and screen.width, or from the default display's size
   * when a key is absent; together they size sharedBitmap.
   */
  public static int screenHeight;
  public static int screenWidth;
  /**
   * Screen buffer created by applyProperties and also handed to DeviceSurfaceView.sharedBitmap;
   * sharedGraphics draws into it and getGraphics returns it.
   */
  public static Bitmap sharedBitmap;
  public static Graphics sharedGraphics;
  /**
   * Passed unchanged to surfaceUpdater.update by the repaint thread; nothing shown here changes
   * its bounds.
   */
  private static final DeviceRect repaintArea = new DeviceRect();
  /**
   * Defaults that stay in effect unless the alphaLevelCount and colorCount properties replace
   * them.
   */
  public int alphaLevelCount = 256;
  private MidletManager appContext;
  private int savedVolume;
  public int colorCount = 256;
  private int gameActionStatus = 0;
  /**
   * Volatile because the repaint thread polls it while shutdown clears it from another thread.
   */
  private volatile boolean forceRepaint = false;
  /**
   * Ticks counted by the repaint thread; flushGraphics zeroes it, so a forced repaint follows only
   * after about 1.1 s without a flush.
   */
  private int repaintCounter = 0;
  private boolean fullscreen = true;

  /**
   * Stream volume read in applyProperties and put back by shutdown.
   */
  private int originalVolume;
  public boolean isColor = true;
  private boolean touchScreen = false;
  private SurfaceUpdater surfaceUpdater;
  private boolean volumeControl = true;

  private boolean touchDrag = true;
  private int gameActionCode = 0;
  /**
   * Default of 200, replaced by the key.interval property.
   */
  public int keyInterval = 200;
  private boolean keyRepeatEvents = false;
  private int gameActionMask = 0;
  /**
   * One bit per key as chosen in updateKeyState, for example bits 17 and 18 for the two soft keys
   * and bits 12 to 16 for game actions 1, 2, 5, 6 and 8.
   */
  private int keyStates;

  // Keeps one bit per key; press (flag 0) sets the bit, release (flag 1) toggles it off.
  private final void updateKeyState(int keyCodeChange, int pressReleaseFlag, int keyCode) {

	    // Soft keys are matched first by raw code, so a code configured as SOFT1 takes bit 17 even
	    // if it also maps to a game action; every call needs SOFT1 and SOFT2 in keyCodes, because
	    // keyCodeFor unboxes both entries.
	    int keyMask = 0;
	    

	    if (keyCodeChange == keyCodeFor(1))
	    keyMask = 17;
	    else if (keyCodeChange == keyCodeFor(2)) {
	      keyMask = 18;
	    } else {
	      // The switch runs on the third argument, which both callers pass as the game action; for
	      // example DOWN (6) selects bit 15, while actions without a case, such as 0 or 9 to 12,
	      // select no bit.
	      switch (keyCode) {
	      case 8:
	        keyMask = 16;
	        break;
	      case 1:
	        keyMask = 12;
	        break;
	      case 6:
	        keyMask = 15;
	        break;
	      case 2:
	        keyMask = 13;
	        break;
	      case 5:
	        keyMask = 14;
	        break;
	      case 48:
	        keyMask = 0;
	        break;
	      case 49:
	        keyMask = 1;
	        break;
	      case 50:
	        keyMask = 2;
	        break;
	      case 51:
	        keyMask = 3;
	        break;
	      case 52:
	        keyMask = 4;
	        break;
	      case 53:
	        keyMask = 5;
	        break;
	      case 54:
	        keyMask = 6;
	        break;
	      case 55:
	        keyMask = 7;
	        break;
	      case 56:
	        keyMask = 8;
	        break;
	      case 57:
	        keyMask = 9;
	        break;
	      case 42:
	        keyMask = 10;
	        break;
	      case 35:
	        keyMask = 11;
	        break;
	      default:
	        keyMask = -1;
	        break;
	      }

	    }

	    // A value of -1 means no bit. Worked with DOWN: the press ORs in 1 << 15 = 32768, and the
	    // release XORs the same bit back to 0.
	    if (keyMask != -1) {
	      if (pressReleaseFlag == 0)
	        this.keyStates |= 1 << keyMask;
	      else
	        this.keyStates ^= 1 << keyMask;
	    }
	  }

	  /**
	   * Compares the raw code with the configured codes of keyNames 0 to 8 in order and returns 1,
	   * 6, 2, 5, 8, 9, 10, 11 or 12 for UP, DOWN, LEFT, RIGHT, SELECT and GAME_A to GAME_D.
	   * Unconfigured names are skipped, the soft keys are never checked, and an unmatched code
	   * gives 0; if one code is set for both UP and SELECT, UP comes first and 1 is returned.
	   */
	  private static int getGameAction(int keyCode)
	  {
	    return keyCodes.containsKey(keyNames[0]) && keyCode == ((Integer)keyCodes.get(keyNames[0])).intValue() ? 1
	      : keyCodes.containsKey(keyNames[1]) && keyCode == ((Integer)keyCodes.get(keyNames[1])).intValue() ? 6
	      : keyCodes.containsKey(keyNames[2]) && keyCode == ((Integer)keyCodes.get(keyNames[2])).intValue() ? 2
	      : keyCodes.containsKey(keyNames[3]) && keyCode == ((Integer)keyCodes.get(keyNames[3])).intValue() ? 5
	      : keyCodes.containsKey(keyNames[4]) && keyCode == ((Integer)keyCodes.get(keyNames[4])).intValue() ? 8
	      : keyCodes.containsKey(keyNames[5]) && keyCode == ((Integer)keyCodes.get(keyNames[5])).intValue() ? 9
	      : keyCodes.containsKey(keyNames[6]) && keyCode == ((Integer)keyCodes.get(keyNames[6])).intValue() ? 10
	      : keyCodes.containsKey(keyNames[7]) && keyCode == ((Integer)keyCodes.get(keyNames[7])).intValue() ? 11
	      : keyCodes.containsKey(keyNames[8]) && keyCode == ((Integer)keyCodes.get(keyNames[8])).intValue() ? 12
	      : 0;
	  }

	  /**
	   * Index 1 gives the SOFT1 code, index 2 the SOFT2 code, and any other index 0; the entry
	   * must exist, since unboxing a missing Integer throws NullPointerException.
	   */
	  private static int keyCodeFor(int keyIndex)
	  {
	    return keyIndex == 1 ? ((Integer)keyCodes
	      .get(keyNames[9]))
	      .intValue() : keyIndex == 2 ? ((Integer)keyCodes
	      .get(keyNames[10]))
	      .intValue() : 0;
	  }

	  /**
	   * Only the nine codes getGameAction can return (other than 0) are tracked; bit n stands for
	   * code n, for example code 8 sets 1 << 8 = 256.
	   */
	  private int updateKeyMask(int keyCode, int eventType) {
	    // A press (type 0) sets the bit, a release (type 1) flips it, and the whole mask is
	    // returned so held keys combine: pressing UP gives 2, then pressing SELECT gives 2 | 256 =
	    // 258, then releasing UP gives 256. Other event types and code 0 leave the mask unchanged.
	    if (eventType == 0) {
	      if ((keyCode == 6) || (keyCode == 1) || (keyCode == 2) || 
	        (keyCode == 5) || (keyCode == 8) || (keyCode == 9) || 
	        (keyCode == 10) || (keyCode == 11) || (keyCode == 12))
	        this.gameActionMask |= 1 << keyCode;
	    }
	    else if ((eventType == 1) && (
	      (keyCode == 6) || (keyCode == 1) || (keyCode == 2) || 
	      (keyCode == 5) || (keyCode == 8) || (keyCode == 9) || 
	      (keyCode == 10) || (keyCode == 11) || (keyCode == 12))) {
	      this.gameActionMask ^= 1 << keyCode;
	    }

	    return this.gameActionMask;
	  }

	  /**
	   * Returns the device key code for a platform event code. Codes 7 to 16 become 48 to 57 in
	   * order, 17 and 18 become 42 and 35, 24 and 25 become 81 and 82, and 19 to 23, 66 and 4 take
	   * the configured UP, DOWN, LEFT, RIGHT, SELECT, SOFT1 and SOFT2 codes, which must be present
	   * in keyCodes; any other code returns 0.
	   */
	  @Override
	  public final int getKeyCode(int eventCode)
	  {
	    int gameAction = 0;
	    switch (eventCode) {
	    case 4:
	      gameAction = ((Integer)keyCodes.get(keyNames[10])).intValue();
	      break;
	    case 7:
	      gameAction = 48;
	      break;
	    case 8:
	      gameAction = 49;
	      break;
	    case 9:
	      gameAction = 50;
	      break;
	    case 10:
	      gameAction = 51;
	      break;
	    case 11:
	      gameAction = 52;
	      break;
	    case 12:
	      gameAction = 53;
	      break;
	    case 13:
	      gameAction = 54;
	      break;
	    case 14:
	      gameAction = 55;
	      break;
	    case 15:
	      gameAction = 56;
	      break;
	    case 16:
	      gameAction = 57;
	      break;
	    case 17:
	      gameAction = 42;
	      break;
	    case 19:
	      gameAction = ((Integer)keyCodes.get(keyNames[0])).intValue();
	      break;
	    case 20:
	      gameAction = ((Integer)keyCodes.get(keyNames[1])).intValue();
	      break;
	    case 21:
	      gameAction = ((Integer)keyCodes.get(keyNames[2])).intValue();
	      break;
	    case 22:
	      gameAction = ((Integer)keyCodes.get(keyNames[3])).intValue();
	      break;
	    case 23:
	      gameAction = ((Integer)keyCodes.get(keyNames[4])).intValue();
	      break;
	    case 24:
	      gameAction = 81;
	      break;
	    case 25:
	      gameAction = 82;
	      break;
	    case 66:
	      gameAction = ((Integer)keyCodes.get(keyNames[9])).intValue();
	      break;
	    case 18:
	      gameAction = 35;
	    }

	    return gameAction;
	  }

	  @Override
	  public final Image createImage(int width, int height)
	  {
	    // Sizes of zero or less are rejected before any EmptyImage is built.
	    if ((width <= 0) || (height <= 0)) {
	      throw new IllegalArgumentException();
	    }

	    return new EmptyImage(width, height);
	  }

	  @Override
	  public final Image loadImage(String name) throws IOException
	  {
	    if (name == null) {
	      throw new NullPointerException();
	    }

	    // openStream returns null when the asset cannot be opened, and that case yields a 1x1
	    // image rather than an error; data that BitmapFactory cannot decode throws IOException
	    // instead, after the stream has been closed.
	    InputStream stream = openStream(name);
	    Image image;
	    if (stream == null) {
	      image = Image.createImage(1, 1);
	    } else {
	      Bitmap bitmap = BitmapFactory.decodeStream(stream);
	      stream.close();
	      if (bitmap == null) {
	        throw new IOException();
	      }
	      image = new BitmapImage(bitmap);
	    }

	    return image;
	  }

	  @Override
	  public final Image decodeImage(byte[] data, int length)
	  {
	    if (data == null) {
	      throw new NullPointerException();
	    }

	    if ((length < 0) || (data.length < 0)) {
	      throw new IllegalArgumentException();
	    }

	    // length counts bytes from offset 0, so a length beyond the array throws before any
	    // decoding.
	    if (length > data.length) {
	      throw new ArrayIndexOutOfBoundsException();
	    }

	    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);

	    // Undecodable data yields a single black pixel.
	    if (bitmap == null) {
	      bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	      bitmap.eraseColor(0xFF000000);
	    }

	    return new BitmapImage(bitmap);
	  }

	  @Override
	  public final Image decodePixels(int[] pixels, int width, int height) {
	    Log.d("MIDPDevice", "createRGBImage." + width + " " + height);
	    if (pixels == null) {
	      throw new NullPointerException();
	    }

	    if ((width <= 0) || (height <= 0)) {
	      throw new IllegalArgumentException();
	    }

	    // The array is read as width × height ARGB values, row by row with a stride equal to
	    // width.
	    Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

	    if (bitmap == null) {
	      throw new NullPointerException();
	    }

	    return new BitmapImage(bitmap);
	  }

	  @Override
	  public final void flushGraphics() {
	    // Skips drawing before the midlet starts or while it is paused; resetting the counter
	    // keeps the repaint thread from pushing another update soon after this flush.
	    if ((this.appContext.isNotStarted()) || (this.appContext.isPaused())) {
	      return;
	    }

	    this.surfaceUpdater.update(null);
	    this.repaintCounter = 0;
	  }

	  @Override
	  public final void setCurrent(Displayable displayable) {
	    // A null displayable changes no view but still reaches loadFeatures at the end. Kinds 0
	    // and 1 share the device's surface view, kinds 2 to 4 supply their own view, and kind 5
	    // must be an Alert.
	    if (displayable != null) {
	      AndroidContext context = MidletManager.getInstance().getPlatform();
	      switch (displayable.getKind()) {
	      case 0:
	        // For kind 0 (logged as Canvas), the surface view is attached only when the platform
	        // is not already showing the updater; the shared Graphics is then reset and Display is
	        // asked to refresh.
	        if (context.getView() != this.surfaceUpdater) {
	          displayable.setView(this.surfaceUpdater.getView());
	          context.attachView(this.surfaceUpdater.getView());
	        }

	        sharedGraphics.reset();
	        Display.getInstance().refresh();
	        Log.d("MIDPDevice", displayable.getClass().getName() + ":" + "Canvas is set current.");
	        break;
	      case 1:
	        if (context.getView() != this.surfaceUpdater) {
	          displayable.setView(this.surfaceUpdater.getView());
	          context.attachView(this.surfaceUpdater.getView());
	        }

	        sharedGraphics.reset();
	        // Kind 1 (logged as GameCanvas) pushes the buffer at once through flushGraphics
	        // instead of asking Display to refresh.
	        flushGraphics();
	        Log.d("MIDPDevice", displayable.getClass().getName() + ":" + "GameCanvas is set current.");
	        break;
	      case 2:
	      case 3:
	      case 4:
	        // The displayable's own view replaces whatever view the platform is showing.
	        context.attachView(displayable.getView());
	        Log.d("MIDPDevice", displayable.getClass().getName() + " is set current.");
	        break;
	      case 5:
	        Alert alert = (Alert)displayable;
	        View dialogView = alert.getView();
	        String title = alert.getTitle();
	        AlertType level = alert.getType();
	        int timeout = alert.getTimeout();
	        // The dialog is created here but is filled and shown by ShowDialogTask on the platform
	        // handler; any dismiss task is posted to the same handler after it.
	        AlertDialog dlgInstance = new AlertDialog.Builder(context.getActivity()).create();
	        context.getHandler().post(new ShowDialogTask(this, title, dlgInstance, dialogView));
	        // A timeout of -2 schedules no dismissal. Otherwise the delay is the alert's timeout
	        // raised to at least Alert.getDefaultTimeout(): with a default of 2000, timeouts of
	        // 500 and 2000 both wait 2000, while 5000 waits 5000.
	        if (timeout != -2) {
	          if ((level == AlertType.WARNING) || (level == AlertType.CONFIRMATION) || (level == AlertType.INFO))
	          {
	            // These alert types stay open when their timeout is zero.
	            if (alert.getTimeout() != 0) {
	              context.getHandler()
	                .postDelayed(new DialogDismissTask(this, dlgInstance), 
	                alert.getTimeout() <= Alert.getDefaultTimeout() ? Alert.getDefaultTimeout() : alert.getTimeout());
	            }
	          }
	          else
	          {
	            // Every other type, including a null type, is always dismissed, and a timeout of 0
	            // here waits the default delay.
	            context.getHandler()
	              .postDelayed(new DialogAutoDismissTask(this, dlgInstance), 
	              alert.getTimeout() <= Alert.getDefaultTimeout() ? Alert.getDefaultTimeout() : alert.getTimeout());
	          }
	        }

	        Log.d("MIDPDevice", displayable.getClass().getName() + " is set current.");
	        break;
	      default:
	        break;
	      }
	    }

	    // Runs on every call, after any view switch.
	    FeatureManager.loadFeatures();
	  }

	  @Override
	  public final void applyProperties(Properties properties) {
	    // The platform handles and the surface updater are set up before any property is read, so
	    // they exist even if the parsing below fails.
	    this.appContext = MidletManager.getInstance();
	    this.originalVolume = this.appContext.getPlatform()
	      .getAudioManager()
	      .getStreamVolume(3);
	    this.savedVolume = this.originalVolume;

	    this.surfaceUpdater = new DeviceSurfaceView(MidletManager.getInstance()
	      .getPlatform().getActivity());
	    Log.d("MIDPDevice", "SurfaceUpdater is created .");

	    // All parsing shares one try block: the first malformed number, such as screen.width=abc,
	    // logs a warning and skips every later setting including the key table, yet the buffer
	    // below is still created.
	    try {
	      if (properties.containsKey("screen.fullscreen")) {
	        this.fullscreen = Boolean.parseBoolean(properties.getProperty("screen.fullscreen"));
	        Log.d("MIDPDevice", "Set fullscreen " + this.fullscreen);
	      }

	      if (properties.containsKey("screen.width")) {
	        screenWidth = Integer.parseInt(properties.getProperty("screen.width"));
	        Log.d("MIDPDevice", "Set screen width " + screenWidth);
	      } else {
	        screenWidth = MidletManager.getInstance().getPlatform()
	          .getActivity().getWindowManager()
	          .getDefaultDisplay().getWidth();
	      }

	      if (properties.containsKey("screen.height")) {
	        screenHeight = Integer.parseInt(properties.getProperty("screen.height"));
	        Log.d("MIDPDevice", "Set screen height " + screenHeight);
	      } else {
	        screenHeight = MidletManager.getInstance().getPlatform()
	          .getActivity().getWindowManager()
	          .getDefaultDisplay().getHeight();
	      }

	      if (properties.containsKey("colorCount")) {
	        this.colorCount = Integer.parseInt(properties.getProperty("colorCount"));
	        Log.d("MIDPDevice", "Set colorCount " + this.colorCount);
	      }

	      if (properties.containsKey("isColor")) {
	        this.isColor = Boolean.parseBoolean(properties.getProperty("isColor"));
	        Log.d("MIDPDevice", "Set isColor " + this.isColor);
	      }

	      if (properties.containsKey("touch_screen")) {
	        this.touchScreen = Boolean.parseBoolean(properties.getProperty("touch_screen"));
	        Log.d("MIDPDevice", "Set touch_screen " + this.touchScreen);

	        // touch_screen.drag is read only when touch_screen is present.
	        if (properties.containsKey("touch_screen.drag")) {
	          this.touchDrag = Boolean.parseBoolean(properties.getProperty("touch_screen.drag"));
	          Log.d("MIDPDevice", "Set touch_screen drag" + this.touchDrag);
	        }
	      }
	      if (properties.containsKey("keyRepeatEvents")) {
	        this.keyRepeatEvents = Boolean.parseBoolean(properties.getProperty("keyRepeatEvents"));
	        Log.d("MIDPDevice", "Set keyRepeatEvents " + this.keyRepeatEvents);
	      }

	      if (properties.containsKey("alphaLevelCount")) {
	        this.alphaLevelCount = Integer.parseInt(properties.getProperty("alphaLevelCount"));
	        Log.d("MIDPDevice", "Set alphaLevelCount " + this.alphaLevelCount);
	      }

	      if (properties.containsKey("key.interval")) {
	        this.keyInterval = Integer.parseInt(properties.getProperty("key.interval"));
	        Log.d("MIDPDevice", "Set key.interval " + this.keyInterval);
	      }

	      if (properties.containsKey("forceRepaint")) {
	        this.forceRepaint = Boolean.parseBoolean(properties.getProperty("forceRepaint"));
	        Log.d("MIDPDevice", "Set forceRepaint " + this.forceRepaint);
	      }

	      if (properties.containsKey("font.size.large")) {
	        FontSizes.largeSize = Integer.parseInt(properties.getProperty("font.size.large"));
	        Log.d("MIDPDevice", "Set font.size.large " + FontSizes.largeSize);
	      }

	      if (properties.containsKey("font.size.medium")) {
	        FontSizes.mediumSize = Integer.parseInt(properties.getProperty("font.size.medium"));
	        Log.d("MIDPDevice", "Set font.size.medium " + FontSizes.mediumSize);
	      }

	      if (properties.containsKey("font.size.small")) {
	        FontSizes.smallSize = Integer.parseInt(properties.getProperty("font.size.small"));
	        Log.d("MIDPDevice", "Set font.size.small " + FontSizes.smallSize);
	      }

	      if (properties.containsKey("volumecontrol.enable")) {
	        this.volumeControl = Boolean.parseBoolean(properties.getProperty("volumecontrol.enable"));
	        Log.d("MIDPDevice", "Set volumecontrol.enable " + this.volumeControl);
	      }

	      // Every property, known or not, is also copied into the Java system properties.
	      for (Object key : properties.keySet()) {
	        Object name = key;
	        String vle = properties.getProperty((String)name);
	        System.setProperty((String)name, vle);
	      }

	      // Digit keys come from key.0 to key.9 and are stored as NUM_0 to NUM_9; values are
	      // trimmed before parsing, so "key.5= 53 " stores 53 under NUM_5.
	      for (int i = 0; i < 10; i++) {
	        if (properties.containsKey("key." + i))
	        {
	          int keyCode = Integer.parseInt(properties.getProperty("key." + i).trim());
	          keyCodes.put("NUM_" + i, keyCode);
	        }
	      }
	      // Named keys use key.<name> with the names in keyNames, for example key.SOFT1; an absent
	      // name leaves no entry, which getGameAction skips but keyCodeFor and getKeyCode cannot
	      // handle.
	      for (int i = 0; i <keyNames.length; i++) {

	        if (!properties.containsKey("key." 
	          + MidpDevice.keyNames[i])) 
	        continue;
	        int keyCode = Integer.parseInt(properties.getProperty(
	          "key." + MidpDevice.keyNames[i]).trim());
	        keyCodes.put(MidpDevice.keyNames[i], keyCode);
	      }
	      for (int i = 0; i < MidpDevice.extraKeyNames.length; i++)
	      {
	        if (properties.containsKey("key." 
	          + MidpDevice.extraKeyNames[i])) {
	          int keyCode = Integer.parseInt(properties.getProperty("key." + MidpDevice.extraKeyNames[i]).trim());
	          keyCodes.put(MidpDevice.extraKeyNames[i], keyCode);
	        }

	      }

	    }
	    catch (Exception e) {
	      Log.w("MIDPDevice", "Device property exception. " + e.getMessage());
	    }

	    // RGB_565 holds no alpha channel; this buffer and sharedGraphics replace any that an
	    // earlier call created.
	    sharedBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
	    Log.d("MIDPDevice", "Screen buffer created .");

	    sharedGraphics = new BitmapGraphics(sharedBitmap);

	    Log.d("MIDPDevice", "Buffer graphics created .");
	    // The state check only decides whether a log line is written.
	    if (MidletManager.getInstance().getPlatform().getTelephonyManager()
	      .getSimState() == 5) {
	      Log.d("MIDPDevice", "Sim state ready.");
	    }

	    // DeviceSurfaceView gets the same bitmap object that sharedGraphics draws into.
	    DeviceSurfaceView.sharedBitmap = sharedBitmap;

	    // The repaint thread starts only if forceRepaint was set here; shutdown clears the flag,
	    // which ends the loop.
	    if (this.forceRepaint) {
	      new Thread(this).start();
	    }
	    System.gc();
	  }

	  // Normalizes the resource name (single extension, no leading slashes) and opens it from the assets.
	  @Override
	  public final InputStream openStream(String resourceName)
	    throws IOException
	  {
	    InputStream stream = null;
	    int i = 0;
	    int j = 0;

	    // At most two passes run: a name starting with '/' loses its leading slashes and goes
	    // round again, and any other name is opened and returned, so only a null name reaches the
	    // IOException.
	    while (resourceName != null) {
	      Log.d("MIDPDevice", "Load assert " + resourceName + " .");
	      stream = null;
	      j = resourceName.indexOf('.');

	      // For example, "logo" becomes "logo.a_b" and "map.dat.gz" drops its second dot to give
	      // "map.datgz"; only that one dot is removed, so a name with three dots keeps two.
	      if (j == -1) {
	        resourceName = resourceName + ".a_b";
	        Log.d("MIDPDevice", "No extension file. Append 'a_b' for extension name.");
	      } else {
	        j = resourceName.indexOf('.', j + 1);

	        if (j != -1) {
	          resourceName = resourceName.substring(0, j) + 
	            resourceName.substring(j + 1);
	          Log.d("MIDPDevice", "More than 1 extension name. Cut off the 2nd extension name.");
	        }
	      }
	      if (resourceName.charAt(0) != '/') {
	        // A leading underscore gets "ab" put in front, so "_x" is opened as "ab_x.a_b".
	        if (resourceName.charAt(0) == '_') {
	          resourceName = "ab" + resourceName;
	        }
	        try
	        {
	          // Any failure to open is logged and returned as null rather than thrown.
	          stream = MidletManager.getInstance()
	            .getPlatform().getActivity()
	            .getAssets().open(resourceName);
	        } catch (Exception ex) {
	          Log.w("MIDPDevice", "Can't load resource:" + resourceName + " is not exist.");
	          stream = null;
	        }
	        if (stream == null)
	          Log.w("MIDPDevice", "Load assert " + resourceName + " failed.");
	        else {
	          Log.d("MIDPDevice", "Load assert " + resourceName + " success.");
	        }

	        return stream;
	      }
	      // For example, "/res/a.png" becomes "res/a.png", which the next pass opens.
	      for (i = 0; i < resourceName.length(); i++) {
	        if (resourceName.charAt(i) != '/') {
	          break;
	        }
	      }
	      resourceName = resourceName.substring(i);
	    }

	    throw new IOException("Can't load resource noname.");
	  }

	  @Override
	  public final void shutdown()
	  {
	    // Puts back the volume captured by applyProperties; clearing forceRepaint lets the repaint
	    // thread leave its loop after its current sleep, at most about 100 ms later.
	    int volume = this.originalVolume;
	    Log.d("MIDPDevice", "Set volume to " + volume);
	    MidletManager.getInstance().getPlatform().getAudioManager().setStreamVolume(3, volume, 16);
	    MidletManager.getInstance().getPlatform().getNotificationManager().cancel(254);
	    this.forceRepaint = false;
	  }

	  @Override
	  public final void keyPressed(int keyCode) {
	    if (getConfig() == null) {
	      return;
	    }

	    // The steps run in order: key bits first, then for kind 1 the game-action mask is stored
	    // on the displayable, which must implement StateHolder, and last the raw code goes to
	    // Display for kinds 0 and 1 only. For example, pressing the configured DOWN key on kind 1
	    // gives game action 6 and mask 64.
	    int gameAction = getGameAction(keyCode);
	    updateKeyState(keyCode, 0, gameAction);
	    if (getConfig().getKind() == 1) {
	      ((StateHolder)getConfig())
	        .setState(updateKeyMask(gameAction, 0));
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0)) {
	      Display.getInstance().keyPressed(keyCode);
	    }
	  }

	  @Override
	  public final void sizeChanged(int w, int h) {
	    if (getConfig() == null) {
	      return;
	    }

	    // The same guard, a current displayable of kind 0 or 1, gates the pointer, begin, resume,
	    // commit and finish forwarding below; other kinds ignore these events.
	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().sizeChanged(w, h);
	  }

	  @Override
	  public final SurfaceUpdater getSurfaceUpdater()
	  {
	    return this.surfaceUpdater;
	  }

	  @Override
	  public final void keyReleased(int keyCode) {
	    if (getConfig() == null) {
	      return;
	    }
	    int gameAction = getGameAction(keyCode);
	    // Mirrors keyPressed with flag 1, so the bits set by the press are flipped back before
	    // Display sees the release.
	    updateKeyState(keyCode, 1, gameAction);
	    if (getConfig().getKind() == 1) {
	      ((StateHolder)getConfig())
	        .setState(updateKeyMask(gameAction, 1));
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().keyReleased(keyCode);
	  }

	  @Override
	  public final void pointerReleased(int x, int y)
	  {
	    if (getConfig() == null) {
	      return;
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().pointerReleased(x, y);
	  }

	  @Override
	  public final void pointerDragged(int sx, int sy) {
	    if (getConfig() == null) {
	      return;
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().pointerDragged(sx, sy);
	  }

	  @Override
	  public final boolean hasPointerEvents()
	  {
	    // Follows the touch_screen property, and is false when it is absent.
	    return this.touchScreen;
	  }

	  @Override
	  public final void pointerPressed(int dx, int dy) {
	    if (getConfig() == null) {
	      return;
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().pointerPressed(dx, dy);
	  }

	  @Override
	  public final boolean hasRepeatEvents()
	  {
	    // Follows the keyRepeatEvents property, and is false when it is absent.
	    return this.keyRepeatEvents;
	  }

	  @Override
	  public final Graphics getGraphics()
	  {
	    return sharedGraphics;
	  }

	  @Override
	  public final Displayable getConfig()
	  {
	    // Null until Display has a current displayable, which is why every callback checks it
	    // first.
	    return Display.getInstance().getCurrent();
	  }

	  @Override
	  public final void begin() {
	    if (getConfig() == null) {
	      return;
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().begin();
	  }

	  @Override
	  public final void hideNotify()
	  {
	    if (getConfig() == null) {
	      return;
	    }

	    // Unlike most handlers here, hideNotify and showNotify go to the Display whatever the kind of the
	    // current displayable.
	    Display.getInstance().hideNotify();
	  }

	  @Override
	  public final void showNotify()
	  {
	    if (getConfig() == null) {
	      return;
	    }

	    Display.getInstance().showNotify();
	  }

	  @Override
	  public final void resume()
	  {
	    if (getConfig() == null) {
	      return;
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().resume();
	  }

	  @Override
	  public final void commit()
	  {
	    if (getConfig() == null) {
	      return;
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().commit();
	  }

	  @Override
	  public final void finish()
	  {
	    if (getConfig() == null) {
	      return;
	    }

	    if ((getConfig().getKind() == 1) || (getConfig().getKind() == 0))
	      Display.getInstance().finish();
	  }

	  /**
	   * Every 11 ticks of 100 ms (about 1.1 s) the shared repaintArea is pushed to the surface;
	   * flushGraphics sets the counter back to 0.
	   */
	  @Override
	  public void run() {
	    Log.d("MIDPDevice", "Repaint Daemon thread start...");

	    // Only forceRepaint ends the loop; an interrupt is printed and the loop carries on.
	    while (this.forceRepaint) {
	      if (this.repaintCounter > 10) {
	        this.surfaceUpdater.update(repaintArea);
	        this.repaintCounter = 0;
	      }

	      this.repaintCounter += 1;
	      try
	      {
	        Thread.sleep(100L);
	      } catch (InterruptedException ignore) {
	        ignore.printStackTrace();
	      }
	    }
	  }

}
