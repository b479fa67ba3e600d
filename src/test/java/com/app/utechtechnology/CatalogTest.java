/*
 * Tests the catalog side of the home screen: the shop list and its search, the category list,
 * product pages with their prices, cart buttons, sharing and the PDF download, and the shop's
 * periodic refresh. home signs in and starts HomeActivity. list waits until the shared R.id.res
 * view holds an adapter of the wanted type and size, then lays it out so getChildAt returns rows.
 * open chains those waits from the categories button to a product page and returns that page's
 * view.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.adapters.CategoryAdapter;
import com.app.utechtechnology.adapters.ProductsAdapter;
import com.app.utechtechnology.cache.ProductCache;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.fragments.CategoryFragment;
import com.app.utechtechnology.fragments.ProductView;
import com.app.utechtechnology.fragments.ShopsFragment;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class CatalogTest extends AppTest {
    /**
     * Two stub-server sign-ins that see different prices; both use the password "123456".
     */
    private static final String CLIENT = "963944333444", AGENT = "963933111222";

    private HomeActivity home(String phone) throws Exception {
        signIn(phone, "123456");
        return start(HomeActivity.class);
    }

    private static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static RecyclerView list(HomeActivity home, Class<?> adapter, int size) {
        // The same view id is reused by different screens, so the wait checks both the adapter
        // type and the item count before the list is used.
        waitFor(() -> home.findViewById(R.id.res) instanceof RecyclerView list
                && adapter.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() == size);
        RecyclerView list = home.findViewById(R.id.res);
        // Measuring and laying out at 1080×5000 gives the list child views, which the tests click
        // by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static List<Product> products(RecyclerView list) {
        return ((ProductsAdapter) list.getAdapter()).getCurrentList();
    }

    /** Opens a product of the first category (1, 2, 3) through the categories button. */
    private static View open(HomeActivity home, int row) {
        home.findViewById(R.id.dropdown_menu).performClick();
        // The first category's products are 1, 2 and 3, so row 0 opens product 1 and row 2 opens
        // product 3.
        list(home, CategoryAdapter.class, 3).getChildAt(0).performClick();
        list(home, ProductsAdapter.class, 3).getChildAt(row).performClick();
        // Waits for the page to be resumed as well, so its view exists and its clicks are handled.
        waitFor(() -> screen(home) instanceof ProductView && screen(home).isResumed());
        return screen(home).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void shopListsAllProductsSearchesAndRefreshes() throws Exception {
        HomeActivity home = home(CLIENT);
        home.findViewById(R.id.shop).performClick();
        waitFor(() -> screen(home) instanceof ShopsFragment);
        // The shop lists all 11 products.
        RecyclerView list = list(home, ProductsAdapter.class, 11);
        SearchView search = home.findViewById(R.id.search);
        search.setQuery("لاسلكية", true);
        // A submitted query narrows the list to 2 products, the first of them product 7; an empty
        // query restores all 11.
        assertEquals(7, products(list(home, ProductsAdapter.class, 2)).get(0).getProduct_id());
        search.setQuery("", false);
        list(home, ProductsAdapter.class, 11);
        // Index 10 is the eleventh product, the last row in the shop list.
        JsonObject cable = server.data().getAsJsonArray("products").get(10).getAsJsonObject();
        String name = cable.get("name").getAsString();
        synchronized (server) {
            cable.addProperty("name", "كابل HDMI جديد");
        }
        try {
            // The shop list picks up the server's new name on a later refresh, without any user
            // action.
            waitFor(() -> products(list).get(10).getName().equals("كابل HDMI جديد"));
        } finally {
            synchronized (server) {
                cable.addProperty("name", name);
            }
        }
    }

    @Test
    public void categoryTapShowsItsProductsAndProductTapOpensIt() throws Exception {
        HomeActivity home = home(CLIENT);
        home.findViewById(R.id.dropdown_menu).performClick();
        waitFor(() -> screen(home) instanceof CategoryFragment);
        list(home, CategoryAdapter.class, 3).getChildAt(1).performClick();
        RecyclerView laptops = list(home, ProductsAdapter.class, 3);
        // The second category opens with its own title and its 3 products, starting with product
        // 4.
        assertEquals("حواسب محمولة", ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals(4, products(laptops).get(0).getProduct_id());
        // Tapping the third row opens that product's page.
        laptops.getChildAt(2).performClick();
        waitFor(() -> screen(home) instanceof ProductView && screen(home).isResumed());
        assertEquals("حاسب محمول أسوس", text(screen(home).getView(), R.id.name));
    }

    @Test
    public void productPriceFollowsUserTypeAndSale() throws Exception {
        HomeActivity client = home(CLIENT);
        View plain = open(client, 0);
        // Product 1 for a client: a single price, with the new-price view hidden.
        assertEquals("1600000 ل.س ", text(plain, R.id.price));
        assertEquals(View.GONE, plain.findViewById(R.id.new_price).getVisibility());
        View sale = open(client, 2);
        assertEquals("1090000 ل.س ", text(sale, R.id.new_price));
        assertEquals(View.GONE, sale.findViewById(R.id.pdf).getVisibility());
        // Product 3 is on sale. Its old price is struck through next to the new price, and its PDF
        // button is hidden.
        assertTrue((((TextView) sale.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        HomeActivity agent = home(AGENT);
        // The agent sees product 1 at 1480000 instead of 1600000, and product 3 at 1050000 reduced
        // to 980000.
        assertEquals("1480000 ل.س ", text(open(agent, 0), R.id.price));
        sale = open(agent, 2);
        assertEquals("1050000 ل.س ", text(sale, R.id.price));
        assertEquals("980000 ل.س ", text(sale, R.id.new_price));
    }

    @Test
    public void addToCartThenCountChangesTheRow() throws Exception {
        CartRepository repository = new CartRepository(RuntimeEnvironment.getApplication());
        repository.deleteAll(new DBResponse() {
            public void onSuccess(String message) {
            }

            public void onError(String error) {
            }
        });
        LiveData<List<Cart>> rows = repository.getAllCarts();
        // An observer that is always active keeps the LiveData updating, so getValue follows the
        // database without an activity lifecycle.
        rows.observeForever(carts -> {
        });
        waitFor(() -> rows.getValue() != null && rows.getValue().isEmpty());
        View product = open(home(CLIENT), 2);
        // Product 3 for a client, whose sale price 1090000 becomes the row's price.
        product.findViewById(R.id.add).performClick();
        // The header badge shares the screen's cart rows, which the count buttons use.
        waitFor(() -> text(product, R.id.notifiycount).equals("1") && rows.getValue().size() == 1);
        assertEquals(View.VISIBLE, product.findViewById(R.id.ly_item_counter).getVisibility());
        Cart row = rows.getValue().get(0);
        assertEquals(3, row.getProducts_id());
        assertEquals(1090000, row.getPrice(), 0);
        // A second add keeps one row: a row added after it shows that its write would be in.
        product.findViewById(R.id.add).performClick();
        // Product 99 is inserted right after the second add. Once it shows up as the last row,
        // that add's write has gone through too.
        repository.insertCart(99, 1, "x", "", new DBResponse() {
            public void onSuccess(String message) {
            }

            public void onError(String error) {
            }
        });
        waitFor(() -> rows.getValue().get(rows.getValue().size() - 1).getProducts_id() == 99);
        // Two rows, product 3 and product 99, so the second add did not make a new row for product
        // 3.
        assertEquals(2, rows.getValue().size());
        product.findViewById(R.id.ib_add).performClick();
        product.findViewById(R.id.ib_add).performClick();
        // Two presses on the counter's plus raise the count from 1 to 3.
        waitFor(() -> rows.getValue().get(0).getCount() == 3);
        for (int i = 0; i < 4; i++) {
            product.findViewById(R.id.ib_remove).performClick();
        }
        // Four presses on minus from 3 stop at 0 instead of going negative, both on screen and in
        // the stored row.
        assertEquals("0", text(product, R.id.tv_counter));
        waitFor(() -> rows.getValue().get(0).getCount() == 0);
    }

    @Test
    public void shareAndPdfDownload() throws Exception {
        HomeActivity home = home(CLIENT);
        View product = open(home, 0);
        assertEquals(View.VISIBLE, product.findViewById(R.id.pdf).getVisibility());
        product.findViewById(R.id.share).performClick();
        // Share sends a chooser wrapping an ACTION_SEND whose text ends with the product id, here
        // id=1.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=1"));

        product.findViewById(R.id.pdf).performClick();
        // The PDF button first asks for storage permission with request code 111. Granting it by
        // hand makes the screen queue exactly one download of the product's file.
        assertEquals(111, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager downloads = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://downloads.example/KM/files/p1.pdf",
                shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void shopSearchesBeforeAnyProductCacheAndAfterAnErrorAnswer() throws Exception {
        signIn(CLIENT, "123456");
        // The cache is kept so it can be put back at the end of the test.
        ProductCache cache = State.getProductCache();
        JsonArray products;
        synchronized (server) {
            // Without "products" the server answers product calls with an error.
            products = server.data().remove("products").getAsJsonArray();
        }
        OkHttpClient client = (OkHttpClient) ApiClient.getApiClient().callFactory();
        AtomicInteger answered = new AtomicInteger();
        HomeActivity home;
        SearchView search;
        try {
            // Holding the server's lock keeps it from answering. The shop therefore opens and is
            // searched while the product cache is still null.
            synchronized (server) { // nothing has answered yet, so there is no product cache
                State.setProductCache(null);
                home = start(HomeActivity.class);
                home.findViewById(R.id.shop).performClick();
                waitFor(() -> screen(home) instanceof ShopsFragment && screen(home).isResumed());
                search = home.findViewById(R.id.search);
                search.setQuery("لاسلكية", true);
                search.setQuery("", false);
            }
            // the shop's refresh gets an error answer, then a search still runs
            waitFor(() -> client.dispatcher().runningCallsCount() == 0);
            // The idle callback fires each time the dispatcher runs out of calls, so the count
            // rises only when a later call, the shop's refresh, has got its error answer.
            client.dispatcher().setIdleCallback(answered::incrementAndGet);
            waitFor(() -> answered.get() > 0);
            // A wait whose condition is true at once still idles the main looper, which runs the
            // error answer's callbacks before the next search.
            waitFor(() -> true);
            search.setQuery("لاسلكية", true);
            search.setQuery("", false);
        } finally {
            client.dispatcher().setIdleCallback(null);
            synchronized (server) {
                server.data().add("products", products);
            }
        }
        // With the products back, a later refresh fills the shop with all 11, and the search again
        // finds 2.
        list(home, ProductsAdapter.class, 11);
        search.setQuery("لاسلكية", true);
        list(home, ProductsAdapter.class, 2);
        State.setProductCache(cache);
    }

    @Test
    public void shopRefreshStopsWithItsViewAndStartsWithTheNext() throws Exception {
        HomeActivity home = home(CLIENT);
        home.findViewById(R.id.shop).performClick();
        RecyclerView list = list(home, ProductsAdapter.class, 11);
        // Reflection reads the fragment's private timer task.
        Field task = ShopsFragment.class.getDeclaredField("productTask");
        task.setAccessible(true);
        // The task belongs to the first shop view, read before that view is replaced by the
        // product page.
        TimerTask first = (TimerTask) task.get(screen(home));
        list.getChildAt(0).performClick();
        waitFor(() -> screen(home) instanceof ProductView && screen(home).isResumed());
        home.getSupportFragmentManager().popBackStack();
        waitFor(() -> screen(home) instanceof ShopsFragment && screen(home).isResumed());
        // cancel() is true only for a task that is still scheduled
        assertFalse(first.cancel());
        assertTrue(((TimerTask) task.get(screen(home))).cancel());
    }
}
