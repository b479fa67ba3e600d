/*
 * Tests the cart screen against the stub server. Each test signs in, seeds the local cart database
 * through fill, opens Cart and waits for rows, totals or refreshed prices to show. Tests that
 * change the server's data do so while holding the server's lock, and put the saved data back in a
 * finally block. prices reads what the laid-out rows show, and openRefreshing waits until the
 * screen's refresh has replaced the shared product cache. Placed orders are checked in the
 * server's own data.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.Cart;
import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.cache.ProductCache;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 2000dp-tall screen. prices reads only rows that have view holders, so rows the screen never
 * lays out would show as "?".
 */
@Config(qualifiers = "h2000dp")
public class CartTest extends AppTest {

    /** Empties the local cart, then stores rows of (product id, price) pairs. */
    private static void fill(int... rows) {
        CartRepository repo = new CartRepository(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous callback count the callbacks; each delete or
        // insert reports once.
        int[] done = {0};
        DBResponse counted = new DBResponse() {
            public void onError(String error) {
                throw new AssertionError(error);
            }

            public void onSuccess(String response) {
                done[0]++;
            }
        };
        // Deleting first means the cart holds only the rows given here, whatever an earlier test
        // left behind.
        repo.deleteAll(counted);
        for (int i = 0; i < rows.length; i += 2) {
            // Arguments come in pairs, even index the product id and odd index its price; the id's
            // text goes in as the third argument.
            repo.insertCart(rows[i], rows[i + 1], String.valueOf(rows[i]), "", counted);
        }
        // One callback per insert plus one for the delete: fill(1, 1480000, 7, 210000) waits for
        // 3, and fill() waits for just the delete.
        waitFor(() -> done[0] == rows.length / 2 + 1);
    }

    /** The prices the laid-out rows show, digits only, comma separated. */
    private static String prices(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A row without a view holder gives "?", so a waitFor comparing against an exact
            // string keeps retrying until every row is bound. A price such as "1480000 ل.س "
            // becomes "1480000".
            shown.append(i > 0 ? "," : "").append(row == null ? "?"
                    : ((TextView) row.itemView.findViewById(R.id.price)).getText().toString().replaceAll("\\D", ""));
        }
        return shown.toString();
    }

    /** Opens the cart and waits for its first refresh, which only starts watching the rows. */
    private RecyclerView openRefreshing() {
        ProductCache before = State.getProductCache();
        RecyclerView list = start(Cart.class).findViewById(R.id.recycler);
        // Compares references. The refresh counts as done only once State holds a different cache
        // object from the one captured before the screen started.
        waitFor(() -> State.getProductCache() != before);
        return list;
    }

