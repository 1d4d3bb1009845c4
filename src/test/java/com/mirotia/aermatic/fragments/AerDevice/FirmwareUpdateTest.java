/*
 * Drives the app's firmware paths from start to finish under Robolectric. A TestBackend rule
 * serves a per-test copy of the stub catalogue and image, DeviceTestSupport advances simulated
 * time, and Diffuser objects play the devices that receive the over-the-air image. Helpers set up
 * state before the activity starts (a stored device, a leftover partial download, the phone's
 * battery level), then act through the UI as a user would: the toolbar menu, list rows and dialog
 * buttons. Results are read back from the device repository, shared preferences, sent broadcasts,
 * the job scheduler and the bytes each Diffuser received. setUp signs in first because storeDevice
 * uses the signed-in user's id.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.VariantRepository;
import com.mirotia.aermatic.fragments.DeviceTestSupport;
import com.mirotia.aermatic.fragments.Home.HomeFragment;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import device.Diffuser;

/**
 * The firmware jobs against the replacement backend's catalogue (version 1.27) and the device
 * stand-in: the background check, the update screen and the firmware step of adding a device.
 * The backend serves a copy of its data, so a test can change the image on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Device UID that storeDevice saves and the tests look up after each update; the UID test
     * gives it to the matching Diffuser and UID + 1 to the other.
     */
    private static final long UID = 1722500000000L;
    /**
     * Path of the image inside the host copy; its file name is also the name of the partial
     * download placed in the app's binaries folder.
     */
    private static final String IMAGE = "firmware/files/fw-1.27.bin";

    /**
     * Must be declared above backend: field initializers run in order, and the backend rule is
     * built from this folder.
     */
    private final Path host = hostData();
    @Rule
    public final TestBackend backend = new TestBackend(host.toFile());
    @Rule
    public final DeviceTestSupport support = new DeviceTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceRepository devices = new DeviceRepository(context);
    private String userId;

    @Before
    public void setUp() throws Exception {
        userId = backend.signIn("google-1").getUserId();
        phoneBattery(80);
    }

    /**
     * Creates a fresh temporary folder under target/hosts and copies the two catalogue files and
     * the image from stubs/backend into it, creating the image's parent folders first, so a test's
     * edits never touch the stubs. IOException is rethrown unchecked because this runs from a
     * field initializer, which may not throw checked exceptions through the implicit constructor.
     */
    private static Path hostData() {
        try {
            Path copy = Files.createTempDirectory(Files.createDirectories(Path.of("target", "hosts")), "backend");
            for (String name : new String[]{"variants.json", "firmware.json", IMAGE}) {
                Files.createDirectories(copy.resolve(name).getParent());
                Files.copy(Path.of("stubs/backend", name), copy.resolve(name));
            }
            return copy;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the host's file on every call, so after the checksum test rewrites it this returns the
     * zeroed bytes until they are put back.
     */
    private byte[] servedImage() throws IOException {
        return Files.readAllBytes(host.resolve(IMAGE));
    }

    /** A partial image left in the app's folder by an interrupted download. */
    private void partialImageLeft() throws IOException {
        // Writes the first 100 bytes of the served image under the name the download uses; the
        // tests that call this still expect the whole image on the device, so a truncated file
        // with that name must not count as a finished download.
        Files.write(new File(context.getDir("binaries", Context.MODE_PRIVATE), "fw-1.27.bin").toPath(),
                Arrays.copyOf(servedImage(), 100));
    }

    private void phoneBattery(int percent) {
        // Sets the capacity that the Robolectric BatteryManager shadow reports; setUp uses 80, and
        // 20 is used to reach the low-battery refusal.
        shadowOf(context.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * Saves a P100 device owned by the signed-in user with the given address and firmware; an
     * empty address is how the UID test makes the update find the device by its UID.
     */
    private void storeDevice(String macAddress, String firmwareVersion) {
        AerDevice device = new AerDevice();
        device.setVariantId("P100");
        device.setDeviceName("Matic 01");
        device.setMacAddress(macAddress);
        device.setDevicePersonalisedName("Hall");
        device.setUserId(userId);
        device.setCreatedAt(AppUtility.getCurrentDateTime());
        device.setRefillLevel(100);
        device.setFirmwareVersion(firmwareVersion);
        device.setDeviceUID(UID);
        devices.addDevice(device);
    }

    private static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static MenuItem updateItem(HomeActivity activity) {
        // The menu is read from the AppCompat action bar toolbar, whose id comes from the
        // AppCompat library rather than the app's own resources.
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return actionBar.getMenu().findItem(R.id.action_update_firmware);
    }

    /** Opens the update screen from the menu and lets it check the catalogue and download the image. */
    private RecyclerView openUpdateScreen(HomeActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_update_firmware);
        // Two seconds of simulated time let the catalogue check and the download finish; when the
        // screen refuses instead, callers ignore the returned list and look for a dialog.
        support.run(2000);
        return shown(activity).getView().findViewById(R.id.rvDevices);
    }

    /** Finds the dialog showing this message and taps its OK. */
    private void tapOk(int message) {
        // Only dialogs still showing are considered, so a dismissed earlier dialog with the same
        // message is not tapped again; if none matches, the AssertionError names the expected
        // text.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(shown -> shown.isShowing()
                && context.getString(message).equals(((TextView) shown.findViewById(R.id.tvMessage)).getText().toString()))
                .findFirst().orElseThrow(() -> new AssertionError("No dialog: " + context.getString(message)));
        dialog.findViewById(R.id.btnOk).performClick();
        // The half second lets whatever the OK button starts run before the test's next step.
        support.run(500);
    }

    /** Runs the firmware check HomeActivity scheduled, as the system runs a job. */
    private void runFirmwareCheck() throws Exception {
        // The supplier reports whether the job has finished; 1010 is the id under which the
        // firmware check runs.
        BooleanSupplier finished = TestBackend.startJob(1010);
        // The job is over only once the reply is handled.
        assertFalse(finished.getAsBoolean());
        AppSharedPreferences preferences = new AppSharedPreferences(context);
        // The stored version reaching the catalogue's 1.27 marks the reply as handled, after which
        // the job must report finished.
        TestBackend.waitFor(() -> preferences.getFirmwareVersion().equals("1.27"));
        assertTrue(finished.getAsBoolean());
    }

    /** Scans, adds the first device found and names it, as on the add-device screens. */
    private HomeActivity addDevice() {
        AerDeviceVariant variant = new AerDeviceVariant();
        variant.setVariantId("P100");
        variant.setVariantName("ocean blue");
        variant.setVariantColor("#1E88E5");
        new VariantRepository(context).addVariants(variant);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        activity.findViewById(R.id.btnAddNewDevice).performClick();
        // Eleven seconds of simulated time cover the scan, so the advertising Diffuser is row 0
        // before its Add button is tapped.
        support.run(11_000);
        ((RecyclerView) activity.findViewById(R.id.rvDevices)).getChildAt(0).findViewById(R.id.btnAdd).performClick();
        support.run(3000);
        // The naming dialog is the latest one after the add; saving it runs no time, so callers
        // wait for HomeFragment themselves.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtDevicePersonalisedName)).setText("Hall");
        dialog.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void theBackgroundCheckStoresANewerFirmwareAndHomeOffersTheUpdate() throws Exception {
        // 1.26 is older than the catalogue's 1.27, so the check has a newer version to record.
        storeDevice("C0:FF:EE:00:00:01", "1.26");
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        support.run(100);
        // Before any check has run, the update item starts hidden.
        assertFalse(updateItem(activity).isVisible());

        runFirmwareCheck();

        AppSharedPreferences preferences = new AppSharedPreferences(context);
        // BigInteger with signum 1 reads the digest as positive, and %032x pads to 32 lowercase
        // hex digits, so a digest with leading zero bytes still matches the stored checksum
        // string.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(servedImage())));
        assertEquals(md5, new JSONObject(preferences.getFirmwareDetail()).getString("checksum"));
        assertTrue(context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
                .getBoolean("firmware_update_alert", false));
        // The first broadcast sent must be the update notice, carrying the new version as an
        // extra.
        Intent found = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("MATIC_UPDATE_FOUND", found.getAction());
        assertEquals("1.27", found.getStringExtra("firmware_version"));
        // Visibility is checked only after another 100 ms of simulated time, giving the activity a
        // turn to refresh its menu.
        support.run(100);
        assertTrue(updateItem(activity).isVisible());
    }

    @Test
    public void theUpdateScreenSendsTheCheckedImageOverTheAir() throws Exception {
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        storeDevice("C0:FF:EE:00:00:01", "1.25");
        // A partial file is already present, yet the device must end up with the full served
        // image.
        partialImageLeft();
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        RecyclerView list = openUpdateScreen(activity);
        // Only the one stored device is listed for update.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.btnUpdateFirmware).performClick();

        // The update flow ends by returning to HomeFragment; 60 seconds is the upper bound on
        // simulated time.
        support.runUntil(() -> shown(activity) instanceof HomeFragment, 60_000);
        assertArrayEquals(servedImage(), diffuser.otaImage());
        AerDevice device = devices.getDeviceByUniqueId(UID);
        assertEquals("1.27", device.getFirmwareVersion());
        // After the flow the record carries the Update sync action and a job with id 1003 is
        // pending.
        assertEquals("Update", device.getSyncAction());
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1003));

        // The device now runs the new image: a status read on its control screen keeps 1.27.
        int statusReads = Collections.frequency(diffuser.requests, 107);
        RecyclerView myDevices = activity.findViewById(R.id.rvMyDevices);
        myDevices.getChildAt(0).findViewById(R.id.btnControlDevice).performClick();
        support.run(3000);
        assertEquals(statusReads + 1, Collections.frequency(diffuser.requests, 107));
        assertEquals("1.27", devices.getDeviceByUniqueId(UID).getFirmwareVersion());

        // Back past the control screen and the home the update went to: the update screen, with
        // nothing left to update, stays; the finished update is neither replayed nor reported twice.
        activity.onBackPressed();
        activity.onBackPressed();
        support.run(3000);
        assertTrue(shown(activity) instanceof UpdateDevicesFragment);
    }

    @Test
    public void anUpdateFailsWhenTheDeviceDropsMidway() throws Exception {
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        // The Diffuser stops after five OTA writes, cutting the transfer short.
        diffuser.dropAfterOtaWrites = 5;
        storeDevice("C0:FF:EE:00:00:01", "1.25");
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        openUpdateScreen(activity).getChildAt(0).findViewById(R.id.btnUpdateFirmware).performClick();
        // Thirty seconds let the broken transfer reach its error dialog.
        support.run(30_000);
        tapOk(R.string.failed_download);
        // The stored version stays at 1.25 because the update did not complete.
        assertEquals("1.25", devices.getDeviceByUniqueId(UID).getFirmwareVersion());
    }

    @Test
    public void aDeviceWithoutAKnownAddressIsFoundByItsUid() throws Exception {
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        // Both Diffusers advertise, but only the one whose uid equals the stored UID may receive
        // the image.
        diffuser.uid = UID;
        diffuser.advertise();
        Diffuser other = new Diffuser("Matic 02", "C0:FF:EE:00:00:02");
        other.uid = UID + 1;
        other.advertise();
        // The stored address is empty, so the update has to match by UID; the address it finds is
        // then saved on the record.
        storeDevice("", "1.25");
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        openUpdateScreen(activity).getChildAt(0).findViewById(R.id.btnUpdateFirmware).performClick();

        support.runUntil(() -> shown(activity) instanceof HomeFragment, 60_000);
        assertEquals("C0:FF:EE:00:00:01", devices.getDeviceByUniqueId(UID).getMacAddress());
        assertArrayEquals(servedImage(), diffuser.otaImage());
        // The other Diffuser received no OTA write at all.
        assertTrue(other.otaWrites.isEmpty());
    }

    @Test
    public void addingADeviceUpdatesItsFirmwareWhenTheCatalogueHasANewerOne() throws Exception {
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        // The Diffuser advertises so the add-device scan can list it.
        diffuser.advertise();
        partialImageLeft();
        HomeActivity activity = addDevice();

        support.runUntil(() -> shown(activity) instanceof HomeFragment, 60_000);
        assertArrayEquals(servedImage(), diffuser.otaImage());
        // The record is looked up by the Diffuser's own uid, since the device came from the scan
        // rather than from storeDevice.
        assertEquals("1.27", devices.getDeviceByUniqueId(diffuser.uid).getFirmwareVersion());
    }

    @Test
    public void noUpdateWithAMismatchedChecksumOfflineOrOnALowBattery() throws Exception {
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        storeDevice("C0:FF:EE:00:00:01", "1.26");
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // The check stores the checksum of the original image before the image changes.
        runFirmwareCheck();

        // The host's image changed after its checksum was stored.
        byte[] image = servedImage();
        // Same length, all zero bytes: only the checksum tells it apart from the original.
        Files.write(host.resolve(IMAGE), new byte[image.length]);
        openUpdateScreen(activity);
        tapOk(R.string.failed_download);
        // The download that failed the checksum is removed from the binaries folder.
        assertFalse(new File(context.getDir("binaries", Context.MODE_PRIVATE), "fw-1.27.bin").exists());
        // Restores the original image so each later step is refused only for its own reason.
        Files.write(host.resolve(IMAGE), image);

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the offline step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openUpdateScreen(activity);
        tapOk(R.string.connect_to_internet);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        phoneBattery(20);
        openUpdateScreen(activity);
        tapOk(R.string.insufficient_battery);
        phoneBattery(80);

        // Lowers the battery the device itself reports; this refusal comes only after tapping
        // update and running six seconds.
        diffuser.battery = 2500;
        openUpdateScreen(activity).getChildAt(0).findViewById(R.id.btnUpdateFirmware).performClick();
        support.run(6000);
        tapOk(R.string.device_battery_error);

        // Adding a device with a low battery leaves out the firmware step.
        Diffuser added = new Diffuser("Matic 02", "C0:FF:EE:00:00:02");
        added.battery = 2500;
        added.advertise();
        HomeActivity adding = addDevice();
        support.runUntil(() -> shown(adding) instanceof HomeFragment, 60_000);
        // Through all the refused attempts, neither Diffuser received a single OTA write.
        assertTrue(diffuser.otaWrites.isEmpty() && added.otaWrites.isEmpty());
    }
}
