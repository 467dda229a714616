/*
 * Adapts a game billing SDK to the PaymentPayImp contract. initPay splits a comma-separated id
 * into code, key and channel and initializes the SDK. Pay then stores the index and reserve values
 * and starts a billing request. The shared billingCallback turns each SDK outcome into a
 * four-element result list and reports it to the inner callback, with code 1 for success and code
 * 2 for failure or cancel. initPay must succeed first, since Pay casts the stored context to an
 * Activity.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

import java.util.ArrayList;

public class PaymentCMG extends PaymentPayImp {
    private static final String TAG = "PaymentCMGC";

    private PaymentInnerCb mCb;
    private Context mContext;

    private String mIndex;
    private String sprice;
    private String[] reserves;

    /**
     * The callback reads mIndex and reserves as the latest Pay call left them, so a second Pay
     * before the first result arrives makes that earlier result report the newer index and price.
     */
    private GameInterface.BillingCallback billingCallback = new GameInterface.BillingCallback() {
        @Override
        public void onBillingSuccess(String code) {
            ArrayList<String> result = new ArrayList<String>();
            result.add(mIndex); // index
            result.add(reserves[1]); // price
            result.add("");
            result.add("");
            // Code 1 reports success to the inner callback; after doDestroy there is none.
            if (mCb != null) mCb.InnerResult(1, result);
            // The parse runs after the callback has been told, so a non-numeric price throws only
            // after the result was delivered.
            Log.e(TAG, "上传成功 " + Double.parseDouble(sprice));
        }

        @Override
        public void onBillingFail(String code) {
            ArrayList<String> result = new ArrayList<String>();
            result.add(mIndex); // index
            result.add(""); // price
            result.add("");
            result.add("");
            if (mCb != null) mCb.InnerResult(2, result);

        }

        // A user cancel is reported exactly like a failure, with code 2 and an empty price.
        @Override
        public void onUserOperCancel(String code) {
            ArrayList<String> result = new ArrayList<String>();
            result.add(mIndex); // index
            result.add(""); // price
            result.add("");
            result.add("");
            if (mCb != null) mCb.InnerResult(2, result);
        }
    };

    @Override
    public boolean initPay(Context mContext, String appContent, String appID,
                           final PaymentInnerCb mCb) {
        boolean result = false;

        // Any null argument leaves the adapter uninitialized and returns false; appContent is
        // neither checked nor used.
        if (mContext == null || mCb == null || appID == null) {

            Log.e(TAG, "上层参数appContent，result，appKey传递错误！");
        } else {
            // The id must split into exactly three parts, e.g. "a,b,c" gives code a, key b and
            // channel c, while "a,b" or "a,b,c,d" returns false.
            if (appID.split(",").length != 3) {
                Log.e(TAG, "appKey参数错误！");
            } else {
                this.mCb = mCb;
                this.mContext = mContext;
                try {
                    // 初始化计费
                    String nCode = appID.split(",")[0];
                    String nKey = appID.split(",")[1];
                    String nChannel = appID.split(",")[2];

                    // The context must be an Activity; a failed cast is caught below like any SDK
                    // error and leaves the result false.
                    GameInterface.initializeApp((Activity) mContext, nCode,
                            nKey, nChannel);
                    result = true;
                } catch (Throwable e) {
                    Log.e(TAG, "移动接口内部错误！");
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * A static pass-through to the SDK's music setting that reads no adapter state.
     */
    public static boolean isMusic() {
        return GameInterface.isMusicEnabled();
    }

    @Override
    public void Pay(final String activity, String pcode, String index,
                    String... info) {
        if (index == null) {
            Log.e(TAG, "上层参数Index传递错误！");
        } else {
            this.reserves = info;
            mIndex = index;
            // Pay needs at least two trailing arguments; with fewer, reading info[1] throws before
            // billing starts.
            sprice = reserves[1];
            try {

                // If this call throws, the error is only logged and the inner callback never hears
                // about this payment.
                GameInterface.doBilling((Activity) mContext, true, true, pcode,
                        billingCallback);

            } catch (Throwable e) {
                Log.e(TAG, "移动接口内部错误！");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doStart() {
    }

    @Override
    public void doStop() {
    }

    /**
     * Drops the callback, so a billing result arriving later is not reported.
     */
    @Override
    public void doDestroy() {
        mCb = null;
        System.gc();
    }

    @Override
    public void Final() {
    }

}
