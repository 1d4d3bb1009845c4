package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.mirotia.aermatic.helpers.Constants;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the diffuser, the Bluetooth fragrance device the app sets up and controls, built
 * on Robolectric's Bluetooth shadows. advertise() puts its scan result (name and scan record) on
 * the LE scanner; a GATT connection to its address finds the app's service (RESPONSE, PROVISION,
 * ACTION, SCHED of helpers/Constants) and the BLE library's OTA characteristic. Each CBOR request
 * the app writes (with response: a write command to these is dropped) changes the device's state
 * (clock, UID, schedules, spray counters, refill) and is answered by a notification on RESPONSE,
 * once the app has enabled them in its client configuration descriptor: type + 50, the request's
 * mN echoed and ack 200, in the fixed byte layouts the app's decoder reads. OTA writes are collected into an image, whose
 * first byte is the firmware version reported after a complete update.
 * GATT callbacks reach the app later on the main thread, as from a Bluetooth stack.
 */
public class Diffuser {
    /** Status codes: 110 idle (not one the app maps), 111-114 spraying every 0/10/20/40 min. */
    public static final int IDLE = 110;
    private static final int[] INTERVALS = {0, 10, 20, 40};
    private static final ObjectMapper CBOR = new ObjectMapper(new CBORFactory());

