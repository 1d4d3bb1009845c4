/*
 * Reads the device from the arguments, draws its stored state, and wires the buttons in
 * onViewCreated. It then connects in a task posted from onStart. When the device connects, the
 * status request goes out a second later, once the response characteristic is found and decoding
 * is subscribed. Each status reply overwrites aerDevice's counters and levels, saves it, redraws
 * it, and can raise low battery or refill alerts. The spray, interval and refill buttons change
 * the same aerDevice object at once and save it through HomeFragment.saveForUpload. Each
 * acknowledged command is followed by a fresh status request.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdblelibrary.utils.CwdBluetoothGattCharacteristic;
import com.bravelor.cwdtranscoderlibrary.CwdDecodingClient;
import com.bravelor.cwdtranscoderlibrary.CwdEncodingClient;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.github.jorgecastillo.FillableLoader;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.UpcomingSchedulesAdapter;
import com.mirotia.aermatic.databinding.FragmentControlDeviceBinding;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.fragments.Home.HomeFragment;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.helpers.Constants;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.mirotia.aermatic.services.AlarmReceiver;

import java.util.Arrays;

/**
 * One device's control screen (argument "aerDevice", optionally "aerDeviceVariant"): connects to
 * the device and fetches its status, shows name, refill level, battery, connection, last sync and
 * whether a firmware update is available, and sends spray now, interval, power and refill reset.
 * Replies are matched by the message id sent: 154 spray now, 155 refill, 156 stop spray, 157 status.
 */
public class ControlDeviceFragment extends Fragment {
    private static final String TAG = "ControlDeviceFragment";
    /**
     * Must stay sorted ascending for the binarySearch in the interval button. For example, 10 →
     * index 0 → next is 20, and 40 → index 2 → (3 % 3) gives 10. Interval 0 is not found, so
     * binarySearch returns −1, which plus one gives index 0 and therefore 10.
     */
    private static final int[] INTERVALS = {10, 20, 40};

    /**
     * Holds the device, variant, connection status and update flag that the layout reads.
     */
    private FragmentControlDeviceBinding binding;
    /**
     * The one device object that status replies, button handlers and the rename dialog all change
     * and save.
     */
    private AerDevice aerDevice;
    /**
     * Replaced on every connect and torn down in onStop, so the encoding calls always use the
     * current connection.
     */
    private CwdBleClient cwdBleClient;
    private CwdEncodingClient cwdEncodingClient;
    private CwdDecodingClient cwdDecodingClient;
    private DeviceRepository deviceRepository;
    private ScheduleRepository scheduleRepository;
    private AppDialogs appDialogs;
    private AppSharedPreferences appSharedPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle with "aerDevice" is required; showDevice and every handler read
        // this object.
        aerDevice = (AerDevice) getArguments().getSerializable("aerDevice");
        deviceRepository = new DeviceRepository(getContext());
        scheduleRepository = new ScheduleRepository(getContext());
        appDialogs = new AppDialogs(getContext());
        appSharedPreferences = new AppSharedPreferences(getContext());
        binding = FragmentControlDeviceBinding.inflate(inflater, container, false);
        // The variant may be absent; onViewCreated checks it before colouring the background.
        binding.setAerDeviceVariant((AerDeviceVariant) getArguments().getSerializable("aerDeviceVariant"));
        // Starts as disconnected so refresh does nothing until the connection callback reports
        // success.
        binding.setConnectionStatus(false);
        // Draws the stored values right away; the live ones replace them when the first status
        // reply arrives.
        showDevice();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (binding.getAerDeviceVariant() != null) {
            AppUtility.ChangeVariationBackground(getContext(), binding.getAerDeviceVariant(), binding.viewColorVariant);
        }
        binding.rvUpcomingSchedule.setLayoutManager(new LinearLayoutManager(getContext()));
        // Upcoming schedules are read once here and are not reloaded after later changes.
        binding.rvUpcomingSchedule.setAdapter(new UpcomingSchedulesAdapter(
                scheduleRepository.getUpcomingSchedulesByDevice(aerDevice.getDeviceUIDString()), getContext()));

