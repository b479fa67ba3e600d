/*
 * Tests the My orders screen using orders that the test itself appends to the server's "orders"
 * array for a user created before each test. Every appended order is recorded in added and removed
 * after the test. order builds a one-product order placed a given number of hours ago, since
 * whether cancel is enabled depends on an order's status and age. The last test cancels the
 * in-flight get_orders call after the screen is left.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.fragments.Myorders;
import com.app.utechtechnology.models.User;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@Config(qualifiers = "h2000dp")
public class OrdersTest extends AppTest {
    private final List<JsonObject> added = new ArrayList<>();
    /**
     * 900000 plus nanoTime modulo 99999 gives each test instance its own user id, so the list
     * holds only the orders this test adds.
     */
    private final String userId = String.valueOf(900000 + System.nanoTime() % 99999);

    @Before
    public void freshUser() {
        User user = new User("test", "123456", "", 1, 1, 2, "963900000000", "");
        user.setId(userId);
        State.setCurrentUser(user);
    }

    @After
    public void removeOrders() {
        synchronized (server) {
            // Removes the same objects that were appended, leaving the seeded orders in place.
            added.forEach(server.data().getAsJsonArray("orders")::remove);
        }
    }

    /** Stores an order of one product for the user on the server, placed the given hours ago. */
    private JsonObject order(String status, int hoursAgo) {
        synchronized (server) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            // The new id is the last row's order_id plus one; an empty orders array would throw
            // here.
            int id = orders.get(orders.size() - 1).getAsJsonObject().get("order_id").getAsInt() + 1;
            JsonObject product = new JsonObject();
            product.addProperty("order_id", id);
            product.addProperty("name", "فأرة لاسلكية");
            product.addProperty("price", 99000);
            product.addProperty("amount", 3);
            JsonObject order = new JsonObject();
            order.addProperty("order_id", id);
            order.addProperty("user_id", userId);
            order.addProperty("status", status);
            // The total matches price times amount: 99000 × 3 = 297000.
            order.addProperty("price", 297000);
            // The date is written in the server's "yyyy-MM-dd HH:mm:ss" form, so the screen can
            // work out the order's age.
            order.addProperty("date", LocalDateTime.now().minusHours(hoursAgo)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            JsonArray products = new JsonArray();
            products.add(product);
            order.add("products", products);
            orders.add(order);
            added.add(order);
            return order;
        }
    }

    /** Opens My orders and waits until its n rows are laid out. */
    private RecyclerView open(int n) {
        Myorders screen = new Myorders();
        start(HomeActivity.class).setupFragment(screen);
        waitFor(() -> screen.getView() != null);
        RecyclerView list = screen.getView().findViewById(R.id.res);
        // As on the offers screen, the wait covers both the row count and the last holder being
        // laid out.
        waitFor(() -> list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(n - 1) != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOrdersWithProductsAndCancelsARecentOne() {
        JsonObject order = order("pending", 1);
        RecyclerView list = open(1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("pending", text(row, R.id.status));
        assertEquals("297000 ل.س ", text(row, R.id.total));
        RecyclerView products = row.findViewById(R.id.resproducts);
        waitFor(() -> products.getChildCount() == 1);
        View product = products.getChildAt(0);
        // The price text ends in a space, so joining it with another space leaves two spaces
        // before the amount.
        assertEquals("فأرة لاسلكية 99000 ل.س  3", text(product, R.id.name) + " " + text(product, R.id.price) + " " + text(product, R.id.count));

        row.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && "cancelled".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.status)));
        synchronized (server) {
            // The server's own record must now be cancelled; it is read under the lock the server
            // uses.
            assertEquals("cancelled", order.get("status").getAsString());
        }
    }

    @Test
    public void cancelOnlyWithinADayOfAnOpenOrder() {
        // listed newest first
        order("cancelled", 1);
        order("delivered", 2);
        order("pending", 23);
        order("pending", 25);
        RecyclerView list = open(4);
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            enabled.append(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cancel).isEnabled() ? 1 : 0);
        }
        // Rows are newest first: cancelled at 1 hour (0), delivered at 2 hours (0), pending at 23
        // hours (1), pending at 25 hours (0, older than a day).
        assertEquals("0010", enabled.toString());
    }

    @Test
    public void listFailingAfterTheUserLeftIsNotShown() {
        Myorders screen = new Myorders();
        HomeActivity home = start(HomeActivity.class);
        // Reaches the OkHttp dispatcher behind the API client, so in-flight calls can be found.
        Dispatcher calls = ((OkHttpClient) ApiClient.getApiClient().callFactory()).dispatcher();
        // Holding the server's lock keeps get_orders unanswered while the screen is left.
        synchronized (server) {
            home.setupFragment(screen);
            waitFor(() -> screen.getView() != null);
            screen.getView().findViewById(R.id.back).performClick();
            waitFor(() -> screen.getActivity() == null);
            // the connection drops before the server answers
            Stream.concat(calls.runningCalls().stream(), calls.queuedCalls().stream())
                    .filter(call -> call.request().url().encodedPath().endsWith("get_orders.php"))
                    .forEach(okhttp3.Call::cancel);
        }
        // Runs the failure callback; the test passes only if it shows nothing and throws nothing
        // after the fragment has detached.
        settle();
    }
}
