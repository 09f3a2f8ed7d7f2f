package com.mellevex.east2westsdk;

/**
 * The one channel wrapper of this build: 4399.
 */
public class Wrapper {
    private static BaseWrapper sInstance;

    public static BaseWrapper getInstance() {
        // Built on the first call and kept for the process.
        if (sInstance == null) {
            sInstance = new Activity4399();
        }
        return sInstance;
    }
}
