package com.bravelor.cwdtranscoderlibrary.model;

/**
 * The device's reply 159 as CBOR carries it: message type, message number, acknowledgement and
 * the schedule entries.
 */
public class RetrieveScheduleResponse {
    private int mT;
    private int mN;
    private int ack;
    private SingleSchedule[] s;

    public int getmT() {
        return mT;
    }

    public void setmT(int mT) {
        this.mT = mT;
    }

    public int getmN() {
        return mN;
    }

    public void setmN(int mN) {
        this.mN = mN;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public SingleSchedule[] getS() {
        return s;
    }

    public void setS(SingleSchedule[] s) {
        this.s = s;
    }
}
