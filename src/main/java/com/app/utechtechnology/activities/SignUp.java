/*
 * Collects the registration form, checks it on the device, and then asks the server whether the
 * phone number is already registered. If it isn't, the user goes either to phone verification or
 * to direct sign-up. The create handler runs its checks in a fixed order: all five fields
 * non-empty, password equal to its confirmation, password longer than three characters, then a
 * phone accepted by PhoneHelper. Only when every check passes is the phone normalized, a User
 * built and stored in State, and getConfig started. The create button is disabled on each tap and
 * enabled again on each path that leaves the user on this screen.
 */
package com.app.utechtechnology.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.utechtechnology.R;
import com.app.utechtechnology.helpers.PhoneHelper;
import com.app.utechtechnology.models.Config;
import com.app.utechtechnology.models.SignUpResponse;
import com.app.utechtechnology.models.User;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * The form views are null until onCreate has looked them up, and the click handlers read them only
 * after that.
 */
public class SignUp extends AppCompatActivity {
    EditText name, phone, address, pass,cpass;
    ProgressBar progress;
    TextView error;

    Button create,login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        pass = findViewById(R.id.pass);
        error = findViewById(R.id.error);
        cpass = findViewById(R.id.cpass);
        address = findViewById(R.id.address);
        create = findViewById(R.id.create);
        progress = findViewById(R.id.progress);
        login = findViewById(R.id.login);
        // SignIn is started without finishing this activity, so Back returns to the half-filled
        // form.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getApplicationContext(),SignIn.class);
                startActivity(intent);
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first means a second tap is ignored while this one is being
                // handled or its request is in flight.
                create.setEnabled(false);