    public final BluetoothDevice bluetoothDevice;
    public long uid;
    /** From set time (102): UTC seconds, minutes west of UTC, daylight saving in ms. */
    public long clock;
    public int timeZone;
    public int daylightSaving;
    /** The 5-byte entries of the last schedule list (103): day mask, hour, minute, repeats, interval. */
    public final List<byte[]> schedules = new ArrayList<>();
    public int battery = 3700;
    public int firmware = 126;
    public int status = IDLE;
    public final int[] sprayNowCounts = new int[4];
    public final int[] scheduleCounts = new int[3];
    public final int[] buttonPressCounts = new int[3];
    /** Message types of the requests received, in order. */
    public final List<Integer> requests = new ArrayList<>();
    public final List<byte[]> otaWrites = new ArrayList<>();
    /** After this many OTA writes the device drops its connections, as out of range mid-update. */
    public int dropAfterOtaWrites = -1;
    public int otaReads;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic response = characteristic(Constants.RESPONSE_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();
    private final ByteArrayOutputStream otaImage = new ByteArrayOutputStream();
    private boolean otaFailed;

    public Diffuser(String name, String address) {
        bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(bluetoothDevice).setName(name);
        BluetoothGattService service = new BluetoothGattService(Constants.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        response.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);
        for (UUID uuid : new UUID[]{Constants.PROVISION_UUID, Constants.ACTION_UUID, Constants.SCHED_UUID}) {
            service.addCharacteristic(characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE));
        }
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        BluetoothGattService ota = new BluetoothGattService(CwdBleClient.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic otaData = characteristic(CwdBleClient.CHARACTERISTIC_UUID_WRITE,
                write | BluetoothGattCharacteristic.PROPERTY_READ);
        otaData.setValue(new byte[0]);
        ota.addCharacteristic(otaData);
        services.add(service);
        services.add(ota);
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(this::accept);
    }

    /** Flags and the complete local name, as the device advertises them. */
    public void advertise() {
        byte[] name = bluetoothDevice.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = Arrays.copyOf(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09}, 5 + name.length);
        System.arraycopy(name, 0, record, 5, name.length);
        ScanResult result = new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(record), -55,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Drops every connection, as when the device is switched off or goes out of range. */
    public void disconnect() {
        for (Link link : new ArrayList<>(links)) {
            shadowOf(link.gatt).notifyDisconnection(bluetoothDevice.getAddress());
        }
    }

    /** The firmware image reassembled from the OTA packets taken so far (the last one padded). */
    public byte[] otaImage() {
        return otaImage.toByteArray();
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        return new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ
                | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link link = new Link(gatt, shadow.getGattCallback());
        links.add(link);
        shadow.setGattCallback(link);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        shadow.allowCharacteristicNotification(response);
        handler.post(() -> shadow.notifyConnection(bluetoothDevice.getAddress()));
    }

    private void receive(Link link, UUID uuid, byte[] value) {
        if (uuid.equals(CwdBleClient.CHARACTERISTIC_UUID_WRITE)) {
            receiveOta(value);
            return;
        }
        JsonNode request;
        try {
            request = CBOR.readTree(value);
        } catch (IOException e) {
            return;
        }
        int type = request.path("mT").asInt();
        int number = request.path("mN").asInt();
        requests.add(type);
        Reply reply = new Reply(3, type + 50, number);
        switch (type) {
            case 102:
                clock = request.path("eP").asLong();
                timeZone = request.path("tZ").asInt();
                daylightSaving = request.path("tD").asInt();
                break;
            case 103:
                schedules.clear();
                for (JsonNode entry : request.path("S")) {
                    try {
                        schedules.add(entry.path("s").binaryValue());
                    } catch (IOException e) {
                        return;
                    }
                }
                break;
            case 104:
                int interval = Arrays.binarySearch(INTERVALS, request.path("rI").asInt());
                sprayNowCounts[interval]++;
                status = 111 + interval;
                break;
            case 105:
                if (request.path("rR").asBoolean()) {
                    Arrays.fill(sprayNowCounts, 0);
                    Arrays.fill(scheduleCounts, 0);
                    Arrays.fill(buttonPressCounts, 0);
                }
                break;
            case 106:
                if (request.path("sS").isBoolean()) {
                    status = IDLE;
                }
                break;
            case 107:
                reply = status(number);
                break;
            case 108:
                schedules.clear();
                break;
            case 110:
                uid = request.path("uID").asLong();
                break;
            case 111:
                reply = new Reply(4, 161, number).key("uID").number(0x1B, uid, 8);
                break;
            default:
                break;
        }
        link.reply(reply.toByteArray());
    }

    /**
     * Short status layout: battery at bytes 21-24, firmware at 29, status at 34, then the
     * spray-now (0/10/20/40), schedule and button-press (10/20/40) counters as 16-bit values.
     */
    private Reply status(int number) {
        Reply reply = new Reply(10, 157, number).key("bV").number(0x1A, battery, 4)
                .key("fV").number(0x18, firmware, 1).key("cS").number(0x18, status, 1).key("rF");
        reply.write(0xF4);
        reply.key("sN").counters(sprayNowCounts).key("sC").counters(scheduleCounts).key("bP").counters(buttonPressCounts);
        return reply;
    }

    /**
     * Data packets are [index lo, index hi, 16 image bytes, crc lo, crc hi]; PREPARE starts over.
     * A packet is taken only if its index is the next one and its CRC-16 (reflected 0xA001, start
     * 0xFFFF, over all bytes but the last two) matches; after a bad one the update takes no more
     * packets. END [0x02, 0xFF, last index, its inverse, crc] checked the same way completes the
     * update: the device then runs the image and reports its version, the image's first byte.
     */
    private void receiveOta(byte[] value) {
        otaWrites.add(value);
        if (otaWrites.size() == dropAfterOtaWrites) {
            disconnect();
        }
        int index = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
        if (value.length == 2 && value[0] == 0x00 && value[1] == (byte) 0xFF) {
            otaImage.reset();
            otaFailed = false;
        } else if (value.length == 20) {
            otaFailed |= index != otaImage.size() / 16 || !crcMatches(value);
            if (!otaFailed) {
                otaImage.write(value, 2, 16);
            }
        } else if (value.length == 8 && index == 0xFF02 && !otaFailed && otaImage.size() > 0 && crcMatches(value)
                && ((value[2] & 0xFF) | (value[3] & 0xFF) << 8) == otaImage.size() / 16 - 1) {
            firmware = otaImage.toByteArray()[0] & 0xFF;
        }
    }

    private static boolean crcMatches(byte[] value) {
        int crc = 0xFFFF;
        for (int i = 0; i < value.length - 2; i++) {
            crc ^= value[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc == ((value[value.length - 2] & 0xFF) | (value[value.length - 1] & 0xFF) << 8);
    }

    /** A CBOR map that starts with mT, mN and ack, each a one-byte argument (the decoder reads fixed offsets). */
    private static final class Reply extends ByteArrayOutputStream {
        Reply(int entries, int type, int number) {
            write(0xA0 + entries);
            key("mT").number(0x18, type, 1).key("mN").number(0x18, number & 0xFF, 1).key("ack").number(0x18, 200, 1);
        }

        Reply key(String key) {
            write(0x60 + key.length());
            writeBytes(key.getBytes(StandardCharsets.US_ASCII));
            return this;
        }

        Reply number(int head, long value, int size) {
            write(head);
            for (int i = size - 1; i >= 0; i--) {
                write((int) (value >> (8 * i)) & 0xFF);
            }
            return this;
        }

        Reply counters(int[] counts) {
            write(0x80 + counts.length);
            for (int count : counts) {
                number(0x19, count, 2);
            }
            return this;
        }
    }

    /**
     * One GATT connection. Robolectric calls back at once, on the caller's thread; here the app's
     * callbacks are posted to the main thread instead, a connect() on a live link reports nothing
     * new, and nothing reaches the app once it has closed the connection.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        volatile boolean connected;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean nowConnected = newState == BluetoothProfile.STATE_CONNECTED;
            if (nowConnected != connected) {
                connected = nowConnected;
                deliver(() -> app.onConnectionStateChange(gatt, status, newState));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            deliver(() -> app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (characteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                handler.post(() -> receive(this, characteristic.getUuid(), value));
            }
            deliver(() -> app.onCharacteristicWrite(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            otaReads++;
            deliver(() -> app.onCharacteristicRead(gatt, characteristic, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            deliver(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        void reply(byte[] value) {
            if (!notifying) {
                return;
            }
            deliver(() -> {
                response.setValue(value);
                app.onCharacteristicChanged(gatt, response, value);
            });
        }

        private void deliver(Runnable callback) {
            handler.post(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    callback.run();
                }
            });
        }
    }
}
