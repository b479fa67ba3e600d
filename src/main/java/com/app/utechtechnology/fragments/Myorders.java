/*
 * Shows the current user's orders in a vertical list under a header of shortcuts to notifications,
 * cart, profile and categories. onCreateView starts the order request, sets up the list with an
 * OrderAdapter, and then calls init_views before init_action, because the listeners and observers
 * there use the views found first. init_action also syncs shared State. It loads the stored unread
 * count, and it copies each cart list emitted by CartRepository into State.carts. Both feed the
 * badge counters. The Context kept between onAttach and onDetach decides whether a failed request
 * shows a toast.
 */
package com.app.utechtechnology.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.Cart;
import com.app.utechtechnology.activities.Profile;
import com.app.utechtechnology.adapters.OrderAdapter;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.models.Order;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Myorders extends Fragment {
    ImageButton back;
    OrderAdapter orderAdapter;
    RecyclerView recyclerView;
    CartRepository cartRepository;
    TextView cart_counter;
    TextView empthy;
    TextView notification_counter;
    ImageButton notification;
    ImageButton cart;
    /**
     * Set in onAttach and cleared in onDetach, so a null value means the fragment is no longer
     * attached.
     */
    Context context;
    ImageButton profile;
    ImageButton category;

    public Myorders()
    {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.orders,container,false);
        if (container != null)
            container.removeAllViews();
        // The request starts before orderAdapter and empthy are assigned below; its callback runs
        // on a later main-thread turn, when both are already set.
        getOrders();

        recyclerView =layout.findViewById(R.id.res);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderAdapter = new OrderAdapter();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        empthy = layout.findViewById(R.id.empthy);
        back = layout.findViewById(R.id.back);
        // The adapter is attached empty, and getOrders fills it later through submitList.
        recyclerView.setAdapter(orderAdapter);

        init_views(layout);
        init_action();

        return layout;

    }

    /**
     * Looks up the header views; it must run before init_action, which sets listeners and
     * observers on them.
     */
    void init_views(View view)
    {
        notification = view.findViewById(R.id.bell);
        cart = view.findViewById(R.id.cart);
        profile = view.findViewById(R.id.person);
        category = view.findViewById(R.id.dropdown_menu);
        notification_counter = view.findViewById(R.id.notification_counter);
        cart_counter = view.findViewById(R.id.notifiycount);

    }

    void init_action()
    {
        cartRepository = new CartRepository(getActivity());
        // Pops this fragment off the back stack when an activity is attached and a fragment
        // manager is available.
        back.setOnClickListener(view -> {
            if (getActivity() != null) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Opens the notifications screen in nav_host_fragment with an unnamed back-stack entry, so
        // back returns here.
        notification.setOnClickListener(view -> {

            if (getActivity() != null) {
                NotificationsFragments notificationsFragments = new NotificationsFragments();
                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, notificationsFragments).addToBackStack(null).commit();

            }
        });

        // Cart and profile are separate activities, started on top of the current one instead of
        // swapped in as fragments.
        cart.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), Cart.class);
            startActivity(intent);
        });

        profile.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), Profile.class);
            startActivity(intent);
        });

        category.setOnClickListener(view -> {

            CategoryFragment categoryFragment = new CategoryFragment();

            if (getFragmentManager() != null) {
                // The category screen goes on the back stack under the name "category".
                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, categoryFragment).addToBackStack("category").commit();

            }
        });

        // Both steps below need the activity: the count is read from its SharedPreferences, and
        // the observer is registered only while it is attached.
        if (getActivity() != null) {
            // Loads the stored unread count (prefs "count", key "counter"). It defaults to 0 when
            // nothing is stored.
            State.notifiy_counter = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counter", 0);
            // Bound to the view's lifecycle, so updates stop once this view is destroyed.
            // NotificationsFragments posts 0 here when opened.
            State.notificationNumber.observe(getViewLifecycleOwner(), integer -> {

                // A positive count shows the badge with that number, for example 3 shows "3"; zero
                // or a negative value hides it.
                if (integer > 0) {
                    notification_counter.setVisibility(View.VISIBLE);
                    notification_counter.setText(String.valueOf(integer));
                } else {
                    notification_counter.setVisibility(View.GONE);
                }
            });
        }


        // Observed on the view's lifecycle; each emission overwrites State.carts and sets the
        // badge, for example a list of 2 carts shows "2", while an empty list hides it.
        cartRepository.getAllCarts().observe(getViewLifecycleOwner(), carts -> {
            State.carts = carts;
            if (carts.size() > 0) {
                cart_counter.setVisibility(View.VISIBLE);
                cart_counter.setText(String.valueOf(carts.size()));
            } else {
                cart_counter.setVisibility(View.GONE);


            }
        });


    }

    private void getOrders() {
        // Orders are requested for the current user's id, so State.getCurrentUser() must return a
        // user here.
        ApiClient.getApiClient().create(Api.class).getOrders(State.getCurrentUser().getId()).enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                // The body goes to the adapter before the check; empthy is shown only for a
                // non-null, zero-length list, so a null body leaves it hidden.
                orderAdapter.submitList(response.body());
                if (response.body() != null && response.body().size() == 0)
                    empthy.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                // The check uses the Context stored in onAttach, which onDetach clears, so a
                // failure after leaving the screen shows no toast.
                if (context != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
