/*
 * Pushes each of the logged-in user's devices marked "Update" to the server as one PUT request per
 * device, with a JSON body holding the device's counters, settings and identifiers. A confirmed
 * reply clears the device's sync action and saves it, so the device leaves the "Update" set. The
 * requests run asynchronously. A pending counter is raised for each request and lowered in each
 * callback and once after the loop, so jobFinished is called only when every reply has arrived.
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
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDevice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAerDeviceJobService extends JobService {

    public static String TAG = "updateAerDeviceJobService";
    private AppSharedPreferences appSharedPreferences;
    private DeviceRepository deviceRepository;
    private AppNetworking appNetworking;

    private boolean jobCancelled = false;
    // Requests still waiting for their reply, plus one while they are being queued.
    private int pendingRequests;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        // Starts at one so the job cannot finish before the loop has queued every request.
        pendingRequests = 1;

        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        deviceRepository = new DeviceRepository(getApplicationContext());

        if (appSharedPreferences.isLoggedIn()){
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            updateSmmProfileInBackground(params);
        }

        // True means the job ends later through jobFinished; false, when not logged in, ends it
        // now.
        return appSharedPreferences.isLoggedIn();
    }

    private void updateSmmProfileInBackground(JobParameters params){
        if (jobCancelled){
            return;
        }

        // Only devices whose sync action is "Update" for the stored user id are fetched.
        List<AerDevice> devices = deviceRepository.getDevicesByAction(appSharedPreferences.getUserId(), "Update");

        for(int i = 0; i < devices.size(); ++i){
            AerDevice aerDevice = devices.get(i);

            // A fresh body is built for each device, and each callback holds its own aerDevice, so
            // every reply updates the device it was sent for.
            JSONObject object = new JSONObject();
            try {
                // The keys are the server's field names; the values are put exactly as the getters
                // return them.
                object.put("MachineUID", aerDevice.getDeviceUIDString());
                object.put("MachineLastSync", aerDevice.getSyncedAt());
                object.put("FK_GKMUserID", aerDevice.getUserId());
                object.put("MachineRefillCount", aerDevice.getSprayCount());
                object.put("MachineUsagePercent", aerDevice.getRefillLevel());
                object.put("MachineRefillChangedOn", aerDevice.getRefillResetAt());
                object.put("MachineMode", aerDevice.getDeviceInterval());
                object.put("BatteryLevel", aerDevice.getBatteryLevel());
                object.put("MinutesCounter0", aerDevice.getSprayNowCountIntervalZero());
                object.put("MinutesCounter10", aerDevice.getSprayNowCountIntervalTen());
                object.put("MinutesCounter20", aerDevice.getSprayNowCountIntervalTwenty());
                object.put("MinutesCounter40", aerDevice.getSprayNowCountIntervalForty());
                object.put("ScheduleCount10", aerDevice.getScheduleCountIntervalTen());
                object.put("ScheduleCount20", aerDevice.getScheduleCountIntervalTwenty());
                object.put("ScheduleCount40", aerDevice.getScheduleCountIntervalForty());
                object.put("ButtonPressedCount10", aerDevice.getButtonPressCountIntervalTen());
                object.put("ButtonPressedCount20", aerDevice.getButtonPressCountIntervalTwenty());
                object.put("ButtonPressedCount40", aerDevice.getButtonPressCountIntervalForty());
                object.put("VariantID", aerDevice.getVariantId());
                object.put("FirmwareVersion", aerDevice.getFirmwareVersion());
                object.put("MachineMacID", aerDevice.getMacAddress());
                object.put("MachineName", aerDevice.getDeviceName());
                object.put("GKMProfileName", aerDevice.getDevicePersonalisedName());
                // MobileMacID names the phone that sends the update, taken from AppUtility, not
                // the device.
                object.put("MobileMacID", AppUtility.getDeviceID(getApplicationContext()));
                // MachineLastSyncBy repeats the device's user id, the same value as FK_GKMUserID.
                object.put("MachineLastSyncBy", aerDevice.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Raised before sending so the callback's decrement always has a match.
            pendingRequests++;
            AppNetworking.put("UpdateSMMProfile", object).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "api response " + response.toString());

                    try {
                        // Unless the reply has both "Success" and code 200, the device keeps its
                        // "Update" mark; a missing key throws JSONException, which is only
                        // printed.
                        if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {
                            // A null sync action removes the device from the "Update" query.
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
                    // The error body is only logged, and the device stays marked "Update".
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
        // For three devices the count reaches 4 after queuing and 3 after the closing call, and
        // the third reply to arrive takes it to 0 and finishes the job.
        if (--pendingRequests == 0) {
            Log.d(TAG, "job finished");
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");
        // The flag is checked only when updateSmmProfileInBackground starts, so requests already
        // queued still run their callbacks; true asks for a reschedule.
        jobCancelled = true;
        return true;
    }
}
