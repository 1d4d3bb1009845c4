package com.bravelor.cwdblelibrary.ota;

/**
 * Cuts a firmware image into OTA packets of 20 bytes: the packet index (2 bytes, low byte first),
 * 16 bytes of the image (the last chunk padded with 0xFF) and a CRC-16 of the first 18 bytes
 * (low byte first).
 */
public class OtaPacketParser {

    private static final int DATA_SIZE = 16;

    private byte[] firmware;
    private int total;
    private int index = -1;
    private int progress;

    public void set(byte[] firmware) {
        clear();
        this.firmware = firmware;
        this.total = (firmware.length + DATA_SIZE - 1) / DATA_SIZE;
    }

    public void clear() {
        firmware = null;
        total = 0;
        index = -1;
        progress = 0;
    }

    public boolean hasNextPacket() {
        return total > 0 && getNextPacketIndex() < total;
    }

    /**
     * @return true when the packet last returned by getNextPacket is the final one
     */
    public boolean isLast() {
        return index + 1 == total;
    }

    public int getNextPacketIndex() {
        return index + 1;
    }

    /**
     * @return the index of the packet last returned by getNextPacket
     */
    public int getIndex() {
        return index;
    }

    public byte[] getNextPacket() {
        index = getNextPacketIndex();
        byte[] packet = new byte[DATA_SIZE + 4];
        packet[0] = (byte) (index & 0xFF);
        packet[1] = (byte) (index >> 8 & 0xFF);
        for (int i = 0; i < DATA_SIZE; i++) {
            int position = index * DATA_SIZE + i;
            packet[i + 2] = position < firmware.length ? firmware[position] : (byte) 0xFF;
        }
        fillCrc(packet, crc16(packet));
        return packet;
    }

    /**
     * Recomputes the percentage of packets sent.
     *
     * @return true only when the percentage changed
     */
    public boolean invalidateProgress() {
        // Float division: with no image loaded 0/0 gives NaN, which casts to 0.
        int value = (int) Math.floor((float) getNextPacketIndex() * 100 / total);
        if (value == progress) {
            return false;
        }
        progress = value;
        return true;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * CRC-16 (reflected polynomial 0xA001, initial value 0xFFFF) over every byte but the last two,
     * which are left for the CRC itself.
     */
    public int crc16(byte[] packet) {
        int crc = 0xFFFF;
        for (int i = 0; i < packet.length - 2; i++) {
            crc ^= packet[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    public void fillCrc(byte[] packet, int crc) {
        packet[packet.length - 2] = (byte) (crc & 0xFF);
        packet[packet.length - 1] = (byte) (crc >> 8 & 0xFF);
    }
}
