/*
 * A full-screen activity that reads a logo type and a canExit flag from its intent on creation. It
 * applies the logo's orientation, shows an empty centered layout, and then opens the billing SDK's
 * exit dialog. Confirming finishes the activity held by LogoConfig and ends the process, while
 * cancelling finishes only this activity.
 */
package com.telrelix.PaymentSdkV2.Logo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.cmgame.billing.api.GameInterface;

public class CMGLogo extends Activity {
	private final static String TAG = "CMGLogo";
	private LogoCfgData.Logo_type logo_type;

	private LinearLayout layout;

	private boolean canExit = false;

	private void showLogos() {

		// canExit is overwritten here before the test, so the exit dialog opens whatever value the
		// intent supplied.
		canExit = true;

		if (canExit) {
			// 退出提示
			GameInterface.exit(this, new GameInterface.GameExitCallback() {

				@Override
				public void onConfirmExit() {
					Log.i(TAG, "onConfirmExit");
					// The activity stored in LogoConfig is finished before the process exits.
					LogoConfig.getInstance().getmActivity().finish();
					System.exit(0);
				}

				@Override
				public void onCancelExit() {
					finish();
				}
			});
		} else {

			GameInterface.AnimationCompleteCallback logoCompletedCB = new GameInterface.AnimationCompleteCallback() {

				@Override
				public void onAnimationCompleted(boolean ex) {
					finish();

				}
			};

		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// Window features must be requested before setContentView, which runs further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		// logo_name must resolve to a logo type, because its orientation is read before the
		// content view is set.
		logo_type = LogoConfig
				.getInstance()
				.getLogoTypeDataByName(
						getIntent().getStringExtra("logo_name"));
		canExit = getIntent().getBooleanExtra("canExit", false);

		setRequestedOrientation(logo_type.getLogo_orientation());
		this.setContentView(layout);
		showLogos();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are not consumed, since both branches return false and default key handling
		// still applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return false;
	}

}
