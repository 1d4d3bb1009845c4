/*
 * Sends a removal request to the server for each of the logged-in user's devices that are marked
 * "Delete" locally, and clears that mark on each device the server confirms. onStartJob creates
 * the preference and repository helpers and, only when the user is logged in, calls
 * removeSmmProfileInBackground, which queues one DELETE request per device. Every reply or error
 * calls requestDone, which lowers a shared counter and calls jobFinished when the counter reaches
 * zero, so the job stays open until the last reply.
 */
package com.mirotia.aermatic.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.AerDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveAerDeviceJobService extends JobService {

    public static String TAG = "RemoveAerDeviceJobService";

    private AppSharedPreferences appSharedPreferences;
    private DeviceRepository deviceRepository;
    private AppNetworking appNetworking;

    private boolean jobCancelled = false;
    // Requests still waiting for their reply, plus one while they are being queued.
    private int pendingRequests;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        // Starting at one keeps a fast reply from bringing the count to zero and finishing the job
        // while the loop is still queuing requests.
        pendingRequests = 1;

        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        deviceRepository = new DeviceRepository(getApplicationContext());

        if (appSharedPreferences.isLoggedIn()){
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            removeSmmProfileInBackground(params);
        }

        // True tells the scheduler that work goes on in the background and will end with
        // jobFinished; false, when not logged in, ends the job at once.
        return appSharedPreferences.isLoggedIn();
    }

    private void removeSmmProfileInBackground(JobParameters params){
        if (jobCancelled){
            return;
        }

        Log.d(TAG, "inside removeSmmProfileInBackground");
        // Only devices whose pending sync action is "Delete" for the stored user id are fetched.
        List<AerDevice> devices = deviceRepository.getDevicesByAction(appSharedPreferences.getUserId(), "Delete");
        Log.d(TAG, "devices " + devices.size());

        for(int i = 0; i < devices.size(); ++i){
            AerDevice aerDevice = devices.get(i);

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("gkmMacID", aerDevice.getDeviceUIDString());
            requestParams.put("gkmUserID", aerDevice.getUserId());

            // Raised before the request is sent, so every callback's decrement has a matching
            // increment.
            pendingRequests++;
            AppNetworking.delete("RemoveSMMProfile", requestParams).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "api response " + response.toString());

                    try {
                        // Both the "Success" message and code 200 must hold; otherwise the device
                        // keeps its "Delete" mark. A missing key throws JSONException, which is
                        // only printed.
                        if (response.getString("Message").equals("Success") && response.getInt("Code") == 200){
                            // Clearing the sync action takes the device out of the "Delete" query,
                            // so a later run does not send it again.
                            aerDevice.setSyncAction(null);
                            deviceRepository.updateDevice(aerDevice);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestDone(params);
                }

                @Override
                public void onError(ANError anError) {
                    Log.e(TAG, String.valueOf(anError.getErrorBody()));
                    requestDone(params);
                }
            });
        }

        // All requests are queued; the job ends here when there were none, else with the last
        // reply.
        requestDone(params);
    }

    /**
     * Ends the job once the last queued request has had its reply; false means no reschedule.
     */
    private void requestDone(JobParameters params) {
        // With two devices the count goes 1, 2, 3 while queuing, 2 after the closing call, then 1
        // and 0 as the replies arrive, and the second reply finishes the job.
        if (--pendingRequests == 0) {
            Log.d(TAG, "job finished");
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");
        // The flag is read only on entry to removeSmmProfileInBackground, so requests already
        // queued still reply; returning true asks the scheduler to reschedule the job.
        jobCancelled = true;
        return true;
    }
}
