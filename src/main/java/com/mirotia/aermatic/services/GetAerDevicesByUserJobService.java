/*
 * Pulls the logged-in user's device profiles from the server and merges them into the local device
 * store. onStartJob checks the login and starts getSmmProfileInBackground, which sends one
 * "GetSMMProfiles" request carrying the user id. The reply callback matches each profile to a
 * stored device by its MachineUID, overwrites that device's names, address, levels and usage
 * counters, saves it, and then ends the job. Every path through the callbacks finishes the job
 * without asking for a reschedule.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAerDevicesByUserJobService extends JobService {

    public static String TAG = GetAerDevicesByUserJobService.class.getSimpleName();

    /**
     * Set by onStopJob and only checked before the request is sent.
     */
    private boolean jobCancelled = false;
    private AppSharedPreferences appSharedPreferences;
    private AppNetworking appNetworking;
    private DeviceRepository deviceRepository;

    @Override
    public boolean onStartJob(JobParameters params) {
        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        deviceRepository = new DeviceRepository(getApplicationContext());

        if (appSharedPreferences.isLoggedIn()) {
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            getSmmProfileInBackground(params);
        }

        // When no one is logged in this returns false, telling JobScheduler there is no work left.
        return appSharedPreferences.isLoggedIn();
    }

    private void getSmmProfileInBackground(final JobParameters params) {
        if (jobCancelled) {
            return;
        }

        Map<String, String> parameters = new HashMap<>();
        // The request carries the user id stored in preferences.
        parameters.put("gkmUserID", appSharedPreferences.getUserId());

        AppNetworking.get("GetSMMProfiles", parameters)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "response " + response.toString());
                            // A reply that is not "Success" with Code 200 saves nothing. On
                            // success, "SMMProfiles" must be present, otherwise JSONException
                            // skips to the end.
                            if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {
                                JSONArray jsonArrayDevices = response.getJSONArray("SMMProfiles");

                                for (int i = 0; i < jsonArrayDevices.length(); i++) {
                                    JSONObject jsonObjectDevice = jsonArrayDevices.getJSONObject(i);

                                    // The MachineUID lookup chooses between update and insert: an
                                    // existing row is overwritten in place, and an unknown UID
                                    // gets a fresh AerDevice that addDevice stores.
                                    AerDevice aerDevice = deviceRepository.getDeviceByUniqueId(Long.parseLong(jsonObjectDevice.getString("MachineUID")));

                                    if (aerDevice == null) {
                                        aerDevice = new AerDevice();
                                    }

                                    aerDevice.setUserId(jsonObjectDevice.getString("FK_GKMUserID"));
                                    aerDevice.setDevicePersonalisedName(jsonObjectDevice.getString("GKMProfileName"));
                                    aerDevice.setDeviceName(jsonObjectDevice.getString("MachineName"));
                                    aerDevice.setMacAddress(jsonObjectDevice.getString("MachineMacID"));
                                    aerDevice.setDeviceUID(Long.parseLong(jsonObjectDevice.getString("MachineUID")));

                                    // MachineMode and MinutesCounter0 are optional. When either is
                                    // absent, an existing device keeps its earlier value and a new
                                    // one keeps the AerDevice default. Every other key is
                                    // required, and a missing one throws JSONException, which
                                    // stops the loop with the earlier profiles already saved.
                                    if (jsonObjectDevice.has("MachineMode")) {
                                        aerDevice.setDeviceInterval(jsonObjectDevice.getInt("MachineMode"));
                                    }

                                    // BatteryLevel and MachineUsagePercent become the stored
                                    // levels that AlarmReceiver later tests when deciding on
                                    // alerts.
                                    aerDevice.setBatteryLevel(jsonObjectDevice.getInt("BatteryLevel"));
                                    aerDevice.setRefillLevel(jsonObjectDevice.getInt("MachineUsagePercent"));

                                    aerDevice.setVariantId(jsonObjectDevice.getString("VariantID"));
                                    aerDevice.setFirmwareVersion(jsonObjectDevice.getString("FirmwareVersion"));
                                    Log.e(TAG, "MachineRefillCount " + jsonObjectDevice.getInt("MachineRefillCount"));
                                    // MachineRefillCount is stored as the device's spray count.
                                    aerDevice.setSprayCount(jsonObjectDevice.getInt("MachineRefillCount"));

                                    if (jsonObjectDevice.has("MinutesCounter0")) {
                                        aerDevice.setSprayNowCountIntervalZero(jsonObjectDevice.getInt("MinutesCounter0"));
                                    }
                                    // The spray-now, schedule and button-press counters are each
                                    // kept per interval of 10, 20 and 40, mapped key by key.
                                    aerDevice.setSprayNowCountIntervalTen(jsonObjectDevice.getInt("MinutesCounter10"));
                                    aerDevice.setSprayNowCountIntervalTwenty(jsonObjectDevice.getInt("MinutesCounter20"));
                                    aerDevice.setSprayNowCountIntervalForty(jsonObjectDevice.getInt("MinutesCounter40"));
                                    aerDevice.setScheduleCountIntervalTen(jsonObjectDevice.getInt("ScheduleCount10"));
                                    aerDevice.setScheduleCountIntervalTwenty(jsonObjectDevice.getInt("ScheduleCount20"));
                                    aerDevice.setScheduleCountIntervalForty(jsonObjectDevice.getInt("ScheduleCount40"));
                                    aerDevice.setButtonPressCountIntervalTen(jsonObjectDevice.getInt("ButtonPressedCount10"));
                                    aerDevice.setButtonPressCountIntervalTwenty(jsonObjectDevice.getInt("ButtonPressedCount20"));
                                    aerDevice.setButtonPressCountIntervalForty(jsonObjectDevice.getInt("ButtonPressedCount40"));

                                    deviceRepository.addDevice(aerDevice);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "job finished");
                        // false means no reschedule. This line is reached both after a clean parse
                        // and after a JSONException.
                        jobFinished(params, false);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, String.valueOf(anError.getErrorBody()));
                        Log.d(TAG, "job finished");
                        jobFinished(params, false);
                    }
                });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");

        jobCancelled = true;

        // true asks JobScheduler to run the job again after an early stop.
        return true;
    }
}
