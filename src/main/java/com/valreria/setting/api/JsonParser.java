/*
 * Turns a JSON array of order lines into OrderItem objects in the same order, taking the name, the
 * quantity as an int and the total as the text the store sent.
 */
package com.valreria.setting.api;

import com.valreria.setting.model.OrderItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {

    /**
     * The lines of an order's "line_items" array.
     */
    public static List<OrderItem> parseOrderItems(String json) throws JSONException {
        JSONArray lines = new JSONArray(json);
        List<OrderItem> items = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // A line missing any of the three fields throws and fails the whole parse.
            items.add(new OrderItem(line.getString("name"), line.getInt("quantity"), line.getString("total")));
        }
        return items;
    }
}
