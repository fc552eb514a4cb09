package com.valreria.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the basket: a product, its price when added and how many of it.
 */
public class BasketItem {

    public int id;
    public String name;
    public String price;
    public int quantity;

    public BasketItem(int id, String name, String price, int quantity) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("price", price).put("quantity", quantity);
    }
}
