/*
 * Turns each raw notification from the device's response characteristic into a Response and hands
 * it to the caller's callback. The frame is converted to an uppercase hex string, and fields are
 * read at fixed character offsets; two hex characters make one byte. Which fields are read depends
 * on the message type in byte 5 and, for type 157, on the frame length. Type 159 frames are parsed
 * again as CBOR to build a schedule list. Any exception thrown while decoding is reported through
 * onDecodeError instead of onDecodedDataAvailable.
 */
package com.bravelor.cwdtranscoderlibrary;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdblelibrary.utils.CwdLogger;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.bravelor.cwdtranscoderlibrary.model.RetrieveScheduleResponse;
import com.bravelor.cwdtranscoderlibrary.model.Schedule;
import com.bravelor.cwdtranscoderlibrary.model.SingleSchedule;
import com.bravelor.cwdtranscoderlibrary.model.Week;
import com.bravelor.cwdtranscoderlibrary.utils.Constants;
import com.bravelor.cwdtranscoderlibrary.utils.CwdTranscoderLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CwdDecodingClient {

    /**
     * Each decoded notification ends in exactly one of these two calls, unless the CBOR parse for
     * type 159 fails; that failure is only printed, and a Response with an empty schedule list is
     * still delivered.
     */
    public interface DecodedDataCallback {
        // Callback to send the decoded data to the caller

        // Callback to send decoded data
        void onDecodedDataAvailable(Response response);

        // Callback to send error details
        void onDecodeError(String errorMessage);
    }

    /**
     * Subscribes once, and every later notification on RESPONSE_UUID is decoded on its own;
     * nothing is buffered or joined across notifications.
     */
    public void fetchResponse(CwdBleClient cwdBleClient, DecodedDataCallback decodedDataCallback) {
        // With no callback there is nowhere to report results, so it only logs and never
        // subscribes.
        if (decodedDataCallback == null) {
            CwdTranscoderLogger.error("DecodeDataCallback is NULL");
            return;
        }
        // The callback is known to be non-null here, so a missing BLE client can be reported to
        // the caller rather than only logged.
        if (cwdBleClient == null) {
            decodedDataCallback.onDecodeError("CwdbleClient is NULL");
            return;
        }
        cwdBleClient.subscribeForBleData(Constants.RESPONSE_UUID, new CwdBleClient.BleDataCallback() {
            @Override
            public void onBleDataAvailable(byte[] rawData) {
                decodeDataCount(rawData, decodedDataCallback);
            }
        });
    }


    /**
     * Works on one complete frame and builds exactly one Response; fields not present for the
     * message type keep their defaults.
     */
    private void decodeDataCount(byte[] bytes, DecodedDataCallback decodedDataCallback) {
        try {
            // Character offsets below are twice the byte index, e.g. substring(10, 12) is byte 5
            // and substring(88, 92) is bytes 44 and 45.
            String hex = toHexString(bytes);

            int messageType = 0;
            int messageNumber = 0;
            int acknowledgement = 0;
            // Battery -1, uniqueID -1 and the empty firmware and structure-version strings are
            // what the Response carries when the frame did not supply them; the other counters
            // default to 0.
            int batteryPercentage = -1;
            String firmWareVersion = "";
            int currentStatus = 0;
            int sprayNow = 0;
            int sprayNow10 = 0;
            int sprayNow20 = 0;
            int sprayNow40 = 0;
            int schedule10 = 0;
            int schedule20 = 0;
            int schedule40 = 0;
            int buttonPress10 = 0;
            int buttonPress20 = 0;
            int buttonPress40 = 0;
            long uniqueID = -1;

            // Byte 5 selects which branch below runs. A frame shorter than 6 bytes makes substring
            // throw, which the outer catch turns into onDecodeError.
            messageType = (int) hexToDecimal(hex.substring(10, 12));
            CwdTranscoderLogger.error("Message type: " + messageType);

            messageNumber = (int) hexToDecimal(hex.substring(20, 22));
            CwdTranscoderLogger.error("Message Number: " + messageNumber);

            // Byte 16, so every frame must be at least 17 bytes long to get past this point.
            acknowledgement = (int) hexToDecimal(hex.substring(32, 34));
            CwdTranscoderLogger.error("Acknowledgement: " + acknowledgement);

            ArrayList<Schedule> schedules = new ArrayList<>();
            String structureVersion = "";

            if (messageType == 157) {

                // Bytes 21 to 24, read as one big-endian value, e.g. "00000050" gives 80. This
                // runs before the length check below, so type 157 needs at least 25 bytes.
                batteryPercentage = (int) hexToDecimal(hex.substring(42, 50));
                CwdTranscoderLogger.error("Battery: " + batteryPercentage);

                CwdTranscoderLogger.error("Input bytes length: " + bytes.length);
                CwdTranscoderLogger.error("Hex String length: " + hex.length());

                if (bytes.length > 20) {
                    // The frame length selects one of two layouts. Frames of 21 to 82 bytes use
                    // the compact layout, whose last field ends at byte 80. Longer frames use the
                    // extended layout, which reads up to byte 97.
                    if (bytes.length < 83) {
                        // Byte 29 is printed in decimal, and a dot is placed after its first
                        // digit. For example, 0x0F is 15, giving "1.5", and 0x78 is 120, giving
                        // "1.20". A single-digit value such as 7 gives "7.".
                        String versionDigits = "" + (int) hexToDecimal(hex.substring(58, 60));
                        firmWareVersion = versionDigits.substring(0, 1) + "." +
                                versionDigits.substring(1, versionDigits.length());
                        CwdTranscoderLogger.error("Firmware version: " + firmWareVersion);

                        currentStatus = (int) hexToDecimal(hex.substring(68, 70));
                        CwdTranscoderLogger.error("Current status: " + currentStatus);

                        // Each counter is two bytes big-endian, e.g. "01F4" is 500; the fields sit
                        // 3 bytes apart, with gaps between the spray, schedule and button groups.
                        sprayNow = (int) hexToDecimal(hex.substring(88, 92));
                        CwdTranscoderLogger.error("Spray now 0: " + sprayNow);

                        sprayNow10 = (int) hexToDecimal(hex.substring(94, 98));
                        CwdTranscoderLogger.error("Spray now 10: " + sprayNow10);

                        sprayNow20 = (int) hexToDecimal(hex.substring(100, 104));
                        CwdTranscoderLogger.error("Spary now 20: " + sprayNow20);

                        sprayNow40 = (int) hexToDecimal(hex.substring(106, 110));
                        CwdTranscoderLogger.error("Spary now 40: " + sprayNow40);

                        schedule10 = (int) hexToDecimal(hex.substring(120, 124));
                        CwdTranscoderLogger.error("Schedule 10: " + schedule10);

                        schedule20 = (int) hexToDecimal(hex.substring(126, 130));
                        CwdTranscoderLogger.error("Schedule 20: " + schedule20);

                        schedule40 = (int) hexToDecimal(hex.substring(132, 136));
                        CwdTranscoderLogger.error("Schedule 40: " + schedule40);

                        buttonPress10 = (int) hexToDecimal(hex.substring(146, 150));
                        CwdTranscoderLogger.error("Button Press 10: " + buttonPress10);

                        buttonPress20 = (int) hexToDecimal(hex.substring(152, 156));
                        CwdTranscoderLogger.error("Button Press 20: " + buttonPress20);

                        buttonPress40 = (int) hexToDecimal(hex.substring(158, 162));
                        CwdTranscoderLogger.error("Button Press 40: " + buttonPress40);

                    } else {
                        // In the extended layout, bytes 29 to 36 hold the firmware version as
                        // eight characters. Every field after it sits 7 bytes further on than in
                        // the compact layout. For example, currentStatus moves from byte 34 to
                        // byte 41.
                        String firmwareVersionHex = hex.substring(58, 74);
                        String fv0 = firmwareVersionHex.substring(0, 2);
                        String fv1 = firmwareVersionHex.substring(2, 4);
                        String fv2 = firmwareVersionHex.substring(4, 6);
                        String fv3 = firmwareVersionHex.substring(6, 8);
                        String fv4 = firmwareVersionHex.substring(8, 10);
                        String fv5 = firmwareVersionHex.substring(10, 12);
                        String fv6 = firmwareVersionHex.substring(12, 14);
                        String fv7 = firmwareVersionHex.substring(14, 16);
                        // Each byte becomes one char by its numeric value, so the text is read one
                        // byte per character with no charset decoding.
                        firmWareVersion = "" + (char) Integer.parseInt(fv0, 16)
                                + (char) Integer.parseInt(fv1, 16)
                                + (char) Integer.parseInt(fv2, 16)
                                + (char) Integer.parseInt(fv3, 16)
                                + (char) Integer.parseInt(fv4, 16)
                                + (char) Integer.parseInt(fv5, 16)
                                + (char) Integer.parseInt(fv6, 16)
                                + (char) Integer.parseInt(fv7, 16);

                        CwdTranscoderLogger.error("Firmware version: " + firmWareVersion);


                        currentStatus = (int) hexToDecimal(hex.substring(82, 84));
                        CwdTranscoderLogger.error("Current status: " + currentStatus);

                        sprayNow = (int) hexToDecimal(hex.substring(102, 106));
                        CwdTranscoderLogger.error("Spray now 0: " + sprayNow);

                        sprayNow10 = (int) hexToDecimal(hex.substring(108, 112));
                        CwdTranscoderLogger.error("Spray now 10: " + sprayNow10);

                        sprayNow20 = (int) hexToDecimal(hex.substring(114, 118));
                        CwdTranscoderLogger.error("Spary now 20: " + sprayNow20);

                        sprayNow40 = (int) hexToDecimal(hex.substring(120, 124));
                        CwdTranscoderLogger.error("Spary now 40: " + sprayNow40);

                        schedule10 = (int) hexToDecimal(hex.substring(134, 138));
                        CwdTranscoderLogger.error("Schedule 10: " + schedule10);

                        schedule20 = (int) hexToDecimal(hex.substring(140, 144));
                        CwdTranscoderLogger.error("Schedule 20: " + schedule20);

                        schedule40 = (int) hexToDecimal(hex.substring(146, 150));
                        CwdTranscoderLogger.error("Schedule 40: " + schedule40);

                        buttonPress10 = (int) hexToDecimal(hex.substring(160, 164));
                        CwdTranscoderLogger.error("Button Press 10: " + buttonPress10);

                        buttonPress20 = (int) hexToDecimal(hex.substring(166, 170));
                        CwdTranscoderLogger.error("Button Press 20: " + buttonPress20);

                        String buttonPress40Hex = hex.substring(172, 176);
                        buttonPress40 = (int) hexToDecimal(buttonPress40Hex);
                        CwdTranscoderLogger.error("Button Press 40: " + buttonPress40);

                        // Bytes 92 to 97, turned into six characters the same way as the firmware
                        // version; only the extended layout fills structureVersion.
                        String structureVersionHex = hex.substring(184, 196);

                        CwdTranscoderLogger.error("sv: " + buttonPress40Hex);

                        String svb0 = structureVersionHex.substring(0, 2);
                        String svb1 = structureVersionHex.substring(2, 4);
                        String svb2 = structureVersionHex.substring(4, 6);
                        String svb3 = structureVersionHex.substring(6, 8);
                        String svb4 = structureVersionHex.substring(8, 10);
                        String svb5 = structureVersionHex.substring(10, 12);

                        structureVersion = "" + (char) Integer.parseInt(svb0, 16)
                                + (char) Integer.parseInt(svb1, 16)
                                + (char) Integer.parseInt(svb2, 16)
                                + (char) Integer.parseInt(svb3, 16)
                                + (char) Integer.parseInt(svb4, 16)
                                + (char) Integer.parseInt(svb5, 16);

                        CwdTranscoderLogger.error("Structure version: " + structureVersion);
                    }
                }
            }

            // The unique ID is bytes 22 to 29 read as one 64-bit big-endian value; the hex digits
            // are accumulated into a long.
            if (messageType == 161) {
                String uniqueIDHex = hex.substring(44, 60);
                CwdTranscoderLogger.error("UID String: " + uniqueIDHex);
                uniqueID = hexToDecimal(uniqueIDHex);
            }
            // The whole frame, not just a slice of the hex string, is given to the CBOR mapper, so
            // the fixed offsets used elsewhere do not apply to this type.
            if (messageType == 159) {
                // The schedule list arrives CBOR encoded
                CBORFactory f = new CBORFactory();
                ObjectMapper mapper = new ObjectMapper(f);
                try {
                    RetrieveScheduleResponse response = mapper.readValue(bytes, RetrieveScheduleResponse.class);
                    // The header values read from hex above are replaced by the CBOR ones. The 164
                    // check further down sees the replaced messageType.
                    messageType = response.getmT();
                    messageNumber = response.getmN();
                    acknowledgement = response.getAck();
                    CwdLogger.error("Message type: " + messageType);
                    CwdLogger.error("Message no: " + messageNumber);
                    CwdLogger.error("ACk: " + acknowledgement);
                    SingleSchedule[] singleSchedules = response.getS();
                    // One Schedule is added per CBOR entry, in order. Each entry's byte array must
                    // have at least 5 bytes, or an index exception reaches the outer catch.
                    for (int i = 0; i < singleSchedules.length; i++) {
                        byte[] scheduleBytes = singleSchedules[i].getS();
                        CwdTranscoderLogger.error("Array: " + Arrays.toString(scheduleBytes));
                        // Byte 0 is a day mask. The top bit (binary[0]) is ignored, bit 6 is
                        // Monday and bit 0 is Sunday. For example 0x41 is 01000001, which means
                        // Monday and Sunday.
                        byte b = scheduleBytes[0];
                        CwdTranscoderLogger.error("Week : " + b);
                        // Masking with 0xFF stops a negative byte from sign-extending, and the
                        // padding to 8 characters keeps binary[i] tied to bit 7-i; for example
                        // 0x05 gives "101", then "00000101".
                        char[] binary = String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0').toCharArray();
                        boolean monday = binary[1] == '1';
                        boolean tuesday = binary[2] == '1';
                        boolean wednesday = binary[3] == '1';
                        boolean thursday = binary[4] == '1';
                        boolean friday = binary[5] == '1';
                        boolean saturday = binary[6] == '1';
                        boolean sunday = binary[7] == '1';
                        Week week = new Week(monday, tuesday, wednesday, thursday, friday, saturday, sunday);
                        // Java bytes are signed, so values above 127 would arrive here as negative
                        // numbers.
                        int start_hh = scheduleBytes[1];
                        int start_mm = scheduleBytes[2];
                        CwdTranscoderLogger.error("Start hour: " + start_hh + ", Start min: " + start_mm);
                        int interval = scheduleBytes[3];
                        int repeat = scheduleBytes[4];
                        // End time in minutes since midnight is start plus repeat times interval.
                        // For example, 8:30 with interval 15 and repeat 4 gives 510 + 60 = 570,
                        // which is 9:30.
                        int t = start_hh * 60 + start_mm + (repeat * interval);
                        CwdTranscoderLogger.error("Time: " + t);
                        // The end time does not wrap at midnight: 23:00 plus 120 minutes gives
                        // 1500, which is end hour 25. A value over 127 also wraps when cast to
                        // byte.
                        byte endHour = (byte) (t / 60);
                        byte endMin = (byte) (t % 60);
                        CwdTranscoderLogger.error("End hour: " + endHour + ", End min: " + endMin);
                        Schedule s = new Schedule(start_hh, start_mm, endHour, endMin, week, repeat);
                        schedules.add(s);
                    }
                    CwdTranscoderLogger.error("Schedules size: " + schedules.size());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            long timeFromDevice = 0;
            // Bytes 22 to 29 are read as one 64-bit value, the same way as the unique ID for type
            // 161.
            if (messageType == 164) {
                String currentTime = hex.substring(44, 60);
                CwdTranscoderLogger.error("Get time String: " + currentTime);
                timeFromDevice = hexToDecimal(currentTime);
            }
            // One Response is built for every message type, including unknown ones, which carry
            // only type, number, acknowledgement and the defaults.
            decodedDataCallback.onDecodedDataAvailable(new Response(messageType, messageNumber,
                    acknowledgement, batteryPercentage, firmWareVersion, currentStatus, sprayNow, sprayNow10, sprayNow20,
                    sprayNow40, schedule10, schedule20, schedule40, buttonPress10, buttonPress20,
                    buttonPress40, uniqueID, schedules, structureVersion, timeFromDevice));
        } catch (Exception e) {
            // This covers index errors from frames that are too short for their layout, and errors
            // from schedule entries.
            decodedDataCallback.onDecodeError(e.getMessage());
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, e.g. 0xA5 gives "A5"; masking
     * with 0xFF keeps negative bytes in the range 0 to 255.
     */
    private static String toHexString(byte[] arr) {
        char[] HEX = "0123456789ABCDEF".toCharArray();
        char[] s = new char[arr.length * 2];
        for (int i = 0; i < arr.length; i++) {
            int v = arr[i] & 0xFF;
            s[i * 2] = HEX[v / 16];
            s[i * 2 + 1] = HEX[v % 16];
        }
        return new String(s);
    }

    /**
     * Parses big-endian hex by shifting one digit at a time, e.g. "1F" gives 16*1 + 15 = 31.
     * Upper-casing lets lowercase digits work, and 16 digits fill the whole long.
     */
    private static long hexToDecimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        long val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }
}
