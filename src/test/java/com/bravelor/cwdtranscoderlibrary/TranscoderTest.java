/*
 * Checks the byte format on both sides of the transcoder without a radio. Encoder calls run
 * against RecordingClient, which overrides writeDataOverBle to keep only the last payload and
 * target UUID, so each assertion compares the exact bytes and characteristic of the latest write.
 * Replies go the other way: decode() builds a NotifyingClient that pushes one packet as soon as
 * fetchResponse subscribes, and the callback stores either the decoded Response or the error text
 * in fields the assertions read. setTime depends on the default time zone, so one test changes it
 * and restoreZone puts it back after every test.
 */
package com.bravelor.cwdtranscoderlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.bravelor.cwdtranscoderlibrary.model.Schedule;
import com.bravelor.cwdtranscoderlibrary.model.Week;
import com.bravelor.cwdtranscoderlibrary.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The requests the app writes (through CwdEncodingClient, as the screens call it) and the replies
 * it reads (through CwdDecodingClient.fetchResponse).
 */
@RunWith(RobolectricTestRunner.class)
public class TranscoderTest {

    /** Keeps what the encoder writes instead of sending it over Bluetooth. */
    private static class RecordingClient extends CwdBleClient {
        /**
         * Only the latest write is kept; each encoder call replaces both fields.
         */
        byte[] data;
        UUID uuid;

        @Override
        public void writeDataOverBle(byte[] data, UUID uuid) {
            this.data = data;
            this.uuid = uuid;
        }
    }

    /** Hands one notification to whoever subscribes. */
    private static class NotifyingClient extends CwdBleClient {
        private final byte[] packet;

        NotifyingClient(byte[] packet) {
            this.packet = packet;
        }

        @Override
        public void subscribeForBleData(UUID uuid, BleDataCallback callback) {
            // Fails the test if fetchResponse subscribes to any characteristic other than the
            // response one.
            assertEquals(Constants.RESPONSE_UUID, uuid);
            // The packet is delivered synchronously, so response or error is already set when
            // decode returns.
            callback.onBleDataAvailable(packet);
        }
    }

