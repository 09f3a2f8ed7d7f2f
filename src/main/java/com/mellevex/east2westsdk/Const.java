/*
 * Holds SDK-wide constants and mutable static settings, together with plain data holders. The Anti
 * fields give colours as #RRGGBB strings and on/off switches for a dialog. NetWorkParam has one
 * shared instance, and the GameItem types describe single items and bundles that carry a price and
 * a state code.
 */
package com.mellevex.east2westsdk;

import java.util.List;

public class Const {
    /**
     * A single shared instance that other code fills in; its fields start null.
     */
    public static NetWorkParam netWorkParam = new NetWorkParam();
    public static boolean mIsDebug = false;

    /*UI*/
    public static String AntiDialogBackgroud = "#ffffff";
    public static String AntiDialogTitleTextColor = "#5c5c5c";
    public static String AntiDialogContentTextColor = "#5c5c5c";
    public static String AntiDialogButtonBackgroud = "#25ace4";
    public static String AntiDialogButtonTextColor = "#ffffff";
    public static boolean AntiIsRealName = false;
    public static boolean AntiIsOnlineTime = true;
    public static boolean AntiIsPaymentLimit = true;
    public static boolean AntiIsAccountButton = false;

    public static class ExchangeParam {
        public String exchangeUrl;
        public String appid;
        public String accesstoken;
        public Callback.CallbackListener callback;
    }

    public enum LoginType {
        LOGIN_TENCENT_QQ,
        LOGIN_TENCENT_WECHAT,
        LOGIN_HUAWEI_REQUIRED,
        LOGIN_HUAWEI_OPTIONAL
    }

    public enum ScreentOrient {
        VERTICAL,
        HORIZONTA
    }

    public enum PermissionRequestState {
        FirstEnter,
        Enter,
        Reject
    }

    public static class NetWorkParam {
        public String adv;
        public String pkgUrl;
        public String curVersion;
        public String miniVersion;
        public String announcementUrl;
    }

    /**
     * 50000 ms is 50 seconds; IntervalCount is a mutable counter kept beside it.
     */
    public final static int IntervalMs = 50000;
    public static int IntervalCount = 0;


    /**
     * Permission request code 100, kept with two lists: NecessaryPermission covers external
     * storage read and write, RecommendPermissions covers phone state and coarse location.
     */
    public final static int CODE_PERMISSION = 100;
    public static String[] NecessaryPermission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static String[] RecommendPermissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * State codes used by GameItem and PackageGameItem; both default to GAME_ITEM_STATE_NORMAL,
     * that is 0.
     */
    public final static int GAME_ITEM_STATE_NORMAL = 0;
    public final static int GAME_ITEM_STATE_DISCOUNT = 1;
    public final static int GAME_ITEM_STATE_SOLDOUT = 2;

    public static class GameItem {
        public String index;
        public String name;
        public float price;
        public String cpOrderID;
        public String orderID;
        public int state = GAME_ITEM_STATE_NORMAL;
    }

    public static class GameUser {
        public String uname;
        public String uid;
        public String headImg;
    }

    public static class PackageGameItem {
        public String index;
        public float price;
        public int state = GAME_ITEM_STATE_NORMAL;
        public List<GameItem> itemList;
    }

    /**
     * The H_ values are distinct integer codes from 1 to 3, so each can be told apart when
     * compared.
     */
    public final static int H_GET_PARAM_URL = 1;
    public final static int H_SHOW_SPLASH = 2;
    public final static int H_EXCHANGE = 3;
}
