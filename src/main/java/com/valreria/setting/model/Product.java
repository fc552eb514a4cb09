/*
 * Turns the store's product JSON into objects and works out what a product screen shows from them.
 * fromJson reads each field and turns missing text into "" and missing arrays into empty ones, so
 * the getters, join and getImageUrls can loop without null checks. showPrice formats prices
 * through PriceFormatter and the currency setting. getSaleState ranks the call-to-price, price and
 * stock fields into one code. parseAttributes reads the attributes text that fromJson keeps.
 */
package com.valreria.setting.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the store sends it.
 */
public class Product {

    /**
     * The stock status the store gives a product that can be bought.
     */
    public static final String IN_STOCK = "instock";

    /**
     * Set by fromJson; optString gives "" for a missing key, so none of these strings is null
     * after it.
     */
    int id;
    String title, price, regularPrice, salePrice, stockStatus, sku, author, description, shortDescription;
    double rating;
    JSONArray images, categories;
    /**
     * The first image's address, or "" when the product has no image.
     */
    public String imageUrl;
    /**
     * The product's "attributes" array as JSON text.
     */
    public String attributesJson;

    public static Product fromJson(JSONObject json) {
        Product product = new Product();
        product.id = json.optInt("id");
        product.title = json.optString("name");
        product.price = json.optString("price");
        product.regularPrice = json.optString("regular_price");
        product.salePrice = json.optString("sale_price");
        product.stockStatus = json.optString("stock_status");
        product.sku = json.optString("sku");
        product.author = json.optString("author");
        product.description = json.optString("description");
        product.shortDescription = json.optString("short_description");
        // A missing or non-numeric rating reads as 0.
        product.rating = json.optDouble("average_rating", 0);
        // A missing images or categories array becomes an empty one, so loops over it run zero
        // times instead of failing.
        product.images = json.optJSONArray("images") == null ? new JSONArray() : json.optJSONArray("images");
        product.categories = json.optJSONArray("categories") == null ? new JSONArray() : json.optJSONArray("categories");
        // Only the first image's src is kept here; getImageUrls gives all of them.
        product.imageUrl = product.images.length() == 0 ? "" : product.images.optJSONObject(0).optString("src");
        // optString turns the attributes array into its JSON text for parseAttributes; without the
        // key it is "", which parseAttributes reads as no attributes.
        product.attributesJson = json.optString("attributes");
        return product;
    }

    /**
     * Throws when the text is not a JSON array or an element is not an object, so one bad element
     * fails the whole list.
     */
    public static List<Product> listFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            products.add(fromJson(array.getJSONObject(i)));
        return products;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public String getSku() {
        return sku;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public double getRating() {
        return rating;
    }

    public List<String> getImageUrls(Context context) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < images.length(); i++)
            urls.add(images.optJSONObject(i).optString("src"));
        return urls;
    }

    /**
     * The categories' names, joined by ", ".
     */
    public String getCategories() {
        return join("name", ", ");
    }

    /**
     * The categories' ids, joined by ",".
     */
    public String getCategoryIds() {
        return join("id", ",");
    }

    /**
     * Puts the separator before every item but the first, so names Kitchen and Home give "Kitchen,
     * Home", ids 5 and 7 with "," give "5,7", and no categories give "".
     */
    String join(String key, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < categories.length(); i++)
            joined.append(i == 0 ? "" : separator).append(categories.optJSONObject(i).optString(key));
        return joined.toString();
    }

    /**
     * Builds one attribute per element, with its options joined by ", " (or "" when it has none)
     * and its visible flag as 1 or 0. Text that is not a JSON array, such as the "" of a product
     * without attributes, logs the error and returns the attributes built so far.
     */
    public List<ProductAttribute> parseAttributes(String json) {
        List<ProductAttribute> attributes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject attribute = array.getJSONObject(i);
                JSONArray options = attribute.optJSONArray("options");
                StringBuilder value = new StringBuilder();
                for (int o = 0; options != null && o < options.length(); o++)
                    value.append(o == 0 ? "" : ", ").append(options.optString(o));
                attributes.add(new ProductAttribute(attribute.optString("name"), value.toString(), attribute.optBoolean("visible") ? 1 : 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attributes;
    }

    /**
     * Shows the price; on sale, the sale price and then the regular price struck through.
     */
    public void showPrice(Context context, TextView view) {
        // An empty price clears the view before any formatting, since PriceFormatter's
        // Double.valueOf throws on "".
        if (price.equals("")) {
            view.setText("");
        } else if (salePrice.equals("") || regularPrice.equals("") || salePrice.equals(regularPrice)) {
            // A missing sale price, a missing regular price, or a sale price equal to the regular
            // one shows the plain price.
            view.setText(PriceFormatter.format(price, context));
        } else {
            String sale = PriceFormatter.format(salePrice, context);
            SpannableString text = new SpannableString(sale + "  " + PriceFormatter.format(regularPrice, context));
            // Two spaces separate the prices, so the strike starts two characters after the sale
            // text: "200,000 Toman" has 13 characters, so the strike covers index 15 to the end.
            text.setSpan(new StrikethroughSpan(), sale.length() + 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(text);
        }
    }

    /**
     * 1 when the price is the call-to-price setting's, -1 without a price, 2 out of stock, 0 on
     * backorder, else 3: on sale.
     */
    public int getSaleState(String callToPrice) {
        // Checked first, so a price equal to the call-to-price setting gives 1 even when out of
        // stock; an empty setting never matches, so an empty price falls through to -1.
        if (!callToPrice.equals("") && price.equals(callToPrice))
            return 1;
        if (price.equals(""))
            return -1;
        // Statuses are trimmed before comparing; any other status, IN_STOCK among them, gives 3.
        if (stockStatus.trim().equals("outofstock"))
            return 2;
        if (stockStatus.trim().equals("onbackorder"))
            return 0;
        return 3;
    }
}
