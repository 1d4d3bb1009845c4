/*
 * Lists the signed-in user's devices, reloading them from the local store each time the screen
 * resumes. Taps on a row come back through DeviceListItemListener: control opens
 * ControlDeviceFragment with the device and at most its first variant, while rename and delete
 * change the stored device and start the matching upload job. The static showRenameDialog and
 * saveForUpload take any context, so another screen can use them without this fragment. Both
 * screen changes, adding a device and controlling one, go through changeFragment.
 */
package com.mirotia.aermatic.fragments.Home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.DevicesListAdapter;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.fragments.AerDevice.ControlDeviceFragment;
import com.mirotia.aermatic.fragments.BluetoothScan.BluetoothScanerFragment;
import com.mirotia.aermatic.helpers.AppDialogs;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.listeners.DeviceListItemListener;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.DeviceWithVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * The "My devices" screen: the signed-in user's devices with their refill level, and the way to
 * add, control, rename and delete them.
 */
public class HomeFragment extends Fragment implements DeviceListItemListener {

    /**
     * The helpers are built once in onCreate from the fragment's context and used later by the
     * click handlers.
     */
    private DeviceRepository deviceRepository;
    private AppSharedPreferences appSharedPreferences;
    private AppDialogs appDialogs;
    private AppJobsManager appJobsManager;
    // Held by the adapter too; it is refilled in place, never replaced.
    private final List<DeviceWithVariant> devices = new ArrayList<>();
    /**
     * Built in onViewCreated; loadDevices runs from onResume, which the lifecycle calls after the
     * view exists, so the adapter is always there by then.
     */
    private DevicesListAdapter devicesListAdapter;
    /**
     * Visible only while the device list is empty; loadDevices and the delete handler both keep it
     * in step.
     */
    private TextView tvNoDevices;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceRepository = new DeviceRepository(getContext());
        appSharedPreferences = new AppSharedPreferences(getContext());
        appDialogs = new AppDialogs(getContext());
        appJobsManager = new AppJobsManager(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNoDevices = view.findViewById(R.id.tvNoDevices);
        RecyclerView rvMyDevices = view.findViewById(R.id.rvMyDevices);
        rvMyDevices.setLayoutManager(new LinearLayoutManager(getContext()));
        devicesListAdapter = new DevicesListAdapter(devices, getContext(), this);
        rvMyDevices.setAdapter(devicesListAdapter);
        // Adding a device starts with a Bluetooth scan on its own screen.
        view.findViewById(R.id.btnAddNewDevice).setOnClickListener(
                v -> changeFragment(new BluetoothScanerFragment()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume brings in devices added or renamed on other screens when the
        // user comes back to this one through the back stack.
        loadDevices();
    }

    private void loadDevices() {
        List<DeviceWithVariant> list = deviceRepository.getDevicesWithVariant(appSharedPreferences.getUserId());
        // A null result from the repository is shown as an empty list.
        devicesListAdapter.updateAerDeviceList(list == null ? new ArrayList<>() : list);
        tvNoDevices.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onControlDeviceClick(int position) {
        ControlDeviceFragment fragment = new ControlDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("aerDevice", devices.get(position).aerDevice);
        // Only the first variant is passed; with none, the "aerDeviceVariant" argument is left out
        // entirely.
        if (!devices.get(position).aerDeviceVariant.isEmpty()) {
            bundle.putSerializable("aerDeviceVariant", devices.get(position).aerDeviceVariant.get(0));
        }
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    @Override
    public void onEditClick(int position) {
        // The dialog edits the same AerDevice object the list holds, so redrawing that one row
        // shows the new name.
        showRenameDialog(getContext(), devices.get(position).aerDevice,
                () -> devicesListAdapter.notifyItemChanged(position));
    }

    /**
     * Renames the device, saves it and schedules its upload; also used by the control screen.
     */
    public static void showRenameDialog(Context context, AerDevice aerDevice, Runnable onRenamed) {
        Dialog dialog = new AppDialogs(context).editDeviceNameDialog();
        EditText txtDevicePersonalisedName = dialog.findViewById(R.id.txtDevicePersonalisedName);
        txtDevicePersonalisedName.setText(aerDevice.getDevicePersonalisedName());
        Button btnSave = dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            // Surrounding spaces are dropped, so "  Kitchen " is saved as "Kitchen" and input of
            // only spaces counts as empty.
            String name = txtDevicePersonalisedName.getText().toString().trim();
            if (name.isEmpty()) {
                // Returning early leaves the dialog open so the user can correct the name.
                txtDevicePersonalisedName.setError(context.getString(R.string.required));
                return;
            }
            aerDevice.setDevicePersonalisedName(name);
            // The name is stored first, then the caller refreshes its view, and the dialog closes
            // last.
            saveForUpload(context, aerDevice);
            onRenamed.run();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Stores a changed device and schedules its upload. The stored sync action holds, not that of
     * this copy, which may have been read before the add job ran: a device not uploaded yet keeps
     * its "Add" and the add job sends the change; any other goes with the update job.
     */
    public static void saveForUpload(Context context, AerDevice aerDevice) {
        DeviceRepository deviceRepository = new DeviceRepository(context);
        // For example, if the stored row still says "Add", that value is kept even when this copy
        // holds something else; if the add job has already cleared it to null, the copy becomes
        // "Update".
        String syncAction = deviceRepository.getDeviceById(aerDevice.getDeviceId()).getSyncAction();
        aerDevice.setSyncAction(syncAction == null ? "Update" : syncAction);
        deviceRepository.updateDevice(aerDevice);
        // The job is started in both cases; the stored sync action decides how the change is sent.
        new AppJobsManager(context).runUpdateAerDeviceJob();
    }

    @Override
    public void onDeleteClick(int position) {
        // The device is read before the dialog opens, so the confirmation and the delete refer to
        // the same entry.
        AerDevice aerDevice = devices.get(position).aerDevice;
        Dialog dialog = appDialogs.getConfirmationDialog();
        TextView confirmationMessage = dialog.findViewById(R.id.confirmationMessage);
        confirmationMessage.setText(getString(R.string.delete_device_confirmation, aerDevice.getDevicePersonalisedName()));
        dialog.findViewById(R.id.btnDelete).setOnClickListener(v -> {
            dialog.dismiss();
            deviceRepository.deleteDevice(aerDevice);
            appJobsManager.runDeleteAerDeviceJob();
            // The row is dropped from the shared list by its index, in place, because loadDevices
            // is not called again here.
            devices.remove(position);
            devicesListAdapter.notifyDataSetChanged();
            // The empty message is refreshed here because this path does not go through
            // loadDevices.
            tvNoDevices.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        });
        dialog.show();
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // replace leaves only one screen in content_frame; addToBackStack makes Back return here,
        // which resumes this fragment and reloads the list.
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
