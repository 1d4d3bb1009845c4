/*
 * Lists nearby Bluetooth devices handed in through the fragment arguments and provisions the one
 * the user adds. onAddClicked opens a BLE connection and, one second after it connects,
 * connectToDevice subscribes to decoded device responses, requests a larger MTU and shows the
 * naming dialog. Save builds an AerDevice and sends the first command. Each acknowledged response
 * then picks the next command through performNextAction: set time, read the unique ID, set one if
 * needed, fetch status, and finally either finish or check, download and apply firmware.
 * aerDevice, bleDevice, connectionResponse, uniqueIDGlobal, isSaving and variationId are shared
 * across these callbacks, and dismissing the progress dialog ends the flow by returning to
 * HomeFragment.
 */
package com.mirotia.aermatic.fragments.BluetoothScan;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdblelibrary.model.ConnectionResponse;
import com.bravelor.cwdtranscoderlibrary.CwdDecodingClient;
import com.bravelor.cwdtranscoderlibrary.CwdEncodingClient;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.BluetoothDevicesFoundAdapter;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.fragments.Home.HomeFragment;
import com.mirotia.aermatic.helpers.AppConnectivity;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.helpers.Constants;
import com.mirotia.aermatic.listeners.DeviceFoundListItemListener;
import com.mirotia.aermatic.listeners.DeviceVariationClickListener;
import com.mirotia.aermatic.listeners.ListGuidedTourListener;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that adapter rows (onAddClicked) and the variant picker
 * inside the naming dialog (onVariationClick) call back into this fragment, which passes itself to
 * the adapter and to the dialog factory.
 */
public class DeviceFoundFragment extends Fragment implements DeviceFoundListItemListener, DeviceVariationClickListener {
    RecyclerView rvDevices;
    TextView tvMessage,tvEmptyPlaceholder;
    ImageButton btnAddDevice;
    /**
     * acceptDeviceNameDialog collects the personalised name and colour variant; progressDialog
     * stays up during configuration and its dismissal navigates home; connectingDialog covers the
     * wait for the BLE connection. Both progress dialogs come from the same factory method.
     */
    Dialog acceptDeviceNameDialog,progressDialog,connectingDialog;
    AppDialogs appDialogs;
    DeviceRepository deviceRepository;
    AerDevice aerDevice;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    FragmentActivity fragmentActivity;
    Handler taskHandler,statusHandler;
    /**
     * An empty string means no colour variant has been picked; Save refuses to continue until
     * onVariationClick fills it, and callbackAfterAdd clears it after each stored device.
     */
    String variationId="";
    /**
     * Read by the naming dialog's dismiss listener so that only a dismissal that follows Save
     * opens the progress dialog; it is cleared again when the progress dialog is dismissed.
     */
    boolean isSaving =false;
    /**
     * Cleared at the start of every add; it becomes true only inside the delayed runnable, after
     * connectToDevice has run, so later connect callbacks for the same add skip scheduling it
     * again.
     */
    boolean isAlreadyConnected =false;
    AppSharedPreferences appSharedPreferences;
    /**
     * Backs the adapter directly, so adapter positions index this list; callbackAfterAdd removes a
     * row once its device is stored.
     */
    ArrayList<BluetoothDevice> aerDevices;
    BluetoothDevicesFoundAdapter bluetoothDevicesFoundAdapter;
    public static final String TAG="DeviceFoundFragment";
    /**
     * Firmware bytes read from the cached or downloaded file just before they are handed to the
     * OTA upgrade.
     */
    byte[] maticImage=null;
    private CwdBleClient cwdBleClient;
    private CwdDecodingClient cwdDecodingClient;
    CwdEncodingClient cwdEncodingClient;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Last connect or disconnect outcome; connectToDevice only proceeds when its status is
     * CONNECTED, and the Save button checks it for DISCONNECTED.
     */
    ConnectionResponse connectionResponse;
    /**
     * Unique ID reported in the response to message 159; values of 1 or less are treated as no ID
     * assigned, which sends the flow to command 160 to write a new one.
     */
    long uniqueIDGlobal;

