/*
 * Downloads the product variant catalogue while a user is logged in. Each variant is stored
 * through VariantRepository and its picture is saved in the app's private "images" directory.
 * onStartJob builds the preferences and repository, then getVariantDataInBackground sends one
 * "GetVariants" request. The reply callback parses every entry, starts an image download for each
 * one and then ends the job. The image downloads run on their own and are not waited for before
 * jobFinished.
 */
package com.mirotia.aermatic.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.VariantRepository;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchVariantJobService extends JobService {
    public static String TAG = FetchVariantJobService.class.getSimpleName();

    /**
     * Set by onStopJob. It is only checked before the request is sent, so a request already in
     * flight still runs its callback.
     */
    private boolean jobCancelled = false;
    private AppSharedPreferences appSharedPreferences;
    private AppNetworking appNetworking;
    private VariantRepository variantRepository;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        variantRepository = new VariantRepository(getApplicationContext());

        if (appSharedPreferences.isLoggedIn()) {
            // The helper is built with the stored access token before the static request below is
            // sent.
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            getVariantDataInBackground(params);
        }

        // Returning true (logged in) keeps the job open until jobFinished is called.
        return appSharedPreferences.isLoggedIn();
    }

    private void getVariantDataInBackground(JobParameters params) {
        if (jobCancelled) {
            return;
        }

        AppNetworking.get("GetVariants", null)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a reply whose Message is "Success" and whose Code is 200 is
                            // processed; any other reply goes straight to jobFinished. A
                            // successful reply without "Variants" stores nothing.
                            if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {
                                if (response.has("Variants")) {
                                    JSONArray jsonArray = response.getJSONArray("Variants");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        AerDeviceVariant aerDeviceVariant = new AerDeviceVariant();
                                        // Every key read here is required. A missing one throws
                                        // JSONException, which ends the loop: variants stored
                                        // before that entry remain and later ones are dropped.
                                        aerDeviceVariant.setVariantId(jsonObject.getString("ProductID"));
                                        aerDeviceVariant.setVariantName(jsonObject.getString("ColorVariantName"));
                                        aerDeviceVariant.setProductName(jsonObject.getString("ProductName"));
                                        aerDeviceVariant.setVariantColor(jsonObject.getString("ColorHexCode"));
                                        aerDeviceVariant.setDescription(jsonObject.getString("Description"));
                                        aerDeviceVariant.setImagePath(jsonObject.getString("Image"));
                                        aerDeviceVariant.setVariantShoppingLink(jsonObject.getString("ShoppingLink"));

                                        variantRepository.addVariants(aerDeviceVariant);
                                        Log.d(TAG, "added : " + aerDeviceVariant.getVariantName());

                                        // The file name is the variant name plus ".png", so two
                                        // variants with the same name write to the same file.
                                        downloadImage(aerDeviceVariant.getImagePath(), aerDeviceVariant.getVariantName() + ".png");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // false tells JobScheduler not to reschedule. This runs once the loop has
                        // started the downloads, not once they complete, and it also runs after a
                        // parse error.
                        jobFinished(params, false);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, "ANError " + anError.getErrorBody());
                        // A network error also ends the job without a reschedule.
                        jobFinished(params, false);
                    }
                });
    }

    private void downloadImage(String url, final String filename) {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // getDir creates the directory if it does not exist, and MODE_PRIVATE keeps it inside app
        // storage.
        final File directory = contextWrapper.getDir("images", Context.MODE_PRIVATE);

        Log.d(HomeActivity.class.getSimpleName(), "download will start");

        // Each download gets a tag and medium priority. Progress, completion and failure are only
        // logged, and a failed download is not retried.
        AndroidNetworking.download(url, directory.getAbsolutePath(), filename)
                .setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        Log.d(HomeActivity.class.getSimpleName(), "totalBytes " + totalBytes);
                        Log.d(HomeActivity.class.getSimpleName(), "downloaded " + bytesDownloaded);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.d(HomeActivity.class.getSimpleName(), "downloaded " + filename);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(HomeActivity.class.getSimpleName(), "failed download : " + filename + " " + anError.getErrorDetail());
                    }
                });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");

        jobCancelled = true;

        // Returning true asks JobScheduler to run the job again after an early stop.
        return true;
    }
}
