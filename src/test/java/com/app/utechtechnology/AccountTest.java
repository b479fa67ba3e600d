/*
 * Robolectric tests that drive the account screens against the server object inherited from
 * AppTest. Tests that need a failure or a special setting edit that server's JSON data inside
 * synchronized(server) and put it back in a finally block, so later tests see the original data.
 * The helpers at the bottom start screens, type into fields, wait for the next started activity,
 * and read stored codes and users from the server data.
 */
package com.app.utechtechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.utechtechnology.activities.EnterCode;
import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.activities.NewPassword;
import com.app.utechtechnology.activities.PhoneVertification;
import com.app.utechtechnology.activities.Profile;
import com.app.utechtechnology.activities.ResetPassword;
import com.app.utechtechnology.activities.SignIn;
import com.app.utechtechnology.activities.SignUp;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Sign-in, sign-up, phone verification, password reset, profile and log-out. */
public class AccountTest extends AppTest {

    /**
     * First, saved credentials with a wrong password make SignIn fall back to its form and start
     * nothing. Then saved credentials with the right password go straight to HomeActivity, and the
     * signed-in user's id is "2", the same id that saveUser writes.
     */
    @Test
    public void savedUserSignsInAutomaticallyUnlessItsPasswordIsStale() {
        saveUser("963944333444", "stale");
        SignIn stale = start(SignIn.class);
        // The root view turning visible shows that the automatic sign-in attempt has finished and
        // failed.
        waitFor(() -> stale.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(stale).getNextStartedActivity());

        saveUser("963944333444", "123456");
        SignIn signIn = start(SignIn.class);
        assertEquals(HomeActivity.class.getName(), next(signIn).getComponent().getClassName());
        assertEquals("2", State.getCurrentUser().getId());
    }

