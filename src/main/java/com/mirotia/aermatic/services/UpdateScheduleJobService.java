/*
 * Sends all schedules marked "Update" in one PUT request. Its body is a JSON array with one object
 * per schedule, built with the ForApi getters for type, times and status. The reply's
 * "scheduleResult" array is matched entry by entry to the sent list, by position and schedule id.
 * Each confirmed schedule gets sync action "NA" and is saved. The job ends through the pending
 * counter once the reply is handled, or right away when nothing needed sending.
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

public class UpdateScheduleJobService extends JobService {

    public static String TAG = "UpdateScheduleJobService";

    private AppSharedPreferences appSharedPreferences;
    private ScheduleRepository scheduleRepository;
    private AppNetworking appNetworking;

    private boolean jobCancelled = false;
    // Requests still waiting for their reply, plus one while they are being queued.
    private int pendingRequests;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        // Starts at one so that the closing requestDone call is needed as well as the reply.
        pendingRequests = 1;

        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        scheduleRepository = new ScheduleRepository(getApplicationContext());

        if (appSharedPreferences.isLoggedIn()){
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            updateSchedulesInBackground(params);
        }

        // True leaves the job open for the reply; false, when not logged in, ends it at once.
        return appSharedPreferences.isLoggedIn();
    }

    private void updateSchedulesInBackground(JobParameters params){
        if (jobCancelled){
            return;
        }

        // Only the action is passed here, with no user id, unlike the removal query.
        final List<AerDeviceSchedule> aerDeviceSchedules = scheduleRepository.getAerDeviceSchedulesBySynAction("Update");

        // An empty list sends nothing, and the closing requestDone takes the count from 1 to 0.
        if (aerDeviceSchedules.size() > 0){
            JSONArray scheduleArray = new JSONArray();

            // Array order follows list order, and the reply handling relies on this.
            for(int i = 0; i < aerDeviceSchedules.size(); ++i){
                JSONObject object = new JSONObject();
                try {
                    object.put("GKMScheduleID", aerDeviceSchedules.get(i).getGkmScheduleId());
                    object.put("ScheduleType", aerDeviceSchedules.get(i).getScheduleTypeForApi());
                    object.put("ScheduleCreatedOn", aerDeviceSchedules.get(i).getCreatedAt());
                    object.put("ScheduleStartTime", aerDeviceSchedules.get(i).getStartTimeForApi());
                    object.put("DayIndex", aerDeviceSchedules.get(i).getDays());
                    object.put("MachineMode", aerDeviceSchedules.get(i).getFrequency());
                    object.put("GKMUserID", aerDeviceSchedules.get(i).getUserId());
                    object.put("ScheduleEndTime", aerDeviceSchedules.get(i).getEndTimeForApi());
                    object.put("ScheduleModifiedOn", aerDeviceSchedules.get(i).getUpdatedAt());
                    object.put("MachineUID", aerDeviceSchedules.get(i).getDeviceMacId());
                    // The schedule's user id fills GKMUserID, ScheduleCreatedBy and
                    // ScheduleModifiedBy.
                    object.put("ScheduleCreatedBy", aerDeviceSchedules.get(i).getUserId());
                    object.put("ScheduleModifiedBy", aerDeviceSchedules.get(i).getUserId());
                    // MobileMacID identifies the phone sending the request, taken from AppUtility.
                    object.put("MobileMacID", AppUtility.getDeviceID(getApplicationContext()));
                    object.put("ScheduleStatus", aerDeviceSchedules.get(i).getScheduleActiveForApi());

                    scheduleArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Raised before sending so the reply's decrement is matched.
            pendingRequests++;
            AppNetworking.put("UpdateSMMSchedules", scheduleArray).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "response "+response.toString());
                    // Without a "scheduleResult" array no schedule is saved, but the job still
                    // finishes below.
                    if (response.has("scheduleResult")){
                        try {
                            JSONArray jsonArray = response.getJSONArray("scheduleResult");

                            for(int i = 0; i < jsonArray.length(); ++i){
                                JSONObject jresponse = jsonArray.getJSONObject(i);
                                if (jresponse.getString("Message").equals("Success") && jresponse.getInt("Code") == 200){
                                    String gkmScheduleId =  jresponse.getString("GKMScheduleID");

                                    AerDeviceSchedule aerDeviceSchedule;
                                    // Reply entry i is applied to sent schedule i only when the
                                    // ids agree; for example, a reply listing the schedules in
                                    // reverse order updates none of them, except a middle one in
                                    // an odd-length list.
                                    if (aerDeviceSchedules.get(i) != null && aerDeviceSchedules.get(i).getGkmScheduleId().equals(gkmScheduleId)){
                                        aerDeviceSchedule = aerDeviceSchedules.get(i);
                                        // "NA" removes the schedule from the "Update" query.
                                        aerDeviceSchedule.setSyncAction("NA");
                                        scheduleRepository.updateSchedule(aerDeviceSchedule);
                                        Log.d(TAG, "updating gkm schedule id " + gkmScheduleId + " for " + aerDeviceSchedule.getScheduleId());
                                    }
                                    else{
                                        Log.d(TAG, "Schedule index is null");
                                    }
                                }
                                else{
                                    // This logs the top-level "Message" of the whole response, not
                                    // the entry's own message.
                                    Log.e(TAG, "error " + response.getString("Message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    requestDone(params);
                }

                @Override
                public void onError(ANError anError) {
                    // Only the error message is logged; every schedule keeps its "Update" mark.
                    Log.e(TAG, String.valueOf(anError.getMessage()));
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
        // With the single request, 1 becomes 2 on queuing, 1 after the closing call, and 0 when
        // the reply or error arrives, which finishes the job.
        if (--pendingRequests == 0) {
            Log.d(TAG, "job finished");
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");
        // The flag is read only on entry to updateSchedulesInBackground; returning true asks the
        // scheduler to reschedule the job.
        jobCancelled = true;
        return true;
    }
}
