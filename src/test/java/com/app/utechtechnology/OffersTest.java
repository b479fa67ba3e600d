/*
 * Drives the offers screen in HomeActivity against the server's "offers" array. It checks rows,
 * prices per account type, remaining days, adding to the cart, share intents, search and periodic
 * refresh. The tall h2000dp screen lets every row be laid out and found by adapter position. Tests
 * that change server data first take a deep copy of the array. They put it back in finally, under
 * the server's monitor, so later tests see the original offers.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.fragments.OffersFragment;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.List;

@Config(qualifiers = "h2000dp")
public class OffersTest extends AppTest {
    private HomeActivity home;
    private OffersFragment offers;

    /**
     * Stores the started activity in the field that open and the search lookups use.
     */
    private void home(String phone, String password) throws Exception {
        signIn(phone, password);
        home = start(HomeActivity.class);
    }

    /** Opens the offers screen and waits until its n rows are laid out. */
    private RecyclerView open(int n) {
        offers = new OffersFragment();
        home.setupFragment(offers);
        waitFor(() -> offers.getView() != null);
        RecyclerView list = offers.getView().findViewById(R.id.res);
        // The item count alone is not enough: the wait also requires the last holder, so every row
        // is bound before text is read.
        waitFor(() -> list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(n - 1) != null);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // Returns null for a row that is not laid out, so waitFor conditions can poll without
        // throwing.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void offersFromServerAddToCartAndShare() throws Exception {
        boolean[] cleared = {false};
        // Empties the local cart table first; the callback sets the flag once the delete is done.
        new CartRepository(RuntimeEnvironment.getApplication()).deleteAll(new DBResponse() {
            public void onError(String error) {
            }

            public void onSuccess(String response) {
                cleared[0] = true;
            }
        });
        home("963944333444", "123456");
        waitFor(() -> cleared[0] && State.carts.isEmpty()); // as the home screen saw it
        RecyclerView list = open(4);
        assertEquals("عرض شاشة ديل", text(list, 0, R.id.name));
        assertEquals("1000000 ل.س ", text(list, 0, R.id.price));
        assertEquals("9900000 ل.س ", text(list, 2, R.id.price)); // a type 4 offer at the client price

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick();
        TextView badge = offers.getView().findViewById(R.id.notifiycount);
        // The screen's badge counts cart rows and reaches "1" after the first add.
        waitFor(() -> badge.getText().toString().equals("1"));
        // a second tap adds nothing: a row written after it shows both taps are done
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick();
        CartRepository repo = new CartRepository(RuntimeEnvironment.getApplication());
        // Writes a marker row for product 99 after the second tap. Once it appears, a size of 2
        // shows the second tap added no row for the offer.
        repo.insertCart(99, 1, "", "", new DBResponse() {
            public void onError(String error) {
            }

            public void onSuccess(String response) {
            }
        });
        // A one-element array lets the observer lambda hand its latest list back to the test.
        List<Cart>[] rows = new List[1];
        // observeForever needs no lifecycle owner, and rows[0] is replaced on every change to the
        // table.
        repo.getAllCarts().observeForever(carts -> rows[0] = carts);
        waitFor(() -> rows[0] != null && rows[0].stream().anyMatch(row -> row.getProducts_id() == 99));
        assertEquals(2, rows[0].size());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, whose text is the offer's
        // share link carrying its id.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://shop.example/offer_share.php?id=1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void daysLeftByEndDateAndAgentPrice() throws Exception {
        JsonArray saved;
        LocalDate today = LocalDate.now();
        synchronized (server) {
            JsonArray all = server.data().getAsJsonArray("offers");
            // The deep copy keeps the original objects untouched, so putting it back undoes every
            // edit below.
            saved = all.deepCopy();
            // End dates are set relative to today, so the counts do not depend on when the test
            // runs: ten days ahead shows "10 يوم ".
            all.get(0).getAsJsonObject().addProperty("end", today.plusDays(10).toString());
            all.get(1).getAsJsonObject().addProperty("end", today.toString());
            JsonObject stopped = all.get(4).getAsJsonObject();
            // Offer 4 ended two days ago and is made visible, so it appears as a fifth row showing
            // "0" rather than a negative count.
            stopped.addProperty("end", today.minusDays(2).toString());
            stopped.addProperty("visible", 1);
        }
        try {
            home("963933111222", "123456");
            // The agent sees five rows, including the offer made visible above.
            RecyclerView list = open(5);
            assertEquals("10 يوم ", text(list, 0, R.id.offerdate));
            assertEquals("1 يوم ", text(list, 1, R.id.offerdate)); // the end day itself counts
            assertEquals("0", text(list, 4, R.id.offerdate));
            assertEquals("غير محدد ", text(list, 2, R.id.offerdate)); // type 4: no end date
            assertEquals("1000000 ل.س ", text(list, 0, R.id.price));
            // Row 2 shows the same type 4 offer as in the first test, here at 9400000 for the
            // agent against 9900000 for the client.
            assertEquals("9400000 ل.س ", text(list, 2, R.id.price));
        } finally {
            synchronized (server) {
                // Adding under an existing name replaces the property with the saved copy.
                server.data().add("offers", saved);
            }
        }
    }

    @Test
    public void searchFiltersByNameAndEmptyQueryRestores() throws Exception {
        home("963944333444", "123456");
        RecyclerView list = open(4);
        SearchView search = home.findViewById(R.id.search);
        // Submitting filters rows by name; two offers contain the query.
        search.setQuery("حاسب", true);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("عرض حاسب أسوس", text(list, 0, R.id.name));
        // An empty query restores all four rows without a submit.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void listPicksUpServerChangesWithinARefreshAndSearchStillWorks() throws Exception {
        home("963944333444", "123456");
        RecyclerView list = open(4);
        JsonArray saved;
        synchronized (server) {
            JsonArray all = server.data().getAsJsonArray("offers");
            saved = all.deepCopy();
            // Appends a copy of the first offer and renames the original, so a refresh must show
            // both a changed row and a new one.
            all.add(all.get(0).deepCopy());
            all.get(0).getAsJsonObject().addProperty("name", "عرض معدل");
        }
        try {
            // Nothing reopens the screen, so both changes have to come from the screen's own
            // refresh.
            waitFor(() -> "عرض معدل".equals(text(list, 0, R.id.name)) && list.getAdapter().getItemCount() == 5);
            // a search matches the list as the screen opened with it
            SearchView search = home.findViewById(R.id.search);
            search.setQuery("حاسب", true);
            waitFor(() -> list.getAdapter().getItemCount() == 2);
        } finally {
            synchronized (server) {
                server.data().add("offers", saved);
            }
        }
    }

    @Test
    public void shareAfterASearchSharesTheRowsOwnOffer() throws Exception {
        home("963944333444", "123456");
        RecyclerView list = open(4);
        SearchView search = home.findViewById(R.id.search);
        // After filtering, row 0 is the offer with id 2, not id 1, which sat first before the
        // search. This checks that share uses the filtered row's own offer.
        synchronized (server) { // no refresh answers meanwhile
            waitFor(() -> true);
            search.setQuery("حاسب", true);
            waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share).performClick();
        }
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://shop.example/offer_share.php?id=2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchAfterAnErrorAnswerFindsNothing() throws Exception {
        JsonArray saved;
        synchronized (server) {
            // With no "offers" array the server returns its error answer for the list request.
            saved = server.data().remove("offers").getAsJsonArray();
        }
        try {
            home("963944333444", "123456");
            offers = new OffersFragment();
            home.setupFragment(offers);
            // A hidden loading indicator shows the failed reply has been handled.
            waitFor(() -> offers.getView() != null
                    && offers.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
            ((SearchView) home.findViewById(R.id.search)).setQuery("حاسب", true);
            waitFor(() -> true);
            // A search over an empty result must leave the adapter empty.
            assertEquals(0, ((RecyclerView) offers.getView().findViewById(R.id.res)).getAdapter().getItemCount());
        } finally {
            synchronized (server) {
                server.data().add("offers", saved);
            }
        }
    }
}
