/*
 * Holds one device's state as a serializable bean: identity (id, UID, MAC address, names),
 * readings such as battery and refill level, usage counters split by interval, and sync
 * bookkeeping (userId, syncAction, syncedAt, deletedAt). Every field is public and also has a
 * plain getter and setter, so callers may use either, and nothing checks values.
 * AddAerDeviceJobService reads it through the getters to build its AddSMMProfile request body. A
 * few methods derive values: a scaled battery float, a decimal UID string and a relative last-sync
 * label.
 */
package com.mirotia.aermatic.models;

import android.text.format.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class AerDevice implements Serializable {
    /**
     * Local int id, separate from deviceUID, the long that the sync job sends as MachineUID.
     */
    public int deviceId;

    public String deviceName;

    /**
     * Only the three-argument constructor seeds this from deviceName; the other two constructors
     * leave it null.
     */
    public String devicePersonalisedName;

    public long deviceUID;

    /**
     * Raw stored reading; getBatteryLevelFloat gives the scaled value, and the sync job sends this
     * raw int as BatteryLevel.
     */
    public int batteryLevel;

    public Date refillResetAt;

    public String macAddress;

    /**
     * Sent to the server as MachineUsagePercent.
     */
    public int refillLevel;

    /**
     * Sent as MachineMode; stays 0 unless the four-argument constructor or the setter changes it.
     */
    public int deviceInterval = 0;

    public Date sprayAt;

    public String deviceStatus;

    public Date createdAt;

    public Date updatedAt;

    /**
     * Sent to the server as MachineRefillCount.
     */
    public int sprayCount;

    public String firmwareVersion;

    /**
     * Variant id held as text and sent as VariantID.
     */
    public String variantId;

    public Date deletedAt = null;

    /**
     * Starts false; its getter is isEnable(), the same name as the field.
     */
    public boolean isEnable = false;

    public String userId;

    /**
     * When non-null, getLastSyncText measures from this time instead of updatedAt.
     */
    public Date syncedAt;

    /**
     * The sync job selects devices whose action is "Add" and sets this to null once the server
     * accepts them.
     */
    public String syncAction;

    //spray now counts per interval
    public int sprayNowCountIntervalZero;

    public int sprayNowCountIntervalTen;

    public int sprayNowCountIntervalTwenty;

    public int sprayNowCountIntervalForty;

    //schedule counts per interval
    public int scheduleCountIntervalTen;

    public int scheduleCountIntervalTwenty;

    public int scheduleCountIntervalForty;

    //button press counts per interval
    public int buttonPressCountIntervalTen;

    public int buttonPressCountIntervalTwenty;

    public int buttonPressCountIntervalForty;

    /**
     * Integer status kept beside the String deviceStatus; nothing in this class links the two.
     */
    public int currentStatus;

    /**
     * Leaves every field at its default, so both names, the MAC address and all dates are null.
     */
    public AerDevice() {
    }

    /**
     * Sets name, MAC, interval and refill level; devicePersonalisedName stays null and
     * batteryLevel stays 0.
     */
    public AerDevice(String deviceName, String macAddress, int deviceInterval, int refillLevel) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.deviceInterval = deviceInterval;
        this.refillLevel = refillLevel;
    }

    /**
     * Copies deviceName into devicePersonalisedName, so both names start equal until one is
     * changed.
     */
    public AerDevice(String deviceName, String macAddress, int batteryLevel) {
        this.deviceName = deviceName;
        this.devicePersonalisedName = deviceName;
        this.macAddress = macAddress;
        this.batteryLevel = batteryLevel;
    }

    public int getDeviceInterval() {
        return deviceInterval;
    }

    public int getRefillLevel() {
        return refillLevel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRefillLevel(int refillLevel) {
        this.refillLevel = refillLevel;
    }

    public void setDeviceInterval(int deviceInterval) {
        this.deviceInterval = deviceInterval;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePersonalisedName() {
        return devicePersonalisedName;
    }

    public void setDevicePersonalisedName(String devicePersonalisedName) {
        this.devicePersonalisedName = devicePersonalisedName;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Date getRefillResetAt() {
        return refillResetAt;
    }

    public void setRefillResetAt(Date refillResetAt) {
        this.refillResetAt = refillResetAt;
    }

    public Date getSprayAt() {
        return sprayAt;
    }

    public void setSprayAt(Date sprayAt) {
        this.sprayAt = sprayAt;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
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

    public int getSprayCount() {
        return sprayCount;
    }

    public void setSprayCount(int sprayCount) {
        this.sprayCount = sprayCount;
    }

    /**
     * Division is done in float, so a stored 3700 returns 3.7f and 3750 returns 3.75f rather than
     * a truncated whole number.
     */
    public float getBatteryLevelFloat() {
        //stored battery level is scaled by 1000
        return (float) batteryLevel / (float) 1000.0;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Precondition: syncedAt or updatedAt must be non-null, or the time lookup throws a
     * NullPointerException. Android DateUtils then renders the gap to now as an abbreviated
     * relative phrase, so a sync five minutes ago reads as a short minutes-ago string.
     */
    public String getLastSyncText() {
        long currentTime = System.currentTimeMillis();
        CharSequence timeElapsed = DateUtils.getRelativeTimeSpanString(
                getSyncedAt() == null ? getUpdatedAt().getTime() : getSyncedAt().getTime(),
                currentTime,
                DateUtils.FORMAT_ABBREV_RELATIVE
        );
        return timeElapsed.toString();
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSyncAction() {
        return syncAction;
    }

    public void setSyncAction(String syncAction) {
        this.syncAction = syncAction;
    }

    public Date getSyncedAt() {
        return syncedAt;
    }

    public void setSyncedAt(Date syncedAt) {
        this.syncedAt = syncedAt;
    }

    public int getSprayNowCountIntervalZero() {
        return sprayNowCountIntervalZero;
    }

    public void setSprayNowCountIntervalZero(int sprayNowCountIntervalZero) {
        this.sprayNowCountIntervalZero = sprayNowCountIntervalZero;
    }

    public int getSprayNowCountIntervalTen() {
        return sprayNowCountIntervalTen;
    }

    public void setSprayNowCountIntervalTen(int sprayNowCountIntervalTen) {
        this.sprayNowCountIntervalTen = sprayNowCountIntervalTen;
    }

    public int getSprayNowCountIntervalTwenty() {
        return sprayNowCountIntervalTwenty;
    }

    public void setSprayNowCountIntervalTwenty(int sprayNowCountIntervalTwenty) {
        this.sprayNowCountIntervalTwenty = sprayNowCountIntervalTwenty;
    }

    public int getSprayNowCountIntervalForty() {
        return sprayNowCountIntervalForty;
    }

    public void setSprayNowCountIntervalForty(int sprayNowCountIntervalForty) {
        this.sprayNowCountIntervalForty = sprayNowCountIntervalForty;
    }

    public int getScheduleCountIntervalTen() {
        return scheduleCountIntervalTen;
    }

    public void setScheduleCountIntervalTen(int scheduleCountIntervalTen) {
        this.scheduleCountIntervalTen = scheduleCountIntervalTen;
    }

    public int getScheduleCountIntervalTwenty() {
        return scheduleCountIntervalTwenty;
    }

    public void setScheduleCountIntervalTwenty(int scheduleCountIntervalTwenty) {
        this.scheduleCountIntervalTwenty = scheduleCountIntervalTwenty;
    }

    public int getScheduleCountIntervalForty() {
        return scheduleCountIntervalForty;
    }

    public void setScheduleCountIntervalForty(int scheduleCountIntervalForty) {
        this.scheduleCountIntervalForty = scheduleCountIntervalForty;
    }

    public int getButtonPressCountIntervalTen() {
        return buttonPressCountIntervalTen;
    }

    public void setButtonPressCountIntervalTen(int buttonPressCountIntervalTen) {
        this.buttonPressCountIntervalTen = buttonPressCountIntervalTen;
    }

    public int getButtonPressCountIntervalTwenty() {
        return buttonPressCountIntervalTwenty;
    }

    public void setButtonPressCountIntervalTwenty(int buttonPressCountIntervalTwenty) {
        this.buttonPressCountIntervalTwenty = buttonPressCountIntervalTwenty;
    }

    public int getButtonPressCountIntervalForty() {
        return buttonPressCountIntervalForty;
    }

    public void setButtonPressCountIntervalForty(int buttonPressCountIntervalForty) {
        this.buttonPressCountIntervalForty = buttonPressCountIntervalForty;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public long getDeviceUID() {
        return deviceUID;
    }

    /**
     * Plain decimal text of the long, so 1234567890123 becomes "1234567890123"; the sync job sends
     * this string as MachineUID.
     */
    public String getDeviceUIDString() {
        return String.valueOf(deviceUID);
    }

    public void setDeviceUID(long deviceUID) {
        this.deviceUID = deviceUID;
    }

}
