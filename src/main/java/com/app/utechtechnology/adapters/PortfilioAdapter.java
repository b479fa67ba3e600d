/*
 * Shows portfolio entries, each with a name and an image loaded by Glide from a fixed base address
 * plus the entry's image name, with rows diffed by id and updated when the name or image changes.
 */
package com.app.utechtechnology.adapters;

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
import com.app.utechtechnology.models.Portfilio;
import com.bumptech.glide.Glide;

import java.util.Objects;

public class PortfilioAdapter extends ListAdapter<Portfilio, PortfilioAdapter.PortifilioViewHolder> {


    /**
     * Entries match by id; contents match when both name and image are equal, with Objects.equals
     * letting either image be null.
     */
    static DiffUtil.ItemCallback<Portfilio> diffCallback = new DiffUtil.ItemCallback<Portfilio>() {
        @Override
        public boolean areItemsTheSame(@NonNull Portfilio oldItem, @NonNull Portfilio newItem) {
            return oldItem.getId() ==  newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Portfilio oldItem, @NonNull Portfilio newItem) {
            // The name must be non-null on the old item.
            return oldItem.getName().equals(newItem.getName()) && Objects.equals(oldItem.getImage(), newItem.getImage());
        }
    };

    public PortfilioAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public PortifilioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row uses the portfilio_item layout, attached to the parent later by the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfilio_item,parent,false);
        return new PortifilioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PortifilioViewHolder holder, int position) {

        holder.name.setText(getItem(position).getName());
        // Glide is bound to the image view itself, and fitCenter scales the picture to fit inside
        // it.
        Glide.with(holder.image).load("https://shop.example/KM/"+getItem(position).getImage()).fitCenter().into(holder.image);

    }

    /**
     * Looks up the name and image views once per holder so binds only set content.
     */
    class PortifilioViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;
        public PortifilioViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
        }
    }
}
