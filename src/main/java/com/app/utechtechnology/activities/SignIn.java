/*
 * Signs the user in, either automatically from saved preferences or from the form. onCreate hides
 * the form root first. If the "users" preferences have signed set to true, it rebuilds a User from
 * them and calls signin() with the stored phone and password, showing the form only if that
 * attempt fails. The form path checks for empty fields and a valid phone, calls the same endpoint,
 * and on a positive code sets the State user. It saves the user to "users" only when remember-me
 * is checked, then opens HomeActivity. Back closes the whole task.
 */
package com.app.utechtechnology.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.utechtechnology.R;
import com.app.utechtechnology.helpers.PhoneHelper;
import com.app.utechtechnology.models.SignInResponse;
import com.app.utechtechnology.models.User;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignIn extends AppCompatActivity {
    EditText phone, passs;
    TextView reset, tv_create;
    Button signin;
    ProgressBar loading, login_loading;
    CheckBox remmberme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // Hidden until it is known whether automatic sign-in applies, so a saved session does not
        // briefly show the form.
        findViewById(R.id.root).setVisibility(View.GONE);
        login_loading = findViewById(R.id.login_loading);

        SharedPreferences preferences = getSharedPreferences("users", MODE_PRIVATE);
        // Both success paths below write signed as true; Profile's logout clears all of "users",
        // so this branch is skipped after logout.
        if (preferences.getBoolean("signed", false)) {
            // Missing keys fall back to "" or -1. Only the phone and password are used for the
            // call; State is filled from the server response, not from this object.
            User user = new User(
                    preferences.getString("name", ""),
                    preferences.getString("password", ""),
                    preferences.getString("address", ""),
                    preferences.getInt("is_verified", -1),
                    preferences.getInt("sms_verified", -1),
                    preferences.getInt("type", -1),
                    preferences.getString("phone", ""),
                    preferences.getString("created_at", "")
            );
            user.setId(preferences.getString("id", "-1"));
            // Runs before the views below are looked up. Retrofit on Android delivers callbacks on
            // the main thread after onCreate returns, so loading and signin are assigned by the
            // time the callbacks use them.
            signin(user.getPhone(), user.getPassword());

        } else {
            // With signed false, the form appears only when no id is stored under the "-1"
            // default; if an id exists without the flag, the root stays hidden.
            if (preferences.getString("id", "-1").equals("-1")) {
                findViewById(R.id.root).setVisibility(View.VISIBLE);
            }
        }


        phone = findViewById(R.id.phone);
        passs = findViewById(R.id.pass);
        signin = findViewById(R.id.signin);
        reset = findViewById(R.id.reset);
        tv_create = findViewById(R.id.tv_create);
        remmberme = findViewById(R.id.remmberme);
        loading = findViewById(R.id.loading);

        signin.setEnabled(true);

        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignUp.class);
                startActivity(intent);
            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ResetPassword.class);
                startActivity(intent);
            }
        });

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin.setEnabled(false);
                // The single | evaluates both checks; either field being empty shows the fill-in
                // message and skips the request.
                if (phone.getText().toString().isEmpty() | passs.getText().toString().isEmpty()) {
                    TextView empty = findViewById(R.id.emp);
                    empty.setText("الرجاء إملاء الحقول");
                    signin.setEnabled(true);
                    loading.setVisibility(View.GONE);

                } else {

                    TextView empty = findViewById(R.id.emp);
                    empty.setText("");
                    // Validation and normalization use trimmed text, and the password is trimmed
                    // as well, so " pass1 " is sent as "pass1".
                    if (PhoneHelper.checkPhone(phone.getText().toString().trim())) {
                        String ph = PhoneHelper.editphone(phone.getText().toString().trim());
                        loading.setVisibility(View.VISIBLE);

                        Call<SignInResponse> call = ApiClient.getApiClient().create(Api.class).signin(ph, passs.getText().toString().trim());
                        call.enqueue(new Callback<SignInResponse>() {
                            @Override
                            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                                loading.setVisibility(View.GONE);
                                signin.setEnabled(true);

                                // A null body only hides loading and re-enables the button; no
                                // message is shown.
                                if (response.body() != null) {
                                    if (response.body().getCode() > 0) {

                                        State.setCurrentUser(response.body().getUser());
                                        // Remember-me only controls persistence; the State user is
                                        // set either way, so this session works without saving.
                                        if (remmberme.isChecked()) {
                                            SharedPreferences.Editor editor = getSharedPreferences("users", MODE_PRIVATE).edit();
                                            // These are the keys onCreate reads back; the saved
                                            // password and phone are what signin() sends on the
                                            // next launch.
                                            editor.putString("id", State.getCurrentUser().getId());
                                            editor.putString("name", State.getCurrentUser().getUsername());
                                            editor.putString("address", State.getCurrentUser().getAddress());
                                            editor.putInt("type", State.getCurrentUser().getType());
                                            editor.putInt("is_verified", State.getCurrentUser().getIs_verified());
                                            editor.putInt("sms_verified", State.getCurrentUser().getSms_verified());
                                            editor.putString("password", State.getCurrentUser().getPassword());
                                            editor.putString("phone", State.getCurrentUser().getPhone());
                                            editor.putString("created_at", State.getCurrentUser().getCreated_at());
                                            editor.putBoolean("signed", true);
                                            editor.apply();
                                        }

                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        startActivity(intent);
                                        // Finishing removes SignIn from the back stack, so back
                                        // from HomeActivity does not return to the form.
                                        finish();
                                        Toast.makeText(SignIn.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        // A zero or negative code keeps the form open and shows
                                        // the server's message.
                                        Toast.makeText(SignIn.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }

                            @Override
                            public void onFailure(Call<SignInResponse> call, Throwable t) {
                                Toast.makeText(SignIn.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                                loading.setVisibility(View.GONE);
                                signin.setEnabled(true);
                            }
                        });

                    } else {
                        Toast.makeText(SignIn.this, "الرجاء ادخال رقم موبايل صالح", Toast.LENGTH_SHORT).show();
                        signin.setEnabled(true);
                    }


                }

            }
        });


    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the task, so back
        // leaves the app instead of returning to a signed-out screen.
        finishAffinity();
    }

    /**
     * Used for automatic sign-in. Unlike the form path, a success always rewrites the "users"
     * preferences, whatever remember-me says. Any failure reveals the form for manual entry.
     */
    public void signin(String ph, String pass) {
        login_loading.setVisibility(View.VISIBLE);
        Call<SignInResponse> call = ApiClient.getApiClient().create(Api.class).signin(ph, pass);
        call.enqueue(new Callback<SignInResponse>() {
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                // loading is hidden here too, although only login_loading is shown on this path.
                loading.setVisibility(View.GONE);
                login_loading.setVisibility(View.GONE);

                signin.setEnabled(true);

                if (response.body() != null) {
                    if (response.body().getCode() > 0) {

                        State.setCurrentUser(response.body().getUser());

                        SharedPreferences.Editor editor = getSharedPreferences("users", MODE_PRIVATE).edit();
                        editor.putString("id", State.getCurrentUser().getId());
                        editor.putString("name", State.getCurrentUser().getUsername());
                        editor.putString("address", State.getCurrentUser().getAddress());
                        editor.putInt("type", State.getCurrentUser().getType());
                        editor.putInt("is_verified", State.getCurrentUser().getIs_verified());
                        editor.putInt("sms_verified", State.getCurrentUser().getSms_verified());
                        editor.putString("password", State.getCurrentUser().getPassword());
                        editor.putString("phone", State.getCurrentUser().getPhone());
                        editor.putString("created_at", State.getCurrentUser().getCreated_at());
                        editor.putBoolean("signed", true);
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // A rejected login leaves the stored preferences as they are, so the next
                        // launch tries the same credentials again.
                        findViewById(R.id.root).setVisibility(View.VISIBLE);
                    }

                } else {
                    // An empty body, as with a non-2xx status, falls back to the manual form
                    // without a message.
                    findViewById(R.id.root).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<SignInResponse> call, Throwable t) {
                // The form is shown along with the network toast, so the user can retry by hand.
                findViewById(R.id.root).setVisibility(View.VISIBLE);
                signin.setEnabled(true);
                login_loading.setVisibility(View.GONE);

                Toast.makeText(SignIn.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
