/*
 * Checks a verification code typed by the user against the server, using the current user's phone,
 * and on success moves on to setting a new password. The save button is disabled while the request
 * runs and re-enabled on every outcome.
 */
package com.app.utechtechnology.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class EnterCode extends AppCompatActivity {
    EditText code;
    Button save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code);
        code =findViewById(R.id.code);
        save=findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save.setEnabled(false);
                // Sends the phone of the user already held in State together with the trimmed
                // code, so State must hold a current user before this screen is used.
                ApiClient.getApiClient().create(Api.class).checkvpass(State.getCurrentUser().getPhone(), code.getText().toString().trim()).enqueue(new Callback<SignInResponse>() {
                    @Override
                    public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                        save.setEnabled(true);
                        // No body gives a generic error. A positive code means the code matched,
                        // so the returned user replaces the one in State before NewPassword opens.
                        // Zero or a negative code is reported as a wrong code.
                        if (response.body() == null) {
                            Toast.makeText(EnterCode.this, "حدث خطأ ما", Toast.LENGTH_SHORT).show();
                        } else if (response.body().getCode()>0){
                            State.setCurrentUser( response.body().getUser());
                            Intent intent = new Intent(getApplicationContext(), NewPassword.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(EnterCode.this, "كود تفعيل خاطئ", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<SignInResponse> call, Throwable t) {
                        Toast.makeText(EnterCode.this, "حدث خطأ أثناء الاتصال بالانترنت", Toast.LENGTH_SHORT).show();
                        save.setEnabled(true);
                    }
                });
            }
        });

    }
}
