package com.telrelix.PaymentSdkV2;

/** One charge request: the pay code of the item. */
public class PaymentParam {
    /**
     * startCharge sends it as a decimal string.
     */
    final int code;

    public PaymentParam(int code) {
        this.code = code;
    }
}
