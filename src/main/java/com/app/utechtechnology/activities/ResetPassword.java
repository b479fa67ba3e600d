/*
 * Starts a password reset from a phone number. The number is checked with PhoneHelper.checkPhone,
 * normalized with PhoneHelper.editphone and sent to the reset endpoint. A positive result code
 * stores the returned user in State and opens EnterCode. A zero or negative code, an empty body
 * and a network failure all show the same generic toast. An invalid number only re-enables the
 * button.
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
import com.app.utechtechnology.helpers.PhoneHelper;
import com.app.utechtechnology.models.SignInResponse;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPassword extends AppCompatActivity {
 EditText phone;
 Button save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);


        phone=findViewById(R.id.phone);
        save=findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks duplicate requests while a call is pending; both callbacks and the
                // invalid-number branch turn it back on.
                save.setEnabled(false);

                if (PhoneHelper.checkPhone(phone.getText().toString().trim())) {
                   // Only the normalized form is sent; the raw trimmed text is used just for the
                   // validity check.
                   String phone_= PhoneHelper.editphone(phone.getText().toString().trim());
                    Call<SignInResponse>call= ApiClient.getApiClient().create(Api.class).reset(phone_);

                    call.enqueue(new Callback<SignInResponse>() {
                        @Override
                        public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                            save.setEnabled(true);
                            if (response.body() != null)
                            {
                                // A positive code is success; any other value falls to the generic
                                // error toast.
                                if (response.body().getCode()>0)
                                {
                                    // The returned user is placed in State before EnterCode
                                    // starts, so it is already set when that screen is created.
                                    // ResetPassword stays on the back stack.
                                    State.setCurrentUser(response.body().getUser());
                                    Intent intent =new Intent(getApplicationContext(),EnterCode.class);
                                    startActivity(intent);
                                }
                                else {
                                    Toast.makeText(ResetPassword.this, "حدث خطأ ما يرجى الإعادة في وقت لاحق", Toast.LENGTH_SHORT).show();
                                }

                            }
                            else
                            {
                                Toast.makeText(ResetPassword.this, "حدث خطأ ما يرجى الإعادة في وقت لاحق", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Call<SignInResponse> call, Throwable t) {
                            save.setEnabled(true);

                            Toast.makeText(ResetPassword.this, "حدث خطأ ما يرجى الإعادة في وقت لاحق", Toast.LENGTH_SHORT).show();


                        }
                    });

                } else {
                    // An invalid number gives no message; the button is simply made usable again.
                    save.setEnabled(true);

                }


            }
        });





    }
}
