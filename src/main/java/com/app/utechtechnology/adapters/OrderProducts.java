/*
 * Shows the products of one order, each row with its name, its price cut to an integer with a
 * fixed suffix, and its amount; OrderAdapter makes one per order row and submits the order's
 * product list.
 */
package com.app.utechtechnology.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.models.OrderProduct;

public class OrderProducts extends ListAdapter<OrderProduct, OrderProducts.OrderProductHolder> {


    /**
     * Rows match by order id, which all products of one order share, and areContentsTheSame always
     * returns false, so a submitList rebinds every row.
     */
    static DiffUtil.ItemCallback<OrderProduct> diffCallback = new DiffUtil.ItemCallback<OrderProduct>() {
        @Override
        public boolean areItemsTheSame(@NonNull OrderProduct oldItem, @NonNull OrderProduct newItem) {
            return oldItem.getOrder_id() == newItem.getOrder_id();
        }

        @Override
        public boolean areContentsTheSame(@NonNull OrderProduct oldItem, @NonNull OrderProduct newItem) {
            return false;
        }
    };

    public OrderProducts() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public OrderProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_product, parent, false);
        return new OrderProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderProductHolder holder, int position) {
        holder.name.setText(getItem(position).getName());
        // The int cast drops decimals, so a price of 250.9 shows as 250.
        holder.price.setText((int)getItem(position).getPrice()+" ل.س ");
        holder.count.setText(String.valueOf(getItem(position).getAmount()));
    }

    class OrderProductHolder extends RecyclerView.ViewHolder{
        TextView price;
        TextView name;
        TextView count;
        public OrderProductHolder(@NonNull View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.price);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
        }
    }
}
