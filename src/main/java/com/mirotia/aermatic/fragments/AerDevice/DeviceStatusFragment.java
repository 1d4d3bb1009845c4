/*
 * Edits one schedule for a device and sends the device all its active schedules over Bluetooth LE.
 * Setup runs as a chain: enable Bluetooth, check coarse-location permission, check the GPS
 * provider, connect, find the response characteristic, subscribe to decoded replies and request an
 * MTU. Decoded replies refresh the shared aerDevice and its stored row, and a reply to the
 * schedule write either goes back or offers another schedule, depending on formAction. Saving
 * checks the form against stored schedules, stores it, then sends a remove request and, a second
 * later, the rebuilt list, with schedules that cross midnight split in two.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdtranscoderlibrary.CwdDecodingClient;
import com.bravelor.cwdtranscoderlibrary.CwdEncodingClient;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.bravelor.cwdtranscoderlibrary.model.Schedule;
import com.bravelor.cwdtranscoderlibrary.model.Week;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.databinding.FragmentDeviceStatusBinding;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.helpers.AppBluetoothPermissionsManager;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.helpers.Constants;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;
import com.mirotia.aermatic.models.WeekDays;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceStatusFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Limits the location rationale dialog to one showing per fragment instance; once it is true,
     * a later checkPermission call that still needs a rationale shows nothing and does not request
     * the permission.
     */
    boolean isAskedPermission = false;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Holds both the device and the schedule shown in the layout; saveSchedule and the validation
     * queries read the schedule back through it, so click handlers set it again after each change
     * to aerDeviceSchedule.
     */
    FragmentDeviceStatusBinding binding;
    FragmentActivity fragmentActivity;
    ScheduleRepository scheduleRepository;
    DeviceRepository deviceRepository;

    private BluetoothAdapter bluetoothAdapter;
    private CwdBleClient cwdBleClient;
    private CwdEncodingClient cwdEncodingClient;
    private CwdDecodingClient cwdDecodingClient;
    /**
     * Set from the stored MAC address in initBleApi, replaced by the connected device on success
     * and set to null on disconnect or on the 30 second timeout; saveSchedule and fetchStatus do
     * nothing useful while it is null.
     */
    private BluetoothDevice bleDevice;
    /**
     * Shown while connecting; its dismissal, for any reason, queues a status fetch three seconds
     * later (see onViewCreated).
     */
    Dialog progressDialog;
    /**
     * Built from the same factory as progressDialog but relabelled in onCreate; it stays up while
     * a save is sent and closes on the next accepted reply or when no GATT characteristics are
     * found.
     */
    Dialog savingProgressDialog;
    private SingleDateAndTimePickerDialog dateTimePicker;
    private AppBluetoothPermissionsManager bluetoothPermissionsManager;
    /**
     * Either "add" or "edit"; it becomes "edit" when the fragment is opened with a schedule
     * argument, and saveSchedule resets it before sending, so the reply with message id 160 can
     * decide between going back and offering a new schedule.
     */
    private String formAction = "add";
    /**
     * Read from the fragment arguments and updated in place by decoded replies before being
     * written back through deviceRepository.
     */
    AerDevice aerDevice;
    TextView tvNotificationBadge;
    JobScheduler jobScheduler;
    AerDeviceSchedule aerDeviceSchedule;
    AppJobsManager appJobsManager;
    AppDialogs appDialogs;
    AppSharedPreferences appSharedPreferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentActivity = getActivity();
        fragmentManager = fragmentActivity.getSupportFragmentManager();
        appDialogs = new AppDialogs(getContext());
        progressDialog = appDialogs.progressDialog();
        savingProgressDialog = appDialogs.progressDialog();
        jobScheduler = (JobScheduler) fragmentActivity.getSystemService( Context.JOB_SCHEDULER_SERVICE );
        TextView tvMessage = savingProgressDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(R.string.saving);
        appJobsManager = new AppJobsManager(getContext());
        appSharedPreferences = new AppSharedPreferences(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(cwdBleClient != null) {
            cwdBleClient.destroyCwdBleClient();
        }
        if(dateTimePicker != null) {
            if(dateTimePicker.isDisplaying()) {
                dateTimePicker.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("on resume", "called");
        if(bleDevice != null) checkPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Log.d("onCreateView", "called");
        aerDevice = (AerDevice) getArguments().getSerializable("aerDevice");
        if(getArguments().getSerializable("aerDeviceSchedule") != null) {
            aerDeviceSchedule = (AerDeviceSchedule) getArguments().getSerializable("aerDeviceSchedule");
            formAction = "edit";
        }else {
            aerDeviceSchedule = new AerDeviceSchedule();
            aerDeviceSchedule.setFrequency(10);
            aerDeviceSchedule.setRepeatAllDays("false");
            aerDeviceSchedule.setStartTime(AppUtility.getNearestStartTime());
            aerDeviceSchedule.setEndTime(AppUtility.getNearestEndTime());

        }
        // Applied in both modes, so an edited schedule is always tied to the device shown on this
        // screen.
        aerDeviceSchedule.setDeviceMacId(aerDevice.getMacAddress());
        aerDeviceSchedule.setUserId(aerDevice.getUserId());

        // The binding has to exist before initBleApi, which reads the MAC address through
        // binding.getAerDevice().
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_device_status, container, false);
        binding.setAerDevice(aerDevice);
        binding.setAerDeviceSchedule(aerDeviceSchedule);
        Log.d("device id", ""+binding.getAerDevice().getDeviceId());
        Log.d("Schedule id", ""+binding.getAerDeviceSchedule().getScheduleId());
        deviceRepository = new DeviceRepository(fragmentActivity.getApplicationContext());
        scheduleRepository = new ScheduleRepository(fragmentActivity.getApplicationContext());
        bluetoothPermissionsManager = new AppBluetoothPermissionsManager(fragmentActivity);
        initBleApi();
        return binding.getRoot();
    }

    /**
     * Gets the remote device straight from the stored MAC address without scanning; if the adapter
     * is off it asks to enable it and the chain resumes in onActivityResult, otherwise it goes on
     * to the permission check.
     */
    private void initBleApi() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        cwdBleClient = new CwdBleClient();
        cwdBleClient.initializeCwdBleClient(fragmentActivity);
        cwdEncodingClient = new CwdEncodingClient();
        cwdDecodingClient = new CwdDecodingClient();
        // Attaches the device MAC address to Crashlytics crash reports as a custom key.
        FirebaseCrashlytics.getInstance().setCustomKey("BLE_MAC_Address", binding.getAerDevice().getMacAddress());
        bleDevice = bluetoothAdapter.getRemoteDevice(binding.getAerDevice().getMacAddress());
       if(!bluetoothAdapter.isEnabled()) {
           bluetoothPermissionsManager.enableBluetooth();
       }else {
          checkPermission();
       }
    }

    /**
     * Shows the error only when bleDevice is null, which the 30 second connection timeout sets
     * just before calling here; pressing OK leaves the screen.
     */
    private void showDisconnectionDialog() {
        if(bleDevice == null) {
            Dialog genericDialog = appDialogs.getGenericDialog(getString(R.string.unable_to_connect_device));
            Button btnOk = genericDialog.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(e -> {
                genericDialog.dismiss();
                fragmentActivity.onBackPressed();
            }
            );
            genericDialog.show();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        View actionLayout = menu.findItem(R.id.action_notification).getActionView();
        tvNotificationBadge = actionLayout.findViewById(R.id.tvNotificationBadge);
        if(appSharedPreferences.hasNotification()) tvNotificationBadge.setVisibility(View.VISIBLE);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("onViewCreated", "called");
        // Highlights the button for a frequency of 10, 20 or 40; any other stored value leaves no
        // button highlighted.
        if(binding.getAerDeviceSchedule().getFrequency() == 10) {
            setSelection(binding.btnScTenMin);
        }
       else if(binding.getAerDeviceSchedule().getFrequency() == 20) {
            setSelection(binding.btnScTwentyMin);
        }
        else if(binding.getAerDeviceSchedule().getFrequency() == 40) {
            setSelection(binding.btnScFortyMin);
        }
        Log.d("Battery Level", ""+binding.getAerDevice().getBatteryLevel());
        Log.d("Spray count", ""+binding.getAerDevice().getSprayCount());
        Log.d("Spray Percentage", ""+binding.getAerDevice().getRefillLevel());
        binding.btnScTenMin.setOnClickListener(this);
        binding.btnScTwentyMin.setOnClickListener(this);
        binding.btnScFortyMin.setOnClickListener(this);
        binding.tvStartTime.setOnClickListener(this);
        binding.tvEndTime.setOnClickListener(this);
        binding.btnSaveSchedule.setOnClickListener(this);
         // Days are stored as comma-separated indices with "0" for Sunday through "6" for
         // Saturday; for example "1,3,5" checks Monday, Wednesday and Friday.
         if(binding.getAerDeviceSchedule().getDays() != null) {
            String scDays = binding.getAerDeviceSchedule().getDays();
             Log.d("sc day indices", scDays);
            List<String> daysList = Arrays.asList(scDays.split(","));
            binding.btnSun.setChecked(daysList.contains("0"));
            binding.btnMon.setChecked(daysList.contains("1"));
            binding.btnTue.setChecked(daysList.contains("2"));
            binding.btnWed.setChecked(daysList.contains("3"));
            binding.btnThu.setChecked(daysList.contains("4"));
            binding.btnFri.setChecked(daysList.contains("5"));
            binding.btnSat.setChecked(daysList.contains("6"));
        }
        // Attached only after the days are restored, so restoring them does not run
        // toggleRepeatForAllDaysCheckbox and rewrite the repeat flag.
        binding.btnSun.setOnCheckedChangeListener(this);
        binding.btnMon.setOnCheckedChangeListener(this);
        binding.btnTue.setOnCheckedChangeListener(this);
        binding.btnWed.setOnCheckedChangeListener(this);
        binding.btnThu.setOnCheckedChangeListener(this);
        binding.btnFri.setOnCheckedChangeListener(this);
        binding.btnSat.setOnCheckedChangeListener(this);

        binding.checkRepeatForAll.setOnClickListener(this);

        // Every dismissal of the connecting dialog queues fetchStatus three seconds later; after a
        // timeout or a disconnect bleDevice is already null by then, so the fetch does nothing,
        // while after a connect it runs after the one second GATT lookup has been started.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           fetchStatus();
                        }
                    }, 3000);
            }
        });
    }


    private void changeFragment(Fragment fragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    //Connect to device
    private void connectToDevice() {
        Log.d("connection status", "connecting....");
        progressDialog.show();
        cwdBleClient.startBleConnection(bleDevice, true, new CwdBleClient.ConnectionCallback() {
            @Override
            public void onDeviceConnected(BluetoothDevice device, int status) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Replaces the handle built from the MAC address with the device the callback
                // reports, which retrieveGATTUUID, fetchStatus and saveSchedule then use.
                bleDevice = device;
                Log.d("connection status", "connected to " + bleDevice.getAddress());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retrieveGATTUUID(bleDevice);
                    }
                }, 1000);
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice bluetoothDevice, int status) {
               // Dismissing here also queues a status fetch, but bleDevice is null by the time it
               // runs, so nothing is sent.
               progressDialog.dismiss();
               bleDevice = null;
                Log.d("connection status", "disconnected from " + aerDevice.getDevicePersonalisedName());
            }
        });

        // Acts only if the connecting dialog is still showing after 30 seconds; a successful
        // connect dismisses it first, so the timer then does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    bleDevice = null;
                    showDisconnectionDialog();
                }
            }
        }, 30000);
    }

    /**
     * Last check before connecting; with the GPS provider off it asks the user to open location
     * settings instead of connecting.
     */
    public void checkLocationStatus() {
        LocationManager lm = (LocationManager) fragmentActivity.getSystemService(Context.LOCATION_SERVICE);

        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationAlertMessage();
        } else {
            Log.e("ControlDeviceFragment", "Location is enabled");
            connectToDevice();
        }
    }

    /**
     * Uses Constants.LOCATION_PERMISSION_REQUEST_CODE, the code matched in
     * onRequestPermissionsResult.
     */
    protected void requestLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(fragmentActivity, permissions, Constants.LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Three outcomes: already granted goes on to the location check, a needed rationale shows a
     * dialog whose OK button requests the permission, and otherwise the permission is requested
     * directly.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(fragmentActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setMessage(R.string.location_permission_beacon_scanning)
                        .setTitle(R.string.permission_required);
                builder.setPositiveButton("Ok", (di, index) -> {
                    di.dismiss();
                    requestLocationPermission();
                });

                AlertDialog dialog = builder.create();
                // The dialog is built each time but shown at most once; on later calls it is
                // discarded without being shown.
                if(!isAskedPermission) {
                    dialog.show();
                    isAskedPermission = true;
                }
            } else {
                requestLocationPermission();
            }
        } else {
            Log.e(fragmentActivity.getClass().getSimpleName(), "Location permission is granted");
            checkLocationStatus();
        }
    }

    /**
     * Not cancelable, so the user has to choose; "Yes" opens the system location settings and
     * onResume resumes the chain on return, while "No" only closes the dialog and no connection is
     * made.
     */
    private void showLocationAlertMessage() {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(fragmentActivity);
        builder.setMessage(R.string.location_permission_beacon_scanning)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    fragmentActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton("No", (dialog, id) -> {
                    dialog.cancel();
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("onRequestPermissions", "" + permissions);

        switch (requestCode) {
            case Constants.LOCATION_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.e("ControlDeviceFragment", "Permission has been granted by user");
                    checkLocationStatus();

                } else {
                    Log.e("ControlDeviceFragment", "Permission has been denied by user");
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("requestCode", ""+requestCode);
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
     * Subscribes for decoded replies once, at the first characteristic whose UUID equals
     * Constants.RESPONSE_UUID, and then requests an MTU of 185 whenever at least one
     * characteristic was found, matched or not.
     */
    private void retrieveGATTUUID(BluetoothDevice bleDevice) {
        if(bleDevice != null) {
            cwdBleClient.getGATTCharacteristicsUUID(bleDevice, gattCharacteristics -> {
                Log.e("GATT Size", ""+gattCharacteristics.size());
                if(gattCharacteristics.size() > 0 ) {
                     for(int i = 0; i < gattCharacteristics.size(); i++) {
                         if(gattCharacteristics.get(i).getUuid().equals(Constants.RESPONSE_UUID)) {
                             subscribeForDecoding();
                             break;
                         }else {
                             Log.d("UUID Match","Response uuid not matched");
                         }
                     }
                    requestMTUSize(185);
                }
                else{
                    // With no characteristics there is nothing to wait for, so a pending saving
                    // dialog is closed.
                    if(savingProgressDialog.isShowing()) savingProgressDialog.dismiss();
                }
            });
        }else {
            Log.d("Ble Device", "device is null");
        }
    }

    /**
     * The callback only logs the size the device agreed to; nothing else depends on it.
     */
    public void requestMTUSize(int mtuSize) {
        cwdBleClient.requestMtuSizeChange(mtuSize, new CwdBleClient.MtuChangeCallback() {
            @Override
            public void onMtuSizeChanged(int newMtuSize) {
                Log.e("Device status fragment", "New MTU size: " + newMtuSize);
            }
        });
    }

    /**
     * Sends a status request with message id 157 only while a device handle exists; replies come
     * back through the subscription made in subscribeForDecoding.
     */
    private void fetchStatus() {
        if(bleDevice != null) {
            Log.d("fetchStatus", "Called fetch status");
            cwdEncodingClient.fetchStatus(157, cwdBleClient);
        }
    }

    /**
     * Registers the single callback that handles every decoded reply; only replies with
     * acknowledgement 200 and a non-zero message id change state, and others are logged as
     * invalid.
     */
    private void subscribeForDecoding() {

        Log.d("subscribeForDecoding", "calling");
        cwdDecodingClient.fetchResponse(cwdBleClient, new CwdDecodingClient.DecodedDataCallback() {
            @Override
            public void onDecodedDataAvailable(Response response) {
                Log.d("message id", "Inside fetch response");
                if(response != null) {
                    int totalSprayCount = AppUtility.getTotalSprayCount(response);
                    Log.d("res ack", String.valueOf(response.getAcknowledgement()));
                    Log.d("res msg id", String.valueOf(response.getMessageID()));
                    Log.d("res battery", String.valueOf(response.getBatteryStatus()));
                    Log.d("res spray count ", String.valueOf(totalSprayCount));
                    Log.d("res firmware ", String.valueOf(response.getFirmwareVersion()));
                    if(response.getAcknowledgement() == 200 && response.getMessageID() != 0) {
                        // Any accepted reply closes both progress dialogs, including the saving
                        // dialog left open by removeAndReschedule.
                        if(progressDialog.isShowing()) progressDialog.dismiss();
                        if(savingProgressDialog.isShowing()) savingProgressDialog.dismiss();
                        // Replies to the status request with message id 157 refresh the current
                        // status and interval, and tell the time of the last sync.
                        if(response.getMessageID() == 157) {
                            aerDevice.setCurrentStatus(response.getCurrentStatus());
                            aerDevice.setDeviceInterval(AppUtility.getCurrentDeviceInterval(response));
                            aerDevice.setSyncedAt(AppUtility.getCurrentDateTime());

                        }
                        // A reply with message id 153 offers to add another schedule, without
                        // leaving the screen.
                        if(response.getMessageID() == 153) {
                            showCreateSchedulePopup();
                        }
                        response.getMessageID();
                        // The reply to setSchedules, which sends message id 160: an edited
                        // schedule returns to the previous screen, while a new one offers to add
                        // another.
                        if(response.getMessageID() == 160) {
                           if(formAction.equals("edit")) fragmentActivity.onBackPressed();
                           else showCreateSchedulePopup();
                        }
                        // Only a positive total replaces the stored spray count and refill level;
                        // for example a reply totalling 0 leaves the previous count of 120 and its
                        // refill percentage unchanged.
                        if(totalSprayCount > 0) {
                            if(aerDevice.getRefillResetAt() == null) {
                                totalSprayCount = totalSprayCount + 0;
                            }
                            aerDevice.setSprayCount(totalSprayCount);
                            aerDevice.setRefillLevel(AppUtility.getRefillPercentage(totalSprayCount));
                        }
                        // Each counter is copied only when the reply carries a positive value, so
                        // a zero field in a reply never wipes a stored count; for example a
                        // battery status of 0 keeps the earlier level, while 55 replaces it.
                        if(response.getSprayNowCountIntervalZero() > 0) aerDevice.setSprayNowCountIntervalZero(response.getSprayNowCountIntervalZero());
                        if(response.getSprayNowCountIntervalTen() > 0) aerDevice.setSprayNowCountIntervalTen(response.getSprayNowCountIntervalTen());
                        if(response.getSprayNowCountIntervalTwenty() > 0) aerDevice.setSprayNowCountIntervalTwenty(response.getSprayNowCountIntervalTwenty());
                        if(response.getSprayNowCountIntervalForty() > 0) aerDevice.setSprayNowCountIntervalForty(response.getSprayNowCountIntervalForty());

                        if(response.getScheduleCountIntervalTen() > 0) aerDevice.setScheduleCountIntervalTen(response.getScheduleCountIntervalTen());
                        if(response.getScheduleCountIntervalTwenty() > 0) aerDevice.setScheduleCountIntervalTwenty(response.getScheduleCountIntervalTwenty());
                        if(response.getScheduleCountIntervalForty() > 0) aerDevice.setScheduleCountIntervalForty(response.getScheduleCountIntervalForty());

                        if(response.getButtonPressCountIntervalTen() > 0) aerDevice.setButtonPressCountIntervalTen(response.getButtonPressCountIntervalTen());
                        if(response.getButtonPressCountIntervalTwenty() > 0) aerDevice.setButtonPressCountIntervalTwenty(response.getButtonPressCountIntervalTwenty());
                        if(response.getButtonPressCountIntervalForty() > 0) aerDevice.setButtonPressCountIntervalForty(response.getButtonPressCountIntervalForty());

                        if(response.getBatteryStatus() > 0)  aerDevice.setBatteryLevel(response.getBatteryStatus());
                        // Firmware is copied only when non-null and non-empty, for the same reason
                        // as the counters.
                        if(response.getFirmwareVersion() != null && !response.getFirmwareVersion().isEmpty())  aerDevice.setFirmwareVersion(response.getFirmwareVersion());

                        aerDevice.setDeviceId(binding.getAerDevice().getDeviceId());
                        // The sync action stays as stored (the add job may have run).
                        aerDevice.setSyncAction(deviceRepository.getDeviceById(aerDevice.getDeviceId()).getSyncAction());
                        // Rebinding refreshes the displayed status before the row is written with
                        // updateDevice.
                        binding.setAerDevice(aerDevice);

                        Log.d("before update", ""+aerDevice.getDeviceId());
                        deviceRepository.updateDevice(aerDevice);

                    }else {
                        Log.e("response", "invalid response or message id");
                    }
                }
            }

            @Override
            public void onDecodeError(String errorMessage) {
                Log.e("Decoding error", errorMessage);
            }
        });
    }

    /**
     * Builds a bottom-sheet picker showing hours, minutes in 5 minute steps and AM/PM only,
     * preselected from the bound start or end time depending on which TextView was tapped; it is
     * kept in a field so onDestroyView can close it.
     */
    private void showTimePicker(TextView display, String title) {
         dateTimePicker = new SingleDateAndTimePickerDialog.Builder(getContext())
                .bottomSheet()
                .curved()
                .minutesStep(5)
                .displayMinutes(true)
                .displayHours(true)
                .displayDays(false)
                .displayMonth(false)
                .displayYears(false)
                .displayDaysOfMonth(false)
                .displayAmPm(true)
                .title(title)
                .mainColor(fragmentActivity.getApplicationContext().getResources().getColor(R.color.colorBlueDark))
                .titleTextColor(fragmentActivity.getApplicationContext().getResources().getColor(R.color.colorBlueDark))
                .displayListener(picker -> {
                    if(display == binding.tvStartTime) {
                        picker.setDefaultDate(AppUtility.convertTimeToDate(binding.getAerDeviceSchedule().getStartTime()));
                    }else if(display == binding.tvEndTime) {
                        picker.setDefaultDate(AppUtility.convertTimeToDate(binding.getAerDeviceSchedule().getEndTime()));
                    }
                })
                .listener(date -> {
                    // Seconds are zeroed and the value is formatted as 24-hour "HH:mm:ss", the
                    // form makeScheduleData and the repository queries parse; for example 9:35 PM
                    // becomes "21:35:00".
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.set(Calendar.SECOND, 0);
                    SimpleDateFormat simpleDate =  new SimpleDateFormat("HH:mm:ss");
                    String time = simpleDate.format(calendar.getTime());
                    Log.e("timepicker", time);
                    Log.e("current time", AppUtility.getCurrentDateTime().toString());

                    // The title, not the tapped view, picks the field: only the start time title
                    // writes the start time, and any other title writes the end time.
                    if(title.equals(getString(R.string.start_time))) {
                        aerDeviceSchedule.setStartTime(time);
                    }else {
                        aerDeviceSchedule.setEndTime(time);
                    }

                    binding.setAerDeviceSchedule(aerDeviceSchedule);
                })
                .build();
         dateTimePicker.display();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStartTime:
                showTimePicker(binding.tvStartTime, getString(R.string.start_time));
                break;
            case R.id.tvEndTime:
                showTimePicker(binding.tvEndTime, getString(R.string.end_time));
                break;
            case R.id.btnSaveSchedule:
                saveSchedule();
                break;
            // Each frequency button stores its value, rebinds, then clears all three highlights
            // before highlighting itself, since setSelection never clears the others.
            case R.id.btnScTenMin:
                aerDeviceSchedule.setFrequency(10);
                binding.setAerDeviceSchedule(aerDeviceSchedule);
                clearSelections();
                setSelection(binding.btnScTenMin);
                break;
            case R.id.btnScTwentyMin:
                aerDeviceSchedule.setFrequency(20);
                binding.setAerDeviceSchedule(aerDeviceSchedule);
                clearSelections();
                setSelection(binding.btnScTwentyMin);
                break;
            case R.id.btnScFortyMin:
                aerDeviceSchedule.setFrequency(40);
                binding.setAerDeviceSchedule(aerDeviceSchedule);
                clearSelections();
                setSelection(binding.btnScFortyMin);
                break;
            case R.id.checkRepeatForAll:
                // The checkbox state is read before the days change; each setChecked on a day
                // fires onCheckedChanged, which may briefly uncheck the box, but once the last day
                // is set the recomputed state matches this value again.
                boolean checked = binding.checkRepeatForAll.isChecked();
                binding.btnMon.setChecked(checked);
                binding.btnTue.setChecked(checked);
                binding.btnWed.setChecked(checked);
                binding.btnThu.setChecked(checked);
                binding.btnFri.setChecked(checked);
                binding.btnSat.setChecked(checked);
                binding.btnSun.setChecked(checked);
                aerDeviceSchedule.setRepeatAllDays(String.valueOf(checked));
                binding.setAerDeviceSchedule(aerDeviceSchedule);
                break;
            default:
                break;
        }
    }
    /**
     * Needs a device handle and at least one selected day; it fills the schedule from the form,
     * checks it against stored schedules in a fixed order showing the first error found, and only
     * if every check passes stores it and sends all active schedules.
     */
    private void saveSchedule() {
        if(bleDevice == null) {
            AppUtility.showToast(fragmentActivity,"device might be disconnected");
            Log.d("device status", "disconnected device schedule");
            return;
        }
        // The repeat flag is taken from the checkbox again at save time.
        aerDeviceSchedule.setRepeatAllDays(String.valueOf(binding.checkRepeatForAll.isChecked()));

        WeekDays currentSelectedDays = getSelectedDays();
        // Day indices go into the stored days string, while the lower-case day names are passed to
        // the repository queries to select the days checked for conflicts.
        List<String> selectedDaysIndex = currentSelectedDays.getDayIndex();
        List<String> selectedDaysColumns = currentSelectedDays.getDayNames();
        if(selectedDaysIndex.size() == 0) {
            appDialogs.getGenericDialog(getString(R.string.select_week_days)).show();
        }else {
            Log.d("days list", AppUtility.listToCommaSeparatedString(selectedDaysIndex));
            aerDeviceSchedule.setUserId(aerDevice.getUserId());
            // The device UID string becomes the schedule's device key, the same key
            // removeAndReschedule uses to load active schedules and the count query below uses.
            aerDeviceSchedule.setDeviceMacId(aerDevice.getDeviceUIDString());
            aerDeviceSchedule.setDays(AppUtility.listToCommaSeparatedString(selectedDaysIndex));
            // All seven day flags are written as "true" or "false", which the 24-hour split checks
            // rely on when they call equals on each one.
            aerDeviceSchedule.setSunday(String.valueOf(binding.btnSun.isChecked()));
            aerDeviceSchedule.setMonday(String.valueOf(binding.btnMon.isChecked()));
            aerDeviceSchedule.setTuesday(String.valueOf(binding.btnTue.isChecked()));
            aerDeviceSchedule.setWednesday(String.valueOf(binding.btnWed.isChecked()));
            aerDeviceSchedule.setThursday(String.valueOf(binding.btnThu.isChecked()));
            aerDeviceSchedule.setFriday(String.valueOf(binding.btnFri.isChecked()));
            aerDeviceSchedule.setSaturday(String.valueOf(binding.btnSat.isChecked()));
            binding.setAerDeviceSchedule(aerDeviceSchedule);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date mStartTime = null, mEndTime = null;
            try {
                mStartTime = sdf.parse(binding.getAerDeviceSchedule().getStartTime());
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.setTime(mStartTime);
                Date startTime = calendar.getTime();
                mEndTime = sdf.parse(binding.getAerDeviceSchedule().getEndTime());
                calendar.set(Calendar.SECOND, 0);
                calendar.setTime(mEndTime);
                Date endTime = calendar.getTime();
                // For example start "10:00:00", end "10:15:00" and frequency 20 give a difference
                // of 15, which the interval check below rejects.
                int diff = AppUtility.getMinuteDifference(startTime, endTime);
                Log.d("minute Diference", ""+diff);

                int maximumSchedulesReached = 0;
                //max schedules reached
                int schedulesCount = scheduleRepository.getSchedulesCountByDevice(binding.getAerDeviceSchedule().getDeviceMacId());
                if((schedulesCount == Constants.MAX_SCHEDULES && formAction.equals("add"))) {
                    maximumSchedulesReached = 1;
                }

                // All conflict queries run up front, before any branch below decides which error,
                // if any, to show.
                AerDeviceSchedule scheduleDuplicate = scheduleRepository.getScheduleDuplicates(binding.getAerDeviceSchedule(), selectedDaysColumns);
                //schedule exists within start and end time range
                AerDeviceSchedule scheduleExistsWithinRangeOfStartAndEndTime = scheduleRepository.hasExistingScheduleArround(binding.getAerDeviceSchedule(), selectedDaysColumns);
                //schedule exists with intermediate time range
                int scheduleExistsWithinStartAndEndTime = scheduleRepository.hasExistingSchedulesBetween(binding.getAerDeviceSchedule(), selectedDaysColumns);

                // schedule for the same start and end time and days
                AerDeviceSchedule scheduleByTimeAndDays = scheduleRepository.getScheduleByTimeAndDays(binding.getAerDeviceSchedule(), selectedDaysColumns);

                // schedule overlaps for same frequency at given time
                AerDeviceSchedule scheduleOverlapsForSameFrequencyAtGivenTime = scheduleRepository.getScheduleOverlapForTimeAndSameFrequency(binding.getAerDeviceSchedule(), selectedDaysColumns);
                // schedule overlaps before given start and end time and is of same frequency
                AerDeviceSchedule scheduleOverlapsBeforeGivenTimeAndFrequency = scheduleRepository.getScheduleOverlapBeforeTimeAndSameFrequency(binding.getAerDeviceSchedule(), selectedDaysColumns);

                // schedule overlaps for different frequency at given time
                AerDeviceSchedule scheduleOverlapsForDifferentFrequencyAtGivenTime = scheduleRepository.getScheduleOverlapForTimeAndDifferentFrequency(binding.getAerDeviceSchedule(), selectedDaysColumns);
                Log.e("TimeAndDifferentFreq", scheduleOverlapsForDifferentFrequencyAtGivenTime != null ? scheduleOverlapsForDifferentFrequencyAtGivenTime.getStartTime() : "null");
                // schedule overlaps before given start and end time and is of different frequency
                AerDeviceSchedule scheduleOverlapsBeforeGivenTimeAndDifferentFrequency = scheduleRepository.getScheduleOverlapBeforeTimeAndDifferentFrequency(binding.getAerDeviceSchedule(), selectedDaysColumns);

                Log.d("schedule duplicates", String.valueOf(scheduleDuplicate));

                // Order of checks: schedule limit, interval length, then each conflict query in
                // turn. For each query an active preset match shows the preset message, a custom
                // match shows the overlap message, and an inactive preset match lets the checks go
                // on.
                if(maximumSchedulesReached != 0) {
                    Dialog genericDialog = appDialogs.getGenericDialog(String.format(getString(R.string.schedule_max_limit), Constants.MAX_SCHEDULES));
                    genericDialog.show();
                }else if(diff < binding.getAerDeviceSchedule().getFrequency()) {
                    Dialog failedDialog = appDialogs.getGenericDialog(String.format(getString(R.string.invalid_interval), binding.getAerDeviceSchedule().getFrequency(), diff));
                    failedDialog.show();
                }else if (scheduleDuplicate != null && scheduleDuplicate.getScheduleType().equals("preset") && scheduleDuplicate.getScheduleActive().equals("true")) {
                      Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_preset_exists));
                        failedDialog.show();
                }else if (scheduleDuplicate != null && scheduleDuplicate.getScheduleType().equals("custom")) {
                     showScheduleOverlapErrorDialog();
                }
                else if(scheduleExistsWithinRangeOfStartAndEndTime != null && scheduleExistsWithinRangeOfStartAndEndTime.getScheduleType().equals("preset") && scheduleExistsWithinRangeOfStartAndEndTime.getScheduleActive().equals("true")) {
                    Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_preset_exists));
                    failedDialog.show();
                }else if(scheduleExistsWithinRangeOfStartAndEndTime != null && scheduleExistsWithinRangeOfStartAndEndTime.getScheduleType().equals("custom")) {
                    showScheduleOverlapErrorDialog();
                }else if(scheduleExistsWithinStartAndEndTime > 0) {
                    showScheduleOverlapErrorDialog();
                }
                else if(scheduleByTimeAndDays != null && scheduleByTimeAndDays.getScheduleType().equals("preset") && scheduleByTimeAndDays.getScheduleActive().equals("true")) {
                     Log.d("DeviceStatusFragment", scheduleByTimeAndDays.getScheduleType());
                     Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_preset_exists));
                    failedDialog.show();
                }else if(scheduleByTimeAndDays != null && scheduleByTimeAndDays.getScheduleType().equals("custom")) {
                    showScheduleOverlapErrorDialog();
                }
                else if(scheduleOverlapsBeforeGivenTimeAndFrequency != null && scheduleOverlapsBeforeGivenTimeAndFrequency.getScheduleType().equals("preset") && scheduleOverlapsBeforeGivenTimeAndFrequency.getScheduleActive().equals("true")) {
                    Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_preset_exists));
                    failedDialog.show();
                }else if(scheduleOverlapsBeforeGivenTimeAndFrequency != null && scheduleOverlapsBeforeGivenTimeAndFrequency.getScheduleType().equals("custom")) {
                    showScheduleOverlapErrorDialog();
                }
                else if(scheduleOverlapsForSameFrequencyAtGivenTime != null && scheduleOverlapsForSameFrequencyAtGivenTime.getScheduleType().equals("preset") && scheduleOverlapsForSameFrequencyAtGivenTime.getScheduleActive().equals("true")) {
                    Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_preset_exists));
                    failedDialog.show();
                }else if(scheduleOverlapsForSameFrequencyAtGivenTime != null && scheduleOverlapsForSameFrequencyAtGivenTime.getScheduleType().equals("custom")) {
                    showScheduleOverlapErrorDialog();
                }
               else if(scheduleOverlapsBeforeGivenTimeAndDifferentFrequency != null && scheduleOverlapsBeforeGivenTimeAndDifferentFrequency.getScheduleType().equals("preset") && scheduleOverlapsBeforeGivenTimeAndDifferentFrequency.getScheduleActive().equals("true")) {
                    Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_preset_exists));
                    failedDialog.show();
                }else if(scheduleOverlapsBeforeGivenTimeAndDifferentFrequency != null && scheduleOverlapsBeforeGivenTimeAndDifferentFrequency.getScheduleType().equals("custom")) {
                    showScheduleOverlapErrorDialog();
                }
                else if(scheduleOverlapsForDifferentFrequencyAtGivenTime != null && scheduleOverlapsForDifferentFrequencyAtGivenTime.getScheduleType().equals("preset") && scheduleOverlapsForDifferentFrequencyAtGivenTime.getScheduleActive().equals("true")) {
                    Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_preset_exists));
                    failedDialog.show();
                }else if(scheduleOverlapsForDifferentFrequencyAtGivenTime != null && scheduleOverlapsForDifferentFrequencyAtGivenTime.getScheduleType().equals("custom")) {
                    showScheduleOverlapErrorDialog();
                }
                else if(is24HrSchedule(binding.getAerDeviceSchedule()) && isOverlapping24HrsScheduleSplit(binding.getAerDeviceSchedule())) {
                    Log.d("Schedule Type", "24 hr");
                    showScheduleOverlapErrorDialog();
                }else {
                    Log.d("minute diff", ""+diff);
                    Log.d("Adding schedule", "Added");
                    // Set before branching so an update keeps "edit" and goes back on the 160
                    // reply, while the add branch switches to "add" so the reply offers another
                    // schedule.
                    formAction = "edit";
                    if(binding.getAerDeviceSchedule().getScheduleId() > 0) {
                        savingProgressDialog.show();
                        aerDeviceSchedule.setScheduleId(binding.getAerDeviceSchedule().getScheduleId());
                        binding.setAerDeviceSchedule(aerDeviceSchedule);
                        // The stored row is updated first, so the active-schedule query in
                        // removeAndReschedule already sees the new values.
                        scheduleRepository.updateSchedule(binding.getAerDeviceSchedule());
                        // make packets and send to device
                        removeAndReschedule();
                        Log.d("updating schedule", "true");
                    }else {
                        formAction = "add";
                        savingProgressDialog.show();
                        Log.e("Adding schedule", "Added");
                        // Stored before the add job runs and before removeAndReschedule reads all
                        // active schedules, so the new one is part of the list sent to the device.
                        scheduleRepository.addSchedule(binding.getAerDeviceSchedule());
                        appJobsManager.runAddScheduleJob();

                        // make packets and send to device
                        removeAndReschedule();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each outgoing schedule's times, interval and days to the debug log; nothing is sent
     * from here.
     */
    private void printSchedulesLog(ArrayList<Schedule> schedules) {
        for(Schedule s : schedules) {
            int index = schedules.indexOf(s);
            Log.d("schedule Timings " + index, "start time: " + s.getStartHour()+":"+s.getStartmin()+ " -- end time: " + s.getEndHour()+":"+s.getEndMin());
            Log.d("schedule interval "+index, ""+s.getInterval());
            Log.d("schedule Week "+index, "monday : " + s.getWeek().isMonday() +
                " tuesday: " + s.getWeek().isTuesday()+
                    " wednesday: " + s.getWeek().isWednesday()+
                " thursday: " + s.getWeek().isThursday()+
                " friday: " + s.getWeek().isFriday()+
                " saturday: " + s.getWeek().isSaturday()+
                " sunday: " + s.getWeek().isSunday());
        }
    }

    /**
     * Shared by every conflict with a custom schedule and by a failed 24-hour split check.
     */
    private void showScheduleOverlapErrorDialog() {
        Dialog failedDialog = appDialogs.getGenericDialog(getString(R.string.schedule_overlap_error));
        failedDialog.show();
    }

    /**
     * Decides, through AppUtility.hasPlusDaySchedule on the converted start and end times, whether
     * a schedule is treated as running past midnight; a true result sends it through the two-half
     * path in both validation and removeAndReschedule.
     */
    static boolean is24HrSchedule(AerDeviceSchedule aerDeviceSchedule) {
        return AppUtility.hasPlusDaySchedule(AppUtility.convertTimeToDate(aerDeviceSchedule.getStartTime()), AppUtility.convertTimeToDate(aerDeviceSchedule.getEndTime()));
    }

    /**
     * Splits the schedule at midnight into a part on the selected days and a part on the day after
     * each one, then returns true if either part conflicts; for example Friday 22:00 to 02:00
     * becomes Friday 22:00 to 24:00 and Saturday 00:00 to 02:00.
     */
    private boolean isOverlapping24HrsScheduleSplit(AerDeviceSchedule aerDeviceSchedule) {
        AerDeviceSchedule scheduleBeforeDay = new AerDeviceSchedule();
        AerDeviceSchedule scheduleAfterDay = new AerDeviceSchedule();

        List<String> selectedDaysBeforeMidnight = new ArrayList<>();
        List<String> selectedDaysAfterMidnight = new ArrayList<>();
        scheduleBeforeDay.setStartTime(aerDeviceSchedule.getStartTime());
        scheduleBeforeDay.setEndTime("24:00:00");
        scheduleBeforeDay.setFrequency(aerDeviceSchedule.getFrequency());
        scheduleBeforeDay.setDeviceMacId(aerDeviceSchedule.getDeviceMacId());
        scheduleBeforeDay.setUserId(aerDeviceSchedule.getUserId());

        // The queries compare times as text, so the half after midnight starts at "00:00:00".
        scheduleAfterDay.setStartTime("00:00:00");
        scheduleAfterDay.setEndTime(aerDeviceSchedule.getEndTime());
        scheduleAfterDay.setFrequency(aerDeviceSchedule.getFrequency());
        scheduleAfterDay.setDeviceMacId(aerDeviceSchedule.getDeviceMacId());
        scheduleAfterDay.setUserId(aerDeviceSchedule.getUserId());

        // Each selected day moves one day ahead for the part after midnight, and Saturday wraps
        // round to Sunday.
        if (aerDeviceSchedule.getSunday().equals("true")) {
            scheduleBeforeDay.setSunday("true");
            scheduleAfterDay.setMonday("true");
            selectedDaysBeforeMidnight.add("Sunday");
            selectedDaysAfterMidnight.add("Monday");
        }
        if (aerDeviceSchedule.getMonday().equals("true")) {
            scheduleBeforeDay.setMonday("true");
            scheduleAfterDay.setTuesday("true");
            selectedDaysBeforeMidnight.add("Monday");
            selectedDaysAfterMidnight.add("Tuesday");
        }
        if (aerDeviceSchedule.getTuesday().equals("true")) {
            scheduleBeforeDay.setTuesday("true");
            scheduleAfterDay.setWednesday("true");
            selectedDaysBeforeMidnight.add("Tuesday");
            selectedDaysAfterMidnight.add("Wednesday");
        }
        if (aerDeviceSchedule.getWednesday().equals("true")) {
            scheduleBeforeDay.setWednesday("true");
            scheduleAfterDay.setThursday("true");
            selectedDaysBeforeMidnight.add("Wednesday");
            selectedDaysAfterMidnight.add("Thursday");
        }
        if (aerDeviceSchedule.getThursday().equals("true")) {
            scheduleBeforeDay.setThursday("true");
            scheduleAfterDay.setFriday("true");
            selectedDaysBeforeMidnight.add("Thursday");
            selectedDaysAfterMidnight.add("Friday");
        }
        if (aerDeviceSchedule.getFriday().equals("true")) {
            scheduleBeforeDay.setFriday("true");
            scheduleAfterDay.setSaturday("true");
            selectedDaysBeforeMidnight.add("Friday");
            selectedDaysAfterMidnight.add("Saturday");
        }
        if (aerDeviceSchedule.getSaturday().equals("true")) {
            scheduleBeforeDay.setSaturday("true");
            scheduleAfterDay.setSunday("true");
            selectedDaysBeforeMidnight.add("Saturday");
            selectedDaysAfterMidnight.add("Sunday");
        }

        // Any conflict in either part counts as an overlap.
        if(!isSatisfyingAllScenarios(scheduleBeforeDay, selectedDaysBeforeMidnight) || !isSatisfyingAllScenarios(scheduleAfterDay, selectedDaysAfterMidnight)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false as soon as any of the eight queries finds a match; unlike the whole-range
     * checks in saveSchedule, it does not look at schedule type or active flag, so even an
     * inactive preset blocks the save.
     */
    private boolean isSatisfyingAllScenarios(AerDeviceSchedule aerDeviceSchedule, List<String> selectedDaysColumns) {
        AerDeviceSchedule scheduleDuplicate = scheduleRepository.getScheduleDuplicates(aerDeviceSchedule, selectedDaysColumns);
        //schedule exists within start and end time range
         AerDeviceSchedule scheduleExistsWithinRangeOfStartAndEndTime = scheduleRepository.hasExistingScheduleArround(aerDeviceSchedule, selectedDaysColumns);
        //schedule exists with intermediate time range
         int scheduleExistsWithinStartAndEndTime = scheduleRepository.hasExistingSchedulesBetween(aerDeviceSchedule, selectedDaysColumns);

        // schedule for the same start and end time and days
        AerDeviceSchedule scheduleByTimeAndDays = scheduleRepository.getScheduleByTimeAndDays(aerDeviceSchedule, selectedDaysColumns);

        // schedule overlaps for same frequency at given time
        AerDeviceSchedule scheduleOverlapsForSameFrequencyAtGivenTime = scheduleRepository.getScheduleOverlapForTimeAndSameFrequency(aerDeviceSchedule, selectedDaysColumns);
        // schedule overlaps before given start and end time and is of same frequency
        AerDeviceSchedule scheduleOverlapsBeforeGivenTimeAndFrequency = scheduleRepository.getScheduleOverlapBeforeTimeAndSameFrequency(aerDeviceSchedule, selectedDaysColumns);

        // schedule overlaps for different frequency at given time
        AerDeviceSchedule scheduleOverlapsForDifferentFrequencyAtGivenTime = scheduleRepository.getScheduleOverlapForTimeAndDifferentFrequency(aerDeviceSchedule, selectedDaysColumns);
        // schedule overlaps before given start and end time and is of different frequency
        AerDeviceSchedule scheduleOverlapsBeforeGivenTimeAndDifferentFrequency = scheduleRepository.getScheduleOverlapBeforeTimeAndDifferentFrequency(aerDeviceSchedule, selectedDaysColumns);

        if(scheduleDuplicate != null) {
            return false;
        }
        if(scheduleExistsWithinStartAndEndTime > 0) {
            return false;
        }
        if(scheduleExistsWithinRangeOfStartAndEndTime != null) {
            return false;
        }

        if(scheduleByTimeAndDays != null) {
            return false;
        }

        if(scheduleOverlapsForSameFrequencyAtGivenTime != null) {
            return false;
        }

        if(scheduleOverlapsBeforeGivenTimeAndFrequency != null) {
            return false;
        }

        if(scheduleOverlapsForDifferentFrequencyAtGivenTime != null) {
            return false;
        }

        if(scheduleOverlapsBeforeGivenTimeAndDifferentFrequency != null) {
            return false;
        }
        return true;
    }

    /**
     * Turns a schedule that runs past midnight into two device schedules with the same frequency;
     * for example Monday 21:00 to 01:00 at frequency 20 gives Monday 21:00 to 24:00 and Tuesday
     * 0:00 to 1:00.
     */
    static ArrayList<Schedule> make24HrScheduleSplit(AerDeviceSchedule aerDeviceSchedule) {
       ArrayList<Schedule> schedules = new ArrayList<>();
       AerDeviceSchedule scheduleBeforeDay = new AerDeviceSchedule();
       AerDeviceSchedule scheduleOnNextDay = new AerDeviceSchedule();
       scheduleBeforeDay.setStartTime(aerDeviceSchedule.getStartTime());
       // "24:00:00" parses leniently with SimpleDateFormat to hour 0 of the next day. So
       // makeScheduleData sends a start of 0:00 for the second half, and reads the first half's
       // end written "24:00:00" as hour 24, so that half runs up to midnight.
       scheduleBeforeDay.setEndTime("24:00:00");
       scheduleBeforeDay.setFrequency(aerDeviceSchedule.getFrequency());

       scheduleOnNextDay.setStartTime("24:00:00");
       scheduleOnNextDay.setEndTime(aerDeviceSchedule.getEndTime());
       scheduleOnNextDay.setFrequency(aerDeviceSchedule.getFrequency());
       // Only the "true" flags are copied to the two parts; days left unset are read as false by
       // makeScheduleData, since Boolean.valueOf gives false for null.
       if (aerDeviceSchedule.getSunday().equals("true")) {
           scheduleBeforeDay.setSunday("true");
           scheduleOnNextDay.setMonday("true");
       }
       if (aerDeviceSchedule.getMonday().equals("true")) {
           scheduleBeforeDay.setMonday("true");
           scheduleOnNextDay.setTuesday("true");
       }
       if (aerDeviceSchedule.getTuesday().equals("true")) {
           scheduleBeforeDay.setTuesday("true");
           scheduleOnNextDay.setWednesday("true");
       }
       if (aerDeviceSchedule.getWednesday().equals("true")) {
           scheduleBeforeDay.setWednesday("true");
           scheduleOnNextDay.setThursday("true");
       }
       if (aerDeviceSchedule.getThursday().equals("true")) {
           scheduleBeforeDay.setThursday("true");
           scheduleOnNextDay.setFriday("true");
       }
       if (aerDeviceSchedule.getFriday().equals("true")) {
           scheduleBeforeDay.setFriday("true");
           scheduleOnNextDay.setSaturday("true");
       }
       if (aerDeviceSchedule.getSaturday().equals("true")) {
           scheduleBeforeDay.setSaturday("true");
           scheduleOnNextDay.setSunday("true");
       }

       schedules.add(makeScheduleData(scheduleBeforeDay));
       schedules.add(makeScheduleData(scheduleOnNextDay));
       return schedules;
    }

    /**
     * Reuses the confirmation dialog layout, with its delete button acting as "Yes"; the dialog
     * cannot be cancelled, so the user either starts a fresh schedule or leaves the screen.
     */
    private void showCreateSchedulePopup() {
        Dialog dialog = appDialogs.getConfirmationDialog();
        dialog.setCancelable(false);
        TextView textView = dialog.findViewById(R.id.confirmationMessage);
        textView.setText(R.string.add_another_schedule);
        Button btnOk = dialog.findViewById(R.id.btnDelete);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnOk.setText(R.string.yes);
        btnCancel.setText(R.string.no);
        btnOk.setOnClickListener(v -> {
                    dialog.dismiss();
                    AerDeviceSchedule newSchedule = new AerDeviceSchedule();
                    newSchedule.setFrequency(10);
                    newSchedule.setRepeatAllDays("false");
                    newSchedule.setDeviceMacId(aerDevice.getMacAddress());
                    newSchedule.setUserId(aerDevice.getUserId());
                    newSchedule.setStartTime(AppUtility.getNearestStartTime());
                    newSchedule.setEndTime(AppUtility.getNearestEndTime());
                    newSchedule.setFrequency(10);
                    newSchedule.setDays("");
                    // The field is replaced before the days are unchecked, so the toggle callbacks
                    // fired by setChecked write the repeat flag onto the new schedule and not the
                    // saved one.
                    aerDeviceSchedule = newSchedule;
                    binding.setAerDeviceSchedule(newSchedule);
                    binding.btnSun.setChecked(false);
                    binding.btnMon.setChecked(false);
                    binding.btnTue.setChecked(false);
                    binding.btnWed.setChecked(false);
                    binding.btnThu.setChecked(false);
                    binding.btnFri.setChecked(false);
                    binding.btnSat.setChecked(false);

        }
        );

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            fragmentActivity.onBackPressed();
        });
        dialog.show();
    }

    private void resolveUpdatableSchedule(AerDeviceSchedule existingSchedule) {
        //combine days from existing activated schedule
        existingSchedule = prepareScheduleData(existingSchedule);
        existingSchedule.setFrequency(binding.getAerDeviceSchedule().getFrequency());
        binding.setAerDeviceSchedule(existingSchedule);
        scheduleRepository.updateSchedule(binding.getAerDeviceSchedule());
        removeAndReschedule();
    }

    private void resolveOverlapWithSameFrequencyAndTime(AerDeviceSchedule existingSchedule) {
        //combine days from existing activated schedule
       existingSchedule = prepareScheduleData(existingSchedule);
       existingSchedule.setFrequency(binding.getAerDeviceSchedule().getFrequency());
       existingSchedule.setEndTime(binding.getAerDeviceSchedule().getEndTime());
       binding.setAerDeviceSchedule(existingSchedule);
       scheduleRepository.updateSchedule(binding.getAerDeviceSchedule());
       removeAndReschedule();
    }
    private void resolveOverlapWithBeforeSameFrequencyAndTime(AerDeviceSchedule existingSchedule) {
        //combine days from existing activated schedule
        existingSchedule = prepareScheduleData(existingSchedule);
        existingSchedule.setFrequency(binding.getAerDeviceSchedule().getFrequency());
        existingSchedule.setStartTime(binding.getAerDeviceSchedule().getStartTime());
        binding.setAerDeviceSchedule(existingSchedule);
        scheduleRepository.updateSchedule(binding.getAerDeviceSchedule());
        removeAndReschedule();
    }

    private void resolveOverlapBeforeTimeAndDifferentFrequency(AerDeviceSchedule existingSchedule) {
        two_schedule:
        {
            existingSchedule = prepareScheduleData(existingSchedule);
            Date endTime = AppUtility.convertTimeToDate(existingSchedule.getEndTime());
            Date newScheduleEndTime = AppUtility.convertTimeToDate(binding.getAerDeviceSchedule().getEndTime());
            int timeDiff = AppUtility.getMinuteDifference(newScheduleEndTime, endTime);
            Log.d("min diff", timeDiff+"");
            AerDeviceSchedule currentSchedule = binding.getAerDeviceSchedule();
            WeekDays selectedDays = getSelectedDays();
            List<String> selectedDaysColumns = selectedDays.getDayIndex();
            currentSchedule.setDays(AppUtility.listToCommaSeparatedString(selectedDaysColumns));

            //update existing schedule
            if(timeDiff > existingSchedule.getFrequency()) { // is separate schedule
                existingSchedule.setStartTime(binding.getAerDeviceSchedule().getEndTime());
            }else {   //is continuation of current schedule
                currentSchedule.setEndTime(existingSchedule.getStartTime());
            }
            scheduleRepository.updateSchedule(existingSchedule);
            binding.setAerDeviceSchedule(currentSchedule);
            //add current schedule
            scheduleRepository.addSchedule(binding.getAerDeviceSchedule());
            appJobsManager.runAddScheduleJob();
            removeAndReschedule();
        }
    }

    private void resolveOverlapForTimeAndDifferentFrequency(AerDeviceSchedule existingSchedule) {
        two_schedule:
        {
            existingSchedule = prepareScheduleData(existingSchedule);
            Date existingStartTime = AppUtility.convertTimeToDate(existingSchedule.getStartTime());
            Date currentStartTime = AppUtility.convertTimeToDate(binding.getAerDeviceSchedule().getStartTime());
            int timeDiff = AppUtility.getMinuteDifference(existingStartTime, currentStartTime);
            Log.d("min diff", timeDiff+"");
            AerDeviceSchedule currentSchedule = binding.getAerDeviceSchedule();
            WeekDays selectedDays = getSelectedDays();
            List<String> selectedDaysColumns = selectedDays.getDayIndex();
            currentSchedule.setDays(AppUtility.listToCommaSeparatedString(selectedDaysColumns));

            //update existing schedule
            if(timeDiff > existingSchedule.getFrequency()) { // is separate schedule
               existingSchedule.setEndTime(binding.getAerDeviceSchedule().getStartTime());
            }else {   //is continuation of current schedule
               currentSchedule.setStartTime(existingSchedule.getEndTime());
            }
            scheduleRepository.updateSchedule(existingSchedule);
            binding.setAerDeviceSchedule(currentSchedule);
            //add current schedule
            scheduleRepository.addSchedule(binding.getAerDeviceSchedule());
            appJobsManager.runAddScheduleJob();
            removeAndReschedule();
        }

    }


    private AerDeviceSchedule prepareScheduleData( AerDeviceSchedule existingSchedule) {
        formAction = "edit";
        if(binding.getAerDeviceSchedule().getMonday().equals("true")) existingSchedule.setMonday(binding.getAerDeviceSchedule().getMonday());
        if(binding.getAerDeviceSchedule().getTuesday().equals("true")) existingSchedule.setTuesday(binding.getAerDeviceSchedule().getTuesday());
        if(binding.getAerDeviceSchedule().getWednesday().equals("true")) existingSchedule.setWednesday(binding.getAerDeviceSchedule().getWednesday());
        if(binding.getAerDeviceSchedule().getThursday().equals("true")) existingSchedule.setThursday(binding.getAerDeviceSchedule().getThursday());
        if(binding.getAerDeviceSchedule().getFriday().equals("true")) existingSchedule.setFriday(binding.getAerDeviceSchedule().getFriday());
        if(binding.getAerDeviceSchedule().getSaturday().equals("true")) existingSchedule.setSaturday(binding.getAerDeviceSchedule().getSaturday());
        if(binding.getAerDeviceSchedule().getSunday().equals("true")) existingSchedule.setSunday(binding.getAerDeviceSchedule().getSunday());

        //combine days of current and existing schedule
        List<String> existingDaysIndex = Arrays.asList(existingSchedule.getDays().split(","));
        List<String> daysFromInputForm = Arrays.asList(binding.getAerDeviceSchedule().getDays().split(","));
        Set<String> combinedDays = new HashSet<>(existingDaysIndex);
        combinedDays.addAll(daysFromInputForm);

        List<String> daysList = new ArrayList<>(combinedDays);
        Log.d("day combined", daysList.toString());
        String daysStringCombined = AppUtility.listToCommaSeparatedString(daysList);
        Log.d("day combined string", daysStringCombined);
        if(daysList.size() == 7) {
            existingSchedule.setRepeatAllDays("true");
        }else {
            existingSchedule.setRepeatAllDays("false");
        }
        existingSchedule.setDays(daysStringCombined);
        return existingSchedule;
    }

    /**
     * Reads the seven day toggles in Sunday-to-Saturday order into parallel lists of indices and
     * lower-case names; for example Monday and Friday give ["1","5"] and ["monday","friday"], and
     * no selection gives two empty lists.
     */
    private WeekDays getSelectedDays() {
        List<String> daysIndex = new ArrayList<>();
        List<String> daysList = new ArrayList<>();
        if (binding.btnSun.isChecked()) {
            daysIndex.add("0");
            daysList.add("sunday");
        }
        if (binding.btnMon.isChecked()) {
            daysIndex.add("1");
            daysList.add("monday");
        }
        if (binding.btnTue.isChecked()) {
            daysIndex.add("2");
            daysList.add("tuesday");
        }
        if (binding.btnWed.isChecked()) {
            daysIndex.add("3");
            daysList.add("wednesday");
        }
        if (binding.btnThu.isChecked()) {
            daysIndex.add("4");
            daysList.add("thursday");
        }
        if (binding.btnFri.isChecked()) {
            daysIndex.add("5");
            daysList.add("friday");
        }
        if (binding.btnSat.isChecked()) {
            daysIndex.add("6");
            daysList.add("saturday");
        }

        WeekDays selectedDays = new WeekDays(daysIndex, daysList);
        return selectedDays;
    }

    /**
     * Sends the device the full list of active schedules for this device, not only the one just
     * saved: a remove request with message id 158 first, then the list with message id 160 one
     * second later.
     */
    private void removeAndReschedule()
    {
        appJobsManager.runUpdateScheduleJob();
        // The dialog stays up until the next accepted reply in subscribeForDecoding closes it.
        if(!savingProgressDialog.isShowing()) savingProgressDialog.show();
        // Read only after the caller has stored the schedule, so the list reflects the latest
        // save.
        List<AerDeviceSchedule> activeSchedules = scheduleRepository.getAllActiveSchedulesByDevice(aerDevice.getDeviceUIDString());
        //set data and send to device
        ArrayList<Schedule> schedules = new ArrayList<>();
        // prepare schedule data to send to bleClient
        for (AerDeviceSchedule schedule : activeSchedules) {
            // Schedules that run past midnight add two entries, so the list sent can hold more
            // entries than there are stored schedules.
            if (is24HrSchedule(schedule)) {
                schedules.addAll(make24HrScheduleSplit(schedule));
            } else {
                Schedule data = makeScheduleData(schedule);
                schedules.add(data);
            }
        }
        printSchedulesLog(schedules);
        Log.d("confirmed", "true");
        cwdEncodingClient.removeSchedule(158, cwdBleClient);
        // Keeps the two writes one second apart; the dialog is shown again in case a reply to the
        // remove request closed it in between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!savingProgressDialog.isShowing()) savingProgressDialog.show();
                cwdEncodingClient.setSchedules(160, schedules, cwdBleClient);
            }
        }, 1000);

    }

    /**
     * Converts a stored schedule into the device form: start and end hour and minute, days in
     * Monday-to-Sunday order, and the frequency; for example "07:45:00" gives hour 7 and minute
     * 45, and a time that cannot be parsed gives null.
     */
    static Schedule makeScheduleData(AerDeviceSchedule schedule) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date mStartTime;
        Date mEndTime;
        try {
            mStartTime = sdf.parse(schedule.getStartTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mStartTime);
            // HOUR_OF_DAY gives 0 to 23, so a start of "24:00:00", which parses to midnight of the
            // following day, is sent as hour 0.
            int startTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
            int startTimeMinute = calendar.get(Calendar.MINUTE);

            //set end time hour and min
            mEndTime = sdf.parse(schedule.getEndTime());
            calendar.setTime(mEndTime);
            // "24:00:00" would otherwise read as hour 0, so an end at midnight is sent as 24:00 to
            // keep the first half of a split after its start.
            int endTimeHour = schedule.getEndTime().equals("24:00:00") ? 24 : calendar.get(Calendar.HOUR_OF_DAY);
            int endTimeMinute = calendar.get(Calendar.MINUTE);

            // Day flags other than "true" (in any case) become false.
            Week weekDays = new Week(Boolean.valueOf(schedule.getMonday()), Boolean.valueOf(schedule.getTuesday()), Boolean.valueOf(schedule.getWednesday()), Boolean.valueOf(schedule.getThursday()), Boolean.valueOf(schedule.getFriday()), Boolean.valueOf(schedule.getSaturday()), Boolean.valueOf(schedule.getSunday()));
            Schedule deviceSchedule = new Schedule(startTimeHour, startTimeMinute, endTimeHour, endTimeMinute, weekDays, schedule.getFrequency());
            return deviceSchedule;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks one frequency button as chosen with a dark blue tint and white text; callers clear the
     * other buttons first.
     */
    private void setSelection(Button button) {
        button.setBackgroundTintList(fragmentActivity.getApplicationContext().getResources().getColorStateList(R.color.colorBlueDark));
        button.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Returns all three frequency buttons to grey with black text, ready for setSelection.
     */
    private void clearSelections() {
        binding.btnScTenMin.setBackgroundTintList(fragmentActivity.getApplicationContext().getResources().getColorStateList(R.color.colorGrey));
        binding.btnScTwentyMin.setBackgroundTintList(fragmentActivity.getApplicationContext().getResources().getColorStateList(R.color.colorGrey));
        binding.btnScFortyMin.setBackgroundTintList(fragmentActivity.getApplicationContext().getResources().getColorStateList(R.color.colorGrey));

        binding.btnScTenMin.setTextColor(fragmentActivity.getApplicationContext().getResources().getColor(R.color.colorTxtBlack));
        binding.btnScTwentyMin.setTextColor(fragmentActivity.getApplicationContext().getResources().getColor(R.color.colorTxtBlack));
        binding.btnScFortyMin.setTextColor(fragmentActivity.getApplicationContext().getResources().getColor(R.color.colorTxtBlack));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.btnSun || buttonView.getId() == R.id.btnMon || buttonView.getId() == R.id.btnTue || buttonView.getId() == R.id.btnWed || buttonView.getId() == R.id.btnThu || buttonView.getId() == R.id.btnFri || buttonView.getId() == R.id.btnSat) {
           toggleRepeatForAllDaysCheckbox();
        }
    }

    /**
     * Keeps the repeat-all checkbox and the schedule's repeat flag in step with the day toggles:
     * checked only when all seven days are on. Setting the checkbox here does not call its click
     * listener, so it does not loop back into onClick.
     */
    private void toggleRepeatForAllDaysCheckbox() {
        boolean allDaysSelected = binding.btnSun.isChecked() &&
                binding.btnMon.isChecked() &&
                binding.btnTue.isChecked() &&
                binding.btnWed.isChecked() &&
                binding.btnThu.isChecked() &&
                binding.btnFri.isChecked() &&
                binding.btnSat.isChecked();

        binding.checkRepeatForAll.setChecked(allDaysSelected);
        aerDeviceSchedule.setRepeatAllDays(String.valueOf(allDaysSelected));
        binding.setAerDeviceSchedule(aerDeviceSchedule);
    }
}
