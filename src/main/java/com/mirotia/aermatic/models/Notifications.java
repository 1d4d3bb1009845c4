package com.mirotia.aermatic.models;

import com.mirotia.aermatic.R;

import java.util.Date;

/**
 * One row of notifications: an alert shown to a user, either raised in the app ("in-app") or
 * received as a push.
 */
public class Notifications {
    public int notificationId;

    public String userId;

    /**
     * The device the alert is about; for a push, the barcode it names.
     */
    public String deviceMacId;

    public String title;

    public String message;

    /**
     * "battery_low", "low_refill" or "very_low_refill" for in-app alerts; the push type for a
     * push.
     */
    public String type;

    public String source;

    /**
     * Stored as text through TimestampConverter, like the other Date fields.
     */
    public Date createdAt;

    public Notifications() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceMacId(String deviceMacId) {
        this.deviceMacId = deviceMacId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The list icon: the same icons AlarmReceiver raises the alert with; every alert that is not
     * about the battery is about the refill.
     */
    public int getResourceIcon() {
        // Compared from the literal side, so a null or unknown type gets the refill icon instead
        // of throwing.
        if ("battery_low".equals(type)) {
            return R.drawable.ic_battery_low;
        }
        return R.drawable.ic_low_refill_level;
    }
}
