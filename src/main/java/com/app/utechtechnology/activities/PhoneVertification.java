/*
 * Checks the current user's phone by SMS code before creating the account. On start, and again on
 * each reset tap, askVertification requests a code for the phone of the user held in State and
 * keeps the returned value in codeToVerifiy. The save button compares the trimmed input with that
 * stored value. On a match it sends the same State user to signup. A positive result code replaces
 * the State user with the server's copy and opens SignIn.
 */
package com.app.utechtechnology.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.utechtechnology.R;
import com.app.utechtechnology.models.GenereteResponse;
import com.app.utechtechnology.models.SignUpResponse;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class PhoneVertification extends AppCompatActivity {
    /**
     * Written only by askVertification's success callback. A later reset replaces the value, so
     * only the most recently received code is accepted.
     */
    String codeToVerifiy = "";
    ProgressBar progress;
    EditText code;
    Button save, reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_vertification);


        progress = findViewById(R.id.progress);
        code = findViewById(R.id.code);
        save = findViewById(R.id.save);
        reset = findViewById(R.id.reset);


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the check so repeated taps cannot start overlapping signup
                // calls; the mismatch branch, onResponse and onFailure each re-enable it and hide
                // the progress bar.
                save.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                // No code received yet means nothing can be verified
                if (!codeToVerifiy.isEmpty() && code.getText().toString().trim().equals(codeToVerifiy)) {


                    // The request carries the user object already stored in State, not the typed
                    // code; the comparison above is the only place the code is checked.
                    Call<SignUpResponse> call = ApiClient.getApiClient().create(Api.class).signup(State.getCurrentUser());
                    call.enqueue(new Callback<SignUpResponse>() {
                        @Override
                        public void onResponse(@EverythingIsNonNull Call<SignUpResponse> call, @EverythingIsNonNull Response<SignUpResponse> response) {
                            progress.setVisibility(View.GONE);
                            save.setEnabled(true);
                            // A null body, as with a non-2xx status, only gets the button reset
                            // done above; no message is shown.
                            if (response.body() != null) {
                                try {

                                    SignUpResponse signUpResponse = response.body();
                                    // A positive code means the account was created; zero or
                                    // negative only shows the server's message and keeps the user
                                    // on this screen.
                                    if (signUpResponse.getCode() > 0) {
                                        // Stored before SignIn starts, so every later
                                        // State.getCurrentUser() call returns the server's copy
                                        // instead of the locally built one.
                                        State.setCurrentUser(signUpResponse.getUser());
                                        Intent intent = new Intent(getApplicationContext(), SignIn.class);
                                        startActivity(intent);
                                        Toast.makeText(PhoneVertification.this, signUpResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(PhoneVertification.this, signUpResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JsonParseException ex) {
                                    Toast.makeText(PhoneVertification.this, "حدث خطأ ما", Toast.LENGTH_SHORT).show();
                                    progress.setVisibility(View.GONE);
                                    ex.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<SignUpResponse> call, Throwable t) {
                            progress.setVisibility(View.GONE);
                            save.setEnabled(true);
                            Toast.makeText(PhoneVertification.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();

                        }
                    });
                } else {
                    Toast.makeText(PhoneVertification.this, "كود التفعيل خاطئ", Toast.LENGTH_SHORT).show();
                    progress.setVisibility(View.GONE);
                    save.setEnabled(true);
                }
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.setEnabled(false);
                // askVertification disables the button as well; both of its callbacks turn it back
                // on.
                askVertification(State.getCurrentUser().getPhone());
            }
        });
        // A code is requested as soon as the screen opens; State must already hold a user here, or
        // getPhone throws a NullPointerException.
        askVertification(State.getCurrentUser().getPhone());
    }

    /**
     * Requests a code for the given phone and saves it for the save handler to compare against;
     * the reset button stays disabled until the call returns either way.
     */
    private void askVertification(String phone) {
        reset.setEnabled(false);
        Call<GenereteResponse> call = ApiClient.getApiClient().create(Api.class).askcode(phone);
        call.enqueue(new Callback<GenereteResponse>() {
            @Override
            public void onResponse(Call<GenereteResponse> call, Response<GenereteResponse> response) {
                reset.setEnabled(true);
                GenereteResponse generteResponse = response.body();
                if (generteResponse != null) {
                    // String.valueOf turns the response code into text, so a returned 4821 matches
                    // a typed "4821", including input with surrounding spaces, because the input
                    // is trimmed.
                    codeToVerifiy = String.valueOf(generteResponse.getCode());
                } else {
                    Toast.makeText(getApplicationContext(), "حدث خطأ ما", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<GenereteResponse> call, Throwable t) {
                // On failure codeToVerifiy keeps its earlier value, so a code received before
                // still verifies.
                Toast.makeText(getApplicationContext(), "حدث خطأ ما", Toast.LENGTH_LONG).show();
                reset.setEnabled(true);
            }
        });

    }
}
