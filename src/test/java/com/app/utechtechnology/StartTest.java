/*
 * Drives the entry screens through their views. The splash test waits in real time and then reads
 * the next started activity. The sign-in tests type a phone number and password and click signin.
 * They then wait either for HomeActivity to be started, with State.getCurrentUser and the "signed"
 * preference set when remember-me is checked, or for a toast with no activity started.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.activities.SignIn;
import com.app.utechtechnology.activities.Splach_Activity;
import com.app.utechtechnology.tools.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void splashOpensSignIn() throws Exception {
        Splach_Activity splash = start(Splach_Activity.class);
        // Sleeps 5.6 seconds of real time, so the splash must have started SignIn within that
        // span.
        Thread.sleep(5600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInWithStoredUserOpensHomeAndRemembersIt() {
        SignIn signIn = start(SignIn.class);
        ((EditText) signIn.findViewById(R.id.phone)).setText("0944333444");
        ((EditText) signIn.findViewById(R.id.pass)).setText("123456");
        ((CheckBox) signIn.findViewById(R.id.remmberme)).setChecked(true);
        signIn.findViewById(R.id.signin).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        // The phone number is typed in local form starting with 0, yet it must resolve to the
        // stored user with id 2.
        assertEquals("2", State.getCurrentUser().getId());
        assertTrue(signIn.getSharedPreferences("users", 0).getBoolean("signed", false));
    }

    @Test
    public void signInWithWrongPasswordShowsServerMessage() {
        SignIn signIn = start(SignIn.class);
        ((EditText) signIn.findViewById(R.id.phone)).setText("0944333444");
        ((EditText) signIn.findViewById(R.id.pass)).setText("wrong");
        signIn.findViewById(R.id.signin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // No activity may be started when the password is wrong.
        assertEquals(null, shadowOf(signIn).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
