/*
 * Lists the offers for the current user's type in a RecyclerView and keeps the list fresh by
 * polling the server every four seconds while the view exists. getOffers does the first load with
 * a spinner and the empty-state message, and a Timer then drives updateOffers. The activity's
 * shared SearchView filters a copy of the first result by name, and clearing or closing the search
 * restores the latest list. LiveData observers keep the cart badge and the notification badge in
 * step with the cart table and State, and the header buttons open the cart, the profile,
 * categories or notifications.
 */
package com.app.utechtechnology.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.Profile;
import com.app.utechtechnology.adapters.OfferAdapter;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffersFragment extends Fragment {

        Context context;
        ImageButton cart, profile, drawricon, billbutton;
        OfferAdapter offerAdapter;
        TextView empty,notifiycount;
        CartRepository cartRepository;
        /**
         * Latest list from the server, replaced by both getOffers and updateOffers; it is what
         * gets shown again when the search text is emptied or the search is closed.
         */
        List<Offer> offers = new ArrayList<>();
        /**
         * Search source: a copy made only in getOffers, so updateOffers never changes what a
         * search runs over.
         */
        List<Offer> searchedoffer = new ArrayList<>();
        RecyclerView recyclerView;
        DrawerLayout drawer;
        /**
         * One Timer per fragment instance, kept across view recreation; a new TimerTask is made in
         * each onCreateView because a TimerTask can be scheduled only once.
         */
        Timer timer = new Timer(); // Instantiate Timer Object
        TimerTask timerTask;
        ProgressBar loading;
        Animation rightAnimate;
        ImageView menu;
        ImageView iv;
        private SearchView search;
        ImageView empty_cart;
        TextView notification_counter;

        @Override
        public void onDestroyView() {
                // Stops polling while no view exists, since the task's callbacks touch this view's
                // adapter; the Timer itself lives on until onDestroy.
                timerTask.cancel();
                super.onDestroyView();
        }

        @Override
        public void onDestroy() {
                // Stops the timer thread once no view of this fragment can schedule on it again.
                timer.cancel();
                super.onDestroy();
        }

        @Override
        public void onResume() {
                super.onResume();
                // Clears the shared search box without submitting; the resulting empty-text change
                // makes onQueryTextChange restore the full offers list.
                search.setQuery("",false);
        }

        @Override
        public void onAttach(Context context) {
                super.onAttach(context);
                // Kept for the first cart listener, which starts its activity through this
                // context.
                this.context = context;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflate the layout for this fragment
                View view = inflater.inflate(R.layout.fragment_offers, container, false);
                // Clears whatever views the host container still holds before this fragment's view
                // goes into it.
                if (container != null) {
                        container.removeAllViews();
                }
                timerTask = new TimerTask() {
                        @Override
                        public void run() {
                                // The Runnable is run in place, so updateOffers executes on the
                                // Timer's background thread; it only enqueues a request, and
                                // Retrofit delivers the result on the main thread on Android.
                                new Runnable() {
                                        @Override
                                        public void run() {
                                                updateOffers();
                                        }
                                }.run();
                        }
                };
                // First poll 4000 ms after the view is created, then every 4000 ms until the task
                // is cancelled.
                timer.schedule(timerTask, 4 * 1000L, 4 * 1000L);
                empty = view.findViewById(R.id.empty);

                Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                if (container != null) {
                        container.removeAllViews();
                }
                toolbar.setVisibility(View.GONE);
                cart = view.findViewById(R.id.cart);
                profile = view.findViewById(R.id.person);
                notifiycount = view.findViewById(R.id.notifiycount);
                cartRepository = new CartRepository(getActivity());
                billbutton=view.findViewById(R.id.bell);
                drawricon=view.findViewById(R.id.dropdown_menu);
                notification_counter=view.findViewById(R.id.notification_counter);
                empty_cart=view.findViewById(R.id.empty_cart);

                loading = view.findViewById(R.id.loading);
                rightAnimate = AnimationUtils.loadAnimation(getActivity(), R.anim.right_animate1);

                if (getActivity() != null) {
                        // The stored counter, or 0 if none is saved, is copied into State each
                        // time the view is created.
                        SharedPreferences pref = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE);
                        State.notifiy_counter = pref.getInt("counter", 0);

                        // Bound to the view's lifecycle, so it stops with the view; a count of 3
                        // shows "3", and 0 or less hides the badge.
                        State.notificationNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                                @Override
                                public void onChanged(Integer integer) {

                                        if (integer > 0) {
                                                notification_counter.setVisibility(View.VISIBLE);
                                                notification_counter.setText(String.valueOf(integer));
                                        }else{
                                                notification_counter.setVisibility(View.GONE);
                                        }
                                }
                        });
                }

                cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), Cart.class);
                                context.startActivity(intent);

                        }
                });


                profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                Intent intent = new Intent(getActivity(), Profile.class);
                                startActivity(intent);
                        }
                });
                drawricon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                CategoryFragment categoryFragment = new CategoryFragment();
                                if (getFragmentManager() != null) {
                                        // Named back-stack entry, so Back returns to this offers
                                        // screen.
                                        getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, categoryFragment).addToBackStack("category").commit();
                                }
                        }
                });

                billbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (getActivity() != null) {
                                        NotificationsFragments notificationsFragments = new NotificationsFragments();
                                        // Pushed with an unnamed back-stack entry, so Back pops
                                        // the notifications screen off again.
                                        getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, notificationsFragments).addToBackStack(null).commit();
                                }
                        }
                });


                // Each change to the cart table is also stored in State.carts for other screens,
                // and the badge shows the row count, for example 2 rows show "2".
                cartRepository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<Cart>>() {
                        @Override
                        public void onChanged(List<Cart> carts) {
                                State.carts = carts;
                                if (carts.size() > 0) {
                                        notifiycount.setVisibility(View.VISIBLE);
                                        notifiycount.setText(String.valueOf(carts.size()));
                                } else {
                                        notifiycount.setVisibility(View.GONE);
                                }
                        }
                });

                toolbar.setVisibility(View.VISIBLE);
                cart = view.findViewById(R.id.cart);
                // A view holds only its last click listener, so this one decides what a tap on the
                // cart button does.
                cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(getContext(), com.app.utechtechnology.activities.Cart.class);
                                startActivity(intent);
                        }
                });


                recyclerView = view.findViewById(R.id.res);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                offerAdapter = new OfferAdapter(this);
                recyclerView.setAdapter(offerAdapter);

                getOffers();
                // The SearchView sits in the activity layout, not this fragment's, so these
                // listeners replace any set on it before and stay until replaced again.
                search = getActivity().findViewById(R.id.search);
                search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextSubmit(String queryText) {
                                List<Offer> list = new ArrayList<>();

                                for (int i = 0; i < searchedoffer.size(); i++) {

                                        // Pattern.quote makes the query a literal,
                                        // case-insensitive substring, so "pro" matches "Promo
                                        // Pack" and characters such as "." or "+" have no regex
                                        // meaning.
                                        Pattern pattern = Pattern.compile(Pattern.quote(queryText), Pattern.CASE_INSENSITIVE);
                                        Matcher matcher = pattern.matcher(searchedoffer.get(i).getName());
                                        if (matcher.find()) {
                                                list.add(searchedoffer.get(i));
                                        }

                                        /**
                                         * hide the soft keyboard
                                         */
                                        if (getActivity() != null) {
                                                InputMethodManager inputManager = (InputMethodManager)
                                                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                                View v = getActivity().getCurrentFocus();

                                                // With nothing focused, a new View is made so there
                                                // is still an object to take the window token from.
                                                if (v == null) {
                                                        v = new View(getActivity());
                                                }

                                                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                        }

                                }
                                // Every submit rebuilds the result from searchedoffer, so each
                                // query searches the full list rather than the previous result.
                                offerAdapter.submitList(list);

                                return true;
                        }
                        @Override
                        public boolean onQueryTextChange(String newText) {
                                if (newText.isEmpty()) {
                                        // Only an empty query restores the list; other typed text
                                        // leaves the shown list alone until submit.
                                        offerAdapter.submitList(offers);

                                }
                                // Returning false lets the SearchView go on with its own default
                                // handling of the change.
                                return false;

                        }

                });
                search.setOnCloseListener(new SearchView.OnCloseListener() {
                        @Override
                        public boolean onClose() {
                                // Returning false lets the SearchView clear and collapse as it
                                // does by default.
                                offerAdapter.submitList(offers);
                                return false;
                        }
                });

                return view;

               }


        private void getOffers() {
                loading.setVisibility(View.VISIBLE);
                Api api = ApiClient.getApiClient().create(Api.class);
                // With no current user no request is sent.
                if (State.getCurrentUser() != null) {
                api.getOffers(State.getCurrentUser().getType()).enqueue(new Callback<List<Offer>>() {
                        @Override
                        public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                                loading.setVisibility(View.GONE);
                                offers = response.body();

                                if (offers != null) {
                                        // The copy gives the search its own list, unaffected when
                                        // offers is later replaced.
                                        searchedoffer = new ArrayList<>(offers);
                                        if (offers.size() == 0) {
                                                // Shows a fixed message and the empty-cart image
                                                // only when the server returns an empty list, not
                                                // when the body is null.
                                                empty.setText("لا توجد عروض متوافرة حاليا");
                                                empty_cart.animate().alpha(1);
                                                empty_cart.setVisibility(View.VISIBLE);
                                                if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                        // Slides the message in over 2000 ms while the image
                                                                        // turns from 0 to 45 degrees about its own centre
                                                                        // over 1500 ms at constant speed.
                                                                        rightAnimate.setDuration(2000);
                                                                        empty.setAnimation(rightAnimate);
                                                                        RotateAnimation rotate = new RotateAnimation(0, 45,
                                                                                Animation.RELATIVE_TO_SELF, 0.5f,
                                                                                Animation.RELATIVE_TO_SELF, 0.5f
                                                                        );

                                                                        rotate.setDuration(1500);
                                                                        rotate.setInterpolator(new LinearInterpolator());
                                                                        empty_cart.startAnimation(rotate);

                                                                }
                                                        });

                                                }

                                        }

                                }

                                // The adapter gets the body as returned, so it shows whatever list
                                // the server sent.
                                offerAdapter.submitList(response.body());

                        }

                        @Override
                        public void onFailure(Call<List<Offer>> call, Throwable t) {
                                loading.setVisibility(View.GONE);
                                if (getActivity() != null) {
                                        // A network failure hides the spinner and shows a toast;
                                        // the list keeps whatever it showed before.
                                        Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                                }


                        }
                });

        }
        }

        /**
         * Timer-driven refresh: same request as getOffers, but with no spinner, no empty-state
         * handling and no message on failure.
         */
        private void updateOffers() {
                Api api = ApiClient.getApiClient().create(Api.class);
                if (State.getCurrentUser() != null) {
                        api.getOffers(State.getCurrentUser().getType()).enqueue(new Callback<List<Offer>>() {
                                @Override
                                public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                                        offers = response.body();
                                        if (offers != null) {
                                                // Replaces the shown list even while a search result
                                                // is on screen.
                                                offerAdapter.submitList(response.body());
                                        }
                                }

                                @Override
                                public void onFailure(Call<List<Offer>> call, Throwable t) {
                                }
                        });

                }
        }

}
