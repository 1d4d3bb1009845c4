/*
 * Holds the outcome of a connection: a status string, a numeric status code and the Bluetooth
 * device it describes. The values are set only in the constructor, and the class offers getters
 * and no setters.
 */
package com.bravelor.cwdblelibrary.model;

import android.bluetooth.BluetoothDevice;

public class ConnectionResponse {
    private String status;
    private BluetoothDevice bluetoothDevice;
    private int statusCode;

    public ConnectionResponse(String status, BluetoothDevice bluetoothDevice, int status_code) {
        this.status = status;
        this.bluetoothDevice = bluetoothDevice;
        this.statusCode=status_code;

    }

    public String getStatus() {
        return status;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
