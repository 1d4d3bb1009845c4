/*
 * Builds the byte payloads for device commands as CBOR maps through a shared singleton. Each map
 * is tagged with a numeric message type under "mT" and carries a caller-supplied "mN". Every
 * public builder opens a fresh generator over an in-memory stream, writes its fields, closes the
 * generator and returns the stream's bytes; on IOException it only logs, so the caller gets
 * whatever was written so far. The time and unique-ID builders then rewrite the encoded bytes so
 * that their number is widened to the CBOR 8-byte unsigned form (header 0x1B), with getResultArray
 * inserting the zero padding. Schedule messages pack a day mask, start time, repeat count and
 * interval into 5-byte binary records.
 */
package com.bravelor.cwdtranscoderlibrary;

import com.bravelor.cwdtranscoderlibrary.model.MaticSchedule;
import com.bravelor.cwdtranscoderlibrary.model.Schedule;
import com.bravelor.cwdtranscoderlibrary.model.Week;
import com.bravelor.cwdtranscoderlibrary.utils.CwdTranscoderLogger;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.TimeZone;

public class Transcoder {

    /**
     * Created lazily on the first getInstance call and returned to every later caller; the class
     * holds no other mutable state, so builder calls do not affect one another.
     */
    private static Transcoder transcoderInstance;

    public static Transcoder getInstance() {
        if (transcoderInstance == null) {
            transcoderInstance = new Transcoder();
        }
        return transcoderInstance;
    }

