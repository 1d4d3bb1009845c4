/*
 * Lists the user's saved devices, each with a name, a colour dot for its first variant, a refill
 * level and buttons to control, delete or edit it. Each row reads a DeviceWithVariant from a list
 * the adapter shares with its caller, and updateAerDeviceList refills that same list in place. The
 * refill level picks one of three FillableLoader views, and the chosen one animates the outline
 * from getSvgPath up to that percentage. Button taps report the row position to
 * DeviceListItemListener. An optional guided tour listener receives the root view when the first
 * row is bound.
 */
package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jorgecastillo.FillableLoader;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.listeners.DeviceListItemListener;
import com.mirotia.aermatic.listeners.ListGuidedTourListener;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.mirotia.aermatic.models.DeviceWithVariant;

import java.util.List;

public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.DeviceViewHolder> {
    /**
     * This list is shared with the caller by reference, and updateAerDeviceList clears and refills
     * it, so it must be a modifiable list.
     */
    private List<DeviceWithVariant> aerDeviceList;
    private Context context;
    private DeviceListItemListener deviceListItemListener;
    private ListGuidedTourListener listGuidedTourListener;

    public DevicesListAdapter(List<DeviceWithVariant> aerDeviceList, Context context, DeviceListItemListener deviceListItemListener) {
        this.aerDeviceList = aerDeviceList;
        this.context = context;
        this.deviceListItemListener = deviceListItemListener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_devices_list_row, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    public void setListGuidedTourListener(ListGuidedTourListener listGuidedTourListener) {
        this.listGuidedTourListener = listGuidedTourListener;
    }

    /**
     * Copies the new rows into the existing list object instead of reassigning it. The argument
     * must be a different list: if it were the same object, clear() would empty it before addAll
     * and the adapter would end up with no rows.
     */
    public void updateAerDeviceList(List<DeviceWithVariant> aerDeviceList) {
        this.aerDeviceList.clear();
        this.aerDeviceList.addAll(aerDeviceList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder deviceViewHolder, final int position) {

        AerDevice aerDevice = aerDeviceList.get(position).aerDevice;
        AerDeviceVariant aerDeviceVariant = null;

        // Only a device's first variant is shown; when it has no variants, aerDeviceVariant stays
        // null and the dot is hidden below.
        if (aerDeviceList.get(position).aerDeviceVariant.size() > 0)
            aerDeviceVariant = aerDeviceList.get(position).aerDeviceVariant.get(0);
        deviceViewHolder.tvDeviceName.setText(aerDevice.getDevicePersonalisedName());

        if (aerDeviceVariant != null) {
            // Aroma variants use the layered drawable with a transparent border, and the colour
            // goes into its circle layer. The tint is cleared first because the other branch
            // leaves a tint that a recycled row would still carry.
            if (aerDeviceVariant.getVariantName().contains("aroma")) {
                deviceViewHolder.viewColorVariant.setBackgroundTintList(null);
                LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.button_checked_with_border).mutate();
                // Layers
                GradientDrawable circleDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_circle);
                GradientDrawable borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_border);
                borderDrawable.setColor(Color.TRANSPARENT);
                circleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(aerDeviceVariant.getVariantColor())));
                deviceViewHolder.viewColorVariant.setVisibility(View.VISIBLE);

                // Only the circle layer becomes the background, not the whole layered drawable, so
                // the border layer takes no part in this row.
                deviceViewHolder.viewColorVariant.setBackground(circleDrawable);

            } else {
                deviceViewHolder.viewColorVariant.setBackgroundTintList(null);
                deviceViewHolder.viewColorVariant.setVisibility(View.VISIBLE);
                // This shape is not mutated; the variant colour is applied as the view's
                // background tint rather than written into the drawable.
                GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.button_checked);
                deviceViewHolder.viewColorVariant.setBackground(gradientDrawable);
                deviceViewHolder.viewColorVariant.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(aerDeviceVariant.getVariantColor())));
            }
        } else {
            // Hiding the dot keeps a recycled row from showing the previous device's colour.
            deviceViewHolder.viewColorVariant.setVisibility(View.GONE);
        }
        int refillLevel = aerDevice.getRefillLevel();
        // The thresholds pick one loader: refillLoader for 70 and above, the orange loader for 30
        // to 69, and the red loader below 30, including negative values. For example, a level of
        // 45 goes to orange. Only the chosen loader is made visible, because a recycled row may
        // still be showing another one.
        if (refillLevel >= 70) {
            // reset the refill loader before loading
            deviceViewHolder.fillableLoader.reset();
            deviceViewHolder.fillableLoader.setVisibility(View.VISIBLE);
            // All three loaders are given the same fixed path on every bind, before the percentage
            // is set and the animation starts.
            deviceViewHolder.fillableLoader.setSvgPath(getSvgPath());
            deviceViewHolder.fillableLoader.setPercentage(refillLevel);
            deviceViewHolder.fillableLoader.start();
            // make other loaders invisible
            deviceViewHolder.fillableLoaderOrange.setVisibility(View.GONE);
            deviceViewHolder.fillableLoaderRed.setVisibility(View.GONE);

        } else if (refillLevel >= 30) {

            // reset the refill loader before loading
            deviceViewHolder.fillableLoaderOrange.reset();
            deviceViewHolder.fillableLoaderOrange.setVisibility(View.VISIBLE);
            deviceViewHolder.fillableLoaderOrange.setSvgPath(getSvgPath());
            deviceViewHolder.fillableLoaderOrange.setPercentage(refillLevel);
            deviceViewHolder.fillableLoaderOrange.start();
            // make other loaders invisible
            deviceViewHolder.fillableLoader.setVisibility(View.GONE);
            deviceViewHolder.fillableLoaderRed.setVisibility(View.GONE);

        } else {
            // reset the refill loader before loading
            deviceViewHolder.fillableLoaderRed.reset();
            deviceViewHolder.fillableLoaderRed.setVisibility(View.VISIBLE);
            deviceViewHolder.fillableLoaderRed.setSvgPath(getSvgPath());
            deviceViewHolder.fillableLoaderRed.setPercentage(refillLevel);
            deviceViewHolder.fillableLoaderRed.start();
            // make other loaders invisible
            deviceViewHolder.fillableLoader.setVisibility(View.GONE);
            deviceViewHolder.fillableLoaderOrange.setVisibility(View.GONE);

        }

        // Shows the raw level followed by a percent sign without clamping; for example, 45 becomes
        // "45%" and 120 would show as "120%".
        deviceViewHolder.tvRefillPercentage.setText("" + refillLevel + "%");
        // Each of the three button handlers passes the bind-time position, which the listener
        // resolves against the same list this adapter reads.
        deviceViewHolder.btnControlDevice.setOnClickListener(view -> {
            if (deviceListItemListener != null)
                deviceListItemListener.onControlDeviceClick(position);
        });

        deviceViewHolder.btnDeleteDevice.setOnClickListener(view -> {
            if (deviceListItemListener != null)
                deviceListItemListener.onDeleteClick(position);
        });

        deviceViewHolder.btnEdit.setOnClickListener(view -> {
            if (deviceListItemListener != null)
                deviceListItemListener.onEditClick(position);
        });

        // Only row 0 triggers the tour, and it does so again each time that row is rebound.
        // getRootView returns the root of the whole view hierarchy, not the row itself.
        if (listGuidedTourListener != null && position == 0) {
            listGuidedTourListener.onSelectionOfRow(position, deviceViewHolder.btnControlDevice.getRootView());
        }
    }


    @Override
    public int getItemCount() {
        return aerDeviceList.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView tvDeviceName;
        Button btnControlDevice;
        ConstraintLayout constraintLayout;
        FillableLoader fillableLoader;
        FillableLoader fillableLoaderOrange;
        FillableLoader fillableLoaderRed;
        TextView tvRefillPercentage;
        ImageButton btnDeleteDevice;
        ImageButton btnEdit;
        View viewColorVariant;

        /**
         * Looks up all row views once per inflation and styles the control button's text here,
         * because that styling does not depend on the bound device.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            btnControlDevice = itemView.findViewById(R.id.btnControlDevice);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            fillableLoader = itemView.findViewById(R.id.refillLoader);
            fillableLoaderOrange = itemView.findViewById(R.id.refillLoaderOrange);
            fillableLoaderRed = itemView.findViewById(R.id.refillLoaderRed);
            tvRefillPercentage = itemView.findViewById(R.id.tvRefillPercentage);
            btnDeleteDevice = itemView.findViewById(R.id.btnDeleteDevice);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            viewColorVariant = itemView.findViewById(R.id.viewColorVariant);
            //apply gradient to control device btn text
            AppUtility.makeGradientTextOnButton(btnControlDevice, itemView.getContext());
        }
    }

    /**
     * Returns one fixed SVG path string, built again on every call, which each refill loader
     * traces and fills.
     */
    private String getSvgPath() {
        return "M 82.00,6.43\n" +
                "           C 70.37,8.33 62.45,10.57 52.00,16.31\n" +
                "             23.54,31.94 10.05,61.54 10.00,93.00\n" +
                "             10.00,93.00 10.00,265.00 10.00,265.00\n" +
                "             10.00,265.00 10.00,361.00 10.00,361.00\n" +
                "             10.27,383.94 17.68,405.51 34.00,422.00\n" +
                "             38.26,426.30 46.12,433.81 52.00,435.25\n" +
                "             56.02,436.64 62.43,435.06 67.00,435.25\n" +
                "             67.00,435.25 98.00,434.00 98.00,434.00\n" +
                "             98.00,434.00 110.00,435.16 110.00,435.16\n" +
                "             110.00,435.16 122.00,435.16 122.00,435.16\n" +
                "             125.98,435.36 130.04,436.63 134.00,435.16\n" +
                "             139.71,433.86 149.20,425.34 153.27,420.91\n" +
                "             169.47,403.30 175.96,382.61 176.00,359.00\n" +
                "             176.00,359.00 176.00,93.00 176.00,93.00\n" +
                "             175.98,81.00 173.87,67.07 169.13,56.00\n" +
                "             154.17,21.08 119.47,1.80 82.00,6.43 Z";
    }
}
