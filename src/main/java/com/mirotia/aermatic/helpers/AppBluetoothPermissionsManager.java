/*
 * Walks the host activity through the prerequisites for beacon scanning: enabling Bluetooth, the
 * coarse-location permission and an enabled GPS location provider. checkPermission is the entry
 * point. When the permission is missing it requests it, first showing an explanatory dialog if the
 * platform asks for a rationale; when the permission is already granted it goes on to
 * checkLocationStatus. Results of the Bluetooth and permission requests come back to the activity
 * under the request codes in Constants, and nothing here handles them.
 */
package com.mirotia.aermatic.helpers;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AppBluetoothPermissionsManager {

    public Activity activity;

    public AppBluetoothPermissionsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The user's choice arrives in the activity's onActivityResult under
     * ENABLE_BLUETOOTH_REQUEST_CODE.
     */
    public void enableBluetooth() {
        Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBT, Constants.ENABLE_BLUETOOTH_REQUEST_CODE);
    }

    protected void requestLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};

        ActivityCompat.requestPermissions(activity, perms, Constants.LOCATION_PERMISSION_REQUEST_CODE);
    }

    public void checkPermission() {
        //Check if permission is already available
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Location permission has not been granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder
                        .setMessage("Permission to access location is required for this app to perform Beacon scan.")
                        .setTitle("Permission required");
                // The permission is requested only when the user taps Ok; the dialog stays
                // cancelable, so dismissing it any other way requests nothing.
                alertDialogBuilder.setPositiveButton("Ok",
                        (dialog, id) -> requestLocationPermission());
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            } else {
                requestLocationPermission();
            }
        } else {
            Log.e(activity.getClass().getSimpleName(), "Location permission is granted");

            // Only reached when the permission was already held; after a fresh grant nothing here
            // runs this check, so what follows is up to the activity's permission result handling.
            checkLocationStatus();
        }

    }

    public void checkLocationStatus() {

        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so the prompt still appears when network-based location
        // alone is on.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationAlertMessage();
        } else {
            Log.e(activity.getClass().getSimpleName(), "Location is enabled");
        }
    }

    private void showLocationAlertMessage() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user has to pick: Yes opens the system location settings, and No
        // just closes with no further action.
        builder.setMessage("App makes use of location for Beacon scanning, please enable it")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

}
