/*
 * Tests the home screen with a client sign-in: its ten products and search, the cart badge, the
 * update dialog, the exit question, the drawer's rows, and how cart prices and log-out behave
 * while server answers are pending. Several tests hold the server's lock while the screen starts.
 * The server cannot answer until the lock is released, so the screen reaches a known state, such
 * as its cart badge, before any answer arrives. cart seeds rows at price 1, so a later change in a
 * row's price can only come from offer or product answers.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.adapters.ProductsAdapter;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.fragments.ContactusFragment;
import com.app.utechtechnology.fragments.HomeFragment;
import com.app.utechtechnology.fragments.MyPortifilio;
import com.app.utechtechnology.fragments.Myorders;
import com.app.utechtechnology.fragments.NotificationsFragments;
import com.app.utechtechnology.fragments.PrivacyFragment;
import com.app.utechtechnology.fragments.ShopsFragment;
import com.app.utechtechnology.fragments.SuggestFragment;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skydoves.androidveil.VeilRecyclerFrameView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.OkHttpClient;

public class HomeTest extends AppTest {
    /**
     * A database callback that drops both success and error, for seeding and cleanup where the
     * result is waited on some other way.
     */
    private static final DBResponse IGNORE = new DBResponse() {
        public void onSuccess(String message) {
        }

        public void onError(String error) {
        }
    };

    private HomeActivity home() throws Exception {
        signIn("963944333444", "123456");
        return start(HomeActivity.class);
    }

    private static List<Product> shown(HomeActivity home) {
        // On home, R.id.res is a veil frame wrapping the real RecyclerView.
        RecyclerView list = ((VeilRecyclerFrameView) home.findViewById(R.id.res)).getRecyclerView();
        // The list's adapter is only a ProductsAdapter once products have been shown.
        waitFor(() -> list.getAdapter() instanceof ProductsAdapter);
        return ((ProductsAdapter) list.getAdapter()).getCurrentList();
    }

    private static AlertDialog dialog() {
        // Waits because the dialog appears only after a server answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeShowsTenProductsAndSearchFiltersThem() throws Exception {
        HomeActivity home = home();
        // Ten products, and no dialog since the seeded server version is not newer.
        waitFor(() -> shown(home).size() == 10);
        // The seeded server version is 2: no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
        List<Product> ten = shown(home);
        SearchView search = home.findViewById(R.id.search);
        search.setQuery(ten.get(3).getName(), true);
        // Searching the fourth product's exact name leaves one row with that product's id.
        waitFor(() -> shown(home).size() == 1);
        assertEquals(ten.get(3).getProduct_id(), shown(home).get(0).getProduct_id());
        // Emptying the query brings the ten back.
        search.setQuery("", false);
        waitFor(() -> shown(home).size() == 10);
    }

    @Test
    public void cartBadgeShowsNumberOfCartRows() throws Exception {
        CartRepository carts = new CartRepository(RuntimeEnvironment.getApplication());
        carts.deleteAll(IGNORE);
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.notifiycount);
        // With an empty cart the badge is hidden rather than showing 0.
        waitFor(() -> badge.getVisibility() == View.GONE);
        carts.insertCart(1, 1600000, "a", "", IGNORE);
        carts.insertCart(2, 2850000, "b", "", IGNORE);
        // Two inserted rows make the badge show "2" and become visible.
        waitFor(() -> "2".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);
        carts.deleteAll(IGNORE);
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() throws Exception {
        JsonObject app = server.data().getAsJsonObject("app");
        synchronized (server) {
            // A server version above the seeded 2 makes home show the update dialog with the
            // server's message.
            app.addProperty("version", "3");
        }
        try {
            HomeActivity home = home();
            AlertDialog dialog = dialog();
            assertEquals(app.get("message").getAsString(), message(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button opens the server's store link with ACTION_VIEW.
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(app.get("play_store").getAsString(), store.getDataString());
        } finally {
            synchronized (server) {
                app.addProperty("version", "2");
            }
        }
    }

    @Test
    public void backOnHomeAsksBeforeExit() throws Exception {
        HomeActivity home = home();
        View root = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView();
        // The back key is sent to the home fragment's root view as a key-up event.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = dialog();
        assertEquals("هل تريد الخروج من التطبيق", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the exit question finishes the activity.
        waitFor(home::isFinishing);
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        HomeActivity home = home();
        // Drawer rows and the screens they should open are paired by index in the two arrays. The
        // loop ends on the home row, so going back to the home screen is checked as well.
        int[] rows = {R.id.shop, R.id.order, R.id.notification, R.id.agents, R.id.contact_us, R.id.privacy,
                R.id.suggest, R.id.home};
        Class<?>[] screens = {ShopsFragment.class, Myorders.class, NotificationsFragments.class, MyPortifilio.class,
                ContactusFragment.class, PrivacyFragment.class, SuggestFragment.class, HomeFragment.class};
        for (int i = 0; i < rows.length; i++) {
            Class<?> screen = screens[i];
            home.findViewById(rows[i]).performClick();
            waitFor(() -> {
                Fragment now = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                return screen.isInstance(now) && now.isResumed();
            });
        }
    }

    private static LiveData<List<Cart>> cart(CartRepository carts, int... products) {
        carts.deleteAll(IGNORE);
        for (int product : products) {
            // Every row gets price 1 and an empty name and image text.
            carts.insertCart(product, 1, "", "", IGNORE);
        }
        LiveData<List<Cart>> rows = carts.getAllCarts();
        // An always-active observer keeps the LiveData value current; the wait then holds until
        // every seeded row is present.
        rows.observeForever(list -> {
        });
        waitFor(() -> rows.getValue() != null && rows.getValue().size() == products.length);
        return rows;
    }

    /** Waits, while the caller holds the server, until the home screen has its cart rows. */
    private static void holding(Fragment home, int rows) {
        // The fragment's badge showing the row count means home has read the cart rows before any
        // server answer.
        waitFor(() -> home.getView() != null && String.valueOf(rows)
                .contentEquals(((TextView) home.getView().findViewById(R.id.notifiycount)).getText()));
    }

    @Test
    public void offersRepriceTheCartLeavingProductsAndAnErrorAnswerLeavesIt() throws Exception {
        CartRepository carts = new CartRepository(RuntimeEnvironment.getApplication());
        LiveData<List<Cart>> rows = cart(carts, 3, 1);
        signIn("963944333444", "123456");
        HomeActivity home;
        synchronized (server) {
            home = start(HomeActivity.class);
            // Home starts and reads both cart rows while the server is held, so the answers come
            // only after that.
            holding(home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment), 2);
        }
        // product 3 takes its offer's price, product 1 its client price
        waitFor(() -> rows.getValue().get(0).getPrice() == 1000000 && rows.getValue().get(1).getPrice() == 1600000);
        // The cache still holds just the shop's 11 products; offers are not added to it.
        assertEquals(11, State.getProductCache().getProducts().size());
        JsonArray offers;
        synchronized (server) {
            offers = server.data().remove("offers").getAsJsonArray();
        }
        try {
            HomeFragment again = new HomeFragment();
            synchronized (server) {
                // A fresh home fragment, set up while the server is held, reads the same two rows
                // before its answers come.
                home.setupFragment(again);
                holding(again, 2);
            }
            VeilRecyclerFrameView list = again.getView().findViewById(R.id.res);
            // The adapter is set once the products have answered, which is when the offers are
            // asked for; settle then lets the error answer and its callbacks finish.
            waitFor(() -> list.getRecyclerView().getAdapter() != null); // the offers are asked for
            settle();
        } finally {
            synchronized (server) {
                server.data().add("offers", offers);
            }
        }
        // An offers call answered with an error leaves both rows in the cart.
        assertEquals(2, rows.getValue().size());
        carts.deleteAll(IGNORE);
    }

    @Test
    public void logOutWhileTheOffersAreOnTheirWayLeavesTheCart() throws Exception {
        CartRepository carts = new CartRepository(RuntimeEnvironment.getApplication());
        LiveData<List<Cart>> rows = cart(carts, 3);
        signIn("963944333444", "123456");
        HomeActivity home;
        synchronized (server) {
            home = start(HomeActivity.class);
            holding(home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment), 1);
        }
        // The answers come in; their callbacks wait for the main looper, which does not run here.
        OkHttpClient client = (OkHttpClient) ApiClient.getApiClient().callFactory();
        // Waits for the calls to finish without idling the main looper, so their callbacks stay
        // queued. It gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; client.dispatcher().runningCallsCount() > 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Inside the lock, idling the looper runs the products callback. The offers call it sends
        // cannot be answered until the lock is released.
        synchronized (server) { // the offers call the products answer sends waits here
            RecyclerView list = ((VeilRecyclerFrameView) home.findViewById(R.id.res)).getRecyclerView();
            waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            // Logging out while that offers call waits on the server.
            home.findViewById(R.id.logout).performClick();
        }
        settle();
        assertNull(State.getCurrentUser());
        // The row keeps its seeded price 1, so no offer price was written after log-out.
        assertEquals(1, rows.getValue().get(0).getPrice(), 0);
        carts.deleteAll(IGNORE);
    }

    @Test
    public void logOutBeforeTheProductsAnswerClosesHomeWithoutACrash() throws Exception {
        signIn("963944333444", "123456");
        HomeActivity home;
        synchronized (server) {
            home = start(HomeActivity.class);
            // Logging out straight after start, before the server can answer the products call.
            home.findViewById(R.id.logout).performClick();
        }
        settle();
        // settle lets the late answers and their callbacks run; the test passes as long as they do
        // not crash and the user stays signed out.
        assertNull(State.getCurrentUser());
    }

    @Test
    public void searchWithNoProductsHidesTheSpinner() throws Exception {
        JsonArray products;
        synchronized (server) {
            // Without "products" the home screen's products call gets an error answer.
            products = server.data().remove("products").getAsJsonArray();
        }
        HomeActivity home;
        try {
            home = home();
            // shown returns once the list has its adapter, which happens only after the error
            // answer is in.
            shown(home); // the error answer is in
        } finally {
            synchronized (server) {
                server.data().add("products", products);
            }
        }
        ((SearchView) home.findViewById(R.id.search)).setQuery("شاشة", true);
        View screen = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView();
        // A search over no products must leave the spinner hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }
}
