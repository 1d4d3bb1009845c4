/*
 * Sends commands to the device over BLE. Each public method asks the shared Transcoder for the
 * encoded bytes of one command and passes them to performWriteOperation with a characteristic
 * UUID. Provisioning writes to PROVISION_UUID, schedule lists write to SCHED_UUID, and every other
 * command writes to ACTION_UUID. The caller supplies the message number and the CwdBleClient on
 * each call; the only state kept is the Transcoder reference. Replies are not read here. They
 * arrive on the response characteristic that CwdDecodingClient subscribes to.
 */
package com.bravelor.cwdtranscoderlibrary;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdtranscoderlibrary.model.MaticSchedule;
import com.bravelor.cwdtranscoderlibrary.model.Schedule;
import com.bravelor.cwdtranscoderlibrary.utils.Constants;
import com.bravelor.cwdtranscoderlibrary.utils.CwdTranscoderLogger;

import java.util.ArrayList;
import java.util.UUID;

//This is the class which uses the transcoder library
//and writes the data out to the BLE
public class CwdEncodingClient {

    /**
     * The shared instance returned by Transcoder.getInstance(), used for all of this client's
     * encoding.
     */
    Transcoder transcoder;

    /**
     * The field starts out null, so every new client picks up the Transcoder singleton here.
     */
    public CwdEncodingClient() {
        if (transcoder == null) {
            transcoder = Transcoder.getInstance();
        }
    }

    public void deviceProvisioning(int messageNumber, String deviceId, int appId,
                                   CwdBleClient cwdBleClient) {
        // Device and app identifiers go on the provisioning characteristic, not the action one.
        byte[] dataToWrite = transcoder.provisionDevice(messageNumber, deviceId, appId);
        performWriteOperation(dataToWrite, Constants.PROVISION_UUID, cwdBleClient);
    }

    public void setTime(int messageNumber, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.setTime(messageNumber);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void setSchedules(int messageNumber, ArrayList<Schedule> schedules, CwdBleClient cwdBleClient) {
        // Schedules are encoded together with their repeat counters and sent on the dedicated
        // schedule characteristic.
        byte[] dataToWrite = transcoder.maticScheduleWithRepeatCounter(messageNumber, schedules);
        performWriteOperation(dataToWrite, Constants.SCHED_UUID, cwdBleClient);
    }

    public void sprayNow(int messageNumber, int spray, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.sprayNow(messageNumber, spray);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void refillComplete(int messageNumber, boolean refill, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.refill(messageNumber, refill);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void stopSpray(int messageNumber, boolean endSpray, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.stopSpray(messageNumber, endSpray);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void stopSchedule(int messageNumber, MaticSchedule maticSchedule, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.stopSchedule(messageNumber, maticSchedule);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void restartSchedule(int messageNumber, MaticSchedule maticSchedule, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.restartSchedule(messageNumber, maticSchedule);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void fetchStatus(int messageNumber, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.fetchStatus(messageNumber);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void removeSchedule(int messageNumber, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.removeSchedule(messageNumber);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    /**
     * Uses the same sprayNow encoding, with the repeat count passed in as the spray value.
     */
    private void sprayRepeatedly(int messageNumber, int sprayRepeatedly, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.sprayNow(messageNumber, sprayRepeatedly);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    /**
     * Only the request is sent here; the schedule list comes back as a type 159 message that is
     * decoded as CBOR.
     */
    public void retrieveSchedule(int messageNumber, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.retrieveSchedule(messageNumber);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void setUniqueID(int messageNumber, long uniqueID, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.setUniqueID(messageNumber, uniqueID);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void getUniqueID(int messageNumber, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.getUniqueID(messageNumber);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void testLed(int messageNumber, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.testLed(messageNumber);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    public void getTime(int messageNumber, CwdBleClient cwdBleClient) {
        byte[] dataToWrite = transcoder.getTime(messageNumber);
        performWriteOperation(dataToWrite, Constants.ACTION_UUID, cwdBleClient);
    }

    /**
     * Each failed check only logs and returns, so callers are never told that a write was skipped.
     * The checks run in this order: client, then data length, then UUID.
     */
    private void performWriteOperation(byte[] dataToWrite, UUID uuid, CwdBleClient cwdBleClient) {
        if (cwdBleClient == null) {
            CwdTranscoderLogger.error("CWD BLE Client not initialized");
            return;
        }
        // An empty encoding from the Transcoder is dropped rather than written.
        if (dataToWrite.length == 0) {
            CwdTranscoderLogger.error("Invalid Data");
            return;
        }
        if (uuid == null) {
            CwdTranscoderLogger.error("Invalid UUID");
            return;
        }
        cwdBleClient.writeDataOverBle(dataToWrite, uuid);
    }
}
