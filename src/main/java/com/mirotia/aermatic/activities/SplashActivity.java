/*
 * Launch screen with no layout that picks the first screen from stored preferences: home when
 * logged in, the demo on the first launch, and otherwise login.
 */
package com.mirotia.aermatic.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mirotia.aermatic.activities.Auth.LoginActivity;
import com.mirotia.aermatic.activities.Home.AppDemoActivity;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.helpers.AppSharedPreferences;

public class SplashActivity extends AppCompatActivity {

    AppSharedPreferences appSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSharedPreferences = new AppSharedPreferences(this);
        if (appSharedPreferences.isLoggedIn()) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            if (appSharedPreferences.isFirstTime()) {
                // The flag is cleared before the demo starts, so the demo opens with the referer
                // "launch" only once and later launches go to login.
                appSharedPreferences.setIsFirstTime(false);
                Intent demoIntent = new Intent(this, AppDemoActivity.class);
                demoIntent.putExtra("referer","launch");
                startActivity(demoIntent);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        // Finished on every branch, so back from the next screen does not return here.
        finish();
    }
}
