/*
 * Shared constants: the log tag, status labels and an image file extension. It also holds numeric
 * codes for a failed connection attempt, failed service discovery and an empty service list.
 */
package com.bravelor.cwdblelibrary.utils;

public class Constants {
    public static final String TAG = "CWD BLE Library";
    public static final String IMAGE_MANAGER_ERROR = "Image manager error";
    public static final String FILE_EXTENSION = ".img";

    public static final int delay = 0;
    public static final String DISCONNECTED = "Disconnected";
    public static final String CONNECTED = "Connected";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String BLUETOOTH_ADAPTER_ERROR = "Bluetooth Adapter is NULL";

    /**
     * The three codes have distinct values, 10 to 12, so each failure case can be told apart by
     * its number.
     */
    public static final int GATT_ERROR_CONNECTION_ATTEMPT = 10;
    public static final int GATT_ERROR_DISCOVERING_SERVICES = 11;
    public static final int GATT_SERVICES_EMPTY = 12;
}
