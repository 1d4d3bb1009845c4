/*
 * Checks a firmware host for a release whose version differs from the one in preferences. When it
 * finds one, it stores the entry, sets the update-alert flag and broadcasts "MATIC_UPDATE_FOUND"
 * with the version. The request carries no access token, though it is only sent while a user is
 * logged in.
 */
package com.mirotia.aermatic.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.helpers.AppSharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFirmwareUpdateJobService extends JobService {

    public static String TAG = GetFirmwareUpdateJobService.class.getSimpleName();

    private boolean jobCancelled = false;
    private AppSharedPreferences appSharedPreferences;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");

        appSharedPreferences = new AppSharedPreferences(getApplicationContext());

        if (appSharedPreferences.isLoggedIn()) {
            getFirmwareUpdateInBackground(params);
        }

        return appSharedPreferences.isLoggedIn();
    }

    private void getFirmwareUpdateInBackground(final JobParameters params) {
        if (jobCancelled) {
            return;
        }

        // The host comes from a string resource and the query path is fixed. The reply is read as
        // a JSON array.
        AndroidNetworking.get(getString(R.string.firmware_host) + "/json.php?cN=GODREJ&pN=MATIC&newOnly=1")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // Only the first element is read. An empty array throws JSONException,
                            // and the job simply finishes.
                            JSONObject jsonObject = response.getJSONObject(0);

                            if (jsonObject.has("version") && jsonObject.has("path")) {
                                // This is plain string inequality, so any different version
                                // counts. For example, a stored "1.2" triggers against either
                                // "1.3" or "1.1", while "1.2" against "1.2" does nothing, which
                                // keeps the same release from alerting twice.
                                if (!appSharedPreferences.getFirmwareVersion().equals(jsonObject.getString("version"))) {
                                    // The whole entry, including its path, is kept as JSON text
                                    // alongside the version.
                                    appSharedPreferences.setFirmwareDetail(jsonObject.toString());
                                    String version = jsonObject.getString("version");
                                    appSharedPreferences.setFirmwareVersion(version);
                                    appSharedPreferences.setFirmwareUpdateAlert(true);
                                    Log.d(TAG, jsonObject.toString());
                                    Log.d(TAG, appSharedPreferences.getFirmwareVersion());
                                    Log.d(TAG, appSharedPreferences.getFirmwareDetail());

                                    // The broadcast goes out only after both values are saved, so
                                    // a receiver can read them from preferences.
                                    Intent intent = new Intent("MATIC_UPDATE_FOUND");
                                    intent.putExtra("firmware_version", appSharedPreferences.getFirmwareVersion());
                                    sendBroadcast(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jobFinished(params, false);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, anError.toString());
                        jobFinished(params, false);
                    }
                });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");

        // This only prevents a request that has not been sent yet.
        jobCancelled = true;

        return true;
    }

}
