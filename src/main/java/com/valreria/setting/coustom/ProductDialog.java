/*
 * Builds a StyledDialog coloured from the status-bar colour setting, inflates the add-to-basket
 * body into it and wires the add button. A click saves the quantity through DataStore.addToBasket,
 * closes the dialog and then calls the listener, which must not be null.
 */
package com.valreria.setting.coustom;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.WCommerce.R;
import com.valreria.setting.api.DataStore;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONException;

/**
 * The add-to-basket dialog: the product's title, a quantity and the add button, which puts that
 * many of the product in the basket and then tells the listener.
 */
public class ProductDialog {

    public interface Listener {
        void onAdded();
    }

    Activity activity;
    Product product;
    Listener listener;

    public ProductDialog(Activity activity, Product product, Listener listener) {
        this.activity = activity;
        this.product = product;
        this.listener = listener;
    }

    public void open() {
        // The setting holds hex without the leading hash, so the hash is added before parsing.
        final StyledDialog dialog = new StyledDialog(activity, R.style.PauseDialog, Color.parseColor("#" + new AppPreferences(activity).getString("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        View body = LayoutInflater.from(activity).inflate(R.layout.custom_addtobasket_dialog, null);
        ((TextView) body.findViewById(R.id.dialog_text_title)).setText(product.getTitle());
        body.findViewById(R.id.dialog_linear_add).setVisibility(View.VISIBLE);
        final EditText quantity = (EditText) body.findViewById(R.id.dialog_edit_quantity);
        body.findViewById(R.id.dialog_button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = quantity.getText().toString();
                try {
                    // An empty field counts as 1, and zero or negatives are raised to 1, so "0"
                    // adds one item and "3" adds three.
                    DataStore.addToBasket(activity, product, count.equals("") ? 1 : Math.max(1, Integer.parseInt(count)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the save fails, the stack trace is printed, the dialog stays open and
                    // the listener is not called.
                    return;
                }
                dialog.dismiss();
                listener.onAdded();
            }
        });
        dialog.setBody(body);
        dialog.show();
    }
}
