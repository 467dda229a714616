/*
 * Connects the game to one PaymentCMG adapter shared by the whole process. onCreate must run
 * first: it loads the settings and registers the single instance as the adapter's result callback.
 * getInstance sets which PaymentCb receives results, and startCharge begins a charge. InnerResult
 * then passes the adapter's answer on as an array.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentCMG;
import com.telrelix.PaymentSdkV2.Adapter.PaymentPayImp;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Logo.CMGLogo;
import com.telrelix.PaymentSdkV2.Logo.LogoConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The game's payment entry: charges through the PaymentCMG adapter. Settings come from
 * assets/payment.properties: appid = code,key,channel (for initPay); moregame = the more-games
 * URL, empty for none.
 */
public class PaymentJoy implements PaymentInnerCb {
    private static final String TAG = "PaymentJoy";
    private static final PaymentJoy instance = new PaymentJoy();
    private static final PaymentPayImp pay = new PaymentCMG();
    private static final Properties settings = new Properties();
    private PaymentCb mCb;

    public static void onCreate(Activity a) {
        try (InputStream in = a.getAssets().open("payment.properties")) {
            // A missing or unreadable file is only logged; settings stay empty and initPay gets a
            // null appid.
            settings.load(in);
        } catch (Exception e) {
            Log.e(TAG, "payment.properties", e);
        }
        pay.initPay(a, "", settings.getProperty("appid"), instance);
    }

    public static PaymentJoy getInstance(PaymentCb cb) {
        // Only one PaymentCb is kept and each call replaces the last. One must be set before any
        // result arrives.
        instance.mCb = cb;
        return instance;
    }

    public static boolean isMusicon() {
        return PaymentCMG.isMusic();
    }

    public void startCharge(PaymentParam p) {
        String code = String.valueOf(p.code);
        // The pay code serves as both pcode and index, so code 5 charges "5" with index "5".
        pay.Pay("", code, code, "", "0");
    }

    @Override
    public void InnerResult(int code, ArrayList<String> result) {
        mCb.PaymentResult(code, result.toArray(new String[0]));
    }

    public boolean isHasMoreGame() {
        // An absent key and an empty value both count as no more-games link.
        return settings.getProperty("moregame", "").length() > 0;
    }

    public void preEntryMenu(Activity a) {
        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getProperty("moregame"))));
    }

    public void preExitGame(Activity a) {
        LogoConfig.getInstance().setmActivity(a);
        a.startActivity(new Intent(a, CMGLogo.class).putExtra("logo_name", LogoConfig.CMG_EXIT)
                .putExtra("canExit", true));
    }
}
