package com.bravelor.cwdblelibrary.model;

import android.bluetooth.BluetoothDevice;

/**
 * One result of a BLE scan: the device, its signal strength and the raw advertising record.
 */
public class BleScanResponse {
    private BluetoothDevice bleDevice;
    private int rssi;
    private byte[] scanRecord;

    public BleScanResponse(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
        this.bleDevice = bleDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }
}
