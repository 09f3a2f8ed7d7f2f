/*
 * Loads the game's product list once, in the constructor, from the asset named products, and keeps
 * it in a map keyed by each product's Index string for getItem to look up. The asset must be a
 * JSON object whose Products array holds entries with Index, Name and Price; ProductId is optional
 * and defaults to an empty string.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's product list, from the asset "products".
 */
public class ConfigProducts {
    private final Map<String, Item> mItems = new HashMap<String, Item>();

    public ConfigProducts(Activity activity) {
        String text = Utils.getAssers(activity, "products");
        // A missing asset leaves the map empty, so every getItem returns null.
        if (text == null) {
            Logger.LOGE("Please check the file [products]", true);
            return;
        }
        // A parse error stops loading at the failing entry, but items already read stay in the
        // map.
        try {
            JSONArray products = new JSONObject(text).getJSONArray("Products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                Item item = new Item();
                item.sProductIndex = p.getString("Index");
                item.sProductName = p.getString("Name");
                item.sProductPrice = p.getString("Price");
                item.sProductId = p.optString("ProductId", "");
                // When two entries share an Index, the later one replaces the earlier one.
                mItems.put(item.sProductIndex, item);
            }
        } catch (JSONException e) {
            Logger.LOGE("products error[" + e + "]", true);
        }
    }

    /** The product of that index, or null when the list lacks it. */
    public Item getItem(String index) {
        return mItems.get(index);
    }

    public static class Item {
        public String sProductIndex;
        public String sProductName;
        public String sProductPrice;
        /**
         * The constructor never sets these fields; they stay null until a caller fills them in.
         */
        public String sUserId;
        public String sProductId;
        public String sProductSamsungId;
        public String sProductXiaomiId;
        public String sCPOrderId;
    }
}
