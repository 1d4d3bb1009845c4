/*
 * Finds nearby Bluetooth LE units that are not yet stored and hands them to the next screen. On
 * view creation it walks a fixed chain: Bluetooth on (asking the system if needed and resuming in
 * onActivityResult), then location permission (resuming in onRequestPermissionsResult), then GPS
 * on, and only then performScanOperation. The scan result is filtered into aerDevices. If any
 * remain, the status is updated and a delayed runnable on handler replaces this fragment with
 * DeviceFoundFragment carrying the list. The scan client is stopped and released with the view,
 * and the pending runnable is removed in onDestroy.
 */
package com.mirotia.aermatic.fragments.BluetoothScan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdblelibrary.model.BleScanResponse;
import com.bravelor.cwdtranscoderlibrary.CwdDecodingClient;
import com.bravelor.cwdtranscoderlibrary.CwdEncodingClient;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.helpers.Constants;
import com.mirotia.aermatic.models.AerDevice;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.UUID;

public class BluetoothScanerFragment extends Fragment {

    /**
     * Host activity captured in onCreate and used as the Context for dialogs, toasts, permission
     * checks, view lookup and fragment transactions, so it must be set before onViewCreated runs.
     */
    private FragmentActivity fragmentActivity;
    ImageView imgBluetooth;
    Button btnCancel;
    TextView tvScanStatus;
    RippleBackground rippleBackground;
    private String TAG = "BluetoothScanerFragment";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices kept from the scan: named, with a name containing "matic" in any letter case, and
     * with no stored record for their MAC address; passed as a parcelable list to
     * DeviceFoundFragment.
     */
    private ArrayList<BluetoothDevice> aerDevices;
    private ArrayList<UUID> availableGattUUID;
    /**
     * Posts the delayed navigation. It is created in onCreateView without a Looper argument, so it
     * runs on the thread that inflated the view, the main thread.
     */
    private Handler handler;
    /**
     * Pending navigation to DeviceFoundFragment, kept in a field so onDestroy can remove it if the
     * fragment is destroyed within the 3000 ms delay.
     */
    private Runnable runnable;
    private DeviceRepository deviceRepository;
    private CwdBleClient cwdBleClient;
    private CwdEncodingClient cwdEncodingClient;
    private CwdDecodingClient cwdDecodingClient;

