package com.app.utechtechnology;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.utechtechnology.models.User;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import apiserver.ApiServer;

/**
 * Runs the app under Robolectric against the stub API server, which starts once on 127.0.0.1
 * and which the app reaches through the api.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Retrofit hands its callbacks to the main thread only where the VM says it is Android's.
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = ApiServer.start(0, "stubs/apiserver/data.json");
            System.setProperty("api.url", server.url());
        }
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Lets calls still on their way answer before the next test.
        settle();
        State.setCurrentUser(null);
        State.openProduct = null;
        State.openOffer = false;
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, while the app's calls reach the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the app's calls in flight have answered and their callbacks have run. */
    protected static void settle() {
        OkHttpClient client = (OkHttpClient) ApiClient.getApiClient().callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        waitFor(() -> true);
    }

    /** Signs in on the server and keeps the user as SignIn does. */
    protected static User signIn(String phone, String password) throws Exception {
        User user = ApiClient.getApiClient().create(Api.class).signin(phone, password).execute().body().getUser();
        State.setCurrentUser(user);
        return user;
    }
}
