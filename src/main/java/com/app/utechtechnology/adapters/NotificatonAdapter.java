/*
 * Shows notifications with their text, an image and a title chosen by type, and routes each tap by
 * type. Type 1 passes the notification's product to the product listener, and every other type
 * passes its offer to the offer listener. Both listeners are set through setters and are called
 * without a null check, so the one a tapped row needs must be set before the tap.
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
import com.app.utechtechnology.listeners.OnOfferListener;
import com.app.utechtechnology.listeners.OnProductListener;
import com.app.utechtechnology.models.Notification;
import com.bumptech.glide.Glide;

public class NotificatonAdapter extends ListAdapter<Notification, NotificatonAdapter.NotificationHolder> {
    static DiffUtil.ItemCallback<Notification> diffCallback = new DiffUtil.ItemCallback<Notification>() {
        @Override
        public boolean areItemsTheSame(@NonNull Notification oldItem, @NonNull Notification newItem) {
            // Notifications are matched by notifiy_id.
            return oldItem.getNotifiy_id() == newItem.getNotifiy_id();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Notification oldItem, @NonNull Notification newItem) {
            // Contents compare only the text, so a notification whose image or type changes while
            // its text stays the same is not bound again. The old item's text must not be null
            // here.
            return oldItem.getText().equals(newItem.getText());
        }
    };
    OnOfferListener onOfferListener;
    OnProductListener onProductListener;

    public NotificatonAdapter() {
        super(diffCallback);
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notificaton_item, viewGroup, false);
        return new NotificationHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificatonAdapter.NotificationHolder holder, int position) {
        Notification notification = getItem(position);
        holder.text.setText(notification.getText());
        // The image name is appended to a fixed base URL, and Glide scales it with fitCenter.
        String image = "https://store.example/KM/" + getItem(position).getImage();

        Glide.with(holder.itemView).load(image).fitCenter().into(holder.imageView);

        // Titles are set only for types 1 and 3. Other types show none, as the layout does.
        if (notification.getType() == 1) {
            holder.title.setText("تم إضافة المنتج ");
        } else if (notification.getType() == 3) {
            holder.title.setText("تم إضافة عرض ");

        } else {
            // Clearing the title here stops a recycled holder from keeping the title of the row it
            // showed before.
            holder.title.setText("");
        }
    }

    public void setOnProductListener(OnProductListener onProductListener) {
        this.onProductListener = onProductListener;
    }

    public void setOnOfferListener(OnOfferListener onOfferListener) {
        this.onOfferListener = onOfferListener;
    }

    class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView text, title;

        public NotificationHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.text);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Only type 1 counts as a product. Type 3 and every other type, including ones with no
            // title, go to the offer listener.
            if (getItem(getAdapterPosition()).getType() == 1) {
                // getCurrentList().get at the adapter position returns the same item as getItem,
                // read at tap time.
                onProductListener.onProductClick(getCurrentList().get(getAdapterPosition()).getProduct());
            } else {
                onOfferListener.OnOfferListener(getCurrentList().get(getAdapterPosition()).getOffer());

            }
        }
    }
}
