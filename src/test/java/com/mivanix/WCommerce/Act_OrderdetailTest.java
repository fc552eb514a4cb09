/*
 * Robolectric tests of the order detail screen. Each test starts the local store on sample data
 * through ScreenLauncher.startStore, which returns the settings to open with. It then opens the
 * screen on an order key and checks the rows, their visibility and the screens or pages the screen
 * starts. Tests edit the settings before opening to switch rows, the direction or the payment
 * rules, and edit the store data through startStoreWith. The store is shared as
 * ScreenLauncher.store and stopped after each test.
 */
package com.mivanix.WCommerce;

import static android.os.Looper.getMainLooper;
import static com.mivanix.WCommerce.ScreenLauncher.SAMPLE;
import static com.mivanix.WCommerce.ScreenLauncher.startStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class Act_OrderdetailTest {

    @After
    public void stopStore() {
        // Stops the store each test started, so the next test starts its own.
        ScreenLauncher.store.stop(0);
    }

    /**
     * Opens the screen on the order key with the settings, as the launcher does.
     */
    static Act_Orderdetail open(JSONObject settings, String orderKey) throws Exception {
        // The order key goes in the EXTRA_ORDER_KEY extra; the unknown-key test shows the screen
        // looks the order up by it.
        return ScreenLauncher.open(Act_Orderdetail.class, settings, new Intent().putExtra(Act_Orderdetail.EXTRA_ORDER_KEY, orderKey));
    }

    /**
     * Throws ClassCastException when the id is not a TextView.
     */
    static String text(Act_Orderdetail activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void payableOrderShowsItsRowsAndPrices() throws Exception {
        // The sample's order with this key is order 501, which waits for payment, so its pay row
        // shows.
        Act_Orderdetail activity = open(startStore(SAMPLE), "wc_order_A1b2C3");
        assertEquals(View.GONE, activity.findViewById(R.id.activity_order_detail_loading_layout).getVisibility());
        assertEquals("Order id: 501", text(activity, R.id.activity_orderdetail_fragment_orderid));
        assertEquals("Status: Pending payment", text(activity, R.id.activity_orderdetail_fragment_orderstatus));
        assertEquals("Pay by: Online payment", text(activity, R.id.activity_orderdetail_fragment_paymentmethod));
        assertEquals("Date: 2026/12/10", text(activity, R.id.activity_orderdetail_fragment_orderdate));
        assertEquals("Time: 14:35", text(activity, R.id.activity_orderdetail_fragment_ordertime));
        // First and last names are joined with two spaces, as the test with an empty last name
        // also shows.
        assertEquals("Name: Ali  Rezaei", text(activity, R.id.activity_orderdetail_fragment_customername));
        assertEquals("Address: Iran Tehran Tehran 12 Valiasr St Postcode: 1234567890", text(activity, R.id.activity_orderdetail_fragment_customeraddress));
        // The order code is the key without its "wc_order_" prefix.
        assertEquals("Order code: A1b2C3", text(activity, R.id.activity_order_detail_fragment_ordercode));
        // Both line items reach the adapter; the first row's total is formatted with the sample's
        // currency.
        assertEquals(2, activity.productList.getAdapter().getItemCount());
        View line = activity.productList.getChildAt(0);
        assertEquals("Ceramic Mug", ((TextView) line.findViewById(R.id.item_row_product_orderdetail_name)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.item_row_product_orderdetail_quantity)).getText().toString());
        assertEquals("500,000 Toman", ((TextView) line.findViewById(R.id.item_row_product_orderdetail_total)).getText().toString());
        assertEquals("730,000 Toman", text(activity, R.id.activity_orderdetail_fragment_allprice));
        // "0.40" rounds to 0 and shows the placeholder; "45000.50" rounds half up
        assertEquals("---", text(activity, R.id.activity_orderdetail_fragment_discountvalue));
        assertEquals("45,001 Toman", text(activity, R.id.activity_orderdetail_fragment_valuetax));
        assertEquals("825,001 Toman", text(activity, R.id.activity_orderdetail_fragment_finalprice));
        // A payable order shows the pay row and hides the action button; the completed order in
        // the next test shows the reverse.
        assertEquals(View.VISIBLE, activity.payButtonLayout.getVisibility());
        assertEquals(View.GONE, activity.actionButton.getVisibility());
    }

    @Test
    public void emptyFieldsShowThePlaceholderAndRtlShowsThePersianDate() throws Exception {
        // The direction is a settings value beside pref_jsonsetting; "rtl" mirrors the window and
        // switches the date to the Persian calendar.
        Act_Orderdetail activity = open(startStore(SAMPLE).put("direction", "rtl"), "wc_order_Z9y8X7");
        assertEquals("Date: 1405/08/11", text(activity, R.id.activity_orderdetail_fragment_orderdate));
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        // Empty billing fields show the placeholder "---".
        assertEquals("Name: Mina  ---", text(activity, R.id.activity_orderdetail_fragment_customername));
        assertEquals("Phone: ---", text(activity, R.id.activity_orderdetail_fragment_customercontact));
        // an unknown state code stands as given, and an empty postcode adds no label
        assertEquals("Address: Germany BE Berlin Unter den Linden 5 ", text(activity, R.id.activity_orderdetail_fragment_customeraddress));
        assertEquals("Shipping method: ---", text(activity, R.id.activity_orderdetail_fragment_shippingmethod));
        assertEquals("---", text(activity, R.id.activity_orderdetail_fragment_shippingvalue));
        assertEquals("Status: Completed", text(activity, R.id.activity_orderdetail_fragment_orderstatus));
        assertEquals(View.GONE, activity.payButtonLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.actionButton.getVisibility());
    }

    @Test
    public void unknownKeyShowsTheFailureAndCloses() throws Exception {
        // No order has this key, so the screen reports the failure in a toast and finishes instead
        // of showing empty rows.
        Act_Orderdetail activity = open(startStore(SAMPLE), "wc_order_none");
        assertEquals(activity.getString(R.string.failed_to_get_order), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowWhoseSettingIsOffIsGone() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        // Display flags live in the nested pref_jsonsetting object; turning one off hides only its
        // own row.
        settings.getJSONObject("pref_jsonsetting").put("order_time", false);
        Act_Orderdetail activity = open(settings, "wc_order_A1b2C3");
        assertEquals(View.GONE, activity.findViewById(R.id.activity_orderdetail_fragment_ordertime).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_orderdetail_fragment_orderdate).getVisibility());
    }

    @Test
    public void payButtonOpensThePaymentPage() throws Exception {
        Act_Orderdetail activity = open(startStore(SAMPLE), "wc_order_A1b2C3");
        // The pay row starts the payment screen. The test builds that screen itself so it can read
        // the address its WebView loaded.
        activity.payButtonLayout.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_PaymentDetail.class.getName(), started.getComponent().getClassName());
        Act_PaymentDetail payment = Robolectric.buildActivity(Act_PaymentDetail.class, started).setup().get();
        WebView page = (WebView) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        // The address is the local store's checkout page for order 501 with the order key, on the
        // port the store was started on.
        assertEquals("http://127.0.0.1:" + ScreenLauncher.store.getAddress().getPort() + "/checkout/order-pay/501/?pay_for_order=true&key=wc_order_A1b2C3",
                shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Starts the store on the given data, such as the sample with an order changed.
     */
    static JSONObject startStoreWith(JSONObject data) throws Exception {
        // Writes the edited data to a temporary UTF-8 file so startStore can serve it the way it
        // serves the sample.
        Path file = Files.createTempFile("store", ".json");
        Files.write(file, data.toString().getBytes("UTF-8"));
        return startStore(file);
    }

    static JSONObject sampleData() throws Exception {
        // Reads the sample again on each call, so edits to the returned object never change the
        // sample file.
        return new JSONObject(ScreenLauncher.read(SAMPLE.toString()));
    }

    @Test
    public void orderWhoseLinesFailToParseKeepsTheBillingRowsEmpty() throws Exception {
        JSONObject data = sampleData();
        // Removing the first line's name makes the lines fail to parse. The test expects the id
        // row still filled while the address, name and product rows stay empty.
        data.getJSONArray("orders").getJSONObject(0).getJSONArray("line_items").getJSONObject(0).remove("name");
        Act_Orderdetail activity = open(startStoreWith(data), "wc_order_A1b2C3");
        assertEquals("Order id: 501", text(activity, R.id.activity_orderdetail_fragment_orderid));
        assertEquals("", text(activity, R.id.activity_orderdetail_fragment_customeraddress));
        assertEquals("", text(activity, R.id.activity_orderdetail_fragment_customername));
        assertEquals(0, activity.productList.getAdapter().getItemCount());
    }

    @Test
    public void chequeOrderHasNoPayButton() throws Exception {
        JSONObject data = sampleData();
        // The padded method id checks that it is trimmed before comparing; a cheque order hides
        // both the pay row and the payment rules row.
        data.getJSONArray("orders").getJSONObject(0).getJSONObject("payment_details").put("method_id", " cheque ");
        Act_Orderdetail activity = open(startStoreWith(data), "wc_order_A1b2C3");
        assertEquals(View.GONE, activity.payButtonLayout.getVisibility());
        assertEquals(View.GONE, activity.paymentRulesLayout.getVisibility());
    }

    @Test
    public void tickingTheRulesEnablesTheLinkThatOpensTheRules() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        Act_Orderdetail activity = open(settings, "wc_order_A1b2C3");
        // Before the box is ticked, the link shows the button text from the payment_rules
        // settings.
        assertEquals("Read the payment rules", activity.paymentLinkText.getText().toString());
        // Ticking the box enables the link and swaps its text for the continue text.
        activity.paymentCheckBox.performClick();
        assertTrue(activity.paymentLinkText.isEnabled());
        assertEquals(activity.getString(R.string.continue_link_text), activity.paymentLinkText.getText().toString());
        // The enabled link opens the rules page outside the app with ACTION_VIEW.
        activity.paymentLinkText.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/payment-rules", view.getDataString());
        // The back row finishes the screen; the main looper is idled so work posted by the click
        // runs before the check.
        activity.findViewById(R.id.actionbar_backlayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // with no button text, the ticked link still opens the rules
        settings.getJSONObject("pref_jsonsetting").getJSONObject("payment_rules").put("btn_text", "");
        Act_Orderdetail bare = open(settings, "wc_order_A1b2C3");
        bare.paymentCheckBox.performClick();
        bare.paymentLinkText.performClick();
        assertEquals("https://example.org/payment-rules", shadowOf(bare).getNextStartedActivity().getDataString());
    }
}
