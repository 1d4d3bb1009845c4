/*
 * Registers the app's periodic background sync work with the platform JobScheduler, one method per
 * job service. Each method builds a JobInfo under its own fixed id from 1001 to 1010 that needs
 * any network connection, persists across reboots and repeats at a set period. It then schedules
 * the job and logs the outcome. The variant fetch repeats every three hours and every other job
 * every fifteen minutes. The methods are independent: jobScheduler is fetched again in each one,
 * so they can be called in any order.
 */
package com.mirotia.aermatic.helpers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.mirotia.aermatic.services.AddAerDeviceJobService;
import com.mirotia.aermatic.services.AddScheduleJobService;
import com.mirotia.aermatic.services.FetchVariantJobService;
import com.mirotia.aermatic.services.GetAerDevicesByUserJobService;
import com.mirotia.aermatic.services.GetFirmwareUpdateJobService;
import com.mirotia.aermatic.services.GetScheduleJobService;
import com.mirotia.aermatic.services.RemoveAerDeviceJobService;
import com.mirotia.aermatic.services.RemoveScheduleJobService;
import com.mirotia.aermatic.services.UpdateAerDeviceJobService;
import com.mirotia.aermatic.services.UpdateScheduleJobService;

public class AppJobsManager {

    /**
     * Used to build component names and to obtain the JobScheduler system service.
     */
    Context context;
    /**
     * Re-assigned from the system service in every method before use, so no earlier call is needed
     * to set it.
     */
    JobScheduler jobScheduler;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 milliseconds, well within int range; used as the variant
     * fetch period.
     */
    private static final int HRS_3 = 3 * 60 * 60 * 1000;
    /**
     * 60 * 15 * 1000 = 900,000 milliseconds. Fifteen minutes is the shortest period the platform
     * allows for periodic jobs, so any smaller value would be raised to it.
     */
    private static final int MINUTE_15 = 60 * 15 * 1000;
    private static final String TAG = "AppJobsManager";

    public AppJobsManager(Context context) {
        this.context = context;
    }

    public void runGetVariantsJob() {
        // Built from the context, while the other methods use the package name; both forms point
        // at the same service class inside this app.
        ComponentName componentName = new ComponentName(context,
                FetchVariantJobService.class.getName());
        // Scheduling with an id already in use replaces the pending job with that id, so calling a
        // method again resets its job instead of adding a second one. setPersisted requires the
        // app to hold RECEIVE_BOOT_COMPLETED, otherwise scheduling throws.
        JobInfo info = new JobInfo.Builder(1001, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(HRS_3).build();
        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        // A failure is only logged; callers get no result back and cannot react to it.
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job Scheduled");
        } else {
            Log.d(TAG, "Job scheduling failed");
        }
    }



    /**
     * Runs AddAerDeviceJobService as job 1002 every fifteen minutes.
     */
    public void runAddSmmProfileJob() {
        ComponentName componentName = new ComponentName(context.getPackageName(), AddAerDeviceJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1002, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();
        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "add aer device Job Scheduled");
        } else {
            Log.e(TAG, "add aer device Job scheduling failed");
        }
    }

    /**
     * Runs UpdateAerDeviceJobService as job 1003 every fifteen minutes.
     */
    public void runUpdateAerDeviceJob() {
        ComponentName componentName = new ComponentName(context.getPackageName(), UpdateAerDeviceJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1003, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();
        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "update aer device Job Scheduled");
        } else {
            Log.e(TAG, "update aer device Job scheduling failed");
        }
    }

    /**
     * Runs RemoveAerDeviceJobService as job 1004 every fifteen minutes.
     */
    public void runDeleteAerDeviceJob() {
        ComponentName componentName = new ComponentName(context.getPackageName(), RemoveAerDeviceJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1004, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();

        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "remove aer device Job Scheduled");
        } else {
            Log.e(TAG, "remove aer device Job scheduling failed");
        }

    }

    /**
     * Runs GetAerDevicesByUserJobService as job 1005 every fifteen minutes. Like the variant job,
     * its failure is logged at debug level, while the other jobs use error level.
     */
    public void runGetSMMProfileJob() {

        ComponentName componentName = new ComponentName(context.getPackageName(), GetAerDevicesByUserJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1005, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();

        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Get SMM Profiles Job Scheduled");
        } else {
            Log.d(TAG, "Get SMM Profiles Job scheduling failed");
        }
    }

    /**
     * Runs AddScheduleJobService as job 1006 every fifteen minutes.
     */
    public void runAddScheduleJob() {

        ComponentName componentName = new ComponentName(context.getPackageName(), AddScheduleJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1006, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();

        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "add schedules Job Scheduled");
        } else {
            Log.e(TAG, "add schedules Job scheduling failed");
        }
    }

    /**
     * Runs UpdateScheduleJobService as job 1007 every fifteen minutes.
     */
    public void runUpdateScheduleJob() {

        ComponentName componentName = new ComponentName(context.getPackageName(),                                          UpdateScheduleJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1007, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();
        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "update schedules Job Scheduled");
        } else {
            Log.e(TAG, "update schedules Job scheduling failed");
        }
    }



    /**
     * Runs RemoveScheduleJobService as job 1008 every fifteen minutes.
     */
    public void runRemoveScheduleJob() {

        ComponentName componentName = new ComponentName(context.getPackageName(), RemoveScheduleJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1008, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();
        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "remove schedules Job Scheduled");
        } else {
            Log.e(TAG, "remove schedules Job scheduling failed");
        }
    }

    /**
     * Runs GetScheduleJobService as job 1009 every fifteen minutes.
     */
    public void runGetScheduleJob() {
        ComponentName componentName = new ComponentName(context.getPackageName(), GetScheduleJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1009, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();
        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "get schedules Job Scheduled");
        } else {
            Log.e(TAG, "get schedules Job scheduling failed");
        }
    }

    /**
     * Runs GetFirmwareUpdateJobService as job 1010 every fifteen minutes. As with every job here,
     * the service must be declared in the manifest with the job-binding permission, or scheduling
     * throws.
     */
    public void runGetFirmwareUpdateJob() {
        ComponentName componentName = new ComponentName(context.getPackageName(), GetFirmwareUpdateJobService.class.getName());
        JobInfo info = new JobInfo.Builder(1010, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(MINUTE_15).build();
        jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        int resultCode = jobScheduler.schedule(info);

        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "get firmware update Job Scheduled");
        } else {
            Log.e(TAG, "get firmware update Job scheduling failed");
        }
    }



}