        // Sends spray now with interval 0. Unlike setInterval, it changes neither the stored
        // interval nor the saved device; the counters arrive with the status the reply triggers.
        binding.btnSprayNow.setOnClickListener(v -> cwdEncodingClient.sprayNow(154, 0, cwdBleClient));
        // Turning the switch on starts at the shortest interval, 10; turning it off passes 0,
        // which sends the stop command.
        binding.btnSwitch.setOnClickListener(v -> setInterval(binding.btnSwitch.isChecked() ? INTERVALS[0] : 0));
        // Steps through 10, 20 and 40 minutes; the button is enabled only while spraying.
        binding.btnSetInterval.setOnClickListener(v -> setInterval(
                INTERVALS[(Arrays.binarySearch(INTERVALS, aerDevice.getDeviceInterval()) + 1) % INTERVALS.length]));
        // Resets the device's refill counter and the stored level, the same as the button in the
        // low refill dialog.
        binding.btnResetLevel.setOnClickListener(v -> resetRefill());
        // After a rename, the binding is given the same object again so the new name is redrawn.
        binding.btnEdit.setOnClickListener(v -> HomeFragment.showRenameDialog(getContext(), aerDevice,
                () -> binding.setAerDevice(aerDevice)));
        // Both screens get this same aerDevice object in their arguments.
        binding.btnScheduleMyDevice.setOnClickListener(v -> openWithDevice(new DeviceStatusFragment()));
        binding.btnViewAll.setOnClickListener(v -> openWithDevice(new ScheduleListFragment()));
        binding.updateAvailableLayout.setOnClickListener(v -> changeFragment(new UpdateDevicesFragment()));
        binding.pullToRefreshLayout.setOnRefreshListener(() -> {
            // With no connection, no status reply could arrive, so the spinner is stopped at once
            // instead of spinning forever.
            if (binding.getConnectionStatus()) {
                fetchStatus();
            } else {
                binding.pullToRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The library's Bluetooth connection is shared by all screens. This screen lets go of it when
     * it stops, before the next screen connects; when it starts, it connects only after that step,
     * in which the screen it comes back from lets go.
     */
    @Override
    public void onStart() {
        super.onStart();
        new Handler().post(this::connect);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The client is still null if the screen stops before the posted connect has run.
        if (cwdBleClient != null) {
            cwdBleClient.destroyCwdBleClient();
        }
    }

    private void openWithDevice(Fragment fragment) {
        // The device is passed by key "aerDevice", the same key onCreateView here reads.
        Bundle bundle = new Bundle();
        bundle.putSerializable("aerDevice", aerDevice);
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    private void connect() {
        // A fresh client and codec pair for each connection, since onStop destroys the previous
        // client.
        cwdBleClient = new CwdBleClient();
        cwdBleClient.initializeCwdBleClient(getActivity());
        cwdEncodingClient = new CwdEncodingClient();
        cwdDecodingClient = new CwdDecodingClient();
        // The stored MAC must be a valid Bluetooth address, or getRemoteDevice throws.
        BluetoothDevice bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aerDevice.getMacAddress());
        cwdBleClient.startBleConnection(bleDevice, true, new CwdBleClient.ConnectionCallback() {
            @Override
            public void onDeviceConnected(BluetoothDevice device, int status) {
                binding.setConnectionStatus(true);
                // As on the other device screens, the characteristics are read a second after connecting.
                new Handler().postDelayed(() -> cwdBleClient.getGATTCharacteristicsUUID(device, characteristics -> {
                    for (CwdBluetoothGattCharacteristic characteristic : characteristics) {
                        // Decoding is subscribed before the status request so the reply is not
                        // missed. A device without this characteristic is never asked for status
                        // and keeps its stored values.
                        if (characteristic.getUuid().equals(Constants.RESPONSE_UUID)) {
                            subscribeForDecoding();
                            // The new MTU is only logged; the status request goes out without
                            // waiting for it.
                            cwdBleClient.requestMtuSizeChange(185, mtu -> Log.d(TAG, "MTU " + mtu));
                            fetchStatus();
                        }
                    }
                }), 1000);
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device, int status) {
                binding.setConnectionStatus(false);
                // Also stops a refresh that was waiting on a reply the lost connection will never
                // send.
                binding.pullToRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void fetchStatus() {
        // Id 157 is what the decoder callback matches to route the reply to showStatus.
        cwdEncodingClient.fetchStatus(157, cwdBleClient);
    }

    private void subscribeForDecoding() {
        cwdDecodingClient.fetchResponse(cwdBleClient, new CwdDecodingClient.DecodedDataCallback() {
            @Override
            public void onDecodedDataAvailable(Response response) {
                // Any reply not acknowledged with 200 is dropped, including failed commands, so no
                // status is fetched after them.
                if (response.getAcknowledgement() != 200) {
                    return;
                }
                if (response.getMessageID() == 157) {
                    showStatus(response);
                } else if (response.getMessageID() >= 154 && response.getMessageID() <= 156) {
                    // The counters and the interval the command changed come with the next status.
                    fetchStatus();
                }
            }

            @Override
            public void onDecodeError(String errorMessage) {
                Log.e(TAG, "Decoding error " + errorMessage);
            }
        });
    }

    private void showStatus(Response response) {
        // Each status reply ends a pending pull-to-refresh.
        binding.pullToRefreshLayout.setRefreshing(false);
        int sprayCount = AppUtility.getTotalSprayCount(response);
        // A count of 0 keeps the stored count and level. For example, after a refill reset, the
        // level stays at 100 while the device reports zero sprays.
        if (sprayCount > 0) {
            aerDevice.setSprayCount(sprayCount);
            aerDevice.setRefillLevel(AppUtility.getRefillPercentage(sprayCount));
        }
        aerDevice.setSprayNowCountIntervalZero(response.getSprayNowCountIntervalZero());
        aerDevice.setSprayNowCountIntervalTen(response.getSprayNowCountIntervalTen());
        aerDevice.setSprayNowCountIntervalTwenty(response.getSprayNowCountIntervalTwenty());
        aerDevice.setSprayNowCountIntervalForty(response.getSprayNowCountIntervalForty());
        aerDevice.setScheduleCountIntervalTen(response.getScheduleCountIntervalTen());
        aerDevice.setScheduleCountIntervalTwenty(response.getScheduleCountIntervalTwenty());
        aerDevice.setScheduleCountIntervalForty(response.getScheduleCountIntervalForty());
        aerDevice.setButtonPressCountIntervalTen(response.getButtonPressCountIntervalTen());
        aerDevice.setButtonPressCountIntervalTwenty(response.getButtonPressCountIntervalTwenty());
        aerDevice.setButtonPressCountIntervalForty(response.getButtonPressCountIntervalForty());
        aerDevice.setCurrentStatus(response.getCurrentStatus());
        // The interval comes from the device and replaces the value setInterval stored, so the
        // cycle button continues from what the device runs.
        aerDevice.setDeviceInterval(AppUtility.getCurrentDeviceInterval(response));
        aerDevice.setBatteryLevel(response.getBatteryStatus());
        aerDevice.setFirmwareVersion(response.getFirmwareVersion());
        // The sync time is the phone's current time at the moment this reply is handled.
        aerDevice.setSyncedAt(AppUtility.getCurrentDateTime());
        // Only the status is stored here; the sync action stays as stored (the add job may have run).
        aerDevice.setSyncAction(deviceRepository.getDeviceById(aerDevice.getDeviceId()).getSyncAction());
        // Saved before redrawing and before alerts, so both read the stored state.
        deviceRepository.updateDevice(aerDevice);
        showDevice();

        // The thresholds are AlarmReceiver's: 2700-2799 mV is a low battery, 3-7 % a low refill.
        if (aerDevice.getBatteryLevel() < 2800) {
            appDialogs.lowBatteryDialog().show();
            sendAlarm("battery_low");
        }
        int refillLevel = aerDevice.getRefillLevel();
        // For example, level 6 shows the low refill text and sends "low_refill", while level 5 or
        // less shows the very low text and sends "very_low_refill".
        if (refillLevel <= 7) {
            Dialog dialog = appDialogs.lowRefillDialog(getString(refillLevel <= 5
                    ? R.string.push_very_low_refill_alert : R.string.push_low_refill_alert), refillLevel);
            // The dialog's reset button closes the dialog first, then resets the same way the
            // screen's reset button does.
            dialog.findViewById(R.id.btnResetRefill).setOnClickListener(v -> {
                dialog.dismiss();
                resetRefill();
            });
            dialog.show();
            sendAlarm(refillLevel <= 5 ? "very_low_refill" : "low_refill");
        }
    }

    private void sendAlarm(String notificationType) {
        // An explicit broadcast to AlarmReceiver carrying the device id and the alert type.
        getContext().sendBroadcast(new Intent(getContext(), AlarmReceiver.class)
                .putExtra("aerDeviceId", aerDevice.getDeviceId()).putExtra("notificationType", notificationType));
    }

    /** 0 stops spraying; otherwise the device sprays every interval minutes. */
    private void setInterval(int interval) {
        if (interval > 0) {
            cwdEncodingClient.sprayNow(154, interval, cwdBleClient);
        } else {
            cwdEncodingClient.stopSpray(156, true, cwdBleClient);
        }
        // Stored locally before the device confirms; the status fetched after the acknowledgement
        // then overwrites it with the device's own value.
        aerDevice.setDeviceInterval(interval);
        saveForUpload();
    }

    private void resetRefill() {
        // Id 155 is one of the command ids whose acknowledgement triggers a status fetch.
        cwdEncodingClient.refillComplete(155, true, cwdBleClient);
        // The refill level is set to full and the spray count cleared locally at once, with the
        // reset time stamped now.
        aerDevice.setRefillLevel(100);
        aerDevice.setSprayCount(0);
        aerDevice.setRefillResetAt(AppUtility.getCurrentDateTime());
        saveForUpload();
    }

    private void saveForUpload() {
        // The changed device goes to HomeFragment.saveForUpload and is then redrawn.
        HomeFragment.saveForUpload(getContext(), aerDevice);
        showDevice();
    }

    private void showDevice() {
        binding.setAerDevice(aerDevice);
        // An update is offered only when the device reports a firmware version that differs from
        // the one kept in preferences; with no reported version, nothing is shown.
        binding.setUpdateAvailable(aerDevice.getFirmwareVersion() != null
                && !aerDevice.getFirmwareVersion().equals(appSharedPreferences.getFirmwareVersion()));
        // Resource 0 clears the image, so the low battery icon shows only below 2800.
        binding.imgBatteryStatus.setImageResource(aerDevice.getBatteryLevel() < 2800 ? R.drawable.ic_battery_low : 0);
        int refillLevel = aerDevice.getRefillLevel();
        // Green from 70 %, orange from 30 %, red below, as in the devices list.
        FillableLoader[] loaders = {binding.refillLoader, binding.refillLoaderOrange, binding.refillLoaderRed};
        // For example, 70 shows green, 69 shows orange, and 29 shows red; the other two loaders
        // are hidden.
        FillableLoader shown = loaders[refillLevel >= 70 ? 0 : refillLevel >= 30 ? 1 : 2];
        for (FillableLoader loader : loaders) {
            loader.setVisibility(loader == shown ? View.VISIBLE : View.GONE);
        }
        // Reset comes before the new path and percentage so the fill animation starts again from
        // empty on every redraw.
        shown.reset();
        shown.setSvgPath(AppUtility.getDeviceSvgPath());
        shown.setPercentage(refillLevel);
        shown.start();
        // Applies the bound values now rather than on the next frame, so the view matches the
        // device before the method returns.
        binding.executePendingBindings();
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // Replaces this screen in content_frame. onStop then releases the Bluetooth client before
        // the next screen connects.
        fragmentTransaction.replace(R.id.content_frame, fragment);
        // On the back stack, so Back returns here and onStart connects again.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
