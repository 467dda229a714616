/*
 * Connects the Cocos2d-x native game code to a payment SDK. onCreate registers the activity with
 * the SDK, keeps it in a static field, and sends the SDK's music setting to native code. The
 * static methods start charges, exit the game and open the more-games menu through that stored
 * instance. Payment results come back through PaymentResult and go to native code. Item indices
 * are zero-based on the native side and one-based in the SDK.
 */
package com.talralin.KOF;

import android.os.Bundle;

import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.PaymentParam;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HelloCpp extends Cocos2dxActivity implements PaymentCb {
	
	static {
		// The library loads when the class initializes, so the native methods below are bound
		// before onCreate calls them.
		System.loadLibrary("hellocpp");
	}
	
	static HelloCpp instance;
	
	/**
	 * 初始化音乐设置
	 * @param on 为true时音乐开启,为false时音乐关闭
	 */
	static native void nativeInitMusic(boolean on);
	
	/**
	 * 支付回调,操作native代码
	 * @param type 回调状态
	 * @param code 购买的道具
	 */
	static native void nativePayCallback(int type, int code);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	PaymentJoy.onCreate(this);
		// The static methods read this field, so they depend on onCreate having run first.
		instance = HelloCpp.this;
		
		nativeInitMusic(PaymentJoy.isMusicon());

	}
	
	/**
	 * 开始付费
	 * @param codeIndex 道具的index
	 */
	public static void sendSms(int codeIndex) {
		// The native index is shifted up by one for the SDK; PaymentResult shifts it back, so
		// index 0 is sent as 1 and a result of "1" returns as 0.
		PaymentJoy.getInstance(instance).startCharge(new PaymentParam(codeIndex + 1));
	}

	/**
	 * 支付回调,调用{@link #nativePayCallback(int, int)}方法
	 * @see PaymentCb
	 */	
	@Override
	public void PaymentResult(int type, String[] data) {

		// 把结果返回给Cocos2d-X文件
		nativePayCallback(type, Integer.parseInt(data[0]) - 1);
	}
	
	/**
	 * 游戏退出方法
	 */
	public static void exitGame() {
		PaymentJoy.getInstance(instance).preExitGame(instance);
	}
	
	/**
	 * 更多游戏是否支持
	 * @return true 表示支持更多游戏
	 */
	public static boolean hasMoreGameBtn() {
		return PaymentJoy.getInstance(instance).isHasMoreGame();
	}
	
	/**
	 * 如果支持更多游戏,则进入更多游戏
	 */
	public static void moreGame() {
		// The menu opens only when the SDK reports that more games are available.
		if (hasMoreGameBtn()) {
			PaymentJoy.getInstance(instance).preEntryMenu(instance);
		}
	}
}
