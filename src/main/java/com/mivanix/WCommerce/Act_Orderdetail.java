/*
 * Shows one store order on a single screen: it fetches the order by the key passed in the
 * launching intent, then fills header rows, a product list, a price breakdown and pay controls
 * from it. onCreate finds views, applies colors and attaches click handlers once, while onResume
 * calls loadOrder each time the screen returns to the foreground. The loader callback stores the
 * order and runs bindOrder on the UI thread. Which rows appear is decided by flags read through
 * FlagSetting, both when views are found and when the address text is built. The order, its parsed
 * billing block and the product list are held in instance fields that bindOrder and the click
 * handlers share.
 */
package com.mivanix.WCommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.OrderProductAdapter;
import com.valreria.setting.api.ApiUrls;
import com.valreria.setting.api.JsonParser;
import com.valreria.setting.api.OrderLoader;
import com.valreria.setting.coustom.DrawableHelper;
import com.valreria.setting.coustom.LayoutHelper;
import com.valreria.setting.flags.Billing;
import com.valreria.setting.flags.FlagSetting;
import com.valreria.setting.model.Order;
import com.valreria.setting.model.OrderItem;
import com.valreria.setting.model.PriceFormatter;
import com.valreria.setting.theme.ColorConfig;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Act_Orderdetail extends AppCompatActivity {
    /**
     * Key of the intent extra that holds the order key; loadOrder reads it with getString and
     * sends it as the request parameter.
     */
    public static String EXTRA_ORDER_KEY = "ext_order";
    /**
     * Static, so one value is shared by every instance in the process; initViews reads it on each
     * onCreate and hides the note row when it is empty.
     */
    public static String orderNote = "";
    /**
     * Placeholder for any row whose value is empty, zero after rounding or absent; for example, an
     * order with no customer note shows the description label followed by ---.
     */
    public static String EMPTY_VALUE = "---";
    LayoutHelper layoutHelper;
    Context context;
    Typeface appTypeface, fontAwesomeTypeface;

    ColorConfig colorConfig;

    RelativeLayout loadingLayout, payButtonLayout;
    ProgressView loadingView;
    TextView orderId, orderStatus, paymentMethod, shippingMethod, allPriceValue, payBoxText, paymentItemTitle;

    TextView customerName, orderDate, orderTime, customerContact, customerAddress, description, orderCode;
    LinearLayout productListLayout;
    RecyclerView productList;
    /**
     * Replaced with a new list in loadOrder before each request, so the addAll in bindOrder fills
     * a fresh list instead of adding the items a second time on resume.
     */
    List<OrderItem> productItems = new ArrayList<>();
    TextView discountValue, discountValueLabel;
    TextView discountLabel, paymentItemLabel1, paymentItemLabel2, paymentItemLabel3;
    TextView toolbarTitle, toolbarIconLeft, toolbarSubtitle, toolbarIconRight;
    Button actionButton;
    LinearLayout priceAllLayout, discountLayout, taxLayout, shippingPriceLayout, finalPriceLayout;
    TextView finalPriceValue, shippingValue, taxLabel, taxValue, shippingLabel, priceAllLabel;
    /**
     * Billing block of the loaded order. It is null until bindOrder parses it, and every row that
     * reads it checks for null first.
     */
    Billing orderInfo;
    /**
     * Last order delivered by the loader, assigned in the loader callback just before bindOrder
     * runs.
     */
    Order order;
    LinearLayout paymentRulesLayout;
    CheckBox paymentCheckBox;
    TextView paymentLinkText, noteText, noteIcon;
    /**
     * Both are read from the payment_rules settings in bindOrder. The checkbox listener restores
     * paymentButtonText when the box is unchecked, and the link click opens paymentLink.
     */
    String paymentButtonText, paymentLink;
    LinearLayout noteLayout;
    boolean isRefreshing = false;
    /**
     * Read from the payment_rules enable flag in initViews, with true as the fallback. bindOrder
     * uses it to decide whether the rules box appears for a payable order.
     */
    boolean paymentRulesEnabled = true;

    @SuppressLint("SetTextI18n")
    final void bindOrder() {
        FlagSetting orderSetting = new FlagSetting(context);

        try {
            // If parsing the items throws, nothing is added and Billing is not built; if Billing
            // throws, the items are already in the list. In both cases orderInfo keeps its earlier
            // value, which is null on the first load.
            productItems.addAll(JsonParser.parseOrderItems(order.getLineItems().toString()));
            orderInfo = new Billing(order.getBilling());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is made on each bind over the productItems list that loadOrder replaced.
        OrderProductAdapter productAdapter = new OrderProductAdapter(context, R.layout.item_row_product_orderdetail, productItems);
        productList.setAdapter(productAdapter);
        if (order != null) {
            try {

                // A payable status shows the pay button, and the rules box appears with it only
                // when paymentRulesEnabled is true; any other status hides both.
                if (order.statusKey.equals(Order.STATUS_PAYABLE)) {
                    payButtonLayout.setVisibility(View.VISIBLE);
                    if (paymentRulesEnabled) {
                        paymentRulesLayout.setVisibility(View.VISIBLE);
                        // With empty-string fallbacks, a missing btn_text leaves the link label as
                        // it was and a missing link leaves paymentLink empty.
                        paymentButtonText = orderSetting.getString("payment_rules", "btn_text", "");
                        paymentLink = orderSetting.getString("payment_rules", "link", "");
                        // The label is set only when there is button text to show, so an empty
                        // btn_text leaves the label unset.
                        if (!paymentButtonText.equals("")) {
                            paymentLinkText.setText(paymentButtonText);
                        }

                    } else {
                        paymentRulesLayout.setVisibility(View.GONE);
                    }

                } else {
                    payButtonLayout.setVisibility(View.GONE);
                    paymentRulesLayout.setVisibility(View.GONE);
                }
                if (order.paymentDetails != null) {
                    // These payment methods are settled outside the app, so no pay button is shown
                    if (!order.paymentDetails.isNull("method_id")) {
                        // This test runs after the status branch and overrides it. For example, a
                        // payable order whose method_id is " cod " trims to "cod", so it ends with
                        // both the pay button and the rules box hidden.
                        if (order.paymentDetails.getString("method_id").trim().equals("cod") || order.paymentDetails.getString("method_id").trim().equals("bacs") || order.paymentDetails.getString("method_id").trim().equals("cheque")) {
                            payButtonLayout.setVisibility(View.GONE);
                            paymentRulesLayout.setVisibility(View.GONE);
                        }
                    }


                    // When paymentDetails is null this row is not written at all, so it keeps its
                    // layout text rather than showing the placeholder.
                    if (!order.paymentDetails.isNull("method_title")) {

                        paymentMethod.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_payby), order.paymentDetails.getString("method_title")));
                    } else
                        paymentMethod.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_payby), EMPTY_VALUE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An id of 0 is treated as missing and shown as the placeholder.
            if (order.id != 0)
                orderId.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_orderid), order.id));
            else
                orderId.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_orderid), EMPTY_VALUE));
            // buildAddress is evaluated twice here, once for the empty test and once for the text.
            // Both calls read the same settings and billing data, so the row is filled only when
            // billing data was parsed.
            if (orderInfo != null) {
                if (buildAddress().equals(""))
                    customerAddress.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_customeraddress), EMPTY_VALUE));
                else
                    customerAddress.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_customeraddress), buildAddress()));
            }

            orderStatus.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_orderstatus), Order.getStatusTitle(context, order.getStatus())));
            // getDateCreated is multiplied by 1000L, so a count of seconds becomes milliseconds in
            // long arithmetic; 1,500,000 becomes 1,500,000,000. Because of the L suffix, the
            // product is computed as a long and large values do not overflow int.
            orderTime.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_ordertime), Order.formatTime(order.getDateCreated() * 1000L)));
            // The note is compared with the empty string exactly, so a note of only spaces counts
            // as present and is shown as it is.
            if (order.customerNote.equals(""))
                description.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_description), EMPTY_VALUE));
            else
                description.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_description), order.customerNote));
            if (order.getShippingMethod().equals(""))
                shippingMethod.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_shippingmethod), EMPTY_VALUE));
            else
                shippingMethod.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_shippingmethod), order.getShippingMethod()));
            // Right-to-left layouts use formatLocalDate and all others use formatDate; both get
            // the same millisecond value as the time row.
            if (layoutHelper.getLayoutDirection() == LayoutHelper.DIRECTION_RTL)
                orderDate.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_orderdate), Order.formatLocalDate(order.getDateCreated() * 1000L)));
            else
                orderDate.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_orderdate), Order.formatDate(order.getDateCreated() * 1000L)));
            // The final total goes to the formatter unchanged, while the subtotal, discount, tax
            // and shipping below are first rounded to whole units.
            finalPriceValue.setText(PriceFormatter.format(order.getTotal(), context));
            // replace removes every occurrence of the wc_order_ text, so a key of wc_order_abc12
            // is shown as abc12.
            orderCode.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_ordercode), order.orderKey.replace("wc_order_", "")));
            // Math.round rounds halves up to a long, so a subtotal of 12.5 shows as 13 and 12.49
            // shows as 12.
            Long orderPrice = Math.round(Double.valueOf(order.getSubtotal()));
            allPriceValue.setText(String.format("%s", PriceFormatter.format(orderPrice, context)));
            Long discountPrice = Math.round(Double.valueOf(order.getDiscountTotal()));
            // The test uses the rounded value, so a discount of 0.4 rounds to 0 and shows the
            // placeholder instead of a formatted zero. Tax and shipping follow the same rule.
            if (discountPrice == 0) {
                discountValue.setText(EMPTY_VALUE);
            } else
                discountValue.setText(String.format("%s", PriceFormatter.format(discountPrice, context)));
            Long taxPrice = Math.round(Double.valueOf(order.getTotalTax()));
            if (taxPrice == 0) {
                taxValue.setText(EMPTY_VALUE);

            } else
                taxValue.setText(String.format("%s", PriceFormatter.format(taxPrice, context)));
            Long shippingPrice = Math.round(Double.valueOf(order.getShippingTotal()));
            if (shippingPrice == 0) {
                shippingValue.setText(EMPTY_VALUE);

            } else
                shippingValue.setText(String.format("%s", PriceFormatter.format(shippingPrice, context)));
        }
        // The three tests below run in order, and a later one overwrites the text of an earlier
        // one. With only the first name empty, the row reads the label, ---, two spaces and the
        // last name. With both names empty, the second test overwrites the first and leaves the
        // label, three spaces and ---.
        String firstName, lastname;
        if (orderInfo != null) {
            firstName = orderInfo.getFirstName();
            lastname = orderInfo.getLastName();
            if (firstName.equals(""))
                customerName.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_customername), EMPTY_VALUE) + "  " + orderInfo.getLastName());
            if (lastname.equals(""))
                customerName.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_customername), orderInfo.getFirstName()) + "  " + EMPTY_VALUE);
            // The full name is set only when both names are non-empty.
            if (firstName.equals("") == false && lastname.equals("") == false)
                customerName.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_customername), orderInfo.getFirstName()) + "  " + orderInfo.getLastName());
        }
        // The phone is shown as stored, or the placeholder when it is empty. The row is left
        // untouched when billing was not parsed.
        if (orderInfo != null) {
            if (orderInfo.getPhone().equals(""))
                customerContact.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_phone), EMPTY_VALUE));
            else
                customerContact.setText(String.format("%s %s", context.getResources().getString(R.string.detailorder_phone), orderInfo.getPhone()));
        }


        // This runs outside the order null check above, so bindOrder needs order to be set before
        // it is called.
        if (order.hasAction == true)
            actionButton.setVisibility(View.VISIBLE);
        else
            actionButton.setVisibility(View.GONE);
    }

    /**
     * Attaches the handlers once from onCreate. Each handler reads fields when it fires, so it
     * acts on whatever order and payment settings the latest bindOrder left.
     */
    private void bindClickListeners() {
        payButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Intent intent = new Intent(context, Act_PaymentDetail.class);
                // The whole order is passed as a JSON string under the extra key of
                // Act_PaymentDetail. It is read from the order field at tap time, not when the
                // listener was attached.
                intent.putExtra(Act_PaymentDetail.EXTRA_ORDER_DETAIL, order.toJSonString());
                context.startActivity(intent);

            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        paymentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box enables the link and switches it to the continue text.
                // Unchecking disables it, so the view does not deliver clicks, and restores the
                // configured button text. These colors are fixed values here rather than values
                // from colorConfig.
                if (isChecked == true) {
                    paymentLinkText.setEnabled(true);
                    paymentLinkText.setText(context.getResources().getString(R.string.continue_link_text));
                    paymentLinkText.setTextColor(Color.WHITE);
                    paymentLinkText.setBackgroundColor(Color.parseColor("#009688"));
                } else {
                    paymentLinkText.setEnabled(false);
                    paymentLinkText.setText(paymentButtonText);
                    paymentLinkText.setTextColor(Color.GRAY);
                    paymentLinkText.setBackgroundColor(Color.parseColor("#BDBDBD"));
                }
            }
        });
        // Sends an ACTION_VIEW intent for paymentLink, so the system picks an app that can open
        // that URI.
        paymentLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paymentLink is filled in bindOrder whenever the payment rules are shown.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentLink)));

            }
        });
    }

    private void loadOrder() {

        loadingLayout.setVisibility(View.VISIBLE);
        // Replacing the list before the request stops bindOrder from adding these items to those
        // of an earlier load.
        productItems = new ArrayList<>();
        OrderLoader orderLoader = new OrderLoader(this, ApiUrls.getOrderUrl(context), ApiUrls.withParams("", getIntent().getExtras().getString(EXTRA_ORDER_KEY)), false);
        // The listener is assigned before load() so that a result from the load has a receiver.
        orderLoader.listener = new OrderLoader.Listener() {
            @Override
            public void onLoaded(Order loadedOrder) {
                order = loadedOrder;
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise, so bindOrder touches views on the right thread. The loading layout is
                // hidden only after binding returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindOrder();
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.failed_to_get_order), Toast.LENGTH_LONG).show();
                        // Finishing closes the screen, so a failed load does not leave the loading
                        // layout showing.
                        Act_Orderdetail.this.finish();

                    }
                });
            }
        };
        orderLoader.load();
    }

    /**
     * Colors the action bar, background, pay button, info panels and text from ColorConfig. Each
     * fallback is a hex string without the leading #, so # is prepended before Color.parseColor.
     * Color.parseColor throws IllegalArgumentException on text it cannot parse.
     */
    private void applyColors() {
        RelativeLayout actionbarRoot = (RelativeLayout) findViewById(R.id.actionbar_root);
        actionbarRoot.setBackgroundColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setBackgroundColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_MAIN_BG", "eeeeee")));


        payBoxText.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYBUTTON_TEXT", "ffffff")));
        payButtonLayout.setBackgroundColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYBUTTON_BG", "1aac1a")));

        LinearLayout description = (LinearLayout) findViewById(R.id.item_row_description);
        // The first color is the parsed int minus 10. When the blue byte is at least 10, this
        // lowers only that byte; for the ffffff fallback, 0xFFFFFFFF becomes 0xFFFFFFF5, a value
        // slightly different from the second color.
        description.setBackgroundDrawable(DrawableHelper.createBackground(2, 2,
                Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_BG", "ffffff")) - 10,
                Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_BG", "ffffff"))));


        LinearLayout priceinfo = (LinearLayout) findViewById(R.id.item_row_priceinfo);
        priceinfo.setBackgroundDrawable(DrawableHelper.createBackground(2, 2,
                Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYITEM_BG", "ffffff")) - 10,
                Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYITEM_BG", "ffffff"))));

        // All four action bar texts use the same key and fallback.
        toolbarTitle.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        toolbarIconLeft.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        toolbarSubtitle.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        toolbarIconRight.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));


        // Header rows use the PAYDES text key and the price labels below use the PAYITEM key,
        // matching the two panel backgrounds set above.
        orderId.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_TEXT", "000000")));
        paymentMethod.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_TEXT", "000000")));
        orderStatus.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_TEXT", "000000")));
        orderDate.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_TEXT", "000000")));
        customerName.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_TEXT", "000000")));
        orderCode.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_TEXT", "000000")));
        paymentMethod.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYDES_TEXT", "000000")));
        paymentItemTitle.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYITEM_TEXT", "000000")));
        paymentItemLabel2.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYITEM_TEXT", "000000")));
        paymentItemLabel3.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYITEM_TEXT", "000000")));
        paymentItemLabel1.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_DETAILO_PAYITEM_TEXT", "000000")));


        // The action button takes the text and background keys of the action bar.
        actionButton.setTextColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        actionButton.setBackgroundColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));

    }

    /**
     * Finds every view, applies the app typeface and text direction, and calls show_items on each
     * row right after assigning it. That order matters because show_items sets visibility through
     * the field matching the id, and that field must already hold the view. It also reads the
     * payment-rules flag and starts the spinner. It requires setContentView and layoutHelper to be
     * ready, as onCreate arranges.
     */
    private void initViews() {
        //Typeface
        FlagSetting orderSetting = new FlagSetting(context);
        appTypeface = ColorConfig.getTypeface(context);
        // The toolbar icon views use this icon font, while the text views use the app typeface.
        fontAwesomeTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        LinearLayout leftIconLayout = (LinearLayout) findViewById(R.id.actionbar_backlayout);
        // Tapping the back area finishes the activity.
        leftIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        noteText = (TextView) findViewById(R.id.txt_note);
        noteText.setTypeface(appTypeface);
        noteIcon = (TextView) findViewById(R.id.txt_noteicon);
        noteIcon.setTypeface(appTypeface);
        noteLayout = (LinearLayout) findViewById(R.id.lay_note);
        // orderNote is read here once per onCreate, so a later change to it appears the next time
        // the screen is created, not on resume.
        if (orderNote.equals("") == false)
            noteText.setText(orderNote);
        else
            noteLayout.setVisibility(View.GONE);

        orderCode = (TextView) findViewById(R.id.activity_order_detail_fragment_ordercode);
        orderCode.setTypeface(appTypeface);
        show_items(orderCode);
        paymentRulesLayout = (LinearLayout) findViewById(R.id.activity_order_detail_payment_rule_layout);
        paymentCheckBox = (CheckBox) findViewById(R.id.activity_order_detail_paymentrule_check);
        paymentCheckBox.setTypeface(appTypeface);
        paymentLinkText = (TextView) findViewById(R.id.activity_order_detail_paymentrule_link);
        paymentLinkText.setTypeface(appTypeface);

        // Read here so that bindOrder, which runs later from the loader callback, sees the
        // configured value; with the true fallback, the rules box is shown when the setting is
        // absent.
        paymentRulesEnabled = orderSetting.getBoolean("payment_rules", "enable", true);
        loadingLayout = (RelativeLayout) findViewById(R.id.activity_order_detail_loading_layout);
        loadingView = (ProgressView) findViewById(R.id.activity_order_detail_loading);
        // The spinner is started once here; loadOrder only switches the visibility of
        // loadingLayout.
        loadingView.start();

        actionButton = (Button) findViewById(R.id.fab);
        actionButton.setTypeface(appTypeface);

        paymentItemLabel1 = (TextView) findViewById(R.id.item_row_fragment_txt_all_productitemtitle1);
        paymentItemLabel1.setTypeface(appTypeface);

        paymentItemLabel2 = (TextView) findViewById(R.id.item_row_fragment_txt_all_productitemtitle2);
        paymentItemLabel2.setTypeface(appTypeface);

        paymentItemLabel3 = (TextView) findViewById(R.id.item_row_fragment_txt_all_productitemtitle3);
        paymentItemLabel3.setTypeface(appTypeface);

        toolbarTitle = (TextView) findViewById(R.id.actionbar_title);
        toolbarTitle.setTypeface(appTypeface);

        toolbarIconLeft = (TextView) findViewById(R.id.actionbar_leftbutton);
        toolbarIconLeft.setTypeface(fontAwesomeTypeface);

        toolbarIconRight = (TextView) findViewById(R.id.actionbar_rightbutton);
        toolbarIconRight.setTypeface(fontAwesomeTypeface);

        toolbarSubtitle = (TextView) findViewById(R.id.actionbar_subtitle);
        toolbarSubtitle.setTypeface(appTypeface);

        orderId = (TextView) findViewById(R.id.activity_orderdetail_fragment_orderid);
        orderId.setTypeface(appTypeface);
        orderId.setTextDirection(layoutHelper.getTextDirection());
        show_items(orderId);


        orderStatus = (TextView) findViewById(R.id.activity_orderdetail_fragment_orderstatus);
        orderStatus.setTypeface(appTypeface);
        orderStatus.setTextDirection(layoutHelper.getTextDirection());
        show_items(orderStatus);

        paymentMethod = (TextView) findViewById(R.id.activity_orderdetail_fragment_paymentmethod);
        paymentMethod.setTypeface(appTypeface);
        paymentMethod.setTextDirection(layoutHelper.getTextDirection());
        show_items(paymentMethod);

        shippingMethod = (TextView) findViewById(R.id.activity_orderdetail_fragment_shippingmethod);
        shippingMethod.setTypeface(appTypeface);
        shippingMethod.setTextDirection(layoutHelper.getTextDirection());
        show_items(shippingMethod);

        payBoxText = (TextView) findViewById(R.id.activity_orderdetail_fragment_paytxt);
        payBoxText.setTypeface(appTypeface);
        payBoxText.setTextDirection(layoutHelper.getTextDirection());

        paymentItemTitle = (TextView) findViewById(R.id.item_row_fragment_txt_all_productitemtitle);
        paymentItemTitle.setTypeface(appTypeface);
        paymentItemTitle.setTextDirection(layoutHelper.getTextDirection());

        customerName = (TextView) findViewById(R.id.activity_orderdetail_fragment_customername);
        customerName.setTypeface(appTypeface);
        customerName.setTextDirection(layoutHelper.getTextDirection());
        show_items(customerName);

        orderDate = (TextView) findViewById(R.id.activity_orderdetail_fragment_orderdate);
        orderDate.setTypeface(appTypeface);
        orderDate.setTextDirection(layoutHelper.getTextDirection());
        show_items(orderDate);


        orderTime = (TextView) findViewById(R.id.activity_orderdetail_fragment_ordertime);
        orderTime.setTypeface(appTypeface);
        orderTime.setTextDirection(layoutHelper.getTextDirection());
        show_items(orderTime);

        customerContact = (TextView) findViewById(R.id.activity_orderdetail_fragment_customercontact);
        customerContact.setTypeface(appTypeface);
        customerContact.setTextDirection(layoutHelper.getTextDirection());
        show_items(customerContact);

        customerAddress = (TextView) findViewById(R.id.activity_orderdetail_fragment_customeraddress);
        customerAddress.setTypeface(appTypeface);
        customerAddress.setTextDirection(layoutHelper.getTextDirection());
        show_items(customerAddress);

        description = (TextView) findViewById(R.id.activity_orderdetail_fragment_description);
        description.setTypeface(appTypeface);
        description.setTextDirection(layoutHelper.getTextDirection());
        show_items(description);

        productListLayout = (LinearLayout) findViewById(R.id.lay_productlist);
        productList = (RecyclerView) findViewById(R.id.activity_order_detail_fragment_productlist);
        // A vertical LinearLayoutManager lists the products from top to bottom; the adapter is
        // attached later in bindOrder.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayout.VERTICAL);
        productList.setLayoutManager(llm);
        show_items(productListLayout);

        // The pay button layout is not passed to show_items; bindOrder decides its visibility from
        // the order status and payment method.
        payButtonLayout = (RelativeLayout) findViewById(R.id.activity_orderdetail_fragment_paybtnlayout);

        discountValue = (TextView) findViewById(R.id.activity_orderdetail_fragment_discountvalue);
        discountValue.setTypeface(appTypeface);
        discountValue.setTextDirection(layoutHelper.getTextDirection());

        discountValueLabel = (TextView) findViewById(R.id.activity_orderdetail_fragment_discountvaluelabel);
        discountValueLabel.setTypeface(appTypeface);
        discountValueLabel.setTextDirection(layoutHelper.getTextDirection());

        shippingValue = (TextView) findViewById(R.id.activity_orderdetail_fragment_shippingvalue);
        shippingValue.setTypeface(appTypeface);
        shippingValue.setTextDirection(layoutHelper.getTextDirection());

        taxLabel = (TextView) findViewById(R.id.activity_orderdetail_fragment_taxlabel);
        taxLabel.setTypeface(appTypeface);
        taxLabel.setTextDirection(layoutHelper.getTextDirection());

        taxValue = (TextView) findViewById(R.id.activity_orderdetail_fragment_valuetax);
        taxValue.setTypeface(appTypeface);
        taxValue.setTextDirection(layoutHelper.getTextDirection());

        shippingLabel = (TextView) findViewById(R.id.activity_orderdetail_fragment_shippinglabel);
        shippingLabel.setTypeface(appTypeface);
        shippingLabel.setTextDirection(layoutHelper.getTextDirection());

        allPriceValue = (TextView) findViewById(R.id.activity_orderdetail_fragment_allprice);
        allPriceValue.setTypeface(appTypeface);
        allPriceValue.setTextDirection(layoutHelper.getTextDirection());

        discountLabel = (TextView) findViewById(R.id.activity_orderdetail_fragment_discountlabel);
        discountLabel.setTypeface(appTypeface);
        discountLabel.setTextDirection(layoutHelper.getTextDirection());

        priceAllLabel = (TextView) findViewById(R.id.activity_orderdetail_fragment_allpricelabel);
        priceAllLabel.setTypeface(appTypeface);
        priceAllLabel.setTextDirection(layoutHelper.getTextDirection());

        finalPriceValue = (TextView) findViewById(R.id.activity_orderdetail_fragment_finalprice);
        finalPriceValue.setTypeface(appTypeface);
        finalPriceValue.setTextDirection(layoutHelper.getTextDirection());

        // The price rows are shown or hidden as whole layouts, with label and value together.
        priceAllLayout = (LinearLayout) findViewById(R.id.item_row_fragment_lay_allprice);
        priceAllLayout.setTextDirection(layoutHelper.getTextDirection());
        show_items(priceAllLayout);

        discountLayout = (LinearLayout) findViewById(R.id.item_row_fragment_lay_discount);
        discountLayout.setTextDirection(layoutHelper.getTextDirection());
        show_items(discountLayout);

        taxLayout = (LinearLayout) findViewById(R.id.item_row_fragment_lay_tax);
        taxLayout.setTextDirection(layoutHelper.getTextDirection());
        show_items(taxLayout);

        shippingPriceLayout = (LinearLayout) findViewById(R.id.item_row_fragment_lay_shipping);
        shippingPriceLayout.setTextDirection(layoutHelper.getTextDirection());
        show_items(shippingPriceLayout);

        finalPriceLayout = (LinearLayout) findViewById(R.id.item_row_fragment_lay_finalprice);
        finalPriceLayout.setTextDirection(layoutHelper.getTextDirection());
        show_items(finalPriceLayout);
    }

    /**
     * Sets up the screen once. It locks portrait, builds layoutHelper and colorConfig, colors the
     * status bar and inflates the layout. It then runs initViews, applyColors and
     * bindClickListeners in that order, because the last two use fields that initViews assigns.
     * Loading the order is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested, so device rotation does not change the orientation of this
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        layoutHelper = new LayoutHelper(this);
        // Every later resource lookup, FlagSetting and ColorConfig uses this context taken from
        // layoutHelper.
        context = layoutHelper.getContext();
        colorConfig = new ColorConfig(context);

        // setStatusBarColor exists from API 21, so older devices keep their default status bar.
        // The flag that draws system bar backgrounds is needed for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + colorConfig.getColor("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        // Must come before initViews, because findViewById finds views only in the inflated
        // layout.
        setContentView(R.layout.activity_orderdetail);

        // Applies the direction from layoutHelper to the whole window, so right-to-left layouts
        // mirror their rows.
        getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());

        initViews();
        applyColors();
        bindClickListeners();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume refreshes the order after returning from Act_PaymentDetail or
        // from the app that opened the payment link.
        loadOrder();
    }

    /**
     * Shows or hides one row by a FlagSetting key chosen from the view id, and does nothing for an
     * id not listed. It sets visibility through the field for that id rather than through view, so
     * that field must be assigned before the call, as initViews does.
     */
    public void show_items(View view) {
        FlagSetting orderSetting = new FlagSetting(context);

        switch (view.getId()) {

            case R.id.activity_order_detail_fragment_ordercode:
                if (orderSetting.isEnabled("order_code"))
                    orderCode.setVisibility(View.VISIBLE);
                else
                    orderCode.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_orderid:
                if (orderSetting.isEnabled("order_id"))
                    orderId.setVisibility(View.VISIBLE);
                else
                    orderId.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_paymentmethod:
                if (orderSetting.isEnabled("order_payment_method"))
                    paymentMethod.setVisibility(View.VISIBLE);
                else
                    paymentMethod.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_orderstatus:
                if (orderSetting.isEnabled("order_status"))
                    orderStatus.setVisibility(View.VISIBLE);
                else
                    orderStatus.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_shippingmethod:
                if (orderSetting.isEnabled("shipping_method"))
                    shippingMethod.setVisibility(View.VISIBLE);
                else
                    shippingMethod.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_customername:
                if (orderSetting.isEnabled("order_family_name"))
                    customerName.setVisibility(View.VISIBLE);
                else
                    customerName.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_orderdate:
                if (orderSetting.isEnabled("order_date"))
                    orderDate.setVisibility(View.VISIBLE);
                else
                    orderDate.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_ordertime:
                if (orderSetting.isEnabled("order_time"))
                    orderTime.setVisibility(View.VISIBLE);
                else
                    orderTime.setVisibility(View.GONE);
                break;
            // The contact row uses the same order_family_name key as the customer name row, so
            // that one flag shows or hides both.
            case R.id.activity_orderdetail_fragment_customercontact:
                if (orderSetting.isEnabled("order_family_name"))
                    customerContact.setVisibility(View.VISIBLE);
                else
                    customerContact.setVisibility(View.GONE);
                break;
            // order_address controls both whether this row is visible and whether buildAddress
            // includes the street part.
            case R.id.activity_orderdetail_fragment_customeraddress:
                if (orderSetting.isEnabled("order_address"))
                    customerAddress.setVisibility(View.VISIBLE);
                else
                    customerAddress.setVisibility(View.GONE);
                break;
            case R.id.activity_orderdetail_fragment_description:
                if (orderSetting.isEnabled("description"))
                    description.setVisibility(View.VISIBLE);
                else
                    description.setVisibility(View.GONE);
                break;
            case R.id.lay_productlist:
                if (orderSetting.isEnabled("order_product_list"))
                    productListLayout.setVisibility(View.VISIBLE);
                else
                    productListLayout.setVisibility(View.GONE);
                break;
            case R.id.item_row_fragment_lay_allprice:
                if (orderSetting.isEnabled("order_price_all"))
                    priceAllLayout.setVisibility(View.VISIBLE);
                else
                    priceAllLayout.setVisibility(View.GONE);
                break;
            case R.id.item_row_fragment_lay_discount:
                if (orderSetting.isEnabled("order_discount"))
                    discountLayout.setVisibility(View.VISIBLE);
                else
                    discountLayout.setVisibility(View.GONE);
                break;
            case R.id.item_row_fragment_lay_tax:
                if (orderSetting.isEnabled("order_tax"))
                    taxLayout.setVisibility(View.VISIBLE);
                else
                    taxLayout.setVisibility(View.GONE);
                break;
            case R.id.item_row_fragment_lay_shipping:
                if (orderSetting.isEnabled("order_shipping_price"))
                    shippingPriceLayout.setVisibility(View.VISIBLE);
                else
                    shippingPriceLayout.setVisibility(View.GONE);
                break;
            case R.id.item_row_fragment_lay_finalprice:
                if (orderSetting.isEnabled("order_final_price"))
                    finalPriceLayout.setVisibility(View.VISIBLE);
                else
                    finalPriceLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Joins the country name, state name, city and street, each added only when its flag is on and
     * each followed by a space. It then appends the postcode label and value when that flag is on
     * and the postcode is non-empty. It reads orderInfo without a check, so callers must make sure
     * it is set, as bindOrder does. The result is empty only when no part is added; with only city
     * enabled but blank, it is a single space, which bindOrder shows instead of the placeholder.
     */
    public String buildAddress() {
        String address = "";
        FlagSetting orderSetting = new FlagSetting(context);
        if (orderSetting.isEnabled("order_country")) {
            // Country and state go through the lookup helpers in Billing with the context; city
            // and street are used as stored.
            address += Billing.getCountryName(context, orderInfo.getCountry()) + " ";
        }
        if (orderSetting.isEnabled("order_state")) {
            address += Billing.getStateName(context, orderInfo.getState()) + " ";
        }
        if (orderSetting.isEnabled("order_city")) {
            address += orderInfo.getCity() + " ";
        }
        if (orderSetting.isEnabled("order_address")) {
            address += orderInfo.getAddress() + " ";
        }
        // The postcode is the only part that is also skipped when empty, and the only one with a
        // label and no trailing space. With country and city enabled and postcode 12345, the
        // result is country, space, city, space, label, space, 12345.
        if (orderSetting.isEnabled("order_post_code") && orderInfo.getPostcode().equals("") == false) {
            address += String.format("%s %s", context.getResources().getString(R.string.detailorder_postcode), orderInfo.getPostcode());
        }
        return address;
    }


}
