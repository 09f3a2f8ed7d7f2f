/*
 * Loads SDK settings from the asset file named parameter into one shared instance. Both
 * getInstance overloads build that instance on the first call, from either an Activity or the
 * Application, and later calls return it unchanged whatever context they pass. Parsing fills the
 * public fields from the Project object of the JSON text.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigParam {
    public String SKU;
    public String NAME;
    public String ScreenOrient;

    public String E2WExchangeUrl;
    public String E2WExchangeAppid;
    public String E2WExchangeToken;
    public String E2WNetParamUrl;
    public String E2WSupplementUrl;
    public String E2WSupplementPirvateKey;
    public String TalkingdataAppkey = "";

    public boolean IsMustLogin = false;

    /**
     * Shared by both getInstance overloads; once set it is never replaced.
     */
    private static ConfigParam sInstance;

    protected ConfigParam(Activity act) {
        String text = Utils.getAssers(act, "parameter");
        // With no text only an error is logged, and the fields keep their defaults: null for
        // strings without an initialiser.
        if (text == null) {
            Logger.LOGE("Please check the file [parameter]",true);
        } else {
            setExternalParam(text);
        }
    }

    protected ConfigParam(Application instance) {
        String text = Utils.getAssers(instance, "parameter");
        if (text == null) {
            Logger.LOGE("Please check the file [parameter]",true);
        } else {
            setExternalParam(text);
        }
    }

    public static ConfigParam getInstance(Activity act) {
        if (null == sInstance) {
            sInstance = new ConfigParam(act);
        }
        return sInstance;
    }

    public static ConfigParam getInstance(Application instance) {
        if (null == sInstance) {
            sInstance = new ConfigParam(instance);
        }
        return sInstance;
    }

    /**
     * Reads the required keys in order; the first one missing throws, so fields before it are set
     * and the rest keep their defaults. TalkingdataAppkey and MustLogin are optional. MustLogin
     * counts as true only for the exact string TRUE, so "true" or "True" give false.
     */
    protected void setExternalParam(String value) {
        JSONTokener jsonTokener = new JSONTokener(value);
        try {
            JSONObject objProject = ((JSONObject) jsonTokener.nextValue()).getJSONObject("Project");
            SKU = objProject.getString("SKU");
            NAME = objProject.getString("Name");
            ScreenOrient = objProject.getString("ScreenOrient");

            E2WExchangeUrl = objProject.getString("ExchangeUrl");
            E2WExchangeAppid = objProject.getString("ExchangeAppid");
            E2WExchangeToken = objProject.getString("ExchangeToken");
            E2WNetParamUrl = objProject.getString("NetParamUrl");
            E2WSupplementUrl = objProject.getString("SupplementUrl");
            E2WSupplementPirvateKey = objProject.getString("SupplementPirvateKey");

            if(objProject.has("TalkingdataAppkey")){
                TalkingdataAppkey = objProject.getString("TalkingdataAppkey");
            }

            if(objProject.has("MustLogin")){
                IsMustLogin = objProject.getString("MustLogin").equals("TRUE");
            }
        } catch (JSONException e1) {
            Logger.LOGE("app param error[" + e1.toString() + "]\n" + value,true);
            e1.printStackTrace();
        }
    }
}
