/*
 * Feeds an image slider from a list of SliderItem objects. The list starts empty and grows only
 * through addItem, which refreshes the slider after each addition. Binding loads the item's image
 * URL into the row's ImageView with Glide.
 */
package com.app.utechtechnology.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.models.SliderItem;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderViewHolder> {

    private Context context;
    /**
     * Nothing here removes items, so the list only grows for the adapter's lifetime.
     */
    private List<SliderItem> sliderItems = new ArrayList<>();

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    public void addItem(SliderItem sliderItem) {
        sliderItems.add(sliderItem);
        // The whole slider is refreshed after every single add, so adding five items causes five
        // refreshes.
        notifyDataSetChanged();
    }

    /**
     * Returns the same value as getCount, for callers outside the slider library.
     */
    public int getSize() {
        return sliderItems.size();
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates with the context passed to the constructor rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.slider_item, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {
        Glide.with(viewHolder.itemView).load(sliderItems.get(position).getImageUrl()).fitCenter().into(viewHolder.image);
    }

    class SliderViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView image;

        public SliderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
