/*
 * Shows products as list rows, with a different price shown depending on the signed-in user's
 * type. Rows are diffed by product id and by their visible fields. Each row gets its image through
 * Glide, and a tap on a row is passed to the OnProductListener set on the adapter.
 */
package com.app.utechtechnology.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.listeners.OnProductListener;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.tools.State;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductsAdapter extends ListAdapter<Product, ProductsAdapter.ViewHolder> {
    /**
     * Two products count as the same row when their ids match. Their contents count as equal only
     * when both prices, the name and the image all match. For example, if product 7's W_app_price
     * goes from 1200 to 1500, it is the same item with changed contents, so only that row rebinds.
     * Changes to any other field do not trigger a rebind.
     */
    static DiffUtil.ItemCallback<Product> diffCallback = new DiffUtil.ItemCallback<Product>() {
        @Override
        public boolean areItemsTheSame(@NonNull Product oldItem, @NonNull Product newItem) {
            return oldItem.getProduct_id() == newItem.getProduct_id();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Product oldItem, @NonNull Product newItem) {
            return oldItem.getR_app_price() == newItem.getR_app_price() &&
                    oldItem.getW_app_price() == newItem.getW_app_price() &&
                    Objects.equals(oldItem.getName(), newItem.getName()) &&
                    Objects.equals(oldItem.getImage(), newItem.getImage());
        }
    };
    /**
     * Kept from the constructor, but inflation and Glide use the parent's or the row's own context
     * instead.
     */
    Context context;
    /**
     * Set through setOnProductListener; it must be set before any row is tapped, because onClick
     * calls it directly.
     */
    OnProductListener onProductListener;

    public ProductsAdapter(Context context) {
        super(diffCallback);
        this.context = context;
    }

    public ProductsAdapter(Context context, boolean shop) {
        this(context);
    }

    public void setOnProductListener(OnProductListener onProductListener) {
        this.onProductListener = onProductListener;
    }

    /**
     * HomeFragment refills and resubmits the same list object, which ListAdapter would ignore, so
     * a copy is submitted.
     */
    @Override
    public void submitList(@Nullable List<Product> list) {
        // A null list passes through and clears the adapter. A copied list also means later edits
        // to the caller's list don't change what the adapter is diffing against.
        super.submitList(list == null ? null : new ArrayList<>(list));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem reads from the list most recently diffed in by submitList.
        Product product = getItem(position);
        holder.name.setText(product.getName());
        // Rows can still be bound after a log-out has cleared the user, until the screen closes.
        if (State.getCurrentUser() != null && State.getCurrentUser().getType() == 2) {
            // Users of type 2 see R_app_price and all others see W_app_price. The cast to int
            // drops the fraction rather than rounding, so 1499.9 is shown as 1499 followed by the
            // currency suffix.
            holder.price.setText(((int) product.getR_app_price()) + " ل.س ");
        } else {
            holder.price.setText(((int) product.getW_app_price()) + " ل.س ");
        }
        // The image name is appended to a fixed base address, and fitCenter scales the picture to
        // fit inside the view.
        Glide.with(holder.itemView).load("https://store.example/KM/" + product.getImage()).fitCenter().into(holder.image);
    }

    /**
     * The holder is an inner, non-static class so that onClick can reach the adapter's getItem and
     * onProductListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView price;
        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            image = itemView.findViewById(R.id.image);
            // The whole row responds to taps, not just the image or the text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position after any diff, so the tap
            // resolves to the product now shown in that row.
            onProductListener.onProductClick(getItem(getAdapterPosition()));
        }
    }
}
