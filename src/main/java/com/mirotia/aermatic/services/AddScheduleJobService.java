/*
 * Uploads all schedules whose sync action is "Add" to the server in one batched AddSMMSchedules
 * request from a JobService. The request array keeps the order of the local list, and the reply's
 * scheduleResult entries are matched to schedules by that same index. Each successful entry stores
 * the server's GKMScheduleID and sets the action to "NA". The pendingRequests counter decides when
 * jobFinished runs.
 */
package com.mirotia.aermatic.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddScheduleJobService extends JobService {
    public static String TAG = "AddScheduleJobService";
    /**
     * Set by onStopJob; read only before the schedules are loaded.
     */
    private boolean jobCancelled = false;
    // Requests still waiting for their reply, plus one while they are being queued.
    private int pendingRequests;
    private AppNetworking appNetworking;
    private AppSharedPreferences appSharedPreferences;
    private ScheduleRepository scheduleRepository;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        // Starts at 1 so the call after the if block can finish the job when nothing was sent.
        pendingRequests = 1;
        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        scheduleRepository = new ScheduleRepository(getApplicationContext());
        if (appSharedPreferences.isLoggedIn()) {
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            addSchedulesInBackground(params);
        }
        // True while logged in keeps the job alive until requestDone; false ends it at once with
        // no work done.
        return appSharedPreferences.isLoggedIn();
    }

    private void addSchedulesInBackground(JobParameters params) {
        if (jobCancelled) return;

        // Declared final so the reply callback can reach it; this query takes no user id, unlike
        // the device job's query.
        final List<AerDeviceSchedule> aerDeviceSchedules = scheduleRepository.getAerDeviceSchedulesBySynAction("Add");
        // An empty list sends no request.
        if (aerDeviceSchedules.size() > 0) {
            JSONArray jsonBody = new JSONArray();

            for (int i = 0; i < aerDeviceSchedules.size(); i++) {
                JSONObject scheduleJsonObject = new JSONObject();
                try {
                    scheduleJsonObject.put("ScheduleCreatedOn", aerDeviceSchedules.get(i).getCreatedAt());
                    scheduleJsonObject.put("ScheduleType", aerDeviceSchedules.get(i).getScheduleTypeForApi());
                    scheduleJsonObject.put("ScheduleStartTime", aerDeviceSchedules.get(i).getStartTimeForApi());
                    scheduleJsonObject.put("DayIndex", aerDeviceSchedules.get(i).getDays());
                    scheduleJsonObject.put("MachineMode", aerDeviceSchedules.get(i).getFrequency());
                    scheduleJsonObject.put("GKMUserID", aerDeviceSchedules.get(i).getUserId());
                    scheduleJsonObject.put("ScheduleEndTime", aerDeviceSchedules.get(i).getEndTimeForApi());
                    scheduleJsonObject.put("ScheduleModifiedOn", aerDeviceSchedules.get(i).getUpdatedAt());
                    scheduleJsonObject.put("MachineUID", aerDeviceSchedules.get(i).getDeviceMacId());
                    scheduleJsonObject.put("ScheduleCreatedBy", aerDeviceSchedules.get(i).getUserId());
                    scheduleJsonObject.put("ScheduleModifiedBy", aerDeviceSchedules.get(i).getUserId());
                    scheduleJsonObject.put("MobileMacID", AppUtility.getDeviceID(getApplicationContext()));
                    // As in the device job, a null value leaves its key out of the schedule
                    // object.
                    scheduleJsonObject.put("ScheduleStatus", aerDeviceSchedules.get(i).getScheduleActiveForApi());
                    jsonBody.put(scheduleJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only one request is sent, so the count peaks at 2.
            pendingRequests++;
            AppNetworking.post("AddSMMSchedules", jsonBody).
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Without scheduleResult nothing is updated, and every schedule keeps
                        // action "Add".
                        if (response.has("scheduleResult")) {
                            try {
                                JSONArray scheduleResultArray = response.getJSONArray("scheduleResult");
                                for (int i =0; i < scheduleResultArray.length(); i++) {
                                    JSONObject scheduleResult = scheduleResultArray.getJSONObject(i);
                                    // Result i is paired with schedule i, so if the second entry
                                    // succeeds with id X, X is stored on the second schedule sent.
                                    if(scheduleResult.getString("Message").equals("Success") &&
                                            scheduleResult.getInt("Code") == 200) {
                                        String gkmScheduleId = scheduleResult.getString("GKMScheduleID");
                                        if(aerDeviceSchedules.get(i) != null) {
                                            AerDeviceSchedule aerDeviceSchedule = aerDeviceSchedules.get(i);
                                            aerDeviceSchedule.setGkmScheduleId(gkmScheduleId);
                                            // Marks the schedule as synced with the text "NA",
                                            // where the device job uses null.
                                            aerDeviceSchedule.setSyncAction("NA");
                                            scheduleRepository.updateSchedule(aerDeviceSchedule);
                                            Log.d(TAG, "updating gkm schedule id " + gkmScheduleId + " for "
                                                    + aerDeviceSchedule.getScheduleId());
                                        } else {
                                            Log.d(TAG, "Schedule index is null");
                                        }
                                    } else {
                                        Log.e(TAG, response.toString());
                                        // Logs the top-level Message of the reply, not the failing
                                        // entry's own message.
                                        Log.e(TAG, "error " + response.getString("Message"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Also runs after a JSON error, so the single request always releases its
                        // count.
                        requestDone(params);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, String.valueOf(anError.getErrorBody()));
                        requestDone(params);
                    }
                });
        }
        // The job ends here when nothing was sent, else once the response is handled.
        requestDone(params);
    }

    /**
     * Ends the job once the last queued request has had its reply; false means no reschedule.
     */
    private void requestDone(JobParameters params) {
        // With schedules sent, the count goes from 1 to 2. The post-if call makes it 1 and the
        // reply makes it 0. With none sent, the post-if call reaches 0 at once.
        if (--pendingRequests == 0) {
            Log.d(TAG, "job finished");
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");
        jobCancelled = true;
        // True asks the scheduler to reschedule; a request already sent still completes and calls
        // requestDone.
        return true;
    }
}
