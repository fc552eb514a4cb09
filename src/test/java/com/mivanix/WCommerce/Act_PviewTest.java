/*
 * Robolectric tests of the product screen, opened in four ways: a product's JSON with extCall 4,
 * an id with extCall 1, a store deep link with extCall 0, and a store link with no extras. Each
 * test starts the local store on the sample and opens the screen through ScreenLauncher. It then
 * checks the views, the preferences the screen writes, its dialogs and the screens it starts.
 * ApiConfig.features, which one test changes, is put back in a finally block, and the store is
 * stopped after every test.
 */
package com.mivanix.WCommerce;

import static com.mivanix.WCommerce.ScreenLauncher.SAMPLE;
import static com.mivanix.WCommerce.ScreenLauncher.startStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivanix.Api.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class Act_PviewTest {

    @After
    public void stopStore() {
        // Stops the store after every test, so each test starts its own.
        ScreenLauncher.store.stop(0);
    }

    static Act_Pview open(JSONObject settings, Intent intent) throws Exception {
        return ScreenLauncher.open(Act_Pview.class, settings, intent);
    }

    static Intent byId(String id) {
        // extCall 1 asks the screen to load the product whose id is in extId, given as text.
        return new Intent().putExtra(Act_Pview.extCall, 1).putExtra(Act_Pview.extId, id);
    }

    static String preference(String key) {
        // Reads the app's default shared preferences, where the screen saves its lists; a missing
        // key gives "".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void productJsonShowsTheProduct() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        // The sample's second product is passed whole as JSON under extCall 4, so the screen shows
        // it from the extra.
        String teaPot = new JSONObject(ScreenLauncher.read(SAMPLE.toString())).getJSONArray("products").getJSONObject(1).toString();
        Act_Pview activity = open(settings, new Intent().putExtra(Act_Pview.extCall, 4).putExtra(Act_Pview.extProduct, teaPot));
        assertEquals("Tea Pot", text(activity.findViewById(R.id.activity_pview_text_title)));
        assertEquals("480,000 Toman", text(activity.findViewById(R.id.activity_pview_text_subtitle)));
        // on backorder: the "not in stock" text on both buttons
        assertEquals(activity.getString(2131689938), text(activity.findViewById(R.id.activity_pview_text_bottom_addtocart)));
        assertEquals(activity.getString(2131689938), text(activity.findViewById(R.id.activity_pview_text_bottom_buy)));
        // The SKU and short description sections are hidden for this product.
        assertEquals(View.GONE, activity.skuLayout.getVisibility());
        assertEquals(View.GONE, activity.shortDescriptionCard.getVisibility());
        // Opening a product records it in the pref_jsonviewed preference.
        assertTrue(preference("pref_jsonviewed").contains("Tea Pot"));
    }

    @Test
    public void idLoadsTheProductFromTheStore() throws Exception {
        Act_Pview activity = open(startStore(SAMPLE), byId("101"));
        assertEquals("Ceramic Mug", text(activity.findViewById(R.id.activity_pview_text_title)));
        assertEquals(activity.getString(2131689939), text(activity.findViewById(R.id.activity_pview_text_bottom_addtocart)));
        assertEquals("MUG-01", text(activity.findViewById(R.id.activity_pview_full_text_desc)));
        // The SKU row shows the product's categories under a label.
        assertEquals("Categories: Kitchen", text(activity.skuText));
        // The pager holds one page per image of product 101.
        assertEquals(2, activity.imagePager.getAdapter().getCount());
        assertTrue(!activity.snackbar.isShown());
        // leaving the screen stops the auto-slide timer, which then takes no more tasks
        ScreenLauncher.opened.pause().stop().destroy();
        // A cancelled java.util.Timer rejects new tasks with IllegalStateException, so reaching
        // fail means destroying the screen left the timer running.
        try {
            activity.slideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the slide timer outlives the screen");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void deepLinkLoadsTheIdAfterItsOnlyEqualsSign() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        String base = settings.getString("base_url");
        // The id is read from after the link's single '=', here 103, and the buttons show the
        // out-of-stock text.
        Act_Pview activity = open(settings, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/?p=103")).putExtra(Act_Pview.extCall, 0));
        assertEquals("Notebook", text(activity.findViewById(R.id.activity_pview_text_title)));
        assertEquals(activity.getString(R.string.outofstock), text(activity.findViewById(R.id.activity_pview_text_bottom_addtocart)));
        // a link with two '=' closes the screen in onCreate
        assertTrue(open(settings, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/?p=103&a=b")).putExtra(Act_Pview.extCall, 0)).isFinishing());
        // a link without extras to the store opens it in the web screen
        Act_Pview link = open(settings, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/shop/")));
        // A link with no extCall extra is handed to the web screen and the product screen closes.
        assertEquals(Act_Webview.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        assertTrue(link.isFinishing());
    }

    @Test
    public void unknownIdShowsTheFailureAndCloses() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        Act_Pview activity = open(settings, byId("999"));
        // An id the store lacks shows the failure toast and finishes the screen.
        assertEquals(activity.getString(R.string.failed_to_get_product), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // so does product JSON that does not parse
        ShadowToast.reset();
        Act_Pview empty = open(settings, new Intent().putExtra(Act_Pview.extCall, 4).putExtra(Act_Pview.extProduct, ""));
        assertEquals(activity.getString(R.string.failed_to_get_product), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void displaySettingsAndTheQrFlagHideTheirViews() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        // Turns the price row off through the display flags.
        settings.getJSONObject("pref_jsonsetting").put("price", false);
        // ApiConfig.features is static, so it is saved here and restored in finally to keep other
        // tests on the original flags.
        String features = ApiConfig.features;
        ApiConfig.features = "{\"woo2app_dokan\":true}";
        try {
            Act_Pview activity = open(settings, byId("101"));
            // With these flags the QR button is hidden and the author row is shown.
            assertEquals(View.GONE, activity.priceLayout.getVisibility());
            assertEquals(View.GONE, activity.barcodeButton.getVisibility());
            assertEquals(View.VISIBLE, activity.authorLayout.getVisibility());
        } finally {
            ApiConfig.features = features;
        }
    }

    @Test
    public void callToPriceHidesTheAddButtons() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        // Product 101's price is 250000, equal to this setting, so getSaleState gives 1, the add
        // row hides and the buy button shows the call-to-price text.
        settings.getJSONObject("pref_jsonsetting").put("calltoprice_price", "250000");
        Act_Pview activity = open(settings, byId("101"));
        assertEquals(View.GONE, activity.addCartLayout.getVisibility());
        assertEquals(activity.getString(R.string.textcallttoprice), text(activity.findViewById(R.id.activity_pview_text_bottom_buy)));
    }

    @Test
    public void favButtonTogglesItsColour() throws Exception {
        Act_Pview activity = open(startStore(SAMPLE), byId("101"));
        // The first click colours the button red and opens a dialog; after that is dismissed, a
        // click on the whole favourite row turns the button back to dark gray.
        activity.favButton.performClick();
        assertEquals(activity.getResources().getColor(R.color.red), activity.favButton.getCurrentTextColor());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        activity.favoriteLayout.performClick();
        assertEquals(activity.getResources().getColor(R.color.dark_gray), activity.favButton.getCurrentTextColor());
    }

    @Test
    public void addingFromTheDialogSavesTheBasketAndCountsIt() throws Exception {
        // The basket preference is seeded with one other product, so the badge starts at 1.
        Act_Pview activity = open(startStore(SAMPLE).put("pref_jsonbuy", "[{\"id\":102,\"name\":\"Tea Pot\",\"price\":\"480000\",\"quantity\":1}]"), byId("101"));
        assertEquals("1", text(activity.cartBadge));
        for (int i = 0; i < 2; i++) {
            // Each round opens the quantity dialog, enters 2 and adds, then settles queued work
            // before the next round.
            activity.buyLayout.performClick();
            ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.dialog_edit_quantity)).setText("2");
            dialog.findViewById(R.id.dialog_button_add).performClick();
            ScreenLauncher.settle();
        }
        // the same product twice is one entry of quantity 4
        assertTrue(preference("pref_jsonbuy").contains("{\"id\":101,\"name\":\"Ceramic Mug\",\"price\":\"250000\",\"quantity\":4}"));
        // The badge counts basket entries, not quantities: the seeded product and the mug give 2.
        assertEquals("2", text(activity.cartBadge));
        assertEquals(View.VISIBLE, activity.cartBadge.getVisibility());
    }

    @Test
    public void attributesDialogListsTheVisibleAttributes() throws Exception {
        Act_Pview activity = open(startStore(SAMPLE), byId("101"));
        // Only visible attributes become rows, so one row shows, with its options joined by ", ".
        activity.attributeButton.performClick();
        LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_linear_attributes);
        assertEquals(1, rows.getChildCount());
        assertEquals("Colour", text(rows.findViewById(R.id.rowproductattribute_text_title)));
        assertEquals("Blue, Green", text(rows.findViewById(R.id.rowproductattribute_text_value)));
    }

    @Test
    public void shareSendsTheLink() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        Act_Pview activity = open(settings, byId("101"));
        // Sharing wraps a send intent in a chooser; the inner intent carries the product link as
        // text and the title.
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The product link is the base address followed by "/?p=" and the product id.
        assertEquals(settings.getString("base_url") + "/?p=101", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Ceramic Mug", share.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void barcodeShowsTheLinkAsQrCode() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        Act_Pview activity = open(settings, byId("101"));
        activity.barcodeButton.performClick();
        // The content's first child is the layout StyledDialog.setBody builds, with the colour
        // strip at index 0 and the QR image as body at index 1.
        ViewGroup body = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Bitmap code = ((BitmapDrawable) ((android.widget.ImageView) body.getChildAt(1)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing decodes the bitmap's pixels back to text, which must equal the product link.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(settings.getString("base_url") + "/?p=101", read);
    }

    @Test
    public void commentCategoryAndDescriptionLinksOpenTheirPages() throws Exception {
        JSONObject settings = startStore(SAMPLE);
        String base = settings.getString("base_url");
        Act_Pview activity = open(settings, byId("101"));
        // The comment button opens the web screen on the reviews anchor of the product link.
        activity.commentButton.performClick();
        assertEquals(base + "/?p=101#reviews", shadowOf(activity).getNextStartedActivity().getStringExtra(Act_Webview.extUrl));
        // The category row opens the category's page under "/product-category/" by its slug.
        activity.categoryLayout.performClick();
        assertEquals(base + "/product-category/kitchen/", shadowOf(activity).getNextStartedActivity().getStringExtra(Act_Webview.extUrl));
        // A link followed inside the full description goes to the web screen instead of loading in
        // place.
        shadowOf(activity.fullDescriptionView).getWebViewClient().shouldOverrideUrlLoading(activity.fullDescriptionView, "https://example.org/care");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_Webview.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/care", page.getStringExtra(Act_Webview.extUrl));
    }

    @Test
    public void relatedProductsListTheCategoryAndOpenOne() throws Exception {
        Act_Pview activity = open(startStore(SAMPLE), byId("102"));
        // Child 1 of the related section's first child is the list of products from the same
        // category.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.relatedLayout.getChildAt(0)).getChildAt(1);
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicking a related product opens the product screen again with extCall 4 and that
        // product's JSON.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, opened.getIntExtra(Act_Pview.extCall, 0));
        assertEquals(101, new JSONObject(opened.getStringExtra(Act_Pview.extProduct)).getInt("id"));
    }
}
