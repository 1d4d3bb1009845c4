/*
 * Manages one Bluetooth LE session for the whole process: it asks the adapter to turn on, scans
 * for devices, connects to one GATT server and discovers its characteristics, then writes, reads,
 * subscribes to notifications, negotiates MTU and reads RSSI. Requests go out on the held
 * BluetoothGatt and are answered asynchronously in the single BleGattCallback, which passes each
 * result to whichever emitter or OTA callback was registered last. The GATT client, the
 * characteristic caches, the retry counter and the connection state are shared fields, changed
 * both by the public methods and by the callback. openBle must run first because it supplies the
 * context and adapter, and sending, subscribing, writing and reading only find a characteristic
 * once service discovery has filled the cache. closeBle tears the session down, and a new
 * connection starts from empty caches and a fresh callback.
 */
package com.bravelor.cwdblelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bravelor.cwdblelibrary.model.BleScanResponse;
import com.bravelor.cwdblelibrary.model.ConnectionResponse;
import com.bravelor.cwdblelibrary.utils.Constants;
import com.bravelor.cwdblelibrary.utils.CwdBluetoothGattCharacteristic;
import com.bravelor.cwdblelibrary.utils.CwdLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/********************************
 * RxBle <Singleton class>
 * Handles all the required bluetooth operation for CWD devices
 ********************************
 */

class RxBle {

    /**
     * Descriptor that subscribeForBleData writes with ENABLE_NOTIFICATION_VALUE so the peripheral
     * starts pushing value changes.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Emitter of the latest connectBleDevice subscriber; the GATT callback and the error paths
     * push CONNECTED and DISCONNECTED responses into it. Several error paths call isDisposed on it
     * without a null check, so they expect a connection to have been started through
     * connectBleDevice first.
     */
    private ObservableEmitter<ConnectionResponse> connectionEmitter;
    /**
     * Simplified view of every discovered characteristic, rebuilt by onServicesDiscovered and
     * emptied in place by closeBle; getGATTCharacteristics hands this same list out when it is
     * non-empty.
     */
    private ArrayList<CwdBluetoothGattCharacteristic> cwdBluetoothGattCharacteristicList;
    /**
     * Maps a characteristic UUID to the platform object that sendData, subscribeForBleData,
     * writeCharacteristic and readCharacteristic act on. It is null until the first discovery;
     * after closeBle it is empty rather than null, so lookups then return no characteristic
     * instead of hitting the null branch.
     */
    private HashMap<UUID, BluetoothGattCharacteristic> gattCharacteristicHashMap;
    /**
     * Current GATT client, set by connectBleDevice and again by onConnectionStateChange. closeBle
     * sets it to null, and the delayed tasks check for that null to tell that the session ended
     * while they were waiting.
     */
    private BluetoothGatt mBleGatt;
    private ObservableEmitter<BleScanResponse> bleScanResponseEmitter;
    private Context mContext;
    /**
     * Single callback passed to connectGatt and shared with every emitter setter; closeBle drops
     * it so the next connection gets a new instance that holds none of the old emitters.
     */
    private BleGattCallback bleGattCallback;
    /**
     * Holds the delayed sendData writes and the cache refresh; closeBle disposes and clears it,
     * and getCompositeDisposable builds a new one on demand.
     */
    private CompositeDisposable compositeDisposable;

    private BluetoothAdapter mBleAdapter;
    /**
     * Service-discovery retry count, shared by the empty-result path and the failed-status path,
     * so both draw on one budget of three retries. A successful connect resets it to zero.
     */
    private int retryAttempts = 0;

    /**
     * Simple singleton implementation
     **/

    private static class Singleton {
        private static final RxBle INSTANCE = new RxBle();
    }

    public static RxBle getInstance() {
        return Singleton.INSTANCE;
    }

