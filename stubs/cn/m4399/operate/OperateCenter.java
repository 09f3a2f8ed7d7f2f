package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the 4399 SDK (sign-in and recharge services are not rebuilt). Init reports
 * finished; login answers, after the player's 300 ms on its screen, a logged-in user unless a test
 * sets a failure code; recharge answers
 * unpaid unless a test sets another answer; the quit check answers quit.
 */
public class OperateCenter {
    private static final String TAG = "OperateCenter";
    private static final OperateCenter sInstance = new OperateCenter();
    private static int sLoginFailure = 0;
    private static boolean sRechargeHeld = false;
    private static boolean sRechargeSuccess = false;
    private static int sRechargeCode = 1;

    private OperateConfig mConfig;
    private User mUser;

    public interface OnInitGlobalListener {
        void onInitFinished(boolean isLogin, User user);

        void onUserAccountLogout(boolean success);

        void onSwitchUserAccountFinished(boolean enabled, User user);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean isLogined, int result, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String message);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean isQuitGame);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static OperateCenter getInstance() {
        return sInstance;
    }

    /** A test's call: later logins fail with this result code (0: they succeed). */
    public static void setLoginFailure(int resultCode) {
        sLoginFailure = resultCode;
    }

    /** A test's call: later recharges answer so (unpaid is success false, code 1). */
    public static void setRechargeAnswer(boolean success, int resultCode) {
        sRechargeHeld = false;
        sRechargeSuccess = success;
        sRechargeCode = resultCode;
    }

    /** A test's call: later recharges get no answer, as when the game is left mid-payment. */
    public static void holdRecharge() {
        sRechargeHeld = true;
    }

    public void setConfig(OperateConfig config) {
        mConfig = config;
    }

    public void init(Context context, final OnInitGlobalListener listener) {
        Log.i(TAG, "init, game key " + mConfig.gameKey);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinished(isLogin(), mUser);
            }
        });
    }

    public boolean isLogin() {
        return mUser != null;
    }

    public void login(Activity activity, final OnLoginFinishedListener listener) {
        final int failure = sLoginFailure;
        if (failure == 0) {
            mUser = new User("40001", "player40001", true);
        }
        Log.i(TAG, "login " + (failure == 0 ? "ok" : "fails " + failure));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onLoginFinished(failure == 0, failure, failure == 0 ? mUser : null);
            }
        }, 300);
    }

    public void recharge(Activity activity, int yuan, String orderId, String subject,
                         final OnRechargeFinishedListener listener) {
        Log.i(TAG, "recharge " + yuan + " " + orderId + " " + subject);
        if (sRechargeHeld) {
            return;
        }
        final boolean success = sRechargeSuccess;
        final int code = sRechargeCode;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRechargeFinished(success, code, success ? "paid" : "unpaid");
            }
        });
    }

    public void shouldQuitGame(Activity activity, final OnQuitGameListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQuitGame(true);
            }
        });
    }
}
