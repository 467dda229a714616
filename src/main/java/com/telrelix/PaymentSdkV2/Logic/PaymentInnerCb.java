package com.telrelix.PaymentSdkV2.Logic;

import java.util.ArrayList;

/** Result of an adapter's charge: code 1 = paid, 2 = failed or cancelled; result = index, price, "", "". */
public interface PaymentInnerCb {
    /**
     * PaymentJoy hands code and result on unchanged to PaymentCb.
     */
    void InnerResult(int code, ArrayList<String> result);
}
