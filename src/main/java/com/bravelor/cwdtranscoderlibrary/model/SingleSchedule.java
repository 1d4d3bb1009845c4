package com.bravelor.cwdtranscoderlibrary.model;

/**
 * One entry of the device's schedule list (reply 159): the 5 bytes day mask, start hour, start
 * minute, repeat count and interval.
 */
public class SingleSchedule {
    private byte[] s;

    public byte[] getS() {
        return s;
    }

    public void setS(byte[] s) {
        this.s = s;
    }
}
