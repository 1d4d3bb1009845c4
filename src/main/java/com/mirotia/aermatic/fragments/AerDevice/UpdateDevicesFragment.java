/*
 * Lists the user's saved devices that the repository reports as outdated against the stored latest
 * firmware version, and flashes a downloaded firmware image to one of them over Bluetooth LE. When
 * the view is created it checks battery and connectivity, asks the firmware host for the newest
 * release, and stores that release's details in shared preferences. It then downloads the image
 * into a private "binaries" directory, or reuses a cached copy, and keeps it in memory only once
 * its checksum matches. Tapping a device either connects to its stored MAC address, or scans
 * nearby devices and picks the one whose reported unique ID matches, then broadcasts that match
 * back to this fragment. The upgrade connects, discovers GATT characteristics, checks the device's
 * battery and streams the image, with progress flowing through a LiveData that the observer turns
 * into dialog updates, 100 meaning success and -1 failure.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdblelibrary.model.BleScanResponse;
import com.bravelor.cwdtranscoderlibrary.CwdDecodingClient;
import com.bravelor.cwdtranscoderlibrary.CwdEncodingClient;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.UpdateDevicesListAdapter;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.fragments.Home.HomeFragment;
import com.mirotia.aermatic.helpers.AppBluetoothPermissionsManager;
import com.mirotia.aermatic.helpers.AppConnectivity;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.helpers.Constants;
import com.mirotia.aermatic.listeners.UpdateDevicesListItemListener;
import com.mirotia.aermatic.models.AerDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list item listener for its own adapter, so row taps on the update button arrive in
 * onUpdateClick.
 */
public class UpdateDevicesFragment extends Fragment implements UpdateDevicesListItemListener {
    public static final String TAG = "UpdateDevicesFragment";
    /**
     * Assigned from getActivity() in onCreate, which runs before onCreateView, so initBle and the
     * permission helpers can rely on it.
     */
    FragmentActivity fragmentActivity;
    /**
     * Replaced in onViewCreated by the repository's outdated-device query; the empty list from
     * onCreate only exists until then.
     */
    List<AerDevice> aerDeviceList;
    RecyclerView rvDevices;
    /**
     * Field points at the message view inside firmwareProgressDialog, not the fragment layout; set
     * in onViewCreated and written by the OTA observer.
     */
    TextView tvMsg;
    ProgressBar firmwareProgressBar;
    TextView tvEmptyPlaceholder;

    UpdateDevicesListAdapter updateDevicesListAdapter;
    AppDialogs appDialogs;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    /**
     * progressDialog covers the firmware check and download; connectingDialog covers scanning and
     * connecting, so each can be dismissed on its own.
     */
    Dialog progressDialog;
    Dialog connectingDialog;
    private AppBluetoothPermissionsManager bluetoothPermissionsManager;
    private DeviceRepository deviceRepository;
    AppSharedPreferences appSharedPreferences;
    private BluetoothAdapter bluetoothAdapter;
    private CwdBleClient cwdBleClient;
    private CwdEncodingClient cwdEncodingClient;
    private CwdDecodingClient cwdDecodingClient;
    /**
     * Carries OTA progress: 0 to 99 while sending, 100 after success, -1 on failure. Values are
     * set with postValue from BLE callbacks, so they may arrive from any thread.
     */
    private MutableLiveData<Integer> otaProgressPercentage;
    Dialog firmwareProgressDialog;
    AppJobsManager appJobsManager;
    /**
     * Limits the location rationale dialog to one showing per fragment instance.
     */
    boolean isAskedPermission = false;

