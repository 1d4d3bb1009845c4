/*
 * Tests each background sync job end to end against the test backend. A test makes rows locally
 * through the repositories, or on the server through direct AppNetworking calls, then hands an
 * AppJobsManager method to runJob, which schedules the job and starts it as the system would. It
 * then polls with waitFor until the local tables show the job's effect, and checks the server
 * through GetSMMProfiles and GetSMMSchedules. A user is signed in before every test, and its
 * userId, UID and UID_TEXT link device rows, schedule rows and server queries.
 */
package com.mirotia.aermatic.services;

import static com.mirotia.aermatic.TestBackend.reply;
import static com.mirotia.aermatic.TestBackend.startJob;
import static com.mirotia.aermatic.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.util.Log;

import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.ScheduleRepository;
import com.mirotia.aermatic.db.repositories.VariantRepository;
import com.mirotia.aermatic.helpers.AppJobsManager;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.mirotia.aermatic.models.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Each sync job scheduled through AppJobsManager and run as the system runs a job, against the
 * replacement backend, with local rows made through the repositories as the app's screens make
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    /**
     * The device UID the device rows carry; UID_TEXT must stay its decimal text, because schedules
     * and the GetSMMSchedules query name the device by that string.
     */
    private static final long UID = 1722500000000L;
    private static final String UID_TEXT = "1722500000000";

    /**
     * JUnit makes a new test object for each test method, so each test gets its own backend rule
     * instance.
     */
    @Rule
    public final TestBackend backend = new TestBackend();
    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceRepository devices = new DeviceRepository(context);
    private final ScheduleRepository schedules = new ScheduleRepository(context);
    private String userId;

    @Before
    public void signIn() throws Exception {
        // Every local row and server request below uses this id, so it must be set before any test
        // body runs.
        userId = backend.signIn("google-1").getUserId();
    }

    /**
     * Schedules the job as the app does and starts the job service its JobInfo names; the answer
     * tells whether the job is over.
     */
    private BooleanSupplier runJob(Consumer<AppJobsManager> schedule) throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Clears the pending list so that get(0) below is the job scheduled next, not one left by
        // an earlier runJob call in the same test; several tests call runJob more than once.
        scheduler.cancelAll();
        schedule.accept(new AppJobsManager(context));
        // Throws IndexOutOfBoundsException if the passed method scheduled nothing.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // The service the JobInfo names must be declared with BIND_JOB_SERVICE, which the system
        // requires before it will bind a job service.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE,
                context.getPackageManager().getServiceInfo(job.getService(), 0).permission);
        return startJob(job.getId());
    }

    /**
     * A device as the add-device screen saves it once the device has told its UID.
     */
    private AerDevice newDevice(String syncAction) {
        // A syncAction of "Add" marks the device as waiting for upload; null marks a device
        // already in step with the server, as paired with serverDevice().
        AerDevice device = new AerDevice();
        device.setVariantId("P100");
        device.setDeviceName("MATIC-1234");
        device.setMacAddress("AA:BB:CC:DD:EE:FF");
        device.setDevicePersonalisedName("Hall");
        device.setUserId(userId);
        device.setCreatedAt(AppUtility.getCurrentDateTime());
        device.setSyncAction(syncAction);
        device.setRefillLevel(100);
        device.setFirmwareVersion("1.26");
        // Links the device to the schedules, whose device id is UID_TEXT.
        device.setDeviceUID(UID);
        return device;
    }

    /**
     * A schedule as the device screen saves it.
     */
    private AerDeviceSchedule newSchedule() {
        AerDeviceSchedule schedule = new AerDeviceSchedule();
        schedule.setStartTime("08:00:00");
        schedule.setEndTime("09:30:00");
        // Reaches the server as MachineMode "40".
        schedule.setFrequency(40);
        schedule.setUserId(userId);
        // Takes the device's UID text, not its MAC address.
        schedule.setDeviceMacId(UID_TEXT);
        // Must agree with the Monday, Wednesday and Friday flags below; the server is expected to
        // store "1,3,5" as DayIndex.
        schedule.setDays("1,3,5");
        schedule.setRepeatAllDays("false");
        schedule.setSunday("false");
        schedule.setMonday("true");
        schedule.setTuesday("false");
        schedule.setWednesday("true");
        schedule.setThursday("false");
        schedule.setFriday("true");
        schedule.setSaturday("false");
        return schedule;
    }

    /**
     * The device as another phone of the user put it on the server.
     */
    private void serverDevice() throws Exception {
        // Writes straight to the server without touching local tables. The variant is P101, unlike
        // the local P100, so a device read back from the server shows which side its values came
        // from.
        reply(AppNetworking.post("AddSMMProfile", new JSONObject().put("MachineUID", UID_TEXT)
                .put("FK_GKMUserID", userId).put("GKMProfileName", "Hall").put("MachineName", "MATIC-1234")
                .put("MachineMacID", "AA:BB:CC:DD:EE:FF").put("VariantID", "P101").put("FirmwareVersion", "1.26")
                .put("MachineMode", 20).put("BatteryLevel", 3650).put("MachineRefillCount", 120)));
    }

    private JSONArray serverDevices() throws Exception {
        // Reads back the server's list for the signed-in user.
        return reply(AppNetworking.get("GetSMMProfiles", Collections.singletonMap("gkmUserID", userId)))
                .getJSONArray("SMMProfiles");
    }

    private JSONArray serverSchedules() throws Exception {
        return reply(AppNetworking.get("GetSMMSchedules", Collections.singletonMap("gkmMachineID", UID_TEXT)))
                .getJSONArray("SMMSchedules");
    }

    /**
     * Returns a schedule that is already on the server. It stores a new row, runs the add-schedule
     * job, and waits until no "Add" rows remain. It then returns the stored row, which by then
     * holds the server's GKMScheduleID.
     */
    private AerDeviceSchedule syncedSchedule() throws Exception {
        schedules.addSchedule(newSchedule());
        BooleanSupplier finished = runJob(AppJobsManager::runAddScheduleJob);
        // Checked before waiting: the job must not report itself over while its reply is still
        // outstanding.
        assertFalse(finished.getAsBoolean());
        waitFor(() -> schedules.getAerDeviceSchedulesBySynAction("Add").isEmpty());
        assertTrue(finished.getAsBoolean());
        return schedules.getSchedulesByDevice(UID_TEXT).get(0);
    }

    /**
     * Robolectric's ShadowLog records android.util.Log calls, so this waits until the service
     * logging under the given tag reports a failure.
     */
    private static void waitForErrorLog(String tag) {
        waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void getSmmProfilesFillsTheDeviceTable() throws Exception {
        serverDevice();

        BooleanSupplier finished = runJob(AppJobsManager::runGetSMMProfileJob);

        // The job is over only once the reply is handled.
        assertFalse(finished.getAsBoolean());
        waitFor(() -> devices.getDeviceByUniqueId(UID) != null);
        assertTrue(finished.getAsBoolean());
        // The first device joined with its variant; aerDevice holds the stored fields.
        AerDevice device = devices.getDevicesWithVariant(userId).get(0).aerDevice;
        assertEquals("Hall", device.getDevicePersonalisedName());
        assertEquals("AA:BB:CC:DD:EE:FF", device.getMacAddress());
        assertEquals("P101", device.getVariantId());
        // MachineMode 20 is stored as the device interval, BatteryLevel as battery level, and
        // MachineRefillCount 120 as spray count.
        assertEquals(20, device.getDeviceInterval());
        assertEquals(3650, device.getBatteryLevel());
        assertEquals(120, device.getSprayCount());
    }

    @Test
    public void addSmmProfileUploadsALocalDeviceAndStoresItsPresetSchedules() throws Exception {
        devices.addDevice(newDevice("Add"));

        BooleanSupplier finished = runJob(AppJobsManager::runAddSmmProfileJob);

        assertFalse(finished.getAsBoolean());
        // The server is expected to give a new device two preset schedules, so the wait ends when
        // both are stored locally.
        waitFor(() -> schedules.getPresetSchedulesByDevice(UID_TEXT).size() == 2);
        assertTrue(finished.getAsBoolean());
        // No device is left waiting for upload.
        assertTrue(devices.getDevicesByAction(userId, "Add").isEmpty());
        assertEquals("Hall", serverDevices().getJSONObject(0).getString("GKMProfileName"));
        AerDeviceSchedule preset = schedules.getPresetSchedulesByDevice(UID_TEXT).get(0);
        // The preset keeps the server's id, so later edits can name it.
        assertEquals(serverSchedules().getJSONObject(0).getString("GKMScheduleID"), preset.getGkmScheduleId());
        assertEquals("10:00:00", preset.getStartTime());
        assertEquals("13:00:00", preset.getEndTime());
        assertEquals(20, preset.getFrequency());
        assertEquals("false", preset.getScheduleActive());
        assertEquals("true", preset.getRepeatAllDays());
    }

    @Test
    public void updateSmmProfileSendsTheChangedDevice() throws Exception {
        serverDevice();
        // The device exists on both sides before the local edit.
        devices.addDevice(newDevice(null));
        // As after a firmware update over the air.
        AerDevice device = devices.getDeviceByUniqueId(UID);
        device.setFirmwareVersion("1.27");
        device.setSyncAction("Update");
        // Marks the edited row for upload.
        devices.updateDevice(device);

        runJob(AppJobsManager::runUpdateAerDeviceJob);

        waitFor(() -> devices.getDevicesByAction(userId, "Update").isEmpty());
        assertEquals("1.27", serverDevices().getJSONObject(0).getString("FirmwareVersion"));
    }

    @Test
    public void removeSmmProfileRemovesTheDeviceAndItsSchedulesFromTheServer() throws Exception {
        serverDevice();
        devices.addDevice(newDevice(null));
        // The device is deleted locally only. The job is then expected to delete the device and
        // its schedules on the server.
        devices.deleteDevice(devices.getDeviceByUniqueId(UID));

        runJob(AppJobsManager::runDeleteAerDeviceJob);

        waitFor(() -> devices.getDevicesByAction(userId, "Delete").isEmpty());
        assertEquals(0, serverDevices().length());
        assertEquals(0, serverSchedules().length());
    }

    @Test
    public void addSmmSchedulesUploadsANewScheduleAndKeepsItsServerId() throws Exception {
        AerDeviceSchedule stored = syncedSchedule();

        JSONObject onServer = serverSchedules().getJSONObject(0);
        assertEquals(onServer.getString("GKMScheduleID"), stored.getGkmScheduleId());
        // A schedule made on the device screen is sent as "Custom"; its times lose their seconds
        // ("08:00:00" becomes "08:00").
        assertEquals("Custom", onServer.getString("ScheduleType"));
        assertEquals("08:00", onServer.getString("ScheduleStartTime"));
        assertEquals("09:30", onServer.getString("ScheduleEndTime"));
        assertEquals("1,3,5", onServer.getString("DayIndex"));
        assertEquals("40", onServer.getString("MachineMode"));
        // newSchedule sets no scheduleActive, and such a row reaches the server as "Active".
        assertEquals("Active", onServer.getString("ScheduleStatus"));
    }

    @Test
    public void updateSmmSchedulesSendsAnEditedSchedule() throws Exception {
        AerDeviceSchedule schedule = syncedSchedule();
        schedule.setEndTime("10:00:00");
        // Expected to reach the server as "Inactive".
        schedule.setScheduleActive("false");
        schedules.updateSchedule(schedule);

        BooleanSupplier finished = runJob(AppJobsManager::runUpdateScheduleJob);

        assertFalse(finished.getAsBoolean());
        waitFor(() -> schedules.getAerDeviceSchedulesBySynAction("Update").isEmpty());
        assertTrue(finished.getAsBoolean());
        JSONObject onServer = serverSchedules().getJSONObject(0);
        assertEquals("10:00", onServer.getString("ScheduleEndTime"));
        assertEquals("Inactive", onServer.getString("ScheduleStatus"));
    }

    @Test
    public void removeSmmSchedulesDeletesTheScheduleOnTheServer() throws Exception {
        // The synced schedule is deleted locally, and the job is expected to remove it from the
        // server too.
        schedules.deleteSchedule(syncedSchedule());

        runJob(AppJobsManager::runRemoveScheduleJob);

        // This overload also filters by user.
        waitFor(() -> schedules.getAerDeviceSchedulesBySynAction("Delete", userId).isEmpty());
        assertEquals(0, serverSchedules().length());
    }

    @Test
    public void getSmmSchedulesStoresTheServersSchedulesAndDropsStaleOnes() throws Exception {
        serverDevice();
        devices.addDevice(newDevice(null));
        AerDeviceSchedule stale = newSchedule();
        // 999 is an id the server does not hold, so after a fetch this synced row counts as stale.
        stale.setGkmScheduleId("999");
        schedules.updateOrCreate(stale);
        // A second row with no server id, still waiting for upload, which the fetch must keep.
        schedules.addSchedule(newSchedule());

        BooleanSupplier finished = runJob(AppJobsManager::runGetScheduleJob);

        assertFalse(finished.getAsBoolean());
        waitFor(() -> schedules.getPresetSchedulesByDevice(UID_TEXT).size() == 2);
        assertTrue(finished.getAsBoolean());
        // The second preset from the server starts at 17:00:00.
        assertEquals("17:00:00", schedules.getPresetSchedulesByDevice(UID_TEXT).get(1).getStartTime());
        // The stale synced schedule is gone; the one still waiting for upload stays.
        List<AerDeviceSchedule> custom = schedules.getSchedulesByDevice(UID_TEXT);
        assertEquals(1, custom.size());
        assertEquals("Add", custom.get(0).getSyncAction());
    }

    @Test
    public void getVariantsStoresTheVariantsAndDownloadsTheirImages() throws Exception {
        VariantRepository variants = new VariantRepository(context);
        File images = context.getDir("images", Context.MODE_PRIVATE);

        runJob(AppJobsManager::runGetVariantsJob);

        // Waits for three variants whose images are fully written: each file is saved under the
        // variant's name and must match the size of the stub file named by the variant's id.
        waitFor(() -> variants.getVariants().size() == 3 && variants.getVariants().stream().allMatch(variant ->
                new File(images, variant.getVariantName() + ".png").length()
                        == new File("stubs/backend/images/" + variant.getVariantId() + ".png").length()));
        AerDeviceVariant variant = variants.getVariants().get(0);
        assertEquals("#1E88E5", variant.getVariantColor());
        // Variant P100 is stored as "ocean blue.png", so the image is saved under the variant's
        // name, not its id.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/images/P100.png").toPath()),
                Files.readAllBytes(new File(images, "ocean blue.png").toPath()));
    }

    @Test
    public void aRefusedTokenLeavesTheLocalChangesPending() throws Exception {
        User user = new User();
        user.setUserId(userId);
        // A token the backend never issued, so every request from the jobs below is refused.
        user.setAccessToken("not-issued");
        new AppSharedPreferences(context).saveUserPreferences(user);
        devices.addDevice(newDevice("Add"));
        schedules.addSchedule(newSchedule());

        BooleanSupplier addDeviceFinished = runJob(AppJobsManager::runAddSmmProfileJob);
        BooleanSupplier addScheduleFinished = runJob(AppJobsManager::runAddScheduleJob);

        // Each service logs an error when the refusal arrives.
        waitForErrorLog(AddAerDeviceJobService.TAG);
        waitForErrorLog(AddScheduleJobService.TAG);
        // An error reply ends the job too.
        assertTrue(addDeviceFinished.getAsBoolean());
        assertTrue(addScheduleFinished.getAsBoolean());
        // Neither job clears the local sync actions after a refusal, so both rows stay pending.
        assertEquals(1, devices.getDevicesByAction(userId, "Add").size());
        assertEquals(1, schedules.getAerDeviceSchedulesBySynAction("Add").size());
    }

    @Test
    public void anEditOfAScheduleTheServerNoLongerHasStaysPending() throws Exception {
        AerDeviceSchedule schedule = syncedSchedule();
        // Another phone of the user removed it.
        reply(AppNetworking.delete("RemoveSMMSchedules", new JSONObject().put("gkmUserID", userId)
                .put("gkmScheduleIDs", new JSONArray().put(schedule.getGkmScheduleId()))));
        // Expected to leave the row marked "Update" for the job below.
        schedules.updateSchedule(schedule);

        runJob(AppJobsManager::runUpdateScheduleJob);

        waitForErrorLog(UpdateScheduleJobService.TAG);
        // A failed update keeps the server id and the pending action, so nothing is lost locally.
        assertNotNull(schedules.getScheduleById(schedule.getScheduleId()).getGkmScheduleId());
        assertEquals("Update", schedules.getScheduleById(schedule.getScheduleId()).getSyncAction());
    }

    @Test
    public void aJobStartedWhileLoggedOutIsOverAtOnce() throws Exception {
        // Removes the saved user, so no job has an account to sync.
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().clear().commit();

        // Each job is over as soon as it starts, with no wait, including the firmware job that no
        // other test runs.
        assertTrue(runJob(AppJobsManager::runAddSmmProfileJob).getAsBoolean());
        assertTrue(runJob(AppJobsManager::runGetFirmwareUpdateJob).getAsBoolean());
        assertTrue(runJob(AppJobsManager::runUpdateScheduleJob).getAsBoolean());
        assertTrue(runJob(AppJobsManager::runGetScheduleJob).getAsBoolean());
    }
}
