package com.talralin.kof;

import android.os.Bundle;

import com.talrivel.core.MidletHostActivity;
import com.telrelix.PaymentSdkV2.PaymentJoy;

/** The launcher: the MIDlet host activity, reachable as instance. */
public class MainActivity extends MidletHostActivity {
	public static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so code run during the host's setup can already reach
		// instance.
		instance = this;
		super.onCreate(savedInstanceState);
		PaymentJoy.onCreate(this);
	}
}
