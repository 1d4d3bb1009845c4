/*
 * Tests DeviceRepository against the fresh database each test gets from RepositoryTestBase,
 * writing devices with addDevice and reading them back through the user, action, id, MAC, UID and
 * firmware queries. One test checks the join between a user's devices and their stored variants.
 * Another follows the sync-action life of one device: a pending Add is cleared by updateDevice, a
 * delete is soft and also empties the schedules stored under the device's UID, and adding the same
 * UID again revives the old row. The last compares stored firmware versions with the one kept in
 * AppSharedPreferences.
 */
package com.mirotia.aermatic.db.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.helpers.Constants;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.mirotia.aermatic.models.DeviceWithVariant;

import org.junit.Test;

import java.util.List;

public class DeviceRepositoryTest extends RepositoryTestBase {

    /**
     * Name and battery are fixed at "CWD" and 3700, so tests vary only user, UID, MAC and variant;
     * a null variantId gives a device with no variant row to join.
     */
    private static AerDevice device(String userId, long uid, String mac, String variantId) {
        AerDevice device = new AerDevice("CWD", mac, 3700);
        device.setUserId(userId);
        device.setDeviceUID(uid);
        device.setVariantId(variantId);
        return device;
    }

    @Test
    public void aSavedDeviceIsReadBackWithItsVariant() {
        AerDeviceVariant variant = new AerDeviceVariant();
        variant.setVariantId("P1");
        variant.setVariantName("lavender");
        variant.setVariantColor("#AA88CC");
        // The variant must be stored before the query so the join can find "P1"; device 1002 has
        // no variant, to show that such a device is still listed, with an empty variant list.
        new VariantRepository(context).addVariants(variant);
        DeviceRepository devices = new DeviceRepository(context);
        devices.addDevice(device("u1", 1001L, "AA:BB:CC:DD:EE:01", "P1"));
        devices.addDevice(device("u1", 1002L, "AA:BB:CC:DD:EE:02", null));
        devices.addDevice(device("u2", 1003L, "AA:BB:CC:DD:EE:03", "P1"));

        List<DeviceWithVariant> mine = devices.getDevicesWithVariant("u1");

        // Device 1003 belongs to u2, so u1's list holds 2 of the 3 stored devices.
        assertEquals(2, mine.size());
        // Index 0 is taken to be the first device added, so this relies on the query returning
        // rows in insertion order.
        AerDevice saved = mine.get(0).aerDevice;
        assertEquals("AA:BB:CC:DD:EE:01", saved.getMacAddress());
        assertEquals(1001L, saved.getDeviceUID());
        assertEquals(3700, saved.getBatteryLevel());
        // createdAt is never set in the helper, so a non-null value shows the repository stamps it
        // on insert.
        assertNotNull(saved.getCreatedAt());
        assertEquals("lavender", mine.get(0).aerDeviceVariant.get(0).getVariantName());
        assertEquals("#AA88CC", mine.get(0).aerDeviceVariant.get(0).getVariantColor());
        assertTrue(mine.get(1).aerDeviceVariant.isEmpty());
    }

    @Test
    public void aDeviceIsUpdatedSoftDeletedWithItsSchedulesAndRevivedByItsUid() {
        DeviceRepository devices = new DeviceRepository(context);
        AerDevice added = device("u1", 1001L, "AA:BB:CC:DD:EE:01", null);
        added.setSyncAction("Add");
        devices.addDevice(added);

        // As the upload job does: read the pending device, clear its action, store it back.
        AerDevice pending = devices.getDevicesByAction("u1", "Add").get(0);
        // The device is read back rather than reusing added, because only the stored copy carries
        // the generated deviceId that getDeviceById and the later revival check compare against.
        pending.setSyncAction(null);
        pending.setDevicePersonalisedName("Hall");
        devices.updateDevice(pending);
        assertEquals("Hall", devices.getDeviceById(pending.getDeviceId()).getDevicePersonalisedName());
        assertTrue(devices.getDevicesByAction("u1", "Add").isEmpty());

        // Its schedules are stored under its UID, as the device screen saves them.
        AerDeviceSchedule schedule = new AerDeviceSchedule();
        // getDeviceUIDString of UID 1001 is "1001", which is why the schedule lookup after the
        // delete uses "1001" and not the MAC.
        schedule.setDeviceMacId(pending.getDeviceUIDString());
        ScheduleRepository schedules = new ScheduleRepository(context);
        schedules.addSchedule(schedule);

        // After this delete the device drops out of the variant list and the MAC lookup, yet its
        // row is still returned under the Delete action with deletedAt set.
        devices.deleteDevice(pending);
        assertTrue(schedules.getSchedulesByDevice("1001").isEmpty());
        assertTrue(devices.getDevicesWithVariant("u1").isEmpty());
        assertNull(devices.getDeviceByMac("AA:BB:CC:DD:EE:01"));
        List<AerDevice> toRemove = devices.getDevicesByAction("u1", "Delete");
        assertEquals(1, toRemove.size());
        assertNotNull(toRemove.get(0).getDeletedAt());

        // Adding the same UID again revives the stored row and keeps its MAC address.
        devices.addDevice(device("u1", 1001L, "AA:BB:CC:DD:EE:99", null));
        // The MAC ending in 99 passed to addDevice is discarded; the revived row keeps the first
        // deviceId and its deletedAt is cleared.
        AerDevice revived = devices.getDeviceByUniqueId(1001L);
        assertEquals(pending.getDeviceId(), revived.getDeviceId());
        assertEquals("AA:BB:CC:DD:EE:01", revived.getMacAddress());
        assertNull(revived.getDeletedAt());
    }

    @Test
    public void devicesBehindTheStoredFirmwareAreOutdated() {
        DeviceRepository devices = new DeviceRepository(context);
        AerDevice current = device("u1", 1001L, "AA:BB:CC:DD:EE:01", null);
        current.setFirmwareVersion(Constants.LATEST_FIRMWARE);
        AerDevice old = device("u1", 1002L, "AA:BB:CC:DD:EE:02", null);
        old.setFirmwareVersion("1.20");
        devices.addDevice(current);
        devices.addDevice(old);

        // The preference is not set in this test, so its default must be a version that 1.20 is
        // behind and Constants.LATEST_FIRMWARE is not; only device 1002 counts as outdated.
        String firmwareVersion = new AppSharedPreferences(context).getFirmwareVersion();
        List<AerDevice> outdated = devices.getOutdatedDevices(firmwareVersion);

        assertEquals(1, outdated.size());
        assertEquals(1002L, outdated.get(0).getDeviceUID());
        // The count query must agree with the size of the list query for the same version.
        assertEquals(1, devices.getCountOfOutdatedDevices(firmwareVersion));
    }
}
