/*
 * Shows a splash screen whose four text items slide in one after another, then opens SignIn and
 * closes itself. onCreate loads the animations, and a main-thread Handler attaches them 10 ms
 * later with staggered durations. A separate background thread waits a fixed 5300 ms before
 * starting SignIn and finishing the splash. Both timers start in onCreate and run independently of
 * each other.
 */
package com.app.utechtechnology.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.utechtechnology.R;

public class Splach_Activity extends AppCompatActivity {
    Animation topAnimate;
    Animation topAnimate2;
    Animation topAnimate3;
    Animation topAnimate4;
    Animation topAnimate5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike SignUp, no window feature is requested here. Only the fullscreen flag is set
        // before the layout is applied.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splach);
        topAnimate = AnimationUtils.loadAnimation(this,R.anim.left_animate);
        topAnimate2 = AnimationUtils.loadAnimation(this,R.anim.right_animate1);

        topAnimate3 = AnimationUtils.loadAnimation(this,R.anim.right_animate2);
        topAnimate4 = AnimationUtils.loadAnimation(this,R.anim.right_animate3);
        topAnimate5 = AnimationUtils.loadAnimation(this,R.anim.right_animate4);

        TextView item1 =findViewById(R.id.item1);
        TextView item2 =findViewById(R.id.item2);
        TextView item3 =findViewById(R.id.item3);
        TextView item4 =findViewById(R.id.item4);
        // The no-argument Handler binds to the looper of the current thread, which is the main
        // thread in onCreate, so run touches views on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The durations rise in 500 ms steps, 1000 to 2500 ms for item1 to item4, so each
                // item finishes half a second after the previous one.
                topAnimate.setDuration(1000);
                topAnimate2.setDuration(1500);
                topAnimate3.setDuration(2000);
                topAnimate4.setDuration(2500);
                topAnimate5.setDuration(3000);
                item1.setAnimation(topAnimate);
                item2.setAnimation(topAnimate2);
                item3.setAnimation(topAnimate3);
                item4.setAnimation(topAnimate4);

            }
        },10);

        // The 5300 ms sleep outlasts the longest attached animation, 2500 ms after a 10 ms delay.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(5300);
                    Intent i = new Intent(Splach_Activity.this, SignIn.class);
                    // isFinishing skips launching SignIn if the splash is already closing, for
                    // example after Back during the wait.
                    if (!isFinishing())
                        startActivity(i);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also finishes the activity when sleep is interrupted or
                    // launching throws.
                    finish();

                }

            }
        };
        thread.start();
    }
}
