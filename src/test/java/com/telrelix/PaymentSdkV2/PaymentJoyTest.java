/*
 * Tests the payment bridge and the HelloCpp activity under Robolectric, with HelloCpp's native
 * calls shadowed into a shared list. Each test clears that list and starts HelloCpp. Afterwards
 * the test payment flag in GameInterface is reset, so a paid state does not carry into the next
 * test. Charge results reach a PaymentCb that records them as "type code" strings.
 */
package com.telrelix.PaymentSdkV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;

import cn.cmgame.billing.api.GameInterface;

import com.talralin.KOF.HelloCpp;
import com.telrelix.PaymentSdkV2.Logo.CMGLogo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentJoyTest.NativeHelloCpp.class)
public class PaymentJoyTest {
    /** Records HelloCpp's calls into its (absent) native library. */
    @Implements(HelloCpp.class)
    public static class NativeHelloCpp extends ShadowActivity {
        /**
         * The list is static, so it collects calls across the whole run and must be cleared in
         * start().
         */
        static final ArrayList<String> calls = new ArrayList<String>();

        @Implementation
        protected static void nativeInitMusic(boolean on) { calls.add("music " + on); }

        @Implementation
        protected static void nativePayCallback(int type, int code) { calls.add("pay " + type + " " + code); }
    }

    private HelloCpp game;
    private final ArrayList<String> results = new ArrayList<String>();
    private final PaymentCb cb = new PaymentCb() {
        // Only the first data element is recorded, after the result type.
        public void PaymentResult(int type, String[] data) { results.add(type + " " + data[0]); }
    };

    @Before
    public void start() {
        NativeHelloCpp.calls.clear();
        game = Robolectric.buildActivity(HelloCpp.class).setup().get();
    }

    @After
    public void unpaid() {
        GameInterface.setPaidForTest(false);
    }

    @Test
    public void chargeUnpaidFailsAndPaidByTestSucceeds() {
        // Unpaid, charge 3 reports type 2. After setPaidForTest(true), charge 4 reports type 1,
        // giving "[2 3, 1 4]".
        PaymentJoy.getInstance(cb).startCharge(new PaymentParam(3));
        GameInterface.setPaidForTest(true);
        PaymentJoy.getInstance(cb).startCharge(new PaymentParam(4));
        assertEquals("[2 3, 1 4]", results.toString());
    }

    @Test
    public void helloCppStartsAndSendSmsChargesCodePlusOne() {
        HelloCpp.sendSms(2);
        // The list holds the music call made at start-up, then sendSms(2) arriving as
        // nativePayCallback(2, 2).
        assertEquals("[music true, pay 2 2]", NativeHelloCpp.calls.toString());
    }

    @Test
    public void exitStartsCmgLogoWhoseCancelFinishesIt() {
        HelloCpp.exitGame();
        // exitGame does not finish the game. It starts CMGLogo, which is then built from that same
        // intent so that it shows its prompt.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(CMGLogo.class.getName(), next.getComponent().getClassName());
        CMGLogo logo = Robolectric.buildActivity(CMGLogo.class, next).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer finishes only the logo activity and leaves the game running.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logo.isFinishing());
        assertFalse(game.isFinishing());
    }
}
