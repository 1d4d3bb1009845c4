/*
 * Declares the queries over device_schedules. Writes replace or update whole rows. Reads pick a
 * device's rows by schedule_type ('custom' or 'preset'), by schedule_active stored as the text
 * 'true', and by deleted_at. A non-null deleted_at keeps the row but hides it from every fixed
 * read except getDeletedSchedulesByDevice and getScheduleById. The three RawQuery methods run SQL
 * that the caller builds, so their filters live with the caller.
 */
package com.mirotia.aermatic.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.List;

/**
 * Schedules in device_schedules. Implemented by ScheduleDao_Impl; the annotations record the SQL
 * it runs. Single-row lookups give null when nothing matches.
 */
@Dao
public interface ScheduleDao {
    /**
     * REPLACE deletes any row that clashes on a key and then inserts this one, so a stored
     * schedule is overwritten whole, nulls included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addSchedule(AerDeviceSchedule schedule);

    @Update
    void updateSchedule(AerDeviceSchedule schedule);

    @Query("DELETE FROM device_schedules WHERE device_mac_id = :deviceId")
    void deleteDeviceSchedules(String deviceId);

    @Query("SELECT * FROM device_schedules where device_mac_id = :deviceId AND schedule_active = 'true' AND deleted_at IS NULL")
    List<AerDeviceSchedule> getAllActiveSchedulesByDevice(String deviceId);

    @Query("SELECT * FROM device_schedules where device_mac_id = :deviceId AND schedule_type = 'custom' AND deleted_at IS NULL")
    List<AerDeviceSchedule> getSchedulesByDevice(String deviceId);

    /**
     * At most two preset rows come back, and with no ORDER BY, SQLite decides which two.
     */
    @Query("SELECT * FROM device_schedules where device_mac_id = :deviceId AND schedule_type = 'preset' AND deleted_at IS NULL LIMIT 2")
    List<AerDeviceSchedule> getPresetSchedulesByDevice(String deviceId);

    /**
     * Returns the custom schedules that getSchedulesByDevice hides: rows whose deleted_at is set
     * but which are still stored.
     */
    @Query("SELECT * FROM device_schedules where device_mac_id = :deviceId AND schedule_type = 'custom' AND deleted_at IS NOT NULL")
    List<AerDeviceSchedule> getDeletedSchedulesByDevice(String deviceId);

    /**
     * The day is bound as a value, not as a column name, so this matches only when currentDay is
     * the text 'true'; ScheduleRepository.getUpcomingSchedulesByDevice splices the day column into
     * its own query instead.
     */
    @Query("SELECT * FROM device_schedules where device_mac_id = :deviceId AND (:currentTime between schedule_start_time and schedule_end_time or schedule_start_time >= :currentTime) AND :currentDay = 'true' AND deleted_at IS NULL AND schedule_active = 'true' ORDER BY schedule_start_time LIMIT 3")
    List<AerDeviceSchedule> getUpcomingSchedulesByDevice(String deviceId, String currentTime, String currentDay);

    @Query("SELECT * FROM device_schedules WHERE schedule_id = :scheduleId LIMIT 1")
    AerDeviceSchedule getScheduleById(int scheduleId);

    @Query("SELECT * FROM device_schedules WHERE gkm_schedule_id = :scheduleId AND user_id = :userId AND deleted_at IS NULL LIMIT 1")
    AerDeviceSchedule getScheduleByGkmId(String scheduleId, String userId);

    /**
     * Removes a device's schedules whose gkm_schedule_id is not in the given list, but keeps rows
     * with a cloud_sync_action set, so local changes still waiting to sync survive.
     */
    @Query("DELETE FROM device_schedules WHERE device_mac_id = :deviceId AND gkm_schedule_id NOT IN (:gkmScheduleIds) AND cloud_sync_action IS NULL")
    void deleteExtraSchedules(String deviceId, String[] gkmScheduleIds);

    /**
     * Room reads the first column of the first row as the int, so the caller's query should select
     * a single count.
     */
    @RawQuery
    int getScheduleCountByQuery(SupportSQLiteQuery query);

    @RawQuery
    AerDeviceSchedule getScheduleByQuery(SupportSQLiteQuery query);

    @RawQuery
    List<AerDeviceSchedule> getSchedulesByQuery(SupportSQLiteQuery query);
}
