package com.mirotia.aermatic.fragments.AerDevice;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravelor.cwdblelibrary.CwdBleClient;
import com.bravelor.cwdtranscoderlibrary.CwdDecodingClient;
import com.bravelor.cwdtranscoderlibrary.CwdEncodingClient;
import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.bravelor.cwdtranscoderlibrary.model.Schedule;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.PresetSchedulesAdapter;
import com.mirotia.aermatic.adapters.ScheduleListAdapter;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.listeners.PresetScheduleActivationListener;
import com.mirotia.aermatic.listeners.ScheduleListItemListener;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.ArrayList;
import java.util.List;

/**
 * All schedules of the device passed as "aerDevice": the presets, switched on and off here, and
 * the user's own, edited in DeviceStatusFragment or deleted here. Each change is stored, queued
 * for upload and then sent to the device as its whole list of active schedules.
 */
public class ScheduleListFragment extends Fragment implements ScheduleListItemListener, PresetScheduleActivationListener {

    /**
     * Read from the "aerDevice" argument in onCreate; every load and send below keys off its UID
     * string and MAC address.
     */
    private AerDevice aerDevice;
    private ScheduleRepository scheduleRepository;
    private AppJobsManager appJobsManager;
    private AppDialogs appDialogs;
    private Dialog savingProgressDialog;
    // Held by the adapters too.
    private List<AerDeviceSchedule> schedules;
    private List<AerDeviceSchedule> presetSchedules;
    private ScheduleListAdapter scheduleListAdapter;
    private PresetSchedulesAdapter presetSchedulesAdapter;
    private CwdBleClient cwdBleClient;
    /**
     * The encoder and decoder last as long as the fragment, while the Bluetooth client is made
     * anew on every start.
     */
    private final CwdEncodingClient cwdEncodingClient = new CwdEncodingClient();
    private final CwdDecodingClient cwdDecodingClient = new CwdDecodingClient();
    private BluetoothDevice bleDevice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aerDevice = (AerDevice) getArguments().getSerializable("aerDevice");
        scheduleRepository = new ScheduleRepository(getContext());
        appJobsManager = new AppJobsManager(getContext());
        appDialogs = new AppDialogs(getContext());
        // Built once and reused for every save. sendSchedulesToDevice shows it, and only the 160
        // acknowledgement in subscribeForDecoding dismisses it.
        savingProgressDialog = appDialogs.progressDialog();
        TextView tvMessage = savingProgressDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(R.string.saving);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_list, container, false);
    }

    /**
     * Schedules are stored under the device UID string (see DeviceStatusFragment.saveSchedule).
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lists are read once per view. Coming back from DeviceStatusFragment through the
        // back stack rebuilds the view, so edits made there show up.
        presetSchedules = scheduleRepository.getPresetSchedulesByDevice(aerDevice.getDeviceUIDString());
        presetSchedulesAdapter = new PresetSchedulesAdapter(presetSchedules, getContext(), this);
        RecyclerView rvPresetSchedules = view.findViewById(R.id.rvPresetSchedules);
        rvPresetSchedules.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPresetSchedules.setAdapter(presetSchedulesAdapter);

        schedules = scheduleRepository.getSchedulesByDevice(aerDevice.getDeviceUIDString());
        scheduleListAdapter = new ScheduleListAdapter(schedules, getContext(), this);
        RecyclerView rvSchedules = view.findViewById(R.id.rvSchedules);
        rvSchedules.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSchedules.setAdapter(scheduleListAdapter);
    }

    /**
     * The library's Bluetooth connection is shared by all screens. This screen lets go of it when
     * it stops, before the next screen connects; when it starts, it connects only after that step,
     * in which the screen it comes back from lets go.
     */
    @Override
    public void onStart() {
        super.onStart();
        new Handler().post(this::connectToDevice);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cwdBleClient != null) {
            // Destroying the client here frees the shared connection before the next screen opens
            // its own.
            cwdBleClient.destroyCwdBleClient();
        }
        // With no device, sendSchedulesToDevice does nothing until onDeviceConnected sets it
        // again.
        bleDevice = null;
    }

    /**
     * As DeviceStatusFragment connects: the characteristics are read a second after connecting,
     * then the replies are subscribed to and an MTU of 185 is asked for.
     */
    private void connectToDevice() {
        cwdBleClient = new CwdBleClient();
        cwdBleClient.initializeCwdBleClient(getActivity());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aerDevice.getMacAddress());
        cwdBleClient.startBleConnection(device, true, new CwdBleClient.ConnectionCallback() {
            @Override
            public void onDeviceConnected(BluetoothDevice bluetoothDevice, int status) {
                bleDevice = bluetoothDevice;
                // The one-second wait comes before reading the characteristics. Subscribing and
                // the MTU request run only after that read answers.
                new Handler().postDelayed(() -> cwdBleClient.getGATTCharacteristicsUUID(bluetoothDevice, gattCharacteristics -> {
                    subscribeForDecoding();
                    cwdBleClient.requestMtuSizeChange(185, mtuSize -> Log.d("ScheduleListFragment", "MTU " + mtuSize));
                }), 1000);
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice bluetoothDevice, int status) {
                bleDevice = null;
            }
        });
    }

    /**
     * The schedules are sent with message id 160, and its acknowledgement ends the save.
     */
    private void subscribeForDecoding() {
        cwdDecodingClient.fetchResponse(cwdBleClient, new CwdDecodingClient.DecodedDataCallback() {
            @Override
            public void onDecodedDataAvailable(Response response) {
                // Every other reply is dropped, including the acknowledgement of the 158 remove,
                // so the dialog stays up until the list itself is confirmed.
                if (response != null && response.getAcknowledgement() == 200 && response.getMessageID() == 160) {
                    savingProgressDialog.dismiss();
                }
            }

            @Override
            public void onDecodeError(String errorMessage) {
                Log.e("Decoding error", errorMessage);
            }
        });
    }

    /**
     * Sends every active schedule of the device, overnight ones split at midnight, as
     * DeviceStatusFragment.removeAndReschedule does: remove (158), then after one second the list
     * (160). Without a connection nothing is sent; the device gets the list with the next save.
     */
    private void sendSchedulesToDevice() {
        // It returns before the dialog is shown, so an offline change never leaves a spinner
        // waiting for an acknowledgement.
        if (bleDevice == null) return;
        ArrayList<Schedule> deviceSchedules = new ArrayList<>();
        // The list is read back from the repository, not from the adapters. Presets and the user's
        // own schedules go together, and the change just stored is included.
        for (AerDeviceSchedule schedule : scheduleRepository.getAllActiveSchedulesByDevice(aerDevice.getDeviceUIDString())) {
            if (DeviceStatusFragment.is24HrSchedule(schedule)) {
                deviceSchedules.addAll(DeviceStatusFragment.make24HrScheduleSplit(schedule));
            } else {
                deviceSchedules.add(DeviceStatusFragment.makeScheduleData(schedule));
            }
        }
        savingProgressDialog.show();
        cwdEncodingClient.removeSchedule(158, cwdBleClient);
        // deviceSchedules is built before the delay, so later edits do not change what this send
        // carries.
        new Handler().postDelayed(() -> cwdEncodingClient.setSchedules(160, deviceSchedules, cwdBleClient), 1000);
    }

    @Override
    public void onEditClick(int position) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("aerDevice", aerDevice);
        // The adapter's position indexes the same list it was given, so it matches schedules here.
        arguments.putSerializable("aerDeviceSchedule", schedules.get(position));
        DeviceStatusFragment deviceStatusFragment = new DeviceStatusFragment();
        deviceStatusFragment.setArguments(arguments);
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.content_frame, deviceStatusFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDeleteClick(int position) {
        Dialog dialog = appDialogs.getConfirmationDialog();
        TextView confirmationMessage = dialog.findViewById(R.id.confirmationMessage);
        confirmationMessage.setText(R.string.delete_schedule_confirmation);
        dialog.findViewById(R.id.btnDelete).setOnClickListener(v -> {
            dialog.dismiss();
            // remove returns the deleted schedule, so the shared list and the store drop the same
            // entry before the adapter redraws.
            scheduleRepository.deleteSchedule(schedules.remove(position));
            // The upload job is queued after the local delete, so it sees the schedule gone.
            appJobsManager.runRemoveScheduleJob();
            scheduleListAdapter.notifyDataSetChanged();
            sendSchedulesToDevice();
        });
        dialog.show();
    }

    @Override
    public void onActivationToggle(int position, boolean newSwitchValue) {
        AerDeviceSchedule presetSchedule = presetSchedules.get(position);
        // The active flag is stored as the text "true" or "false".
        presetSchedule.setScheduleActive(String.valueOf(newSwitchValue));
        scheduleRepository.updateSchedule(presetSchedule);
        appJobsManager.runUpdateScheduleJob();
        presetSchedulesAdapter.notifyItemChanged(position);
        // This runs after updateSchedule, so the toggled preset is already in the active list that
        // is sent.
        sendSchedulesToDevice();
    }
}
