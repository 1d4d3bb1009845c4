/*
 * Follows a diffuser from scan to server. The variants job stores three variants, and a simulated
 * Diffuser advertises. The scan and the add tap open a naming dialog, and saving it talks to the
 * device and stores it locally. The add and update job services then push the profile to
 * TestBackend. The TestBackend and DeviceTestSupport rules share the run. Every wait goes through
 * DeviceTestSupport's virtual clock, so each step must finish before the next assertion reads the
 * database, the device or the server.
 */
package com.mirotia.aermatic.fragments.BluetoothScan;

import static com.mirotia.aermatic.TestBackend.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.TestBackend;
import com.mirotia.aermatic.activities.Home.HomeActivity;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.VariantRepository;
import com.mirotia.aermatic.fragments.DeviceTestSupport;
import com.mirotia.aermatic.fragments.Home.HomeFragment;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.services.AddAerDeviceJobService;
import com.mirotia.aermatic.services.FetchVariantJobService;
import com.mirotia.aermatic.services.UpdateAerDeviceJobService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import device.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class DeviceFoundFragmentTest {
    @Rule
    public final TestBackend backend = new TestBackend();
    @Rule
    public final DeviceTestSupport support = new DeviceTestSupport();
    /**
     * The application context; repositories built from it read the same database that the app
     * writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anAddedDiffuserIsSetUpSavedUploadedAndListedWithItsRefillLevel() throws Exception {
        String userId = backend.signIn("google-1").getUserId();
        // The job is started directly with a null parameter instead of through the scheduler. The
        // wait that follows holds until its three variants are stored, because the naming dialog
        // lists them as swatches.
        Robolectric.setupService(FetchVariantJobService.class).onStartJob(null);
        support.runUntil(() -> new VariantRepository(context).getVariants().size() == 3, 5000);
        Diffuser diffuser = new Diffuser("Matic 01", "C0:FF:EE:00:00:01");
        // The device side holds spray counts; the refill percentage the list shows later, 50%, is
        // read from the device during setup.
        diffuser.sprayNowCounts[1] = 1100;
        diffuser.advertise();
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        activity.findViewById(R.id.btnAddNewDevice).performClick();
        // 11000 ms covers the 7.5 s scan and the switch to the found-devices list, as in the scan
        // test.
        support.run(11000);

        RecyclerView found = activity.findViewById(R.id.rvDevices);
        found.getChildAt(0).findViewById(R.id.btnAdd).performClick();
        // The dialog is built after the tap, so the wait checks both that the latest dialog is the
        // naming one (it has btnSave) and that it is showing.
        support.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSave) != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.txtDevicePersonalisedName)).setText("Living room");
        RecyclerView variants = nameDialog.findViewById(R.id.rvColorVariants);
        // Row 1 is the second swatch, rose pink; its variant id P101 is what the saved device must
        // carry.
        variants.getChildAt(1).findViewById(R.id.colorVariation).performClick();
        assertEquals("rose pink", ((TextView) nameDialog.findViewById(R.id.tvColorName)).getText().toString());
        // The swatches colour copies: a view showing the drawable as is, like the control screen's
        // swatch of a device without a variant, keeps its grey.
        assertEquals(context.getColor(R.color.colorGrey),
                ((GradientDrawable) context.getDrawable(R.drawable.button_checked)).getColor().getDefaultColor());
        // Saving starts the exchange with the device; the wait ends when the home list is back,
        // allowing up to 30 s of virtual time.
        nameDialog.findViewById(R.id.btnSave).performClick();
        support.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment, 30000);

        // Set time, then the UID: none yet, so the app sets one; then the status.
        assertEquals(Arrays.asList(102, 111, 110, 107), diffuser.requests);
        // The device clock was set in seconds from the phone's time, so it must lie within a
        // minute of the current time.
        assertTrue(Math.abs(diffuser.clock - System.currentTimeMillis() / 1000) < 60);
        AerDevice saved = new DeviceRepository(context).getDeviceByMac("C0:FF:EE:00:00:01");
        // The UID the device ends up with is the one the app stored for it.
        assertEquals(diffuser.uid, saved.getDeviceUID());
        assertEquals("P101", saved.getVariantId());
        assertEquals(3700, saved.getBatteryLevel());
        RecyclerView list = activity.findViewById(R.id.rvMyDevices);
        assertEquals("Living room", ((TextView) list.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("50%", ((TextView) list.getChildAt(0).findViewById(R.id.tvRefillPercentage)).getText().toString());

        // The job scheduled under id 1002 must be the add service; the test then runs that service
        // by hand.
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(AddAerDeviceJobService.class.getName(), jobs.getPendingJob(1002).getService().getClassName());
        Robolectric.setupService(AddAerDeviceJobService.class).onStartJob(null);
        // The add job is done when no device of this user is left with the "Add" sync action.
        support.runUntil(() -> new DeviceRepository(context).getDevicesByAction(userId, "Add").isEmpty(), 5000);
        // Reads the user's profiles back through AppNetworking, unwrapped by reply, and takes the
        // first one.
        JSONObject profile = reply(AppNetworking.get("GetSMMProfiles", Collections.singletonMap("gkmUserID", userId)))
                .getJSONArray("SMMProfiles").getJSONObject(0);
        assertEquals(saved.getDeviceUIDString(), profile.getString("MachineUID"));
        assertEquals("Living room", profile.getString("GKMProfileName"));
        assertEquals(50, profile.getInt("MachineUsagePercent"));
        assertFalse(profile.getString("MachineLastSync").isEmpty());

        // Renamed in the list read before the add job ran: the update job sends the new name.
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Dialog renameDialog = ShadowDialog.getLatestDialog();
        ((EditText) renameDialog.findViewById(R.id.txtDevicePersonalisedName)).setText("Hall");
        renameDialog.findViewById(R.id.btnSave).performClick();
        // Saving a rename only marks the device "Update" locally; the update job clears that mark
        // once the server holds the new name.
        assertEquals("Update", new DeviceRepository(context).getDeviceByMac("C0:FF:EE:00:00:01").getSyncAction());
        Robolectric.setupService(UpdateAerDeviceJobService.class).onStartJob(null);
        support.runUntil(() -> new DeviceRepository(context).getDevicesByAction(userId, "Update").isEmpty(), 5000);
        // The server profile now carries the new name.
        assertEquals("Hall", reply(AppNetworking.get("GetSMMProfiles", Collections.singletonMap("gkmUserID", userId)))
                .getJSONArray("SMMProfiles").getJSONObject(0).getString("GKMProfileName"));
    }
}
