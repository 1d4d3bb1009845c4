/*
 * Gathers all of the user's schedules marked "Delete" into one JSON body holding the user id and
 * the list of schedule ids, and sends it as a single DELETE request. The reply's "scheduleResult"
 * array is walked, and each successful entry clears the mark on the matching local schedule by
 * setting its sync action to "NA". Completion uses a pending counter: it starts at one, rises to
 * two when the request is queued, and jobFinished runs once both the reply and the closing
 * requestDone call have lowered it.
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
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveScheduleJobService extends JobService {

    public static String TAG = "RemoveScheduleJobService";

    private AppSharedPreferences appSharedPreferences;
    private ScheduleRepository scheduleRepository;
    private AppNetworking appNetworking;

    private boolean jobCancelled = false;
    // Requests still waiting for their reply, plus one while they are being queued.
    private int pendingRequests;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "job started");
        // Starts at one so that the closing requestDone call, not only a reply, is needed to reach
        // zero.
        pendingRequests = 1;

        appSharedPreferences = new AppSharedPreferences(getApplicationContext());
        scheduleRepository = new ScheduleRepository(getApplicationContext());

        // Without a login no request is made, and onStartJob returns false.
        if (appSharedPreferences.isLoggedIn()){
            appNetworking = new AppNetworking(appSharedPreferences.getAccessToken());
            removeSchedulesInBackground(params);
        }

        // True keeps the job open until requestDone calls jobFinished.
        return appSharedPreferences.isLoggedIn();
    }

    private void removeSchedulesInBackground(JobParameters params){
        if (jobCancelled){
            return;
        }

        // Fetched by both the "Delete" action and the stored user id; the list is final because
        // the response callback reads it.
        final List<AerDeviceSchedule> aerDeviceSchedules = scheduleRepository.getAerDeviceSchedulesBySynAction("Delete", appSharedPreferences.getUserId());

        // With an empty list no request is sent, and the closing requestDone ends the job at once,
        // taking the count from 1 to 0.
        if (aerDeviceSchedules.size() > 0){
            JSONObject object = new JSONObject();
            try {
                object.put("gkmUserID", appSharedPreferences.getUserId());

                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < aerDeviceSchedules.size(); ++i){
                    // Ids go in list order, and the reply is later matched to this list by
                    // position.
                    jsonArray.put(aerDeviceSchedules.get(i).getGkmScheduleId());
                }

                object.put("gkmScheduleIDs", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingRequests++;
            AppNetworking.delete("RemoveSMMSchedules", object).getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "response "+response.toString());

                    // Without a "scheduleResult" array no schedule changes, but the job still
                    // finishes below.
                    if (response.has("scheduleResult")){
                        try {
                            JSONArray jsonArray = response.getJSONArray("scheduleResult");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jresponse = jsonArray.getJSONObject(i);

                                // Entries that fail this test are skipped; a missing key throws
                                // JSONException, which leaves the loop, so later entries are not
                                // handled.
                                if (jresponse.getString("Message").equals("Success") && jresponse.getInt("Code") == 200) {
                                    String gkmScheduleId = jresponse.getString("GKMScheduleID");

                                    // Reply entry i is matched to sent schedule i and applied only
                                    // when their ids agree; for example, if the second reply entry
                                    // carries the first schedule's id, nothing is saved for it and
                                    // the log line below is written.
                                    if (aerDeviceSchedules.get(i) != null && aerDeviceSchedules.get(i).getGkmScheduleId().equals(gkmScheduleId)) {
                                        AerDeviceSchedule aerDeviceSchedule = aerDeviceSchedules.get(i);
                                        // "NA" takes the schedule out of the "Delete" query so it
                                        // is not sent again.
                                        aerDeviceSchedule.setSyncAction("NA");

                                        scheduleRepository.updateSchedule(aerDeviceSchedule);
                                        Log.d(TAG, "deleting gkm schedule id " + gkmScheduleId + " for " + aerDeviceSchedule.getScheduleId());
                                    }
                                    else{
                                        Log.d(TAG, "Schedule index is null");
                                    }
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
        // Here at most one request is queued: 1 becomes 2, the closing call makes 1, and the reply
        // or error brings it to 0 and finishes the job.
        if (--pendingRequests == 0) {
            Log.d(TAG, "job finished");
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "job stopped");
        // The flag is read only when removeSchedulesInBackground starts; returning true asks the
        // scheduler to reschedule the job.
        jobCancelled = true;
        return true;
    }
}
