package com.antiaddiction.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the anti-addiction kit. Its payment check answers 1020 (no limit) while the
 * payment limit is switched off, 1025 (limit) while it is on.
 */
public class AntiAddictionKit {
    private static final String TAG = "AntiAddictionKit";
    private static final CommonConfig sCommonConfig = new CommonConfig();
    private static final FunctionConfig sFunctionConfig = new FunctionConfig();
    private static AntiAddictionCallback sCallback;

    public interface AntiAddictionCallback {
        void onAntiAddictionResult(int resultCode, String msg);
    }

    public static class CommonConfig {
        public CommonConfig dialogBackground(String color) { return this; }
        public CommonConfig dialogTitleTextColor(String color) { return this; }
        public CommonConfig dialogContentTextColor(String color) { return this; }
        public CommonConfig dialogButtonBackground(String color) { return this; }
        public CommonConfig dialogButtonTextColor(String color) { return this; }
    }

    public static class FunctionConfig {
        boolean paymentLimit = true;

        public FunctionConfig useSdkRealName(boolean use) { return this; }
        public FunctionConfig useSdkOnlineTimeLimit(boolean use) { return this; }
        public FunctionConfig useSdkPaymentLimit(boolean use) { paymentLimit = use; return this; }
        public FunctionConfig showSwitchAccountButton(boolean show) { return this; }
    }

    public static CommonConfig getCommonConfig() {
        return sCommonConfig;
    }

    public static FunctionConfig getFunctionConfig() {
        return sFunctionConfig;
    }

    public static void init(Activity activity, AntiAddictionCallback callback) {
        sCallback = callback;
        Log.i(TAG, "init, payment limit " + sFunctionConfig.paymentLimit);
    }

    public static void login(String userId, int userType) {
        Log.i(TAG, "login " + userId + " type " + userType);
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }

    public static void checkPayLimit(int amountInFen) {
        sCallback.onAntiAddictionResult(sFunctionConfig.paymentLimit ? 1025 : 1020, "");
    }

    public static void onResume() {
    }

    public static void onStop() {
    }
}
