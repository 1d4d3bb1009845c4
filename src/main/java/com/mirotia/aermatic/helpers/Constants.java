/*
 * Constants shared by the Bluetooth LE messaging and the app's limits. The five UUIDs share one
 * base, and the integer message types tag requests and their responses. TOTAL_SPRAY drives the
 * refill percentage in AppUtility.
 */
package com.mirotia.aermatic.helpers;

import java.util.UUID;

public class Constants {
    /**
     * The five UUIDs differ only in the last digit of their first group, which runs from 0 to 4.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6E400000-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID RESPONSE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID PROVISION_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID ACTION_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID SCHED_UUID = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * Request types run from 101 to 108, and each matching response type below is its request plus
     * 50, e.g. SCHEDULE 103 is answered by 153.
     */
    public static final int PROVISION_MESSAGE_TYPE = 101;
    public static final int SET_TIME_MESSAGE_TYPE = 102;
    public static final int SCHEDULE_MESSAGE_TYPE = 103;
    public static final int SPRAY_NOW_MESSAGE_TYPE = 104;
    public static final int REFILL_MESSAGE_TYPE = 105;
    public static final int STOP_SPRAY_MESSAGE_TYPE = 106;
    public static final int FETCH_STATUS_MESSAGE_TYPE = 107;
    public static final int REMOVE_SCHEDULE_MESSAGE_TYPE = 108;

    public static final int PROVISION_RESPONSE_MESSAGE_TYPE = 151;
    public static final int SET_TIME_RESPONSE_MESSAGE_TYPE = 152;
    public static final int SCHEDULE_RESPONSE_MESSAGE_TYPE = 153;
    public static final int SPRAY_NOW_RESPONSE_MESSAGE_TYPE = 154;
    public static final int REFILL_RESPONSE_MESSAGE_TYPE = 155;
    public static final int STOP_SPRAY_RESPONSE_MESSAGE_TYPE = 156;
    public static final int FETCH_STATUS_RESPONSE_MESSAGE_TYPE = 157;
    public static final int REMOVE_SCHEDULE_RESPONSE_MESSAGE_TYPE = 158;
    /**
     * The value 160 is also SET_UID_RESPONSE_MESSAGE_TYPE, so a switch can't list both as case
     * labels.
     */
    public static final int BULK_SCHEDULE_RESPONSE_MESSAGE_TYPE = 160;
    public static final int FIRMWARE_UPDATE_RESPONSE_MESSAGE_TYPE = 161;


    public static final String FRIENDLY_NAME = "CWD";
    public static final int DEFAULT_PASSKEY = 123456;
    public static final int ENABLE_BLUETOOTH_REQUEST_CODE = 1;
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    public static final int BLE_SCAN_PERIOD = 7000;

    public static final int INITIAL_SPRAY = 0;
    /**
     * Denominator for getRefillPercentage: sprayed counts are clamped to this value, and the
     * remainder is shown as a share of it.
     */
    public static final int TOTAL_SPRAY = 2200;
    public static final String LATEST_FIRMWARE = "1.26";
    public static final String CONNECTED = "CONNECTED";
    public static final String DISCONNECTED = "DISCONNECTED";

    public static final int MAX_SCHEDULES = 12;
    /**
     * Shares the value 159 with GET_UID_RESPONSE_MESSAGE_TYPE.
     */
    public static final int SPRAY_NOW_INTERVAL = 159;
    public static final int GET_UID_RESPONSE_MESSAGE_TYPE = 159;
    public static final int SET_UID_RESPONSE_MESSAGE_TYPE = 160;

}
