/*
 * Application hook that, after the base initialisation, starts loading the Tencent X5 browser core
 * so X5 web views such as the real-name page can use it; both callbacks only log progress,
 * including whether the X5 core was loaded.
 */
package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class ApplicationE2W extends BaseApplication {
    @Override
    public void Initialise(Application appInstance) {
        super.Initialise(appInstance);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Logger.LOGD("[applicaiton]onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                Logger.LOGD("[applicaiton]onCoreInitFinished");
            }
        };

        QbSdk.initX5Environment(appInstance, cb);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


}
