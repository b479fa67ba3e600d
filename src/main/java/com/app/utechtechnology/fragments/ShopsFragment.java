/*
 * Lists the current user's products, refreshes them in the background, filters them by name from
 * the activity's search box and opens a product's detail screen on click. onCreateView shows the
 * cached list from State at once and schedules updateProducts every 4 seconds after a 4-second
 * delay; each accepted response replaces products and the shared cache. The is_searched flag links
 * the search listeners to the refresh: submitting a query sets it, and clearing the text or
 * closing the search resets it. The refresh task is cancelled in onDestroyView, and again together
 * with the timer in onDestroy.
 */
package com.app.utechtechnology.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.Profile;
import com.app.utechtechnology.adapters.ProductsAdapter;
import com.app.utechtechnology.cache.ProductCache;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.listeners.OnProductListener;
import com.app.utechtechnology.models.Product;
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

/**
 * Receives product clicks from ProductsAdapter through OnProductListener.
 */
public class ShopsFragment extends Fragment implements OnProductListener {
    private Context context;
    private SearchView search;
    /**
     * Full unfiltered product list; searches filter it and clearing a search shows it again.
     */
    List<Product> products=new ArrayList<>();
    private ImageButton categoryButton;
    private ImageButton  profile, cart ;
    private ImageButton billbutton ;
    ProductsAdapter productsAdapter;
    TextView notifiycount;
    RecyclerView recyclerView;
    TextView notification_counter;
    CartRepository cartRepository;
    /**
     * Refresh task of the current view, replaced each time onCreateView runs.
     */
    TimerTask productTask;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops the periodic refresh and its timer thread. The task is created in onCreateView.
        productTask.cancel();
        timer.cancel();
        super.onDestroy();
    }

    private void updateProducts() {
        if (State.getCurrentUser() != null) {
            Api api = ApiClient.getApiClient().create(Api.class);
            // No request is made without a current user; the server is asked for products by the
            // user's type and id.
            Call<List<Product>> call = api.getProducts(State.getCurrentUser().getType(), State.getCurrentUser().getId());
            // Retrofit runs the call off the timer thread and on Android delivers the callback on
            // the main thread, so the adapter can be updated there.
            call.enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                    // While a search is shown, or when the server answers with an error, the
                    // periodic refresh leaves the list alone
                    if (!is_searched && response.body() != null) {
                        // Each accepted response replaces the shared cache and stamps it with the
                        // current time. getProducts reads that cache.
                        products = response.body();
                        ProductCache productCache = new ProductCache();
                        productCache.setDate(System.currentTimeMillis());
                        productCache.setProducts(products);
                        State.setProductCache(productCache);
                        ShopsFragment.this.productsAdapter.submitList(products);
                    }
                }

                @Override
                public void onFailure(Call<List<Product>> call, Throwable t) {

                }
            });
        }
    }
    /**
     * True while a submitted search is on screen; it is read by the refresh callback and the
     * search listeners.
     */
    boolean is_searched=false;


    /**
     * One Timer per fragment instance; its thread runs until onDestroy cancels it.
     */
    Timer timer =new Timer();
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        if(container!=null){
            container.removeAllViews();
        }

        // A new task is made for each view, because a cancelled TimerTask cannot be scheduled
        // again.
        productTask = new TimerTask() {
            @Override
            public void run() {
                updateProducts();
            }
        };
        // First run 4000 ms after scheduling, then every 4000 ms.
        timer.schedule(productTask, 4000, 4000);
        notifiycount=view.findViewById(R.id.notifiycount);

        cartRepository = new CartRepository(getActivity());
        recyclerView=view.findViewById(R.id.res);
        productsAdapter=new ProductsAdapter(getContext(), true);
        productsAdapter.setOnProductListener(this);
        recyclerView.setAdapter(productsAdapter);
        profile = view.findViewById(R.id.person);
        cart=view.findViewById(R.id.cart);
        categoryButton= view.findViewById(R.id.dropdown_menu);
        notifiycount=view.findViewById(R.id.notifiycount);
        profile = view.findViewById(R.id.person);
        billbutton = view.findViewById(R.id.bell);
        notification_counter = view.findViewById(R.id.notification_counter);
        if (getActivity()!=null){
            // Loads the saved notification counter, defaulting to 0, before observing the badge
            // value.
            State.notifiy_counter=getActivity().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counter",0);
            State.notificationNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    if(integer > 0){
                        notification_counter.setVisibility(View.VISIBLE);
                        notification_counter.setText(String.valueOf(integer));
                    }else{
                        notification_counter.setVisibility(View.GONE);
                    }
                }
            });
        }
        categoryButton.setOnClickListener(v -> {
            CategoryFragment categoryFragment =new CategoryFragment();
            if (getFragmentManager()!=null){
                // Back-stack entry named "category", so Back returns to this list.
                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,categoryFragment).addToBackStack("category").commit();
            }

        });

        billbutton.setOnClickListener(v -> {
            if (getActivity() != null) {
                NotificationsFragments notificationsFragments = new NotificationsFragments();
                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,notificationsFragments).addToBackStack(null).commit();
            }

        });
        if (getActivity()!=null) {
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);

        }
        // The search box belongs to the activity, so it is cleared of focus and text each time
        // this view is created.
        search=getActivity().findViewById(R.id.search);
        search.clearFocus();
        search.setQuery("", false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                is_searched = true;
                List<Product> newproducts = new ArrayList<>();
                // Filters the whole product list, not the list on screen, so a new search is never
                // narrowed by the previous one. Products with a null name are skipped.
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).getName() != null) {
                        Log.d("kk", "onQueryTextSubmit: ");
                        // Pattern.quote makes the query match literally and CASE_INSENSITIVE
                        // ignores case, so "usb" finds "USB Cable" and "a.b" matches only those
                        // three characters.
                        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(products.get(i).getName());
                        if (matcher.find()) {
                            newproducts.add(products.get(i));
                        }
                    }

                }
                // A query with no matches shows an empty list.
                productsAdapter.submitList(newproducts);
                if (getActivity() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View v = getActivity().getCurrentFocus();
                    // When nothing has focus, a fresh View is used so there is still an object to
                    // ask for a window token.
                    if (v == null)
                        v = new View(getActivity());
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text restores the full list and lets the periodic refresh update the
                // list again.
                if (newText.isEmpty()) {
                    productsAdapter.submitList(products);
                    is_searched =false;
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                is_searched=false;
                Log.d("search", "onClose: "+is_searched);
                productsAdapter.submitList(products);
                // Returning false lets the SearchView carry out its normal close.
                return false;
            }
        });
        // The badge counts cart rows; an empty cart hides it.
        cartRepository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<Cart>>() {
            @Override
            public void onChanged(List<Cart> carts) {
                if(carts.size() > 0){
                    notifiycount.setVisibility(View.VISIBLE);
                    notifiycount.setText(String.valueOf(carts.size()));
                }else{
                    notifiycount.setVisibility(View.GONE);
                }

            }
        });



        cart=view.findViewById(R.id.cart);
        cart.setOnClickListener(v -> {
            Intent intent = new Intent(getContext() ,com.app.utechtechnology.activities.Cart.class);
            startActivity(intent);});

        // Shows the cached list right away, before the first refresh about 4 seconds later.
        getProducts();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        profile.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Profile.class);
            startActivity(intent);
        });
        return view;
    }
    /**
     * Reads only the shared cache and makes no network call; with no cache or no cached products,
     * the adapter is left as it is.
     */
    private void getProducts() {
        if(State.getProductCache() != null && State.getProductCache().getProducts() != null){
            products = State.getProductCache().getProducts();
            productsAdapter.submitList(products);
        }
    }


    @Override
    public void onProductClick(Product product) {
        // Builds the argument keys that ProductView reads.
        if(getFragmentManager()!=null){
            ProductView productView = new ProductView();
            Bundle bundle = new Bundle();
            bundle.putInt("id",product.getProduct_id());
            bundle.putString("name",product.getName());
            bundle.putString("des",product.getDes());
            // Type 2 users get R_app_price and all others W_app_price, the same split ProductView
            // uses when it chooses between client and agent sale. The price is passed as a string
            // because ProductView parses it.
            if(State.getCurrentUser().getType()==2) {
                bundle.putString("price",String.valueOf(product.getR_app_price()));
            }else {
                bundle.putString("price",String.valueOf(product.getW_app_price()));
            }
            bundle.putString("image",product.getImage());
            bundle.putString("file",product.getFile_des());
            // Both sale values are always passed; ProductView treats -1 as no sale.
            bundle.putDouble("agent_sale", product.getAgent_sale());
            bundle.putDouble("client_sale", product.getClient_sale());
            productView.setArguments(bundle);
            // Back-stack entry named "name", so Back returns to this list.
            getFragmentManager().beginTransaction().addToBackStack("name").replace(R.id.nav_host_fragment, productView).commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops this view's refresh task; a new view schedules its own in onCreateView.
        productTask.cancel();
        super.onDestroyView();
    }
}
