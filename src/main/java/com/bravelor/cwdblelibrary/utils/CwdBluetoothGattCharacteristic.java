/*
 * Describes one GATT characteristic by its UUID and four flags: write, write without response,
 * read and notify. All five values are set by the constructor and read through getters.
 */
package com.bravelor.cwdblelibrary.utils;

import java.util.UUID;

public class CwdBluetoothGattCharacteristic {
    /**
     * The constructor, the only one declared, always overwrites these false initial values.
     */
    boolean write=false;
    boolean writeNoResponse=false;
    boolean read=false;
    boolean notify=false;
    UUID uuid;

    public CwdBluetoothGattCharacteristic(UUID uuid, boolean write, boolean writeNoResponse, boolean read, boolean notify) {
        this.uuid = uuid;
        this.write = write;
        this.writeNoResponse = writeNoResponse;
        this.read = read;
        this.notify = notify;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isWrite() {
        return write;
    }

    public boolean isWriteNoResponse() {
        return writeNoResponse;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isNotify() {
        return notify;
    }
}