    /*
     * Initialize BLE adapter
     *
     *
     */
    public void openBle(Context context) {
        // The application context is kept because the singleton outlives any Activity; connectGatt
        // and verifyDisconnect read it later, so those paths require openBle to have run.
        mContext = context.getApplicationContext();
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBleAdapter = bluetoothManager.getAdapter();
        if (mBleAdapter != null) {
            // enable() only asks the system to turn the radio on and returns before it is on, so
            // an immediate later call can still find the adapter disabled.
            mBleAdapter.enable();
        } else {
            CwdLogger.error("Bluetooth Adapter is NULL");
        }
    }


    /**
     * A disposed CompositeDisposable disposes anything added to it, so after closeBle clears the
     * field a new instance has to be created here before more work is tracked.
     */
    private CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    /*
     * byte array send to BLE over given characteristics
     * */
    public void sendData(final byte[] data, UUID characteristics) {
        if (mBleGatt == null) {
            CwdLogger.error("Cannot send : BLE is disconnected");
            return;
        }
        if (mBleAdapter.isEnabled() && mBleAdapter != null && mBleGatt.connect()) {
            if (gattCharacteristicHashMap == null) {
                CwdLogger.error("Could not perform write operation: GATT not available");
                return;
            }
            BluetoothGattCharacteristic gattCharacteristic = gattCharacteristicHashMap.get(characteristics);
            if (gattCharacteristic != null) {
                final int charaProperties = gattCharacteristic.getProperties();
                // Properties are a bitmask; for example properties 0x0C (WRITE 0x08 plus
                // WRITE_NO_RESPONSE 0x04) make both flags true, and the write below then goes out
                // without a response.
                boolean isWritable = (charaProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                boolean isWritableNoResponse = (charaProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                if (isWritable || isWritableNoResponse) {
                    // Observable.timer emits on its default computation scheduler, so the write
                    // runs off the main thread whatever subscribeOn says. Because the timer is
                    // held in the composite disposable, a closeBle within the 500 ms cancels the
                    // pending write.
                    getCompositeDisposable().add(Observable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    // mBleGatt is read once at fire time because closeBle may
                                    // have run during the 500 ms delay, or may run on another
                                    // thread meanwhile.
                                    BluetoothGatt bleGatt = mBleGatt;
                                    if (bleGatt != null) {
                                        gattCharacteristic.setValue(data);
                                        // No-response is used where the characteristic offers it,
                                        // otherwise a write with response.
                                        gattCharacteristic.setWriteType(isWritableNoResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                        // Android accepts one outstanding GATT operation at a
                                        // time, so this returns false when another request is
                                        // still in flight; the completion of a write with response
                                        // arrives in onCharacteristicWrite.
                                        boolean status = bleGatt.writeCharacteristic(gattCharacteristic);
                                        CwdLogger.error("BLE data send : " + (status ? "success" : "fail"));
                                    } else {
                                        CwdLogger.error("Error sending data over BLE");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            }));
                } else {
                    CwdLogger.error(characteristics.toString() + " is not writeable");
                }
            } else {
                CwdLogger.error("Could not perform write operation: GATT not available");
            }

        } else {
            CwdLogger.error("Error sending data : BLE is disconnected");
        }
    }

    /*
     * this will close and disconnect with currently connected ble device
     * */
    public void closeBle() {
        // Every teardown step sits in one try, so an exception from any step is logged, the steps
        // after it are skipped and nothing is rethrown to the caller.
        try {
            if (mBleGatt != null) {

                /** Started refresh cached **/
                getCompositeDisposable().add(Observable.fromCallable(() -> internalRefreshDeviceCache(mBleGatt))
                        .delay(500, TimeUnit.MILLISECONDS, Schedulers.computation())
                        .subscribeOn(Schedulers.computation())
                        .subscribeWith(new DisposableObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }));

                if (mBleGatt != null) {
                    // disconnect drops the link and close releases the client; setting the field
                    // to null is what pending handlers and later calls test for.
                    mBleGatt.disconnect();
                    mBleGatt.close();
                    mBleGatt = null;
                }

                if (compositeDisposable != null) {
                    // Disposing cancels every tracked subscription, including sendData writes
                    // still waiting on their timer.
                    compositeDisposable.dispose();
                    if (compositeDisposable.isDisposed()) {
                        compositeDisposable = null;
                    }
                }

                // The next getBleGattCallback call creates a new callback, so emitters registered
                // on this one receive nothing more.
                bleGattCallback = null;

                if (cwdBluetoothGattCharacteristicList != null) {
                    cwdBluetoothGattCharacteristicList.clear();
                }

                if (gattCharacteristicHashMap != null) {
                    gattCharacteristicHashMap.clear();
                }
                // getConnectionState reports disconnected from here on.
                connectionStaus = BluetoothGatt.STATE_DISCONNECTED;
                CwdLogger.error("Bluetooth GATT : Disconnected");
            }

            // verifyDisconnect and cancelDiscovery run even when no GATT client was held, so
            // closeBle also works as a general reset.
            verifyDisconnect();
            if (mBleAdapter != null) {
                mBleAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            CwdLogger.error("Exception in closing connection: " + e.getMessage());
        }
    }

    /**
     * Asks the system for devices with a GATT connection; when that list is non-empty and a client
     * is still held, closeBle runs again. The device taken from the iterator is not inspected, so
     * any connected device counts.
     */
    private void verifyDisconnect() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
        if (connectedDevices.size() == 0) return;
        // Only the first connected device is checked
        Iterator<BluetoothDevice> iterator = connectedDevices.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            if (mBleGatt != null) {
                closeBle();
            }
        }
    }

