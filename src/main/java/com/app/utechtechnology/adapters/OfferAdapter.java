/*
 * Shows a list of offers, each bound with a name, description, price, image, a duration label, an
 * add-to-cart button and a share button. Offers of type 4 show a price picked by the current
 * user's type and a fixed duration label; other offers show their own price and a day count worked
 * out from their end date. Each add button is tied to an observer of the stored cart list from
 * CartRepository, with the fragment as lifecycle owner, which enables or disables it by whether
 * the offer's product is already in the cart. A tap on add checks the shared State.carts list and
 * inserts a cart row only when the product is absent; a tap on share opens a chooser with a text
 * link built from the offer id.
 */
package com.app.utechtechnology.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.tools.State;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OfferAdapter extends ListAdapter<Offer, OfferAdapter.OfferHolder> {

    /**
     * Lifecycle owner passed to every cart observer made in getCart.
     */
    Fragment fragment;
    /**
     * Set from the fragment in the constructor and then replaced by the parent's context in
     * onCreateViewHolder; the share buttons start their chooser from it.
     */
    Context context;
    /**
     * Shared by all instances; offers count as the same row when their offer ids match.
     */
    static DiffUtil.ItemCallback<Offer> diffCallback = new DiffUtil.ItemCallback<Offer>() {
        @Override
        public boolean areItemsTheSame(@NonNull Offer oldItem, @NonNull Offer newItem) {
            return oldItem.getOffer_id() == newItem.getOffer_id();
        }

        // Compares the price the current user sees (client price for user type 2, agent price
        // otherwise) plus price, description, name and image, so the user type is read on each
        // diff; description, name and image must be non-null on the old item.
        @Override
        public boolean areContentsTheSame(@NonNull Offer oldItem, @NonNull Offer newItem) {
            if (State.getCurrentUser().getType() == 2) {
                return oldItem.getClient_price() == newItem.getClient_price() &&
                        oldItem.getPrice() == newItem.getPrice() &&
                        oldItem.getDes().equals(newItem.getDes()) &&
                        oldItem.getName().equals(newItem.getName()) &&
                        oldItem.getImage().equals(newItem.getImage());

            } else {
                return oldItem.getAgent_price() == newItem.getAgent_price() &&
                        oldItem.getPrice() == newItem.getPrice() &&
                        oldItem.getDes().equals(newItem.getDes()) &&
                        oldItem.getName().equals(newItem.getName()) &&
                        oldItem.getImage().equals(newItem.getImage());
            }
        }
    };
    /**
     * Built from the fragment's context; supplies the observed cart list and the insert used by
     * the add buttons.
     */
    CartRepository cartRepository;
    /**
     * Written on each bind of a type 4 offer and read right after for the price label, so it only
     * holds the last bound value.
     */
    double price = 0;

    /**
     * The fragment should already have a context, since it is read here for the repository.
     */
    public OfferAdapter(@NonNull Fragment fragment) {
        super(diffCallback);
        this.fragment = fragment;
        context = fragment.getContext();
        cartRepository = new CartRepository(context);
    }

    @NonNull
    @Override
    public OfferAdapter.OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Replaces the fragment context with the one of the RecyclerView's parent, which later
        // share taps use.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item, parent, false);
        return new OfferHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferAdapter.OfferHolder holder, int position) {
        Offer offer = getItem(position);
        // A fixed Locale.US keeps the yyyy-MM-dd pattern parsing the same digits whatever the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Offers not of type 4 need an end date to get a day count; type 4 offers take the else
        // branch below.
        if (offer.getType() != 4) {
            if (offer.getEnd() != null) {
                try {

                    // The parsed date is midnight at the start of the end day in the device's
                    // default time zone.
                    Date offerDate = sdf.parse(offer.getEnd());
                    Date now = Calendar.getInstance().getTime();
                    // remaining days until the offer ends, counting the current day
                    long different = offerDate != null ? offerDate.getTime() - now.getTime() : 0;
                    // Integer division truncates toward zero, then one is added: an end 36 hours
                    // ahead gives 129,600,000 ms, 1 whole day, so 2; an end 10 hours past gives 0,
                    // so 1; an end 25 hours past gives -1, so 0.
                    int days = (int) ((different / 1000) / 60 / 60 / 24) + 1;
                    // Positive counts show the number of days; zero or less takes the else branch,
                    // which binds the same fields but shows 0.
                    if (days > 0) {
                        holder.name.setText(offer.getName());
                        holder.des.setText(offer.getDes());
                        holder.price.setText(String.valueOf((int) offer.getPrice()) + " ل.س ");
                        // Hooks this button to the stored cart list so its enabled state follows
                        // the cart.
                        getCart(offer.getProduct_id(), holder.add);

                        holder.share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                                // The shared text is a link carrying only the offer id.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://shop.example/offer_share.php?id=" + offer.getOffer_id());
                                context.startActivity(Intent.createChooser(sendIntent, "Share product"));

                            }
                        });

                        // Loads the image by appending the offer's image name to a fixed base
                        // address and fits it inside the view.
                        Glide.with(holder.itemView).load("https://shop.example/KM/" + getItem(position).getImage()).fitCenter().into(holder.imageView);
                        holder.dur.setText(days + " يوم ");
                        holder.add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Inserts only when the product is not in State.carts; the check
                                // also sets the button's enabled state.
                                if (!checkifexist(offer.getProduct_id(), holder.add)) {
                                    // Non-type-4 offers go into the cart at their plain price;
                                    // both callbacks are empty, so the result is not reported and
                                    // the button state is left to the observer from getCart.
                                    cartRepository.insertCart(offer.getProduct_id(), offer.getPrice(), offer.getName(), offer.getImage(), new DBResponse() {
                                        @Override
                                        public void onSuccess(String success) {

                                        }

                                        @Override
                                        public void onError(String error) {

                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Expired offers keep name, price, cart state, image and share; only the
                        // duration label differs.
                        holder.name.setText(offer.getName());
                        holder.des.setText(offer.getDes());
                        holder.price.setText(String.valueOf((int) offer.getPrice()) + " ل.س ");
                        getCart(offer.getProduct_id(), holder.add);
                        Glide.with(holder.itemView).load("https://shop.example/KM/" + getItem(position).getImage()).fitCenter().into(holder.imageView);
                        holder.dur.setText("0");
                        holder.add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!checkifexist(offer.getProduct_id(), holder.add)) {
                                    cartRepository.insertCart(offer.getProduct_id(), offer.getPrice(), offer.getName(), offer.getImage(), new DBResponse() {
                                        @Override
                                        public void onSuccess(String success) {

                                        }

                                        @Override
                                        public void onError(String error) {

                                        }
                                    });
                                }
                            }
                        });

                        holder.share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://shop.example/offer_share.php?id=" + offer.getOffer_id());
                                context.startActivity(Intent.createChooser(sendIntent, "Share product"));

                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any exception, such as a ParseException for an end date not in yyyy-MM-dd
                    // form, is only printed.
                    ex.printStackTrace();
                }
            }
        } else {
            // Type 4 offers have no end date check and show a price chosen by the user's type.
            holder.name.setText(offer.getName());
            holder.des.setText(offer.getDes());
            // User type 2 sees the client price, any other type the agent price; the int cast
            // drops decimals, so 1500.75 shows as 1500.
            if (State.getCurrentUser().getType() == 2) {
                price = (int) offer.getClient_price();
            } else {
                price = (int) offer.getAgent_price();
            }
            holder.price.setText(String.valueOf((int) price) + " ل.س ");
            getCart(offer.getProduct_id(), holder.add);
            Glide.with(holder.itemView).load("https://shop.example/KM/" + getItem(position).getImage()).fitCenter().into(holder.imageView);
            // A fixed text takes the place of a day count.
            holder.dur.setText("غير محدد ");
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkifexist(offer.getProduct_id(), holder.add)) {
                        // Recomputed at tap time with the user type of that moment and the same
                        // int truncation as the label; this local shadows the price field.
                        double price = (int) (State.getCurrentUser().getType() == 2
                                ?
                                offer.getClient_price()
                                :
                                offer.getAgent_price()
                        );
                        // Stores the truncated user-specific price, not offer.getPrice().
                        cartRepository.insertCart(offer.getProduct_id(), price, offer.getName(), offer.getImage(), new DBResponse() {
                            @Override
                            public void onSuccess(String success) {

                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
                    }
                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://shop.example/offer_share.php?id=" + offer.getOffer_id());
                    context.startActivity(Intent.createChooser(sendIntent, "Share product"));

                }
            });

        }


    }

    /**
     * Observes the stored cart list with the fragment as lifecycle owner, so updates stop when the
     * fragment is destroyed. A rebound button drops the observer of its former offer, kept in its
     * tag.
     */
    private void getCart(int product_id, ImageView add) {
        if (add.getTag() instanceof Observer)
            cartRepository.getAllCarts().removeObserver((Observer<List<Cart>>) add.getTag());
        Observer<List<Cart>> observer = new Observer<List<Cart>>() {
            @Override
            public void onChanged(List<Cart> carts) {
                // Scans the whole list so the last state set is disabled when any row has this
                // product, enabled when none does.
                int found = 0;
                for (int i = 0; i < carts.size(); i++
                ) {
                    if (carts.get(i).getProducts_id() == product_id) {
                        add.setEnabled(false);
                        found = 1;

                    }
                }
                if (found == 0) {
                    add.setEnabled(true);

                }
            }
        };
        add.setTag(observer);
        // Tied to the fragment's lifecycle, so the observer receives updates only while the
        // fragment is active.
        cartRepository.getAllCarts().observe(fragment, observer);
    }

    /**
     * Checks the shared State.carts list, not the observed LiveData; it disables the button and
     * returns true on the first match, otherwise enables it and returns false, so an empty list
     * always gives false.
     */
    private boolean checkifexist(int product_id, ImageView add) {
        for (int i = 0; i < State.carts.size(); i++
        ) {
            if (State.carts.get(i).getProducts_id() == product_id) {
                add.setEnabled(false);
                return true;
            }
        }
        add.setEnabled(true);
        return false;
    }

    /**
     * Looks up each row view once when the holder is created, so binds only set content.
     */
    class OfferHolder extends RecyclerView.ViewHolder {
        TextView des;
        TextView name;
        TextView price;
        TextView dur;
        ImageView imageView;
        ImageView add;
        ImageView share;

        public OfferHolder(@NonNull View itemView) {
            super(itemView);
            des = itemView.findViewById(R.id.des);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            dur = itemView.findViewById(R.id.offerdate);
            imageView = itemView.findViewById(R.id.image);
            add = itemView.findViewById(R.id.add);
            share = itemView.findViewById(R.id.share);
        }
    }
}
