/*
 * Refreshes the stored spray schedules of every device the logged-in user has.
 * getSchedulesInBackground sends one "GetSMMSchedules" request per device. Each reply updates or
 * creates that device's schedules and passes the ids it saw to deleteExtraSchedules. requestDone
 * counts replies, so the job ends only after every request has answered. All callbacks share the
 * pendingRequests counter, which onStartJob resets.
 */
package com.mirotia.aermatic.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDeviceSchedule;
import com.mirotia.aermatic.models.DeviceWithVariant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScheduleJobService extends JobService {

    public static String TAG = GetScheduleJobService.class.getSimpleName();

    private boolean jobCancelled = false;
    // Requests still waiting for their reply, plus one while they are being queued.
    private int pendingRequests;
    private AppSharedPreferences appSharedPreferences;
    private AppNetworking appNetworking;
    private ScheduleRepository scheduleRepository;
    private DeviceRepository deviceRepository;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        // Starting at 1 holds the job open while requests are queued. For example, two devices
        // raise it to 3, the call after the loop drops it to 2, and the two replies bring it to 1
        // and then 0, which ends the job.
        pendingRequests = 1;

        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        scheduleRepository = new ScheduleRepository(getApplicationContext());
        deviceRepository = new DeviceRepository(getApplicationContext());

        if (appSharedPreferences.isLoggedIn()) {
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            getSchedulesInBackground(params);
        }

        // When no one is logged in this returns false and the counter goes unused.
        return appSharedPreferences.isLoggedIn();
    }

    private void getSchedulesInBackground(JobParameters params) {
        // After onStopJob nothing is sent and requestDone is not called.
        if (jobCancelled) {
            return;
        }

        List<DeviceWithVariant> devicesWithVariants = deviceRepository.getDevicesWithVariant(appSharedPreferences.getUserId());

        for (int i = 0; i < devicesWithVariants.size(); i++) {
            Map<String, String> parameters = new HashMap<>();
            // Each request is keyed by the device's UID string, and the reply callback reads that
            // value back from the same map.
            parameters.put("gkmMachineID", devicesWithVariants.get(i).aerDevice.getDeviceUIDString());

            callGetSMMScheduleApi(parameters, params);
        }

        // All requests are queued; the job ends here when there were none, else with the last
        // reply.
        requestDone(params);
    }

    private void callGetSMMScheduleApi(final Map<String, String> parameters, final JobParameters params) {
        // The count rises before sending, so a fast reply cannot drive it to zero while other
        // devices are still being queued.
        pendingRequests++;
        AppNetworking.get("GetSMMSchedules", parameters)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("Message").equals("Success") && response.getInt("Code") == 200) {

                                if (response.has("SMMSchedules")) {
                                    JSONArray jsonArray = response.getJSONArray("SMMSchedules");

                                    List<String> schedulesGkmIds = new ArrayList<>();
                                    // Holds the gkmMachineID value that was sent, so the cleanup
                                    // below is limited to this device.
                                    String deviceMacId = parameters.get("gkmMachineID");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // DayIndex is a string of day digits, 0 for Sunday through
                                        // 6 for Saturday, and each day flag is true when its digit
                                        // appears. For example, "135" sets Monday, Wednesday and
                                        // Friday.
                                        String scheduleDays = jsonObject.getString("DayIndex");
                                        AerDeviceSchedule aerDeviceSchedule = new AerDeviceSchedule();

                                        // Type and status are lowercased first, so "Active" and
                                        // "ACTIVE" both store "true" as the active flag.
                                        aerDeviceSchedule.setScheduleType(jsonObject.getString("ScheduleType").toLowerCase());
                                        aerDeviceSchedule.setStartTime(AppUtility.convertToTime(jsonObject.getString("ScheduleStartTime")));
                                        aerDeviceSchedule.setEndTime(AppUtility.convertToTime(jsonObject.getString("ScheduleEndTime")));
                                        aerDeviceSchedule.setDays(scheduleDays);
                                        aerDeviceSchedule.setUserId(appSharedPreferences.getUserId());
                                        aerDeviceSchedule.setGkmScheduleId(jsonObject.getString("GKMScheduleID"));
                                        schedulesGkmIds.add(jsonObject.getString("GKMScheduleID"));
                                        Log.d(TAG, "is schedule active " + jsonObject.getString("ScheduleStatus").toLowerCase().equals("active"));
                                        aerDeviceSchedule.setScheduleActive(jsonObject.getString("ScheduleStatus").toLowerCase().equals("active") + "");
                                        aerDeviceSchedule.setDeviceMacId(jsonObject.getString("MachineUID"));
                                        aerDeviceSchedule.setFrequency(Integer.valueOf(jsonObject.getString("MachineMode")));
                                        aerDeviceSchedule.setSunday(String.valueOf(scheduleDays.contains("0")));
                                        aerDeviceSchedule.setMonday(String.valueOf(scheduleDays.contains("1")));
                                        aerDeviceSchedule.setTuesday(String.valueOf(scheduleDays.contains("2")));
                                        aerDeviceSchedule.setWednesday(String.valueOf(scheduleDays.contains("3")));
                                        aerDeviceSchedule.setThursday(String.valueOf(scheduleDays.contains("4")));
                                        aerDeviceSchedule.setFriday(String.valueOf(scheduleDays.contains("5")));
                                        aerDeviceSchedule.setSaturday(String.valueOf(scheduleDays.contains("6")));
                                        // Repeat-all-days is true only when all seven digits
                                        // appear, as in "0123456". All the day flags are stored as
                                        // the strings "true" or "false".
                                        aerDeviceSchedule.setRepeatAllDays(String.valueOf(scheduleDays.contains("0") && scheduleDays.contains("1") && scheduleDays.contains("2") && scheduleDays.contains("3") && scheduleDays.contains("4") && scheduleDays.contains("5") && scheduleDays.contains("6")));

                                        scheduleRepository.updateOrCreate(aerDeviceSchedule);
                                    }

                                    // The ids of every schedule in this reply go to
                                    // deleteExtraSchedules along with the machine id. A reply
                                    // without "SMMSchedules", or one whose parsing throws before
                                    // this point, skips that call.
                                    String[] gkmScheduleIds = schedulesGkmIds.toArray(new String[schedulesGkmIds.size()]);
                                    Log.e(TAG, "string array ids " + Arrays.toString(gkmScheduleIds));
                                    Log.e(TAG, "device id " + deviceMacId);
                                    scheduleRepository.deleteExtraSchedules(deviceMacId, gkmScheduleIds);
                                } else {
                                    Log.e(TAG, "no SMMSchedules found");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Every reply, whether failed or unparsable, counts down exactly once, so
                        // one bad device does not hold the job open.
                        requestDone(params);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, String.valueOf(anError.getErrorBody()));
                        requestDone(params);
                    }
                });
    }

    /**
     * Ends the job once the last queued request has had its reply; false means no reschedule.
     */
    private void requestDone(JobParameters params) {
        if (--pendingRequests == 0) {
            Log.d(TAG, "job finished");
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");

        jobCancelled = true;

        // true asks JobScheduler to run the job again after an early stop.
        return true;
    }

}