    @Test
    public void rowsChangeTotalAndOrderIsStored() throws Exception {
        signIn("963955555666", "pass1234");
        fill(1, 1480000, 7, 210000);
        Cart cart = start(Cart.class);
        RecyclerView list = cart.findViewById(R.id.recycler);
        TextView total = cart.findViewById(R.id.totalprice);
        waitFor(() -> prices(list).equals("1480000,210000"));
        // The total is the sum of the seeded prices at count one: 1480000 + 210000 = 1690000.
        assertEquals("1690000 ل.س ", total.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick();
        // One plus on the first row doubles product 1: 2 × 1480000 + 210000 = 3170000.
        waitFor(() -> total.getText().toString().equals("3170000 ل.س "));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.minus).performClick();
        waitFor(() -> total.getText().toString().equals("1690000 ل.س "));
        // Deleting the second row, product 7, leaves 1480000 as the whole total.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1480000 ل.س ", total.getText().toString());

        cart.findViewById(R.id.order).performClick();
        // A stored order empties the local cart, and Cart then starts HomeActivity with action
        // "update".
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("update", next.getStringExtra("action"));
        // The server's data is read and changed only under the server's lock.
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            // Orders are appended, so the last one is the order just placed.
            JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
            assertEquals("3", order.get("user_id").getAsString());
            assertEquals(1480000, order.get("price").getAsInt());
            JsonObject row = order.getAsJsonArray("products").get(0).getAsJsonObject();
            // The one row left goes out as name "1" with amount 1.
            assertEquals("1 1", row.get("name").getAsString() + " " + row.get("amount").getAsString());
        }
    }

    @Test
    public void refreshTakesNewPriceAndDropsGoneProduct() throws Exception {
        signIn("963933111222", "123456");
        fill(2, 2650000, 10, 48000);
        JsonArray saved;
        synchronized (server) {
            // A deep copy, so the changes made below do not reach the saved array that the finally
            // block puts back.
            saved = server.data().getAsJsonArray("products").deepCopy();
            JsonArray products = server.data().getAsJsonArray("products");
            // product 2 costs agents less now, product 10 is gone
            products.get(1).getAsJsonObject().addProperty("w_app_price", 2600000);
            products.get(9).getAsJsonObject().addProperty("visible", 0);
        }
        try {
            RecyclerView list = openRefreshing();
            // Only product 2 is left, at its new price; product 10's row is gone.
            waitFor(() -> prices(list).equals("2600000"));
        } finally {
            synchronized (server) {
                server.data().add("products", saved);
            }
        }
    }

    @Test
    public void plusOnLastRowAfterRefreshDroppedARowAboveIt() throws Exception {
        signIn("963933111222", "123456");
        fill(1, 1480000, 10, 48000, 7, 210000);
        JsonArray saved;
        synchronized (server) {
            saved = server.data().getAsJsonArray("products").deepCopy();
            server.data().getAsJsonArray("products").get(9).getAsJsonObject().addProperty("visible", 0);
        }
        try {
            RecyclerView list = openRefreshing();
            // as a frame may: the rows are laid out again before the list's diff comes back
            Cart.carts.observe((Cart) list.getContext(), rows -> list.scrollBy(0, 0));
            waitFor(() -> prices(list).equals("1480000,210000"));
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add).performClick();
            // Product 7 is now the second row; a plus gives 1480000 + 2 × 210000 = 1900000.
            waitFor(() -> Cart.totalprice.getText().toString().equals("1900000 ل.س "));
        } finally {
            synchronized (server) {
                server.data().add("products", saved);
            }
        }
    }

    @Test
    public void refreshPricesByUserTypeSaleAndOffer() throws Exception {
        // products 1 (no sale), 8 (sale), 3 (sale, then a type 1 offer), 5 (sale, then a type 4 offer)
        String[][] users = {{"963933111222", "123456", "1480000,85000,1000000,9400000"},
                {"963944333444", "123456", "1600000,99000,1000000,9900000"}};
        for (String[] user : users) {
            signIn(user[0], user[1]);
            // Every row is seeded at price 1, so any other shown price can only come from the
            // refresh.
            fill(1, 1, 8, 1, 3, 1, 5, 1);
            RecyclerView list = openRefreshing();
            // The same four products end up priced differently for the agent sign-in and the
            // client sign-in; product 3's offer prices it at 1000000 for both.
            waitFor(() -> prices(list).equals(user[2]));
            // the offers the refresh priced by are not products of the shop
            for (Product product : State.getProductCache().getProducts()) {
                assertNotNull(product.getName());
            }
        }
    }

    @Test
    public void orderAnsweredWithAnErrorKeepsTheCart() throws Exception {
        signIn("963955555666", "pass1234");
        fill(1, 1480000);
        Cart cart = start(Cart.class);
        RecyclerView list = cart.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        JsonElement orders;
        synchronized (server) {
            // Without an "orders" entry the server answers the order call with an error.
            orders = server.data().remove("orders");
        }
        try {
            cart.findViewById(R.id.order).performClick();
            // The progress view is hidden once the answer has been handled; the order button must
            // then be usable again and the row kept.
            waitFor(() -> cart.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertTrue(cart.findViewById(R.id.order).isEnabled());
            assertEquals(1, list.getAdapter().getItemCount());
            assertNull(shadowOf(cart).getNextStartedActivity());
        } finally {
            synchronized (server) {
                server.data().add("orders", orders);
            }
            // Empties the local cart again; with no pairs it waits for the delete alone.
            fill();
        }
    }

    @Test
    public void refreshWithoutOffersKeepsTheRows() throws Exception {
        signIn("963933111222", "123456");
        fill(1, 1480000, 7, 210000);
        JsonElement offers;
        synchronized (server) {
            // With no "offers" entry the offers call gets an error answer.
            offers = server.data().remove("offers");
        }
        try {
            RecyclerView list = openRefreshing();
            ProductCache first = State.getProductCache();
            // the second refresh has the rows to price
            waitFor(() -> State.getProductCache() != first);
            settle();
            // Both seeded rows survive a refresh whose offers call failed.
            assertEquals(2, list.getAdapter().getItemCount());
        } finally {
            synchronized (server) {
                server.data().add("offers", offers);
            }
            fill();
        }
    }
}