    /**
     * Message type 101 carries the name under "dN" and the pK value next to mN; its bytes are
     * returned as encoded, without the integer widening that setTime and setUniqueID apply.
     */
    public byte[] provisionDevice(int mN, String name, int pK) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();

        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 101);
            gen.writeNumberField("mN", mN);
            gen.writeStringField("dN", name);
            gen.writeNumberField("pK", pK);
            gen.writeEndObject();
            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In provision device");
        }


        return outputStream.toByteArray();
    }

    /**
     * Message type 102 sends the current Unix time in whole seconds plus the default zone's offset
     * data. eP is kept outside the try block so the post-processing can choose how to widen the
     * value that was already encoded; if encoding fails before the clock is read, eP stays 0 and
     * the small-value path is taken.
     */
    public byte[] setTime(int mN) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        long eP = 0;
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 102);
            gen.writeNumberField("mN", mN);
            // Integer division drops the milliseconds, giving seconds since the epoch.
            long currEpoch = (System.currentTimeMillis()) / 1000;
            eP = currEpoch;
            gen.writeNumberField("eP", currEpoch);
            // The raw offset in milliseconds becomes minutes and is negated: a zone at UTC+05:30
            // (19,800,000 ms) sends -330, and one at UTC-05:00 sends 300. Daylight saving is not
            // part of this value.
            gen.writeNumberField("tZ", ((((TimeZone.getDefault().getRawOffset()) / 60000))*-1));
            // Sent in milliseconds, not minutes. getDSTSavings reports the zone's saving amount,
            // such as 3,600,000 for a one-hour shift or 0 for zones without DST, whether or not
            // saving is in effect right now.
            gen.writeNumberField("tD", (TimeZone.getDefault().getDSTSavings()));
            gen.writeEndObject();
            gen.close();

        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Set Time");
        }
        byte[] setTime;
        // CBOR stores unsigned values 0 to 23 inside the header byte itself, while larger values
        // use a header followed by 1, 2, 4 or 8 bytes, so the two cases need different rewrites to
        // reach the 8-byte form.
        if (eP < 24) {
            setTime = getUIDByteTill23ForSetTime(outputStream.toByteArray());
        } else {
            setTime = getUIDByteAbove23ForSetTime(outputStream.toByteArray());
        }
        CwdTranscoderLogger.error("Cbor message: Time" + Arrays.toString(setTime));
        CwdTranscoderLogger.error("Set time data: " + bytesToHex(setTime));
        return setTime;
    }

    /**
     * Finds the value that follows the eP key by scanning for a two-byte marker, then inserts the
     * 8-byte header 0x1B and seven zeros in front of the one-byte value. Because a value under 24
     * is its own header byte, the original byte becomes the last of the eight big-endian value
     * bytes: an inline 05 becomes 1B 00 00 00 00 00 00 00 05, which still decodes as 5.
     */
    private byte[] getUIDByteTill23ForSetTime(byte[] data) {
        int index = 0;
        for (int i = 0; i < data.length; i++) {
            // The first match wins, and index lands just past the marker, where the value's header
            // begins.
            if (data[i] == (byte)0x65 && data[i + 1] == (byte)0x50) {
                index = i + 2;
                break;
            }
        }

        byte firstArray[] = Arrays.copyOfRange(data, 0, index);
        byte secondArray[] = {(byte) 0x1B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte thirdArray[] = Arrays.copyOfRange(data, index, data.length);

        CwdTranscoderLogger.error("First array: " + Arrays.toString(firstArray));
        CwdTranscoderLogger.error("Intermediate array: " + Arrays.toString(secondArray));
        CwdTranscoderLogger.error("Last array: " + Arrays.toString(thirdArray));

        // The result is nine bytes longer than the input; the fields after eP and the end of the
        // map are carried over unchanged in thirdArray.
        byte resultByteArray[] = new byte[firstArray.length + secondArray.length + thirdArray.length];
        System.arraycopy(firstArray, 0, resultByteArray, 0, firstArray.length);
        CwdTranscoderLogger.error("Result array: 1 " + Arrays.toString(resultByteArray));
        System.arraycopy(secondArray, 0, resultByteArray, firstArray.length, secondArray.length);
        CwdTranscoderLogger.error("Result array: 2 " + Arrays.toString(resultByteArray));
        System.arraycopy(thirdArray, 0, resultByteArray, firstArray.length + secondArray.length, thirdArray.length);
        CwdTranscoderLogger.error("Result array: 3 " + Arrays.toString(resultByteArray));

        CwdTranscoderLogger.error("Result String: " + toHexString(resultByteArray));
        return resultByteArray;
    }

    /**
     * Widens an eP value that already has an extra-length header. The byte after the marker is
     * saved as caseByte and overwritten in place with 0x1B, which changes the caller's array.
     * getResultArray then pads zeros right after that header, so the old 1, 2 or 4 value bytes
     * become the low end of an 8-byte big-endian number.
     */
    private byte[] getUIDByteAbove23ForSetTime(byte[] data) {
        int index = 0;
        byte caseByte = 0;

        CwdTranscoderLogger.error("Data : " + Arrays.toString(data));

        for (int i = 0; i < data.length; i++) {
            if (data[i] == (byte)0x65 && data[i + 1] == (byte)0x50) {
                // index points at the first value byte after the header, which is where the zero
                // padding is inserted.
                index = i + 3;
                caseByte = data[i + 2];
                data[i + 2] = (byte) 0x1B;
                break;
            }
        }
        CwdTranscoderLogger.error("Case: " + caseByte);
        // The number of zeros is 8 minus the existing value width: 0x18 carries 1 byte, so 7 zeros
        // are added; 0x19 carries 2, so 6; 0x1A carries 4, so 4. For example, 300 is 19 01 2C and
        // becomes 1B 00 00 00 00 00 00 01 2C.
        switch (caseByte) {
            case (byte)0x18:
                return getResultArray(data, index, 7);
            case (byte)0x19:
                return getResultArray(data, index, 6);
            case (byte)0x1A:
                return getResultArray(data, index, 4);

        }

        // Reached when the header was already 0x1B, so there is nothing to pad, or when the marker
        // was not found; in that case caseByte is still 0 and the array is returned untouched.
        return data;
    }

    /**
     * Message type 103 with an array "S" of one-entry maps, each holding a 5-byte record "s": day
     * mask, start hour, start minute, repeat count and interval. Schedules whose end is not after
     * their start are logged and left out, so the array can be shorter than the list; an empty
     * list yields an empty array.
     */
    public byte[] maticScheduleWithRepeatCounter(int mN, ArrayList<Schedule> scheduleArrayList) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 103);
            gen.writeNumberField("mN", mN);

            // Start the array
            gen.writeArrayFieldStart("S");
            for (int i = 0; i < scheduleArrayList.size(); i++) {
                Schedule item = scheduleArrayList.get(i);
                Week week = item.getWeek();
                // Each field is cast to byte, so only its low 8 bits are sent. A repeat count or
                // interval above 255 wraps (256 becomes 0), and values from 128 to 255 print as
                // negative in Java but are sent as their unsigned byte.
                byte[] bytes = new byte[5];
                bytes[0] = (byte) getrID(week);
                bytes[1] = (byte) item.getStartHour();
                bytes[2] = (byte) item.getStartmin();
                int repeatCounter = getRepeatCounter(item.getStartHour(), item.getStartmin(), item.getEndHour(), item.getEndMin(), item.getInterval());
                bytes[3] = (byte) repeatCounter;
                bytes[4] = (byte) scheduleArrayList.get(i).getInterval();
                // The record is fully built before this check, but it is written only when
                // getRepeatCounter accepted the time window.
                if (repeatCounter != -1) {
                    gen.writeStartObject();
                    // writeBinaryField emits a CBOR byte string, so the record travels as raw
                    // bytes rather than as five separate integers.
                    gen.writeBinaryField("s", bytes);
                    gen.writeEndObject();
                } else {
                    CwdTranscoderLogger.error("Invalid Schedule Time");
                }
            }
            // End the array
            gen.writeEndArray();
            gen.writeEndObject();

            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Set Schedule");
        }

        CwdTranscoderLogger.error("Cbor message Schedule: " + Arrays.toString(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Schedule data: " + bytesToHex(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Schedule data length: " + outputStream.toByteArray().length);

        return outputStream.toByteArray();
    }

    /**
     * Converts both times to minutes since midnight and returns how many whole intervals fit
     * between them. It returns -1 when the end equals or precedes the start, so windows that cross
     * midnight are rejected. Example: 08:00 to 10:30 with interval 15 gives (630 - 480) / 15 = 10;
     * with interval 40 it gives 3, dropping the remainder. interval must be nonzero, because zero
     * makes the division throw ArithmeticException, which the caller's IOException handler does
     * not catch.
     */
    private int getRepeatCounter(int startHour, int startMin, int endHour, int endMin, int interval) {
        int startTime = (startHour * 60) + startMin;
        int endTime = (endHour * 60) + endMin;

        if (endTime > startTime) {
            int totalMin = endTime - startTime;
            return totalMin / interval;
        }

        return -1;
    }

    /**
     * Message type 104 with rI written as given; no range check is done here.
     */
    public byte[] sprayNow(int mN, int rI) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 104);
            gen.writeNumberField("mN", mN);
            gen.writeNumberField("rI", rI);
            gen.writeEndObject();
            gen.close();

        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Spray Now");
        }

        CwdTranscoderLogger.error("Spray now length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Message type 105 with "rR" written as a CBOR boolean rather than a number.
     */
    public byte[] refill(int mN, boolean refill) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();

        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 105);
            gen.writeNumberField("mN", mN);
            gen.writeBooleanField("rR", refill);
            gen.writeEndObject();
            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Refill");
        }
        CwdTranscoderLogger.error("Refill data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Message type 106 with "sS" written as a boolean.
     */
    public byte[] stopSpray(int mN, boolean stopspray) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 106);
            gen.writeNumberField("mN", mN);
            gen.writeBooleanField("sS", stopspray);
            gen.writeEndObject();

            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Stop Spray");
        }

        return outputStream.toByteArray();
    }

    /**
     * Reuses message type 106 and key "sS" from stopSpray but sends the integer from
     * getScheduleNumber instead of a boolean, so the two messages differ only in that value's CBOR
     * type.
     */
    public byte[] stopSchedule(int mN, MaticSchedule maticSchedule) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 106);
            gen.writeNumberField("mN", mN);
            gen.writeNumberField("sS", getScheduleNumber(maticSchedule));
            gen.writeEndObject();

            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Stop Spray");
        }
        CwdTranscoderLogger.error("Cbor message: Stop schedule" + Arrays.toString(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Stop schedule data: " + bytesToHex(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Stop schedule data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Message type 112 uses the same schedule-number mapping as stopSchedule, under key "rS".
     */
    public byte[] restartSchedule(int mN, MaticSchedule maticSchedule) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();

        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 112);
            gen.writeNumberField("mN", mN);
            gen.writeNumberField("rS", getScheduleNumber(maticSchedule));
            gen.writeEndObject();

            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Stop Spray");
        }
        CwdTranscoderLogger.error("Cbor message: Restart schedule: " + Arrays.toString(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Restart schedule data: " + bytesToHex(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Restart schedule data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    // Maps the enum position to the device's schedule number
    private int getScheduleNumber(MaticSchedule schedule) {
        int scheduleNum;

        // Relies on the declaration order of MaticSchedule, so reordering or inserting constants
        // changes the numbers sent. Ordinal 0 maps to 255, ordinals 1 to 10 map to one less than
        // themselves (0 to 9), and ordinal 11 maps to 128. Any other ordinal prints to standard
        // output and returns -1, which the callers then write as a negative CBOR integer. A null
        // schedule throws NullPointerException from ordinal().
        switch (schedule.ordinal()) {
            case 0:
                scheduleNum = 255;
                break;
            case 1:
                scheduleNum = 0;
                break;
            case 2:
                scheduleNum = 1;
                break;
            case 3:
                scheduleNum = 2;
                break;
            case 4:
                scheduleNum = 3;
                break;
            case 5:
                scheduleNum = 4;
                break;
            case 6:
                scheduleNum = 5;
                break;
            case 7:
                scheduleNum = 6;
                break;
            case 8:
                scheduleNum = 7;
                break;
            case 9:
                scheduleNum = 8;
                break;
            case 10:
                scheduleNum = 9;
                break;
            case 11:
                scheduleNum = 128;
                break;
            default:
                System.out.println("Incorrect schedule number");
                scheduleNum = -1;
                break;
        }
        return scheduleNum;
    }

    /**
     * Message type 107 carries only mN; unlike the other builders, its catch logs the exception's
     * own message.
     */
    public byte[] fetchStatus(int mN) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();

        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 107);
            gen.writeNumberField("mN", mN);
            gen.writeEndObject();

            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Map cbor " + e.getMessage());
        }

        CwdTranscoderLogger.error("Cbor message: Fetch Status" + Arrays.toString(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Fetch status data: " + bytesToHex(outputStream.toByteArray()));
        CwdTranscoderLogger.error("Fetch status data length: " + outputStream.toByteArray().length);


        return outputStream.toByteArray();
    }

    /**
     * Message type 108 carries only mN.
     */
    public byte[] removeSchedule(int mN) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 108);
            gen.writeNumberField("mN", mN);
            gen.writeEndObject();
            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Remove Schedule");
        }
        CwdTranscoderLogger.error("Remove Schedule data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Message type 109 carries only mN.
     */
    public byte[] retrieveSchedule(int mN) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 109);
            gen.writeNumberField("mN", mN);
            gen.writeEndObject();

            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In retrieve Schedule");
        }
        CwdTranscoderLogger.error("Retrieve Schedule data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Message type 110 sends the 64-bit id under "uID", then widens it to the 8-byte integer form
     * the same way setTime widens eP. Each helper call below receives a fresh copy from
     * toByteArray, so the in-place header overwrite done for the log line does not carry into the
     * array that is returned.
     */
    public byte[] setUniqueID(int mN, long uniqueID) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 110);
            gen.writeNumberField("mN", mN);
            gen.writeNumberField("uID", uniqueID);
            gen.writeEndObject();
            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Set Unique ID");
        }
        CwdTranscoderLogger.error("Initial Set Unique ID: " + bytesToHex(outputStream.toByteArray()));
        // Ids below 24, negative ones included, take the inline path. All others take the
        // header-rewriting path, including ids of 2^32 and above, which already carry 0x1B and
        // come back unpadded.
        if (uniqueID < 24) {
            return getUIDByteTill23(outputStream.toByteArray());
        } else {
            CwdTranscoderLogger.error("Cbor message: Set Unique ID " + Arrays.toString(getUIDByteAbove23(outputStream.toByteArray())));
            CwdTranscoderLogger.error("Set UID data length: " + outputStream.toByteArray().length);
            return getUIDByteAbove23(outputStream.toByteArray());
        }
    }

    /**
     * Unlike the set-time variant, this does not search for a key. It assumes the one-byte uID
     * value is second from the end, followed by one byte that closes the map, and inserts 1B and
     * seven zeros just before that value. Example: a value 07 followed by the closing byte becomes
     * 1B 00 00 00 00 00 00 00 07, then the closing byte.
     */
    private byte[] getUIDByteTill23(byte[] data) {

        byte firstArray[] = Arrays.copyOfRange(data, 0, data.length - 2);
        byte secondArray[] = {(byte) 0x1B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte thirdArray[] = Arrays.copyOfRange(data, data.length - 2, data.length);

        CwdTranscoderLogger.error("First array: " + Arrays.toString(firstArray));
        CwdTranscoderLogger.error("Intermediate array: " + Arrays.toString(secondArray));
        CwdTranscoderLogger.error("Last array: " + Arrays.toString(thirdArray));

        byte resultByteArray[] = new byte[firstArray.length + secondArray.length + thirdArray.length];
        System.arraycopy(firstArray, 0, resultByteArray, 0, firstArray.length);
        CwdTranscoderLogger.error("Result array: 1 " + Arrays.toString(resultByteArray));
        System.arraycopy(secondArray, 0, resultByteArray, firstArray.length, secondArray.length);
        CwdTranscoderLogger.error("Result array: 2 " + Arrays.toString(resultByteArray));
        System.arraycopy(thirdArray, 0, resultByteArray, firstArray.length + secondArray.length, thirdArray.length);
        CwdTranscoderLogger.error("Result array: 3 " + Arrays.toString(resultByteArray));
        return resultByteArray;
    }

    /**
     * Does the same widening as getUIDByteAbove23ForSetTime, but finds the uID value by its own
     * two-byte marker. The header byte after the marker is overwritten with 0x1B in the array that
     * was passed in.
     */
    private byte[] getUIDByteAbove23(byte[] data) {
        int index = 0;
        byte caseByte = 0;

        CwdTranscoderLogger.error("Data : " + Arrays.toString(data));

        for (int i = 0; i < data.length; i++) {
            if (data[i] == (byte)0x49 && data[i + 1] == (byte)0x44) {
                index = i + 3;
                caseByte = data[i + 2];
                data[i + 2] = (byte) 0x1B;
                break;
            }
        }

        CwdTranscoderLogger.error("Case: " + caseByte);

        switch (caseByte) {
            case (byte)0x18:
                return getResultArray(data, index, 7);
            case (byte)0x19:
                return getResultArray(data, index, 6);
            case (byte)0x1A:
                return getResultArray(data, index, 4);
        }
        return data;
    }

    /**
     * Returns a new array with rangeCounter zero bytes inserted at position and leaves data
     * unchanged; the caller has already rewritten the header. For data of length 12, position 5
     * and rangeCounter 6, the result has length 18: bytes 0 to 4 copied, six zeros, then the
     * original bytes 5 to 11.
     */
    private byte[] getResultArray(byte[] data, int position, int rangeCounter) {
        CwdTranscoderLogger.error("Data: " + Arrays.toString(data));
        CwdTranscoderLogger.error("Position: " + position);
        byte[] firstArray = Arrays.copyOfRange(data, 0, position);
        byte[] lastArray = Arrays.copyOfRange(data, position, data.length);

        CwdTranscoderLogger.error("First: " + Arrays.toString(firstArray));
        CwdTranscoderLogger.error("Last: " + Arrays.toString(lastArray));

        byte[] firstArrayNew = new byte[firstArray.length + rangeCounter];
        // Java already zero-fills new byte arrays, so the explicit 0x00 writes match the default;
        // copying the head of firstArray is the part that carries data.
        for (int i = 0; i < firstArrayNew.length; i++) {
            if (i >= firstArray.length) {
                firstArrayNew[i] = (byte) 0x00;
            } else {
                firstArrayNew[i] = firstArray[i];
            }
        }

        CwdTranscoderLogger.error("New First: " + Arrays.toString(firstArrayNew));

        byte[] newArray = new byte[firstArrayNew.length + lastArray.length];
        System.arraycopy(firstArrayNew, 0, newArray, 0, firstArrayNew.length);
        System.arraycopy(lastArray, 0, newArray, firstArrayNew.length, lastArray.length);

        CwdTranscoderLogger.error("Combined: " + Arrays.toString(newArray));
        CwdTranscoderLogger.error("Result hex string: " + toHexString(newArray));

        return newArray;
    }

    /**
     * Turns each byte into two uppercase hex digits, masking with 0xFF so negative bytes map to
     * 128 to 255: -1 becomes "FF" and 27 becomes "1B". The output matches bytesToHex, and an empty
     * array gives an empty string.
     */
    private static String toHexString(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v / 16];
            hexChars[j * 2 + 1] = hexArray[v % 16];
        }
        return new String(hexChars);
    }

    /**
     * Message type 111 carries only mN.
     */
    public byte[] getUniqueID(int mN) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 111);
            gen.writeNumberField("mN", mN);
            gen.writeEndObject();
            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Get Unique ID");
        }
        CwdTranscoderLogger.error("Get UID data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Message type 113 carries only mN.
     */
    public byte[] testLed(int mN) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 113);
            gen.writeNumberField("mN", mN);
            gen.writeEndObject();
            gen.close();

        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Test Led API");
        }
        CwdTranscoderLogger.error("Test Led API data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Message type 114 carries only mN.
     */
    public byte[] getTime(int mN) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CBORFactory cborFactory = new CBORFactory();
        try {
            CBORGenerator gen = cborFactory.createGenerator(outputStream);
            gen.writeStartObject();
            gen.writeNumberField("mT", 114);
            gen.writeNumberField("mN", mN);
            gen.writeEndObject();

            gen.close();
        } catch (IOException e) {
            CwdTranscoderLogger.error("Transcoder encoding exception: In Get Time");
        }
        CwdTranscoderLogger.error("Get Time data length: " + outputStream.toByteArray().length);
        return outputStream.toByteArray();
    }

    /**
     * Digit table for bytesToHex; toHexString keeps its own local copy of the same digits.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Produces the same output as toHexString using shifts: v >>> 4 picks the high nibble and v &
     * 0x0F the low one, so 0xA5 gives "A" then "5". It is public and static so callers can log
     * payloads without an instance; a null array throws NullPointerException.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Builds a day mask with Monday in bit 6 down to Sunday in bit 0. Bit 7 is never set, so the
     * result stays between 0 and 127 and fits a byte without a sign change. Example: Monday and
     * Friday give 64 | 4 = 68 (0x44); no days gives 0.
     */
    private int getrID(Week week) {
        int rid = 0x00;
        if (week.isMonday()) {
            rid |= 1 << 6;
        }

        if (week.isTuesday()) {
            rid |= 1 << 5;
        }

        if (week.isWednesday()) {
            rid |= 1 << 4;
        }

        if (week.isThursday()) {
            rid |= 1 << 3;
        }

        if (week.isFriday()) {
            rid |= 1 << 2;
        }

        if (week.isSaturday()) {
            rid |= 1 << 1;
        }

        if (week.isSunday()) {
            rid |= 1;
        }

        return rid;
    }

    private int getRandomNumber() {
        Random random = new Random();
        // nextInt(154) yields 0 to 153, so the result ranges from 100 to 253.
        return 100 + random.nextInt(154);
    }

    private long getRandomLong() {
        Random random = new Random();
        // nextInt(10000) yields 0 to 9999, so the result lies within 9,999 below Long.MAX_VALUE
        // and never overflows.
        return Long.MAX_VALUE - random.nextInt(10000);
    }
}
