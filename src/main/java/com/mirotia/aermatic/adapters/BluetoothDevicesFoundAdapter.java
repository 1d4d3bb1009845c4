/*
 * Shows scanned Bluetooth devices as rows, each with a name, a hardware address and an add button.
 * Binding reads the device at the row position from the list given to the constructor. Tapping add
 * hands that position back through DeviceFoundListItemListener, so the caller must look it up in
 * that same list. A guided tour listener can be set after construction; it is told about the first
 * row's add button each time that row is bound.
 */
package com.mirotia.aermatic.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.listeners.DeviceFoundListItemListener;
import com.mirotia.aermatic.listeners.ListGuidedTourListener;

import java.util.ArrayList;

public class BluetoothDevicesFoundAdapter extends RecyclerView.Adapter<BluetoothDevicesFoundAdapter.DeviceViewHolder> {
    /**
     * The constructor keeps this reference rather than a copy, so changes the caller makes appear
     * once it notifies the adapter.
     */
    private ArrayList<BluetoothDevice> deviceList;
    private Context context;
    private DeviceFoundListItemListener deviceFoundListItemListener;
    private ListGuidedTourListener deviceFoundGuidedTourListener;


    public BluetoothDevicesFoundAdapter(ArrayList<BluetoothDevice> deviceList, Context context, DeviceFoundListItemListener deviceFoundListItemListener) {
        this.deviceList = deviceList;
        this.context = context;
        this.deviceFoundListItemListener = deviceFoundListItemListener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_device_found_row, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, final int position) {
        final BluetoothDevice device = deviceList.get(position);
        // BluetoothDevice.getName may return null when the remote name is not yet known.
        deviceViewHolder.tvDeviceName.setText(device.getName());
        deviceViewHolder.tvMacAddress.setText(device.getAddress());

        deviceViewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is captured at bind time, so the listener receives the index the
                // row had when it was last bound.
                deviceFoundListItemListener.onAddClicked(position);
            }
        });
        if(position==0){
            // This stays null until setDeviceFoundGuidedTourListener is called, and until then the
            // tour step is skipped.
            if(deviceFoundGuidedTourListener!=null){
                deviceFoundGuidedTourListener.onSelectionOfRow(position,deviceViewHolder.btnAdd);
            }
        }


    }

    public void setDeviceFoundGuidedTourListener(ListGuidedTourListener deviceFoundGuidedTourListener) {
        this.deviceFoundGuidedTourListener = deviceFoundGuidedTourListener;
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * Looks up the three row views once per inflated row, so binding does no repeated findViewById
     * calls.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView tvDeviceName;
        TextView tvMacAddress;
        Button btnAdd;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            tvMacAddress = itemView.findViewById(R.id.tvMacAddress);
            btnAdd = itemView.findViewById(R.id.btnAdd);
        }

    }
}
