package com.bravelor.cwdtranscoderlibrary.model;

import java.util.ArrayList;

/**
 * A decoded device reply. The message id is the message number the request carried, which the
 * device echoes; battery is in millivolts.
 */
public class Response {
    private int messageType;
    private int messageNumber;
    private int acknowledgement;
    private int batteryPercentage;
    private String firmWareVersion;
    private int currentStatus;
    private int sprayNow;
    private int sprayNow10;
    private int sprayNow20;
    private int sprayNow40;
    private int schedule10;
    private int schedule20;
    private int schedule40;
    private int buttonPress10;
    private int buttonPress20;
    private int buttonPress40;
    private long uniqueID;
    private ArrayList<Schedule> schedules;
    private String structureVersion;
    private long timeFromDevice;

    public Response(int messageType,
                    int messageNumber,
                    int acknowledgement,
                    int batteryPercentage,
                    String firmWareVersion,
                    int currentStatus,
                    int sprayNow,
                    int sprayNow10,
                    int sprayNow20,
                    int sprayNow40,
                    int schedule10,
                    int schedule20,
                    int schedule40,
                    int buttonPress10,
                    int buttonPress20,
                    int buttonPress40,
                    long uniqueID,
                    ArrayList<Schedule> schedules,
                    String structureVersion,
                    long timeFromDevice) {
        this.messageType = messageType;
        this.messageNumber = messageNumber;
        this.acknowledgement = acknowledgement;
        this.batteryPercentage = batteryPercentage;
        this.firmWareVersion = firmWareVersion;
        this.currentStatus = currentStatus;
        this.sprayNow = sprayNow;
        this.sprayNow10 = sprayNow10;
        this.sprayNow20 = sprayNow20;
        this.sprayNow40 = sprayNow40;
        this.schedule10 = schedule10;
        this.schedule20 = schedule20;
        this.schedule40 = schedule40;
        this.buttonPress10 = buttonPress10;
        this.buttonPress20 = buttonPress20;
        this.buttonPress40 = buttonPress40;
        this.uniqueID = uniqueID;
        this.schedules = schedules;
        this.structureVersion = structureVersion;
        this.timeFromDevice = timeFromDevice;
    }

    public int getMessageID() {
        return messageNumber;
    }

    public int getAcknowledgement() {
        return acknowledgement;
    }

    public int getBatteryStatus() {
        return batteryPercentage;
    }

    public String getFirmwareVersion() {
        return firmWareVersion;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public int getSprayNowCountIntervalZero() {
        return sprayNow;
    }

    public int getSprayNowCountIntervalTen() {
        return sprayNow10;
    }

    public int getSprayNowCountIntervalTwenty() {
        return sprayNow20;
    }

    public int getSprayNowCountIntervalForty() {
        return sprayNow40;
    }

    public int getScheduleCountIntervalTen() {
        return schedule10;
    }

    public int getScheduleCountIntervalTwenty() {
        return schedule20;
    }

    public int getScheduleCountIntervalForty() {
        return schedule40;
    }

    public int getButtonPressCountIntervalTen() {
        return buttonPress10;
    }

    public int getButtonPressCountIntervalTwenty() {
        return buttonPress20;
    }

    public int getButtonPressCountIntervalForty() {
        return buttonPress40;
    }

    public long getUniqueID() {
        return uniqueID;
    }
}
