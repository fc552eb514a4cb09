/*
 * Reads the basket and the viewed-products history from the default SharedPreferences, changes
 * them in memory and writes them back as JSON with commit, which saves synchronously. A stored
 * value that does not parse starts from an empty list instead of failing.
 */
package com.valreria.setting.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valreria.setting.model.BasketItem;
import com.valreria.setting.model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket ("pref_jsonbuy") and the history of viewed products ("pref_jsonviewed"), kept as
 * JSON in the preferences.
 */
public class DataStore {

    static final int HISTORY_SIZE = 10;

    public static List<BasketItem> parseBasket(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<BasketItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each entry needs an int id or the whole parse throws; name and price default to
            // empty text and quantity to 1.
            JSONObject item = array.getJSONObject(i);
            items.add(new BasketItem(item.getInt("id"), item.optString("name"), item.optString("price"), item.optInt("quantity", 1)));
        }
        return items;
    }

    /**
     * Adds the quantity of the product to the basket, to its entry when it has one, saves the
     * basket and sends "basket-was-changed".
     */
    public static void addToBasket(Context context, Product product, int quantity) throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<BasketItem> items;
        try {
            items = parseBasket(preferences.getString("pref_jsonbuy", "[]"));
        } catch (JSONException e) {
            items = new ArrayList<>();
        }
        BasketItem added = null;
        // With duplicate ids the last matching entry gets the quantity. An entry with id 5 and
        // quantity 2 becomes 5 when 3 are added.
        for (BasketItem item : items) {
            if (item.id == product.getId())
                added = item;
        }
        if (added == null)
            items.add(new BasketItem(product.getId(), product.getTitle(), product.getPrice(), quantity));
        else
            added.quantity += quantity;
        JSONArray basket = new JSONArray();
        for (BasketItem item : items)
            basket.put(item.toJson());
        preferences.edit().putString("pref_jsonbuy", basket.toString()).commit();
        // Receivers of the broadcast see the basket only after it has been saved.
        context.sendBroadcast(new Intent("basket-was-changed"));
    }

    /**
     * Puts the product's JSON first in the history, once, keeping the newest ten.
     */
    public static void saveViewedProduct(Context context, String productJson) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray history;
        try {
            history = new JSONArray(preferences.getString("pref_jsonviewed", "[]"));
        } catch (JSONException e) {
            history = new JSONArray();
        }
        // Matches are by exact JSON text, so the same product with different text is kept twice.
        // Viewing B with history A, B, C gives B, A, C.
        JSONArray kept = new JSONArray().put(productJson);
        // The loop stops once ten are kept, dropping the oldest.
        for (int i = 0; i < history.length() && kept.length() < HISTORY_SIZE; i++) {
            if (!history.optString(i).equals(productJson))
                kept.put(history.optString(i));
        }
        preferences.edit().putString("pref_jsonviewed", kept.toString()).commit();
    }
}