                // The single & evaluates all five checks, not just until the first failure.
                // isEmpty does not trim, so a field holding only spaces counts as filled.
                if (!name.getText().toString().isEmpty() & !address.getText().toString().isEmpty() & !cpass.getText().toString().isEmpty() & !pass.getText().toString().isEmpty() & !phone.getText().toString().isEmpty()) {
                    // The comparison is exact and case-sensitive, with no trimming, so "abcd" and
                    // "abcd " do not match. A mismatch is shown as a Toast, and any inline error
                    // from an earlier attempt stays visible.
                    if (!pass.getText().toString().equals(cpass.getText().toString())){
                        create.setEnabled(true);

                        Toast.makeText(SignUp.this, "كلمتا المرور غير متطابقتين", Toast.LENGTH_SHORT).show();

                    }else {
                        // Greater than 3 means at least four characters: "abc" is rejected and
                        // "abcd" passes.
                        if(pass.getText().toString().length()>3){
                            // The phone is trimmed before it is checked and again before it is
                            // normalized, so spaces around the number do not affect either step.
                            if (PhoneHelper.checkPhone(phone.getText().toString().trim())){

                                // The normalized form from editphone goes into the User and into
                                // the server lookup. The field keeps the text as typed.
                                String phone_ = PhoneHelper.editphone(phone.getText().toString().trim());
                                if (!pass.getText().toString().isEmpty() & !name.getText().toString().isEmpty() & !address.getText().toString().isEmpty() & !cpass.getText().toString().isEmpty() & !phone.getText().toString().isEmpty()) {
                                    progress.setVisibility(View.VISIBLE);
                                    // The name, password and address go into the User exactly as
                                    // typed. The remaining constructor arguments are the same for
                                    // every sign-up.
                                    User user = new User(name.getText().toString(), pass.getText().toString(), address.getText().toString(),
                                            0, 0, 2, phone_, "");
                                    // The user is stored in State before any server call, not only
                                    // after one succeeds.
                                    State.setCurrentUser(user);
                                    getConfig(user);
                                }
                            }else {
                                // A rejected phone is reported in the inline error TextView rather
                                // than a Toast, and every field keeps its text.
                                create.setEnabled(true);
                                error.setVisibility(View.VISIBLE);
                                error.setText("الرجاء إدخال رقم موبايل صالح");
                            }

                        }else {
                            // The inline error is reused for each validation message, so only the
                            // latest one is shown.
                            error.setVisibility(View.VISIBLE);
                            error.setText("كلمة المرور يجب أن تحتوي على أربعة محارف على الأقل");
                            create.setEnabled(true);

                        }

                    }



                }else {
                    create.setEnabled(true);

                    error.setVisibility(View.VISIBLE);
                    error.setText("الرجاء إملاء جميع الحقول");
                }






            }
        });


    }
    // Checks whether the phone is already registered, then either asks for phone verification or signs up directly
    private void getConfig(User user) {
        // The progress bar stays visible until either callback hides it.
        progress.setVisibility(View.VISIBLE);
        // enqueue runs the request off the main thread. Retrofit on Android delivers the callbacks
        // on the main thread, so they can change views directly.
        Api api = ApiClient.getApiClient().create(Api.class);
        api.getConfig(user.getPhone()).enqueue(new Callback<Config>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<Config> call, Response<Config> response) {
                progress.setVisibility(View.GONE);
                // A null body re-enables the create button with an error, so the user can try
                // again.
                Config config = response.body();
                if (config != null) {
                    // A getExist value below 1 means the phone is not registered. A value of 1 or
                    // more leads to the already-exists error.
                    if (config.getExist()<1){
                        // A positive verification flag opens PhoneVertification with no extras.
                        // finish removes this screen, so Back does not return to the form.
                        if (config.getPhone_vertification()>0) {
                            Intent intent = new Intent(getApplicationContext(), PhoneVertification.class);
                            startActivity(intent);

                            finish();
                        }else {
                            // With verification off, the same User object is sent for direct
                            // sign-up.
                            ApiClient.getApiClient().create(Api.class).signupWithoutVerifiy(user)
                                    .enqueue(new Callback<SignUpResponse>() {
                                        @Override
                                        public void onResponse(@EverythingIsNonNull Call<SignUpResponse> call, @EverythingIsNonNull Response<SignUpResponse> response) {
                                            progress.setVisibility(View.GONE);
                                            // The button is enabled again as soon as any response
                                            // arrives, before the body is looked at. If the body
                                            // is null, the flow ends with no message.
                                            create.setEnabled(true);


                                            if (response.body() != null) {
                                                // A JsonParseException raised while the response is
                                                // read ends in a generic Toast instead of crashing
                                                // the callback.
                                                try {
                                                    SignUpResponse signUpResponse = response.body();
                                                    // A code above 0 counts as success: the server's
                                                    // message is shown and the user is sent to SignIn. A
                                                    // code of 0 or less shows the server's message and
                                                    // leaves the user on the form with the button
                                                    // enabled.
                                                    if (signUpResponse.getCode() > 0) {
                                                        State.setCurrentUser(user);
                                                        Toast.makeText(SignUp.this, signUpResponse.getMessage(), Toast.LENGTH_SHORT).show();

                                                        Intent intent = new Intent(getApplicationContext(), SignIn.class);
                                                        startActivity(intent);

                                                        finish();
                                                    } else {
                                                        Toast.makeText(SignUp.this, signUpResponse.getMessage(), Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (JsonParseException e) {
                                                    Toast.makeText(SignUp.this, "حدث خطأ ما", Toast.LENGTH_SHORT).show();

                                                    progress.setVisibility(View.GONE);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // onFailure covers transport problems such as no
                                        // connection or a timeout, and shows a connectivity Toast.
                                        @Override
                                        public void onFailure(Call<SignUpResponse> call, Throwable t) {
                                            progress.setVisibility(View.GONE);
                                            create.setEnabled(true);

                                            Toast.makeText(SignUp.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                                        }
                                    });








                        }
                    }else{
                        // progress was already hidden at the top of onResponse, so setting GONE
                        // again changes nothing.
                        progress.setVisibility(View.GONE);
                        create.setEnabled(true);

                        error.setVisibility(View.VISIBLE);
                        error.setText("المستخدم موجود مسبقا ");
                    }
                } else {
                    // HTTP error statuses arrive in onResponse with a null body, so they end here
                    // with a generic Toast.
                    create.setEnabled(true);
                    Toast.makeText(SignUp.this, "حدث خطأ ما", Toast.LENGTH_SHORT).show();
                }
            }

            // Transport failures of the config lookup end the same way as those of direct sign-up:
            // progress hidden, button enabled, connectivity Toast.
            @Override
            public void onFailure(Call<Config> call, Throwable t) {
                progress.setVisibility(View.GONE);
                create.setEnabled(true);

                Toast.makeText(SignUp.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();

            }
        });

    }

}
