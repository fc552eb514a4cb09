package com.valreria.setting.api;

import android.content.Context;

import com.valreria.setting.model.Order;
import com.valreria.setting.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the first order the store finds for a query. No match, a failed request or an answer that
 * does not parse is onFailed.
 */
public class OrderLoader {

    public interface Listener {
        void onLoaded(Order order);

        void onFailed();
    }

    public Listener listener;
    ApiRequest request;
    boolean logAnswer;

    /**
     * With logAnswer, the store's answer is written to the log.
     */
    public OrderLoader(Context context, String url, String params, boolean logAnswer) {
        request = new ApiRequest(context, url + "?" + params);
        this.logAnswer = logAnswer;
    }

    public void load() {
        request.listener = new ApiRequest.Listener() {
            @Override
            public void onResponse(String body) {
                if (logAnswer)
                    AppLog.print(body);
                Order order;
                try {
                    JSONArray orders = new JSONArray(body);
                    if (orders.length() == 0) {
                        listener.onFailed();
                        return;
                    }
                    order = new Order(orders.getJSONObject(0));
                } catch (JSONException e) {
                    listener.onFailed();
                    return;
                }
                listener.onLoaded(order);
            }

            @Override
            public void onError() {
                listener.onFailed();
            }
        };
        request.start();
    }
}
