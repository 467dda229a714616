package com.telrelix.PaymentSdkV2;

/** Receives a charge's result: type 1 = paid, else failed or cancelled; data[0] = the pay code. */
public interface PaymentCb {
    /**
     * Gets InnerResult's code and list unchanged, as type and data.
     */
    void PaymentResult(int type, String[] data);
}
