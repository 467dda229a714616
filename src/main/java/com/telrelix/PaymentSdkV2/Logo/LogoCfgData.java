/*
 * Per-logo settings. Each Logo_type holds a screen orientation, set once through its
 * package-private constructor.
 */
package com.telrelix.PaymentSdkV2.Logo;

/** Settings of the logo screens. */
public class LogoCfgData {
    public static class Logo_type {
        private final int logo_orientation;

        Logo_type(int logo_orientation) {
            this.logo_orientation = logo_orientation;
        }

        public int getLogo_orientation() {
            return logo_orientation;
        }
    }
}
