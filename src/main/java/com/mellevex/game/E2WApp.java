/*
 * The app's Application forwards its two start-up hooks to a single ApplicationE2W: the base
 * context as soon as it is attached, then Initialise with the application in onCreate.
 */
package com.mellevex.game;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.mellevex.east2westsdk.ApplicationE2W;

/**
 * The app's Application: it hands its start to the SDK's ApplicationE2W.
 */
public class E2WApp extends Application {
    private final ApplicationE2W mSdkApp = new ApplicationE2W();

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call comes first, so the Application's own context is set up before the
        // SDK receives it.
        super.attachBaseContext(base);
        mSdkApp.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, once the Application is fully created.
        mSdkApp.Initialise(this);
    }

    public static void LogLocal(String msg) {
        Log.d("E2WApp", msg);
    }
}
