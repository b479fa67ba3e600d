/*
 * Starts the splash activity and prints the visible text of its view tree. It then keeps starting
 * whichever activity the current screen launched and printing it, until a SignIn screen comes up.
 */
package com.app.utechtechnology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utechtechnology.activities.SignIn;
import com.app.utechtechnology.activities.Splach_Activity;

import org.junit.Test;

/**
 * The start command (see README): the app's launcher activity under Robolectric against the stub
 * server; prints each screen it reaches until sign-in shows.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("API server: " + server.url());
        Activity screen = start(Splach_Activity.class);
        print(screen);
        while (!(screen instanceof SignIn)) {
            Intent next = null;
            // Polls every 100 ms, with no time limit, until the current screen has asked to start
            // another activity.
            while (next == null) {
                Thread.sleep(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            // Loads the class the started intent names and starts it with that same intent, so its
            // extras reach the new screen.
            screen = start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            print(screen);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks depth first. A view that is not VISIBLE is skipped along with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets, and prints nothing when it has no
            // hint either.
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
