/*
 * Shows the signed-in user's name, address and phone from State and offers logout. Logout clears
 * the "users" preferences that SignIn reads for automatic sign-in, zeroes the stored "count"
 * counter, clears State's user and returns to SignIn. State must hold a user when this screen
 * opens.
 */
package com.app.utechtechnology.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.utechtechnology.R;
import com.app.utechtechnology.tools.State;

public class Profile extends AppCompatActivity {
    private TextView name, address, phone;
    private ImageView menu, back;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);


        name = findViewById(R.id.name);
        address = findViewById(R.id.address);
        phone = findViewById(R.id.phone);
        // State.getCurrentUser() is read three times without a null check, so opening this screen
        // after logout would throw.
        name.setText(State.getCurrentUser().getUsername());
        address.setText(State.getCurrentUser().getAddress());
        phone.setText(State.getCurrentUser().getPhone());
        back = findViewById(R.id.back);
        btn = findViewById(R.id.btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("users", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Removing the "signed" flag and the saved credentials makes SignIn show its form
                // on the next launch instead of signing in again.
                editor.clear().apply();
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // The stored counter is copied into State before it is zeroed below. With 5
                // stored, State.notifiy_counter becomes 5 while the preference becomes 0.
                State.notifiy_counter = getApplicationContext().getSharedPreferences("count", MODE_PRIVATE).getInt("counter", 0);
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("count", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPreferences.edit();
                editor1.putInt("counter", 0);
                editor1.apply();
                editor.clear().apply();
                findViewById(R.id.progress).setVisibility(View.GONE);

                // The user is cleared only after the preferences, and finish() drops this screen
                // so back from SignIn cannot return to a profile with no user.
                State.setCurrentUser(null);
                Intent intent = new Intent(getApplicationContext(), SignIn.class);
                startActivity(intent);
                finish();

            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }


}
