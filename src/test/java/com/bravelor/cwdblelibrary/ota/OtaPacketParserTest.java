/*
 * Exercises OtaPacketParser on small images: splitting into indexed packets with a trailing CRC
 * and 0xFF padding on the last one, progress that is reported only when it changes and survives
 * clear(), and filling a CRC into an end command.
 */
package com.bravelor.cwdblelibrary.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OtaPacketParserTest {

    /**
     * Parses space-separated hex pairs; the byte cast wraps values above 0x7F to negative bytes.
     */
    private static byte[] hex(String text) {
        String[] parts = text.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    @Test
    public void cutsTheImageIntoIndexedPacketsWithTheirCrcAndKnowsTheLast() {
        // 35 bytes split as 16 + 16 + 3: the first chunk holds 0 to 15, the second is all zero,
        // the third holds the three marked bytes.
        byte[] image = new byte[35];
        for (int i = 0; i < 16; i++) {
            image[i] = (byte) i;
        }
        image[32] = (byte) 0xAA;
        image[33] = (byte) 0xBB;
        image[34] = (byte) 0xCC;
        OtaPacketParser parser = new OtaPacketParser();
        parser.set(image);

        assertTrue(parser.hasNextPacket());
        assertEquals(0, parser.getNextPacketIndex());
        assertArrayEquals(hex("00 00 00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 7B F3"), parser.getNextPacket());
        assertFalse(parser.isLast());
        // The all-zero middle packet is taken but not checked.
        parser.getNextPacket();
        assertTrue(parser.hasNextPacket());
        // The last chunk is padded with 0xFF.
        assertArrayEquals(hex("02 00 AA BB CC FF FF FF FF FF FF FF FF FF FF FF FF FF 18 43"), parser.getNextPacket());
        assertTrue(parser.isLast());
        assertEquals(2, parser.getIndex());
        assertFalse(parser.hasNextPacket());
    }

    @Test
    public void progressIsReportedOnlyWhenItChanges() {
        OtaPacketParser parser = new OtaPacketParser();
        // Four 16-byte chunks, so after one packet the progress is 1/4, reported as 25.
        parser.set(new byte[16 * 4]);
        parser.getNextPacket();
        assertTrue(parser.invalidateProgress());
        assertEquals(25, parser.getProgress());
        assertFalse(parser.invalidateProgress());

        // With no image, as right after a finished upgrade, nothing changes and nothing throws.
        parser.clear();
        assertFalse(parser.invalidateProgress());
    }

    @Test
    public void theEndCommandCrcCoversAllButItsLastTwoBytes() {
        OtaPacketParser parser = new OtaPacketParser();
        // The last two bytes are zero placeholders that fillCrc overwrites.
        byte[] end = hex("02 FF 23 01 DC FE 00 00");
        parser.fillCrc(end, parser.crc16(end));
        assertArrayEquals(hex("02 FF 23 01 DC FE 96 E9"), end);
    }
}
