package com.mirotia.aermatic;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;

/**
 * Starts the networking library and hands the backend settings and the stored token to
 * AppNetworking.
 */
public class AermaticApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
        AppNetworking.configure(getString(R.string.backend_base_url), getString(R.string.backend_api_key));
        // A signed-in user's calls carry the stored token from the start, as after the sign-in.
        new AppNetworking(new AppSharedPreferences(this).getAccessToken());
    }
}
