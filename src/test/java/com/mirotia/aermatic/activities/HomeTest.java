/*
 * Checks the home screen's device list and its notifications drawer, reached through launch() once
 * a signed-in user and two of that user's devices are stored. A rename goes through an edit dialog
 * and a delete goes through a confirmation dialog. After each, the test checks the visible rows,
 * the device rows in the database with their sync action, and that a job is pending. The drawer
 * test steps the drawer's animation by hand and checks that back closes the drawer before it
 * finishes the activity.
 */
package com.mirotia.aermatic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.DeviceWithVariant;
import com.mirotia.aermatic.models.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class HomeTest extends ScreenTestSupport {
    private DeviceRepository devices;

    @Before
    public void signIn() {
        // Saving a user with id "7" is what makes launch() open the home screen. The two devices
        // belong to that id and get UIDs 1001 and 1002 and addresses ending "01" and "02" (i = 1
        // gives "AA:BB:CC:DD:EE:01").
        User user = new User();
        user.setUserId("7");
        new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveUserPreferences(user);
        devices = new DeviceRepository(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 2; i++) {
            AerDevice device = new AerDevice("CWD", "AA:BB:CC:DD:EE:0" + i, 3700);
            device.setUserId("7");
            device.setDeviceUID(1000 + i);
            device.setDevicePersonalisedName("Room " + i);
            devices.addDevice(device);
        }
    }

    private static String rowName(RecyclerView list, int row) {
        // getChildAt counts the list's laid-out child views, so the asked row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvDeviceName)).getText().toString();
    }

    private static boolean pending(int jobId) {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // True while a job with this id is scheduled and not yet run.
        return scheduler.getPendingJob(jobId) != null;
    }

    @Test
    public void myDevicesAreListedRenamedAndDeleted() {
        Activity home = launch();
        RecyclerView list = home.findViewById(R.id.rvMyDevices);
        assertEquals(2, list.getChildCount());
        assertEquals("Room 1", rowName(list, 0));

        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.txtDevicePersonalisedName)).setText("Hall");
        rename.findViewById(R.id.btnSave).performClick();
        // The rename is posted to the main looper, so it is run before the row is read.
        shadowOf(home.getMainLooper()).idle();
        assertEquals("Hall", rowName(list, 0));
        AerDevice renamed = devices.getDevicesWithVariant("7").get(0).aerDevice;
        assertEquals("Hall", renamed.getDevicePersonalisedName());
        // Renaming marks the stored device for syncing as an "Update", and job 1003 is left
        // scheduled.
        assertEquals("Update", renamed.getSyncAction());
        assertTrue(pending(1003));

        list.getChildAt(1).findViewById(R.id.btnDeleteDevice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.delete_device_confirmation, "Room 2"),
                ((TextView) confirm.findViewById(R.id.confirmationMessage)).getText().toString());
        confirm.findViewById(R.id.btnDelete).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Hall", rowName(list, 0));
        // The deleted device drops out of getDevicesWithVariant. Its row stays, and
        // getDevicesByAction finds it under "Delete" with UID 1002, with job 1004 scheduled.
        List<DeviceWithVariant> left = devices.getDevicesWithVariant("7");
        assertEquals(1, left.size());
        assertEquals(1002L, devices.getDevicesByAction("7", "Delete").get(0).getDeviceUID());
        assertTrue(pending(1004));
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped as each frame would. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms advance one second of looper time, calling computeScroll after each
        // step.
        for (int i = 0; i < 50; i++) {
            shadowOf(drawer.getHandler().getLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheNotificationsDrawerBeforeLeaving() {
        Activity home = launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.action_notification).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // The first back only closes the open drawer. The second, with the drawer shut, finishes
        // the activity.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
