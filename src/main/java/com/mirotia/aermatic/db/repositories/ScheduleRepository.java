/*
 * Gives read and write access to the device_schedules table by running each schedule DAO call
 * inside an AsyncTask. Read methods start a task and block on get() until the background thread
 * returns, so callers get a plain list, entity or count, or null or 0 if the wait is interrupted
 * or the task throws. Write methods first set sync bookkeeping (sync action, timestamps) on the
 * caller's object, then fire a task without waiting for it. Most overlap lookups build raw SQL
 * that binds the times, MAC id and user id as placeholders and inlines the frequency, schedule id
 * and weekday column names. They then pass a SimpleSQLiteQuery to one of three generic query
 * tasks. The static database handle is set in the constructor, so a repository must exist before
 * any task runs.
 */
package com.mirotia.aermatic.db.repositories;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.mirotia.aermatic.db.AppDatabase;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ScheduleRepository {
    public static final String TAG = "ScheduleRepository";

    private Context context;

    /**
     * Static so the nested static task classes, which cannot reach instance fields, can use it;
     * every constructor call reassigns it from DatabaseClient.
     */
    private static AppDatabase appDatabase;

    public ScheduleRepository(Context context) {
        this.context = context;
        appDatabase = DatabaseClient.getInstance(context).getAppDatabase();
    }

    /**
     * Blocks the calling thread until GetDeviceScheduleListTask finishes; exceptions are only
     * printed, so a failed or interrupted wait returns null. Every read method below follows this
     * same start-then-get pattern.
     */
    public List<AerDeviceSchedule> getSchedulesByDevice(String macId) {

        List<AerDeviceSchedule> aerDeviceSchedules = null;
        try {
            aerDeviceSchedules = new GetDeviceScheduleListTask().execute(macId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerDeviceSchedules;
    }

    /**
     * Same blocking pattern as getSchedulesByDevice, but the rows come from the DAO's
     * preset-schedule query for the MAC id.
     */
    public List<AerDeviceSchedule> getPresetSchedulesByDevice(String macId) {

        List<AerDeviceSchedule> aerDeviceSchedules = null;
        try {
            aerDeviceSchedules = new GetDevicePresetScheduleListTask().execute(macId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerDeviceSchedules;
    }

    /**
     * Same blocking pattern, but the rows come from the DAO's all-active-schedules query for the
     * MAC id.
     */
    public List<AerDeviceSchedule> getAllActiveSchedulesByDevice(String macId) {

        List<AerDeviceSchedule> aerDeviceSchedules = null;
        try {
            aerDeviceSchedules = new GetDeviceAllActiveScheduleListTask().execute(macId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerDeviceSchedules;
    }

    /**
     * Returns at most three active, non-deleted schedules for the device, on today's weekday,
     * whose window contains the current time or starts later, ordered by start time. The time
     * columns are compared as text, so getCurrentTime must use the same format as the stored start
     * and end times for between, >= and ORDER BY to agree.
     */
    public List<AerDeviceSchedule> getUpcomingSchedulesByDevice(String macId) {

        List<AerDeviceSchedule> aerDeviceSchedules = null;
        try {
            // Bound twice, once for the between test and once for the later-start test, so both
            // placeholders get the same instant.
            String currentTime = AppUtility.getCurrentTime();

            // The current weekday is concatenated in as a column name, because placeholders bind
            // only values. Each weekday column is compared with the text 'true'.
            String query = "SELECT * FROM device_schedules where device_mac_id = ? AND " +
                    "(? between schedule_start_time and schedule_end_time or schedule_start_time >= ?) AND "+AppUtility.getCurrentDay()+" = 'true' AND deleted_at IS NULL " +
                    "AND schedule_active = 'true' ORDER BY schedule_start_time LIMIT 3";

            aerDeviceSchedules = new SchedulesByQueryTask().execute(
                    new SimpleSQLiteQuery(query, new Object[]{macId, currentTime, currentTime})).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerDeviceSchedules;
    }

    public AerDeviceSchedule getScheduleById(int id) {

        AerDeviceSchedule schedule = null;
        try {
            schedule = new GetScheduleByIdTask().execute(id).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return schedule;
    }


    /**
     * Finds one other active, non-deleted schedule of the same user and device with exactly the
     * same start, end and frequency that is switched on for at least one of the selected days.
     * "'true' IN (day columns)" holds when any listed weekday column holds 'true'. So a row on
     * only one of the chosen days still counts as a duplicate.
     */
    public AerDeviceSchedule getScheduleDuplicates(AerDeviceSchedule schedule, List<String> selectedDays) {

        AerDeviceSchedule aerSchedule = null;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            int frequency = schedule.getFrequency();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();
            String dbColumns = AppUtility.listToCommaSeparatedString(selectedDays);
            Log.d("db columns", dbColumns);
            String query = "SELECT * from device_schedules WHERE schedule_start_time = ? " +
                    "AND schedule_end_time = ? AND schedule_frequency = " + frequency + " AND " +
                    "'"+"true"+"' in (" + dbColumns + ") AND device_mac_id = ?";

            // For an existing schedule (id above 0) its own row is excluded, so editing a schedule
            // does not report itself; for ids of 0 or below no row is excluded.
            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }
            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            // The bound values must line up with the four placeholders in order: start, end, MAC
            // id, then the user id turned into a string.
            aerSchedule = new ScheduleByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerSchedule;
    }

    /**
     * Counts non-deleted schedules of the device, whether active or not; returns 0 if the task
     * fails.
     */
    public int getSchedulesCountByDevice(String macId) {

        int count = 0;
        try {
            String query = "SELECT count(*) from device_schedules WHERE device_mac_id = ? AND deleted_at IS NULL";
            count = new ScheduleCountByQueryTask().execute(new SimpleSQLiteQuery(query, new Object[]{macId})).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Same exact-window match as getScheduleDuplicates, but only for schedules whose frequency
     * differs from the given one.
     */
    public AerDeviceSchedule getScheduleByTimeAndDays(AerDeviceSchedule schedule, List<String> selectedDays) {
        AerDeviceSchedule aerSchedule = null;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            int frequency = schedule.getFrequency();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT * from device_schedules WHERE schedule_start_time = ? " +
                    "AND schedule_end_time = ? AND schedule_frequency != " + frequency + " AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") AND device_mac_id = ?";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            aerSchedule = new ScheduleByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerSchedule;
    }

    /**
     * Matches an existing schedule that the new start falls inside (start inclusive, end
     * exclusive) and that ends no later than the new end, with the same frequency. Example:
     * existing 08:00-10:00, new 09:00-11:00: 09:00>=08:00, 09:00<10:00 and 10:00<=11:00, so it
     * matches. A new 09:00-09:30 fails 10:00<=09:30 and does not match.
     */
    public AerDeviceSchedule getScheduleOverlapForTimeAndSameFrequency(AerDeviceSchedule schedule, List<String> selectedDays) {
        AerDeviceSchedule aerSchedule = null;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            int frequency = schedule.getFrequency();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT * from device_schedules WHERE " +
                    "(? >= schedule_start_time AND ? < schedule_end_time) " +
                    "AND schedule_end_time <= ? AND schedule_frequency = " + frequency + " AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") " +
                    "AND device_mac_id = ?";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            // The start time fills the first two placeholders and the end time the third, matching
            // the order of the comparisons in the query.
            aerSchedule = new ScheduleByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, startTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerSchedule;
    }

    /**
     * Matches an existing schedule that starts at or after the new start and whose start the new
     * end passes, with the new end at or before the existing end, with the same frequency.
     * Example: existing 09:00-11:00, new 08:00-10:00: 09:00>=08:00, 10:00>09:00 and 10:00<=11:00,
     * so the new window runs into its beginning.
     */
    public AerDeviceSchedule getScheduleOverlapBeforeTimeAndSameFrequency(AerDeviceSchedule schedule, List<String> selectedDays) {
        AerDeviceSchedule aerSchedule = null;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            int frequency = schedule.getFrequency();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT * from device_schedules WHERE schedule_start_time >= ?" +
                    " AND " +
                    "(? > schedule_start_time AND ? <= schedule_end_time) " +
                    "AND schedule_frequency = " + frequency + " AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") " +
                    "AND device_mac_id = ?";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            // Bound as start, end, end: the end time serves both end comparisons.
            aerSchedule = new ScheduleByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, endTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerSchedule;
    }

    /**
     * Same test as getScheduleOverlapBeforeTimeAndSameFrequency, written with "? <=
     * schedule_start_time", which is the same comparison. It keeps only schedules whose frequency
     * differs from the given one.
     */
    public AerDeviceSchedule getScheduleOverlapBeforeTimeAndDifferentFrequency(AerDeviceSchedule schedule, List<String> selectedDays) {
        AerDeviceSchedule aerSchedule = null;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            int frequency = schedule.getFrequency();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT * from device_schedules WHERE " +
                    "? <= schedule_start_time" +
                    " AND " +
                    "(? > schedule_start_time AND ? <= schedule_end_time) " +
                    "AND schedule_frequency != " + frequency + " AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") " +
                    "AND device_mac_id = ?";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            // Logs the SQL text with placeholders still unfilled; the bound values are not part of
            // it.
            Log.d("query", query);

            aerSchedule = new ScheduleByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, endTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerSchedule;
    }

    /**
     * Same window test as getScheduleOverlapForTimeAndSameFrequency (new start inside an existing
     * schedule that ends by the new end), restricted to schedules with a different frequency.
     */
    public AerDeviceSchedule getScheduleOverlapForTimeAndDifferentFrequency(AerDeviceSchedule schedule, List<String> selectedDays) {
        AerDeviceSchedule aerSchedule = null;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            int frequency = schedule.getFrequency();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT * from device_schedules WHERE " +
                    "(? >= schedule_start_time AND ? < schedule_end_time) " +
                    "AND schedule_end_time <= ? AND schedule_frequency != " + frequency + " AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") " +
                    "AND device_mac_id = ?";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            Log.e("query", query);

            aerSchedule = new ScheduleByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, startTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerSchedule;
    }

    /**
     * Counts active, non-deleted schedules of any frequency that lie strictly inside the new
     * window on any selected day. Example: new 08:00-12:00 counts an existing 09:00-10:00 but not
     * 08:00-10:00, because the start must be strictly greater. LIMIT 1 limits only the single
     * aggregate row, so the count itself is not capped.
     */
    public int hasExistingSchedulesBetween(AerDeviceSchedule schedule, List<String> selectedDays) {

        int count = 0;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            int frequency = schedule.getFrequency();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT count(*) from device_schedules WHERE schedule_start_time > ?" +
                    " AND " +
                    "schedule_end_time < ? " +
                    "AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") " +
                    "AND device_mac_id = ?" +
                    " AND schedule_active = 'true'";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            Log.d("query", query);

            // Bound as start, end, MAC id, user id, matching the placeholder order.
            count = new ScheduleCountByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns a schedule of any frequency that strictly encloses both the new start and the new
     * end, meaning the new window sits wholly inside it. Example: existing 08:00-12:00 encloses
     * new 09:00-10:00, but not new 08:00-10:00, since 08:00 is not greater than 08:00.
     */
    public AerDeviceSchedule hasExistingScheduleArround(AerDeviceSchedule schedule, List<String> selectedDays) {
        AerDeviceSchedule aerSchedule = null;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT * from device_schedules WHERE " +
                    "(? > schedule_start_time AND ? < schedule_end_time " +
                    "AND ? > schedule_start_time AND ? < schedule_end_time) " +
                    "AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") " +
                    "AND device_mac_id = ?";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query += " AND user_id = ?";
            query += " AND schedule_active ='true'";
            query +=" AND deleted_at IS NULL LIMIT 1";

            Log.d("query", query);

            // Six placeholders: start twice, end twice, then MAC id and user id.
            aerSchedule = new ScheduleByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, startTime, endTime, endTime, aerDeviceMacId, String.valueOf(schedule.getUserId())})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerSchedule;
    }

    /**
     * Counts schedules whose start and end both fall within the new window, with both bounds
     * inclusive. For example, new 08:00-12:00 counts an identical 08:00-12:00 row, unlike
     * hasExistingSchedulesBetween. This query has no user_id or schedule_active filter, so
     * inactive rows and rows of any user on the device are counted.
     */
    public int hasExistingScheduleInside(AerDeviceSchedule schedule, List<String> selectedDays) {

        int count = 0;

        try {

            String startTime = schedule.getStartTime();
            String endTime = schedule.getEndTime();
            String aerDeviceMacId = schedule.getDeviceMacId();
            int schedId = schedule.getScheduleId();

            String query = "SELECT count(*) from device_schedules WHERE " +
                    "(schedule_start_time between ? AND ? " +
                    "AND schedule_end_time between ? AND ?) " +
                    "AND " +
                    "'true' in (" + AppUtility.listToCommaSeparatedString(selectedDays) +") " +
                    "AND device_mac_id = ?";

            if(schedId > 0) {
                query += " AND schedule_id !=" + schedId;
            }

            query +=" AND deleted_at IS NULL";
            Log.d("query", query);

            // Bound as start, end, start, end, MAC id, one pair for each between clause.
            count = new ScheduleCountByQueryTask().execute(new SimpleSQLiteQuery(query,
                    new Object[]{startTime, endTime, startTime, endTime, aerDeviceMacId})).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns rows of every user with the given sync action. deleted_at is not filtered, so rows
     * soft-deleted by deleteSchedule, marked "Delete", are returned too.
     */
    public List<AerDeviceSchedule> getAerDeviceSchedulesBySynAction(String syncAction) {
        String query = "SELECT * from device_schedules WHERE cloud_sync_action = ?";
        List<AerDeviceSchedule> aerDeviceSchedules = null;
        try {
            aerDeviceSchedules = new SchedulesByQueryTask().execute(
                    new SimpleSQLiteQuery(query, new Object[]{syncAction})).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerDeviceSchedules;
    }

    /**
     * Same lookup as the one-argument overload, narrowed to one user; the user id is bound as a
     * string.
     */
    public List<AerDeviceSchedule> getAerDeviceSchedulesBySynAction(String syncAction, String user_id) {
        String query = "SELECT * from device_schedules WHERE cloud_sync_action = ? AND user_id = ?";
        List<AerDeviceSchedule> aerDeviceSchedules = null;
        try {
            aerDeviceSchedules = new SchedulesByQueryTask().execute(
                    new SimpleSQLiteQuery(query, new Object[]{syncAction, user_id})).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return aerDeviceSchedules;
    }


    /**
     * Marks the caller's object as "Add" and inserts it in the background without waiting; its
     * timestamps are set inside the task, so they are not yet set when this method returns.
     */
    public void addSchedule(AerDeviceSchedule schedule) {
        schedule.setSyncAction("Add");
        new AddScheduleTask().execute(schedule);
    }

    /**
     * Leaves the sync action as the caller set it; the task decides between insert and update by
     * GKM id and user id.
     */
    public void updateOrCreate(AerDeviceSchedule schedule) {
        new CreateOrUpdateScheduleTask().execute(schedule);
    }

    /**
     * The two arguments are wrapped into one Object array in this order; DeleteExtraSchedules
     * casts them back by position.
     */
    public void deleteExtraSchedules(String mac_id, String[] gkm_ids) {
        new DeleteExtraSchedules().execute(mac_id, gkm_ids);
    }

    /**
     * A null action becomes "Update", and "NA" is cleared to null. A null action marks the row as
     * synced, which lets CreateOrUpdateScheduleTask overwrite it later. Any other action, such as
     * a pending "Add", is kept so the first sync still treats the row as new.
     */
    public void updateSchedule(AerDeviceSchedule schedule) {

        if(schedule.getSyncAction() == null)
            schedule.setSyncAction("Update");
        else if(schedule.getSyncAction().equals("NA"))
            schedule.setSyncAction(null);

        schedule.setUpdatedAt(AppUtility.getCurrentDateTime());
        new UpdateScheduleTask().execute(schedule);
    }

    /**
     * Soft delete: the row stays in the table with the action "Delete" and a deletion time. Every
     * query here that filters deleted_at IS NULL then skips it, while
     * getAerDeviceSchedulesBySynAction still returns it.
     */
    public void deleteSchedule(AerDeviceSchedule schedule) {
        schedule.setSyncAction("Delete");
        schedule.setDeletedAt(AppUtility.getCurrentDateTime());
        new UpdateScheduleTask().execute(schedule);
    }

    /*** Get a single entry ***/
    private static class GetScheduleByIdTask extends AsyncTask<Integer, Void, AerDeviceSchedule> {

        @Override
        protected AerDeviceSchedule doInBackground(Integer... ids) {
            // Only the first id passed to execute is used.
            return appDatabase.scheduleDao()
                    .getScheduleById(ids[0]);
        }
    }

    /*** Get a count from custom query ***/
    private static class ScheduleCountByQueryTask extends AsyncTask<SimpleSQLiteQuery, Void, Integer> {
        @Override
        protected Integer doInBackground(SimpleSQLiteQuery... query) {
            SimpleSQLiteQuery sQuery = query[0];
            // Logs the SQL text only; bound arguments are not shown.
            Log.d("db query", sQuery.getSql());
            // The Integer result is unboxed into an int by the calling method.
            return appDatabase.scheduleDao()
                    .getScheduleCountByQuery(sQuery);
        }
    }


    /*** Get a single entry from custom query ***/
    private static class ScheduleByQueryTask extends AsyncTask<SimpleSQLiteQuery, Void, AerDeviceSchedule> {

        @Override
        protected AerDeviceSchedule doInBackground(SimpleSQLiteQuery... query) {
            SimpleSQLiteQuery sQuery = query[0];
            // Logs the SQL before the DAO runs it.
            Log.d("db query", sQuery.getSql());
            // Returns a single entity, or whatever the DAO returns when no row matches; each
            // caller's LIMIT 1 keeps at most one row.
            return appDatabase.scheduleDao()
                    .getScheduleByQuery(sQuery);
        }
    }
    /*** Get a list of element from custom query ***/
    private static class SchedulesByQueryTask extends AsyncTask<SimpleSQLiteQuery, Void, List<AerDeviceSchedule>> {

        @Override
        protected List<AerDeviceSchedule> doInBackground(SimpleSQLiteQuery... query) {
            SimpleSQLiteQuery sQuery = query[0];
            // Logs the SQL before the DAO runs it.
            Log.d("db query", sQuery.getSql());
            return appDatabase.scheduleDao()
                    .getSchedulesByQuery(sQuery);
        }
    }


    /*** Add a new entry ***/
    private static class AddScheduleTask extends AsyncTask<AerDeviceSchedule, Void, Void> {

        @Override
        protected Void doInBackground(AerDeviceSchedule... schedules) {
            // Timestamps are set on the background thread just before the insert, on the same
            // object the caller passed in.
            schedules[0].setCreatedAt(AppUtility.getCurrentDateTime());
            schedules[0].setUpdatedAt(AppUtility.getCurrentDateTime());
            appDatabase.scheduleDao().addSchedule(schedules[0]);
            return null;
        }

    }

    /*** Add a new entry or update the one with the same GKM id ***/
    private static class CreateOrUpdateScheduleTask extends AsyncTask<AerDeviceSchedule, Void, Void> {

        @Override
        protected Void doInBackground(AerDeviceSchedule... schedules) {

            // Looks up the local copy by GKM schedule id and user id, so the same GKM id under
            // another user is treated as a different row.
            AerDeviceSchedule schedule = appDatabase.scheduleDao().getScheduleByGkmId(schedules[0].getGkmScheduleId(), schedules[0].getUserId());

            if(schedule != null) {
                // Copies the creation time, user id and local primary key from the stored row, so
                // the update hits that row and keeps its original creation time.
                schedules[0].setCreatedAt(schedule.getCreatedAt());
                schedules[0].setUserId(schedule.getUserId());
                schedules[0].setUpdatedAt(AppUtility.getCurrentDateTime());
                schedules[0].setScheduleId(schedule.getScheduleId());

                // Local changes still waiting for sync are not overwritten
                if(schedule.getSyncAction() == null)
                    appDatabase.scheduleDao().updateSchedule(schedules[0]);

            } else {
                // No local copy exists, so the incoming schedule is inserted with fresh timestamps
                // and whatever sync action it already carries.
                schedules[0].setCreatedAt(AppUtility.getCurrentDateTime());
                schedules[0].setUpdatedAt(AppUtility.getCurrentDateTime());
                appDatabase.scheduleDao().addSchedule(schedules[0]);
            }


            return null;
        }

    }

    /*** Update an existing entry ***/
    private static class UpdateScheduleTask extends AsyncTask<AerDeviceSchedule, Void, Void> {

        @Override
        protected Void doInBackground(AerDeviceSchedule... schedules) {
            // Reads the row by primary key first; if no row has that id, nothing is written and
            // nothing is inserted.
            AerDeviceSchedule aerDeviceSchedule = appDatabase.scheduleDao()
                    .getScheduleById(schedules[0].getScheduleId());

            if(aerDeviceSchedule != null)
                appDatabase.scheduleDao().updateSchedule(schedules[0]);

            return null;
        }

    }


    /*** Delete extra entries of a device ***/
    private static class DeleteExtraSchedules extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... objects) {
            // Expects the MAC id first and the GKM id array second, the order used by
            // deleteExtraSchedules; other types would throw ClassCastException here.
            String mac_id = (String) objects[0];
            String[] gkm_ids = (String[]) objects[1];

            Log.e(TAG, "device id "+mac_id);
            Log.e(TAG, "ids "+Arrays.toString(gkm_ids));
            // Which rows are removed is decided by the DAO method from the device MAC id and the
            // GKM ids.
            appDatabase.scheduleDao().deleteExtraSchedules(mac_id, gkm_ids);
            return null;
        }

    }

    /*** Get a list of element ***/
    private static class GetDeviceScheduleListTask extends AsyncTask<String, Void, List<AerDeviceSchedule>> {

        @Override
        protected List<AerDeviceSchedule> doInBackground(String... deviceIds) {
            // Only the first device id passed to execute is queried.
            return appDatabase.scheduleDao().getSchedulesByDevice(deviceIds[0]);
        }
    }

    /*** Get a list of element ***/
    private static class GetDevicePresetScheduleListTask extends AsyncTask<String, Void, List<AerDeviceSchedule>> {

        @Override
        protected List<AerDeviceSchedule> doInBackground(String... deviceIds) {
            // Only the first device id passed to execute is queried.
            return appDatabase.scheduleDao().getPresetSchedulesByDevice(deviceIds[0]);
        }
    }

    /*** Get a list of element ***/
    private static class GetDeviceAllActiveScheduleListTask extends AsyncTask<String, Void, List<AerDeviceSchedule>> {

        @Override
        protected List<AerDeviceSchedule> doInBackground(String... deviceIds) {
            // Only the first device id passed to execute is queried.
            return appDatabase.scheduleDao().getAllActiveSchedulesByDevice(deviceIds[0]);
        }
    }

    /*** Get a list of element ***/
    private static class GetDeviceUpcomingScheduleListTask extends AsyncTask<Object, Void, List<AerDeviceSchedule>> {

        @Override
        protected List<AerDeviceSchedule> doInBackground(Object... objects) {
            // Expects three String arguments in the order device id, time, weekday; each one is
            // cast, so another type or a shorter array throws inside doInBackground.
            String deviceId = (String) objects[0];
            String time = (String) objects[1];
            String day = (String) objects[2];
            Log.d("current day", day);
            // Passes time and day to a fixed DAO query, rather than inlining the weekday column as
            // getUpcomingSchedulesByDevice does.
            return appDatabase.scheduleDao().getUpcomingSchedulesByDevice(deviceId, time, day);
        }
    }

}
