/*
 * Shows one store product in a portrait screen. The product comes from the launch extras in one of
 * three forms: a ready product JSON, an id to fetch through ApiRequest, or an id cut from a
 * deep-link URL. Once the product is known, the screen fills the title, price, rating,
 * descriptions, image slider and related list. onCreate must call initViews before
 * setClickListeners and applyColors, because both use the fields initViews finds, and bindProduct
 * needs product to be set. FlagSetting keys decide which views stay visible, a Timer advances the
 * image pager, a broadcast keeps the cart badge in step with the stored basket, and nested
 * ScreenPart listeners act on the activity's fields.
 */
package com.mivanix.WCommerce;

import android.app.PendingIntent;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.FragmentAdapter;
import app.ui.anim.CartAnimation;
import app.ui.customtab.CustomTabHelper;
import app.ui.fragment.ImageFragment;
import app.ui.model.ProductFilter;
import app.ui.widget.list.ProductListView;

import com.bumptech.glide.Glide;
import com.mivanix.Api.ApiConfig;
import com.mivanix.Api.HtmlBuilder;
import com.mivanix.View.HamiWebView;
import com.mivanix.indicator.CirclePageIndicator;
import com.valreria.setting.api.ApiRequest;
import com.valreria.setting.api.ApiUrls;
import com.valreria.setting.api.DataStore;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.LayoutHelper;
import com.valreria.setting.coustom.ProductDialog;
import com.valreria.setting.coustom.StyledDialog;
import com.valreria.setting.flags.FeatureFlags;
import com.valreria.setting.flags.FlagSetting;
import com.valreria.setting.model.BasketItem;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductAttribute;
import com.valreria.setting.pref.AppPreferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are views that initViews assigns once, while product, productId and launchType carry
 * the launch state that bindProduct and the listeners read later.
 */
public class Act_Pview extends AppCompatActivity {
    /**
     * These are the intent extra keys: extId carries a product id string for launch types 1 and 3,
     * extProduct carries a product JSON string for type 4, and extCall carries the int launch type
     * itself.
     */
    public static String extId = "ext_id";
    public static String extProduct = "ext_product";
    public static String extCall = "ext_call";
    private Intent launchIntent;
    private String launchAction;
    private LayoutHelper directionHelper;
    private FeatureFlags appSettings;
    /**
     * startAutoSlide replaces this timer, and both SlideRunnable and onDestroy cancel it so the
     * ticks stop once the screen is closing.
     */
    Timer slideTimer;
    /**
     * Sets how the product arrives: 4 is JSON in the extras, 1 or 3 is an id in the extras to
     * fetch, and 5 is an id taken from a deep link. With any other value, onCreate starts no
     * binding and no request.
     */
    private int launchType;

    /**
     * showLoadingSnackbar builds the request URL from this id, so it must be set before that call.
     */
    private String productId;
    /**
     * Stays null until it is parsed from the extras in onCreate or from the response in
     * ProductLoadListener. bindProduct and the click listeners read it directly.
     */
    Product product = null;
    /**
     * initViews replaces this list with the one parsed from the pref_jsonfav preference. The fav
     * button then adds entries to it and removes them by product id.
     */
    List<Product> favoriteProducts = new ArrayList<>();
    /**
     * The loading bar is created with LENGTH_INDEFINITE, so it stays until ProductLoadListener
     * dismisses it after a successful bind.
     */
    Snackbar snackbar;

    LinearLayout headerLayout;
    LinearLayout authorLayout;

    LinearLayout priceLayout;
    LinearLayout skuLayout;
    LinearLayout categoryLayout;

    LinearLayout middleAddCartLayout;
    LinearLayout basketLayout;
    LinearLayout favoriteLayout;

    RelativeLayout cartLayout;
    RelativeLayout imageLayout;
    RelativeLayout addCartLayout;
    RelativeLayout bottomLayout;

    LinearLayout buyLayout;
    LinearLayout relatedLayout;

    CircularTextView cartBadge;
    MaterialRatingBar ratingBar;

    TextView cartIcon;
    TextView searchIcon;
    TextView iconHome;
    TextView iconWish;
    TextView iconCompare;
    TextView iconShare;
    TextView iconAddCart;
    TextView addCartIcon;
    TextView shareButton;
    TextView favButton;
    TextView commentButton;
    TextView attributeButton;
    TextView barcodeButton;
    private TextView actionBarTitle;
    TextView skuText;
    /**
     * Holds the launch Uri as text. onCreate reads it to decide the store-link redirect and to cut
     * the deep-link id.
     */
    private String dataUrl = "";

    CardView scoreCard;
    CardView shortDescriptionCard;
    private TextView ratingText;
    private TextView addCartText;
    private TextView buyText;
    private TextView subtitleText;
    private TextView detailText;
    private TextView infoText;
    private TextView titleText;

    View skuDivider;
    View authorDivider;

    private Typeface textFont;
    private Typeface iconFont;

    /**
     * bindProduct writes the author into shortDescText and the SKU into fullDescText, while the
     * two descriptions go to the web views below.
     */
    private TextView shortDescText;
    private TextView fullDescText;

    /**
     * Only bindProduct assigns this, and only when the product has an image URL.
     * ShareClickListener treats null as having no image to attach.
     */
    ImageView productImage = null;

    HamiWebView shortDescriptionView;
    HamiWebView fullDescriptionView;

    ViewPager imagePager;
    CirclePageIndicator pageIndicator;
    /**
     * getImageUrls fills this in setupImageSlider, with one slider page per entry.
     */
    List<String> imageUrls;
    /**
     * Comes from LayoutHelper and is used for the basket receiver, for FlagSetting lookups and for
     * label strings in bindProduct.
     */
    Context appContext;
    AppPreferences settings;


    /**
     * Builds the store link from the base_url preference and the product id. For example, base_url
     * B with id 42 gives B + "/?p=42", and an unset base_url gives just "/?p=42". The QR code,
     * share text and reviews link all start from this.
     */
    public static String getProductUrl(Context context, Product product) {

        return new AppPreferences(context).getString("base_url", "") + "/?p=" + product.getId();
    }

