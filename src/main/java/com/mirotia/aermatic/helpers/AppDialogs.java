/*
 * Builds the app's custom dialogs from layout resources, each with a transparent window background
 * so only the layout's own drawing is visible. Every method creates a fresh Dialog on the stored
 * context and returns it unshown, leaving the caller to call show and wire any buttons not set
 * here. Only the low-battery OK button, the confirmation dialog's cancel button and the generic
 * dialog's OK button are wired to dismiss.
 */
package com.mirotia.aermatic.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.ColorVariantionsAdapter;
import com.mirotia.aermatic.db.repositories.VariantRepository;
import com.mirotia.aermatic.listeners.DeviceVariationClickListener;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.util.List;

public class AppDialogs {

    private Context context;
    /**
     * Used only by acceptDeviceNameDialog to fill the colour variant list.
     */
    private VariantRepository variantRepository;

    public AppDialogs(Context context) {
        this.context = context;
        variantRepository = new VariantRepository(context);
    }

    /**
     * Variants are read from the repository each time the dialog is built and shown in a
     * horizontal list. Taps go to the given listener, and any other controls in the layout are
     * left to the caller.
     */
    public Dialog acceptDeviceNameDialog(DeviceVariationClickListener deviceVariationClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_accept_device_name);
        List<AerDeviceVariant> aerDeviceVariants =
                variantRepository.getVariants();

        ColorVariantionsAdapter colorVariantionsAdapter =
                new ColorVariantionsAdapter(aerDeviceVariants, context,
                        deviceVariationClickListener);
        RecyclerView rvColorVariants = dialog.findViewById(R.id.rvColorVariants);
        rvColorVariants.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL,false));
        rvColorVariants.setAdapter(colorVariantionsAdapter);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Only inflates the layout; the caller finds and wires its fields and buttons.
     */
    public Dialog editDeviceNameDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_edit_device_name);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Not cancelable, so back presses and outside touches do nothing, and the caller has to
     * dismiss it when the work ends.
     */
    public Dialog progressDialog() {
        Dialog aerProgressDialog = new Dialog(context);
        aerProgressDialog.setContentView(R.layout.alert_progress_indicatory);
        aerProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        aerProgressDialog.setCancelable(false);
        return aerProgressDialog;
    }

    /**
     * Same non-cancelable rule as progressDialog, using the firmware-update layout.
     */
    public Dialog updatingFirmwareProgressDialog() {
        Dialog progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.alert_progress_firmware_update);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public Dialog lowBatteryDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_low_battery);
        Button buttonOk = dialog.findViewById(R.id.btnOk);
        buttonOk.setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        return dialog;

    }

    public Dialog lowRefillDialog(String message, int refillPercent) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_low_refill);
        final TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        final TextView tvPercentage = dialog.findViewById(R.id.tvPercentage);
        tvMessage.setText(message);
        // The value is shown as given with a percent sign, e.g. 15 becomes "15%"; no range check
        // is made.
        tvPercentage.setText(refillPercent + "%");
        // The reset button shows only when the percentage is exactly 2: 2 shows it, while 1 or 3
        // hides it. Its click handler is not set here.
        if(refillPercent==2) {
            dialog.findViewById(R.id.btnResetRefill).setVisibility(View.VISIBLE);
        }
        else {
            dialog.findViewById(R.id.btnResetRefill).setVisibility(View.GONE);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        return dialog;

    }



    /**
     * Only the cancel button is wired, with gradient text applied first; the confirming button in
     * the layout is left for the caller to find and handle.
     */
    public Dialog getConfirmationDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_delete_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        AppUtility.makeGradientTextOnButton(cancelButton, context);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Sets the message text and makes OK dismiss; no result is reported back to the caller.
     */
    public Dialog getGenericDialog(String message) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_generic);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button buttonOk = dialog.findViewById(R.id.btnOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
