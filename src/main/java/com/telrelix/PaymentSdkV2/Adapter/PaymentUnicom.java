/*
 * Adapts an SMS billing library to the PaymentPayImp contract. initPay keeps the context and
 * callback and splits the paycode on commas into payInfo, then returns false. Pay posts work to
 * the UI thread, where the first three payInfo parts and three comma parts of price go to the
 * library's sms call. The SMS result is then reported to the inner callback as a four-element
 * list, with code 1 for success and code 2 otherwise.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.multimode_billing_sms.ui.MultiModePay;

import java.util.ArrayList;

public class PaymentUnicom extends PaymentPayImp {

    private PaymentInnerCb mCb;
    private Context mContext;
    private String[] payInfo;

    @Override
    public void Final() {

    }

    @Override
    public boolean initPay(Context context, String apkContext, String paycode,
                           final PaymentInnerCb mCb) {
        this.mContext = context;
        this.mCb = mCb;
        // paycode must be non-null and hold at least three comma parts, because Pay passes
        // payInfo[0] to payInfo[2].
        payInfo = paycode.split(",");

        return false;
    }

    @Override
    public void Pay(final String localPrice, final String price, final String chargeIndex,
                    final String... reserves) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs later on the UI thread of mContext, which must be an Activity, so Pay
                // returns before any sending happens. price needs at least three parts, e.g.
                // "x,y,z" passes x, y and z, and the second part must parse as a number for the
                // log below.
                String[] s = price.split(",");
                MultiModePay.getInstance().setEnableSend(true);
                MultiModePay.getInstance().sms(mContext, payInfo[0],
                        payInfo[1], payInfo[2], s[0], s[1], s[2],
                        new MultiModePay.SMSCallBack() {
                            public void SmsResult(int code, String arg1) {
                                // Result codes 1 and 3 both count as paid; any other code is
                                // reported as a failure.
                                if (code == 1 || code == 3) {
                                    // 上传计费成功
                                    ArrayList<String> result = new ArrayList<String>();
                                    result.add(chargeIndex); // index
                                    // The reported price comes from reserves[1], so at least two
                                    // reserve values are needed, while the logged amount is taken
                                    // from price instead.
                                    result.add(reserves[1]); // price
                                    result.add("");
                                    result.add("");
                                    mCb.InnerResult(1, result);
                                    Log.e("PaymentUnicom", "上传成功 " + Double.parseDouble(price.split(",")[1]));
                                } else {
                                    // 上传计费失败
                                    ArrayList<String> result = new ArrayList<String>();
                                    result.add(chargeIndex); // index
                                    result.add(""); // price
                                    result.add("");
                                    result.add("");
                                    mCb.InnerResult(2, result);
                                }
                                // The progress dialog is dismissed after either outcome.
                                MultiModePay.getInstance().DismissProgressDialog();
                            }

                            @Override
                            public void ButtonCLick(int id) {

                            }
                        });
            }
        });
    }

    @Override
    public void doStart() {

    }

    @Override
    public void doStop() {

    }

    @Override
    public void doDestroy() {
        // Destroying this adapter ends the whole process, not just the billing session.
        System.exit(0);
    }
}
