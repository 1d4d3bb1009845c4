/*
 * Wraps a single RxBle instance to give callback-based BLE scanning, connection tracking, GATT
 * queries, notifications, MTU and RSSI requests and raw writes. Every Rx subscription goes into
 * one shared CompositeDisposable and is delivered on the main thread. It also runs a firmware
 * upgrade as a chain of commands: prepare, start, the image packets from OtaPacketParser with a
 * read-back every eight packets, then an end command carrying the packet index, its complement and
 * a CRC. Commands move from an input queue to an output queue whose head is the single command in
 * flight. When that command finishes, OtaCommandCallback picks the next step by tag and
 * commandCompleted starts it. initializeCwdBleClient must run first, because the other methods use
 * the rxBle and context it sets.
 */
package com.bravelor.cwdblelibrary;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.bravelor.cwdblelibrary.model.BleScanResponse;
import com.bravelor.cwdblelibrary.model.ConnectionResponse;
import com.bravelor.cwdblelibrary.ota.Command;
import com.bravelor.cwdblelibrary.ota.OtaCommanMethod;
import com.bravelor.cwdblelibrary.ota.OtaPacketParser;
import com.bravelor.cwdblelibrary.utils.Constants;
import com.bravelor.cwdblelibrary.utils.CwdBluetoothGattCharacteristic;
import com.bravelor.cwdblelibrary.utils.CwdLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class CwdBleClient {

    /**
     * Every OTA command is built with these two UUIDs. processCommand reads and writes
     * CHARACTERISTIC_UUID_WRITE directly, whatever characteristic the command carries.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1911");
    public static final UUID CHARACTERISTIC_UUID_WRITE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");

    /**
     * The two-byte opcodes sent by the prepare, start and end commands are these values written
     * low byte first. For example, prepare sends 0x00 then 0xff, which is 0xff00.
     */
    public static final int OTA_PREPARE = 0xff00;
    public static final int OTA_START = 0xFF01;
    public static final int OTA_END = 0xFF02;

    /**
     * A tag marks each queued OTA command so OtaCommandCallback can decide what to send after it
     * succeeds, fails or times out.
     */
    private static final int TAG_OTA_WRITE = 0x01;
    private static final int TAG_OTA_READ = 0x02;
    private static final int TAG_OTA_LAST = 0x03;
    private static final int TAG_OTA_PRE_READ = 0x04;
    private static final int TAG_OTA_PREPARE = 0x05;
    private static final int TAG_OTA_START = 0x07;
    private static final int TAG_OTA_END = 0x08;
    private static final int TAG_OTA_LAST_READ = 0x0A;

    public static final int STATE_FAILURE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_PROGRESS = 2;

    /**
     * Holds the loaded firmware image for one upgrade and tracks the packet index and progress
     * across the whole command chain.
     */
    private final OtaPacketParser mOtaParser = new OtaPacketParser();
    /**
     * Runs commands that carry a positive delay on the main looper. resetOta and clearOTA remove
     * every pending post from it.
     */
    private final Handler mDelayHandler = new Handler(Looper.getMainLooper());
    /**
     * One callback instance is shared by every OTA command, so its tag checks are what tell the
     * steps apart.
     */
    private final OtaCommandCallback mOtaCallback = new OtaCommandCallback();
    private OtaStateCallback mOtaStateCallback;

    /**
     * Input holds commands waiting to start. Output holds the command in flight at its head, and
     * the success, error and timeout paths poll or peek that head to find which command finished.
     */
    private final Queue<CommandContext> mInputCommandQueue = new ConcurrentLinkedQueue<>();
    private final Queue<CommandContext> mOutputCommandQueue = new ConcurrentLinkedQueue<>();
    private final Object mStateLock = new Object();
    private final Object mProcessLock = new Object();
    /**
     * True while a write or read command sits in the output queue awaiting completion. While it is
     * true, postCommand only queues, and the next command starts from commandCompleted.
     */
    private Boolean processing = false;
    private final Runnable mCommandDelayRunnable = new CommandDelayRunnable();

    /**
     * Timeout per in-flight command in milliseconds, 10000 meaning 10 s. A value of zero or less
     * makes postCommandTimeoutTask return without arming anything, so commands never time out.
     */
    protected int commandTimeoutMill = 10000;
    protected final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());
    protected final Runnable mCommandTimeoutRunnable = new CommandTimeoutRunnable();

    private RxBle rxBle;
    private Context context;
    private ArrayList<BleScanResponse> bleScanResponseList;
    private CompositeDisposable compositeDisposable;

    public CwdBleClient() {
    }

    /**
     * Context is replaced on every call, but RxBle is fetched and opened only on the first call;
     * later calls reuse that instance without calling openBle again. Returns whether an instance
     * is held.
     */
    public boolean initializeCwdBleClient(Context context) {
        this.context = context;
        if (rxBle == null) {
            rxBle = RxBle.getInstance();
            rxBle.openBle(this.context);
        }
        return rxBle != null;
    }

    /**
     * Checks in order: adapter enabled, then the GPS location provider, then coarse location
     * permission. The first check that fails is logged and decides the false result. It needs the
     * context set by initializeCwdBleClient.
     */
    private boolean checkPrerequisites() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            CwdLogger.error("Error: Bluetooth is not enabled");
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            CwdLogger.error("Error: Location is not enabled");
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            CwdLogger.error("Error: Location Permission is not Granted");
            return false;
        }
        return true;
    }

    /**
     * Description - To start BLE scan
     *
     * @param scanPeriod   scanPeriod in milliseconds
     * @param scanCallback scanCallback to get results
     */
    public void startBleScan(long scanPeriod, BleScanCallback scanCallback) {
        // The same list instance is reused across scans; the callback gets a copy, so a new scan
        // never clears or fills a list a caller still holds.
        if (bleScanResponseList == null)
            bleScanResponseList = new ArrayList<>();
        else
            bleScanResponseList.clear();
        // When a prerequisite fails, no subscription is made and the callback gets a single error
        // message instead.
        if (checkPrerequisites()) {
            // buffer collects every scan result seen during scanPeriod ms into one list, and
            // take(1) keeps only that first window, so one period yields one callback. Within the
            // window the first result per address wins; for results A, B, A the list is [A, B].
            getCompositeDisposable().add(rxBle.scanBleDevices()
                    .subscribeOn(Schedulers.io())
                    .buffer(scanPeriod, TimeUnit.MILLISECONDS)
                    .map(scanResponses -> {
                        // Fresh per window, so duplicates are removed only within the buffered
                        // batch being mapped.
                        List<String> bleAddress = new ArrayList<>();
                        for (int i = 0; i < scanResponses.size(); i++) {
                            if (!bleAddress.contains(scanResponses.get(i).getBleDevice().getAddress())) {
                                bleAddress.add(scanResponses.get(i).getBleDevice().getAddress());
                                bleScanResponseList.add(scanResponses.get(i));
                            }
                        }
                        return new ArrayList<>(bleScanResponseList);
                    })
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<ArrayList<BleScanResponse>>() {
                        @Override
                        public void onNext(ArrayList<BleScanResponse> responses) {
                            // The scanner is stopped through rxBle before results are handed over.
                            // take(1) only ends this subscription and does not stop the scanner
                            // itself.
                            stopBleScan();
                            if (scanCallback != null) scanCallback.onScanCompleted(responses);
                        }

                        @Override
                        public void onError(Throwable e) {
                            CwdLogger.error("Ble Scan error: " + e.getMessage());
                            if (scanCallback != null) scanCallback.onScanError("Ble Scan error: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } else {
            CwdLogger.error("Could not start scanning");
            scanCallback.onScanError("Scan error: Please make sure Bluetooth and Location is enabled. Also Location permission should be Granted");
        }
    }

    /**
     * To stop ble scanner
     */
    public void stopBleScan() {
        rxBle.stopBleScan();
    }

    /**
     * For continuous scanning of devices
     *
     * @param scanCallback scanCallback to get results
     */
    public void startBleScanContinuously(BleScanCallback scanCallback) {
        // Unlike startBleScan there is no buffer or take, so results keep flowing until the
        // subscription is disposed or the scanner is stopped.
        if (bleScanResponseList == null)
            bleScanResponseList = new ArrayList<>();
        else
            bleScanResponseList.clear();
        // Captured by the map lambda, so duplicate filtering spans the whole run of this scan
        // rather than a batch.
        List<String> bleAddress = new ArrayList<>();
        if (checkPrerequisites()) {
            getCompositeDisposable().add(rxBle.scanBleDevices()
                    .subscribeOn(Schedulers.io())
                    .map(scanResponse -> {
                        if (!bleAddress.contains(scanResponse.getBleDevice().getAddress())) {
                            bleAddress.add(scanResponse.getBleDevice().getAddress());
                            bleScanResponseList.add(scanResponse);
                            // A copy of the whole accumulated list is emitted only when a new
                            // address appears. Repeats emit an empty list, which onNext filters out.
                            return new ArrayList<>(bleScanResponseList);
                        } else {
                            return new ArrayList<BleScanResponse>();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<ArrayList<BleScanResponse>>() {
                        @Override
                        public void onNext(ArrayList<BleScanResponse> responses) {
                            // Skips the empty lists emitted for repeated addresses, so the
                            // callback fires only when a new device is added.
                            if (scanCallback != null && responses.size() > 0)
                                scanCallback.onScanCompleted(responses);
                        }

                        @Override
                        public void onError(Throwable e) {
                            CwdLogger.error("Ble Scan error: " + e.getMessage());
                            if (scanCallback != null) scanCallback.onScanError("Ble Scan error: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } else {
            CwdLogger.error("Could not start scanning");
            scanCallback.onScanError("Scan error: Please make sure Bluetooth and Location is enabled. Also Location permission should be Granted");
        }
    }

    /**
     * Description - To Connect / Disconnect device
     *
     * @param bluetoothDevice object of BluetoothDevice
     * @param autoConnect     if need instant connection or if need to connect later. true if need to auto connect
     * @param connectionCallback callback for response
     */
    public void startBleConnection(BluetoothDevice bluetoothDevice, boolean autoConnect, ConnectionCallback connectionCallback) {
        // Without the prerequisites, nothing is subscribed and the callback is not called; the
        // failure is only logged.
        if (checkPrerequisites()) {
            // debounce passes a state on only after 1300 ms pass with no newer state. For example,
            // connected followed by disconnected 500 ms later reaches the callback only as
            // disconnected.
            getCompositeDisposable().add(rxBle.connectBleDevice(bluetoothDevice, autoConnect)
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<ConnectionResponse>() {
                        @Override
                        public void onNext(ConnectionResponse connectionResponse) {
                            if(connectionCallback == null) return;
                            // Statuses other than the two Constants values are ignored here.
                            String status = connectionResponse.getStatus();
                            if (Constants.CONNECTED.equals(status)) {
                                connectionCallback.onDeviceConnected(connectionResponse.getBluetoothDevice(), connectionResponse.getStatusCode());
                            } else if (Constants.DISCONNECTED.equals(status)) {
                                connectionCallback.onDeviceDisconnected(connectionResponse.getBluetoothDevice(), connectionResponse.getStatusCode());
                                // A disconnect drops every queued or in-flight OTA command and
                                // pending timer, so an upgrade still in flight ends with a failure.
                                // Without autoConnect, every subscription held by this client is
                                // also disposed, including scans and data subscriptions.
                                if (!mOutputCommandQueue.isEmpty()) onOtaFailure();
                                clearOTA();
                                if (!autoConnect)
                                    disposeCompositeDisposable();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A connection the stack could not start is reported as not
                            // initialized (10), as RxBle reports a null GATT.
                            CwdLogger.error("Connection error: " + e.getMessage());
                            if (connectionCallback != null) connectionCallback.onDeviceDisconnected(bluetoothDevice, Constants.GATT_ERROR_CONNECTION_ATTEMPT);
                        }

                        @Override
                        public void onComplete() {
                            CwdLogger.error("Connection Emitted complete");
                        }
                    }));
        } else {
            CwdLogger.error("Could not Initialize BLE connection");
        }
    }

    /**
     * Description - To fetch Service UUID and Characteristic list of BLE Device
     * @param bluetoothDevice object of BluetoothDevice
     * @param gattCharUUIDsCallback callback to fetch the data
     */
    public void getGATTCharacteristicsUUID(BluetoothDevice bluetoothDevice, GattCharUUIDsCallback gattCharUUIDsCallback) {
        // Runs without the prerequisite check. A failure is only logged and the callback is not
        // told.
        getCompositeDisposable().add(rxBle.getGATTCharacteristics(bluetoothDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<CwdBluetoothGattCharacteristic>>() {
                    @Override
                    public void onNext(ArrayList<CwdBluetoothGattCharacteristic> bluetoothGattCharacteristics) {
                        if (gattCharUUIDsCallback != null)
                            gattCharUUIDsCallback.onGattCharUUIDAvailable(bluetoothGattCharacteristics);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CwdLogger.error("GATT characteristics error: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Description - To fetch Subscribe for any data that comes from the device
     * @param characteristicUUID characteristic to receive data from
     * @param bleDataCallback callback for received data
     */
    public void subscribeForBleData(UUID characteristicUUID, BleDataCallback bleDataCallback) {
        // Errors on this stream are swallowed with no log or callback. The subscription ends when
        // the composite is disposed, on destroy or on a disconnect without autoConnect.
        getCompositeDisposable().add(rxBle.subscribeForBleData(characteristicUUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<byte[]>() {
                    @Override
                    public void onNext(byte[] response) {
                        if (bleDataCallback != null)
                            bleDataCallback.onBleDataAvailable(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Description - To change MTU size
     * @param mtuSize in interger
     * @param mtuChangeCallback callback for MTU changed callback
     */
    public void requestMtuSizeChange(int mtuSize, MtuChangeCallback mtuChangeCallback) {
        // The granted size arrives on the main thread and may differ from mtuSize. Errors are only
        // logged.
        getCompositeDisposable().add(rxBle.requestMtuSize(mtuSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer changedMtuSize) {
                        if (mtuChangeCallback != null) mtuChangeCallback.onMtuSizeChanged(changedMtuSize);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CwdLogger.error("MTU request error: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Description - To get RSSI value
     * @param rssiValueCallback callback for RSSI value
     */
    public void getRSSIValue(RSSIValueCallback rssiValueCallback) {
        // Each call makes one subscription that reports on the main thread. Errors are only
        // logged.
        getCompositeDisposable().add(rxBle.getRSSIValue()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer rssi) {
                        if (rssiValueCallback != null) rssiValueCallback.onRSSIValueAvailable(rssi);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CwdLogger.error("RSSI read error: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Description - To send data over BLE
     * @param data bytes to send
     * @param characteristicUUID characteristic to write to
     */
    public void writeDataOverBle(byte[] data, UUID characteristicUUID) {
        // Writes bypass the OTA command queues and timeouts entirely. When a prerequisite fails,
        // the data is dropped after the check's log line.
        if(checkPrerequisites()) rxBle.sendData(data, characteristicUUID);
    }

    /**
     * Description - To close the client
     */
    public void destroyCwdBleClient() {
        // Queues and timers are cleared before the connection closes, so no queued OTA command
        // starts afterwards. Unlike the disconnect path, no failure callback is sent for an
        // upgrade in progress.
        clearOTA();
        rxBle.closeBle();
        disposeCompositeDisposable();
    }

    private void disposeCompositeDisposable() {
        // The field is set to null after disposing because RxJava disposes anything added to an
        // already disposed CompositeDisposable at once. getCompositeDisposable then builds a new
        // one for later calls.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    /**
     * Lazily creates the shared container, so any method may subscribe after a dispose.
     */
    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        return compositeDisposable;
    }

    /**
     * Description - To start OTA Firmware upgrade
     * @param firmwareData firmware image bytes
     * @param otaStateCallback callback for OTA progress and result
     */
    public void performFirmwareUpgrade(byte[] firmwareData, OtaStateCallback otaStateCallback) {
        // Replaces any earlier state callback, then resets the parser and pending delayed commands
        // before loading the image. The rest of the upgrade is driven from OtaCommandCallback,
        // starting when the prepare write succeeds.
        mOtaStateCallback = otaStateCallback;
        CwdLogger.error("Start OTA");
        resetOta();
        mOtaParser.set(firmwareData);
        sendOTAPrepareCommand();
    }

    /**
     * Reports whatever value the parser computes from the packets sent so far.
     */
    private int getOtaProgress() {
        return mOtaParser.getProgress();
    }

    private void resetOta() {
        // Passing null removes every pending delayed command, not just OTA ones.
        mDelayHandler.removeCallbacksAndMessages(null);
        mOtaParser.clear();
    }

    private void setOtaProgressChanged() {
        // Notifies the state callback only when the parser says its progress changed, which keeps
        // repeated identical values from reaching the app.
        if (mOtaParser.invalidateProgress()) {
            onOtaProgress();
        }
    }

    private void sendOTAPrepareCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID_WRITE;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_PREPARE;
        // The prepare opcode is 0xff00, written low byte first.
        byte[] value = new byte[2];
        value[0] = 0x00;
        value[1] = (byte) (0xff);
        command.data = value;
        CwdLogger.error("OTA prepare array: " + Arrays.toString(command.data));
        sendCommand(mOtaCallback, command);
    }

    private void sendOtaStartCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID_WRITE;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_START;
        byte[] value = new byte[2];
        // The start opcode is 0xff01, written low byte first.
        value[0] = 0x01;
        value[1] = (byte) (0xff);
        command.data = value;
        CwdLogger.error("OTA prepare array: " + Arrays.toString(command.data));
        sendCommand(mOtaCallback, command);
    }

    private void sendOtaEndCommand() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID_WRITE;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.tag = TAG_OTA_END;
        // Layout is opcode 0xff02 in bytes 0-1, index in bytes 2-3, its complement in bytes 4-5,
        // then the CRC, all low byte first. Only the low 16 bits of the index are sent.
        int index = mOtaParser.getIndex();
        byte[] value = new byte[8];
        value[0] = 0x02;
        value[1] = (byte) (0xff);

        // Shift binds tighter than &, so the high byte is (index >> 8) & 0xff. For index 300
        // (0x012C), bytes 2 and 3 are 0x2C and 0x01.
        value[2] = (byte) (index & 0xff);
        value[3] = (byte) (index >> 8 & 0xff);

        // For index 300, ~index is 0xFFFFFED3, so bytes 4 and 5 become 0xD3 and 0xFE.
        int inverseIndex = ~index;

        value[4] = (byte) (inverseIndex & 0xff);
        value[5] = (byte) (inverseIndex >> 8 & 0xff);

        // The CRC covers bytes 0-5; fillCrc then writes it into bytes 6 and 7.
        int crc16 = mOtaParser.crc16(value);

        mOtaParser.fillCrc(value, crc16);
        command.data = value;
        CwdLogger.error("OTA end array: " + Arrays.toString(command.data));
        sendCommand(mOtaCallback, command);
    }

    /**
     * Returns true only when the queued packet is the last one. When the parser has no packet
     * left, nothing is queued and the chain of commands stops here.
     */
    private boolean sendNextOtaPacketCommand(int delay) {
        boolean lastPacket = false;
        if (mOtaParser.hasNextPacket()) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = CHARACTERISTIC_UUID_WRITE;
            command.type = Command.CommandType.WRITE_NO_RESPONSE;
            command.data = mOtaParser.getNextPacket();
            // Checked after getNextPacket, so it describes the packet just taken and gives it the
            // tag that leads to the end command.
            if (mOtaParser.isLast()) {
                command.tag = TAG_OTA_LAST;
                lastPacket = true;
            } else {
                command.tag = TAG_OTA_WRITE;
            }
            // Every caller passes 0, so packets go through processCommand at once rather than
            // through mDelayHandler.
            command.delay = delay;
            sendCommand(mOtaCallback, command);
        }
        return lastPacket;
    }

    /**
     * Queues a read-back after every eighth packet and returns true so the caller waits for it
     * before the next packet. Next index 8 gives sn 128, so a read is queued; 12 gives 192,
     * remainder 64, so it returns false; 0 returns false.
     */
    private boolean validateOta() {
        int index = mOtaParser.getNextPacketIndex();
        int sn = index * 16;
        if (sn <= 0 || (sn % 128) != 0) {
            return false;
        }
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = CHARACTERISTIC_UUID_WRITE;
        command.type = Command.CommandType.READ;
        command.tag = TAG_OTA_READ;
        sendCommand(mOtaCallback, command);
        return true;
    }

    /**
     * The notify helpers below do nothing when no OtaStateCallback was set.
     */
    private void onOtaProgress() {
        if (mOtaStateCallback != null) {
            mOtaStateCallback.onOtaProgress(getOtaProgress());
        }
    }

    private void onOtaSuccess() {
        CwdLogger.error("onOtaSuccess");
        if (mOtaStateCallback != null) {
            mOtaStateCallback.onOtaSuccess();
        }
    }

    private void onOtaFailure() {
        CwdLogger.error("onOtaFailure");
        if (mOtaStateCallback != null) {
            mOtaStateCallback.onOtaFailure();
        }
    }

    /**
     * Drops every queued and in-flight command without calling their callbacks, and clears both
     * handlers. The parser keeps its image and index.
     */
    private void clearOTA() {
        processing = false;
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mInputCommandQueue.clear();
        mOutputCommandQueue.clear();
        mDelayHandler.removeCallbacksAndMessages(null);
    }

    private boolean sendCommand(Command.Callback callback, Command command) {
        synchronized (mStateLock) {
            // While the connection state is disconnected the command is not queued and its
            // callback gets the error at once. The OTA senders ignore the false result.
            if (rxBle.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                callback.error(command, "Device disconnected");
                return false;
            }
        }
        // The context ties the command to the callback that will hear its outcome once it reaches
        // the output queue head.
        CommandContext commandContext = new CommandContext(callback, command);
        postCommand(commandContext);
        return true;
    }

    /**
     * The command is queued first. If a command is already in flight it waits there until
     * commandCompleted pulls it.
     */
    private void postCommand(CommandContext commandContext) {
        mInputCommandQueue.add(commandContext);
        synchronized (mProcessLock) {
            if (!processing) {
                processCommand();
            }
        }
    }

    /**
     * Starts at most one command per call. Write and read commands go to the output queue and set
     * processing, so later posts wait. Notify-type commands skip both, and the switch in
     * processCommand(CommandContext) has no case for them, so nothing is sent for them.
     */
    private void processCommand() {
        CommandContext commandContext;
        synchronized (mInputCommandQueue) {
            if (mInputCommandQueue.isEmpty()) {
                return;
            }
            commandContext = mInputCommandQueue.poll();
        }
        if (commandContext == null) {
            return;
        }
        Command.CommandType type = commandContext.command.type;
        if (type != Command.CommandType.ENABLE_NOTIFY && type != Command.CommandType.DISABLE_NOTIFY) {
            mOutputCommandQueue.add(commandContext);
            synchronized (mProcessLock) {
                if (!processing) {
                    processing = true;
                }
            }
        }
        // A delayed command is not passed along. CommandDelayRunnable later peeks the output queue
        // head, which is this command while it is the only one in flight.
        int delay = commandContext.command.delay;
        if (delay > 0) {
            mDelayHandler.postDelayed(mCommandDelayRunnable, delay);
        } else {
            processCommand(commandContext);
        }
    }

    /**
     * Synchronized on the client. Arms the shared timeout, then writes command.data or reads,
     * always on CHARACTERISTIC_UUID_WRITE. Any other type is ignored.
     */
    private synchronized void processCommand(CommandContext commandContext) {
        Command command = commandContext.command;
        switch (command.type) {
            case WRITE_NO_RESPONSE:
                postCommandTimeoutTask();
                rxBle.writeCharacteristic(CHARACTERISTIC_UUID_WRITE, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, command.data, new OtaWriteCallback() {
                    @Override
                    public void onWriteSuccess(byte[] response) {
                        // Success first polls the output head and runs the OTA callback, whose
                        // next command is only queued because processing is still true.
                        // commandCompleted then clears the flag and starts that queued command.
                        commandSuccess(response);
                        commandCompleted();
                    }

                    @Override
                    public void onWriteFailure(String errorMessage) {
                        commandError(errorMessage);
                        commandCompleted();
                    }

                    @Override
                    public void cancelTimer() {
                        // Lets RxBle stop the pending timeout for this command, so the timeout
                        // runnable does not fire after the result.
                        cancelCommandTimeoutTask();
                    }
                });
                break;
            case READ:
                postCommandTimeoutTask();
                rxBle.readCharacteristic(CHARACTERISTIC_UUID_WRITE, new OtaReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] response) {
                        commandSuccess(response);
                        commandCompleted();
                    }

                    @Override
                    public void onReadFailure(String errorMessage) {
                        commandError(errorMessage);
                        commandCompleted();
                    }

                    @Override
                    public void cancelTimer() {
                        cancelCommandTimeoutTask();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Marks the client idle and pulls the next input command. With an empty input queue the client
     * stays idle until the next postCommand.
     */
    private void commandCompleted() {
        synchronized (mProcessLock) {
            if (processing) {
                processing = false;
            }
        }
        processCommand();
    }

    /**
     * The context is cleared before its callback runs, so it cannot be reported twice. The
     * callback still gets the command saved beforehand.
     */
    private void commandSuccess(CommandContext commandContext, Object response) {
        if (commandContext != null) {
            Command command = commandContext.command;
            Command.Callback callback = commandContext.callback;
            commandContext.clear();
            if (callback == null) {
                return;
            }
            callback.success(command, response);
        }
    }

    /**
     * Polls the output head because only one write or read is in flight, so the head is the
     * command that just finished.
     */
    private void commandSuccess(Object response) {
        commandSuccess(mOutputCommandQueue.poll(), response);
    }

    private void commandError(CommandContext commandContext, String error) {
        if (commandContext != null) {
            Command command = commandContext.command;
            Command.Callback callback = commandContext.callback;
            commandContext.clear();
            if (callback == null) {
                return;
            }
            callback.error(command, error);
        }
    }

    private void commandError(String error) {
        commandError(mOutputCommandQueue.poll(), error);
    }

    /**
     * Returns the callback's retry decision. OtaCommandCallback always answers false, so OTA
     * commands are never retried.
     */
    private boolean commandTimeout(CommandContext commandContext) {
        if (commandContext != null) {
            Command command = commandContext.command;
            Command.Callback callback = commandContext.callback;
            commandContext.clear();
            if (callback == null) {
                return false;
            }
            return callback.timeout(command);
        }
        return false;
    }

    /**
     * Any earlier pending timeout is removed first, so at most one is armed and it always belongs
     * to the latest started command.
     */
    private void postCommandTimeoutTask() {
        if (commandTimeoutMill <= 0) {
            return;
        }
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mTimeoutHandler.postDelayed(mCommandTimeoutRunnable, commandTimeoutMill);
    }

    private void cancelCommandTimeoutTask() {
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * On timeout, the head of the output queue is the command that expired. commandTimeout clears
     * its context, so the saved command and callback are put back before a retry. Without a retry,
     * the head is dropped and the next input command starts.
     */
    private final class CommandTimeoutRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (mOutputCommandQueue) {
                CommandContext commandContext = mOutputCommandQueue.peek();
                if (commandContext != null) {
                    Command command = commandContext.command;
                    Command.Callback callback = commandContext.callback;
                    boolean retry = commandTimeout(commandContext);
                    if (retry) {
                        commandContext.command = command;
                        commandContext.callback = callback;
                        processCommand(commandContext);  //using for retry payload
                    } else {
                        mOutputCommandQueue.poll();
                        commandCompleted();
                    }
                }
            }
        }
    }

    /**
     * Runs the command that was held back by its delay, taken from the output queue head.
     */
    private final class CommandDelayRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (mOutputCommandQueue) {
                CommandContext commandContext = mOutputCommandQueue.peek();
                processCommand(commandContext);
            }
        }
    }

    /**
     * Pairs a command with its callback until its outcome is reported. After clear, both fields
     * are null and the reporting helpers skip it.
     */
    private final class CommandContext {
        public CommandContext(Command.Callback callback, Command command) {
            this.callback = callback;
            this.command = command;
        }
        public Command.Callback callback;
        public Command command;

        public void clear() {
            command = null;
            callback = null;
        }
    }

    /**
     * A state machine keyed on tag: prepare leads to start, start to the first packet, and each
     * packet to either the next packet or a read after every eighth. A read leads to the next
     * packet, the last packet to end, and end to success. For a 20-packet image: reads follow
     * packets 8 and 16, and end follows packet 20.
     */
    private final class OtaCommandCallback implements Command.Callback {

        @Override
        public void success(Command command, Object response) {
            if (command.tag.equals(TAG_OTA_PRE_READ)) {
                CwdLogger.error("read =========> " + OtaCommanMethod.bytesToHexString((byte[]) response, "-"));
            } else if (command.tag.equals(TAG_OTA_PREPARE)) {
                sendOtaStartCommand();
            } else if (command.tag.equals(TAG_OTA_START)) {
                sendNextOtaPacketCommand(0);
            } else if (command.tag.equals(TAG_OTA_END)) {
                // The parser is reset before the final progress update and the success callback.
                resetOta();
                setOtaProgressChanged();
                onOtaSuccess();
            } else if (command.tag.equals(TAG_OTA_LAST)) {
                sendOtaEndCommand();
            } else if (command.tag.equals(TAG_OTA_WRITE)) {
                // When validateOta returns true, a read was queued and its success sends the next
                // packet instead.
                if (!validateOta()) {
                    sendNextOtaPacketCommand(0);
                }
                // Progress is updated after each non-last packet write succeeds.
                setOtaProgressChanged();
            } else if (command.tag.equals(TAG_OTA_READ)) {
                sendNextOtaPacketCommand(0);
            } else if (command.tag.equals(TAG_OTA_LAST_READ)) {
            }
        }

        @Override
        public void error(Command command, String error) {
            CwdLogger.error("error packet : " + command.tag + " errorMsg : " + error);
            // An error on the end command still resets and reports success, as the timeout path
            // does. Any other error resets the parser and reports failure, and no further command
            // is queued.
            if (command.tag.equals(TAG_OTA_END)) {
                resetOta();
                setOtaProgressChanged();
                onOtaSuccess();
            } else {
                resetOta();
                onOtaFailure();
            }
        }

        @Override
        public boolean timeout(Command command) {
            CwdLogger.error("timeout : " + OtaCommanMethod.bytesToHexString(command.data, ":"));
            if (command.tag.equals(TAG_OTA_END)) {
                resetOta();
                setOtaProgressChanged();
                onOtaSuccess();
            } else {
                resetOta();
                onOtaFailure();
            }
            // False makes the timeout runnable drop the command and move on instead of resending
            // it.
            return false;
        }
    }

    /*----------------------------------------------------
                    Callback Interfaces
    -----------------------------------------------------*/

    public interface BleScanCallback {
        /**
         * Receives a fresh copy of the deduplicated results, so the caller may keep it while
         * scanning continues.
         */
        void onScanCompleted(ArrayList<BleScanResponse> bleScanResponseList);

        void onScanError(String errorMsg);
    }

    public interface ConnectionCallback {
        /**
         * statusCode comes from the ConnectionResponse, or is
         * Constants.GATT_ERROR_CONNECTION_ATTEMPT when the connection stream errors.
         */
        void onDeviceConnected(BluetoothDevice bluetoothDevice, int statusCode);

        void onDeviceDisconnected(BluetoothDevice bluetoothDevice, int statusCode);
    }

    public interface GattCharUUIDsCallback {
        void onGattCharUUIDAvailable(ArrayList<CwdBluetoothGattCharacteristic> gattCharUUID);
    }

    public interface BleDataCallback {
        void onBleDataAvailable(byte[] data);
    }

    public interface MtuChangeCallback {
        void onMtuSizeChanged(int mtuSize);
    }

    public interface RSSIValueCallback {
        void onRSSIValueAvailable(int rssi);
    }

    /**
     * Passed to rxBle.writeCharacteristic for OTA writes. cancelTimer lets RxBle disarm the
     * command timeout before or after reporting the result.
     */
    public interface OtaWriteCallback {
        void onWriteSuccess(byte[] response);

        void onWriteFailure(String errorMessage);

        void cancelTimer();
    }

    /**
     * Passed to rxBle.readCharacteristic for OTA read-backs, with the same timeout control as
     * writes.
     */
    public interface OtaReadCallback {
        void onReadSuccess(byte[] response);

        void onReadFailure(String errorMessage);

        void cancelTimer();
    }

    public interface OtaStateCallback {
        /**
         * Progress values are whatever OtaPacketParser.getProgress returns at each change.
         */
        void onOtaProgress(int progress);

        void onOtaSuccess();

        void onOtaFailure();
    }

}
