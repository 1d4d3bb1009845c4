/*
 * Shows a list of AerDevice entries in a RecyclerView, one row per device with its personalised
 * name and a firmware update button. Rows are inflated from list_update_devices_row, and a click
 * on a row's button hands that row's device to the UpdateDevicesListItemListener given at
 * construction. The adapter keeps the caller's list object and refills it in place through
 * updateAerDeviceList, which then redraws every row.
 */
package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.listeners.UpdateDevicesListItemListener;
import com.mirotia.aermatic.models.AerDevice;

import java.util.List;

public class UpdateDevicesListAdapter extends RecyclerView.Adapter<UpdateDevicesListAdapter.DeviceViewHolder> {

    /**
     * Held by reference and later cleared and refilled in place, so the list passed in must be
     * mutable.
     */
    private List<AerDevice> aerDeviceList;
    private Context context;
    private UpdateDevicesListItemListener listItemListener;

    public UpdateDevicesListAdapter(List<AerDevice> aerDeviceList, Context context, UpdateDevicesListItemListener listItemListener) {
        this.aerDeviceList = aerDeviceList;
        this.context = context;
        this.listItemListener = listItemListener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_update_devices_row, viewGroup, false);

        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, int position) {
        // Each bind replaces the button's listener, so a recycled holder reports only the device
        // at its current position.
        final AerDevice device = aerDeviceList.get(position);
        deviceViewHolder.tvDeviceName.setText(device.getDevicePersonalisedName());
        deviceViewHolder.btnUpdateFirmware.setOnClickListener(view -> {
            listItemListener.onUpdateClick(device);
        });
    }


    @Override
    public int getItemCount() {
        return aerDeviceList.size();
    }

    public void updateAerDeviceList(List<AerDevice> aerDeviceList) {
        // The stored list is emptied before addAll copies the new items, so the argument must be a
        // different list object from the stored one.
        this.aerDeviceList.clear();
        this.aerDeviceList.addAll(aerDeviceList);
        // Redraws every row, because the change is not broken down into single insertions or
        // removals.
        notifyDataSetChanged();
    }

    /**
     * Looks up the two row views once per inflated row, so binding a recycled row does not search
     * the view tree again.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView tvDeviceName;
        Button btnUpdateFirmware;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            btnUpdateFirmware = itemView.findViewById(R.id.btnUpdateFirmware);

        }

    }

}
