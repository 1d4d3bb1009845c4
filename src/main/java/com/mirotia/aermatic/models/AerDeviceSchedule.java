package com.mirotia.aermatic.models;

import com.mirotia.aermatic.helpers.AppUtility;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

/**
 * One row of device_schedules. The fields are read and written directly by ScheduleDao_Impl, in
 * this order. Times are "HH:mm:ss" text and the day columns hold "true"/"false", so they can be
 * compared in SQL as text.
 */
public class AerDeviceSchedule implements Serializable {
    /**
     * Local row id. The server's id is kept in gkmScheduleId.
     */
    public int scheduleId;

    /**
     * The schedule's id on the server.
     */
    public String gkmScheduleId;

    public String userId;

    /**
     * The device the schedule belongs to (its UID as text once saved from the device screen).
     */
    public String deviceMacId;

    /**
     * Spray interval in minutes: 10, 20 or 40.
     */
    public int frequency;

    /**
     * "HH:mm:ss" text, for example "14:05:00". The ForApi getters need at least five characters
     * here.
     */
    public String startTime;

    public String endTime;

    /**
     * Comma-separated day indices, 0 for Sunday to 6 for Saturday.
     */
    public String days;

    /**
     * Each day column is "true" or "false" for that one day, kept as text like scheduleActive.
     */
    public String sunday;

    public String monday;

    public String tuesday;

    public String wednesday;

    public String thursday;

    public String friday;

    public String saturday;

    public String repeatAllDays;

    /**
     * "custom" or "preset". The device screen sets neither this nor scheduleActive, so a schedule
     * made there is an active custom one, which is what the lists and clash checks look for.
     */
    public String scheduleType = "custom";

    /**
     * Text "true", not a boolean; getScheduleActiveForApi reads it with Boolean.parseBoolean.
     */
    public String scheduleActive = "true";

    /**
     * Pending server action ("Add", "Update", "Delete"); null means nothing pending.
     */
    public String syncAction;

    public Date createdAt;

    public Date updatedAt;

    /**
     * Null means the schedule is not marked deleted.
     */
    public Date deletedAt;

    public AerDeviceSchedule() {
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getGkmScheduleId() {
        return gkmScheduleId;
    }

    public void setGkmScheduleId(String gkmScheduleId) {
        this.gkmScheduleId = gkmScheduleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceMacId() {
        return deviceMacId;
    }

    public void setDeviceMacId(String deviceMacId) {
        this.deviceMacId = deviceMacId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getRepeatAllDays() {
        return repeatAllDays;
    }

    public void setRepeatAllDays(String repeatAllDays) {
        this.repeatAllDays = repeatAllDays;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getScheduleActive() {
        return scheduleActive;
    }

    public void setScheduleActive(String scheduleActive) {
        this.scheduleActive = scheduleActive;
    }

    public String getSyncAction() {
        return syncAction;
    }

    public void setSyncAction(String syncAction) {
        this.syncAction = syncAction;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     * The start time for display, for example "02:05 PM".
     */
    public String getGenericStartTime() {
        return AppUtility.getFormatedTime(startTime);
    }

    public String getGenericEndTime() {
        return AppUtility.getFormatedTime(endTime);
    }

    /**
     * True while the current time of day lies in [startTime, endTime).
     */
    public boolean isCurrentlyRunning() {
        try {
            // Only the time of day is checked. The day columns are not consulted, so this can be
            // true on a day the schedule does not run.
            return AppUtility.isTimeBetweenTwoTime(startTime, endTime, AppUtility.getCurrentTime());
        } catch (ParseException | IllegalArgumentException e) {
            // isTimeBetweenTwoTime throws when the time is outside the window.
            return false;
        }
    }

    /**
     * The server spells the type capitalised: "Custom" or "Preset".
     */
    public String getScheduleTypeForApi() {
        // "custom" gives "Custom". scheduleType must be non-empty.
        return scheduleType.substring(0, 1).toUpperCase() + scheduleType.substring(1);
    }

    /**
     * The server takes times as "HH:mm".
     */
    public String getStartTimeForApi() {
        // "14:05:00" gives "14:05"; the seconds are dropped.
        return startTime.substring(0, 5);
    }

    public String getEndTimeForApi() {
        return endTime.substring(0, 5);
    }

    /**
     * The server takes the state as "Active" or "Inactive".
     */
    public String getScheduleActiveForApi() {
        // parseBoolean ignores case and treats null or any other text as false, so anything but
        // "true" is sent as "Inactive".
        return Boolean.parseBoolean(scheduleActive) ? "Active" : "Inactive";
    }
}
