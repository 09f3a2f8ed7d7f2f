package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view; the engine itself is not part of this build.
 * UnitySendMessage writes each message to the log (tag "Unity"), so a run shows what the game got.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public void quit() {
        Log.i("Unity", "quit");
    }

    public static void UnitySendMessage(String gameObject, String method, String value) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + value + ")");
    }
}
