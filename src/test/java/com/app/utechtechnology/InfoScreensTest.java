/*
 * Signs in the client account, places one information screen into HomeActivity, and checks what
 * the screen shows or sends against the JSON held by the shared test server. Each test shows one
 * screen: portfolio, contact details, privacy policy or suggestions. open runs three steps in a
 * fixed order: sign in, start the activity, then set up the fragment. Server data is read and
 * changed only under the server's monitor. The last test holds that same lock so that its send is
 * answered only after the screen has been left.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.fragments.ContactusFragment;
import com.app.utechtechnology.fragments.MyPortifilio;
import com.app.utechtechnology.fragments.PrivacyFragment;
import com.app.utechtechnology.fragments.SuggestFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class InfoScreensTest extends AppTest {

    /** Opens the screen from the home screen of a signed-in client. */
    private View open(Fragment screen) throws Exception {
        // Signing in before start means HomeActivity opens with a current user, which the screens
        // need for their requests.
        signIn("963944333444", "123456");
        start(HomeActivity.class).setupFragment(screen);
        // The fragment's view is created after setupFragment returns, so returning at once could
        // hand back a null view.
        waitFor(() -> screen.getView() != null);
        return screen.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String contact(String key) {
        // Reads one field of the server's contact object. A missing key makes get return null, so
        // getAsString would throw.
        return server.data().getAsJsonObject("contact").get(key).getAsString();
    }

    @Test
    public void portfolioListsTheServersItems() throws Exception {
        RecyclerView list = open(new MyPortifilio()).findViewById(R.id.res);
        // Rows arrive only after the server replies, so the test polls until all three are laid
        // out before reading the first and last.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("مؤسسة النور للحواسب - دمشق", text(list.getChildAt(0), R.id.name));
        assertEquals("معرض العاصي التقني - حماة", text(list.getChildAt(2), R.id.name));
    }

    @Test
    public void contactUsShowsTheServersDetails() throws Exception {
        View screen = open(new ContactusFragment());
        // The test takes a matching mobile field as the sign that the reply has been applied, then
        // checks the other fields without waiting.
        waitFor(() -> text(screen, R.id.mobile).equals(contact("mobile")));
        assertEquals(contact("address"), text(screen, R.id.address));
        assertEquals(contact("phone"), text(screen, R.id.phone));
        assertEquals(contact("email"), text(screen, R.id.email));
        assertEquals(contact("whatsapp"), text(screen, R.id.whats));
    }

    @Test
    public void privacyShowsThePolicy() throws Exception {
        View screen = open(new PrivacyFragment());
        waitFor(() -> text(screen, R.id.policy).equals(contact("policy")));
    }

    @Test
    public void suggestionIsStoredOnTheServerAndAnEmptyOneRefused() throws Exception {
        View screen = open(new SuggestFragment());
        // A random UUID makes the text unique, so stored() finds this run's row rather than one
        // left from an earlier test.
        String suggestion = "اقتراح " + UUID.randomUUID();
        ((EditText) screen.findViewById(R.id.text)).setText(suggestion);
        screen.findViewById(R.id.send).performClick();
        waitFor(() -> "تم الإرسال بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the input, so the second click below sends empty text.
        assertEquals("", text(screen, R.id.text));
        assertTrue(stored(suggestion));
        // Clears the recorded toasts so the next wait reacts only to the toast from the second
        // click.
        ShadowToast.reset();
        screen.findViewById(R.id.send).performClick();
        waitFor(() -> "فشلت العملية".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused send the button must be usable again.
        assertTrue(screen.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void suggestionAnsweredAfterTheUserLeftStillShowsItsMessage() throws Exception {
        SuggestFragment screen = new SuggestFragment();
        View view = open(screen);
        ((EditText) view.findViewById(R.id.text)).setText("اقتراح " + UUID.randomUUID());
        JsonArray all = server.data().getAsJsonArray("suggestions");
        // The array size before sending marks where this test's appended rows start, for the
        // cleanup in finally.
        int before = all.size();
        try {
            // Clicking send and then back under the server's lock means the reply can only arrive
            // once the fragment has left.
            synchronized (server) {
                view.findViewById(R.id.send).performClick();
                view.findViewById(R.id.back).performClick();
                // A null context shows the fragment is detached before the server answers.
                waitFor(() -> screen.getContext() == null);
            }
            waitFor(() -> "تم الإرسال بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            synchronized (server) {
                // Removes index before repeatedly until the size is back, dropping only the rows
                // appended during the test.
                while (all.size() > before) {
                    all.remove(before);
                }
            }
        }
    }

    /**
     * The first row whose text matches decides the result: true only if that row's user_id is "2".
     * No later duplicates are checked, and the method returns false when nothing matches.
     */
    private static boolean stored(String text) {
        synchronized (server) {
            for (JsonElement element : server.data().getAsJsonArray("suggestions")) {
                JsonObject row = element.getAsJsonObject();
                if (row.get("text").getAsString().equals(text)) {
                    return row.get("user_id").getAsString().equals("2");
                }
            }
        }
        return false;
    }
}
