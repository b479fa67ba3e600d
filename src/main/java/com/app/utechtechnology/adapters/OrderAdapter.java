/*
 * Shows the user's orders, each with its id, a colored status, its total, a nested list of its
 * products and a cancel button. The cancel button is enabled only for orders placed less than a
 * day ago that are neither cancelled nor delivered. Confirming a cancel in a dialog calls the
 * server through Retrofit; on a positive result code the order's status is set to cancelled and a
 * copied list is submitted so the row is rebound.
 */
package com.app.utechtechnology.adapters;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.models.Order;
import com.app.utechtechnology.models.VertificationResponse;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderAdapter extends ListAdapter<Order, OrderAdapter.OrderHolder> {

    /**
     * Rows match by order id; areContentsTheSame always returns false, so every matched row is
     * rebound on each submitList, which lets a changed status show.
     */
    static DiffUtil.ItemCallback<Order> diffCallback = new DiffUtil.ItemCallback<Order>() {
        @Override
        public boolean areItemsTheSame(@NonNull Order oldItem, @NonNull Order newItem) {
            return oldItem.getOrder_id() == newItem.getOrder_id();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Order oldItem, @NonNull Order newItem) {
            return false;
        }
    };

    public OrderAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        return new OrderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        // The name field shows the order id followed by a space.
        holder.name.setText(getItem(position).getOrder_id() + " ");
        // Cancelled shows red, delivered green, any other status black; getStatus must be non-null
        // here.
        if (getItem(position).getStatus().equals("cancelled")) {
            holder.status.setTextColor(Color.RED);
        } else if (getItem(position).getStatus().equals("delivered")) {
            holder.status.setTextColor(Color.rgb(10, 230, 10));

        } else {
            holder.status.setTextColor(Color.BLACK);

        }
        holder.status.setText(getItem(position).getStatus());
        // A new product adapter is made on each bind and fed this order's products.
        OrderProducts orderProducts = new OrderProducts();
        holder.resproducts.setAdapter(orderProducts);
        holder.total.setText((int) getItem(position).getPrice() + " ل.س ");
        orderProducts.submitList(getItem(position).getProducts());
        // Order dates must be in yyyy-MM-dd HH:mm:ss form, read in the device's default time zone
        // with Locale.US digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date old = sdf.parse(getItem(position).getDate());
            Date now = Calendar.getInstance().getTime();
            if (old != null) {
                // orders can only be cancelled within one day of being placed
                long difference = now.getTime() - old.getTime();
                // 1000*60*60*24 is 86,400,000, which fits in an int; an order placed 23 hours ago
                // gives 82,800,000, so cancel is enabled, while one placed 25 hours ago gives
                // 90,000,000, so it is disabled.
                if (difference < (1000 * 60 * 60 * 24)) {
                    holder.cancel.setEnabled(true);

                    holder.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The order is cancelled on the server first; the list is changed only
                            // after a positive reply.
                            List<Order> orderList = new ArrayList<>();
                            Api api = ApiClient.getApiClient().create(Api.class);
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setMessage("هل تريد إلغاء الطلبية");
                            builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The order id is sent as a string.
                                    api.deleteOrder(String.valueOf(getItem(position).getOrder_id())).enqueue(new Callback<VertificationResponse>() {
                                        @Override
                                        public void onResponse(Call<VertificationResponse> call, Response<VertificationResponse> response) {
                                            // Success means a body with a code above zero; any
                                            // other reply changes nothing.
                                            if (response.body() != null && response.body().getCode() > 0) {
                                                Toast.makeText(holder.itemView.getContext(), "تمت بنجاح", Toast.LENGTH_SHORT).show();
                                                // A new list is needed because ListAdapter ignores a
                                                // submitList call that passes the list it already
                                                // holds; the copy is shallow, so the status change
                                                // also lands on the shared Order object.
                                                for (int i = 0; i < getCurrentList().size(); i++) {
                                                    orderList.add(getCurrentList().get(i));
                                                }
                                                orderList.get(position).setStatus("cancelled");
                                                submitList(orderList);
                                            }
                                        }

                                        // Network failures are ignored, with no message shown.
                                        @Override
                                        public void onFailure(Call<VertificationResponse> call, Throwable t) {

                                        }
                                    });
                                }
                            });
                            builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create();
                            builder.show();

                        }
                    });


                } else holder.cancel.setEnabled(false);
            } else Log.d("date", "onBindViewHolder: ");
        } catch (ParseException ex) {
            // A date that does not parse is printed and the cancel button keeps its state from the
            // holder's previous bind.
            ex.printStackTrace();
        }

        // Runs after the time check, which may have enabled the button, so cancelled and delivered
        // orders are always disabled.
        if (getItem(position).getStatus().equals("cancelled") || (getItem(position).getStatus().equals("delivered"))) {
            holder.cancel.setEnabled(false);
        }

    }

    /**
     * Holds the row views; the product list's layout manager is set once here while its adapter is
     * swapped on each bind.
     */
    class OrderHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView name;
        Button cancel;
        ImageView bullet;
        RecyclerView resproducts;
        TextView total;

        public OrderHolder(@NonNull View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            name = itemView.findViewById(R.id.name);
            cancel = itemView.findViewById(R.id.cancel);
            total = itemView.findViewById(R.id.total);
            bullet = itemView.findViewById(R.id.bullet);
            resproducts = itemView.findViewById(R.id.resproducts);
            resproducts.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }
}
