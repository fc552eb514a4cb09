/*
 * Builds a vertical layout of an optional title and a RecyclerView, asks the store's products
 * endpoint for the filter's categories on a background ApiRequest, and fills the list from the
 * JSON array it answers. The answer is parsed on the main thread through a posted Runnable; each
 * row shows one product, and a tap opens its view screen with the row's raw JSON.
 */
package app.ui.widget.list;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.model.ProductFilter;

import com.bumptech.glide.Glide;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.WCommerce.R;
import com.valreria.setting.api.ApiRequest;
import com.valreria.setting.api.ApiUrls;
import com.valreria.setting.model.Product;
import com.valreria.setting.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A titled list of the products that a filter finds in the store; tapping one opens it.
 */
public class ProductListView extends LinearLayout {

    public ProductListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the title when showTitle is set and loads the products into a list that scrolls
     * sideways, or down when vertical is set.
     */
    public void bind(ProductFilter filter, String title, boolean showTitle, boolean vertical) {
        // Each call appends new views, so binding twice stacks a second title and list under the
        // first.
        if (showTitle) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            // Padding is in raw pixels, not dp.
            titleView.setPadding(16, 16, 16, 8);
            addView(titleView);
        }
        final RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext(), vertical ? VERTICAL : HORIZONTAL, false));
        addView(list);
        ApiRequest request = new ApiRequest(getContext(), ApiUrls.productsUrl(getContext(), filter.getCategories()));
        request.listener = new ApiRequest.Listener() {
            @Override
            public void onResponse(final String body) {
                // The listener runs on the request's own thread, so the adapter is set through the
                // main looper, where views may be touched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that is not a JSON array is logged and the list stays empty.
                            list.setAdapter(new Adapter(new JSONArray(body)));
                        } catch (JSONException e) {
                            AppLog.print(e.toString());
                        }
                    }
                });
            }

            @Override
            public void onError() {
            }
        };
        request.start();
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        JSONArray products;

        Adapter(JSONArray products) {
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.row_product_related, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The object's JSON text is captured here for the click, so the opened screen gets the
            // product exactly as the store sent it.
            final String json = products.optJSONObject(position).toString();
            Product product = Product.fromJson(products.optJSONObject(position));
            ((TextView) holder.itemView.findViewById(R.id.row_product_related_title)).setText(product.getTitle());
            product.showPrice(getContext(), (TextView) holder.itemView.findViewById(R.id.row_product_related_price));
            // Rows with an empty image URL skip Glide.
            if (!product.imageUrl.equals(""))
                Glide.with(getContext()).load(product.imageUrl).into((ImageView) holder.itemView.findViewById(R.id.row_product_related_image));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen is told it was opened from this list by the call code 4 and
                    // receives the product JSON.
                    getContext().startActivity(new Intent(getContext(), Act_Pview.class).putExtra(Act_Pview.extCall, 4).putExtra(Act_Pview.extProduct, json));
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.length();
        }
    }
}