    public BluetoothScanerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        return inflater.inflate(R.layout.fragment_bluetooth_scaner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list for each view, so kept devices start empty every time the view is built.
        aerDevices = new ArrayList<>();
        initUI();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceRepository = new DeviceRepository(fragmentActivity);
        //check whether device supports bluetooth, if not close the screen
        if (bluetoothAdapter == null) {
            AppUtility.showToast(fragmentActivity, "Device does not Support Bluetooth");
            // Closes the whole host activity, not just this fragment; the return keeps the scan
            // client from being created.
            fragmentActivity.finish();
            return;
        }

        cwdBleClient = new CwdBleClient();
        // The client is initialised with the activity here, before performScanOperation calls
        // startBleScan on it.
        cwdBleClient.initializeCwdBleClient(fragmentActivity);

        availableGattUUID = new ArrayList<>();
        cwdEncodingClient = new CwdEncodingClient();

        cwdDecodingClient = new CwdDecodingClient();

        // Entry into the chain: with Bluetooth off, the rest continues only from onActivityResult
        // once the user agrees; otherwise it goes straight to the permission check.
        if (!bluetoothAdapter.isEnabled()) {
            enableBluetooth();
        } else {
            Log.e(TAG, "Bluetooth is Enabled");
            checkPermission();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onViewCreated returned early for a device without a Bluetooth adapter.
        if (cwdBleClient != null) {
            cwdBleClient.stopBleScan();
            cwdBleClient.destroyCwdBleClient();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a navigation still waiting in the 3000 ms window, so no fragment transaction
        // runs for a destroyed fragment.
        handler.removeCallbacks(runnable);
        if (cwdBleClient != null) {
            cwdBleClient.destroyCwdBleClient();
        }
    }

    /**
     * Starts a scan lasting bleScanPeriod as CwdBleClient measures it, and turns its outcome into
     * screen state: filtering and possible navigation on completion, or the library's message as
     * status on error.
     */
    private void performScanOperation(long bleScanPeriod) {
        /** Starting the scan operation,when enabling the bluetooth or while accessing the location permission to android */
        Log.d(TAG, "Scanning started...");
        rippleBackground.startRippleAnimation();

        /** Steps to begin the scan operation */
        cwdBleClient.startBleScan(bleScanPeriod, new CwdBleClient.BleScanCallback() {
            @Override
            public void onScanCompleted(ArrayList<BleScanResponse> responseArrayList) {
                rippleBackground.stopRippleAnimation();
                Log.d(TAG, "Scanning stopped");
                Log.d(TAG, "scan size " + responseArrayList.size());
                Log.d(TAG, responseArrayList.toString());
                for (int i = 0; i < responseArrayList.size(); i++) {

                    Log.e(TAG, "response index " + i + " device " + responseArrayList.get(i).getBleDevice());

                    BluetoothDevice bluetoothDevice = responseArrayList.get(i).getBleDevice();

                    // Looks up each scanned MAC in local storage; a non-null result means the unit
                    // is already registered and is skipped below.
                    AerDevice device = deviceRepository.getDeviceByMac(bluetoothDevice.getAddress());
                    if (device != null) {
                        Log.e(TAG, "response index " + i + " device mac " + device.getMacAddress());
                    } else {
                        Log.e(TAG, "response index " + i + " device mac null");
                    }

                    // Example: a device named "AerMatic-01" lowercases to "aermatic-01", contains
                    // "matic" and is kept if unregistered; a nameless device is dropped before
                    // toLowerCase is called. The contains check relies on BluetoothDevice
                    // equality, which compares addresses, so a device reported twice is listed
                    // once.
                    if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toLowerCase().contains("matic") && device == null) {
                        if (!aerDevices.contains(bluetoothDevice))
                            aerDevices.add(bluetoothDevice);
                    }
                }

                // Found path: shows the count, hides Cancel and, after 3000 ms, swaps in
                // DeviceFoundFragment.
                if (aerDevices.size() > 0) {
                    imgBluetooth.setImageResource(R.drawable.ic_connected);
                    rippleBackground.stopRippleAnimation();
                    // Example: two kept devices give "2 ", then the device_found string in lower
                    // case, then ".".
                    tvScanStatus.setText("" + aerDevices.size() + " " + getString(R.string.device_found).toLowerCase() + ".");
                    btnCancel.setVisibility(View.GONE);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            DeviceFoundFragment fragment = new DeviceFoundFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("aerDeviceList", aerDevices);
                            fragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            // The back-stack entry lets Back return to this fragment from the
                            // device list.
                            fragmentTransaction.addToBackStack(null);
                            // Allows the commit even if the activity saved its state during the
                            // delay, where commit would throw IllegalStateException.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                } else {
                    CwdBleClient cwdBleClient = null;

                    // No-match path: resets the icon and shows Cancel, whose click goes back
                    // through the activity.
                    imgBluetooth.setImageResource(R.drawable.ic_bluetooth);
                    rippleBackground.stopRippleAnimation();
                    tvScanStatus.setText("No " + getString(R.string.device_found).toLowerCase() + ".");
                    btnCancel.setVisibility(View.VISIBLE);
                }


            }

            // Shows the library's error text as the status and offers Cancel; nothing is retried.
            @Override
            public void onScanError(String errorMsg) {
                Log.d(TAG, "scan error : " + errorMsg);
                rippleBackground.stopRippleAnimation();
                tvScanStatus.setText(errorMsg);
                btnCancel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * By using this method, we can enable the bluetooth of the mobile.
     */
    private void enableBluetooth() {
        /**starts the intent to enable the bluetooth of device*/
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer arrives in onActivityResult under ENABLE_BLUETOOTH_REQUEST_CODE.
        startActivityForResult(enableBtIntent, Constants.ENABLE_BLUETOOTH_REQUEST_CODE);
    }

    /**
     * Requesting the permisssion to access the location of the device.
     */
    @TargetApi(23)
    protected void requestLocationPermission() {
        // The answer arrives in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
        requestPermissions(new String[]{getManifestPermission()}, Constants.LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * @return manifest permission (ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION)
     */
    private String getManifestPermission() {
        // Example: on API 28 this returns ACCESS_COARSE_LOCATION; on API 29 (Q) and above it
        // returns ACCESS_FINE_LOCATION, which those releases need before Bluetooth scans return
        // results.
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        return permission;
    }

    /**
     * This method is used to check the permission to access the location of device.
     */
    @TargetApi(23)
    private void checkPermission() {
        String manifestPermission = getManifestPermission();
        int permissionCheck = ContextCompat.checkSelfPermission(fragmentActivity, manifestPermission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied before without choosing not to be asked again. The dialog
            // explains the need, and only its Ok button makes the request, so dismissing it leaves
            // the chain stopped.
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, manifestPermission)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setMessage(R.string.location_permission_beacon_scanning).setTitle(R.string.permission_required);
                builder.setPositiveButton("Ok", (dialog, which) -> requestLocationPermission());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                requestLocationPermission();
            }
        } else {
            Log.e(TAG, "Location permission is granted");
            // Permission already held: no request, straight on to the GPS check.
            checkLocationStatus();
        }
    }

    /***
     * Checks whether the location is enabled or not.
     */
    public void checkLocationStatus() {
        LocationManager manager = (LocationManager) fragmentActivity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts. With GPS off the user is sent towards settings and no scan
        // starts from here.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationAlertMessage();
        } else {
            Log.e(TAG, "Location is enabled");
            performScanOperation(Constants.BLE_SCAN_PERIOD);
        }
    }

    /**
     * This method is used to ask the user to enable location service for scanning the nearby devices.
     */
    private void showLocationAlertMessage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        // Neither button starts a scan; scanning begins only when checkLocationStatus next finds
        // GPS on.
        builder.setMessage(R.string.location_permission_beacon_scanning)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton("No", (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Whenever the app requests the permission,the result of permission is retrieved in this callback.
     *
     * @param requestCode  response code of the permission request
     * @param permissions  Permissions
     * @param grantResults whether the PERMISSION is GRANTED or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("onRequestPermissions", permissions + "");
        switch (requestCode) {
            case Constants.LOCATION_PERMISSION_REQUEST_CODE: {
                // An empty grantResults array means the request was interrupted and is handled
                // like a denial, which only logs, so no scan runs. Only index 0 is read because
                // one permission is requested.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission has been denied by user");
                } else {
                    Log.e(TAG, "Permission has been granted by user");
                    checkLocationStatus();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("requestCode", "" + requestCode);
        if (requestCode == Constants.ENABLE_BLUETOOTH_REQUEST_CODE) {
            // RESULT_OK means the user agreed to turn Bluetooth on, so the chain continues with
            // the permission check; any other result only shows a toast.
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "Bluetooth is enabled");
                checkPermission();
            } else {
                AppUtility.showToast(fragmentActivity, "Error enabling Bluetooth");
            }
        }
    }

    /**
     * Initializing the UI
     */
    private void initUI() {
        // Views are looked up through the host activity rather than through the fragment's own
        // view.
        rippleBackground = fragmentActivity.findViewById(R.id.ripple_content);
        btnCancel = fragmentActivity.findViewById(R.id.btnCancel);
        tvScanStatus = fragmentActivity.findViewById(R.id.tvScanStatus);
        imgBluetooth = fragmentActivity.findViewById(R.id.imgBluetooth);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves through the activity's back handling, which pops this fragment or
                // closes the activity.
                fragmentActivity.onBackPressed();
            }
        });
    }
}