    /**
     * Set in the connect callback and cleared in the disconnect callback, so null means there is
     * currently no connected device.
     */
    private BluetoothDevice bleDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_found, container, false);
    }

    /**
     * Lifecycle method of fragment, called on destroying views of the fragment.
     */
    @Override
    public void onDestroyView() {
        // Releases the BLE client created in onViewCreated whenever the view goes away; the null
        // check covers a view destroyed before onViewCreated ran.
        super.onDestroyView();
        if (cwdBleClient != null) {
            cwdBleClient.destroyCwdBleClient();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentActivity= getActivity();
        aerDevices=new ArrayList<>();
        appDialogs = new AppDialogs(getContext());
        progressDialog=  appDialogs.progressDialog();
        // A second dialog from the same factory, kept separate so that showing or dismissing the
        // connecting state does not touch the configuration progress dialog or its dismiss
        // listener.
        connectingDialog=appDialogs.progressDialog();
        fragmentManager=fragmentActivity.getSupportFragmentManager();
        // The message view belongs to the progress dialog; performNextAction and the firmware and
        // OTA steps change this text as configuration advances.
        tvMessage=progressDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.setting_up_device));
        // Replaces the empty list created above; the fragment must be created with arguments
        // holding the "aerDeviceList" key, because getArguments() returns null otherwise and this
        // line throws.
        aerDevices = getArguments().getParcelableArrayList("aerDeviceList");
        deviceRepository=new DeviceRepository(fragmentActivity.getApplicationContext());
        taskHandler = new Handler();
        appSharedPreferences=new AppSharedPreferences(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        cwdBleClient = new CwdBleClient();
        // The client is bound to the host activity, and every connect, GATT, MTU, encode and OTA
        // call below goes through this single instance.
        cwdBleClient.initializeCwdBleClient(fragmentActivity);
        cwdEncodingClient = new CwdEncodingClient();
        cwdDecodingClient = new CwdDecodingClient();

        //TODO cross check condition
        if (!bluetoothAdapter.isEnabled()) {
            fragmentActivity.onBackPressed();
        }

    }
    /**
     * method which holds our UI design related works,like registering listeners
     *for button clicks,actions etc. based on view ops.
     */
    private void initUI() {
        // Views are looked up through the activity rather than the fragment's own view, so these
        // IDs must be unique within the activity's hierarchy.
        rvDevices = fragmentActivity.findViewById(R.id.rvDevices);
        btnAddDevice = fragmentActivity.findViewById(R.id.btnAddDevice);
        tvEmptyPlaceholder=fragmentActivity.findViewById(R.id.tvEmptyPlaceholder);

        SpannableString styledString = new SpannableString(getString(R.string.please_go_to_my_devices_screen));
        ClickableSpan clickableSpan=new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                changeFragment(new HomeFragment());

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link drawn in the app's blue colour and without the default underline.
                ds.setColor(fragmentActivity.getResources().getColor(R.color.colorBlue));
                ds.setUnderlineText(false);
            }
        };
        // Only characters 0 to 9 of the placeholder string become clickable; tapping them opens
        // HomeFragment.
        styledString.setSpan(clickableSpan,0,10,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvEmptyPlaceholder.setText(styledString);
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan; without it
        // the span renders but never fires.
        tvEmptyPlaceholder.setMovementMethod(LinkMovementMethod.getInstance());

        bluetoothDevicesFoundAdapter=new BluetoothDevicesFoundAdapter(aerDevices,getContext(),this);
        bluetoothDevicesFoundAdapter.setDeviceFoundGuidedTourListener(new ListGuidedTourListener() {
            @Override
            public void onSelectionOfRow(int position, View view) {

            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvDevices.setLayoutManager(mLayoutManager);
        // Thin dividers between the vertically stacked device rows.
        rvDevices.addItemDecoration(new DividerItemDecoration(fragmentActivity, LinearLayoutManager.VERTICAL));
        rvDevices.setAdapter(bluetoothDevicesFoundAdapter);

        // The add button leaves this screen for HomeFragment rather than scanning again.
        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(new HomeFragment());
            }
        });

        //set up accept device dialog
        acceptDeviceNameDialog=appDialogs.acceptDeviceNameDialog(this);


    }
    //create events for user listview item actions inside here
    @Override
    public void onAddClicked(int position) {
        // Network connectivity is checked before any BLE work; without it a message dialog is
        // shown and nothing else happens.
        if(!AppConnectivity.isConnected(getContext())) {
            Dialog dialog = appDialogs.getGenericDialog(getString(R.string.connect_to_internet));
            dialog.show();
            return;
        }
        // Bluetooth may have been turned off after the list was shown; in that case the screen is
        // left instead of attempting a connection.
        if (!bluetoothAdapter.isEnabled()) {
            fragmentActivity.onBackPressed();
            return;
        }

        isAlreadyConnected=false;
        // The position comes from the adapter and indexes aerDevices directly, which is why rows
        // must be removed from this same list.
        BluetoothDevice bluetoothDevice = aerDevices.get(position);

        connectingDialog.show();
        // Callbacks keep referring to bluetoothDevice and position from this click, so a later add
        // builds its own callback with its own values.
        cwdBleClient.startBleConnection(bluetoothDevice, false, new CwdBleClient.ConnectionCallback() {
            @Override
            public void onDeviceConnected(BluetoothDevice device, int status) {
                if (connectingDialog.isShowing()) {
                    connectingDialog.dismiss();
                }
                // Stores the connected device for connectToDevice, the Save button and the
                // response handlers, which all read bleDevice.
                bleDevice = device;
                // The response records the row's device and the status code from the callback;
                // connectToDevice only reads its status.
                connectionResponse = new ConnectionResponse(Constants.CONNECTED, bluetoothDevice, status);

                if (!isAlreadyConnected) {
                    // new Handler() binds to the Looper of the thread running this callback;
                    // connectToDevice runs one second later on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectToDevice(position);
                            isAlreadyConnected = true;
                        }
                    }, 1000);
                }

            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device, int status) {
                if (connectingDialog.isShowing()) {
                    connectingDialog.dismiss();
                }
                // Clearing the device lets the Save button detect the lost connection.
                bleDevice = null;
                connectionResponse = new ConnectionResponse(Constants.DISCONNECTED, bluetoothDevice, status);

                // Removes the bond to the device through reflection before informing the user.
                unpairDevice(device);

                // Closes the naming dialog so the user cannot save a device that is no longer
                // connected.
                if (acceptDeviceNameDialog.isShowing()) {
                    acceptDeviceNameDialog.dismiss();
                }

                // Shown on every disconnect, whatever stage the provisioning had reached.
                Dialog dialog = appDialogs.getGenericDialog(getString(R.string.unable_to_connect_device));
                dialog.show();
            }
        });
    }

    /**
     * this method connects the GATT services
     *
     * @param position
     */
    private void connectToDevice(int position) {

        // Proceeds only when a device is stored and the last outcome is CONNECTED; in any other
        // case the method does nothing.
        if (bleDevice != null) {
            if (connectionResponse != null) {

                if (connectionResponse.getStatus().equals(Constants.CONNECTED)) {
                    // Subscribing to responses happens before the dialog appears, so the
                    // acknowledgement of the first command sent on Save can already be decoded.
                    retrieveGATT(position);

                    Button button = acceptDeviceNameDialog.findViewById(R.id.btnSave);
                    EditText txtDevicePersonalisedName=acceptDeviceNameDialog.findViewById(R.id.txtDevicePersonalisedName);
                    // Clears the name typed during a previous add, because the dialog instance is
                    // reused.
                    txtDevicePersonalisedName.setText("");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the device has gone and the last outcome is a disconnect, Save
                            // only shows a toast and leaves the dialog open.
                            if (bleDevice == null) {
                                if (connectionResponse != null && connectionResponse.getStatus().equals(Constants.DISCONNECTED)) {
                                    AppUtility.showToast(fragmentActivity, "device is disconnected");
                                    return;
                                }
                            }
                            // Marks a save attempt for the dismiss listener below before the name
                            // and variant are validated.
                            isSaving = true;
                            String devicePersonalisedName = txtDevicePersonalisedName.getText().toString().trim();
                            if (devicePersonalisedName.isEmpty()) {
                                txtDevicePersonalisedName.setError("Required");
                            } else {
                                // A name alone is not enough; a colour variant must also be chosen
                                // through onVariationClick.
                                if (variationId.isEmpty()) {
                                    AppUtility.showToast(fragmentActivity, "Please select color variant");
                                } else {
                                    // Dismissing here fires the dismiss listener, which opens the
                                    // progress dialog because isSaving is already true.
                                    acceptDeviceNameDialog.dismiss();
                                    // A fresh AerDevice per save; the response handlers in
                                    // subscribeForDecoding fill in its UID, status and firmware
                                    // version later.
                                    aerDevice=new AerDevice();
                                    if (!variationId.isEmpty()) {
                                        aerDevice.setVariantId(variationId);
                                    }

                                    aerDevice.setDeviceName(bleDevice.getName());
                                    aerDevice.setMacAddress(bleDevice.getAddress());
                                    aerDevice.setDevicePersonalisedName(devicePersonalisedName);
                                    aerDevice.setUserId(appSharedPreferences.getUserId());
                                    aerDevice.setCreatedAt(AppUtility.getCurrentDateTime());
                                    // New records start with the "Add" sync action and a full
                                    // refill level of 100.
                                    aerDevice.setSyncAction("Add");
                                    aerDevice.setRefillLevel(100);
                                    tvMessage.setText(getString(R.string.setting_up_device));

                                    // Sends command 152; when its acknowledged response with
                                    // message ID 152 arrives, subscribeForDecoding calls
                                    // performNextAction(159), which starts the chain of remaining
                                    // commands.
                                    cwdEncodingClient.setTime(152, cwdBleClient);
                                }
                            }
                        }
                    });
                    // Every path that ends configuration dismisses this dialog, so success,
                    // failure and error all reset isSaving and return to HomeFragment here.
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isSaving = false;
                            changeFragment(new HomeFragment());
                        }
                    });
                    // Opens the progress dialog only after a Save; cancelling the naming dialog
                    // any other way leaves the screen as it is.
                    acceptDeviceNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if (isSaving) {
                                progressDialog.show();
                            }
                        }
                    });

                    acceptDeviceNameDialog.show();
                }
            }
        }

    }

    /**
     * this methods handles the commands are sent across to matic device in a sequential manner
     */

    private void performNextAction(int command) {
        // Each numbered step posts its command 4000 ms later on a Handler bound to the current
        // thread; the same number is what subscribeForDecoding matches against the response's
        // message ID to pick the following step.
        Log.d(TAG, "Current command " + command);
        if (command == 159) {
            new Handler().postDelayed(() -> {
                Log.e(TAG, "GET UID");
                tvMessage.setText(getString(R.string.configuring_device));
                cwdEncodingClient.getUniqueID(159, cwdBleClient);
            }, 4000);
        }

        if (command == 160) {
            new Handler().postDelayed(() -> {
                Log.e(TAG,"SET UID");
                Log.e("device uid", uniqueIDGlobal+"");

                // Runs only when the device reported no usable ID (1 or less). For example, with
                // uniqueIDGlobal 0 a new ID is taken from the current time in milliseconds, stored
                // on aerDevice and written to the device as command 160.
                if(uniqueIDGlobal <= 1) {
                    long uniqueUID = System.currentTimeMillis();

                    aerDevice.setDeviceUID(uniqueUID);
                    Log.d(TAG, "SET UID");

                    cwdEncodingClient.setUniqueID(160, uniqueUID, cwdBleClient);
                }
            }, 4000);
        }
        // Requests the device status; its response, message 157, fills aerDevice and then calls
        // performNextAction(0).
        if (command == 157) {
            new Handler().postDelayed(() -> {

                Log.e(TAG,"FETCH STATUS");

                cwdEncodingClient.fetchStatus(157, cwdBleClient);
            }, 4000);
        }

        // Command 0 is the final step. The firmware check runs only when the device-reported
        // battery value is at least 2700 and the phone's battery capacity is at least 30 percent;
        // for example, 2800 and 45 check for firmware, while 2600 closes the dialog after 4
        // seconds.
        if(command == 0) {
            // BATTERY_PROPERTY_CAPACITY gives the phone's remaining battery as a percentage.
            BatteryManager bm = (BatteryManager)getContext().getSystemService(Context.BATTERY_SERVICE);
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            if(aerDevice.getBatteryLevel() >= 2700 && batLevel >= 30) {
                checkForFirmwareUpdate();
            } else {
                Log.e(TAG, "CLOSING PROGRESS");
                tvMessage.setText(getString(R.string.almost_there));
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                },4000);
            }
        }
    }

    private void checkForFirmwareUpdate() {
        // Queries the firmware host with newOnly=1 and expects a JSON array in return; only its
        // first element is used.
        AndroidNetworking.get(getString(R.string.firmware_host) + "/json.php?cN=VENDOR&pN=MATIC&newOnly=1")
                .build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d((TAG), response.toString());
                try {
                    // An empty array makes getJSONObject(0) throw JSONException, which is caught
                    // below and closes the progress dialog.
                    JSONObject firmwareUpgradeDetail = response.getJSONObject(0);

                    // No update is applied when the entry lacks version or path, or when its
                    // version equals the one the device reported in the status response; the
                    // dialog then closes after 4 seconds.
                    if (!firmwareUpgradeDetail.has("version") || !firmwareUpgradeDetail.has("path")
                            || (aerDevice.getFirmwareVersion()).equals(firmwareUpgradeDetail.getString("version"))) {
                        tvMessage.setText(getString(R.string.almost_there));
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 4000);

                    } else {
                        // Detail and version are stored in preferences because
                        // prepareFirmwareUpdate and the OTA success callback read them back from
                        // there.
                        appSharedPreferences.setFirmwareDetail(firmwareUpgradeDetail.toString());
                        String firmwareVersion = firmwareUpgradeDetail.getString("version");
                        appSharedPreferences.setFirmwareVersion(firmwareVersion);
                        Log.d(TAG, firmwareUpgradeDetail.toString());
                        Log.d(TAG, appSharedPreferences.getFirmwareVersion());
                        Log.d(TAG, appSharedPreferences.getFirmwareDetail());
                        prepareFirmwareUpdate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                // On a network error the dialog closes at once, which also returns the user to
                // HomeFragment.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, anError.toString());
            }
        });
    }

    private void prepareFirmwareUpdate() {
        // Reads back the detail stored by checkForFirmwareUpdate; a missing path or checksum key
        // throws JSONException and closes the progress dialog.
        String firmwareUpgradeDetail = appSharedPreferences.getFirmwareDetail();
        try {
            JSONObject jsonObject = new JSONObject(firmwareUpgradeDetail);
            String firmwarePath = jsonObject.getString("path");
            String checksum = jsonObject.getString("checksum");
            Log.d(TAG, firmwarePath);
            // The file name is the last path segment; "/files/image.bin" gives "image.bin". split
            // drops trailing empty strings, so a path ending in "/" still yields its last
            // non-empty segment.
            String splitSlashes[] = firmwarePath.split("/");
            String firmwareFileName = splitSlashes[splitSlashes.length - 1];
            downloadAndApplyFirmware(firmwarePath, checksum, firmwareFileName);
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void downloadAndApplyFirmware(String firmwarePath, String checksum, String firmwareFileName) {
        ContextWrapper cw = new ContextWrapper(fragmentActivity.getApplicationContext());
        // Firmware files are kept in an app-private directory, so an earlier download can be
        // reused on a later provisioning.
        File directory = cw.getDir("binaries", Context.MODE_PRIVATE);
        File maticfirmwareImage = new File(directory.getAbsoluteFile() + File.separator + firmwareFileName);
        // A cached file is reused only if it exists and its checksum still matches; otherwise it
        // is downloaded again from the host joined with the path.
        if (!maticfirmwareImage.exists() || !isChecksumVerified(maticfirmwareImage.getAbsolutePath(), checksum)) {
            Log.d(TAG, maticfirmwareImage.getAbsolutePath() + " does not exists or does not match");
            Log.d(TAG, directory.getAbsolutePath());
            // Re-shows the progress dialog in case it was closed, since the download can take a
            // while.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            AndroidNetworking.download(getString(R.string.firmware_host) + firmwarePath, directory.getAbsolutePath(), firmwareFileName)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // confirm file checksum
                            if (isChecksumVerified(maticfirmwareImage.getAbsolutePath(), checksum)) {
                                maticImage = AppUtility.readBytesFromFile(maticfirmwareImage.getAbsolutePath());
                                performBleFirmwareUpgrade(maticImage, aerDevice);
                                Log.d(TAG, "Checksum is matching");
                            } else {
                                Log.e(TAG, "Checksum is not matching");
                                maticfirmwareImage.delete();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A failed download closes the dialog and logs the error body.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Log.e(TAG, String.valueOf(anError.getErrorBody()));
                        }
                    });
        } else {
            // A cached file whose checksum matches skips the download and goes straight to the OTA
            // upgrade.
            maticImage = AppUtility.readBytesFromFile(maticfirmwareImage.getAbsolutePath());
            performBleFirmwareUpgrade(maticImage, aerDevice);
            Log.d(TAG, maticfirmwareImage.getAbsolutePath() + " exists");
        }
    }

    /**
     * Compares the expected checksum with AppUtility.md5 of the file content using exact,
     * case-sensitive String.equals; a missing file or read error returns false, which makes
     * downloadAndApplyFirmware download the file again.
     */
    private boolean isChecksumVerified(String filepath, String checksum) {
        String original = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            original = AppUtility.md5(fis);
            fis.close();
            Log.d(TAG, original);
            return checksum.equals(original);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On success the version saved in preferences is copied to the device record and persisted
     * before the dialog closes; on failure the dialog just closes, and either way the dismiss
     * listener returns home.
     */
    private void performBleFirmwareUpgrade(byte[] maticfirmwareImage, AerDevice aerDevice) {
        cwdBleClient.performFirmwareUpgrade(maticfirmwareImage, new CwdBleClient.OtaStateCallback() {
            @Override
            public void onOtaSuccess() {
                Log.d(TAG,"after ota success "+appSharedPreferences.getFirmwareVersion());
                Log.d(TAG,"after ota device "+aerDevice.getDeviceUIDString());
                aerDevice.setFirmwareVersion(appSharedPreferences.getFirmwareVersion());
                Log.d(TAG,"after ota device firmware "+aerDevice.getFirmwareVersion());
                deviceRepository.updateDevice(aerDevice);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onOtaProgress(int progress) {
                // The message changes only when the reported progress is exactly 75; runOnUiThread
                // is used because the TextView must be changed on the main thread.
                if (progress == 75) {
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMessage.setText(getString(R.string.almost_there));
                        }
                    });
                }
            }

            @Override
            public void onOtaFailure() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    /**
     * this methods displays a generic dialog
     *
     * @param message
     */
    private void showGenericDialog(String message) {
        // Not cancelable, so the user must dismiss it explicitly, and that dismissal navigates to
        // HomeFragment.
        Dialog dialog = appDialogs.getGenericDialog(message);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(dialogInterface -> {
            changeFragment(new HomeFragment());
        });
        dialog.show();
    }

    /**
     * for interactivity
     *
     * @param position
     */
    private void callbackAfterAdd(int position) {
        // Starts the profile job, clears the chosen variant and removes the stored device's row.
        // notifyItemRangeChanged rebinds the rows that shifted up; with 3 rows and position 1
        // removed, the list size becomes 2 and rows from position 1 onward are rebound.
        new AppJobsManager(getContext()).runAddSmmProfileJob();
        variationId = "";
        aerDevices.remove(position);
        bluetoothDevicesFoundAdapter.notifyItemRemoved(position);
        bluetoothDevicesFoundAdapter.notifyItemRangeChanged(position, aerDevices.size());
    }

    /**
     * this method returns the list of GATT services available
     *
     * @param position
     */
    private void retrieveGATT(int position) {
        // Without a connected device the characteristic lookup is skipped and only a log entry is
        // written.
        if (bleDevice != null) {
            cwdBleClient.getGATTCharacteristicsUUID(bleDevice, cwdBluetoothGattCharacteristicList -> {
                Log.e("GATT Size", cwdBluetoothGattCharacteristicList.size() + "");
                if (cwdBluetoothGattCharacteristicList.size() > 0) {
                    for (int i = 0; i < cwdBluetoothGattCharacteristicList.size(); i++) {
                        Log.d("UUID: ", cwdBluetoothGattCharacteristicList.get(i).getUuid() + "");
                        //reading and decoding appliance response
                        if (cwdBluetoothGattCharacteristicList.get(i).getUuid().equals(Constants.RESPONSE_UUID)) {
                            subscribeForDecoding(position);
                            break;
                        } else {
                            Log.d("UUID Match", "Response uuid not matched");
                        }
                    }
                    // The MTU request goes out whenever any characteristic was found, whether or
                    // not the response UUID matched; an empty list skips it.
                    requestMTUSize(185);
                }
            });
        } else {
            Log.e("Ble Device", "device is null");
        }
    }

    public void requestMTUSize(int mtuVal) {
        cwdBleClient.requestMtuSizeChange(mtuVal, new CwdBleClient.MtuChangeCallback() {
            @Override
            public void onMtuSizeChanged(int newMtuSize) {
                // The negotiated size is only logged; nothing here depends on it.
                Log.e(TAG, "New MTU size: " + newMtuSize);
            }
        });
    }

    /**
     * this method subscribes to matic device's responses and handles the decoded data
     *
     * @param position
     */
    private void subscribeForDecoding(int position) {
        cwdDecodingClient.fetchResponse(cwdBleClient, new CwdDecodingClient.DecodedDataCallback() {
            @Override
            public void onDecodedDataAvailable(Response response) {

                // Only responses with acknowledgement 200 and a non-zero message ID drive the
                // flow; a null response is logged, and anything else is ignored.
                if (response != null) {
                    if (response.getAcknowledgement() == 200) {
                        if (response.getMessageID() != 0) {
                            Log.e(TAG, "res ack " + response.getAcknowledgement());
                            Log.e(TAG, "res msg " + response.getMessageID());

                            // The set-time acknowledgement leads on to reading the device's unique
                            // ID.
                            if (response.getMessageID() == 152) {
                                Log.e("Fetch Response", "set time");
                                performNextAction(159);
                            }

                            // Computed for every acknowledged message, although only the status
                            // branch below uses it.
                            int sprayCount = AppUtility.getTotalSprayCount(response);

                            if (response.getMessageID() == 157) {
                                Log.e("Fetch Response", "fetch status");
                                Log.d("res spray count", "" + sprayCount);
                                Log.d("res battery status", "" + response.getBatteryStatus());
                                Log.d("res firmware", "" + response.getFirmwareVersion());
                                Log.d("res current status", "" + response.getCurrentStatus());

                                // total spray count
                                if (sprayCount > 0) {
                                    aerDevice.setSprayCount(sprayCount);
                                    aerDevice.setRefillLevel(AppUtility.getRefillPercentage(sprayCount));
                                }

                                // device current status
                                if (response.getCurrentStatus() > 0) {
                                    aerDevice.setCurrentStatus(response.getCurrentStatus());
                                }

                                // spray now counts
                                if (response.getSprayNowCountIntervalZero() > 0) {
                                    aerDevice.setSprayNowCountIntervalZero(response.getSprayNowCountIntervalZero());
                                }
                                if (response.getSprayNowCountIntervalTen() > 0) {
                                    aerDevice.setSprayNowCountIntervalTen(response.getSprayNowCountIntervalTen());
                                }
                                if (response.getSprayNowCountIntervalTwenty() > 0) {
                                    aerDevice.setSprayNowCountIntervalTwenty(response.getSprayNowCountIntervalTwenty());
                                }
                                if (response.getSprayNowCountIntervalForty() > 0) {
                                    aerDevice.setSprayNowCountIntervalForty(response.getSprayNowCountIntervalForty());
                                }

                                // scheduled spray counts
                                if (response.getScheduleCountIntervalTen() > 0) {
                                    aerDevice.setScheduleCountIntervalTen(response.getScheduleCountIntervalTen());
                                }
                                if (response.getScheduleCountIntervalTwenty() > 0) {
                                    aerDevice.setScheduleCountIntervalTwenty(response.getScheduleCountIntervalTwenty());
                                }
                                if (response.getScheduleCountIntervalForty() > 0) {
                                    aerDevice.setScheduleCountIntervalForty(response.getScheduleCountIntervalForty());
                                }

                                // button press schedule counts
                                if (response.getButtonPressCountIntervalTen() > 0) {
                                    aerDevice.setButtonPressCountIntervalTen(response.getButtonPressCountIntervalTen());
                                }
                                if (response.getButtonPressCountIntervalTwenty() > 0) {
                                    aerDevice.setButtonPressCountIntervalTwenty(response.getButtonPressCountIntervalTwenty());
                                }
                                if (response.getButtonPressCountIntervalForty() > 0) {
                                    aerDevice.setButtonPressCountIntervalForty(response.getButtonPressCountIntervalForty());
                                }

                                // current device interval
                                if (response.getCurrentStatus() > 0) {
                                    // The interval is derived from the whole response, but only
                                    // when a positive current status was reported.
                                    aerDevice.setDeviceInterval(AppUtility.getCurrentDeviceInterval(response));
                                }

                                // device battery level
                                if (response.getBatteryStatus() > 0) {
                                    aerDevice.setBatteryLevel(response.getBatteryStatus());
                                }

                                if (response.getFirmwareVersion() != null && !response.getFirmwareVersion().isEmpty()) {
                                    aerDevice.setFirmwareVersion(response.getFirmwareVersion());
                                }

                                // The record added in the UID branches is updated with the status
                                // values and the MAC address, then command 0 ends the sequence.
                                aerDevice.setSyncedAt(AppUtility.getCurrentDateTime());
                                aerDevice.setMacAddress(bleDevice.getAddress());
                                deviceRepository.updateDevice(aerDevice);

                                performNextAction(0);

                            }
                            if (response.getMessageID() == 159) {
                                Log.e("Get Unique ID", response.getUniqueID() + "");
                                uniqueIDGlobal = response.getUniqueID();

                                // An ID above 1 means the device already has one: it is adopted,
                                // the device record is added, the row is removed and the status is
                                // fetched next. Otherwise command 160 writes a new ID.
                                if (uniqueIDGlobal > 1) {
                                    aerDevice.setMacAddress(bleDevice.getAddress());
                                    aerDevice.setDeviceUID(uniqueIDGlobal);
                                    deviceRepository.addDevice(aerDevice);
                                    callbackAfterAdd(position);
                                    performNextAction(157);
                                } else {
                                    performNextAction(160);
                                }
                            }
                            // The acknowledgement of command 160 means the ID generated in
                            // performNextAction, already on aerDevice, was written; the record is
                            // added before the status step, whose branch calls updateDevice for
                            // it.
                            if (response.getMessageID() == 160) {
                                Log.e("model uid", "" + aerDevice.getDeviceUID());
                                aerDevice.setMacAddress(bleDevice.getAddress());
                                deviceRepository.addDevice(aerDevice);
                                callbackAfterAdd(position);
                                performNextAction(157);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "no response");
                }
            }

            @Override
            public void onDecodeError(String errorMessage) {
                Log.e(getClass().getSimpleName(), "Decoding Error" + errorMessage);
            }
        });
    }

    /**
     * this methods is responsible for showing guided tour of dialog
     *
     * @param view
     */
    private void startGuidedTour(View view) {
        // Bound to the main Looper, so the spotlight starts on the UI thread 400 ms later, and
        // only if the fragment is still added to its activity.
        final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Execution after the delay
                if (isAdded() && fragmentActivity != null) {
                    AppUtility.getSpotlightSequenceInstance(fragmentActivity)
                            .addSpotlight(view, getString(R.string.provision_device), getString(R.string.personalise_your_device_description), "txtDevicePersonalisedName")
                            .startSequence();
                }
            }
        }, 400);
    }

    /**
     * this methods changes an existed fragment with another new fragment
     *
     * @param genericFragment
     */
    private void changeFragment(Fragment genericFragment) {
        // Replaces the content frame with a fade and adds the change to the back stack, so Back
        // returns to this screen.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.content_frame, genericFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * this methods keeps track of matic+ variation selection
     * @param position
     * @param variation
     */
    @Override
    public void onVariationClick(int position, AerDeviceVariant variation) {
        // Shows the chosen variant's name in the naming dialog and stores its ID, which Save
        // requires and copies onto the new device record.
        TextView tvColorName = acceptDeviceNameDialog.findViewById(R.id.tvColorName);
        tvColorName.setText(variation.getVariantName());
        variationId = variation.getVariantId();
    }


    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up by reflection because it is not part of the public
            // BluetoothDevice API; any exception is only printed, so a failed unbond never stops
            // the disconnect handling.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
