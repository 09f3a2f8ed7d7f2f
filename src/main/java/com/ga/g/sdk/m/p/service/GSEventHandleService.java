/*
 * Android service that sends a request to each tracker URL handed to it through a start intent.
 * When the intent's "bundle" extra has action 1, its "trackerUrl" list goes to a new thread, which
 * strips macro placeholders from each URL and sends the requests half a second apart. onCreate
 * attaches the shared SdkContext to the application context and onDestroy detaches it.
 */
package com.ga.g.sdk.m.p.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ga.g.sdk.m.p.c.SdkContext;
import com.ga.g.sdk.m.p.f.LogUtil;
import com.ga.g.sdk.m.p.f.UrlUtil;
import com.ga.g.sdk.m.p.f.a.Request;
import com.ga.g.sdk.m.p.f.a.RequestExecutor;
import com.ga.g.sdk.m.p.f.a.RequestResult;

import java.util.ArrayList;

public class GSEventHandleService extends Service {
    private final String TAG = "GSEventHandleService";
    /**
     * Placeholders are deleted, not filled in, so "x=%%DOWNX%%&y=1" becomes "x=&y=1".
     */
    private final String MACRO[] = {"%%LAT%%", "%%LON%%", "%%DOWNX%%", "%%DOWNY%%", "%%UPX%%", "%%UPY%%"};

    /*
     * remove macro placeholders from the url
     */
    private String decodeMacro(String url){
        // Macros are stripped only from a network URL; any other is returned unchanged.
        if(UrlUtil.isNetworkUrl(url)){
            for(String s : MACRO){
                if( url.contains(s)){
                    url = url.replace(s,"");
                }
            }
        }
        return url;
    }

    private void reportEvent(ArrayList<String> trackerList){
        LogUtil.d(TAG, "report size " + trackerList.size());
        for(String url : trackerList) {
            Request request = new Request(this.decodeMacro(url), null);
            // The listener only logs the result, so a failed request does not stop the remaining
            // URLs.
            RequestExecutor executor = new RequestExecutor(false, new RequestExecutor.Listener() {
                @Override
                public void onResult(RequestResult handleResult) {
                    LogUtil.d(TAG, "report response " + handleResult.summary());
                }
            });
            executor.execute(request);

            try {
                // Spaces requests 500 ms apart, so four URLs take about two seconds; this sleep
                // runs on the worker thread, not the main one.
                Thread.sleep(500);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "on Bind");
        // Returning null refuses binding, so the service is only used through startService.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG,"service on create");
        SdkContext.getInstance().attach(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        SdkContext.getInstance().detach();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "start command");
        if(intent != null){
            Bundle bundle = intent.getBundleExtra("bundle");
            if(bundle != null){
                int action = bundle.getInt("action");
                if( action == 1){
                    final ArrayList<String> trackerList = bundle.getStringArrayList("trackerUrl");
                    // The list is read on the main thread, then reported on a new thread so
                    // network calls and sleeps stay off it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reportEvent(trackerList);
                        }
                    }).start();
                }
            }
        }
        // If the process is killed, the system does not restart the service, and unsent reports
        // are dropped.
        return START_NOT_STICKY;
    }
}