    /**
     * Captured when the instance is built, before any test changes the default zone.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private final CwdEncodingClient encoder = new CwdEncodingClient();
    private final RecordingClient client = new RecordingClient();
    /**
     * JUnit builds a new instance for each test, so these start null each time; null means that
     * callback did not fire.
     */
    private Response response;
    private String error;

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Same parser as in the OTA tests: space-separated hex pairs, wrapped to signed bytes.
     */
    static byte[] hex(String text) {
        String[] parts = text.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private void decode(String packet) {
        new CwdDecodingClient().fetchResponse(new NotifyingClient(hex(packet)),
                new CwdDecodingClient.DecodedDataCallback() {
                    @Override
                    public void onDecodedDataAvailable(Response decoded) {
                        response = decoded;
                    }

                    @Override
                    public void onDecodeError(String errorMessage) {
                        error = errorMessage;
                    }
                });
    }

    @Test
    public void requestsWithoutBodyGoToTheActionCharacteristic() {
        // The three body-less requests differ only in command byte and message number; only the
        // first also checks the characteristic.
        encoder.fetchStatus(157, client);
        assertArrayEquals(hex("BF 62 6D 54 18 6B 62 6D 4E 18 9D FF"), client.data);
        assertEquals(Constants.ACTION_UUID, client.uuid);

        encoder.removeSchedule(158, client);
        assertArrayEquals(hex("BF 62 6D 54 18 6C 62 6D 4E 18 9E FF"), client.data);

        encoder.getUniqueID(159, client);
        assertArrayEquals(hex("BF 62 6D 54 18 6F 62 6D 4E 18 9F FF"), client.data);
    }

    @Test
    public void setUniqueIdWritesTheIdAsAnEightByteInteger() {
        // 1700000000000 is above 2^32 (about 4.29 billion), so it cannot fit in four bytes and
        // goes out as an eight-byte integer.
        encoder.setUniqueID(160, 1700000000000L, client);
        assertArrayEquals(hex("BF 62 6D 54 18 6E 62 6D 4E 18 A0 63 75 49 44 1B 00 00 01 8B CF E5 68 00 FF"),
                client.data);
        assertEquals(Constants.ACTION_UUID, client.uuid);
    }

    @Test
    public void setTimeSendsEpochSecondsAndTheZoneOffset() {
        // A fixed zone makes the offset and daylight fields predictable; India keeps one offset
        // all year with no daylight saving.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The encoded time cannot be known exactly, so the test brackets the call with whole
        // seconds taken before and after it.
        long before = System.currentTimeMillis() / 1000;
        encoder.setTime(152, client);
        long after = System.currentTimeMillis() / 1000;

        byte[] data = client.data;
        assertArrayEquals(hex("BF 62 6D 54 18 66 62 6D 4E 18 98 62 65 50 1B"), Arrays.copyOfRange(data, 0, 15));
        long epoch = 0;
        // Reads bytes 15 to 22 big-endian: each step shifts the total left by 8 and ORs in the
        // next byte, masked with 0xFF so negative bytes do not sign-extend.
        for (int i = 15; i < 23; i++) {
            epoch = epoch << 8 | (data[i] & 0xFF);
        }
        assertTrue(epoch >= before && epoch <= after);
        // tZ = -330 minutes, tD = 0 ms
        assertArrayEquals(hex("62 74 5A 39 01 49 62 74 44 00 FF"), Arrays.copyOfRange(data, 23, data.length));
    }

    @Test
    public void schedulesGoToTheScheduleCharacteristicAndOvernightOnesAreLeftOut() {
        ArrayList<Schedule> schedules = new ArrayList<>();
        schedules.add(new Schedule(8, 0, 9, 30, new Week(true, false, false, false, false, false, true), 15));
        // Ends at 0:00, earlier than its 22:00 start, so this is the overnight schedule; the
        // expected payload carries only the other two.
        schedules.add(new Schedule(22, 0, 0, 0, new Week(false, false, false, false, true, false, false), 10));
        schedules.add(new Schedule(0, 0, 2, 0, new Week(false, false, false, false, false, true, false), 40));
        encoder.setSchedules(160, schedules, client);

        assertArrayEquals(hex("BF 62 6D 54 18 67 62 6D 4E 18 A0 61 53 9F"
                + " BF 61 73 45 41 08 00 06 0F FF"
                + " BF 61 73 45 02 00 00 03 28 FF FF FF"), client.data);
        assertEquals(Constants.SCHED_UUID, client.uuid);
    }

    @Test
    public void sprayRefillAndStopCarryTheirArgument() {
        // All three calls reuse message number 1, so the expected payloads differ only in command
        // byte and argument field.
        encoder.sprayNow(1, 10, client);
        assertArrayEquals(hex("BF 62 6D 54 18 68 62 6D 4E 01 62 72 49 0A FF"), client.data);
        encoder.refillComplete(1, true, client);
        assertArrayEquals(hex("BF 62 6D 54 18 69 62 6D 4E 01 62 72 52 F5 FF"), client.data);
        encoder.stopSpray(1, true, client);
        assertArrayEquals(hex("BF 62 6D 54 18 6A 62 6D 4E 01 62 73 53 F5 FF"), client.data);
    }

    @Test
    public void anAcknowledgementCarriesTheEchoedMessageNumber() {
        // The reply echoes the request's message number, which is how a caller pairs it with the
        // request it sent.
        decode("A3 62 6D 54 18 98 62 6D 4E 18 98 63 61 63 6B 18 C8");
        assertNull(error);
        assertEquals(152, response.getMessageID());
        assertEquals(200, response.getAcknowledgement());
    }

    @Test
    public void theUniqueIdIsReadFromReply161() {
        // Round trip with setUniqueIdWritesTheIdAsAnEightByteInteger: the same id in the same
        // eight-byte form comes back, under the message number used for the getUniqueID request.
        decode("A4 62 6D 54 18 A1 62 6D 4E 18 9F 63 61 63 6B 18 C8 63 75 49 44 1B 00 00 01 8B CF E5 68 00");
        assertEquals(159, response.getMessageID());
        assertEquals(1700000000000L, response.getUniqueID());
    }

    @Test
    public void shortStatusGivesBatteryFirmwareStatusAndCounters() {
        // A status reply with the firmware as a number; each counter group holds one value per
        // interval named by its getters, and only some of them are checked.
        decode("AA 62 6D 54 18 9D 62 6D 4E 18 9D 63 61 63 6B 18 C8 62 62 56 1A 00 00 0E 74 62 66 56 18 7E"
                + " 62 63 53 18 70 62 72 46 F4 62 73 4E 84 19 00 01 19 00 02 19 00 03 19 00 04"
                + " 62 73 43 83 19 00 05 19 00 06 19 00 07 62 62 50 83 19 00 08 19 00 09 19 00 0A");
        assertEquals(157, response.getMessageID());
        assertEquals(200, response.getAcknowledgement());
        assertEquals(3700, response.getBatteryStatus());
        assertEquals("1.26", response.getFirmwareVersion());
        assertEquals(112, response.getCurrentStatus());
        assertEquals(1, response.getSprayNowCountIntervalZero());
        assertEquals(4, response.getSprayNowCountIntervalForty());
        assertEquals(5, response.getScheduleCountIntervalTen());
        assertEquals(7, response.getScheduleCountIntervalForty());
        assertEquals(8, response.getButtonPressCountIntervalTen());
        assertEquals(10, response.getButtonPressCountIntervalForty());
        // A reply without an id field leaves getUniqueID at -1.
        assertEquals(-1, response.getUniqueID());
    }

    @Test
    public void longStatusReadsTheFirmwareAsText() {
        // Same layout as the short status except that the firmware is sent as text, which the
        // decoder returns as it stands instead of formatting a number.
        decode("AB 62 6D 54 18 9D 62 6D 4E 18 9D 63 61 63 6B 18 C8 62 62 56 1A 00 00 0E 74 62 66 56 68 76 31 2E 32 36 2E 30 30"
                + " 62 63 53 18 70 62 72 46 F4 62 73 4E 84 19 00 01 19 00 02 19 00 03 19 00 04"
                + " 62 73 43 83 19 00 05 19 00 06 19 00 07 62 62 50 83 19 00 08 19 00 09 19 00 0A"
                + " 62 73 56 66 53 56 30 30 30 31");
        assertEquals("v1.26.00", response.getFirmwareVersion());
        assertEquals(112, response.getCurrentStatus());
        assertEquals(3, response.getSprayNowCountIntervalTwenty());
        assertEquals(10, response.getButtonPressCountIntervalForty());
    }

    @Test
    public void aTruncatedStatusIsReportedAsAnError() {
        // Cut off partway through the status fields, so decoding must fail through onDecodeError
        // and never produce a Response.
        decode("A3 62 6D 54 18 9D 62 6D 4E 18 9D 63 61 63 6B 18 C8 62 62 56");
        assertNull(response);
        assertNotNull(error);
    }
}
