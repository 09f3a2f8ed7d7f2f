/*
 * Collects the SDK's helpers: reading asset text, fetching the network parameters with a
 * Handler-driven retry, reading the channel from manifest meta-data, MD5 hashing, and a small
 * form-encoded GET and POST client. The HTTP helpers block the calling thread for up to the 10 s
 * connect and read timeouts. Failures in the asset, channel, MD5 and HTTP helpers are logged and
 * turned into null or an empty string instead of being thrown.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.mellevex.activity.RealNameActivity;
import com.mellevex.unitygame.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public class Utils {

    /** The text of an asset, or null when it is missing. */
    public static String getAssers(Context context, String name) {
        // try-with-resources closes the asset stream; any error, including a missing asset, gives
        // null.
        try (InputStream in = context.getAssets().open(name)) {
            return new String(MainActivity.streamToByte(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.LOGE("[utils]asset " + name + " err-" + e);
            return null;
        }
    }

    /** Reads the network parameters into Const.netWorkParam; a failed fetch asks again later. */
    public static void getParamUrl(Activity activity, Handler handler, String sku, Callback.CallbackListener listener) {
        ContentValues query = new ContentValues();
        query.put("sku", sku);
        query.put("channel", getCurrentChannel(activity));
        // A blocking network call. When it fails, httpGet returns "", which Gson parses to null,
        // so the retry branch below runs.
        String response = httpGet(ConfigParam.getInstance(activity).E2WNetParamUrl, query);
        Const.NetWorkParam param = null;
        try {
            param = new Gson().fromJson(response, Const.NetWorkParam.class);
        } catch (Exception e) {
            Logger.LOGE("[utils]param url err-" + e, true);
        }
        if (param == null) {
            // IntervalCount counts failures and is not reset in this method.
            Const.IntervalCount++;
            Logger.LOGE("[utils]param url failed, try " + Const.IntervalCount, true);
            // The retry is an H_GET_PARAM_URL message with sku as its obj, delivered after
            // Const.IntervalMs; the handler decides what it runs.
            Message msg = handler.obtainMessage(Const.H_GET_PARAM_URL, sku);
            handler.sendMessageDelayed(msg, Const.IntervalMs);
            return;
        }
        Const.netWorkParam = param;
        Logger.LOGD("[utils]param adv=" + param.adv + " curVersion=" + param.curVersion
                + " miniVersion=" + param.miniVersion, true);
        if (listener != null) {
            // Ads are shown only when adv is exactly "1"; null or any other value gives false.
            listener.onIsShowAds("1".equals(param.adv));
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, Const.PermissionRequestState state) {
        Logger.LOGD("[utils]requestPermissions " + state + " " + permissions.length);
        activity.requestPermissions(permissions, Const.CODE_PERMISSION);
    }

    public static String getCurrentChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Strips every occurrence of "channel" from the UMENG_CHANNEL meta-data, so
            // "channel12" becomes "12". When the meta-data or the key is missing, a
            // NullPointerException is caught and the result is "".
            return info.metaData.getString("UMENG_CHANNEL").replace("channel", "");
        } catch (Exception e) {
            Logger.LOGE("[utils]channel err-" + e);
            return "";
        }
    }

    public static String rsaSign(String content, String privateKey) {
        return MainActivity.rsaSign(content, privateKey);
    }

    public static String getDeviceId(Activity activity) {
        return RealNameActivity.getDeviceId(activity);
    }

    public static String httpPost(String url, ContentValues params) {
        return request(url, "POST", encode(params));
    }

    public static String httpGet(String url, ContentValues params) {
        String query = encode(params);
        return request(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, "GET", null);
    }

    public static String encryptionMD5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return MainActivity.toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.LOGE("[utils]md5 err-" + e);
            return "";
        }
    }

    private static String encode(ContentValues params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.valueSet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, with spaces as "+", and a null value
                // is sent as the text "null".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            // An encoding error leaves only the pairs appended before it.
            Logger.LOGE("[utils]encode err-" + e);
        }
        return sb.toString();
    }

    private static String request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Only POST passes a body, and it is sent form-encoded; GET passes null, so nothing is
            // written.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for a status of 400 or above, so an error response gives "",
            // just as a network failure does.
            try (InputStream in = conn.getInputStream()) {
                return new String(MainActivity.streamToByte(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.LOGE("[utils]" + method + " " + url + " err-" + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
