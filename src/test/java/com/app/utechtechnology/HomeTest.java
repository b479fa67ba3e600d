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
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.adapters.ProductsAdapter;
import com.app.utechtechnology.data.CartRepository;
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
import com.google.gson.JsonObject;
import com.skydoves.androidveil.VeilRecyclerFrameView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HomeTest extends AppTest {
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
        RecyclerView list = ((VeilRecyclerFrameView) home.findViewById(R.id.res)).getRecyclerView();
        waitFor(() -> list.getAdapter() instanceof ProductsAdapter);
        return ((ProductsAdapter) list.getAdapter()).getCurrentList();
    }

    private static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeShowsTenProductsAndSearchFiltersThem() throws Exception {
        HomeActivity home = home();
        waitFor(() -> shown(home).size() == 10);
        // The seeded server version is 2: no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
        List<Product> ten = shown(home);
        SearchView search = home.findViewById(R.id.search);
        search.setQuery(ten.get(3).getName(), true);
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
        waitFor(() -> badge.getVisibility() == View.GONE);
        carts.insertCart(1, 1600000, "a", "", IGNORE);
        carts.insertCart(2, 2850000, "b", "", IGNORE);
        waitFor(() -> "2".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);
        carts.deleteAll(IGNORE);
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() throws Exception {
        JsonObject app = server.data().getAsJsonObject("app");
        synchronized (server) {
            app.addProperty("version", "3");
        }
        try {
            HomeActivity home = home();
            AlertDialog dialog = dialog();
            assertEquals(app.get("message").getAsString(), message(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = dialog();
        assertEquals("هل تريد الخروج من التطبيق", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        HomeActivity home = home();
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
}
