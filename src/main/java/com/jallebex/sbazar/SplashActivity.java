/*
 * Shows the splash layout, waits one second on a background thread, then opens a screen chosen
 * from the "pref" preferences: Flag "1" with UserType "U" opens UserActivity, Flag "1" with "A"
 * opens AdminActivity, and any other Flag opens LoginActivity. Each route first checks
 * connectivity through Utility.ConnectionDetector; without a connection a Snackbar is shown and
 * the splash screen stays open. Missing keys default to "0", which leads to the login route.
 */
package com.jallebex.sbazar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String str_flagvalue,str_user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        preferences = getSharedPreferences("pref", MODE_PRIVATE);
        editor = preferences.edit();
        // Both values are read once here, before the thread starts, so the thread routes on the
        // stored state as of creation.
        str_flagvalue = preferences.getString("Flag", "0");
        str_user_type = preferences.getString("UserType", "0");
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    // Flag "1" with a UserType other than "U" or "A" matches no branch, so no
                    // screen is started and the splash remains.
                    if (str_flagvalue.equals("1")) {
                        if (str_user_type.equals("U")) {
                            if (Utility.ConnectionDetector(SplashActivity.this)) {

                                startActivity(new Intent(getApplicationContext(), UserActivity.class));
                                // Finishing removes the splash from the back stack, so pressing
                                // back from the next screen does not return here.
                                finish();
                            } else {
                                Snackbar.make(coordinatorLayout, "Please check network connection", Snackbar.LENGTH_SHORT).show();
                            }
                        } else if (str_user_type.equals("A")) {
                            if (Utility.ConnectionDetector(SplashActivity.this)) {

                                startActivity(new Intent(getApplicationContext(), AdminActivity.class));
                                finish();
                            } else {
                                Snackbar.make(coordinatorLayout, "Please check network connection", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (Utility.ConnectionDetector(SplashActivity.this)) {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();
                        } else {
                            Snackbar.make(coordinatorLayout, "Please check network connection", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt during the sleep, is only printed and
                    // no screen is opened.
                    e.printStackTrace();
                }
            }

        };
        timer.start();
    }
}
