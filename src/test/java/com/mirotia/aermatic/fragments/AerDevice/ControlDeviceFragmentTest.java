/*
 * Runs the device control screen inside HomeActivity under Robolectric, using the TestBackend and
 * DeviceTestSupport rules and a Diffuser object whose requests, status, spray counts, battery and
 * schedules the tests set and inspect. Before each test it stores user u1, variant P100 and one
 * device named Hall, so the home list shows a single row. open() clicks that row's Control button
 * and waits for request 107. Tests then press buttons, advance time with support.run or runUntil,
 * and check view text, dialogs, the stored DeviceRepository row, its sync action and the pending
 * job with id 1003. The longest test moves between the schedule and status screens and back while
 * the add and update job services run, then reads the uploaded profile from the backend.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mirotia.aermatic.TestBackend.reply;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.NotificationRepository;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.db.repositories.VariantRepository;
import com.mirotia.aermatic.fragments.DeviceTestSupport;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.mirotia.aermatic.models.Notifications;
import com.mirotia.aermatic.models.User;
import com.mirotia.aermatic.services.AddAerDeviceJobService;
import com.mirotia.aermatic.services.UpdateAerDeviceJobService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import device.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class ControlDeviceFragmentTest {
    /**
     * The same MAC is given to the stored device and to the diffuser, which links the list row to
     * this diffuser.
     */
    private static final String MAC = "C0:FF:EE:00:00:02";
    @Rule
    public final TestBackend backend = new TestBackend();
    @Rule
    public final DeviceTestSupport support = new DeviceTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests change the diffuser's public counts and battery before opening or refreshing to
     * choose what the screen reads.
     */
    private final Diffuser diffuser = new Diffuser("Matic 02", MAC);
    private HomeActivity activity;

    @Before
    public void storeTheDevice() {
        User user = new User();
        user.setUserId("u1");
        // The user saved in preferences is u1, the owner of the device stored below.
        new AppSharedPreferences(context).saveUserPreferences(user);
        AerDeviceVariant variant = new AerDeviceVariant();
        variant.setVariantId("P100");
        variant.setVariantName("ocean blue");
        variant.setVariantColor("#1E88E5");
        new VariantRepository(context).addVariants(variant);
        AerDevice device = new AerDevice("Matic 02", MAC, 3700);
        device.setUserId("u1");
        // This UID, as the string "1700000000000", is the key schedules are stored under, and it
        // is what the other screens are checked to receive.
        device.setDeviceUID(1700000000000L);
        device.setDevicePersonalisedName("Hall");
        device.setRefillLevel(100);
        device.setFirmwareVersion("1.26");
        device.setVariantId("P100");
        new DeviceRepository(context).addDevice(device);
    }

    /** Opens the device from the list's Control button and waits for its first status. */
    private void open() {
        activity = Robolectric.setupActivity(HomeActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvMyDevices);
        list.getChildAt(0).findViewById(R.id.btnControlDevice).performClick();
        // Waits up to 5000 ms for the diffuser to receive request 107, then runs 500 ms more
        // before any assertion.
        support.runUntil(() -> diffuser.requests.contains(107), 5000);
        support.run(500);
    }

    private void refresh() {
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        support.run(2000);
    }

    private String text(int id) {
        // Reads the shown text of a TextView in the activity by id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AerDevice saved() {
        // Reads the stored row again on each call, so assertions see what the screen saved, not an
        // object the test holds.
        return new DeviceRepository(context).getDeviceByMac(MAC);
    }

    private boolean updateJobPending() {
        // True while the JobScheduler holds a pending job with id 1003.
        return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1003) != null;
    }

    @Test
    public void theControlScreenConnectsAndShowsTheDevicesStatus() {
        // A count of 1650 in slot 2 is expected to show as 25%; the preference firmware 1.27 is
        // newer than the device's 1.26, so the update area is shown.
        diffuser.sprayNowCounts[2] = 1650;
        new AppSharedPreferences(context).setFirmwareVersion("1.27");
        AerDeviceSchedule schedule = new AerDeviceSchedule();
        schedule.setDeviceMacId("1700000000000");
        schedule.setStartTime("00:00:00");
        schedule.setEndTime("23:59:59");
        schedule.setFrequency(20);
        schedule.setScheduleActive("true");
        schedule.setDays("0,1,2,3,4,5,6");
        schedule.setSunday("true");
        schedule.setMonday("true");
        schedule.setTuesday("true");
        schedule.setWednesday("true");
        schedule.setThursday("true");
        schedule.setFriday("true");
        schedule.setSaturday("true");
        new ScheduleRepository(context).addSchedule(schedule);
        AerDevice stored = saved();
        // The last sync is set three days back, yet after connecting the screen shows 0 minutes
        // ago.
        stored.setSyncedAt(new Date(System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS));
        new DeviceRepository(context).updateDevice(stored);
        open();

        // Opening the screen sends only request 107.
        assertEquals(Arrays.asList(107), diffuser.requests);
        assertEquals("Hall", text(R.id.tvDeviceName));
        assertEquals("Connected", text(R.id.tvConnectionStatus));
        assertEquals("25%", text(R.id.tvRefillPercentage));
        // At 25% the red refill loader is shown and the normal one is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refillLoaderRed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.refillLoader).getVisibility());
        assertEquals("Last sync: 0 minutes ago", text(R.id.tvLastSync));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.updateAvailableLayout).getVisibility());
        // The interval button reads NA, as it does after the switch returns the diffuser to
        // Diffuser.IDLE.
        assertEquals("NA", text(R.id.btnSetInterval));
        // The single active, every-day, full-day schedule stored under the UID string is listed as
        // one upcoming item.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvUpcomingSchedule)).getAdapter().getItemCount());
        assertEquals(25, saved().getRefillLevel());
        // The slot 2 count read from the diffuser is saved to the device row.
        assertEquals(1650, saved().getSprayNowCountIntervalTwenty());
    }

    @Test
    public void sprayNowSpraysOnceAndTheNewCountIsShown() {
        // A count of 1111 in slot 0 shows as 50%.
        diffuser.sprayNowCounts[0] = 1111;
        open();
        assertEquals("50%", text(R.id.tvRefillPercentage));

        activity.findViewById(R.id.btnSprayNow).performClick();
        support.run(2000);
        // Spray Now sends request 104 and then 107 again; the count rises from 1111 to 1112 and
        // the level drops to 49%.
        assertEquals(Arrays.asList(107, 104, 107), diffuser.requests);
        assertEquals(1112, diffuser.sprayNowCounts[0]);
        assertEquals("49%", text(R.id.tvRefillPercentage));
    }

    @Test
    public void theSwitchAndIntervalButtonSetHowOftenItSpraysAndAreSaved() {
        open();
        activity.findViewById(R.id.btnSwitch).performClick();
        support.run(2000);
        // The first switch press puts the diffuser in status 112 with the button at 10m; the
        // interval button then moves it to 113 with 20m, which is saved as interval 20.
        assertEquals(112, diffuser.status);
        assertEquals("10m", text(R.id.btnSetInterval));
        assertTrue(activity.findViewById(R.id.btnSetInterval).isEnabled());

        activity.findViewById(R.id.btnSetInterval).performClick();
        support.run(2000);
        assertEquals(113, diffuser.status);
        assertEquals("20m", text(R.id.btnSetInterval));
        assertEquals(20, saved().getDeviceInterval());

        activity.findViewById(R.id.btnSwitch).performClick();
        support.run(2000);
        // Switching off returns the diffuser to IDLE, saves interval 0 and queues the change as
        // Update with job 1003 pending.
        assertEquals(Diffuser.IDLE, diffuser.status);
        assertEquals("NA", text(R.id.btnSetInterval));
        assertEquals(0, saved().getDeviceInterval());
        assertEquals("Update", saved().getSyncAction());
        assertTrue(updateJobPending());
    }

    @Test
    public void resettingTheRefillClearsTheDeviceCountersAndFillsTheGauge() {
        // A count of 2000 in slot 1 shows as 9%.
        diffuser.sprayNowCounts[1] = 2000;
        AerDevice added = saved();
        // The row is marked Add before open, so the screen starts from a copy carrying Add.
        added.setSyncAction("Add");
        new DeviceRepository(context).updateDevice(added);
        open();
        assertEquals("9%", text(R.id.tvRefillPercentage));

        // The add job has run since the list was read.
        AerDevice uploaded = saved();
        // The stored action is cleared behind the screen; the reset must then mark the row Update
        // rather than keep the Add the screen loaded.
        uploaded.setSyncAction(null);
        new DeviceRepository(context).updateDevice(uploaded);
        activity.findViewById(R.id.btnResetLevel).performClick();
        support.run(2000);
        // The reset zeroes slot 1 on the diffuser, fills the gauge to 100, stamps refillResetAt
        // and leaves job 1003 pending.
        assertEquals(0, diffuser.sprayNowCounts[1]);
        assertEquals("100%", text(R.id.tvRefillPercentage));
        assertEquals(100, saved().getRefillLevel());
        assertNotNull(saved().getRefillResetAt());
        assertEquals("Update", saved().getSyncAction());
        assertTrue(updateJobPending());
    }

    @Test
    public void aLowBatteryAndRefillFoundOnRefreshRaiseDialogsAndNotifications() {
        open();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Battery 2750 and a count of 2090 are set only after open, so only the refresh sees them
        // and no dialog is shown before it.
        diffuser.battery = 2750;
        diffuser.sprayNowCounts[0] = 2090;

        refresh();
        List<Integer> layouts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog is counted as the low-refill layout when it has a tvPercentage view,
            // otherwise as the low-battery layout; the battery dialog is expected first.
            layouts.add(dialog.findViewById(R.id.tvPercentage) != null ? R.layout.alert_low_refill : R.layout.alert_low_battery);
        }
        assertEquals(Arrays.asList(R.layout.alert_low_battery, R.layout.alert_low_refill), layouts);
        // The low-refill dialog shows 5% for a count of 2090, and u1 gets both a battery_low and a
        // very_low_refill notification.
        assertEquals("5%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPercentage)).getText().toString());
        List<String> types = new ArrayList<>();
        for (Notifications notification : new NotificationRepository(context).getNotifications("u1")) {
            types.add(notification.type);
        }
        assertTrue(types.containsAll(Arrays.asList("battery_low", "very_low_refill")));
    }

    @Test
    public void theScheduleAndUpdateAreasOpenTheirScreensForThisDevice() {
        open();
        activity.findViewById(R.id.btnScheduleMyDevice).performClick();
        support.run(100);
        // Schedule My Device opens DeviceStatusFragment and View All opens ScheduleListFragment,
        // each given this device's UID; Back returns to the control screen each time.
        assertEquals(1700000000000L, deviceGivenTo(DeviceStatusFragment.class).getDeviceUID());
        activity.onBackPressed();
        support.run(100);
        activity.findViewById(R.id.btnViewAll).performClick();
        support.run(100);
        assertEquals(1700000000000L, deviceGivenTo(ScheduleListFragment.class).getDeviceUID());
        activity.onBackPressed();
        support.run(100);
        activity.findViewById(R.id.updateAvailableLayout).performClick();
        support.run(100);
        // The update area opens UpdateDevicesFragment in content_frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UpdateDevicesFragment);
    }

    /** Every device screen gets its replies, opened from the control screen or returned to it. */
    @Test
    public void theDeviceScreensKeepTheirRepliesOnTheWayThereAndBack() throws Exception {
        // An inactive preset gives the schedule list one row with an activation toggle.
        AerDeviceSchedule preset = new AerDeviceSchedule();
        preset.setScheduleType("preset");
        preset.setDeviceMacId("1700000000000");
        preset.setStartTime("10:00:00");
        preset.setEndTime("13:00:00");
        preset.setFrequency(20);
        preset.setDays("0,1,2,3,4,5,6");
        preset.setScheduleActive("false");
        new ScheduleRepository(context).addSchedule(preset);
        // The device is moved to the signed-in backend user and marked Add, so the add job has a
        // device to upload.
        String userId = backend.signIn("google-1").getUserId();
        AerDevice added = saved();
        added.setUserId(userId);
        added.setSyncAction("Add");
        new DeviceRepository(context).updateDevice(added);
        open();
        activity.findViewById(R.id.btnViewAll).performClick();
        support.run(3000);
        ((RecyclerView) activity.findViewById(R.id.rvPresetSchedules)).getChildAt(0)
                .findViewById(R.id.btnToggleActivation).performClick();
        // Toggling the preset writes one schedule to the diffuser, and by 2500 ms the latest
        // dialog is closed.
        support.run(2500);
        assertEquals(1, diffuser.schedules.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.onBackPressed();
        support.run(3000);
        diffuser.sprayNowCounts[0] = 1111;
        refresh();
        // Back on the control screen, a refresh still reads the diffuser: a count of 1111 shows as
        // 50%.
        assertEquals("50%", text(R.id.tvRefillPercentage));

        // The add job runs while the control screen is open, after the schedule screen got its copy.
        Robolectric.setupService(AddAerDeviceJobService.class).onStartJob(null);
        // onStartJob(null) runs the add job directly; runUntil waits up to 5000 ms until no Add
        // row is left for the user.
        support.runUntil(() -> new DeviceRepository(context).getDevicesByAction(userId, "Add").isEmpty(), 5000);

        diffuser.battery = 2750;
        activity.findViewById(R.id.btnScheduleMyDevice).performClick();
        support.run(6000);
        // The battery of 2750 that the status screen reads from the diffuser is saved to the
        // stored row.
        assertEquals(2750, saved().getBatteryLevel());

        activity.onBackPressed();
        support.run(3000);
        diffuser.sprayNowCounts[0] = 2000;
        refresh();
        // A count of 2000 now shows as 9%.
        assertEquals("9%", text(R.id.tvRefillPercentage));

        activity.findViewById(R.id.btnResetLevel).performClick();
        support.run(2000);
        assertEquals("Update", saved().getSyncAction());
        Robolectric.setupService(UpdateAerDeviceJobService.class).onStartJob(null);
        // After the reset marks the row Update, the update job is run directly and the wait lasts
        // until no Update row is left.
        support.runUntil(() -> new DeviceRepository(context).getDevicesByAction(userId, "Update").isEmpty(), 5000);
        // The backend profile then reports MachineUsagePercent 100, which is the refilled level
        // uploaded by the update job.
        assertEquals(100, reply(AppNetworking.get("GetSMMProfiles", Collections.singletonMap("gkmUserID", userId)))
                .getJSONArray("SMMProfiles").getJSONObject(0).getInt("MachineUsagePercent"));
    }

    /**
     * Asserts that content_frame holds the expected screen class, then returns the device passed
     * to it under the "aerDevice" argument.
     */
    private AerDevice deviceGivenTo(Class<? extends Fragment> screen) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(screen.isInstance(fragment));
        return (AerDevice) fragment.getArguments().getSerializable("aerDevice");
    }

    @Test
    public void editRenamesTheDeviceAsTheListDoes() {
        open();
        // Saving the edit dialog closes it, shows and stores the new name, and leaves job 1003
        // pending.
        activity.findViewById(R.id.btnEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtDevicePersonalisedName)).setText("Kitchen");
        dialog.findViewById(R.id.btnSave).performClick();
        support.run(100);
        assertFalse(dialog.isShowing());
        assertEquals("Kitchen", text(R.id.tvDeviceName));
        assertEquals("Kitchen", saved().getDevicePersonalisedName());
        assertTrue(updateJobPending());
    }
}
