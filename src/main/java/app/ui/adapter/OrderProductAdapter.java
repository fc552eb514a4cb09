/*
 * Binds each OrderItem of the given list to one row inflated from the layout id passed in. The
 * holder finds the name, quantity and total views once per row, and each bind copies the item's
 * fields into them, with the total passed through PriceFormatter.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.WCommerce.R;
import com.valreria.setting.model.OrderItem;
import com.valreria.setting.model.PriceFormatter;

import java.util.List;

/**
 * The lines of an order, one row each: name, quantity and the line's total rounded to whole units.
 */
public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.Holder> {

    /**
     * Used both to inflate rows and as the formatter's context.
     */
    Context context;
    /**
     * Must contain the three item_row_product_orderdetail views that the holder looks up.
     */
    int layout;
    List<OrderItem> items;

    public OrderProductAdapter(Context context, int layout, List<OrderItem> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OrderItem item = items.get(position);
        holder.name.setText(item.getName());
        // Converted to text first, since an int passed to setText would be read as a string
        // resource id.
        holder.quantity.setText(String.valueOf(item.getQuantity()));
        holder.total.setText(PriceFormatter.format(item.getTotal(), context));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, quantity, total;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_row_product_orderdetail_name);
            quantity = (TextView) view.findViewById(R.id.item_row_product_orderdetail_quantity);
            total = (TextView) view.findViewById(R.id.item_row_product_orderdetail_total);
        }
    }
}
