package com.ga.g.sdk.m.p.f;

/** URL checks of the ad SDK. */
public class j {
    /** Whether url is a network (http or https) URL. */
    public static boolean a(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
