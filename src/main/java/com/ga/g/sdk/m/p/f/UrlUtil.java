package com.ga.g.sdk.m.p.f;

/** URL checks of the ad SDK. */
public class UrlUtil {
    /** Whether url is a network (http or https) URL. */
    public static boolean isNetworkUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
