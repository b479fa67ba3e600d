/*
 * Runs the shop's home screen: a banner slider, a list of up to ten randomly chosen products, a
 * search box that filters that list, badges for cart size and notifications, and buttons that open
 * other screens. onCreateView builds the views and starts two 4-second timer tasks, one to advance
 * the slider and one to re-fetch products. onActivityCreated then loads banners and products. When
 * products arrive, offers are fetched and refreshCart reprices or removes stored cart lines. The
 * product list, search results and timer refreshes share the adproducts and randomProducts lists,
 * and is_searched stops the timed refresh from replacing search results.
 */
package com.app.utechtechnology.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.Profile;
import com.app.utechtechnology.adapters.ProductsAdapter;
import com.app.utechtechnology.adapters.SliderAdapterExample;
import com.app.utechtechnology.cache.ProductCache;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.listeners.OnProductListener;
import com.app.utechtechnology.models.Banners;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.models.SliderItem;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;
import com.skydoves.androidveil.VeilRecyclerFrameView;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements OnProductListener, View.OnKeyListener {



    /**
     * Opens the shops screen when tapped.
     */
    private ImageView iv_categories;
    private ImageButton drawricon, cart;
    private ImageView offer;
    /**
     * Backs the product list; its content is replaced by the random picks, search results or
     * refreshed picks, depending on which path last called submitList.
     */
    private ProductsAdapter productsAdapter;
    private SliderAdapterExample adapter;


    View root;


    /**
     * Each Timer runs its tasks on its own background thread, so the slider and the product
     * refresh are scheduled independently.
     */
    Timer timer = new Timer();
    Timer producttimer = new Timer();
    VeilRecyclerFrameView recyclerView;
    SliderView sliderView;
    /**
     * The up to ten distinct random products picked in getProducts; search filters only this list,
     * and clearing the search shows it again.
     */
    List<Product> adproducts = new ArrayList<>();
    /**
     * Banner image paths collected from the server response; addNewItem turns them into slider
     * items and then empties the list.
     */
    List<String> bannersPath = new ArrayList<>();
    List<Product> searchedproduct = new ArrayList<>();

    List<Offer> offerList = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    /**
     * The same random picks as adproducts, kept so updateProducts can look them up again by id in
     * each fresh server response.
     */
    private List<Product> randomProducts = new ArrayList<>();
    /**
     * Fresh copies of the random picks, rebuilt on each timed refresh and submitted to the list.
     */
    private List<Product> randomadproducts = new ArrayList<>();
    SearchView search;
    /**
     * True while search results are shown; updateProducts checks it before replacing the list.
     */
    boolean is_searched = false;
    CartRepository cartRepository;
    /**
     * Download address for the app package used in onRequestPermissionsResult.
     */
    String applink;
    TextView notifiycount;

    ProgressBar progress;
    ImageButton billbutton;
    ImageView profile;

    /**
     * Posts a slider advance to the UI thread, but only while the fragment is attached and the
     * slider adapter has at least one item.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {


            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.getSize() != 0) {
                            sliderView.slideToNextPosition();
                        }


                    }
                });
            }

        }
    };
    /**
     * Posts updateProducts to the UI thread while the fragment is attached to an activity.
     */
    TimerTask productTimerTask = new TimerTask() {
        @Override
        public void run() {


            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProducts();
                    }
                });
            }

        }
    };

    TextView notification_counter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel stops each timer's thread; after this neither timer accepts new tasks, so
        // this waits until the fragment itself is destroyed.
        timer.cancel();
        producttimer.cancel();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView, productsAdapter and the slider adapter already
        // exist when these network callbacks arrive.
        getBanners();
        getProducts();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Built again in every onCreateView because a TimerTask that has been cancelled or scheduled
     * once cannot be scheduled again.
     */
    TimerTask sliderTask, productTask;
    @Override
    public void onDestroyView() {
        // Cancelling only the tasks stops calls into views that are being torn down, while the
        // timers stay usable for the tasks of the next view.
        sliderTask.cancel();
        productTask.cancel();
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_home, container, false);




        // Advances the banner slider on the UI thread; the empty check skips sliding before any
        // banner has loaded.
        sliderTask = new TimerTask() {
            @Override
            public void run() {


                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.getSize() != 0) {
                                sliderView.slideToNextPosition();
                            }


                        }
                    });
                }

            }
        };
        // Calls updateProducts directly on the timer's thread; that method only enqueues a
        // Retrofit call, whose response Retrofit delivers on the main thread on Android.
        productTask = new TimerTask() {
            @Override
            public void run() {
                updateProducts();
            }
        };
        try {
            // First run after 4000 ms, then every 4000 ms after the previous run. If the timer has
            // already been cancelled, schedule throws IllegalStateException and the catch leaves
            // the screen without this periodic task.
            timer.schedule(sliderTask, 4000, 4000);
        }catch (Exception e){

        }
        try {
            producttimer.schedule(productTask, 4000, 4000);
        }catch (Exception e){

        }

        if (getActivity() != null) {
            // The search box lives in the activity's layout, not in this fragment's view. Later
            // lines use search without a null check, so the host activity must have a view with
            // this id.
            search = getActivity().findViewById(R.id.search);
        }

        if (container != null){
            // Clears views left in the container before the new root is returned.
            container.removeAllViews();
        }


        if (getActivity() != null) {
            if (getActivity() != null) {
                Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.setTitle("");
                }
            }

        }
        progress = root.findViewById(R.id.progress);
        // Clears any query left from an earlier visit without submitting it, since the second
        // argument is false.
        search.setQuery("", false);


        drawricon = root.findViewById(R.id.dropdown_menu);
        notifiycount = root.findViewById(R.id.notifiycount);
        notification_counter = root.findViewById(R.id.notification_counter);
        profile = root.findViewById(R.id.person);
        billbutton = root.findViewById(R.id.bell);

        drawricon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFragment categoryFragment = new CategoryFragment();
                // getFragmentManager returns null once the fragment is detached, so navigation is
                // skipped then.
                if (getFragmentManager()!=null) {
                    getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, categoryFragment).addToBackStack("category").commit();
                }
            }
        });
        billbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()!=null) {
                    NotificationsFragments notificationsFragment = new NotificationsFragments();
                    getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, notificationsFragment).addToBackStack(null).commit();
                }
            }
        });




        // Filtering runs only on submit; typing alone changes nothing unless the text becomes
        // empty.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                Log.d("quered", "onQueryTextSubmit: ");
                // Set before filtering so the 4-second refresh will not overwrite the results that
                // are about to be shown.
                is_searched = true;
                progress.setVisibility(View.VISIBLE);
                List<Product> newproducts = new ArrayList<>();

                // Pattern.quote makes the query literal, so characters such as "+" or "." are
                // matched as typed. Matching is case-insensitive and partial: the query "usb"
                // matches a product named "USB Cable". Only the random picks in adproducts are
                // searched, not the full product list.
                for (int i = 0; i < adproducts.size(); i++) {


                    Pattern pattern = Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(adproducts.get(i).getName());
                if (matcher.find()) {
                    newproducts.add(adproducts.get(i));
                }


                }
                progress.setVisibility(View.GONE);

                // An empty list is submitted when nothing matches, so the list shows no rows.
                productsAdapter.submitList(newproducts);

                // Hides the keyboard after a search. When nothing has focus, a new View stands in
                // for the focused view.
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    if (view == null) {
                        view = new View(getActivity());
                    }
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Emptying the text shows the random picks again and lets the timed refresh
                // resume. Returning false leaves the SearchView's default handling in place.
                if (s.isEmpty()) {
                    productsAdapter.submitList(adproducts);

                    is_searched = false;
                }
                return false;
            }
        });
        // Closing the search box has the same effect as clearing its text.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                is_searched = false;
                productsAdapter.submitList(adproducts);
                return false;
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), Profile.class);
                startActivity(i);
            }
        });
        // Used for the cart badge observer and for the price updates and deletions in refreshCart.
        cartRepository = new CartRepository(getActivity());


        recyclerView = root.findViewById(R.id.res);
        offer = root.findViewById(R.id.offer);
        productsAdapter = new ProductsAdapter(getContext());
        productsAdapter.setOnProductListener(this);


        Toolbar toolbarlat = null;
        if (getActivity() != null) {
            toolbarlat = getActivity().findViewById(R.id.toolbar);
        }

        // The root must be focusable and hold focus for Back key events to reach its key listener.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP shows one dialog per press instead of one for the
                // key-down and another for the key-up. The dialog asks whether to leave the app;
                // "yes" finishes the activity and "no" closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("هل تريد الخروج من التطبيق");
                    builder.setPositiveButton("نعم",
                            (dialog, id) -> {
                                dialog.cancel();
                                getActivity().finish();
                            });
                    builder.setNegativeButton("لا",
                            (dialog, id) -> dialog.cancel());
                    builder.create();
                    builder.show();
                    return true;
                }
                return false;
            }
        });

        // Bound to this fragment's view lifecycle. It mirrors the cart rows into State.carts, shows
        // the row count on the badge, and hides the badge when the cart is empty.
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


        if (toolbarlat!=null) {
            toolbarlat.setVisibility(View.VISIBLE);
        }
        cart = root.findViewById(R.id.cart);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), com.app.utechtechnology.activities.Cart.class);
                startActivity(i);
            }
        });

        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager()!=null) {
                    getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, new OffersFragment()).addToBackStack(null).commit();
                }
            }
        });

        // Ten veiled placeholder rows are added next so the list shows a loading skeleton until
        // getProducts unveils it and submits the real items.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //populate the items
        recyclerView.addVeiledItems(10);


        sliderView = root.findViewById(R.id.imageSlider);
        iv_categories = root.findViewById(R.id.iv_categories);

        iv_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAllproducts();
            }
        });

        // Starts empty; banners are added by addNewItem once getBanners gets a response.
        adapter = new SliderAdapterExample(getActivity());

        sliderView.setSliderAdapter(adapter);

        sliderView.setIndicatorAnimation(IndicatorAnimations.THIN_WORM); //set indicator animation
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(0);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(3); //set scroll delay in seconds
        // With auto-cycling off, the 4-second sliderTask is the only code here that advances the
        // slides.
        sliderView.setAutoCycle(false);

        // Restores the stored notification count from the "count" preferences, defaulting to 0
        // when nothing has been saved.
        State.notifiy_counter = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counter", 0);
        State.notificationNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

                // Shows the notification badge only for positive counts; zero or less hides it.
                if (integer > 0) {
                    notification_counter.setVisibility(View.VISIBLE);
                    notification_counter.setText(String.valueOf(integer));
                } else {
                    notification_counter.setVisibility(View.GONE);
                }
            }
        });

        // Clearing focus keeps the keyboard from opening for the search box when the screen
        // appears.
        search.clearFocus();
        search.setQuery("", false);

        return root;
    }

    /**
     * Replaces the host container with ShopsFragment and adds the transaction to the back stack,
     * so Back returns to this screen.
     */
    private void getAllproducts(){

        ShopsFragment shopsFragment = new ShopsFragment();

        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_fragment, shopsFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }


    /**
     * Prefixes each stored path with the image host to form the slider URL. Clearing bannersPath
     * afterwards keeps a later call from adding the same banners again.
     */
    public void addNewItem() {
        for (int i = 0; i < bannersPath.size(); i++) {
            SliderItem sliderItem = new SliderItem();
            sliderItem.setImageUrl("https://shop-host.example/KM/" + bannersPath.get(i));
            adapter.addItem(sliderItem);
        }

        bannersPath.clear();

    }

    /**
     * Does nothing when no user is signed in, so the list keeps its veiled placeholders. The
     * request is made with the user's type and id, and the response starts the offers fetch, which
     * then drives the cart repricing.
     */
    private void getProducts() {
        if (State.getCurrentUser()!=null) {
            recyclerView.veil();
            Api api = ApiClient.getApiClient().create(Api.class);
            api.getProducts(State.getCurrentUser().getType(), State.getCurrentUser().getId()).enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                    // response.body() is null for a failed HTTP status, so products can be null
                    // from here on.
                    products = response.body();

                    ProductCache productCache = new ProductCache();
                    // The cache is stored with the current time even when products is null.
                    productCache.setDate(System.currentTimeMillis());

                    if (products != null) {

                        // Runs only when products were received; refreshCart reads the products
                        // field when the offers response arrives.
                        getOffers();
                    }

                    productCache.setProducts(products);
                    State.setProductCache(productCache);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    adproducts.clear();
                    randomProducts.clear();
                    // pick up to 10 distinct random products
                    int counter = products == null ? 0 : (products.size() < 10 ? products.size() : 10);
                    for (int i = 0; i < counter; i++) {

                        // A random index can repeat, so an id already picked causes i to be
                        // decremented and the same slot to be drawn again until a new id comes up.
                        if (products!= null && products.size()>i) {
                            int random = new Random().nextInt(products.size());
                            if (!checkifproductexist(products.get(random).getProduct_id(), adproducts)) {
                                adproducts.add(products.get(random));
                                randomProducts.add(products.get(random));
                                searchedproduct.add(products.get(random));
                            } else {
                                i--;
                            }
                        }
                    }


                    // The adapter is attached only here, after data arrives, and unVeil removes
                    // the placeholder rows before the picks are submitted.
                    recyclerView.setAdapter(productsAdapter);
                    recyclerView.unVeil();
                    productsAdapter.submitList(adproducts);



                }

                @Override
                public void onFailure(Call<List<Product>> call, Throwable t) {
                    // The toast text asks the user to check the network connection settings.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Linear search by product id. It returns false for an empty list, so the first pick is always
     * accepted.
     */
    private boolean checkifproductexist(int id, List<Product> products) {

        for (Product product : products) {
            if (product.getProduct_id() == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Brings each stored cart line's price in line with the latest products and offers, and
     * deletes lines whose product is in neither. Types 1 and 3 are priced from w_app_price and
     * agent_sale; every other type uses r_app_price and client_sale. A sale value of -1 means no
     * sale price, so the app price applies. For example, a type 1 user with cart price 100,
     * w_app_price 120 and agent_sale -1 gets the line updated to 120. If the cart LiveData has no
     * value yet, products or offers is null, or no user is signed in any more, nothing is changed
     * or deleted. The offers are matched as products of a copy, so the products list is left as
     * it was.
     */
    private void refreshCart(List<Product> products, List<Offer> offers) {
        boolean exist = false;
        // getValue returns the LiveData's current value without waiting for it, so this is null
        // until the cart query has delivered at least once.
        List<Cart> carts = cartRepository.getAllCarts().getValue();
        if (carts != null && State.getCurrentUser() != null) {
            for (Cart cart : carts) {
                exist = false;

                if (products != null && offers != null) {
                    // Offers become lightweight Product entries that carry only the id and the
                    // price fields for the user's type. A type 4 offer supplies its agent or
                    // client price as the sale value; other offer types set -1 so the offer price
                    // is used.
                    List<Product> all = new ArrayList<>(products);
                    for (Offer offer : offers) {
                        Product product = new Product();
                        product.setProduct_id(offer.getProduct_id());
                        if (State.getCurrentUser().getType() == 1 || State.getCurrentUser().getType() == 3) {
                            product.setW_app_price(offer.getPrice());
                            if (offer.getType() == 4) {
                                product.setAgent_sale(offer.getAgent_price());
                            } else {
                                product.setAgent_sale(-1);
                            }
                        } else {
                            product.setR_app_price(offer.getPrice());
                            if (offer.getType() == 4) {
                                product.setClient_sale(offer.getClient_price());
                            } else {
                                product.setClient_sale(-1);
                            }
                        }
                        all.add(product);
                    }
                    // When a product and an offer share an id, both entries match. The offer comes
                    // later in the list, so its price is the last one written. Example: a type 2
                    // user with product r_app_price 50, client_sale -1 and an offer priced 40 gets
                    // the line set to 50 and then to 40.
                    for (Product product : all) {
                        if (product.getProduct_id() == cart.getProducts_id()) {
                            exist = true;
                            if (State.getCurrentUser().getType() == 1 || State.getCurrentUser().getType() == 3) {
                                if (product.getAgent_sale() == -1) {
                                    if (product.getW_app_price() != cart.getPrice()) {
                                        // The cart object from the LiveData is changed in place
                                        // before updateCart stores it; the update result is
                                        // ignored.
                                        cart.setPrice(product.getW_app_price());
                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onSuccess(String message) {

                                            }

                                            @Override
                                            public void onError(String message) {

                                            }
                                        });
                                    }
                                } else {
                                    if (product.getAgent_sale() != cart.getPrice()) {
                                        cart.setPrice(product.getAgent_sale());
                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onSuccess(String message) {

                                            }

                                            @Override
                                            public void onError(String message) {

                                            }
                                        });
                                    }
                                }
                            } else {
                                if (product.getClient_sale() == -1) {
                                    if (product.getR_app_price() != cart.getPrice()) {
                                        cart.setPrice(product.getR_app_price());
                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onSuccess(String message) {

                                            }

                                            @Override
                                            public void onError(String message) {

                                            }
                                        });
                                    }
                                } else {
                                    if (product.getClient_sale() != cart.getPrice()) {
                                        cart.setPrice(product.getClient_sale());
                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onSuccess(String message) {

                                            }

                                            @Override
                                            public void onError(String message) {

                                            }
                                        });
                                    }
                                }
                            }


                        }
                    }

                    // A line whose product id matched no product and no offer is removed from the
                    // stored cart.
                    if (!exist) {
                        //Delet the item from the cart.
                        deletfromCart(cart);
                    }
                }
            }
        }
    }

    /**
     * Skipped when no user is signed in. On failure nothing is retried and the cart is not
     * repriced.
     */
    private void getOffers() {
        if (State.getCurrentUser()!=null) {
            Api api = ApiClient.getApiClient().create(Api.class);
            api.getOffers(State.getCurrentUser().getType()).enqueue(new Callback<List<Offer>>() {
                @Override
                public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                    // May be null on an HTTP error, in which case refreshCart changes nothing.
                    offerList = response.body();
                    refreshCart(products, offerList);
                }

                @Override
                public void onFailure(Call<List<Offer>> call, Throwable t) {

                }
            });
        }
    }

    /**
     * The outcome of the delete is ignored; the cart badge observer reflects the change once the
     * stored cart changes.
     */
    private void deletfromCart(Cart cart) {
        cartRepository.deleteCart(cart, new DBResponse() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    //Ads
    private void getBanners() {
        // addNewItem is called even when the body is null, in which case there are no paths and
        // nothing is added.
        Api api = ApiClient.getApiClient().create(Api.class);
        api.get_banners().enqueue(new Callback<List<Banners>>() {
            @Override
            public void onResponse(Call<List<Banners>> call, Response<List<Banners>> response) {
                List<Banners> banners = response.body();
                if (banners != null) {
                    for (int i = 0; i < banners.size(); i++) {
                        bannersPath.add(banners.get(i).getPath());
                    }
                }
                addNewItem();
            }

            @Override
            public void onFailure(Call<List<Banners>> call, Throwable t) {

            }
        });
    }


    @Override
    public void onProductClick(Product product) {

        if (getFragmentManager() != null) {
            ProductView productView = new ProductView();
            Bundle bundle = new Bundle();
            bundle.putString("file", product.getFile_des());
            bundle.putInt("id", product.getProduct_id());
            bundle.putString("name", product.getName());
            bundle.putString("des", product.getDes());
            // Assumes a signed-in user. Type 2 users are shown the r_app_price; every other type
            // gets the w_app_price. Both sale values are passed so the product screen can decide
            // which one applies.
            if (State.getCurrentUser().getType() == 2)
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            else
                bundle.putString("price", String.valueOf(product.getW_app_price()));
            bundle.putString("image", product.getImage());
            bundle.putDouble("agent_sale", product.getAgent_sale());
            bundle.putDouble("client_sale", product.getClient_sale());
            productView.setArguments(bundle);
            // Added to the back stack under "name", so Back returns to this screen.
            getFragmentManager().beginTransaction().addToBackStack("name").replace(R.id.nav_host_fragment, productView).commit();



        }
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Any Back key action, down or up, shows the exit dialog and is consumed by returning
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("هل تريد الخروج من التطبيق");
            builder.setPositiveButton("نعم",
                    (dialog, id) -> {
                        dialog.cancel();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    });
            builder.setNegativeButton("لا",
                    (dialog, id) -> dialog.cancel());
            builder.create();
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * Keeps the same random picks but swaps in the fresh server objects for them, so prices and
     * sale values stay current. Example: with picks 7, 3, 9 and a response holding only 3 and 9,
     * the list shows 3 then 9. The order follows randomProducts, and picks missing from the
     * response are dropped.
     */
    private void updateProducts() {

        Log.d("updatesearched", "updateProducts: " + is_searched);
        if (State.getCurrentUser()!=null) {
            Api api = ApiClient.getApiClient().create(Api.class);
            api.getProducts(State.getCurrentUser().getType(), State.getCurrentUser().getId()).enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {

                    List<Product> currentproducts = response.body();
                    ProductCache productCache = new ProductCache();
                    productCache.setDate(System.currentTimeMillis());
                    // While search results are shown, the response is dropped entirely, so the
                    // cache is not updated either.
                    if (!is_searched) {
                        if (currentproducts != null) {
                            randomadproducts.clear();
                            productCache.setProducts(currentproducts);
                            State.setProductCache(productCache);
                            for (Product product : randomProducts) {
                                for (Product currentproduct : currentproducts) {
                                    if (product.getProduct_id() == currentproduct.getProduct_id()) {
                                        randomadproducts.add(currentproduct);
                                        break;
                                    }
                                }
                            }
                            productsAdapter.submitList(randomadproducts);
                        }

                    }

                }

                @Override
                public void onFailure(Call<List<Product>> call, Throwable t) {

                }
            });
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * From API 23 the write permission is granted at runtime and must be checked; older versions
     * grant it at install, so true is returned.
     */
    private boolean checkWritePremission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, whatever the request code. When it is granted, the app
        // package at applink is downloaded into the public Downloads folder under a fixed file
        // name, and a notification appears while it runs and after it completes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(applink));
            request.setDescription("Downloading ");
            request.setTitle("تحديث التطبيق");
            request.setAllowedOverMetered(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SilverStarApp.apk");

            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        }
    }
}
