/*
 * Lists categories with a name and an image and passes the Category of a tapped row to the
 * listener set through setOnClickListener. Rows are matched by cat_id. areContentsTheSame always
 * returns false, so every matched item is treated as changed and bound again whenever a new list
 * is submitted. The row image is loaded by Glide from a fixed base URL joined with the category's
 * photo name.
 */
package com.app.utechtechnology.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.listeners.OnClickListener;
import com.app.utechtechnology.models.Category;
import com.bumptech.glide.Glide;

public class CategoryAdapter extends ListAdapter<Category, CategoryAdapter.CategoryViewHolder> {
    static DiffUtil.ItemCallback<Category> diffCallback = new DiffUtil.ItemCallback<Category>() {
        @Override
        public boolean areItemsTheSame(Category oldItem, Category newItem) {
            return oldItem.getCat_id()==newItem.getCat_id();
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(@NonNull Category oldItem, @NonNull Category newItem) {
            return false;
        }
    };
    private Context context;

    /**
     * The listener must be set before any row can be tapped, because onClick calls it without
     * checking for null.
     */
    OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public CategoryAdapter() {

        super(diffCallback);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);

        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.name.setText(getItem(position).getName());
        // The photo name is appended to the same fixed base URL the other adapters use.
        String image = "https://store.example/KM/" + getItem(position).getPhoto();
        Glide.with(holder.itemView).load(image).fitCenter().into(holder.image);


    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private ImageView image;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
            // The method reference sends the tap to this holder's onClick.
            itemView.setOnClickListener(this::onClick);

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so the Category passed matches the row's current
            // place after the list has changed.
            onClickListener.OnClick(getItem(getAdapterPosition()));
        }
    }
}
