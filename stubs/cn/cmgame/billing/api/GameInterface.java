package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for China Mobile's game billing SDK (not the real SDK): it charges nothing and answers
 * every billing unpaid; only a test's own call to setPaidForTest makes it answer paid. exit asks
 * with a confirm/cancel dialog.
 */
public class GameInterface {
    private static boolean paid;

    public interface BillingCallback {
        void onBillingSuccess(String code);

        void onBillingFail(String code);

        void onUserOperCancel(String code);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public interface AnimationCompleteCallback {
        void onAnimationCompleted(boolean ex);
    }

    /** For tests only. */
    public static void setPaidForTest(boolean p) {
        paid = p;
    }

    /**
     * This does nothing here, while the real SDK sets up its billing for the app in this call.
     */
    public static void initializeApp(Activity a, String code, String key, String channel) {
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    public static void doBilling(Activity a, boolean once, boolean sms, String code, BillingCallback cb) {
        if (paid) cb.onBillingSuccess(code);
        else cb.onBillingFail(code);
    }

    public static void exit(Activity a, final GameExitCallback cb) {
        new AlertDialog.Builder(a).setMessage("Exit the game?").setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) { cb.onConfirmExit(); }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) { cb.onCancelExit(); }
                }).show();
    }
}
