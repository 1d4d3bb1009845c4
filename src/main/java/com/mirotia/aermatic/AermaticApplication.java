package com.mirotia.aermatic;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.mirotia.aermatic.helpers.AppNetworking;

/**
 * Starts the networking library and hands the backend settings to AppNetworking.
 */
public class AermaticApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
        AppNetworking.configure(getString(R.string.backend_base_url), getString(R.string.backend_api_key));
    }
}
