/*
 * Uploads the logged-in user's locally added devices to the server from a JobService. onStartJob
 * builds the repositories, then addSmmProfileInBackground posts one AddSMMProfile request for each
 * device whose sync action is "Add". Each successful reply clears that action, saves the device
 * and stores any preset schedules the server returns. The pendingRequests counter, shared by the
 * loop and every reply callback, decides when jobFinished runs, so the job ends only after each
 * reply or error has arrived. onStopJob sets a flag that is read once, before the devices are
 * loaded.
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
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAerDeviceJobService extends JobService {
    public static String TAG = "AddAerDeviceJobService";
    /**
     * Set by onStopJob; read only at the top of addSmmProfileInBackground.
     */
    private boolean jobCancelled = false;
    // Requests still waiting for their reply, plus one while they are being queued.
    private int pendingRequests;
    private AppNetworking appNetworking;
    private AppSharedPreferences appSharedPreferences;
    private DeviceRepository deviceRepository;
    private ScheduleRepository scheduleRepository;
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        // Reset on each start; the requestDone call after the loop releases this one extra count.
        pendingRequests = 1;
        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        deviceRepository = new DeviceRepository(getApplicationContext());
        scheduleRepository = new ScheduleRepository(getApplicationContext());
        // Nothing is sent when logged out, and the job reports no work left.
        if(appSharedPreferences.isLoggedIn()) {
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            addSmmProfileInBackground(params);
        }
        // True (logged in) tells the scheduler work may continue past this call; requestDone below
        // ends it.
        return appSharedPreferences.isLoggedIn();
    }

    private void addSmmProfileInBackground(JobParameters params) {
        if (jobCancelled) return;
        // Only the stored user's devices with action "Add" are sent; an empty list skips the loop
        // and sends nothing.
        List<AerDevice> aerDevices = deviceRepository.getDevicesByAction(appSharedPreferences.getUserId(), "Add");
        for (int i=0; i < aerDevices.size(); i++) {
            // Declared final so the reply callback updates this same instance.
            final AerDevice aerDevice = aerDevices.get(i);
            JSONObject jsonBody = new JSONObject();
            // On a JSONException the request still goes out with the fields already added. A null
            // String or Date value removes its key, since org.json put with null drops the
            // mapping.
            try {
                jsonBody.put("MachineUID", aerDevice.getDeviceUIDString());
                jsonBody.put("MachineLastSync", aerDevice.getSyncedAt());
                jsonBody.put("FK_GKMUserID", aerDevice.getUserId());
                jsonBody.put("MachineRefillCount", aerDevice.getSprayCount());
                jsonBody.put("MachineUsagePercent", aerDevice.getRefillLevel());
                jsonBody.put("MachineRefillChangedOn", aerDevice.getRefillResetAt());
                jsonBody.put("MachineMode", aerDevice.getDeviceInterval());
                jsonBody.put("BatteryLevel", aerDevice.getBatteryLevel());
                jsonBody.put("MinutesCounter0", aerDevice.getSprayNowCountIntervalZero());
                jsonBody.put("MinutesCounter10", aerDevice.getSprayNowCountIntervalTen());
                jsonBody.put("MinutesCounter20", aerDevice.getSprayNowCountIntervalTwenty());
                jsonBody.put("MinutesCounter40", aerDevice.getSprayNowCountIntervalForty());
                jsonBody.put("ScheduleCount10", aerDevice.getScheduleCountIntervalTen());
                jsonBody.put("ScheduleCount20", aerDevice.getScheduleCountIntervalTwenty());
                jsonBody.put("ScheduleCount40", aerDevice.getScheduleCountIntervalForty());
                jsonBody.put("ButtonPressedCount10", aerDevice.getButtonPressCountIntervalTen());
                jsonBody.put("ButtonPressedCount20", aerDevice.getButtonPressCountIntervalTwenty());
                jsonBody.put("ButtonPressedCount40", aerDevice.getButtonPressCountIntervalForty());
                jsonBody.put("VariantID", aerDevice.getVariantId());
                jsonBody.put("FirmwareVersion", aerDevice.getFirmwareVersion());
                jsonBody.put("MachineMacID", aerDevice.getMacAddress());
                jsonBody.put("MachineName", aerDevice.getDeviceName());
                jsonBody.put("GKMProfileName", aerDevice.getDevicePersonalisedName());
                // Identifies this phone, so the server can tell which handset sent the profile.
                jsonBody.put("MobileMacID", AppUtility.getDeviceID(getApplicationContext()));
                jsonBody.put("MachineLastSyncBy", aerDevice.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Counted before posting, so a reply that arrives early cannot drop the count to zero
            // while later devices are still being queued.
            pendingRequests++;
            AppNetworking.post("AddSMMProfile", jsonBody)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "api response " + response.toString());
                        try {
                            // Both checks must pass; any other reply leaves the device's action as
                            // "Add" and saves nothing.
                            if (response.getString("Message").equals("Success") &&
                                    response.getInt("Code") == 200) {
                                // The action is cleared before updateDevice, so the saved row no
                                // longer has a pending "Add".
                                aerDevice.setSyncAction(null);
                                deviceRepository.updateDevice(aerDevice);

                                // A missing key means there are no schedules; each entry found is
                                // saved through updateOrCreate.
                                if (response.has("PresetSchedules")) {
                                    JSONArray presetSchedules = response.getJSONArray("PresetSchedules");
                                    for (int j =0 ; j < presetSchedules.length(); j++) {
                                        JSONObject presetSchedule = presetSchedules.getJSONObject(j);

                                        // A digit string of days, mapped below from 0 as Sunday to
                                        // 6 as Saturday. For example, "135" sets Monday, Wednesday
                                        // and Friday true and repeatAllDays false. Only a string
                                        // holding all seven digits sets repeatAllDays true.
                                        String dayIndex = presetSchedule.getString("DayIndex");

                                        AerDeviceSchedule aerDeviceSchedule = new AerDeviceSchedule();
                                        aerDeviceSchedule.setScheduleType(presetSchedule.getString("ScheduleType").toLowerCase());
                                        aerDeviceSchedule.setStartTime(AppUtility.convertToTime(presetSchedule.getString("ScheduleStartTime")));
                                        aerDeviceSchedule.setEndTime(AppUtility.convertToTime(presetSchedule.getString("ScheduleEndTime")));
                                        aerDeviceSchedule.setDays(dayIndex);
                                        aerDeviceSchedule.setUserId(aerDevice.getUserId());
                                        aerDeviceSchedule.setGkmScheduleId(presetSchedule.getString("GKMScheduleID"));
                                        // Stored as the text "true" or "false"; the status matches
                                        // "active" in any letter case.
                                        aerDeviceSchedule.setScheduleActive(String.valueOf(presetSchedule.getString("ScheduleStatus").toLowerCase().equals("active")));
                                        // The reply's MachineUID is stored in the schedule's
                                        // deviceMacId field.
                                        aerDeviceSchedule.setDeviceMacId(presetSchedule.getString("MachineUID"));
                                        // MachineMode arrives as a string and is parsed into the
                                        // integer frequency.
                                        aerDeviceSchedule.setFrequency(Integer.valueOf(presetSchedule.getString("MachineMode")));
                                        aerDeviceSchedule.setSunday(String.valueOf(dayIndex.contains("0")));
                                        aerDeviceSchedule.setMonday(String.valueOf(dayIndex.contains("1")));
                                        aerDeviceSchedule.setTuesday(String.valueOf(dayIndex.contains("2")));
                                        aerDeviceSchedule.setWednesday(String.valueOf(dayIndex.contains("3")));
                                        aerDeviceSchedule.setThursday(String.valueOf(dayIndex.contains("4")));
                                        aerDeviceSchedule.setFriday(String.valueOf(dayIndex.contains("5")));
                                        aerDeviceSchedule.setSaturday(String.valueOf(dayIndex.contains("6")));
                                        aerDeviceSchedule.setRepeatAllDays(String.valueOf(dayIndex.contains("0") &&
                                                dayIndex.contains("1") &&
                                                dayIndex.contains("2") &&
                                                dayIndex.contains("3") &&
                                                dayIndex.contains("4") &&
                                                dayIndex.contains("5") &&
                                                dayIndex.contains("6")));
                                        // Saved with no deletion time and no pending action,
                                        // because it came from the server.
                                        aerDeviceSchedule.setDeletedAt(null);
                                        aerDeviceSchedule.setSyncAction(null);
                                        scheduleRepository.updateOrCreate(aerDeviceSchedule);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, failure or a JSON error. A JSON error stops the
                        // remaining schedules but keeps those already saved.
                        requestDone(params);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, String.valueOf(anError.getErrorBody()));
                        // An error also releases its count; the device keeps its "Add" action.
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
        // Example: two devices take the count from 1 to 3. The post-loop call makes 2, the first
        // reply 1 and the second reply 0, which calls jobFinished. With no devices, the post-loop
        // call goes from 1 to 0 at once.
        if (--pendingRequests == 0) {
            Log.d(TAG, "job finished");
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");
        jobCancelled = true;
        // True asks the scheduler to run the job again later; requests already posted still
        // complete and call requestDone.
        return true;
    }
}