    /**
     * Calls BluetoothGatt's non-public refresh method by reflection to ask the stack to drop its
     * cached service table; any failure, whether the method is missing, access is denied or the
     * invocation throws, yields false.
     */
    private boolean internalRefreshDeviceCache(BluetoothGatt gatt) {
        if (gatt == null) return false;
        try {
            // Hidden API, invoked by reflection
            return (Boolean) gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception ignored) {
            return false;
        }
    }

    /*
     * Connects to a BLE device with given autoConnect value
     * @autoConnect true if automatically want to be connected
     **/
    public Observable<ConnectionResponse> connectBleDevice(final BluetoothDevice bleDevice, boolean autoConnect) {

        // Connecting happens only on subscription; each subscriber replaces the shared connection
        // emitter, so only the latest subscriber receives connection events. The GATT callback is
        // taken then too, so it is the one the other emitters register on.
        return Observable.create(emitter -> {
            setConnectionEmitter(emitter);
            BluetoothGattCallback bleGattCallback = getBleGattCallback();
            // A GATT client still held from an earlier connect is released before it is replaced.
            if (mBleGatt != null) mBleGatt.close();

            // From API 23 the LE transport is forced so dual-mode devices are reached over LE;
            // from API 26 the 1M PHY is requested as well, and older releases use the platform
            // default transport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBleGatt = bleDevice.connectGatt(mContext, autoConnect, bleGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBleGatt = bleDevice.connectGatt(mContext, autoConnect, bleGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBleGatt = bleDevice.connectGatt(mContext, autoConnect, bleGattCallback);
            }
            // connectGatt returns null when it cannot start a connection; the subscriber gets a
            // DISCONNECTED response carrying the connection-attempt code, and closeBle resets the
            // session.
            if (mBleGatt == null) {
                CwdLogger.error("Could not Initialize connection: Bluetooth GATT is NULL");
                emitter.onNext(new ConnectionResponse(Constants.DISCONNECTED, bleDevice, Constants.GATT_ERROR_CONNECTION_ATTEMPT));
                closeBle();
            }
        });

    }

    /*
     * Get list of GATT characteristics
     * once its connected
     */
    public Observable<ArrayList<CwdBluetoothGattCharacteristic>> getGATTCharacteristics(BluetoothDevice bluetoothDevice) {

        // A non-empty cache is emitted at once; otherwise the emitter is registered and discovery
        // is requested, and onServicesDiscovered emits the result. The automatic discovery after
        // connecting also feeds this emitter if it was registered first.
        return Observable.create(emitter -> {
            BleGattCallback bleGattCallback = getBleGattCallback();
            // The emitted list is the cached instance itself, so a subscriber holding it sees it
            // emptied when closeBle clears it.
            if (cwdBluetoothGattCharacteristicList != null && cwdBluetoothGattCharacteristicList.size() > 0) {
                emitter.onNext(cwdBluetoothGattCharacteristicList);
            } else {
                bleGattCallback.setGATTCharacteristicEmitter(emitter);
                if (mBleGatt != null) {
                    mBleGatt.discoverServices();
                } else {
                    // Without a client the subscriber gets an empty list, the connection
                    // subscriber gets the discovery error code, and the session is closed.
                    emitter.onNext(new ArrayList<>());
                    CwdLogger.error("Service discover error: BLE GATT is NULL");
                    if (!connectionEmitter.isDisposed()) {
                        connectionEmitter.onNext(new ConnectionResponse(Constants.DISCONNECTED, bluetoothDevice, Constants.GATT_ERROR_DISCOVERING_SERVICES));
                    } else {
                        CwdLogger.error("Connection emitter is disposed");
                    }
                    closeBle();
                }
            }
        });
    }


    /*
     * Subscribe to specific GATT characteristics
     * It returns byte array of data
     */
    Observable<byte[]> subscribeForBleData(UUID uuid) {
        // Needs discovery to have run: with no map, an unknown UUID or no client it returns
        // without emitting, so the subscriber just waits with neither data nor an error.
        return Observable.create(emitter -> {
            if (gattCharacteristicHashMap == null) {
                CwdLogger.error("Could not subscribe: GATT Characteristic not found");
                return;
            }
            BluetoothGattCharacteristic characteristic = gattCharacteristicHashMap.get(uuid);
            if (characteristic == null || mBleGatt == null) {
                CwdLogger.error("Could not subscribe: GATT Characteristic not found");
                return;
            }
            BleGattCallback bleGattCallback = getBleGattCallback();
            // Replaces any earlier data emitter; onCharacteristicChanged does not filter by UUID,
            // so this subscriber receives notifications from every enabled characteristic and the
            // earlier subscriber stops receiving.
            bleGattCallback.setReceivedDataEmitter(emitter);
            // Local delivery is enabled, and the client configuration descriptor asks the
            // peripheral to send the notifications.
            mBleGatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The write's completion goes to onDescriptorWrite, which only calls super, so the
                // subscriber is not told whether enabling succeeded.
                mBleGatt.writeDescriptor(descriptor);
            }
        });
    }

    /*
     * Request to change BLE Mtu size
     * once its connected
     */
    Observable<Integer> requestMtuSize(int mtuSize) {
        // The callback emits the MTU the stack reports, which can be lower than asked; for example
        // a request of 517 to a peer that supports 247 yields 247.
        return Observable.create(emitter -> {
            BleGattCallback bleGattCallback = getBleGattCallback();
            bleGattCallback.setMtuDataEmitter(emitter);
            if (mBleGatt != null) {
                mBleGatt.requestMtu(mtuSize);
            } else {
                CwdLogger.error("Request MTU error: BLE GATT is NULL");
            }
        });
    }

    /*
     * Get RSSI Value
     * once its connected
     */
    Observable<Integer> getRSSIValue() {
        // Each subscription triggers one RSSI read, and the value arrives later through
        // onReadRemoteRssi on the latest registered emitter.
        return Observable.create(emitter -> {
            BleGattCallback bleGattCallback = getBleGattCallback();
            bleGattCallback.setRssiDataEmitter(emitter);
            if (mBleGatt != null) {
                mBleGatt.readRemoteRssi();
            } else {
                CwdLogger.error("Request RSSI error: BLE GATT is NULL");
            }
        });
    }

    private void setConnectionEmitter(ObservableEmitter<ConnectionResponse> emitter) {
        connectionEmitter = emitter;
    }

    /**
     * Lazy creation keeps a single callback, so the emitters set by the subscribe and request
     * methods land on the object that connectGatt was given, as long as closeBle has not dropped
     * it in between.
     */
    private BleGattCallback getBleGattCallback() {
        if (bleGattCallback == null) {
            bleGattCallback = new BleGattCallback();
        }
        return bleGattCallback;
    }

    /*
     * Scan for available BLE devices
     */
    Observable<BleScanResponse> scanBleDevices() {
        // Returns null rather than an Observable when openBle has not found an adapter, so callers
        // must check the result.
        if (mBleAdapter == null) {
            CwdLogger.error("Bluetooth Adapter is NULL");
            return null;
        }
        return Observable.create(emitter -> {
            setBleScanEmitter(emitter);
            // A null filter list reports every advertiser; the scan keeps running until
            // stopBleScan, since disposing the subscription does not stop it.
            mBleAdapter.getBluetoothLeScanner().startScan(null, getScanSettings(), scanCallback);
        });
    }


    /*
     *Give scan result of progress
     *
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (bleScanResponseEmitter != null) {
                if (!bleScanResponseEmitter.isDisposed()) {
                    // isConnectable exists from API 26, so only there are advertisers that accept
                    // no connections dropped; older releases pass every result through.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (result.isConnectable()) {
                            BleScanResponse bleScanResponse = new BleScanResponse(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                            bleScanResponseEmitter.onNext(bleScanResponse);
                        }
                    } else {
                        BleScanResponse bleScanResponse = new BleScanResponse(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                        bleScanResponseEmitter.onNext(bleScanResponse);
                    }
                }
            } else {
                CwdLogger.error("BLE Scan Response emitter is NULL");
            }
        }
    };

    /*
     * new Scan settings
     */
    private static ScanSettings getScanSettings() {
        // A report delay of 0 delivers each advertisement as it is seen instead of batching, and
        // low-latency mode scans with the highest duty cycle.
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setReportDelay(0);
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        return builder.build();

    }

    private void setBleScanEmitter(ObservableEmitter<BleScanResponse> emitter) {
        bleScanResponseEmitter = emitter;
    }

    /*
     * this will stop scanning
     *
     */
    public void stopBleScan() {
        // The scan emitter is left in place, so results that arrive after stopping still reach it
        // unless it was disposed.
        if (mBleAdapter != null) {
            mBleAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            CwdLogger.error("BLE Scan Stopped");
        }

    }

    /*
     * BluetoothGattCallback implemented
     * All the Bluetooth operation will be performed here
     */
    private class BleGattCallback extends BluetoothGattCallback {

        /**
         * Each emitter field holds only the latest subscriber of its kind; registering a new one
         * silently replaces the old one.
         */
        ObservableEmitter<ArrayList<CwdBluetoothGattCharacteristic>> gattCharacteristiEmitter;
        ObservableEmitter<byte[]> receivedDataEmitter;
        ObservableEmitter<Integer> mtuDataEmitter;
        ObservableEmitter<Integer> rssiDataEmitter;

        private void setGATTCharacteristicEmitter(ObservableEmitter<ArrayList<CwdBluetoothGattCharacteristic>> emitter) {
            gattCharacteristiEmitter = emitter;
            if (gattCharacteristiEmitter == null) {
                CwdLogger.error("GATT char emitter is null");
            }
        }

        private void setReceivedDataEmitter(ObservableEmitter<byte[]> emitter) {
            receivedDataEmitter = emitter;
        }

        private void setMtuDataEmitter(ObservableEmitter<Integer> emitter) {
            mtuDataEmitter = emitter;
        }

        private void setRssiDataEmitter(ObservableEmitter<Integer> emitter) {
            rssiDataEmitter = emitter;
        }


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // The client is taken from the callback, so mBleGatt refers to the client that is
            // actually reporting.
            mBleGatt = gatt;
            // A connected state counts only with GATT_SUCCESS; a connected state with any other
            // status matches neither branch and is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                ConnectionResponse connectionResponse = new ConnectionResponse(Constants.CONNECTED, gatt.getDevice(), status);
                if (connectionEmitter != null && !connectionEmitter.isDisposed()) {
                    connectionEmitter.onNext(connectionResponse);
                }
                connectionStaus = BluetoothProfile.STATE_CONNECTED;
                CwdLogger.error("Connected to " + gatt.getDevice().getAddress());
                // Discovery is started after a delay: 2000 ms for a bonded device, 600 ms
                // otherwise, so a bonded device is queried two seconds after the link comes up.
                int delay = gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED ? 2000 : 600;
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // If closeBle ran during the delay, the client is gone, so a discovery error
                    // is reported and the session closed instead.
                    if (mBleGatt != null) {
                        CwdLogger.error("GATT service requested : " + mBleGatt.discoverServices());
                    } else {
                        if (!connectionEmitter.isDisposed()) {
                            connectionEmitter.onNext(new ConnectionResponse(Constants.DISCONNECTED, gatt.getDevice(), Constants.GATT_ERROR_DISCOVERING_SERVICES));
                        } else {
                            CwdLogger.error("Connection emitter is disposed");
                        }
                        closeBle();
                    }
                }, delay);


                // A new connection starts with a full retry budget for discovery.
                retryAttempts = 0;
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                ConnectionResponse connectionResponse = new ConnectionResponse(Constants.DISCONNECTED, gatt.getDevice(), status);
                if (connectionEmitter != null && !connectionEmitter.isDisposed()) {
                    connectionEmitter.onNext(connectionResponse);
                }
                connectionStaus = BluetoothProfile.STATE_DISCONNECTED;
                CwdLogger.error("Connection status: " + status);
                closeBle();
            }
        }

        /*
         * When discoveredServices method will be called this will trigger
         * it will give you list of GATT characteristics
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Empty results are retried at once. Tracing from zero, the first three empty results
            // request again, raising the count to 1, 2 and 3, and the fourth empty result reports
            // GATT_SERVICES_EMPTY and closes the session.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                if (gattServices.size() == 0) {
                    if (retryAttempts >= 3) {
                        if (connectionEmitter != null && !connectionEmitter.isDisposed()) {
                            connectionEmitter.onNext(new ConnectionResponse(Constants.DISCONNECTED, gatt.getDevice(), Constants.GATT_SERVICES_EMPTY));
                        }
                        retryAttempts = 0;
                        closeBle();
                        return;
                    }
                    if (mBleGatt != null) {
                        mBleGatt.discoverServices();
                        retryAttempts++;
                        return;
                    } else {
                        if (!connectionEmitter.isDisposed()) {
                            connectionEmitter.onNext(new ConnectionResponse(Constants.DISCONNECTED, gatt.getDevice(), Constants.GATT_SERVICES_EMPTY));
                        } else {
                            CwdLogger.error("Connection emitter is disposed");
                        }
                        closeBle();
                    }
                }
                // Each successful discovery replaces both caches. When two services share a
                // characteristic UUID, the list keeps both entries but the map keeps only the
                // later one.
                gattCharacteristicHashMap = new HashMap<>();
                cwdBluetoothGattCharacteristicList = new ArrayList<>();
                for (int i = 0; i < gattServices.size(); i++) {
                    List<BluetoothGattCharacteristic> characteristics = gattServices.get(i).getCharacteristics();

                    for (int j = 0; j < characteristics.size(); j++) {
                        UUID uuid = characteristics.get(j).getUuid();
                        int charPros = characteristics.get(j).getProperties();
                        // For example properties 0x12 (READ 0x02 plus NOTIFY 0x10) give write
                        // false, write-without-response false, read true and notify true.
                        CwdBluetoothGattCharacteristic characteristic = new CwdBluetoothGattCharacteristic(
                                uuid,
                                (charPros & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0,
                                (charPros & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0,
                                (charPros & BluetoothGattCharacteristic.PROPERTY_READ) > 0,
                                (charPros & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0);
                        cwdBluetoothGattCharacteristicList.add(characteristic);
                        gattCharacteristicHashMap.put(uuid, characteristics.get(j));
                    }
                }
                // With no registered emitter the list is still cached, so a later
                // getGATTCharacteristics call returns it immediately.
                if (gattCharacteristiEmitter != null && !gattCharacteristiEmitter.isDisposed()) {
                    gattCharacteristiEmitter.onNext(cwdBluetoothGattCharacteristicList);
                }
                CwdLogger.error("Services discovered");
            } else {
                // A failed status is retried every 2000 ms. The count rises only when a request is
                // actually sent, and once it reaches three the next failure reports
                // GATT_SERVICES_EMPTY.
                if (retryAttempts < 3) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (mBleGatt != null) {
                            CwdLogger.error("GATT service requested : " + mBleGatt.discoverServices());
                            retryAttempts++;
                            CwdLogger.error("Request Gatt service again: Re-attempts - " + retryAttempts);
                        } else {
                            if (!connectionEmitter.isDisposed()) {
                                connectionEmitter.onNext(new ConnectionResponse(Constants.DISCONNECTED, gatt.getDevice(), Constants.GATT_ERROR_DISCOVERING_SERVICES));
                            } else {
                                CwdLogger.error("Connection emitter is disposed");
                            }
                            closeBle();
                        }
                    }, 2000);
                } else {
                    // After the retries run out a disconnect is reported and the session is
                    // closed.
                    CwdLogger.error("Service discovery failed: GATT status - " + status);
                    if (connectionEmitter != null) {
                        if (!connectionEmitter.isDisposed()) {
                            connectionEmitter.onNext(new ConnectionResponse(Constants.DISCONNECTED, gatt.getDevice(), Constants.GATT_SERVICES_EMPTY));
                        } else {
                            CwdLogger.error("Connection emitter is disposed");
                        }
                    } else {
                        CwdLogger.error("Connection emitter is null");
                    }
                    closeBle();
                }
            }

        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // The negotiated MTU is emitted whatever the status, so a failed request still
            // produces a value.
            super.onMtuChanged(gatt, mtu, status);
            if (mtuDataEmitter != null && !mtuDataEmitter.isDisposed()) {
                mtuDataEmitter.onNext(mtu);
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // The RSSI, in dBm, is emitted whatever the status.
            super.onReadRemoteRssi(gatt, rssi, status);
            if (rssiDataEmitter != null && !rssiDataEmitter.isDisposed()) {
                rssiDataEmitter.onNext(rssi);
            }
        }


        /*
         * when characteristics data changed this method will be called
         * we will catch the data here.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification is logged in full before it is passed on.
            CwdLogger.error("BLE data received:" + Arrays.toString(characteristic.getValue()));
            if (receivedDataEmitter != null && !receivedDataEmitter.isDisposed()) {
                receivedDataEmitter.onNext(characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor results only reach the base class, so the outcome of enabling
            // notifications is not passed on.
            super.onDescriptorWrite(gatt, descriptor, status);
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any read result goes to the last registered read callback, with no UUID check;
            // cancelTimer is called before success or failure is reported.
            super.onCharacteristicRead(gatt, characteristic, status);
            CwdLogger.error("On characteristic read");
            if (mOtaReadCallback != null) {
                mOtaReadCallback.cancelTimer();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    CwdLogger.error("Read characteristic: " + Arrays.toString(characteristic.getValue()));
                    mOtaReadCallback.onReadSuccess(characteristic.getValue());
                } else {
                    mOtaReadCallback.onReadFailure("Read characteristic failed");
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Writes to the OTA characteristic are reported to the last registered OTA write
            // callback; those from sendData to other characteristics are not.
            if (mOtaWriteCallback != null && CwdBleClient.CHARACTERISTIC_UUID_WRITE.equals(characteristic.getUuid())) {
                mOtaWriteCallback.cancelTimer();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Success carries no payload, only the completion.
                    mOtaWriteCallback.onWriteSuccess(null);
                } else {
                    mOtaWriteCallback.onWriteFailure("Write characteristic failed");
                }
            }
        }
    }


    /**
     * Written by onConnectionStateChange and closeBle. The shown code sets only STATE_CONNECTED or
     * STATE_DISCONNECTED, and BluetoothGatt inherits these constants from BluetoothProfile, so
     * both spellings hold the same values.
     */
    private int connectionStaus = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * The last registered OTA callbacks are never cleared, so completions of later operations can
     * still reach them.
     */
    CwdBleClient.OtaWriteCallback mOtaWriteCallback;
    CwdBleClient.OtaReadCallback mOtaReadCallback;

    /**
     * Unlike sendData, this writes at once, lets the caller choose the write type and does not
     * check the characteristic's properties. Failures are reported synchronously through
     * onWriteFailure, while success comes only later from onCharacteristicWrite, and only for the
     * UUID that callback checks. The callback is used before any check, so it must not be null.
     */
    public void writeCharacteristic(UUID uuid, int writeType, byte[] data, CwdBleClient.OtaWriteCallback otaWriteCallback) {
        /**
         * Register OTA write callback
         */
        mOtaWriteCallback = otaWriteCallback;


        if (mBleGatt == null) {
            mOtaWriteCallback.onWriteFailure("Device disconnected");
            return;
        }

        if (mBleAdapter.isEnabled() && mBleAdapter != null && mBleGatt.connect()) {
            /**
             * Check GATT characteristics is available or not
             */
            if (gattCharacteristicHashMap == null) {
                mOtaWriteCallback.onWriteFailure("GATT Characteristic not available");
                return;
            }
            /**
             * Initialize response string and status
             */
            String response = "GATT Characteristic not available";
            boolean status = false;

            /**
             * Get characteristic from Characteristics HashMap
             */
            BluetoothGattCharacteristic characteristic = gattCharacteristicHashMap.get(uuid);
            if (characteristic != null) {
                /**
                 * Setting data to the characteristic
                 */
                characteristic.setValue(data);
                /**
                 * Setting write type of the characteristic
                 */
                characteristic.setWriteType(writeType);

                /**
                 * Write the characteristics
                 * once its written next steps will be executed in onCharacteristicWrite Call back
                 */
                status = mBleGatt.writeCharacteristic(characteristic);

                // On success no callback fires here; the result waits for onCharacteristicWrite.
                if (!status) {
                    response = "Write characteristic error";
                } else {
                    response = "";
                }
            }
            /**
             * Act on failure
             */
            if (!status) {
                mOtaWriteCallback.onWriteFailure(response);
            }
        } else {
            mOtaWriteCallback.onWriteFailure("Device disconnected");
        }
    }

    /**
     * Follows the same pattern as writeCharacteristic: immediate failures go to onReadFailure, and
     * the value arrives later through onCharacteristicRead. The callback must not be null.
     */
    public void readCharacteristic(UUID uuid, CwdBleClient.OtaReadCallback otaReadCallback) {
        mOtaReadCallback = otaReadCallback;

        if (mBleGatt == null) {
            mOtaReadCallback.onReadFailure("Device disconnected");
            return;
        }

        if (mBleAdapter.isEnabled() && mBleAdapter != null && mBleGatt.connect()) {
            /**
             * Check GATT characteristics is available or not
             */
            if (gattCharacteristicHashMap == null) {
                mOtaReadCallback.onReadFailure("GATT Characteristic not available");
                return;
            }

            CwdLogger.error("On read characteristic requested");

            /**
             * Initialize response string and status
             */
            String response = "";
            boolean status = false;

            /**
             * Get characteristic from Characteristics HashMap
             */
            BluetoothGattCharacteristic bluetoothGattCharacteristic = gattCharacteristicHashMap.get(uuid);
            if (bluetoothGattCharacteristic != null) {
                status = mBleGatt.readCharacteristic(bluetoothGattCharacteristic);
                if (!status) {
                    response = "read characteristic error";
                }
            } else {
                response = "read characteristic is NULL";
            }

            /**
             * Act on failure
             */
            if (!status) {
                mOtaReadCallback.onReadFailure(response);
            }
        } else {
            mOtaReadCallback.onReadFailure("Device disconnected");
        }
    }

    /**
     * Returns the state last written by the callback or by closeBle, starting as disconnected.
     */
    public int getConnectionState() {
        return connectionStaus;
    }
}