    /**
     * Starts the Bluetooth and permission chain as soon as the view is inflated; view lookups wait
     * until onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_devices, container, false);
        bluetoothPermissionsManager = new AppBluetoothPermissionsManager(fragmentActivity);
        initBle();
        return view;
    }

    /**
     * Creates the BLE, encoding and decoding clients that the direct update path shares; the scan
     * path builds its own. A disabled adapter triggers an enable request whose answer resumes the
     * chain in onActivityResult; otherwise the location permission is checked right away.
     */
    private void initBle() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        cwdBleClient = new CwdBleClient();
        cwdBleClient.initializeCwdBleClient(fragmentActivity);
        cwdEncodingClient = new CwdEncodingClient();
        cwdDecodingClient = new CwdDecodingClient();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothPermissionsManager.enableBluetooth();

        } else {
            checkPermission();
        }
    }

    /**
     * Looks only at the GPS provider; when it is off, the user is offered the system location
     * settings.
     */
    public void checkLocationStatus() {
        LocationManager locationManager = (LocationManager)
                fragmentActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled)
            showLocationAlertMessage();
        else {
            Log.e("ControlDeviceFragment", "Location is enabled");
        }
    }

    /**
     * Asks for coarse location under LOCATION_PERMISSION_REQUEST_CODE, the code that
     * onRequestPermissionsResult matches.
     */
    protected void requestLocationPermission() {
        String[] permissionArray = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

        ActivityCompat.requestPermissions(fragmentActivity, permissionArray, Constants.LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Has three outcomes: already granted goes on to the GPS check, rationale needed shows an
     * explanation dialog whose OK button requests the permission, and otherwise the permission is
     * requested directly.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(fragmentActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            if (shouldShowRequestPermissionRationale) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setMessage(R.string.location_permission_beacon_scanning)
                        .setTitle(R.string.permission_required);

                builder.setPositiveButton("Ok", (dialog, id) -> {
                    dialog.dismiss();
                    requestLocationPermission();
                });

                AlertDialog dialog = builder.create();
                // After the first showing, later calls that still need a rationale do nothing, so
                // no further permission request is made from here.
                if (!isAskedPermission) {
                    dialog.show();
                    isAskedPermission = true;
                }
            } else
                requestLocationPermission();
        } else {
            // Permission has already been granted
            Log.e(fragmentActivity.getClass().getSimpleName(), "Location permission is granted");
            checkLocationStatus();

        }
    }

    /**
     * Non-cancelable, so the user must pick a button: Yes opens the system location settings and
     * No only closes the dialog.
     */
    private void showLocationAlertMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragmentActivity);
        alertDialogBuilder.setMessage(R.string.location_permission_beacon_scanning)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        (dialog, id) -> fragmentActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Only the first grant result is read, since a single permission is ever requested here; an
     * empty array, which Android returns when the request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("onRequestPermissions", String.valueOf(permissions));
        if (requestCode == Constants.LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.e("ControlDeviceFragment", "Permission has been denied by user");
            } else {
                Log.e("ControlDeviceFragment", "Permission has been granted by user");
                checkLocationStatus();
            }
        }
    }

    /**
     * Handles the answer to the Bluetooth enable request: RESULT_OK resumes the chain at
     * checkPermission, and any other result only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("requestCode", String.valueOf(requestCode));
        if (requestCode == Constants.ENABLE_BLUETOOTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("ControlDeviceFragment", "Bluetooth is enabled");
                checkPermission();

            } else {
                AppUtility.showToast(fragmentActivity, "Error enabling Bluetooth");
            }
        }
    }

    /**
     * Shows the connection failure message; pressing OK closes it and replaces this screen with
     * the home fragment.
     */
    private void showDisconnectionDialog() {
        Dialog genericDialog = appDialogs.getGenericDialog(getString(R.string.unable_to_connect_device));
        Button btnOk = genericDialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> {
            genericDialog.dismiss();

            changeFragment(new HomeFragment());
        });
        genericDialog.show();
    }

    /**
     * Builds the helpers and dialogs, registers the progress observer and the start-update
     * receiver. Everything here must exist before onViewCreated and the BLE callbacks use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceRepository = new DeviceRepository(getContext());
        fragmentActivity = getActivity();
        aerDeviceList = new ArrayList<>();
        appSharedPreferences = new AppSharedPreferences(getContext());
        appDialogs = new AppDialogs(getContext());
        appJobsManager = new AppJobsManager(getContext());
        fragmentManager = fragmentActivity.getSupportFragmentManager();
        progressDialog = appDialogs.progressDialog();
        // Same factory call as progressDialog, but a separate instance, so the connecting spinner
        // and the download spinner never dismiss each other.
        connectingDialog = appDialogs.progressDialog();
        firmwareProgressDialog = appDialogs.updatingFirmwareProgressDialog();
        otaProgressPercentage = new MutableLiveData<>();
        // The fragment is the lifecycle owner, so progress values reach the observer only while
        // the fragment is at least started.
        setObserver();
        // Not exported, so only broadcasts from inside the app reach it; findAndUpdateMacAddress
        // also addresses its intent to this package.
        ContextCompat.registerReceiver(getActivity(), startUpdateReceiver, new IntentFilter("MATIC_START_UPDATE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; both use the activity, which must still be
        // attached here.
        getActivity().unregisterReceiver(startUpdateReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvDevices = fragmentActivity.findViewById(R.id.rvDevices);
        // These two views come from the firmware dialog's own layout, which is why they are looked
        // up on the dialog rather than on the activity.
        tvMsg = firmwareProgressDialog.findViewById(R.id.tvMessage);
        firmwareProgressBar = firmwareProgressDialog.findViewById(R.id.firmwareProgressBar);
        tvEmptyPlaceholder = fragmentActivity.findViewById(R.id.tvEmptyPlaceholder);
        // This local variable is the progress dialog's message view and is separate from the field
        // of the same name, which stays bound to the firmware dialog.
        TextView tvMsg = progressDialog.findViewById(R.id.tvMessage);
        tvMsg.setText(getString(R.string.preparing_update));
        // The stored firmware version is the one saved by the last successful check, so this list
        // reflects the newest release known before the network call below.
        aerDeviceList = deviceRepository.getOutdatedDevices(appSharedPreferences.getFirmwareVersion());
        updateDevicesListAdapter = new UpdateDevicesListAdapter(aerDeviceList, getContext(), this);
        RecyclerView.LayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        rvDevices.setLayoutManager(layoutManager);
        rvDevices.addItemDecoration(new DividerItemDecoration(fragmentActivity, DividerItemDecoration.VERTICAL));
        rvDevices.setAdapter(updateDevicesListAdapter);
        BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is a percentage from 0 to 100; below 30 a dialog appears whose
        // dismissal navigates home, while the rest of this method still runs.
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (batLevel < 30)
            showGenericDialog(getString(R.string.insufficient_battery));

        // With no outdated devices, the placeholder replaces the list and no firmware check is
        // made.
        if (updateDevicesListAdapter.getItemCount() == 0) {
            rvDevices.setVisibility(View.GONE);
            tvEmptyPlaceholder.setVisibility(View.VISIBLE);
        }

        // Without a network a dialog is shown instead; with a network, the firmware check runs
        // only when at least one device needs updating.
        if (!AppConnectivity.isConnected(fragmentActivity.getApplicationContext())) {
            showGenericDialog(getString(R.string.connect_to_internet));
        } else {
            if (updateDevicesListAdapter.getItemCount() > 0) {
                checkForFirmwareUpdate();
            }
        }

    }

    /**
     * Fetches a JSON array and uses only its first element. A version that differs from the stored
     * one saves the whole object, the version and the update-alert flag. prepareFirmwareUpdate
     * then runs in either case and reads the stored details, so a known release is still fetched
     * when the version is unchanged. An empty array makes getJSONObject(0) throw, which shows the
     * failure dialog.
     */
    private void checkForFirmwareUpdate() {
        progressDialog.show();
        AndroidNetworking.get(getString(R.string.firmware_host) + "/json.php?cN=GODREJ&pN=MATIC&newOnly=1")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The spinner is closed before parsing, because prepareFirmwareUpdate may
                        // show it again to download.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Log.d(TAG, response.toString());
                        try {
                            JSONObject firmwareObject = response.getJSONObject(0);
                            if (firmwareObject.has("version") && firmwareObject.has("path")) {
                                String currentFmVersion = appSharedPreferences.getFirmwareVersion();
                                String newFmVersion = firmwareObject.getString("version");
                                // This is a string comparison, not an ordering: stored "1.2"
                                // against server "1.10" counts as a new release, and so does any
                                // other difference.
                                if (!currentFmVersion.equals(newFmVersion)) {

                                    appSharedPreferences.setFirmwareDetail(firmwareObject.toString());
                                    String fmVersion = firmwareObject.getString("version");
                                    appSharedPreferences.setFirmwareVersion(fmVersion);
                                    appSharedPreferences.setFirmwareUpdateAlert(true);
                                    Log.d(TAG, firmwareObject.toString());
                                    Log.d(TAG, appSharedPreferences.getFirmwareVersion());
                                    Log.d(TAG, appSharedPreferences.getFirmwareDetail());
                                }
                            }
                            prepareFirmwareUpdate();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showGenericDialog(getString(R.string.failed_download));
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // The server's error body becomes the dialog text, and closing that dialog
                        // navigates home.
                        showGenericDialog(error.getErrorBody());
                        Log.e(TAG, error.toString());
                    }
                });
    }

    /**
     * Reads path and checksum from the stored details and takes the file name as the text after
     * the last slash, for example "/fw/v2/image.bin" gives "image.bin". A missing key throws
     * JSONException, which is only logged, so maticImage stays null and taps on a device report a
     * failed download.
     */
    private void prepareFirmwareUpdate() {
        String fdDetail = appSharedPreferences.getFirmwareDetail();
        try {
            JSONObject jsonObject = new JSONObject(fdDetail);
            String fmPath = jsonObject.getString("path");
            String checkSum = jsonObject.getString("checksum");
            Log.d(TAG, fmPath);
            String[] splitSlashes = fmPath.split("/");
            String fileName = splitSlashes[splitSlashes.length - 1];
            downloadAndApplyFirmware(fmPath, checkSum, fileName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Refuses to act when the device already reports the stored version or no verified image is in
     * memory. A stored address containing a colon, such as "AA:BB:CC:DD:EE:FF", connects directly;
     * any other value starts a scan to find the device and record its address.
     */
    @Override
    public void onUpdateClick(AerDevice aerDevice) {
        if (appSharedPreferences.getFirmwareVersion().equals(aerDevice.getFirmwareVersion()) || maticImage == null) {
            showGenericDialog(getString(R.string.failed_download));
        } else {
            if (aerDevice.getMacAddress().contains(":")) {
                startFirmwareUpdate(aerDevice, maticImage);
            } else {
                scanAndConnect(aerDevice);
            }
        }

    }

    /**
     * Null until a checksum-verified image has been read. Both onUpdateClick and the broadcast
     * receiver pass this field to startFirmwareUpdate.
     */
    byte[] maticImage = null;

    /**
     * Only fetches and loads the image; flashing waits for a tap. An existing file whose checksum
     * matches is read straight into memory. Otherwise the file is downloaded to the same path and
     * checked again; a mismatch deletes it and shows the failure dialog.
     */
    private void downloadAndApplyFirmware(String fmPath, String checkSum, String fileName) {
        ContextWrapper cw = new ContextWrapper(fragmentActivity.getApplicationContext());
        File directory = cw.getDir("binaries", Context.MODE_PRIVATE);
        File maticfirmwareImage = new File(directory.getAbsoluteFile() + File.separator + fileName);
        // The OR short-circuits, so the checksum is computed only when the file already exists.
        if (!maticfirmwareImage.exists() || !isChecksumVerified(maticfirmwareImage.getAbsolutePath(), checkSum)) {
            Log.d(TAG, maticfirmwareImage.getAbsolutePath() + " does not exists or does not match");
            Log.d(TAG, directory.getAbsolutePath());
            if (!progressDialog.isShowing())
                progressDialog.show();
            AndroidNetworking.download(getString(R.string.firmware_host) + fmPath, directory.getAbsolutePath(), fileName)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        // Download progress is ignored; the generic spinner is the only sign of
                        // activity.
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (isChecksumVerified(maticfirmwareImage.getAbsolutePath(), checkSum)) {
                                maticImage = AppUtility.readBytesFromFile(maticfirmwareImage.getAbsolutePath());
                                Log.d(TAG, "Checksum is matching");
                            } else {
                                Log.e(TAG, "Checksum is not matching");
                                // Deleting the bad file makes the next attempt download again
                                // instead of reusing it.
                                maticfirmwareImage.delete();
                                showGenericDialog(getString(R.string.failed_download));
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            showGenericDialog(getString(R.string.failed_download));
                            Log.e(TAG, String.valueOf(anError.getErrorBody()));
                        }
                    });

        } else {
            // Cache hit: the stored file already matches the server checksum, so no network
            // transfer happens.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            maticImage = AppUtility.readBytesFromFile(maticfirmwareImage.getAbsolutePath());
            Log.d(TAG, maticfirmwareImage.getAbsolutePath() + " exists");

        }

    }

    /**
     * Hashes the file with AppUtility.md5 and compares the result to the server value with exact,
     * case-sensitive string equality. A missing file or a read error returns false.
     */
    private boolean isChecksumVerified(String imagePath, String originalChecksum) {
        try {
            FileInputStream fis = new FileInputStream(imagePath);
            String checkSum = AppUtility.md5(fis);
            fis.close();
            Log.d(TAG, checkSum);
            if (originalChecksum.equals(checkSum)) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans for BLE_SCAN_PERIOD, keeps named devices whose lowercased name contains the filter
     * text, and drops duplicates. The candidates and connectingDialog then go to
     * findAndUpdateMacAddress, and the dialog stays up across every attempt.
     */
    private void scanAndConnect(AerDevice aerDevice) {
        connectingDialog.show();
        cwdBleClient.startBleScan(Constants.BLE_SCAN_PERIOD, new CwdBleClient.BleScanCallback() {
            @Override
            public void onScanCompleted(ArrayList<BleScanResponse> devicesList) {
                ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
                for (int i = 0; i < devicesList.size(); i++) {
                    Log.d("Iteration", i + "");
                    BluetoothDevice bluetoothDevice = devicesList.get(i).getBleDevice();
                    // Devices that advertise no name are skipped, so getName() is never lowercased
                    // on null.
                    if (bluetoothDevice.getName() != null) {
                        if (bluetoothDevice.getName().toLowerCase().contains("matic")) {
                            Log.e("device " + i, bluetoothDevice.getAddress());
                            // BluetoothDevice equality compares addresses, so a device reported
                            // several times during the scan is kept once.
                            if (!foundDevices.contains(bluetoothDevice)) {
                                foundDevices.add(bluetoothDevice);
                            }
                        }
                    }
                }
                findAndUpdateMacAddress(foundDevices, aerDevice, fragmentActivity, connectingDialog);
            }

            @Override
            public void onScanError(String error) {
                Log.e("Scan error", error);
                if (connectingDialog.isShowing())
                    connectingDialog.dismiss();
                showGenericDialog(error);
            }
        });
    }

    /**
     * Static, so it builds its own BLE clients, repository and jobs manager from ctx on each call.
     * It tries candidates from the end of the list one at a time. With [A, B, C] it connects to C;
     * on a unique-ID mismatch C is removed and B is tried 2 s later. An empty list shows a
     * non-cancelable dialog whose OK button presses back.
     */
    private static void findAndUpdateMacAddress(ArrayList<BluetoothDevice> foundDevices, AerDevice aerDevice, FragmentActivity ctx, Dialog progressDialog) {
        Log.e("devices size", "" + foundDevices.size());
        if (foundDevices.size() == 0) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppDialogs appDialogs = new AppDialogs(ctx);
            Dialog genericDialog = appDialogs.getGenericDialog(ctx.getString(R.string.unable_to_connect_device));
            genericDialog.setCancelable(false);
            Button btnOk = genericDialog.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(v -> {
                genericDialog.dismiss();
                ctx.onBackPressed();
            });
            genericDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // A fresh client for each attempt; it is destroyed on both a match and a mismatch
            // before anything else happens.
            CwdBleClient cwdBleClient = new CwdBleClient();
            cwdBleClient.initializeCwdBleClient(ctx);
            CwdEncodingClient cwdEncodingClient = new CwdEncodingClient();
            CwdDecodingClient cwdDecodingClient = new CwdDecodingClient();
            DeviceRepository deviceRepository = new DeviceRepository(ctx);
            AppJobsManager appJobsManager = new AppJobsManager(ctx);
            cwdBleClient.startBleConnection(foundDevices.get(foundDevices.size() - 1), true,
                    new CwdBleClient.ConnectionCallback() {
                        @Override
                        public void onDeviceConnected(BluetoothDevice bluetoothDevice, int status) {
                            Log.e("Device Connected", bluetoothDevice.getAddress());
                            // The timing sets the order: at 2 s the response characteristic is
                            // subscribed, and at 4 s the unique-ID request is sent, so the
                            // listener is in place before the reply can arrive.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cwdBleClient.getGATTCharacteristicsUUID(bluetoothDevice, gattCharacteristics -> {
                                        if (gattCharacteristics.size() > 0) {
                                            for (int i = 0; i < gattCharacteristics.size(); i++) {
                                                Log.e("UUID: ", gattCharacteristics.get(i).getUuid() + "");
                                                // Subscribes only through the response
                                                // characteristic; break stops the search at the
                                                // first match.
                                                if (gattCharacteristics.get(i).getUuid().equals(Constants.RESPONSE_UUID)) {
                                                    cwdDecodingClient.fetchResponse(cwdBleClient, new CwdDecodingClient.DecodedDataCallback() {
                                                        @Override
                                                        public void onDecodedDataAvailable(Response response) {
                                                            // Accepts only acknowledged replies with message ID
                                                            // 0x9F, which equals the 159 sent at the 4 s step;
                                                            // other replies are ignored.
                                                            if (response != null)
                                                                if (response.getAcknowledgement() == 200) {
                                                                    if (response.getMessageID() == 0x9F) {
                                                                        Log.e("Device UID", "" + aerDevice.getDeviceUID());
                                                                        Log.e("Res UID", "" + response.getUniqueID());
                                                                        // On a match the scanned address is stored, the
                                                                        // device is saved and the sync job queued. This
                                                                        // client is destroyed before the broadcast, so
                                                                        // startFirmwareUpdate then connects with the
                                                                        // fragment's own client.
                                                                        if (response.getUniqueID() == aerDevice.getDeviceUID()) {
                                                                            aerDevice.setMacAddress(bluetoothDevice.getAddress());
                                                                            // An existing sync action is kept; only a null one
                                                                            // becomes "Update".
                                                                            if (aerDevice.getSyncAction() == null) {
                                                                                aerDevice.setSyncAction("Update");
                                                                            }
                                                                            deviceRepository.updateDevice(aerDevice);
                                                                            appJobsManager.runUpdateAerDeviceJob();
                                                                            if (progressDialog.isShowing()) {
                                                                                progressDialog.dismiss();
                                                                            }
                                                                            cwdBleClient.destroyCwdBleClient();
                                                                            Intent intent = new Intent("MATIC_START_UPDATE");
                                                                            // Setting the package limits delivery to receivers
                                                                            // in this app, which matches the not-exported
                                                                            // registration in onCreate.
                                                                            intent.setPackage(ctx.getPackageName());
                                                                            intent.putExtra("aer_device", aerDevice);
                                                                            ctx.sendBroadcast(intent);

                                                                        } else {
                                                                            cwdBleClient.destroyCwdBleClient();

                                                                            // Removes the candidate just tried, so each
                                                                            // recursive call moves one step toward the front of
                                                                            // the list and ends at the empty-list dialog.
                                                                            foundDevices.remove(foundDevices.size() - 1);
                                                                            Handler handler = new Handler();
                                                                            handler.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    findAndUpdateMacAddress(foundDevices, aerDevice,  ctx, progressDialog);
                                                                                }
                                                                            }, 2000);

                                                                        }
                                                                    }
                                                                }
                                                        }

                                                        @Override
                                                        public void onDecodeError(String error) {
                                                            // Decode errors are only logged: no retry follows
                                                            // and the connecting dialog stays up.
                                                            Log.e("Decode error", error);
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        } else {
                                            // With no characteristics nothing is subscribed, yet
                                            // the unique-ID request is still sent at 4 s.
                                            Log.e("Gatt issue", "not available");
                                        }
                                    });

                                }
                            }, 2000);
                            Handler uniqueIdHandler = new Handler();
                            uniqueIdHandler.postDelayed(() ->
                                    cwdEncodingClient.getUniqueID(159, cwdBleClient), 4000);

                        }

                        @Override
                        public void onDeviceDisconnected(BluetoothDevice bluetoothDevice, int status) {
                            // A disconnect only closes the spinner; the next candidate is tried
                            // only after a unique-ID mismatch.
                            Log.e("Device disconnected", bluetoothDevice.getAddress());
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    });

        }
    }

    /**
     * Uses the fragment's client, so it applies to the direct-update connection; the granted size
     * is only logged.
     */
    public void requestMTUSize(int mtuVal) {
        cwdBleClient.requestMtuSizeChange(mtuVal, new CwdBleClient.MtuChangeCallback() {
            @Override
            public void onMtuSizeChanged(int newMtuSize) {
                Log.e("Schedule List", "New MTU size: " + newMtuSize);
            }
        });
    }

    /**
     * Timeline: connect; 2 s later discover GATT, subscribe to responses and request MTU 185; 2 s
     * after that request status 0x9D. An acknowledged 0x9D reply closes the spinner and either
     * flashes the image or reports low device battery.
     */
    private void startFirmwareUpdate(AerDevice aerDevice, byte[] maticFirmwareImage) {
        if(maticFirmwareImage==null)
        {
            showGenericDialog(getString(R.string.failed_download));
            return;
        }
        // getRemoteDevice throws on a malformed address; callers reach this with an address
        // containing a colon or one recorded by the scan path.
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(aerDevice.getMacAddress());
        connectingDialog.show();
        cwdBleClient.startBleConnection(bluetoothDevice, true, new CwdBleClient.ConnectionCallback() {
            @Override
            public void onDeviceConnected(BluetoothDevice device, int status) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cwdBleClient.getGATTCharacteristicsUUID(device, gattCharacteristics -> {
                            Log.e("UpdateDevicesFragment", "GATT Size" + gattCharacteristics.size());
                            if (gattCharacteristics.size() > 0) {
                                for (int i = 0; i < gattCharacteristics.size(); i++) {
                                    if (gattCharacteristics.get(i).getUuid().equals(Constants.RESPONSE_UUID)) {
                                        cwdDecodingClient.fetchResponse(cwdBleClient, new CwdDecodingClient.DecodedDataCallback() {
                                            @Override
                                            public void onDecodedDataAvailable(Response response) {
                                                if (response.getAcknowledgement() == 200) {
                                                    if (response.getMessageID() == 0x9D) {
                                                        if (connectingDialog.isShowing()) {
                                                            connectingDialog.dismiss();
                                                        }
                                                        Log.e("UpdateDevicesFragment", "Battery Level " + response.getBatteryStatus());
                                                        // Compared as a raw number: a reported 2650 shows
                                                        // the device battery error, while 2700 or more
                                                        // starts the upgrade.
                                                        if (response.getBatteryStatus() >= 2700) {

                                                            performBleFirmwareUpgrade(maticFirmwareImage, aerDevice);

                                                        } else {
                                                            showGenericDialog(getString(R.string.device_battery_error));
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onDecodeError(String error) {
                                                Log.e("UpdateDevicesFragment", "decoding error : " + error);
                                            }
                                        });
                                        break;
                                    }
                                }
                                // Requested whenever characteristics exist, even if no response
                                // characteristic was found in the loop.
                                requestMTUSize(185);
                                Handler statusHandler = new Handler();
                                statusHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Asks for the status message whose ID the response
                                        // handler above waits for.
                                        cwdEncodingClient.fetchStatus(0x9D, cwdBleClient);
                                    }
                                }, 2000);
                            }
                        });
                    }
                }, 2000);
            }

            // Only the connecting spinner is closed here; the firmware dialog's state is driven by
            // the OTA callbacks.
            @Override
            public void onDeviceDisconnected(BluetoothDevice device, int status) {
                if (connectingDialog.isShowing()) {
                    connectingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Resets the firmware dialog to 0% and shows it only if it is not already up, then streams the
     * image through the fragment's client. Callbacks only post values, and the observer does all
     * dialog updates.
     */
    private void performBleFirmwareUpgrade(byte[] maticFirmwareImage, AerDevice aerDevice) {
        if (firmwareProgressDialog != null && !firmwareProgressDialog.isShowing()) {
            tvMsg.setText(getString(R.string.updating_firmware));
            firmwareProgressBar.setProgress(0);
            firmwareProgressDialog.show();
        }

        cwdBleClient.performFirmwareUpgrade(maticFirmwareImage, new CwdBleClient.OtaStateCallback() {
            @Override
            public void onOtaSuccess() {

                // Posted before the record is saved, so the observer's success text does not wait
                // on the repository.
                otaProgressPercentage.postValue(100);
                Log.d(TAG, "after ota success " + appSharedPreferences.getFirmwareVersion());
                Log.d(TAG, "after ota device " + aerDevice.getDeviceUIDString());
                // Saves the stored latest version on the record, so the observer's delayed refresh
                // re-queries the outdated list with this device updated.
                aerDevice.setFirmwareVersion(appSharedPreferences.getFirmwareVersion());
                aerDevice.setDeviceId(aerDevice.getDeviceId());
                if(aerDevice.getSyncAction()==null)
                {
                    aerDevice.setSyncAction("Update");
                }
                Log.d(TAG, "after ota device firmware " + aerDevice.getFirmwareVersion());
                deviceRepository.updateDevice(aerDevice);
                appJobsManager.runUpdateAerDeviceJob();
            }

            @Override
            public void onOtaProgress(int progress) {
                // All packets sent is not yet success: 100 is left to onOtaSuccess, after the device's answer.
                if (progress < 100)
                    otaProgressPercentage.postValue(progress);
            }

            @Override
            public void onOtaFailure() {
                // -1 is the failure signal the observer turns into a dismissed progress dialog and
                // a failure dialog.
                otaProgressPercentage.postValue(-1);
            }
        });
    }

    /**
     * Non-cancelable, so the back button cannot close it; any dismissal replaces this fragment
     * with home.
     */
    private void showGenericDialog(String message) {
        Dialog genericDialog = appDialogs.getGenericDialog(message);
        genericDialog.setCancelable(false);
        genericDialog.setOnDismissListener(dialog -> changeFragment(new HomeFragment()));
        genericDialog.show();
    }

    /**
     * Three cases: 100 shows success, then 2 s later closes the dialog, reloads the outdated list
     * and goes home if it is empty; -1 closes the dialog and shows the failure dialog; any other
     * value updates text and bar. Because postValue keeps only the latest pending value, quick 99
     * then 100 posts may reach here as 100 alone.
     */
    public void setObserver() {
        otaProgressPercentage.observe(this, percentage -> {
            if (percentage == 100 || percentage == -1) {
                if (percentage == 100) {

                    tvMsg.setText(getString(R.string.firmware_update_success));

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            firmwareProgressDialog.dismiss();
                            Log.d(TAG, "firmwareProgressDialog dismiss " + appSharedPreferences.getFirmwareVersion());
                            List<AerDevice> outdatedDeviceList = deviceRepository.getOutdatedDevices(appSharedPreferences.getFirmwareVersion());
                            updateDevicesListAdapter.updateAerDeviceList(outdatedDeviceList);
                            if(outdatedDeviceList.size()==0)
                            {

                                rvDevices.setVisibility(View.GONE);
                                tvEmptyPlaceholder.setVisibility(View.VISIBLE);
                                changeFragment(new HomeFragment());
                            }
                        }
                    }, 2000);
                } else {
                    firmwareProgressDialog.dismiss();
                    showGenericDialog(getString(R.string.failed_download));
                }
            } else {
                // A value of 42 shows the updating text followed by " (42%)" and moves the bar to
                // 42.
                tvMsg.setText(getString(R.string.updating_firmware) + " (" + percentage + "%)");
                firmwareProgressBar.setProgress(percentage);
            }

        });
    }

    /**
     * Receives the device found by the scan path and starts the update with whatever image is in
     * memory at that moment; a null image shows the failure dialog.
     */
    private final BroadcastReceiver startUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("MATIC_START_UPDATE")) {
                AerDevice aerDevice = (AerDevice) intent.getSerializableExtra("aer_device");
                startFirmwareUpdate(aerDevice, maticImage);
            }
        }
    };

    /**
     * Fades the new fragment into content_frame and adds the transaction to the back stack, so
     * back navigation returns to this screen.
     */
    private void changeFragment(Fragment fragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
