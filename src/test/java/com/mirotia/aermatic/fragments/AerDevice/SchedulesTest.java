/*
 * Tests the schedule form and list screens against a Diffuser that records the schedule entries
 * written to it and a TestBackend that holds the server's copy. setUp signs in, stores one device
 * under the shared UID and starts HomeActivity. open then puts a screen in the content frame with
 * that stored device as its argument. Form tests drive the time pickers and the interval and day
 * buttons, then read the dialog message shown on save. List tests first seed the server and run
 * the schedule sync job. Results are checked in three places: the Diffuser's entries, the rows on
 * screen, and what the server returns once the matching upload job has run.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import static android.os.Looper.getMainLooper;
import static com.mirotia.aermatic.TestBackend.latestDialogMessage;
import static com.mirotia.aermatic.TestBackend.reply;
import static com.mirotia.aermatic.TestBackend.startJob;
import static com.mirotia.aermatic.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.fragments.DeviceTestSupport;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

import device.Diffuser;

/**
 * The schedule screens as the control screen opens them, with the device stand-in and the
 * replacement backend: the form (add and its rules), and the list (sync, edit, delete, presets).
 * The device's schedule entries are [day mask (Monday 0x40 .. Sunday 0x01), hour, minute,
 * sprays, interval].
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    private static final long UID = 1722500000000L;
    /**
     * The UID as text; schedules are stored and queried with it as their device id, and the server
     * calls use it as the machine id.
     */
    private static final String UID_TEXT = "1722500000000";
    /**
     * The stored device and the Diffuser share this address.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    @Rule
    public final TestBackend backend = new TestBackend();
    @Rule
    public final DeviceTestSupport support = new DeviceTestSupport();
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh Diffuser named
     * and addressed like the stored device.
     */
    private final Diffuser diffuser = new Diffuser("Matic 01", ADDRESS);
    private final Context context = RuntimeEnvironment.getApplication();
    private final ScheduleRepository schedules = new ScheduleRepository(context);
    private String userId;
    private AerDevice device;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        userId = backend.signIn("google-1").getUserId();
        AerDevice made = new AerDevice();
        made.setDeviceName("Matic 01");
        made.setMacAddress(ADDRESS);
        made.setDevicePersonalisedName("Hall");
        made.setUserId(userId);
        made.setVariantId("P100");
        made.setRefillLevel(100);
        made.setCreatedAt(AppUtility.getCurrentDateTime());
        made.setDeviceUID(UID);
        DeviceRepository devices = new DeviceRepository(context);
        devices.addDevice(made);
        // The device is read back after saving, and this stored record is what open hands to each
        // screen.
        device = devices.getDeviceByUniqueId(UID);
        activity = Robolectric.setupActivity(HomeActivity.class);
    }

    /** As the control screen opens its screens: the device as argument, replace, back stack. */
    private void open(Fragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("aerDevice", device);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commit();
        // Five seconds of simulated time let the screen finish loading before the test acts on it.
        support.run(5000);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void setTime(int field, int hour, int minute) {
        // Taps the time field, sets the hour and minute on the SingleDateAndTimePicker in the
        // dialog's custom frame and confirms with the positive button; idling the main looper lets
        // the picked time reach the form before the next step.
        click(field);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        ((SingleDateAndTimePicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0))
                .setDefaultDate(time.getTime());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void times(int startHour, int startMinute, int endHour, int endMinute) {
        // Start is set before end, each through its own picker dialog.
        setTime(R.id.tvStartTime, startHour, startMinute);
        setTime(R.id.tvEndTime, endHour, endMinute);
    }

    /** Saves the form and returns the message of the dialog it shows. */
    private String save() {
        click(R.id.btnSaveSchedule);
        // Idling the main looper lets the save handler show its dialog, so the message read next
        // belongs to this save.
        shadowOf(getMainLooper()).idle();
        return latestDialogMessage();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View row(int list, int position) {
        // Takes the laid-out child at this position, so it counts rows on screen, not adapter
        // items.
        return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
    }

    private JSONObject serverSchedule(String gkmScheduleId) throws Exception {
        // Fetches every schedule of the machine from the backend and returns the one with this
        // GKMScheduleID, or null when none has it; the delete test relies on the null.
        JSONArray list = reply(AppNetworking.get("GetSMMSchedules", Collections.singletonMap("gkmMachineID", UID_TEXT)))
                .getJSONArray("SMMSchedules");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("GKMScheduleID").equals(gkmScheduleId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private AerDeviceSchedule stored(String type, String start, String end, int frequency, String days) {
        AerDeviceSchedule schedule = new AerDeviceSchedule();
        schedule.setScheduleType(type);
        schedule.setStartTime(start);
        schedule.setEndTime(end);
        schedule.setFrequency(frequency);
        schedule.setUserId(userId);
        schedule.setDeviceMacId(UID_TEXT);
        schedule.setDays(days);
        // Day indexes run from 0 for Sunday to 6 for Saturday, and each weekday flag is set by
        // whether its digit appears; this works because every index is one character, so "1" sets
        // only Monday and "0,1,2,3,4,5,6" sets all seven.
        schedule.setSunday(String.valueOf(days.contains("0")));
        schedule.setMonday(String.valueOf(days.contains("1")));
        schedule.setTuesday(String.valueOf(days.contains("2")));
        schedule.setWednesday(String.valueOf(days.contains("3")));
        schedule.setThursday(String.valueOf(days.contains("4")));
        schedule.setFriday(String.valueOf(days.contains("5")));
        schedule.setSaturday(String.valueOf(days.contains("6")));
        return schedule;
    }

    /**
     * The device on the server with its two presets (inactive) and two schedules made on another
     * phone, brought in by the schedule sync HomeActivity scheduled; then the list is opened.
     */
    private void openListFromServer() throws Exception {
        // The machine has to exist on the server before its schedules are added.
        reply(AppNetworking.post("AddSMMProfile", new JSONObject().put("MachineUID", UID_TEXT)
                .put("FK_GKMUserID", userId).put("GKMProfileName", "Hall").put("MachineName", "Matic 01")
                .put("MachineMacID", ADDRESS).put("VariantID", "P100").put("FirmwareVersion", "1.26")));
        JSONArray custom = new JSONArray();
        // Two custom schedules: Monday and Wednesday (1,3) 08:00 to 09:00, and Friday (5) 22:00 to
        // 02:00, which ends after midnight; MachineMode 10 matches the ten-minute interval in the
        // entries the device later holds.
        for (String[] times : new String[][]{{"08:00", "09:00", "1,3"}, {"22:00", "02:00", "5"}}) {
            custom.put(new JSONObject().put("MachineUID", UID_TEXT).put("GKMUserID", userId)
                    .put("ScheduleType", "Custom").put("ScheduleStartTime", times[0]).put("ScheduleEndTime", times[1])
                    .put("DayIndex", times[2]).put("ScheduleStatus", "Active").put("MachineMode", 10));
        }
        reply(AppNetworking.post("AddSMMSchedules", custom));
        // The wait holds until both custom schedules and both presets are stored locally.
        startJob(1009);
        waitFor(() -> schedules.getSchedulesByDevice(UID_TEXT).size() == 2
                && schedules.getPresetSchedulesByDevice(UID_TEXT).size() == 2);
        open(new ScheduleListFragment());
    }

    @Test
    public void anOvernightScheduleReachesTheDeviceInTwoHalvesAndIsUploaded() throws Exception {
        open(new DeviceStatusFragment());
        // 22:00 to 02:00 crosses midnight; with 20-minute spacing each two-hour half gets 120 / 20
        // = 6 sprays.
        times(22, 0, 2, 0);
        click(R.id.btnScTwentyMin);
        click(R.id.btnFri);
        save();
        support.run(3000);

        assertEquals(Integer.valueOf(108), diffuser.requests.get(diffuser.requests.size() - 2));
        // Friday 22:00 to midnight and Saturday midnight to 02:00, six sprays 20 minutes apart each.
        assertEquals(2, diffuser.schedules.size());
        // Friday is mask 0x04 and Saturday 0x02, counting down from Monday at 0x40.
        assertArrayEquals(new byte[]{0x04, 22, 0, 6, 20}, diffuser.schedules.get(0));
        assertArrayEquals(new byte[]{0x02, 0, 0, 6, 20}, diffuser.schedules.get(1));
        Dialog another = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.add_another_schedule),
                text(another.findViewById(android.R.id.content), R.id.confirmationMessage));

        startJob(1006);
        // The upload job is done once no schedule is left with the Add sync action.
        waitFor(() -> schedules.getAerDeviceSchedulesBySynAction("Add").isEmpty());
        JSONObject onServer = serverSchedule(schedules.getSchedulesByDevice(UID_TEXT).get(0).getGkmScheduleId());
        assertEquals("22:00", onServer.getString("ScheduleStartTime"));
        assertEquals("02:00", onServer.getString("ScheduleEndTime"));
        // The server keeps the overnight schedule as one entry, Friday as day index 5, with the
        // 20-minute interval in MachineMode.
        assertEquals("5", onServer.getString("DayIndex"));
        assertEquals("20", onServer.getString("MachineMode"));

        // Yes to another: a new 10 minute schedule, nothing kept from the first.
        another.findViewById(R.id.btnDelete).performClick();
        // Only Monday is picked and the fresh form's interval is kept; 08:00 to 09:00 at 10
        // minutes gives 60 / 10 = 6 sprays on mask 0x40.
        click(R.id.btnMon);
        times(8, 0, 9, 0);
        save();
        support.run(3000);
        assertEquals(3, diffuser.schedules.size());
        assertArrayEquals(new byte[]{0x40, 8, 0, 6, 10}, diffuser.schedules.get(2));
    }

    @Test
    public void theFormSaysWhyAScheduleIsRefused() {
        // An every-day preset from 10:00 to 13:00 plus custom schedules on Monday 08:00 to 09:00
        // and Saturday 01:00 to 03:00 give each refusal something to collide with.
        schedules.addSchedule(stored("preset", "10:00:00", "13:00:00", 20, "0,1,2,3,4,5,6"));
        schedules.addSchedule(stored("custom", "08:00:00", "09:00:00", 10, "1"));
        schedules.addSchedule(stored("custom", "01:00:00", "03:00:00", 10, "6"));
        open(new DeviceStatusFragment());
        String overlap = activity.getString(R.string.schedule_overlap_error);

        // With no day picked, the days are the first thing refused.
        assertEquals(activity.getString(R.string.select_week_days), save());
        click(R.id.btnMon);
        times(9, 0, 9, 10);
        click(R.id.btnScTwentyMin);
        // The 10-minute window from 09:00 to 09:10 cannot hold a 20-minute interval; the message
        // is formatted with 20 and 10.
        assertEquals(activity.getString(R.string.invalid_interval, 20, 10), save());
        click(R.id.btnScTenMin);
        times(8, 0, 9, 0);
        // Exactly Monday's stored 08:00 to 09:00.
        assertEquals(overlap, save());
        times(8, 30, 9, 30);
        // A partial overlap with the same slot is refused too.
        assertEquals(overlap, save());
        times(11, 0, 12, 0);
        // 11:00 to 12:00 falls inside the every-day preset and gets the preset message, not the
        // overlap one.
        assertEquals(activity.getString(R.string.schedule_preset_exists), save());
        // Friday 22:00 to 02:00 runs into Saturday's 01:00 schedule after midnight.
        click(R.id.btnMon);
        // The second click on Monday turned it off, so only Friday is picked now.
        click(R.id.btnFri);
        times(22, 0, 2, 0);
        assertEquals(overlap, save());
        // Nine more Wednesday schedules plus the three stored above make twelve, so the next save
        // is refused with the limit message formatted with 12.
        for (int i = 0; i < 9; i++) {
            schedules.addSchedule(stored("custom", "15:00:00", "16:00:00", 10, "3"));
        }
        times(18, 0, 19, 0);
        assertEquals(activity.getString(R.string.schedule_max_limit, 12), save());

        // None of the refused saves sent request 103 to the device.
        assertFalse(diffuser.requests.contains(103));
    }

    @Test
    public void theSchedulesSyncedFromTheServerAreListed() throws Exception {
        openListFromServer();

        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvSchedules)).getAdapter().getItemCount());
        // Row 1 is the overnight schedule from the server, so its end time shows with the next-day
        // marker.
        View overnight = row(R.id.rvSchedules, 1);
        assertEquals("Schedule 2", text(overnight, R.id.tvScheduleName));
        assertEquals("10:00 PM", text(overnight, R.id.tvScheduleStartTime));
        assertEquals("02:00 AM", text(overnight, R.id.tvScheduleEndTime));
        assertEquals(View.VISIBLE, overnight.findViewById(R.id.tvPlusDay).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvPresetSchedules)).getAdapter().getItemCount());
        // The second preset runs 17:00 to 19:00, shown in 12-hour form.
        assertEquals("05:00 PM - 07:00 PM", text(row(R.id.rvPresetSchedules, 1), R.id.tvScheduleTime));
    }

    @Test
    public void anEditFromTheListReachesTheDeviceAndTheServer() throws Exception {
        openListFromServer();
        // Row 0 is the Monday and Wednesday schedule; only its end time moves, to 10:00.
        row(R.id.rvSchedules, 0).findViewById(R.id.btnEditSchedule).performClick();
        support.run(5000);
        setTime(R.id.tvEndTime, 10, 0);
        save();
        support.run(3000);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScheduleListFragment);
        assertEquals("10:00 AM", text(row(R.id.rvSchedules, 0), R.id.tvScheduleEndTime));
        // Monday and Wednesday 08:00 to 10:00, and the overnight schedule in two halves.
        assertEquals(3, diffuser.schedules.size());
        // 0x40 | 0x10 = 0x50 for Monday and Wednesday; 08:00 to 10:00 at 10 minutes is 120 / 10 =
        // 12 sprays.
        assertArrayEquals(new byte[]{0x50, 8, 0, 12, 10}, diffuser.schedules.get(0));

        startJob(1007);
        // The upload job is done once no schedule is left marked Update.
        waitFor(() -> schedules.getAerDeviceSchedulesBySynAction("Update").isEmpty());
        String gkmScheduleId = schedules.getSchedulesByDevice(UID_TEXT).get(0).getGkmScheduleId();
        assertEquals("10:00", serverSchedule(gkmScheduleId).getString("ScheduleEndTime"));
    }

    @Test
    public void aScheduleDeletedFromTheListLeavesTheDeviceAndTheServer() throws Exception {
        openListFromServer();
        // The server id is captured before the delete so the server can be checked afterwards.
        String gkmScheduleId = schedules.getSchedulesByDevice(UID_TEXT).get(1).getGkmScheduleId();
        row(R.id.rvSchedules, 1).findViewById(R.id.btnDelete).performClick();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_schedule_confirmation),
                text(confirmation.findViewById(android.R.id.content), R.id.confirmationMessage));
        confirmation.findViewById(R.id.btnDelete).performClick();
        support.run(2500);

        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvSchedules)).getAdapter().getItemCount());
        assertEquals(1, diffuser.schedules.size());
        // Only the Monday and Wednesday entry remains on the device, at 60 / 10 = 6 sprays; both
        // overnight halves are gone.
        assertArrayEquals(new byte[]{0x50, 8, 0, 6, 10}, diffuser.schedules.get(0));

        startJob(1008);
        // Once nothing is marked Delete for this user, the server must no longer return the
        // schedule.
        waitFor(() -> schedules.getAerDeviceSchedulesBySynAction("Delete", userId).isEmpty());
        assertNull(serverSchedule(gkmScheduleId));
    }

    @Test
    public void theRowLeftAfterADeleteMarksOnlyItsOwnDays() throws Exception {
        openListFromServer();
        // Deleting row 0 leaves the Friday overnight schedule as the only row.
        row(R.id.rvSchedules, 0).findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        support.run(2500);

        // The Friday schedule is bound to the row that showed Monday and Wednesday.
        View left = row(R.id.rvSchedules, 0);
        assertEquals("10:00 PM", text(left, R.id.tvScheduleStartTime));
        // A null tint list is how an unmarked day shows, so the Monday and Wednesday marks from
        // the earlier binding must not remain.
        assertNull(left.findViewById(R.id.tvMon).getBackgroundTintList());
        assertNull(left.findViewById(R.id.tvWed).getBackgroundTintList());
        assertNotNull(left.findViewById(R.id.tvFri).getBackgroundTintList());
    }

    @Test
    public void aPresetSwitchedOnReachesTheDeviceAndTheServer() throws Exception {
        openListFromServer();
        // Row 0 is the first preset, inactive after the sync.
        row(R.id.rvPresetSchedules, 0).findViewById(R.id.btnToggleActivation).performClick();
        support.run(2500);

        // Every day 10:00 to 13:00, nine sprays 20 minutes apart, before the two custom schedules.
        assertEquals(4, diffuser.schedules.size());
        // 0x7F sets all seven day bits, and 10:00 to 13:00 at 20 minutes is 180 / 20 = 9 sprays;
        // the other three entries are Monday-Wednesday and the two overnight halves.
        assertArrayEquals(new byte[]{0x7F, 10, 0, 9, 20}, diffuser.schedules.get(0));

        startJob(1007);
        waitFor(() -> schedules.getAerDeviceSchedulesBySynAction("Update").isEmpty());
        String gkmScheduleId = schedules.getPresetSchedulesByDevice(UID_TEXT).get(0).getGkmScheduleId();
        // After the update job, the server reports the preset as Active.
        assertEquals("Active", serverSchedule(gkmScheduleId).getString("ScheduleStatus"));
    }
}
