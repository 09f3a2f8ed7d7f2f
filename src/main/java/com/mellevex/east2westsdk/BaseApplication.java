package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's part of the app's Application: reads the parameter file before the first screen.
 */
public class BaseApplication {
    protected Context mBaseContext;

    /**
     * Gets both parameter holders with the Application as context, before any screen needs them.
     */
    public void Initialise(Application app) {
        Logger.LOGD("[application]Initialise");
        ConfigParam.getInstance(app);
        ConfigParamEx.getInstance(app);
    }

    public void attachBaseContext(Context base) {
        mBaseContext = base;
    }
}
