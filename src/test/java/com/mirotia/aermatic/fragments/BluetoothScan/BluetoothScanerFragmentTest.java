/*
 * Drives the device scan from the home screen under Robolectric and checks what it reports. scan()
 * opens HomeActivity, taps the add-device button and lets 7.5 s of virtual time pass through the
 * shared DeviceTestSupport rule. One test has a simulated Diffuser advertise first and expects it
 * listed with its name and MAC address. The other has nothing advertising and expects the
 * no-device status.
 */
package com.mirotia.aermatic.fragments.BluetoothScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.fragments.DeviceTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScanerFragmentTest {
    @Rule
    public final DeviceTestSupport support = new DeviceTestSupport();

    /**
     * Returns after 7500 ms of virtual time, by which the scan status text is final; a test that
     * needs a later screen runs more time itself.
     */
    private HomeActivity scan() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        activity.findViewById(R.id.btnAddNewDevice).performClick();
        support.run(7500);
        return activity;
    }

    @Test
    public void theScanListsTheAdvertisingDiffuser() {
        // The diffuser must advertise before the scan starts, or the scan has nothing to find.
        new Diffuser("Matic 01", "C0:FF:EE:00:00:01").advertise();
        HomeActivity activity = scan();
        assertEquals("1 device found.", ((TextView) activity.findViewById(R.id.tvScanStatus)).getText().toString());

        // A further 3500 ms, 11 s in all, lets the screen move on to DeviceFoundFragment in the
        // content frame.
        support.run(3500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DeviceFoundFragment);
        RecyclerView devices = activity.findViewById(R.id.rvDevices);
        assertEquals(1, devices.getAdapter().getItemCount());
        // getChildAt(0) works because run ends with an idle of the main looper, so the single row
        // has been laid out.
        View row = devices.getChildAt(0);
        assertEquals("Matic 01", ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("C0:FF:EE:00:00:01", ((TextView) row.findViewById(R.id.tvMacAddress)).getText().toString());
    }

    @Test
    public void withNoneAdvertisingNoDeviceIsFound() {
        HomeActivity activity = scan();
        assertEquals("No device found.", ((TextView) activity.findViewById(R.id.tvScanStatus)).getText().toString());
        // With no device found, the cancel button has to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCancel).getVisibility());
    }
}
