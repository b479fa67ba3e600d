/*
 * Shows the cart rows stored through CartRepository, keeps their prices in line with the server
 * and sends them as one order. A LiveData observer fills the adapter, cartlist and the shown total
 * from the stored rows. The order button sends cartlist and its total, then clears the stored rows
 * once the server accepts. A Timer calls getProducts every four seconds; that caches the products,
 * calls getOffers, which then calls refreshCart to rewrite each row's price from the matching
 * product or offer and delete rows whose product no longer appears. onDestroy cancels the timer so
 * no refresh starts after the screen is gone.
 */
package com.app.utechtechnology.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.adapters.CartAdapter;
import com.app.utechtechnology.cache.ProductCache;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.models.OrderSent;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.models.VertificationResponse;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cart extends AppCompatActivity {
    RecyclerView recycler;
    ImageButton back;
    Animation rightAnimate;
    ImageView empty_cart;
    Button order;
    public static  TextView totalprice;
    TextView cartnum;
    /**
     * Latest rows delivered by the observer. The order button reads this list, so a tap before the
     * first delivery sends an empty cart with a total of 0.
     */
    List<com.app.utechtechnology.data.entities.Cart> cartlist = new ArrayList<>();
    /**
     * Sum of price times count over cartlist. It is recomputed from zero on each observation.
     */
    double price = 0;
    /**
     * Rows delivered to the observer that refreshCart registers; refreshCart does nothing while
     * this is null.
     */
    List<com.app.utechtechnology.data.entities.Cart> allcarts;
    CartRepository cartRepository;
    public static LiveData<List<com.app.utechtechnology.data.entities.Cart>> carts;
    /**
     * Latest product list from the server, or null when a response had no body, which stops the
     * offer step for that round.
     */
    List<Product> products = new ArrayList<>();
    List<Offer> offerList = new ArrayList<>();
    LinearLayout labelprice;
    /**
     * Runs getProducts on its own thread and is cancelled in onDestroy.
     */
    Timer timer = new Timer();
    TimerTask timerTask;
    ProgressBar progressBar;
    CartAdapter cartAdapter = new CartAdapter();
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        back = findViewById(R.id.back);
        order = findViewById(R.id.order);
        rightAnimate = AnimationUtils.loadAnimation(this, R.anim.right_animate1);
        empty_cart = findViewById(R.id.empty_cart);

        cartRepository = new CartRepository(Cart.this.getApplicationContext());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    getProducts();
                }
            };
            // The first refresh runs 3 seconds after creation, then every 4 seconds; schedule
            // throws IllegalStateException if the timer was already cancelled, hence the catch.
            timer.schedule(timerTask, 3000, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This instance replaces the one built from the application context above and is used by
        // the delete and refresh paths.
        cartRepository = new CartRepository(Cart.this);
        labelprice = findViewById(R.id.labelprice);



        // This local repository supplies the LiveData the screen observes and shadows the field
        // for the rest of onCreate, so the deleteAll after an accepted order also goes through
        // this instance.
        CartRepository cartRepository = new CartRepository(Cart.this);
        carts = cartRepository.getAllCarts();
        recycler = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress);
        totalprice = findViewById(R.id.totalprice);
        cartnum = findViewById(R.id.cartnum);
        recycler.setLayoutManager(new LinearLayoutManager(Cart.this));
        cartAdapter = new CartAdapter();
        recycler.setAdapter(cartAdapter);
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled and greyed while the request runs, so a second tap cannot
                // send the same cart twice; each callback below re-enables it.
                order.setEnabled(false);
                order.setBackgroundColor(Color.parseColor("#888888"));
                progressBar.setVisibility(View.VISIBLE);
                // The total is summed from the current rows, e.g. rows at 500 x 2 and 250 x 1 give
                // 1250.0.
                double order_total = 0.0;
                for (int i = 0; i < cartlist.size(); i++) {
                    Log.d("values", String.valueOf(cartlist.get(i).getProducts_id()));
                    order_total += cartlist.get(i).getPrice() * cartlist.get(i).getCount();
                }


                // Integer.parseInt throws NumberFormatException if the user id is not numeric, and
                // that happens before any request is sent.
                ApiClient.getApiClient().create(Api.class).
                        order(new OrderSent(cartlist, Integer.parseInt(State.getCurrentUser().getId()), State.getCurrentUser().getPhone(), order_total)).
                        enqueue(new Callback<VertificationResponse>() {

                            @Override
                            public void onResponse(Call<VertificationResponse> call,
                                                   Response<VertificationResponse> response) {
                                // The button and progress bar are restored first, whatever the
                                // body says.
                                order.setEnabled(true);
                                order.setBackgroundColor(Color.parseColor("#1c75bc"));
                                progressBar.setVisibility(View.GONE);
                                // Only a positive code counts as an accepted order. Any other code,
                                // or no body, just restores the button and keeps the cart as it is.
                                if (response.body() != null && response.body().getCode() > 0) {
                                    Toast.makeText(Cart.this, "تمت الإضافة بنجاح", Toast.LENGTH_SHORT).show();
                                    // HomeActivity starts with action=update. The stored rows are
                                    // then deleted, and the observer below sees the empty list and
                                    // shows the empty-cart state.
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.putExtra("action", "update");
                                    startActivity(intent);

                                    // Both deleteAll callbacks only restore the button; the
                                    // outcome is not shown to the user.
                                    cartRepository.deleteAll(new DBResponse() {
                                        @Override
                                        public void onError(String error) {
                                            order.setBackgroundColor(Color.parseColor("#1c75bc"));
                                            order.setEnabled(true);
                                        }

                                        @Override
                                        public void onSuccess(String doneMessage) {
                                            order.setBackgroundColor(Color.parseColor("#1c75bc"));
                                            order.setEnabled(true);
                                        }
                                    });


                                }

                            }

                            @Override
                            public void onFailure(Call<VertificationResponse> call, Throwable t) {
                                // A network failure leaves the cart untouched. The button ends up
                                // enabled but grey, because the last colour set wins.
                                order.setEnabled(true);
                                order.setBackgroundColor(Color.parseColor("#1c75bc"));
                                progressBar.setVisibility(View.GONE);
                                order.setBackgroundColor(Color.parseColor("#888888"));
                                Log.d("Order", "onResponse: " + t.getMessage());
                                Toast.makeText(Cart.this, "فشلت عملية الإضافة", Toast.LENGTH_SHORT).show();

                            }
                        });

            }
        });
        // Runs on the main thread while the activity is at least started, and again after each
        // change to the stored rows.
        carts.observe(this, new Observer<List<com.app.utechtechnology.data.entities.Cart>>() {
            @Override
            public void onChanged(List<com.app.utechtechnology.data.entities.Cart> carts) {
                // The adapter gets the list and is told to redraw all items; cartlist then points
                // at the same list for the order button.
                cartAdapter.submitList(carts);
                cartAdapter.notifyDataSetChanged();
                cartlist = carts;
                // With no rows, the order button and price label are hidden and the empty-cart
                // image and count are shown and animated instead.
                if (cartlist.size() == 0) {
                    order.setVisibility(View.GONE);
                    labelprice.setVisibility(View.GONE);

                    empty_cart.setVisibility(View.VISIBLE);

                    cartnum.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            rightAnimate.setDuration(2000);

                            cartnum.setAnimation(rightAnimate);

                            // Rotates the empty-cart image from 0 to 45 degrees about its centre
                            // over 1.5 seconds.
                            RotateAnimation anim = new RotateAnimation(0.0f, 45.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setDuration (1500);
                            anim.setInterpolator(new LinearInterpolator());

                            empty_cart.startAnimation(anim);
                        }
                    });
                }
                // The sum is reset before each pass because this runs on every change.
                price = 0;
                for (int i = 0; i < cartlist.size(); i++) {
                    Log.d("values", String.valueOf(cartlist.get(i).getProducts_id()));
                    price += cartlist.get(i).getPrice() * cartlist.get(i).getCount();
                }
                // The cast drops the fraction, so a total of 1250.75 shows as 1250.
                totalprice.setText((int) price + " ل.س ");
            }
        });

    }

    /**
     * Called from the timer thread. enqueue only starts the request, and with Retrofit on Android
     * the callbacks run on the main thread.
     */
    private void getProducts() {

        ApiClient.getApiClient().create(Api.class).getProducts(State.getCurrentUser().getType(), State.getCurrentUser().getId()).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                products = response.body();
                ProductCache productCache = new ProductCache();
                // The cache is stamped and stored in State even when the body is null, in which
                // case the cached list becomes null.
                productCache.setDate(System.currentTimeMillis());
                // Offers are fetched only when products arrived, since refreshCart needs both
                // lists.
                if (products != null)
                    getOffers();
                productCache.setProducts(products);
                State.setProductCache(productCache);
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {

            }
        });
    }

    private void getOffers() {
        // With no current user the offers step is skipped, and no refresh happens this round.
        if (State.getCurrentUser() != null)
            ApiClient.getApiClient().create(Api.class).getOffers(State.getCurrentUser().getType()).enqueue(new Callback<List<Offer>>() {
                @Override
                public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {

                    // A null body skips the refresh this round.
                    offerList = response.body();
                    // The refresh adds the offers to the list it gets, so it gets a copy and the
                    // cached products stay as fetched.
                    if (offerList != null && products != null)
                        refreshCart(new ArrayList<>(products), offerList);
                }

                @Override
                public void onFailure(Call<List<Offer>> call, Throwable t) {

                }
            });
    }

    /**
     * Deletes one stored row and ignores both the success and the error callback. The LiveData
     * observers then see the row disappear.
     */
    private void deletfromCart(com.app.utechtechnology.data.entities.Cart cart) {
        cartRepository.deleteCart(cart, new DBResponse() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String doneMessage) {

            }
        });
    }

    /**
     * Matches every stored row against the server data. For each row it appends the offers to
     * products, scans the whole list for entries with the row's product id and writes their price
     * back. Rows with no match are deleted. The offers are appended once per row, so three rows
     * and two offers add six entries; duplicates carry the same prices, so the result does not
     * change.
     */
    private void refreshCart(List<Product> products, List<Offer> offerList) {
        // Each call registers an observer on the LiveData returned by getAllCarts, and allcarts
        // takes whatever list it last delivered.
        cartRepository.getAllCarts().observe(this, new Observer<List<com.app.utechtechnology.data.entities.Cart>>() {
            @Override
            public void onChanged(List<com.app.utechtechnology.data.entities.Cart> carts) {
                allcarts = carts;
            }
        });

        // Nothing is refreshed or deleted until allcarts holds a list.
        if (allcarts != null) {

            for (com.app.utechtechnology.data.entities.Cart cart : allcarts) {
                boolean contains = false;
                if (products != null) {
                    // offers are appended as products so their prices are matched like any other product
                    for (Offer offer : offerList) {
                        Product product = new Product();
                        product.setProduct_id(offer.getProduct_id());
                        // Users of type 1 or 3 are priced through getW_app_price and
                        // getAgent_sale; every other type goes through getR_app_price and
                        // getClient_sale.
                        if (State.getCurrentUser().getType() == 1 || State.getCurrentUser().getType() == 3) {
                            product.setW_app_price(offer.getPrice());

                            // Only offers of type 4 carry a sale price. Any other type stores -1,
                            // which the matching step reads as no sale price.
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
                        products.add(product);

                    }


                    // Every entry with the row's id is applied in list order, so an offer appended
                    // after its product wins: a product at 100 and an offer at 80 leave the row at
                    // 80.
                    for (Product product : products) {
                        if (product.getProduct_id() == cart.getProducts_id()) {

                            if (State.getCurrentUser().getType() == 1 || State.getCurrentUser().getType() == 3) {
                                // -1 means no sale price, so the plain price is used; otherwise
                                // the sale price replaces it.
                                if (product.getAgent_sale() == -1) {
                                    // The row is written back only when its price differs, so
                                    // unchanged rows cause no database update.
                                    if (product.getW_app_price() != cart.getPrice()) {
                                        cart.setPrice(product.getW_app_price());

                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onError(String errorMessage) {

                                            }

                                            @Override
                                            public void onSuccess(String doneMessage) {

                                            }
                                        });
                                    }
                                } else {
                                    if (product.getAgent_sale() != cart.getPrice()) {
                                        cart.setPrice(product.getAgent_sale());
                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onError(String errorMessage) {

                                            }

                                            @Override
                                            public void onSuccess(String doneMessage) {

                                            }
                                        });
                                    }
                                }

                            } else {

                                // The same -1 rule applies for the other user types, using the
                                // client prices.
                                if (product.getClient_sale() == -1) {

                                    if (product.getR_app_price() != cart.getPrice()) {
                                        cart.setPrice(product.getR_app_price());
                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onError(String errorMessage) {

                                            }

                                            @Override
                                            public void onSuccess(String doneMessage) {

                                            }
                                        });
                                    }
                                } else {
                                    if (product.getClient_sale() != cart.getPrice()) {
                                        cart.setPrice(product.getClient_sale());
                                        cartRepository.updateCart(cart, new DBResponse() {
                                            @Override
                                            public void onError(String errorMessage) {

                                            }

                                            @Override
                                            public void onSuccess(String doneMessage) {

                                            }
                                        });
                                    }

                                }

                            }


                            contains = true;
                        }


                    }
                    // A row whose product id appears in neither the products nor the offers is
                    // removed from the stored cart.
                    if (!contains) {
                        deletfromCart(cart);
                    }

                }

            }
            // The adapter is given the refreshed rows directly, without waiting for the observer.
            cartAdapter.submitList(allcarts);

        }

    }

    @Override
    protected void onDestroy() {
        if (timerTask != null) {
            // cancel returns false when the task was already cancelled; the second call then
            // changes nothing.
            if (!timerTask.cancel())
                timerTask.cancel();
        }
        // Cancelling the timer ends its thread, so no further getProducts call starts after the
        // activity is gone.
        timer.cancel();
        super .onDestroy();

    }
}
