/*
 * Shows the local cart rows and lets the user raise or lower each row's count or delete the row. A
 * count tap changes the Cart object inside the current list in place. It then recomputes the total
 * as the sum of price times count over every row and writes it into the static totalprice view of
 * the Cart activity. The changed row is saved through CartRepository, and on success the same list
 * is submitted again. Delete hands the row captured at bind time to CartRepository.deleteCart.
 */
package com.app.utechtechnology.adapters;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.listeners.DBResponse;
import com.bumptech.glide.Glide;

import java.util.List;

public class CartAdapter extends ListAdapter<Cart, CartAdapter.CartViewHolder> {
    /**
     * Rows are matched by id. Their contents count as equal whenever the prices match, so a change
     * in count alone is not a change for DiffUtil.
     */
    static DiffUtil.ItemCallback<Cart> diffCallback = new DiffUtil.ItemCallback<Cart>() {
        @Override
        public boolean areItemsTheSame(Cart oldItem, Cart newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(@NonNull Cart oldItem, @NonNull Cart newItem) {
            return oldItem.getPrice()==newItem.getPrice() ;
        }
    };

    public CartAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public CartAdapter.CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);

        return new CartAdapter.CartViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CartAdapter.CartViewHolder holder, int position) {

        Cart cart = getItem(position);
        holder.name.setText(getItem(position).getName());
        // The int cast drops any fraction before the currency suffix is added, so a price of
        // 1999.9 shows as 1999.
        holder.price.setText(((int) getItem(position).getPrice()) + " ل.س ");
        holder.count.setText(String.valueOf(getItem(position).getCount()));
        // The stored image name is appended to a fixed base URL. Glide loads it asynchronously and
        // fitCenter scales it to fit the view.
        String image = "https://store.example/KM/" + getItem(position).getImage();


        Glide.with(holder.itemView).load(image).fitCenter().into(holder.image);


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // cart is the item this holder was bound with, so the delete acts on the row as it
                // was at bind time.
                new CartRepository(holder.itemView.getContext()).deleteCart(cart, new DBResponse() {
                    @Override
                    public void onSuccess(String id) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });

            }
        });

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();

                // The next count is read back from the TextView, not from the model, so that text
                // must parse as an integer.
                int count = Integer.parseInt(holder.count.getText().toString());
                count++;

                holder.count.setText(String.valueOf(count));
                List<Cart> list = getCurrentList();
                // position is the row's current one, read when the tap comes.
                if (position <= list.size() - 1) {
                    list.get(position).setCount(count);
                }

                // The total is summed over the whole list, not just the tapped row. For example,
                // rows priced 1500 with count 2 and 300 with count 1 give 3300.
                int totalPrice = 0;

                for (int i = 0; i < list.size(); i++) {
                    Log.d("values", String.valueOf(list.get(i).getProducts_id()));
                    totalPrice += list.get(i).getPrice() * list.get(i).getCount();

                }
                com.app.utechtechnology.activities.Cart.totalprice.setText(String.valueOf(totalPrice) + " ل.س ");
                CartRepository cartRepository = new CartRepository(holder.itemView.getContext());
                // The row sent to updateCart is the same object whose count was just set, so the
                // database gets the new count.
                cartRepository.updateCart(getCurrentList().get(position), new DBResponse() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onSuccess(String message) {
                        // Submitting the same list instance again does not cause a rediff. The row
                        // already shows the new count because holder.count was set directly.
                        submitList(list);
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }


        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();

                int count = Integer.parseInt(holder.count.getText().toString());
                // The count never drops below 1. At 1 the tap returns at once, with no text, total
                // or database change.
                if (count > 1) {
                    count--;

                } else {

                    return;

                }


                List<Cart> list = getCurrentList();
                if (position <= list.size() - 1) {
                    list.get(position).setCount(count);
                }
                holder.count.setText(String.valueOf(count));
                int totalPrice = 0;
                for (int i = 0; i < list.size(); i++) {

                    Log.d("values", String.valueOf(list.get(i).getProducts_id()));
                    totalPrice += list.get(i).getPrice() * list.get(i).getCount();

                }
                getCurrentList().get(position).setCount(count);
                com.app.utechtechnology.activities.Cart.totalprice.setText(String.valueOf(totalPrice));

                CartRepository cartRepository = new CartRepository(holder.itemView.getContext());
                // This last write, with the currency suffix, is the one the total view keeps,
                // matching the add path.
                com.app.utechtechnology.activities.Cart.totalprice.setText(String.valueOf(totalPrice) + " ل.س ");

                cartRepository.updateCart(getCurrentList().get(position), new DBResponse() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onSuccess(String message) {
                        submitList(list);
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }
        });
    }

    /**
     * Each holder looks up its views once when its row layout is inflated, and binding reuses
     * them.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        private TextView name, price;
        private ImageView image;
        private TextView count;
        private Button delete;
        private ImageButton add, minus;


        public CartViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            add = itemView.findViewById(R.id.add);
            minus = itemView.findViewById(R.id.minus);
            count = itemView.findViewById(R.id.count);
            delete = itemView.findViewById(R.id.delete);
            image=itemView.findViewById(R.id.image);

        }
    }
}
