/*
 * Lets the signed-in user set a new password. The two trimmed fields must match before the
 * password is sent, with State's current user id, through Retrofit. A success response (body
 * present, code above 0) replaces State's current user with the returned one, finishes this screen
 * and starts SignIn. Any other response, or a network failure, only shows a toast. The save button
 * stays disabled while the request is pending and is re-enabled on each outcome.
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
import com.app.utechtechnology.models.SignInResponse;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPassword extends AppCompatActivity {
    EditText pass, confirmpass;
    Button save;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        pass = findViewById(R.id.pass);
        confirmpass = findViewById(R.id.confirmpass);
        save = findViewById(R.id.save);
        progress = findViewById(R.id.progress);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot send duplicate requests before a callback
                // re-enables it.
                save.setEnabled(false);
                if (pass.getText().toString().trim()
                        .equals(confirmpass.getText().toString().trim())
                ) {
                    Api service = ApiClient.getApiClient().create(Api.class);
                    // Requires a current user in State, because getId is called on it directly.
                    service.updatePassword(State.getCurrentUser().getId(),
                            pass.getText().toString().trim())
                            .enqueue(new Callback<SignInResponse>() {
                                @Override
                                public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                                    save.setEnabled(true);
                                    // A missing body, or a code of 0 or below, counts as failure.
                                    if (response.body() != null && response.body().getCode() > 0) {
                                        Toast.makeText(NewPassword.this, "تم إعادة تهية كلمة المرور بنجاح", Toast.LENGTH_SHORT).show();
                                        State.setCurrentUser(response.body().getUser());
                                        // finish() does not return early, so the pause and the
                                        // SignIn start below still run.
                                        finish();
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(getApplicationContext(), SignIn.class);
                                        startActivity(intent);
                                    } else  {
                                        Toast.makeText(NewPassword.this, "فشلت عملية التهيئة", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<SignInResponse> call, Throwable t) {
                                    // Only the failure path hides the progress bar.
                                    progress.setVisibility(View.GONE);
                                    save.setEnabled(true);
                                    Toast.makeText(NewPassword.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();

                                }
                            });
                } else
                {
                    // A mismatch re-enables the button at once, with no network call.
                    save.setEnabled(true);
                    Toast.makeText(NewPassword.this, "كلمتا المرور غير متطابقين", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
