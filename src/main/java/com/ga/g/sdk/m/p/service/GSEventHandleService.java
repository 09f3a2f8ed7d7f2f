package com.ga.g.sdk.m.p.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ga.g.sdk.m.p.c.a_2;
import com.ga.g.sdk.m.p.f.a.b;
import com.ga.g.sdk.m.p.f.a.c;
import com.ga.g.sdk.m.p.f.d;
import com.ga.g.sdk.m.p.f.j;

import java.util.ArrayList;

public class GSEventHandleService extends Service {
    private final String TAG = "GSEventHandleService";
    /**
     * Each placeholder is replaced with an empty string, so a URL carrying these macros is sent
     * with the values left blank.
     */
    private final String MACRO[] = {"%%LAT%%", "%%LON%%", "%%DOWNX%%", "%%DOWNY%%", "%%UPX%%", "%%UPY%%"};

    /*
     * remove macro placeholders from the url
     */
    private String decodeMacro(String url){
        // Macros are stripped only when j.a accepts the URL; otherwise it is returned unchanged.
        if(j.a(url)){
            for(String s : MACRO){
                if( url.contains(s)){
                    url = url.replace(s,"");
                }
            }
        }
        return url;
    }

    private void reportEvent(ArrayList<String> trackerList){
        d.a(TAG, "report size " + trackerList.size());
        for(String url : trackerList) {
            String r = this.decodeMacro(url);
            b h = new b(r, null);
            com.ga.g.sdk.m.p.f.a.d eh = new com.ga.g.sdk.m.p.f.a.d(false, new com.ga.g.sdk.m.p.f.a.d.d_2() {
                @Override
                public void a(c handleResult) {
                    d.a(TAG, "report response " + handleResult.a());
                }
            });
            eh.a(h);

            try {
                // Requests are spaced 500 ms apart, one per tracker URL; an interrupt is logged
                // and the loop continues with the next URL.
                Thread.sleep(500);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Binding is not supported; the service works only through startService intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        d.a(TAG, "on Bind");
        return null;
    }

    @Override
    public void onCreate() {
        d.a(TAG,"service on create");
        a_2.b().a(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        a_2.b().a();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        d.a(TAG, "start command");
        if(intent != null){
            Bundle bundle = intent.getBundleExtra("bundle");
            if(bundle != null){
                int action = bundle.getInt("action");
                // Only action 1 triggers reporting; any other value, or a missing "action" key
                // (read as 0), is ignored.
                if( action == 1){
                    final ArrayList<String> trackerList = bundle.getStringArrayList("trackerUrl");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reportEvent(trackerList);
                        }
                    }).start();
                }
            }
        }
        // If the process is killed, the system does not restart the service or redeliver this
        // intent.
        return START_NOT_STICKY;
    }
}
