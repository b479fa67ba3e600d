/*
 * Exercises NotificationsService on Firebase data messages. Each test stores a user in the "users"
 * preferences, builds a RemoteMessage whose "type" entry picks the kind of push, and hands it
 * straight to onMessageReceived. It then checks three effects: the notifications held by the
 * shadow NotificationManager, the "counter" value in the "count" preferences, and the static
 * State.openProduct and State.openOffer fields. The later tests start HomeActivity after such a
 * push, or send it an intent, and check which fragment nav_host_fragment then holds, so they
 * depend on the State fields the service left set.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.fragments.Myorders;
import com.app.utechtechnology.fragments.OffersFragment;
import com.app.utechtechnology.fragments.ProductView;
import com.app.utechtechnology.services.NotificationsService;
import com.app.utechtechnology.tools.State;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {

    /**
     * Writes the user with commit, which saves before returning, so a service built right after
     * sees it; the tests use type 1 and type 2 as two user kinds that get different prices from
     * the same payload.
     */
    private static void saveUser(String id, int type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("users", 0).edit()
                .putString("id", id).putInt("type", type).putString("created_at", "2024-01-10 09:30:00").commit();
    }

    /**
     * Puts "type" first, then reads the varargs as key, value, key, value; an odd count would
     * throw on pairs[i + 1]. The "x" only fills the builder's required destination.
     */
    private static RemoteMessage push(String type, String... pairs) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x").addData("type", type);
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addData(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    /**
     * One product payload for every product push, so tests can compare push types on identical
     * data; here, for example, agent_sale is 1400000 and client_sale is -1.
     */
    private static RemoteMessage product(String type) {
        return push(type, "product_id", "1", "name", "شاشة", "image", "p1.png", "category", "1", "des", "d",
                "r_usd_price", "110", "r_sp_price", "1500000", "r_app_price", "1600000", "w_usd_price", "100",
                "w_sp_price", "1400000", "w_app_price", "1480000", "file_des", "", "amount", "5", "visible", "1",
                "agent_sale", "1400000", "client_sale", "-1");
    }

    /**
     * setupService creates the service and runs its onCreate, and the message is then passed in
     * directly, with no Firebase delivery; each call uses a fresh service instance.
     */
    private static void deliver(RemoteMessage message) {
        Robolectric.setupService(NotificationsService.class).onMessageReceived(message);
    }

    /**
     * getNotification(id) on this shadow gives the notification last posted under that id, or
     * null; the tests look up ids 22 and 555.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Gives 0 when nothing has been stored, which is the value the tests expect before any counted
     * push.
     */
    private static int counter() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).getInt("counter", 0);
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void typesOneAndSevenPostTheirNotifications() {
        saveUser("2", 2);
        deliver(push("1"));
        deliver(push("7", "title", "تنبيه", "text", "نص التنبيه", "url", ""));
        // Type 1 posts under id 22, and type 7 posts under id 555 with its title and text taken
        // from the payload.
        Notification prices = notifications().getNotification(22);
        assertEquals("تم تعديل لائحة الأسعار", prices.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Notification message = notifications().getNotification(555);
        assertEquals("تنبيه", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("نص التنبيه", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Neither type adds to the counter.
        assertEquals(0, counter());
    }

    @Test
    public void productAndOfferPushesMarkWhatToOpenAndCount() {
        saveUser("2", 2);
        deliver(product("2"));
        // A type 2 push for a type 2 user sets openProduct from the payload with agent_sale -1 and
        // counts once.
        assertEquals(1, State.openProduct.getProduct_id());
        assertEquals(-1, State.openProduct.getAgent_sale(), 0);
        assertEquals(1, counter());
        deliver(product("5"));
        // The same payload sent as a type 5 push leaves agent_sale at 1400000, so the two types
        // fill the product differently; the counter goes on to 2, then to 3 after the offer push.
        assertEquals(1400000, State.openProduct.getAgent_sale(), 0);
        assertEquals(2, counter());
        deliver(push("3", "name", "عرض", "image", "o1.png"));
        assertTrue(State.openOffer);
        assertEquals(3, counter());
    }

    @Test
    public void pushWithoutSavedUserDoesNothing() {
        // With no saved user, none of the three effects happens: no notification 22, no open
        // product and no count.
        deliver(push("1"));
        deliver(product("2"));
        assertNull(notifications().getNotification(22));
        assertNull(State.openProduct);
        assertEquals(0, counter());
    }

    @Test
    public void homeOpensThePushedProductWithThePriceForTheUserType() {
        // A type 1 user must see the payload's w_app_price, 1480000, followed by the currency
        // suffix.
        saveUser("1", 1);
        deliver(product("2"));
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> shown(home) instanceof ProductView && shown(home).getView() != null);
        TextView price = shown(home).getView().findViewById(R.id.price);
        assertEquals("1480000 ل.س ", price.getText().toString());
        // Home clears openProduct once it has opened the product, so the product is not opened a
        // second time.
        assertNull(State.openProduct);
    }

    @Test
    public void homeOpensOffersAfterAnOfferPush() throws Exception {
        saveUser("2", 2);
        // Signs in against the server first, so the offers list can be loaded from there.
        signIn("963944333444", "123456");
        deliver(push("3", "name", "عرض", "image", "o1.png"));
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> shown(home) instanceof OffersFragment && shown(home).getView() != null);
        // openOffer is reset after Home switches to OffersFragment.
        assertFalse(State.openOffer);
        RecyclerView list = shown(home).getView().findViewById(R.id.res);
        waitFor(() -> list.getAdapter().getItemCount() == 4); // the client's offers on the server
    }

    @Test
    public void updateIntentToRunningHomeOpensMyOrders() throws Exception {
        signIn("963933111222", "123456");
        HomeActivity home = start(HomeActivity.class);
        Intent update = new Intent(home, HomeActivity.class).putExtra("action", "update");
        // Delivers the intent to the already running activity through onNewIntent rather than
        // starting a new one; the "update" action must switch the screen to Myorders.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, update);
        waitFor(() -> shown(home) instanceof Myorders);
    }

    /** The title of the notification last posted under this id, or "" while there is none. */
    private static String title(int id) {
        Notification notification = notifications().getNotification(id);
        return notification == null ? "" : notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void pushesWhoseImageFailsToLoadStillPostAndOpenTheLatestPrice() {
        saveUser("2", 2);
        deliver(product("2"));
        // Product, price-change and offer pushes all post under id 22, so each wait checks that
        // the newer title replaced the one before.
        waitFor(() -> title(22).equals("تم إضافة منتج جديد"));
        // The user switches to type 1 before the second push, so that notification must carry the
        // type 1 price.
        saveUser("1", 1);
        deliver(product("5"));
        waitFor(() -> title(22).equals("تم تعديل سعر منتج"));
        // the agent's price of this push, not the client's of the first one
        Intent tap = shadowOf(notifications().getNotification(22).contentIntent).getSavedIntent();
        // The price extra is the double 1480000 written as a string, hence the trailing .0.
        assertEquals("1480000.0", tap.getStringExtra("price"));
        deliver(push("3", "name", "عرض", "image", "o1.png"));
        waitFor(() -> title(22).equals("تم إضافة عرض جديد"));
        // Unlike the first test, this type 7 push carries an image url.
        deliver(push("7", "title", "تنبيه", "text", "نص التنبيه", "url", "u1.png"));
        waitFor(() -> title(555).equals("تنبيه"));
    }
}
