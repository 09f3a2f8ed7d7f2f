/*
 * Stores typed values and JSON-encoded maps in a single static SharedPreferences file. getInstance
 * must run before any other method, because each of them reads the static field it sets; a later
 * call switches every caller over to the new file. getData and putData pick the typed getter or
 * setter from the runtime type of the default value or of the value, and each map is kept as one
 * Gson JSON string under its key.
 */
package com.mellevex.east2westsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * One preferences file of the SDK, chosen by getInstance.
 */
public class SharedPreferencesUtil {
    private static SharedPreferences sPreferences;

    public static void getInstance(Context context, String file) {
        // Uses the application context, so the preferences object does not hold on to an activity.
        sPreferences = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static Object getData(String key, Object defValue) {
        // The default value decides the type that is read. For example, getData("n", 0) reads an
        // int, and if a value of another type is stored under that key, SharedPreferences throws
        // ClassCastException.
        if (defValue instanceof Integer) {
            return sPreferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sPreferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sPreferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sPreferences.getFloat(key, (Float) defValue);
        }
        // Any other default, including a String or null, reads a string; a null default becomes
        // the text "null" through String.valueOf.
        return sPreferences.getString(key, String.valueOf(defValue));
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sPreferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A Double or any other type is stored as text, so 1.5d is saved as "1.5" and must be
            // read back with a String default.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously, but the new value is visible to later reads right
        // away.
        editor.apply();
    }

    /** The map kept under key; empty, never null, when there is none. */
    public static <V> Map<String, V> getHashMapData(String key, Class<V> valueClass) {
        Map<String, V> map = new HashMap<String, V>();
        String json = sPreferences.getString(key, "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            // The stored text must be a JSON object; each member is deserialized on its own into
            // valueClass.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                map.put(e.getKey(), gson.fromJson(e.getValue(), valueClass));
            }
        }
        return map;
    }

    public static void putHashMapData(String key, Map<String, ?> map) {
        // The whole map is written at once and replaces whatever was stored under the key.
        sPreferences.edit().putString(key, new Gson().toJson(map)).apply();
    }
}