    /**
     * Opens the system chooser to send an image with a title and a text. The new-task flag lets a
     * non-activity context start it. The grant flags pass access to the stream Uri on to the
     * receiving app.
     */
    static void shareImage(Context context, String title, String first, Uri uri) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/*");

        share.putExtra(Intent.EXTRA_TITLE, title);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, first);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.ShareTitle)));
    }

    /**
     * Scans favoriteProducts linearly and returns true if any entry has the same id as the given
     * product. An empty list gives false.
     */
    Boolean isFavorite(Product product_fav) {

        Boolean isExists = false;
        for (Product p : favoriteProducts
                ) {

            if (p.getId() == product_fav.getId()) {

                isExists = true;
            }

        }


        return isExists;
    }

    /**
     * Our handler for received Intents. This will be called whenever an Intent
     * with an action named "basket-was-changed" is broadcasted.
     */
    BroadcastReceiver basketChangeReceiver = new BroadcastReceiver() {

        // onCreate registers this receiver for the "basket-was-changed" action.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Rereads the stored basket instead of reading the broadcast's extras, so a sender
            // only needs to use the action name.
            updateBasketCount();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so getImageHeight always measures the portrait height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // LayoutHelper supplies the context and the layout and text directions that the views
        // below take one by one.
        directionHelper = new LayoutHelper(getBaseContext());
        appContext = directionHelper.getContext();
        settings = new AppPreferences(getBaseContext());

        // Built from the JSON stored under pref_jsonsetting, with an empty string when the
        // preference is unset.
        appSettings = new FeatureFlags(settings.getString("pref_jsonsetting", ""));


        // Status bar colouring needs API 21. Stored colours are hex strings without the leading
        // '#', so each lookup adds it before Color.parseColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // let the window draw the status bar background:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        setContentView(R.layout.activity_pview);
        // Sets the direction on the decor view so the whole layout mirrors for right-to-left
        // languages.
        getWindow().getDecorView().setLayoutDirection(directionHelper.getLayoutDirection());


        // onDestroy unregisters this receiver, and it refreshes the badge through
        // updateBasketCount.
        appContext.registerReceiver(basketChangeReceiver, new IntentFilter("basket-was-changed"));

        // Check CallAction

        try {
            // If the launch has no extras, getExtras returns null and getInt throws. The catch
            // below handles that case as an external link.
            launchIntent = getIntent();
            launchType = getIntent().getExtras().getInt(extCall);
            launchAction = launchIntent.getAction();

        } catch (Exception ex) {
            try {
                // A link to the store's own host over http or https is handed to Act_Webview. In
                // every case the screen then finishes, and a missing Uri throws into the inner
                // catch, which also finishes it.
                dataUrl = launchIntent.getData().toString();
                if (isStoreUrl(launchIntent.getData())) {
                    Intent webIntent = new Intent(appContext, Act_Webview.class)
                            .putExtra(Act_Webview.extUrl, dataUrl);
                    startActivity(webIntent);
                }
                finish();
            } catch (Exception e) {
                finish();
            }
        }

        // deep link: the product id follows the single '='
        if (Intent.ACTION_VIEW.equals(launchAction)) {
            dataUrl = launchIntent.getData().toString();
            // For example, "x?p=42" splits into two parts and gives "42". "x?p=42&q=1" splits into
            // three parts and a link with no '=' gives one part, so both close the screen.
            String[] urlParts = dataUrl.split("=");
            if (urlParts.length == 2) {
                productId = urlParts[1];
            } else {
                finish();
                return;
            }
            // From here a deep-link id is fetched in the same way as an id from the extras.
            launchType = 5;
        }

        // initViews must run first, because setClickListeners and applyColors use the fields it
        // assigns.
        initViews();
        setClickListeners();
        applyColors();
        // Type 4 already carries the whole product, so no request is made and the screen binds at
        // once.
        if (launchType == 4) {
            try {
                product = Product.fromJson(new JSONObject(getIntent().getExtras().getString(Act_Pview.extProduct)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw JSON string is saved to the viewed history whether or not it parsed above.
            // A product that did not parse shows the failure and closes the screen, as a failed
            // load does.
            DataStore.saveViewedProduct(this, getIntent().getExtras().getString(Act_Pview.extProduct));
            if (product == null) {
                new ProductLoadListener(this).onError();
                return;
            }
            // This is the same order ProductLoadListener.onResponse uses after a fetch: related
            // list first, then the fields.
            loadRelatedProducts();
            bindProduct();
        } else if (launchType == 3 || launchType == 1) {
            productId = getIntent().getExtras().getString(Act_Pview.extId);
            showLoadingSnackbar();
        } else if (launchType == 5) {

            showLoadingSnackbar();

        }

    }

    private boolean isStoreUrl(Uri uri) {
        Uri base = Uri.parse(settings.getString("base_url", ""));
        String host = uri.getHost();
        String scheme = uri.getScheme();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    @Override
    protected void onDestroy() {

        // The receiver and the full description view share one try, so if unregisterReceiver
        // throws, that view's destroy is skipped. The short description view has its own try
        // block.
        try {
            unregisterReceiver(basketChangeReceiver);

            if (fullDescriptionView != null) {
                fullDescriptionView.destroy();
                fullDescriptionView = null;
            }

        } catch (Exception ex) {
        }

        try {
            if (shortDescriptionView != null) {
                shortDescriptionView.destroy();
                shortDescriptionView = null;
            }

        } catch (Exception ex) {
        }

        // The auto-slide timer's thread would otherwise keep posting to the destroyed screen.
        if (slideTimer != null)
            slideTimer.cancel();

        // super.onDestroy comes last, after the web views and the timer are released.
        super.onDestroy();
    }

    /**
     * Shows the loading Snackbar and requests the product
     */
    private void showLoadingSnackbar() {
        // The bar is anchored to the main frame. onResponse dismisses it, while onError finishes
        // the screen instead.
        snackbar = Snackbar.make(findViewById(R.id.activity_pview_mainframe), getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        View view = snackbar.getView();
        // The snackbar's own TextView is found through the support design library's id so it can
        // take the app font and direction.
        TextView tv = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        tv.setTypeface(textFont);
        tv.setLayoutDirection(directionHelper.getLayoutDirection());
        tv.setTextDirection(directionHelper.getTextDirection());
        snackbar.show();
        // ApiUrls.productUrl builds the address from productId, and ProductLoadListener receives
        // the body or the failure.
        ApiRequest productRequest = new ApiRequest(this, ApiUrls.productUrl(getBaseContext(), productId));
        productRequest.listener = new ProductLoadListener(this);
        productRequest.start();
    }

    @Override
    protected void onResume() {
        // Refreshing on resume picks up basket changes made while another screen was in front.
        updateBasketCount();
        super.onResume();
    }

    private void setClickListeners() {

        // This keeps slideIndex on the page the user last chose, so the next auto-slide step
        // continues from there.
        imagePager.addOnPageChangeListener(pageChangeListener);

        barcodeButton.setOnClickListener(new BarcodeClickListener(this));

        // Toggles the favourite by id. Removing it greys the icon. Adding it turns the icon red
        // and also opens the add-to-basket dialog. Each branch redraws the badge from the stored
        // basket.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isFavorite(product)) {
                    removeFavorite();
                    favButton.setTextColor(getResources().getColor(R.color.dark_gray));
                    updateBasketCount();
                } else {
                    favoriteProducts.add(product);
                    favButton.setTextColor(getResources().getColor(R.color.red));
                    showAddToBasketDialog();
                    updateBasketCount();
                }

                updateBasketCount();
            }
        });
        shareButton.setOnClickListener(new ShareClickListener(this));

        attributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttributesDialog();
            }
        });

        // The favourite layout forwards to favButton. The basket, add-cart and buy layouts all
        // open the same add-to-basket dialog, and the score card and comment button both open the
        // reviews page.
        favoriteLayout.setOnClickListener(new FavoritesClickListener(this));

        bottomLayout.setOnClickListener(new BottomLayoutClickListener(this));

        commentButton.setOnClickListener(new CommentClickListener(this));

        basketLayout.setOnClickListener(new AddCartClickListener(this));

        addCartLayout.setOnClickListener(new AddCartClickListener(this));

        buyLayout.setOnClickListener(new AddCartClickListener(this));

        scoreCard.setOnClickListener(new CommentClickListener(this));

        categoryLayout.setOnClickListener(new CategoryClickListener(this));


    }

    /**
     * Parses attributesJson and lists only the attributes whose visible value is 1, inside a
     * styled dialog that reuses the add-to-basket dialog layout. When no attribute is visible, the
     * dialog shows only its title.
     */
    final void showAttributesDialog() {

        final List<ProductAttribute> attrList = product.parseAttributes(product.attributesJson);

        // The dialog takes the status bar colour from preferences, with the same default as the
        // window's status bar.
        final StyledDialog dialog = new StyledDialog(this, R.style.PauseDialog, Color.parseColor("#" + settings.getString("COLOR_GENERAL_STATUSBAR_BG", "f53600")));

        LayoutInflater inflater = LayoutInflater.from(this);
        View convertView;
        convertView = inflater.inflate(R.layout.custom_addtobasket_dialog, null);

        TextView dialogTitle = (TextView) convertView.findViewById(R.id.dialog_text_title);
        dialogTitle.setTypeface(textFont);
        dialogTitle.setText(getResources().getString(R.string.attrTitle));
        dialogTitle.setLayoutDirection(directionHelper.getLayoutDirection());
        dialogTitle.setTextDirection(directionHelper.getTextDirection());

        LinearLayout attributeParent = (LinearLayout) convertView.findViewById(R.id.dialog_linear_attributes);

        for (ProductAttribute a : attrList) {
            if (a.getVisible() == 1)
                addAttributeRow(a, attributeParent);
        }

        dialog.setBody(convertView);

        dialog.show();
    }

    /**
     * Inflates one name and value row with the app font and text direction, and appends it to the
     * given container. Rows appear in the order of the attribute list.
     */
    private void addAttributeRow(ProductAttribute attribute, LinearLayout attributeList) {

        //add row
        View newRow = getLayoutInflater().inflate(R.layout.row_product_attribute, null);
        LinearLayout rowHolder = (LinearLayout) newRow.findViewById(R.id.rowproductattribute_linear_attribute);
        rowHolder.setLayoutDirection(directionHelper.getLayoutDirection());

        //init attributes text-view
        TextView attributeTitle = (TextView) newRow.findViewById(R.id.rowproductattribute_text_title);
        final TextView attributeValue = (TextView) newRow.findViewById(R.id.rowproductattribute_text_value);

        attributeTitle.setText(attribute.getName());
        attributeTitle.setTypeface(textFont);
        attributeTitle.setTextDirection(directionHelper.getTextDirection());
        attributeValue.setTextDirection(directionHelper.getTextDirection());
        attributeValue.setText(attribute.getValue());
        attributeValue.setTypeface(textFont);

        //add row
        attributeList.addView(newRow);

    }

    /**
     * Finds the last entry with the shown product's id and removes only that entry. If the id is
     * absent, the list stays unchanged.
     */
    final void removeFavorite() {
        int indexToRemove = -1;
        for (int i = 0; i < favoriteProducts.size(); i++) {

            if (favoriteProducts.get(i).getId() == product.getId()) {
                indexToRemove = i;
            }
        }
        if (indexToRemove != -1) {
            favoriteProducts.remove(indexToRemove);
        }
    }

    /**
     * Reads the basket from the pref_jsonbuy preference. If parsing fails, the empty list stays in
     * place and the badge is hidden. For example, three stored items show "3".
     */
    final void updateBasketCount() {
        List<BasketItem> bItems = new ArrayList<>();

        try {
            bItems = DataStore.parseBasket(settings.getString("pref_jsonbuy", "null"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int basketCount = bItems.size();

        if (basketCount == 0) {
            cartBadge.setVisibility(View.INVISIBLE);
        } else {
            cartBadge.setVisibility(View.VISIBLE);

            // String.format uses the default locale, so the digits follow that locale's numbering.
            cartBadge.setText(String.format("%d", basketCount));
        }
    }

    /**
     * Every colour comes from preferences as a hex string without '#', each with its own default.
     * Color.parseColor throws if a stored value is not a valid colour.
     */
    private void applyColors() {
        RelativeLayout top = (RelativeLayout) findViewById(2131296412);
        top.setBackgroundColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        ((RelativeLayout) findViewById(R.id.activity_pview_layout_cartview)).setBackgroundColor(Color.parseColor("#" + settings.getString("COLOR_ADDCARD_TEXT", "ffffff")));
        addCartText.setTextColor(Color.parseColor("#" + settings.getString("COLOR_ADDCARD_TEXT", "ffffff")));
        addCartLayout.setBackgroundColor(Color.parseColor("#" + settings.getString("COLOR_ADDCARD_BG", "1aac1a")));
        addCartIcon.setTextColor(Color.parseColor("#" + settings.getString("COLOR_ADDCARD_TEXT", "ffffff")));
        cartBadge.setTextColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        // The badge takes the action-bar background as its text and stroke colour and the
        // action-bar text colour as its fill, which reverses the bar's colours.
        cartBadge.setStrokeColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));
        cartBadge.setTypeface(textFont);
        cartIcon.setTextColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        searchIcon.setTextColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        iconHome.setTextColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        actionBarTitle.setTextColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        cartBadge.setSolidColor("#" + settings.getString("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        ((RelativeLayout) findViewById(R.id.activity_pview_mainframe)).setBackgroundColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        ((LinearLayout) findViewById(2131297117)).setBackgroundColor(Color.parseColor("#" + settings.getString("COLOR_GENERAL_MAIN_BG", "eeeeee")));

        titleText.setTextColor(Color.parseColor("#" + settings.getString("COLOR_PRODUC_TTITLE_TEXT", "000000")));


    }

    /**
     * Finds and styles each view field and applies its feature-flag visibility as soon as it is
     * found. applyVisibilityConfig writes to the field matched by the view's id, so each field,
     * and any divider or container it switches, must be assigned before that call.
     */
    private void initViews() {
        // These build-wide features are separate from the per-view FlagSetting keys, and below
        // they can hide the barcode button and the author row even after the flags have shown
        // them.
        FeatureFlags featureOptions = new FeatureFlags(ApiConfig.features);
        textFont = AppPreferences.getTypeface(getBaseContext());
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        try {
            // If parsing fails, the favourite list keeps the empty list from the field
            // initializer.
            favoriteProducts = Product.listFromJson(settings.getString("pref_jsonfav", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        relatedLayout = (LinearLayout) findViewById(2131297117);

        headerLayout = (LinearLayout) findViewById(R.id.activity_pview_layout_header);
        applyVisibilityConfig(headerLayout);

        imageLayout = (RelativeLayout) findViewById(R.id.activities_pview_layout_imageframe);
        // The image frame gets a third of the screen height, for example 640 px on a display 1920
        // px tall.
        imageLayout.getLayoutParams().height = getImageHeight();
        applyVisibilityConfig(imageLayout);
        cartBadge = (CircularTextView) findViewById(R.id.activity_pview_button_attribute);
        // The badge starts white with a stroke width of 2, and applyColors recolours it later.
        cartBadge.setStrokeWidth(2);
        cartBadge.setSolidColor("#ffffff");
        imagePager = (ViewPager) findViewById(R.id.activity_pview_image_slider);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.activity_pview_image_pagerindicator);
        favoriteLayout = (LinearLayout) findViewById(R.id.activity_pview_action_layout_favorite);
        bottomLayout = (RelativeLayout) findViewById(R.id.activity_pview_bottom_layout_attribute);
        basketLayout = (LinearLayout) findViewById(R.id.activity_pview_action_layout_basket);
        cartLayout = (RelativeLayout) findViewById(R.id.activity_pview_layout_cart);
        addCartLayout = (RelativeLayout) findViewById(R.id.relativeLayout_addCart);
        applyVisibilityConfig(addCartLayout);

        actionBarTitle = (TextView) findViewById(R.id.activity_pview_actionbar_title);
        actionBarTitle.setTypeface(textFont);

        iconHome = (TextView) findViewById(R.id.activity_pview_actionbar_text_back);
        iconHome.setTypeface(iconFont);

        cartIcon = (TextView) findViewById(R.id.activity_pview_actionbar_text_cart);
        cartIcon.setTypeface(iconFont);
        // The flag for this icon hides or shows the whole cartLayout, so the badge goes with it.
        applyVisibilityConfig(cartIcon);

        searchIcon = (TextView) findViewById(R.id.activity_pview_actionbar_text_act);
        searchIcon.setTypeface(iconFont);
        applyVisibilityConfig(searchIcon);

        addCartIcon = (TextView) findViewById(2131297106);
        addCartIcon.setTypeface(iconFont);

        iconCompare = (TextView) findViewById(R.id.activity_pview_actionbar_text_compare);
        iconCompare.setTypeface(iconFont);

        // titles
        titleText = (TextView) findViewById(R.id.activity_pview_text_title);
        titleText.setTypeface(textFont);
        applyVisibilityConfig(titleText);

        infoText = (TextView) findViewById(R.id.activity_pview_text_info);
        infoText.setTypeface(textFont);

        detailText = (TextView) findViewById(R.id.activity_pview_detail_text_title);
        detailText.setTypeface(textFont);

        titleText.setLayoutDirection(directionHelper.getLayoutDirection());
        titleText.setTextDirection(directionHelper.getTextDirection());

        subtitleText = (TextView) findViewById(R.id.activity_pview_text_subtitle);
        subtitleText.setTypeface(textFont);
        addCartText = (TextView) findViewById(R.id.activity_pview_text_bottom_addtocart);
        addCartText.setTypeface(textFont);
        buyText = (TextView) findViewById(R.id.activity_pview_text_bottom_buy);
        buyText.setTypeface(textFont);

        priceLayout = (LinearLayout) findViewById(R.id.activity_pview_layout_price);
        applyVisibilityConfig(priceLayout);

        middleAddCartLayout = (LinearLayout) findViewById(R.id.activity_pview_middle_addtocart_button);
        buyLayout = (LinearLayout) findViewById(R.id.linearLayout_buy);

        applyVisibilityConfig(middleAddCartLayout);

        shareButton = (TextView) findViewById(R.id.activity_pview_action_text_share);
        shareButton.setTypeface(iconFont);
        applyVisibilityConfig(shareButton);

        favButton = (TextView) findViewById(R.id.activity_pview_action_text_favorite);
        favButton.setTypeface(iconFont);
        applyVisibilityConfig(favButton);

        barcodeButton = (TextView) findViewById(R.id.activity_pview_action_text_barcode);
        barcodeButton.setTypeface(iconFont);
        applyVisibilityConfig(barcodeButton);
        // The QR button shows only when both the btn_barcode flag and getQr() are on.
        if (!featureOptions.getQr()) {
            barcodeButton.setVisibility(View.GONE);
        }

        commentButton = (TextView) findViewById(R.id.activity_pview_action_text_comment);
        commentButton.setTypeface(iconFont);
        applyVisibilityConfig(commentButton);


        attributeButton = (TextView) findViewById(R.id.activity_pview_action_text_option);
        attributeButton.setTypeface(iconFont);
        applyVisibilityConfig(attributeButton);


        iconShare = (TextView) findViewById(R.id.activity_pview_middle_addtocart_text_share);
        iconShare.setTypeface(iconFont);
        iconWish = (TextView) findViewById(R.id.activity_pview_middle_addtocart_text_wishlist);
        iconWish.setTypeface(iconFont);

        skuLayout = (LinearLayout) findViewById(R.id.activity_pview_layout_sku);
        skuDivider = findViewById(R.id.activity_pview_view_divider_sku);
        applyVisibilityConfig(skuLayout);

        authorLayout = (LinearLayout) findViewById(R.id.activity_pview_layout_author);
        authorDivider = findViewById(R.id.activity_pview_view_divider_author);
        applyVisibilityConfig(authorLayout);
        // The author row shows only when both the author flag and getDokan() are on.
        if (!featureOptions.getDokan()) {
            authorLayout.setVisibility(View.GONE);
        }


        categoryLayout = (LinearLayout) findViewById(R.id.activity_pview_category_linear_layout);
        applyVisibilityConfig(categoryLayout);

        skuText = (TextView) findViewById(R.id.activity_pview_sku_text_sku);
        skuText.setTypeface(textFont);

        iconAddCart = (TextView) findViewById(R.id.activity_pview_text_addtocart);
        iconAddCart.setTypeface(iconFont);

        shortDescText = (TextView) findViewById(R.id.activity_pview_short_text_desc);
        shortDescText.setTypeface(textFont);
        shortDescText.setLayoutDirection(directionHelper.getLayoutDirection());
        shortDescText.setTextDirection(directionHelper.getTextDirection());

        fullDescText = (TextView) findViewById(R.id.activity_pview_full_text_desc);
        fullDescText.setTypeface(textFont);
        fullDescText.setLayoutDirection(directionHelper.getLayoutDirection());
        fullDescText.setTextDirection(directionHelper.getTextDirection());

        fullDescriptionView = (HamiWebView) findViewById(R.id.activity_pview_full_webView);
        applyVisibilityConfig(fullDescriptionView);

        shortDescriptionView = (HamiWebView) findViewById(R.id.activity_pview_short_webView);
        applyVisibilityConfig(shortDescriptionView);

        // Both description views get the same settings: JavaScript, DOM storage and plugins on,
        // file access allowed, and UTF-8 as the default encoding. Link taps go through
        // LinkWebViewClient.
        WebSettings webSettings = fullDescriptionView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        fullDescriptionView.setHorizontalScrollBarEnabled(false);
        fullDescriptionView.setVerticalScrollBarEnabled(false);
        fullDescriptionView.setWebViewClient(new LinkWebViewClient());
        WebSettings webSettings2 = shortDescriptionView.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setDomStorageEnabled(true);
        webSettings2.setLoadWithOverviewMode(true);
        webSettings2.setPluginState(WebSettings.PluginState.ON);
        webSettings2.setAllowFileAccess(true);
        webSettings2.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings2.setDefaultTextEncodingName("utf-8");
        shortDescriptionView.setHorizontalScrollBarEnabled(false);
        shortDescriptionView.setVerticalScrollBarEnabled(false);
        shortDescriptionView.setWebViewClient(new LinkWebViewClient());
        scoreCard = (CardView) findViewById(R.id.mainCard_score);
        applyVisibilityConfig(scoreCard);
        shortDescriptionCard = (CardView) findViewById(R.id.mainCard_short);
        ratingBar = (MaterialRatingBar) findViewById(R.id.ratingBar_score);
        ratingBar.setLayoutDirection(directionHelper.getLayoutDirection());
        ratingBar.setTextDirection(directionHelper.getTextDirection());

        ratingText = (TextView) findViewById(R.id.scoreRate);
        ratingText.setTypeface(textFont);

    }

    private int getImageHeight() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Integer division, so any remainder pixel is dropped.
        return metrics.heightPixels / 3;
    }

    /**
     * Fills the views from product, so product must be non-null and initViews must already have
     * run. It also loads the descriptions and the image slider through loadDescriptions.
     */
    public void bindProduct() {
        // The rating shows one decimal place, so 3.67 appears as "3.7", while the bar gets the raw
        // value.
        DecimalFormat df = new DecimalFormat("0.0");
        ratingText.setText(df.format(product.getRating()));
        ratingBar.setRating((float) product.getRating());
        // The add-cart label is first set from the stock status, and the sale-state switch below
        // can overwrite it.
        if (product.getStockStatus().trim().equals(Product.IN_STOCK)) {
            addCartText.setText(2131689939);
        } else {
            addCartText.setText(2131689938);
        }
        // Any of these forms means the product has no attributes, so the options button is hidden.
        if (product.attributesJson.equals("") || product.attributesJson.equals(null) || product.attributesJson.equals("null") || product.attributesJson.equals("[]")) {
            attributeButton.setVisibility(View.GONE);
        }

        titleText.setText(product.getTitle());
        // The author and SKU rows hide together with their dividers when the value is empty, even
        // if their flags showed them.
        if (!product.getAuthor().equals("")) {
            shortDescText.setText(product.getAuthor());
        } else {
            authorLayout.setVisibility(View.GONE);
            authorDivider.setVisibility(View.GONE);
        }

        if (!product.getSku().equals("")) {
            fullDescText.setText(product.getSku());
        } else {
            skuLayout.setVisibility(View.GONE);
            skuDivider.setVisibility(View.GONE);
        }

        product.showPrice(appContext, subtitleText);


        if (isFavorite(product)) {
            favButton.setTextColor(getResources().getColor(R.color.red));
        } else {
            favButton.setTextColor(getResources().getColor(R.color.dark_gray));
        }

        loadDescriptions();

        // The sku string resource is used as the prefix of the category list here.
        String skuFullText = getResources().getString(R.string.sku) + " " + product.getCategories();
        skuText.setText(skuFullText);

        String calltoPrices = new FlagSetting(appContext).getString("calltoprice_price", "");

        // getSaleState receives the call-to-price setting. Cases -1 and 1 hide both add-cart
        // buttons and show a no-stock or call-for-price label. Cases 0 and 2 make the button
        // backgrounds fully opaque and set a label. Any other value keeps the labels set above.
        int productStatus = product.getSaleState(calltoPrices);

        switch (productStatus) {


            case -1:
                middleAddCartLayout.setVisibility(View.GONE);
                buyText.setText(appContext.getResources().getString(R.string.nostockplus));
                addCartLayout.setVisibility(View.GONE);
                addCartText.setText(appContext.getResources().getString(R.string.nostockplus));
                break;
            case 0:
                buyLayout.getBackground().setAlpha(255);
                buyText.setText(appContext.getResources().getString(2131689938));
                addCartLayout.getBackground().setAlpha(255);
                addCartText.setText(appContext.getResources().getString(2131689938));
                break;
            case 1:
                middleAddCartLayout.setVisibility(View.GONE);
                buyText.setText(appContext.getResources().getString(R.string.textcallttoprice));
                addCartLayout.setVisibility(View.GONE);
                addCartText.setText(appContext.getResources().getString(R.string.textcallttoprice));
                break;
            case 2:
                buyLayout.getBackground().setAlpha(255);
                buyText.setText(appContext.getResources().getString(R.string.outofstock));
                addCartLayout.getBackground().setAlpha(255);
                addCartText.setText(appContext.getResources().getString(R.string.outofstock));
                break;
        }

        // Glide is given the application context, so the load is not tied to this activity's
        // lifecycle.
        if (!product.imageUrl.equals("")) {
            productImage = (ImageView) findViewById(R.id.activity_pview_image_imageview);
            Glide.with(getApplicationContext()).load(product.imageUrl).into(productImage);
        }
    }

    /**
     * Turns on the page title in the custom tab's toolbar.
     */
    private void addShareAction(CustomTabsIntent.Builder builder, String productUrl) {

        Intent actionIntent = new Intent(Intent.ACTION_SEND);
        // set the MIME
        actionIntent.setType("text/plain");
        // add the URI to the intent
        actionIntent.putExtra(Intent.EXTRA_TEXT, productUrl);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, 0);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_close);

        builder.setShowTitle(true);
    }

    /**
     * Keeps description links out of the web views: each link the view would load opens outside
     * instead, and returning true stops the web view from navigating itself.
     */
    private class LinkWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Custom tabs are used from API 16, and older devices get a plain VIEW intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                openUrlInTab(url);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Opens the URL in a custom tab with a white toolbar and the ic_close bitmap as its close
     * button. CustomTabHelper calls CustomTabFallback when it cannot open a custom tab.
     */
    private void openUrlInTab(String url) {
        Uri uri = Uri.parse(url);
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(Color.parseColor("#ffffff"));
        addShareAction(intentBuilder, uri.toString());
        Bitmap arrowImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close);
        intentBuilder.setCloseButtonIcon(arrowImage);
        CustomTabHelper.openCustomTab(this, intentBuilder.build(), uri, new CustomTabFallback(this));
    }

    /**
     * Wraps each description in the HTML that HtmlBuilder builds from the layout direction, the
     * app font name and size "15", and loads it with an empty base URL. An empty short description
     * hides its whole card. A full description that is empty after trimming hides only its web
     * view.
     */
    private void loadDescriptions() {
        String fullDescription = product.getDescription();
        String shortDescription = product.getShortDescription();

        if (!shortDescription.equals("")) {

            String head = HtmlBuilder.build(this.directionHelper.getLayoutDirection(), AppPreferences.getFontName(getBaseContext()), shortDescription, "15");
            shortDescriptionView.loadDataWithBaseURL("", head, "text/html", "utf-8", "");

        } else shortDescriptionCard.setVisibility(View.GONE);

        if (!fullDescription.trim().equals("")) {
            String head = HtmlBuilder.build(this.directionHelper.getLayoutDirection(), AppPreferences.getFontName(getBaseContext()), fullDescription, "15");
            fullDescriptionView.loadDataWithBaseURL("", head, "text/html", "utf-8", "");
        } else fullDescriptionView.setVisibility(View.GONE);

        // The image slider is set up here, so every bind also rebuilds the pager.
        setupImageSlider();

    }

    /**
     * Builds one ImageFragment per URL, each given the full list and its own index. A missing main
     * image URL hides the whole image frame even when the list has images.
     */
    private void setupImageSlider() {

        imageUrls = product.getImageUrls(this);

        FragmentAdapter fragmentPagerAdapter = new FragmentAdapter(getSupportFragmentManager());

        String fImage = product.imageUrl;

        if (fImage == null || fImage.equals("")) {
            imageLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < imageUrls.size(); i++) {
            fragmentPagerAdapter.addFragment(ImageFragment.newInstance(product.getTitle(), imageUrls.get(i), 0, "", imageUrls, R.layout.part_row_fragment_image, i));
        }

        imagePager.setAdapter(fragmentPagerAdapter);

        pageIndicator.setViewPager(imagePager);

        // The dots hide below two images. With two or more, auto-slide steps every 5 s, and with
        // none the pager itself is hidden.
        if (imageUrls.size() < 2) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {

            startAutoSlide(5);
        }
        if (imageUrls.size() == 0) {
            imagePager.setVisibility(View.GONE);
        }

    }

    /**
     * ProductDialogListener receives the dialog's onAdded callback and starts the fly-to-cart
     * animation.
     */
    final void showAddToBasketDialog() {

        ProductDialog dialog = new ProductDialog(this, product, new ProductDialogListener(this));
        dialog.open();
    }

    /**
     * Cancels any earlier timer so only one runs at a time. The first tick fires at once and later
     * ticks follow each period, for example every 5000 ms for a period of 5. Ticks run on the
     * Timer thread and reach the UI through SlideRunnable.
     */
    public void startAutoSlide(int periodInSec) {

        if (slideTimer != null)
            slideTimer.cancel();

        slideTimer = new Timer();
        slideTimer.schedule(new SlideTimerTask(), 0, 1000 * periodInSec);

    }

    /**
     * Moves the given image toward the cart icon over 450 ms, and CartAnimationListener refreshes
     * the badge when the animation ends.
     */
    private void showImageAnimated(ImageView im) {
        CartAnimation animation = new CartAnimation();
        animation.attachActivity(Act_Pview.this);
        animation.setSourceImage(im);
        animation.setDuration(450);
        animation.setTargetView(cartIcon);
        animation.setAnimationListener(new CartAnimationListener(this));
        animation.start();
    }

    /**
     * Does nothing unless the related_product flag is on. Otherwise it adds a list filtered by the
     * product's category ids under the related heading. Each call adds another list to
     * relatedLayout.
     */
    final void loadRelatedProducts() {


        if (!new FlagSetting(this).isEnabled("related_product"))
            return;
        ProductFilter filter = new ProductFilter();
        filter.setCategories(product.getCategoryIds());
        ProductListView relatedList = new ProductListView(this);

        relatedList.bind(filter, getResources().getString(R.string.relatedproduct), true, false);
        relatedLayout.addView(relatedList);
    }

    /**
     * This listener is created when the activity object is constructed, before onCreate runs, and
     * setClickListeners attaches it to the pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new SliderPageListener(this);
    /**
     * SliderPageListener writes this value and SlideRunnable reads it to pick the next page.
     */
    int slideIndex = 0;
    /**
     * Sets visibility from the FlagSetting key tied to the view's id, but changes the matching
     * field rather than v. Ids not listed here are left unchanged.
     */
    private void applyVisibilityConfig(View v) {

        FlagSetting featureFlags = new FlagSetting(appContext);

        switch (v.getId()) {
            case R.id.activity_pview_layout_header:
                // The header stays visible if the flag for any of its parts is on, and hides only
                // when all six are off.
                if (featureFlags.isEnabled("title") || featureFlags.isEnabled("comment")
                        || featureFlags.isEnabled("btn_barcode") || featureFlags.isEnabled("fav")
                        || featureFlags.isEnabled("btn_share") || featureFlags.isEnabled("attribute"))
                    headerLayout.setVisibility(View.VISIBLE);
                else headerLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_text_title:
                if (featureFlags.isEnabled("title")) titleText.setVisibility(View.VISIBLE);
                else titleText.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_layout_price:
                if (featureFlags.isEnabled("price")) priceLayout.setVisibility(View.VISIBLE);
                else priceLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_middle_addtocart_button:
                if (featureFlags.isEnabled("middle_add_cart")) middleAddCartLayout.setVisibility(View.VISIBLE);
                else middleAddCartLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_action_text_share:
                if (featureFlags.isEnabled("btn_share")) shareButton.setVisibility(View.VISIBLE);
                else shareButton.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_action_text_barcode:
                if (featureFlags.isEnabled("btn_barcode")) barcodeButton.setVisibility(View.VISIBLE);
                else barcodeButton.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_action_text_comment:
                if (featureFlags.isEnabled("comment")) commentButton.setVisibility(View.VISIBLE);
                else commentButton.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_action_text_option:
                if (featureFlags.isEnabled("attribute")) attributeButton.setVisibility(View.VISIBLE);
                else attributeButton.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_action_text_favorite:
                if (featureFlags.isEnabled("fav")) favButton.setVisibility(View.VISIBLE);
                else favButton.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_layout_sku:
                if (featureFlags.isEnabled("sku")) {
                    skuLayout.setVisibility(View.VISIBLE);
                    skuDivider.setVisibility(View.VISIBLE);
                } else {
                    skuLayout.setVisibility(View.GONE);
                    skuDivider.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_pview_layout_author:
                if (featureFlags.isEnabled("author")) {
                    authorLayout.setVisibility(View.VISIBLE);
                    authorDivider.setVisibility(View.VISIBLE);
                } else {
                    authorLayout.setVisibility(View.GONE);
                    authorDivider.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_pview_category_linear_layout:
                if (featureFlags.isEnabled("category_name")) categoryLayout.setVisibility(View.VISIBLE);
                else categoryLayout.setVisibility(View.GONE);
                break;
            case R.id.activities_pview_layout_imageframe:
                if (featureFlags.isEnabled("image")) imageLayout.setVisibility(View.VISIBLE);
                else imageLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_full_webView:
                if (featureFlags.isEnabled("full_description")) fullDescriptionView.setVisibility(View.VISIBLE);
                else fullDescriptionView.setVisibility(View.GONE);
                break;
            case R.id.activity_pview_short_webView:
                if (featureFlags.isEnabled("short_description")) shortDescriptionView.setVisibility(View.VISIBLE);
                else shortDescriptionView.setVisibility(View.GONE);
                break;
            case R.id.mainCard_score:
                if (featureFlags.isEnabled("score")) scoreCard.setVisibility(View.VISIBLE);
                else scoreCard.setVisibility(View.GONE);
                break;

            case R.id.activity_pview_actionbar_text_act:
                if (featureFlags.isEnabled("search")) searchIcon.setVisibility(View.VISIBLE);
                else searchIcon.setVisibility(View.GONE);
                break;

            // The cart icon's id switches its container, cartLayout, rather than the icon itself.
            case R.id.activity_pview_actionbar_text_cart:
                if (featureFlags.isEnabled("cart")) cartLayout.setVisibility(View.VISIBLE);
                else cartLayout.setVisibility(View.GONE);
                break;

            case R.id.relativeLayout_addCart:
                if (featureFlags.isEnabled("add_cart")) addCartLayout.setVisibility(View.VISIBLE);
                else addCartLayout.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts the page change to the UI thread.
     */
    class SlideTimerTask extends TimerTask {
        @Override
        public void run() {
            Act_Pview.this.runOnUiThread(new SlideRunnable(this));
        }


    }

    /**
     * Moves the slider to the next image, after the last back to the first. Once the screen is
     * closing it stops its timer task instead.
     */
    class SlideRunnable implements Runnable {
        /**
         * SlideRunnable keeps the task so it can cancel it once the screen is finishing.
         */
        final TimerTask task;

        SlideRunnable(TimerTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (isFinishing()) {
                task.cancel();
            } else if (imagePager.getAdapter() != null && imagePager.getAdapter().getCount() > 0) {
                // The modulo wraps to the first page: with 3 pages and slideIndex 2, (2 + 1) % 3
                // gives 0. Because the first tick has no delay, the pager moves to the second
                // image as soon as the slider starts.
                imagePager.setCurrentItem((slideIndex + 1) % imagePager.getAdapter().getCount());
            }
        }
    }

    /**
     * A part of the screen's behaviour below, kept with the screen it acts on.
     */
    abstract static class ScreenPart {
        /**
         * Each listener reads and writes the activity's package-private fields through this
         * reference.
         */
        final Act_Pview activity;

        ScreenPart(Act_Pview activity) {
            this.activity = activity;
        }
    }

    /**
     * Keeps slideIndex on the page shown.
     */
    static class SliderPageListener extends ScreenPart implements ViewPager.OnPageChangeListener {
        SliderPageListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onPageSelected(int position) {
            // This catches both swipes and setCurrentItem calls, so auto-slide and manual paging
            // share one index.
            activity.slideIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Binds the product that the store sends; a failed load shows a message and closes the screen.
     */
    static class ProductLoadListener extends ScreenPart implements ApiRequest.Listener {
        ProductLoadListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onResponse(final String body) {
            // The work moves to the UI thread before touching views. A body that does not parse as
            // a product goes to onError, which closes the screen. Otherwise the raw body is saved
            // to the viewed history, and then the related list, the fields and the bar follow.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.product = Product.fromJson(new JSONObject(body));
                    } catch (JSONException e) {
                        onError();
                        return;
                    }
                    DataStore.saveViewedProduct(activity, body);
                    activity.loadRelatedProducts();
                    activity.bindProduct();
                    activity.snackbar.dismiss();
                }
            });
        }

        @Override
        public void onError() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onCreate also calls this directly when the extras' product JSON fails to
                    // parse, so both failures end the same way.
                    Toast.makeText(activity, R.string.failed_to_get_product, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });
        }
    }

    /**
     * Shows the product's link as a QR code.
     */
    static class BarcodeClickListener extends ScreenPart implements View.OnClickListener {
        BarcodeClickListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // The 512 by 512 bitmap gets one pixel per matrix cell, black where a cell is set and
            // white elsewhere. An encoding failure shows nothing.
            int size = 512;
            BitMatrix matrix;
            try {
                matrix = new QRCodeWriter().encode(getProductUrl(activity, activity.product), BarcodeFormat.QR_CODE, size, size);
            } catch (WriterException e) {
                e.printStackTrace();
                return;
            }
            // RGB_565 is enough here, because the code has only black and white pixels and no
            // alpha.
            Bitmap code = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int x = 0; x < size; x++)
                for (int y = 0; y < size; y++)
                    code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            ImageView image = new ImageView(activity);
            image.setImageBitmap(code);
            StyledDialog dialog = new StyledDialog(activity, R.style.PauseDialog, Color.parseColor("#" + activity.settings.getString("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
            dialog.setBody(image);
            dialog.show();
        }
    }

    /**
     * Shares the shown image, saved to a cache file, with the product's title and link.
     */
    static class ShareClickListener extends ScreenPart implements View.OnClickListener {
        ShareClickListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            Uri image = null;
            // Draws the current drawable into an ARGB bitmap at its intrinsic size and writes it
            // as PNG to share.png in the external cache dir, replacing any earlier file. With no
            // image or non-positive size, or if writing fails, the Uri stays null and only the
            // title and link go out.
            Drawable drawable = activity.productImage == null ? null : activity.productImage.getDrawable();
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(new Canvas(bitmap));
                File file = new File(activity.getExternalCacheDir(), "share.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    image = Uri.fromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            shareImage(activity, activity.product.getTitle(), getProductUrl(activity, activity.product), image);
        }
    }

    /**
     * The favourite layout toggles the favourite as the fav button does.
     */
    static class FavoritesClickListener extends ScreenPart implements View.OnClickListener {
        FavoritesClickListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // performClick runs favButton's listener, so both views go through the same toggle.
            activity.favButton.performClick();
        }
    }

    /**
     * Tapping the bottom layout opens the same attribute dialog as the options button.
     */
    static class BottomLayoutClickListener extends ScreenPart implements View.OnClickListener {
        BottomLayoutClickListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            activity.showAttributesDialog();
        }
    }

    /**
     * Opens the product's reviews on the store.
     */
    static class CommentClickListener extends ScreenPart implements View.OnClickListener {
        CommentClickListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // Appends the "#reviews" fragment to the product link, for example B/?p=42#reviews.
            activity.startActivity(new Intent(activity, Act_Webview.class).putExtra(Act_Webview.extUrl, getProductUrl(activity, activity.product) + "#reviews"));
        }
    }

    /**
     * Shared by the basket, add-cart and buy layouts, each with its own instance.
     */
    static class AddCartClickListener extends ScreenPart implements View.OnClickListener {
        AddCartClickListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            activity.showAddToBasketDialog();
        }
    }

    /**
     * Opens the store's page of the product's first category.
     */
    static class CategoryClickListener extends ScreenPart implements View.OnClickListener {
        CategoryClickListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            // Takes the text before the first ", " in the category list, lowercases it in the
            // default locale, turns spaces into hyphens and URL-encodes it. For example, "Men
            // Shoes, Sale" gives base_url + "/product-category/men-shoes/".
            String category = activity.product.getCategories().split(", ")[0];
            String url = activity.settings.getString("base_url", "") + "/product-category/" + Uri.encode(category.toLowerCase().replace(' ', '-')) + "/";
            activity.startActivity(new Intent(activity, Act_Webview.class).putExtra(Act_Webview.extUrl, url));
        }
    }

    /**
     * Without a browser that offers custom tabs, links open in Act_Webview.
     */
    static class CustomTabFallback extends ScreenPart implements CustomTabHelper.Fallback {
        CustomTabFallback(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void openUri(Activity activity, Uri uri) {
            // The Activity passed in shadows the field of the same name, so the fallback starts
            // Act_Webview from whichever activity CustomTabHelper gives it.
            activity.startActivity(new Intent(activity, Act_Webview.class).putExtra(Act_Webview.extUrl, uri.toString()));
        }
    }

    /**
     * Once the product is in the basket, its image flies to the cart.
     */
    static class ProductDialogListener extends ScreenPart implements ProductDialog.Listener {
        ProductDialogListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onAdded() {
            // This looks up the image view again, even when bindProduct never loaded an image into
            // it.
            ImageView image = (ImageView) activity.findViewById(R.id.activity_pview_image_imageview);
            activity.showImageAnimated(image);
        }
    }

    /**
     * When the image reaches the cart, the badge shows the basket's count.
     */
    static class CartAnimationListener extends ScreenPart implements CartAnimation.Listener {
        CartAnimationListener(Act_Pview activity) {
            super(activity);
        }

        @Override
        public void onAnimationEnd() {
            // The badge is redrawn from the stored basket only after the animation ends, so the
            // count changes once the image reaches the cart.
            activity.updateBasketCount();
        }
    }
}