    @Test
    public void signInRejectsEmptyFieldsAndBadPhone() {
        SignIn signIn = start(SignIn.class);
        TextView emp = signIn.findViewById(R.id.emp);
        signIn.findViewById(R.id.signin).performClick();
        assertEquals("الرجاء إملاء الحقول", emp.getText().toString());

        type(signIn, R.id.phone, "12345");
        type(signIn, R.id.pass, "123456");
        signIn.findViewById(R.id.signin).performClick();
        assertEquals("", emp.getText().toString());
        assertEquals("الرجاء ادخال رقم موبايل صالح", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn.findViewById(R.id.signin).isEnabled());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void directSignUpCreatesUserThenSamePhoneExists() {
        String phone = freshPhone();
        setVerification(0);
        try {
            SignUp signUp = fillSignUp(phone, "abcd", "abcd");
            signUp.findViewById(R.id.create).performClick();
            assertEquals(SignIn.class.getName(), next(signUp).getComponent().getClassName());
            assertEquals("abcd", user("963" + phone.substring(1)).get("password").getAsString());

            SignUp again = fillSignUp(phone, "abcd", "abcd");
            again.findViewById(R.id.create).performClick();
            TextView error = again.findViewById(R.id.error);
            waitFor(() -> error.getText().toString().startsWith("المستخدم موجود مسبقا"));
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            // Turns verification back on so that later tests get the code flow.
            setVerification(1);
        }
    }

    @Test
    public void signUpCanTryAgainAfterTheConfigLookupFails() {
        JsonElement settings;
        // Takes the same lock that every helper here uses around the server data.
        synchronized (server) {
            settings = server.data().remove("settings");
        }
        try {
            SignUp signUp = fillSignUp(freshPhone(), "abcd", "abcd");
            View create = signUp.findViewById(R.id.create);
            create.performClick();
            waitFor(create::isEnabled); // error status, no body
            assertEquals("حدث خطأ ما", ShadowToast.getTextOfLatestToast());

            synchronized (server) {
                server.data().add("settings", settings);
                // This changes the same object that was put back, so the finally block has to
                // reset the value through setVerification.
                settings.getAsJsonObject().addProperty("phone_vertification", "x");
            }
            create.performClick();
            waitFor(create::isEnabled); // an answer the app can't read fails the call
            assertEquals("تحقق من  إعدادات الاتصال عبر الشبكة ", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(signUp).getNextStartedActivity());
        } finally {
            synchronized (server) {
                server.data().add("settings", settings);
            }
            setVerification(1);
        }
    }

    @Test
    public void enterCodeShowsAnErrorWhenTheServerFails() throws Exception {
        signIn("963944333444", "123456");
        EnterCode enterCode = start(EnterCode.class);
        type(enterCode, R.id.code, "1234");
        JsonElement codes;
        synchronized (server) {
            codes = server.data().remove("codes");
        }
        try {
            enterCode.findViewById(R.id.save).performClick();
            waitFor(() -> "حدث خطأ ما".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(enterCode.findViewById(R.id.save).isEnabled());
            assertNull(shadowOf(enterCode).getNextStartedActivity());
        } finally {
            synchronized (server) {
                server.data().add("codes", codes);
            }
        }
    }

    @Test
    public void signUpFormChecks() {
        SignUp signUp = fillSignUp("", "abcd", "abcd");
        TextView error = signUp.findViewById(R.id.error);
        View create = signUp.findViewById(R.id.create);
        create.performClick();
        assertEquals("الرجاء إملاء جميع الحقول", error.getText().toString());

        type(signUp, R.id.phone, "0912345678");
        type(signUp, R.id.cpass, "abce");
        create.performClick();
        assertEquals("كلمتا المرور غير متطابقتين", ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.pass, "abc");
        type(signUp, R.id.cpass, "abc");
        create.performClick();
        assertEquals("كلمة المرور يجب أن تحتوي على أربعة محارف على الأقل", error.getText().toString());

        // four characters pass, so the phone check comes next
        type(signUp, R.id.pass, "abcd");
        type(signUp, R.id.cpass, "abcd");
        type(signUp, R.id.phone, "0812345678");
        create.performClick();
        assertEquals("الرجاء إدخال رقم موبايل صالح", error.getText().toString());
        assertTrue(create.isEnabled());
        assertNull(State.getCurrentUser());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void phoneVerificationSignsUpWithServerCode() {
        String phone = freshPhone();
        String phone963 = "963" + phone.substring(1);
        SignUp signUp = fillSignUp(phone, "abcd", "abcd");
        signUp.findViewById(R.id.create).performClick();
        Intent intent = next(signUp);
        assertEquals(PhoneVertification.class.getName(), intent.getComponent().getClassName());
        PhoneVertification verify = start(PhoneVertification.class, intent);
        View resend = verify.findViewById(R.id.reset);
        waitFor(resend::isEnabled);

        type(verify, R.id.code, "0000");
        verify.findViewById(R.id.save).performClick();
        assertEquals("كود التفعيل خاطئ", ShadowToast.getTextOfLatestToast());

        synchronized (server) {
            // Deleting the stored code lets the wait below tell when the resend has produced a new
            // one.
            server.data().getAsJsonObject("codes").remove(phone963);
        }
        resend.performClick();
        // Waits for both the re-enabled button and the new code, so the code is not read before
        // the resend request has been handled.
        waitFor(() -> resend.isEnabled() && code(phone963) != null);
        // No user exists yet, because the account is created only after the code is confirmed.
        assertNull(user(phone963));

        type(verify, R.id.code, code(phone963));
        verify.findViewById(R.id.save).performClick();
        assertEquals(SignIn.class.getName(), next(verify).getComponent().getClassName());
        assertEquals("abcd", user(phone963).get("password").getAsString());
    }

    @Test
    public void resetPasswordThroughCodeChangesItOnServer() throws Exception {
        String phone = freshPhone();
        String phone963 = "963" + phone.substring(1);
        synchronized (server) {
            JsonArray users = server.data().getAsJsonArray("users");
            // Clones the second stored user with a fresh phone and an id of list size plus 1000,
            // so 3 users give id "1003". This way the reset changes no existing account.
            JsonObject user = users.get(1).getAsJsonObject().deepCopy();
            user.addProperty("id", String.valueOf(users.size() + 1000));
            user.addProperty("phone", phone963);
            users.add(user);
        }
        ResetPassword reset = start(ResetPassword.class);
        type(reset, R.id.phone, phone);
        reset.findViewById(R.id.save).performClick();
        Intent intent = next(reset);
        assertEquals(EnterCode.class.getName(), intent.getComponent().getClassName());

        EnterCode enterCode = start(EnterCode.class, intent);
        type(enterCode, R.id.code, "0000");
        enterCode.findViewById(R.id.save).performClick();
        // The code check answers asynchronously, so the test waits for its toast; the
        // password-mismatch toast further down appears without waiting.
        waitFor(() -> "كود تفعيل خاطئ".equals(ShadowToast.getTextOfLatestToast()));
        type(enterCode, R.id.code, code(phone963));
        enterCode.findViewById(R.id.save).performClick();
        intent = next(enterCode);
        assertEquals(NewPassword.class.getName(), intent.getComponent().getClassName());

        NewPassword newPassword = start(NewPassword.class, intent);
        type(newPassword, R.id.pass, "secret9");
        type(newPassword, R.id.confirmpass, "secret8");
        newPassword.findViewById(R.id.save).performClick();
        assertEquals("كلمتا المرور غير متطابقين", ShadowToast.getTextOfLatestToast());
        type(newPassword, R.id.confirmpass, "secret9");
        newPassword.findViewById(R.id.save).performClick();
        assertEquals(SignIn.class.getName(), next(newPassword).getComponent().getClassName());

        assertNotNull(signIn(phone963, "secret9"));
        assertNull(signIn(phone963, "123456"));
    }

    @Test
    public void profileShowsUserAndBothLogOutsClearIt() throws Exception {
        signIn("963944333444", "123456");
        saveUser("963944333444", "123456");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> home.findViewById(R.id.person) != null);
        home.findViewById(R.id.person).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Profile.class.getName(), intent.getComponent().getClassName());

        Profile profile = start(Profile.class, intent);
        assertEquals(State.getCurrentUser().getUsername(), ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("963944333444", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
        assertEquals(State.getCurrentUser().getAddress(), ((TextView) profile.findViewById(R.id.address)).getText().toString());
        profile.findViewById(R.id.btn).performClick();
        assertLoggedOut(profile);

        // Signs in again and saves the credentials again, because the profile log-out cleared
        // both.
        signIn("963944333444", "123456");
        saveUser("963944333444", "123456");
        home.findViewById(R.id.logout).performClick();
        assertLoggedOut(home);
    }

    /**
     * Logged out means the "users" preferences are empty, there is no current user, SignIn is the
     * next screen started, and the activity is finishing.
     */
    private static void assertLoggedOut(Activity activity) {
        assertTrue(activity.getSharedPreferences("users", 0).getAll().isEmpty());
        assertNull(State.getCurrentUser());
        assertEquals(SignIn.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Fills all five sign-up fields, using a fixed name and address, without tapping create.
     */
    private SignUp fillSignUp(String phone, String pass, String cpass) {
        SignUp signUp = start(SignUp.class);
        type(signUp, R.id.name, "سامر");
        type(signUp, R.id.address, "حلب");
        type(signUp, R.id.phone, phone);
        type(signUp, R.id.pass, pass);
        type(signUp, R.id.cpass, cpass);
        return signUp;
    }

    private static void saveUser(String phone, String password) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("users", 0).edit();
        // Writes to the same "users" preferences that assertLoggedOut expects to be emptied.
        editor.putString("id", "2").putString("phone", phone).putString("password", password);
        // commit writes before returning, so a screen started right afterwards reads the saved
        // user.
        editor.putBoolean("signed", true).commit();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until a start has been recorded, then consumes it, so repeated calls return each
     * started screen in turn.
     */
    private static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void setVerification(int on) {
        synchronized (server) {
            // Stored as a number; the tests use 0 for direct sign-up and 1 for the code flow.
            server.data().getAsJsonObject("settings").addProperty("phone_vertification", on);
        }
    }

    private static String code(String phone963) {
        synchronized (server) {
            JsonElement code = server.data().getAsJsonObject("codes").get(phone963);
            // Returns null when no code is stored for the phone.
            return code == null ? null : code.getAsString();
        }
    }

    private static JsonObject user(String phone963) {
        synchronized (server) {
            for (JsonElement user : server.data().getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("phone").getAsString().equals(phone963)) {
                    // Returns a deep copy, so assertions read a snapshot taken under the lock. The
                    // method returns null when no user has the phone.
                    return user.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    private static String freshPhone() {
        // Builds "09" followed by eight digits from 10000000 to 99999999. For example, a nextInt
        // result of 2345678 gives "0912345678". Being random, repeated calls rarely reuse a phone
        // that is already on the server.
        return "09" + (10000000 + new Random().nextInt(90000000));
    }
}
