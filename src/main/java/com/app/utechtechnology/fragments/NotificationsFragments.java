/*
 * Shows the user's notifications and resets the unread count. Opening it writes 0 to the "count"
 * preferences, posts 0 to State.notificationNumber for badge observers such as Myorders, and hides
 * HomeActivity.view. Notifications are fetched for the current user's type and creation time. The
 * list goes to a NotificatonAdapter: clicking a product opens a ProductView whose arguments Bundle
 * holds that product's details, and clicking an offer opens OffersFragment. The fragment registers
 * itself as both listeners at first, and the product listener is replaced once data arrives.
 */
package com.app.utechtechnology.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.adapters.NotificatonAdapter;
import com.app.utechtechnology.listeners.OnOfferListener;
import com.app.utechtechnology.listeners.OnProductListener;
import com.app.utechtechnology.models.Notification;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragments extends Fragment implements OnProductListener, OnOfferListener {

    ImageButton back;
    RecyclerView res;
    RecyclerView.LayoutManager layoutManager;
    NotificatonAdapter notificatonAdapter;
    /**
     * Set in onAttach and used for SharedPreferences and the error toast; it is not cleared on
     * detach.
     */
    Context context;
    TextView empty;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public NotificationsFragments() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragments_notifications, container, false);
        if (container != null)
            container.removeAllViews();
        back = layout.findViewById(R.id.back);
        empty = layout.findViewById(R.id.empty);
        res = layout.findViewById(R.id.res);
        layoutManager = new LinearLayoutManager(getActivity());
        res.setLayoutManager(layoutManager);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        notificatonAdapter = new NotificatonAdapter();
        // The fragment is the first listener for both kinds of click; onResponse later swaps the
        // product listener for one that opens ProductView.
        notificatonAdapter.setOnProductListener(this);
        notificatonAdapter.setOnOfferListener(this);
        // HomeActivity.view is a static view on the home activity that this screen hides while it
        // is shown.
        HomeActivity.view.setVisibility(View.GONE);
        // Opening the screen counts as reading everything, so the stored counter is zeroed; apply
        // writes to disk asynchronously while the in-memory value changes at once.
        SharedPreferences sharedPreferences = context.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("counter", 0);
        editor.apply();
        // postValue delivers 0 to observers on the main thread, hiding badges that react to
        // non-positive counts.
        State.notificationNumber.postValue(0);
        getNotifications();

        back.setOnClickListener(view -> {

            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });

        return layout;
    }


    private void getNotifications() {
        // The list is filtered on the server by the user's type and account creation time, both
        // read from State.getCurrentUser(), which must be non-null.
        ApiClient.getApiClient().create(Api.class).getUserNotification(State.getCurrentUser().getType(), State.getCurrentUser().getCreated_at()).enqueue(new Callback<List<Notification>>() {
            @Override
            public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                // A null body shows a generic error toast instead of the list.
                if (response.body() != null) {
                    notificatonAdapter.setOnProductListener(new OnProductListener() {
                        @Override
                        public void onProductClick(Product product) {
                            if (getFragmentManager() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", product.getProduct_id());
                                bundle.putString("name", product.getName());
                                bundle.putString("des", product.getDes());
                                // The price shown depends on user type: type 2 gets the R app
                                // price, and any other type gets the W app price; for example, a
                                // type 1 user sees getW_app_price().
                                if (State.getCurrentUser().getType() == 2)
                                    bundle.putString("price", String.valueOf(product.getR_app_price()));
                                else
                                    bundle.putString("price", String.valueOf(product.getW_app_price()));
                                bundle.putString("image", product.getImage());

                                // The agent and client sale values travel as doubles, and the
                                // product's file description travels under the key "file".
                                bundle.putDouble("agent_sale", product.getAgent_sale());
                                bundle.putDouble("client_sale", product.getClient_sale());
                                bundle.putString("file", product.getFile_des());

                                ProductView productView = new ProductView();
                                productView.setArguments(bundle);
                                // ProductView replaces the content in nav_host_fragment under
                                // back-stack entry "name", so back returns to this list.
                                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, productView).addToBackStack("name").commit();
                            }
                        }
                    });
                    // The adapter is attached before the list is submitted, and the empty label is
                    // shown only for a zero-length list.
                    res.setAdapter(notificatonAdapter);
                    notificatonAdapter.submitList(response.body());
                    if (response.body().size() == 0)
                        empty.setVisibility(View.VISIBLE);

                } else
                    Toast.makeText(context, "حدث خطأ ما", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<List<Notification>> call, Throwable t) {
                // getActivity() is null after detachment, so a late failure shows no toast.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();


            }
        });
    }

    /**
     * Handles product clicks only until onResponse installs its own product listener on the
     * adapter.
     */
    @Override
    public void onProductClick(Product product) {

    }

    /**
     * The clicked Offer is not passed on; a new OffersFragment replaces the content in
     * nav_host_fragment under back-stack entry "name".
     */
    @Override
    public void OnOfferListener(Offer offer) {
        OffersFragment offersFragment = new OffersFragment();
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, offersFragment).addToBackStack("name").commit();
        }
    }
}
