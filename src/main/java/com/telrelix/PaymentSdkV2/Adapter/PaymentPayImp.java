/*
 * A billing adapter. initPay receives the PaymentInnerCb for charge results; PaymentJoy calls
 * initPay once at creation and Pay once per charge.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

/** A carrier billing adapter. */
public abstract class PaymentPayImp {
    public abstract boolean initPay(Context mContext, String appContent, String appID, PaymentInnerCb mCb);

    public abstract void Pay(String activity, String pcode, String index, String... info);

    public abstract void doStart();

    public abstract void doStop();

    public abstract void doDestroy();

    public abstract void Final();
}
