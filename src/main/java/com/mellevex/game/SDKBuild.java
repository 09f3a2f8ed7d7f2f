/*
 * Holds the SDK version name together with its matching integer version code.
 */
package com.mellevex.game;

/**
 * Build Information.
 */
public class SDKBuild {
    public static final String VERSION_NAME = "1.1";
    public static final int VERSION_CODE = 11;
}
