/*
 * Checks the notifications screen and State.getNotification against server data. Four things are
 * covered: the rows listed, the unread counter in the "count" preferences, the badge
 * HomeActivity.view, and the system notifications posted under id 22. openList seeds the counter
 * with 3 before opening, so that its reset to 0 can be seen. Each post under id 22 replaces the
 * previous one, so posted and tapped always see the most recently posted notification. The agent
 * tests write a saved user into the "users" preferences and clear the current user, so
 * getNotification has to work from the saved values.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.fragments.NotificationsFragments;
import com.app.utechtechnology.fragments.OffersFragment;
import com.app.utechtechnology.fragments.ProductView;
import com.app.utechtechnology.tools.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationsTest extends AppTest {

    private static Fragment shown(HomeActivity home) {
        // Returns the fragment currently in the nav host, which tells whether a row click
        // navigated.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Opens the notifications screen with 3 unread and waits for the signed-in client's 4 rows. */
    private RecyclerView openList(HomeActivity home) {
        // commit writes synchronously, so the screen reads 3 as it opens.
        home.getSharedPreferences("count", 0).edit().putInt("counter", 3).commit();
        NotificationsFragments screen = new NotificationsFragments();
        home.setupFragment(screen);
        waitFor(() -> screen.getView() != null);
        RecyclerView list = screen.getView().findViewById(R.id.res);
        // Waits for the client's four rows, because they are filled in only after the server
        // replies.
        waitFor(() -> list.getChildCount() == 4);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheUsersNotificationsResetsTheCounterAndOpensAProduct() throws Exception {
        signIn("963944333444", "123456");
        HomeActivity home = start(HomeActivity.class);
        RecyclerView list = openList(home);
        // newest first: the client's side and everyone's, not the agents'
        assertEquals("وصلت الفأرة اللاسلكية", text(list.getChildAt(0), R.id.text));
        assertEquals("سماعة بلوتوث بسعر مخفض", text(list.getChildAt(1), R.id.text));
        assertEquals("تم إضافة عرض ", text(list.getChildAt(1), R.id.title));
        assertEquals("وصلت شاشات سامسونج 24 بوصة", text(list.getChildAt(3), R.id.text));
        // The default of -1 tells a missing key apart from the reset value 0.
        assertEquals(0, home.getSharedPreferences("count", 0).getInt("counter", -1));
        assertEquals(0, (int) State.notificationNumber.getValue());
        list.getChildAt(0).performClick();
        // Waits for the ProductView's view as well, since the price is read from it.
        waitFor(() -> shown(home) instanceof ProductView && shown(home).getView() != null);
        // product 8 at the client's price
        assertEquals("115000 ل.س ", text(shown(home).getView(), R.id.price));
    }

    @Test
    public void offerEntryOpensOffers() throws Exception {
        signIn("963944333444", "123456");
        HomeActivity home = start(HomeActivity.class);
        // Row 1 is the offer entry, the one whose title the first test checks.
        openList(home).getChildAt(1).performClick();
        waitFor(() -> shown(home) instanceof OffersFragment);
    }

    @Test
    public void getNotificationPostsTheUsersNewNotificationsAndSetsTheBadge() throws Exception {
        signIn("963944333444", "123456");
        HomeActivity home = start(HomeActivity.class);
        // Posts one notification per new item and sets the badge to their count. The wait checks
        // for the oldest one, because it is posted last.
        State.getNotification(home);
        // 4 for the client, the oldest posted last
        waitFor(() -> posted(home, "وصلت شاشات سامسونج 24 بوصة") && "4".equals(HomeActivity.view.getText().toString()));
        assertEquals(View.VISIBLE, HomeActivity.view.getVisibility());
        ((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        HomeActivity.view.setText("");
        State.getNotification(home, 1);
        waitFor(() -> posted(home, "وصلت شاشات سامسونج 24 بوصة") && "4".equals(HomeActivity.view.getText().toString()));
    }

    @Test
    public void getNotificationPostsThemForTheSavedUserWhenNoneIsSignedInAndCountsThemOnce() throws Exception {
        signIn("963933111222", "123456");
        HomeActivity home = start(HomeActivity.class);
        // Saves user id 1, type 1, with a created_at date. Clearing the current user next makes
        // getNotification read this saved user. The date decides which notifications count as new:
        // with the 2025 date in the last test, none do.
        home.getSharedPreferences("users", 0).edit().putString("id", "1").putInt("type", 1)
                .putString("created_at", "2024-01-10 09:30:00").commit();
        State.setCurrentUser(null);
        // The counter is read before the call, so the check below shows that the call added
        // exactly 4, rather than comparing against a fixed total.
        int unread = home.getSharedPreferences("count", 0).getInt("counter", 0);
        State.getNotification(home, 1);
        waitFor(() -> posted(home, "وصلت شاشات سامسونج 24 بوصة") && "4".equals(HomeActivity.view.getText().toString()));
        // the agent's 4 notifications are added to the stored unread count once
        assertEquals(unread + 4, home.getSharedPreferences("count", 0).getInt("counter", 0));
    }

    /** Whether the last notification posted under id 22 shows this text. */
    private static boolean posted(Context context, String text) {
        // Reads the shadow's notification for id 22, which is null when nothing has been posted.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22);
        return notification != null && text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** The extras that tapping the last notification posted under id 22 opens with. */
    private static Intent tapped(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow of the content PendingIntent returns the Intent it was built from, along with
        // its extras.
        return shadowOf(shadowOf(manager).getNotification(22).contentIntent).getSavedIntent();
    }

    @Test
    public void eachPostedNotificationOpensItsOwnItem() throws Exception {
        signIn("963944333444", "123456");
        HomeActivity home = start(HomeActivity.class);
        State.getNotification(home);
        waitFor(() -> posted(home, "وصلت شاشات سامسونج 24 بوصة"));
        // product 1, posted last, not product 8, posted first
        assertEquals(1, tapped(home).getIntExtra("id", -1));
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the PendingIntent makes the second post build a new one, so its extras are
        // checked afresh instead of matching the old intent.
        shadowOf(manager).getNotification(22).contentIntent.cancel();
        manager.cancelAll();
        State.getNotification(home, 1);
        waitFor(() -> posted(home, "وصلت شاشات سامسونج 24 بوصة"));
        assertEquals(1, tapped(home).getIntExtra("id", -1));
    }

    @Test
    public void getNotificationWithNothingNewKeepsTheBadge() throws Exception {
        signIn("963933111222", "123456");
        // The counter is written before the activity starts, so the badge shows 3 from launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit().putInt("counter", 3).commit();
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> "3".equals(HomeActivity.view.getText().toString()));
        home.getSharedPreferences("users", 0).edit().putString("id", "1").putInt("type", 1)
                .putString("created_at", "2025-01-01 00:00:00").commit();
        State.setCurrentUser(null);
        State.getNotification(home, 1);
        // Lets the call's pending work finish. The badge must still read 3, so a reply with
        // nothing new neither clears nor overwrites it.
        settle();
        assertEquals("3", HomeActivity.view.getText().toString());
    }
}
