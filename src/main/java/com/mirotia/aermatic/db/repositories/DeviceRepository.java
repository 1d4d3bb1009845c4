/*
 * Reads and writes device rows through the device DAO of the shared AppDatabase, and clears a
 * device's schedules through the schedule DAO. Most reads run a small AsyncTask and wait on its
 * get(), so the caller blocks until the background query returns. On ExecutionException or
 * InterruptedException they print the stack trace and return null, or 0 for the count. Add, update
 * and delete start a background task and return at once. Inside those tasks, devices are looked up
 * by UID with a direct DAO call. Deletion is soft: the device row stays, marked with deletedAt and
 * sync action "Delete".
 */
package com.mirotia.aermatic.db.repositories;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mirotia.aermatic.db.AppDatabase;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;
import com.mirotia.aermatic.models.DeviceWithVariant;

import java.util.List;
import java.util.concurrent.ExecutionException;

// Repository for database operations on devices
public class DeviceRepository {
    Context context;
    /**
     * Static, so the static nested task classes can reach it; each constructor overwrites it with
     * the instance from DatabaseClient. A repository must therefore be constructed before any of
     * those tasks is executed.
     */
    public static AppDatabase appDatabase;

    public DeviceRepository(Context context) {
        this.context = context;
        appDatabase = DatabaseClient.getInstance(context).getAppDatabase();
    }

    /**
     * This method is to get a list of all devices stored in appDatabase
     */
    public List<AerDevice> getDevices() {
        // Runs the query on the calling thread, with no background task.
        List<AerDevice> deviceList = appDatabase.deviceDao().getDevices();
        return deviceList;
    }

    // To get a list of devices along with the corresponding device variant
    public List<DeviceWithVariant> getDevicesWithVariant(String userId) {
        try {
            // execute() starts the query on a background thread and get() blocks until it
            // finishes. Only the first string, userId, is read by the task.
            List<DeviceWithVariant> devices = new GetDeviceWithVariantTask().execute(userId).get();
            return devices;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above, so callers must handle null as well as
        // an empty list.
        return null;
    }

    // To get a list of devices whose sync action is as given
    public List<AerDevice> getDevicesByAction(String userId, String action) {
        try {
            // The order matters: GetDevicesByAction reads params[0] as the user id and params[1]
            // as the action.
            List<AerDevice> devices = new GetDevicesByAction().execute(userId, action).get();
            return devices;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking wrapper around GetOutdatedDevices. How a device's firmware is compared with
     * firmwareVersion is decided by the DAO query.
     */
    public List<AerDevice> getOutdatedDevices(String firmwareVersion) {
        try {
            List<AerDevice> devices = new GetOutdatedDevices().execute(firmwareVersion).get();
            return devices;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 after an exception, which callers cannot tell apart from a real count of zero.
     */
    public int getCountOfOutdatedDevices(String firmwareVersion) {
        try {
            int count = new GetCountOfOutdatedDevices().execute(firmwareVersion).get();
            return count;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Looks up by the integer row id (deviceId), which is separate from the long device UID used
     * by the add, update and delete tasks.
     */
    public AerDevice getDeviceById(int id) {
        try {
            AerDevice device = new DeviceRepository.GetDeviceById().execute(id).get();
            return device;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the calling thread and uses a different DAO method than getDeviceByMac, which goes
     * through a background task.
     */
    public AerDevice getDeviceByMacAddress(String macAddress) {
        return appDatabase.deviceDao().getDeviceByMacAddress(macAddress);
    }

    public AerDevice getDeviceByMac(String macAddress) {
        try {
            AerDevice device = new DeviceRepository.GetDeviceByMac().execute(macAddress).get();
            return device;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the calling thread. The add, update and delete tasks call it from inside
     * doInBackground, so their lookup happens on the task's own background thread.
     */
    public AerDevice getDeviceByUid(long uid) {
        return appDatabase.deviceDao().getDeviceByUid(uid);
    }

    /**
     * Same DAO call as getDeviceByUid, but run through GetDeviceByUniqueId, so the caller blocks
     * until it completes.
     */
    public AerDevice getDeviceByUniqueId(long deviceUID) {
        try {
            AerDevice device = new DeviceRepository.GetDeviceByUniqueId().execute(deviceUID).get();
            return device;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Whenever a new device is added by user, we need to check if it was present previously at all i.e. it
     * has a corresponding entry in Appdatabase, clear the deleted_at time and update accordingly. If it did
     * not previously exist, add it to the table by calling the Task
     */
    public void addDevice(final AerDevice aerDevice) {
        aerDevice.getRefillResetAt();
        // Local class that captures aerDevice, so it mutates the caller's object, not a copy.
        class SaveDeviceTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                Log.d("Add Device Task mac", aerDevice.getMacAddress());
                Log.d("Add Device Task uid", "" + aerDevice.getDeviceUID());
                // The UID lookup decides between insert and update. For example, re-adding a
                // device whose UID is already stored takes the else branch and updates its row.
                AerDevice deviceWithSameId = getDeviceByUid(aerDevice.getDeviceUID());
                // Cleared in both branches, so a device that was soft-deleted earlier with the
                // same UID becomes visible again.
                aerDevice.setDeletedAt(null);
                if (deviceWithSameId == null) {    // If it's a new device
                    Log.d("Add Device Operation", "Add");
                    aerDevice.setCreatedAt(AppUtility.getCurrentDateTime());
                    aerDevice.setUpdatedAt(AppUtility.getCurrentDateTime());
                    // The new row id is kept, so later updates of this object reach the row.
                    aerDevice.setDeviceId((int) appDatabase.deviceDao().addDevice(aerDevice));
                }
                else {  // if a device with that UID already exists
                    // The stored MAC and row id replace the incoming ones, so the update targets
                    // the existing row and keeps its MAC. createdAt is not reset here.
                    aerDevice.setMacAddress(deviceWithSameId.getMacAddress());
                    Log.d("Add Device Operation", "Update");
                    aerDevice.setDeviceId(deviceWithSameId.getDeviceId());
                    aerDevice.setUpdatedAt(AppUtility.getCurrentDateTime());
                    appDatabase.deviceDao().updateDevice(aerDevice);
                }
                return null;
            }
        }
        // Returns before the write is done, so a read made right after addDevice may not see the
        // device yet.
        new SaveDeviceTask().execute();
    }

    /**
     * Inserts two preset schedules for deviceMacId, but only when the DAO finds no preset
     * schedules for it. Boolean fields are stored as the strings "true" and "false".
     */
    private void addPresetSchedules(String deviceMacId) {
        List<AerDeviceSchedule> deviceSchedules = appDatabase.scheduleDao().getPresetSchedulesByDevice(deviceMacId);
        // The empty-list guard keeps repeated calls from adding the presets twice.
        if (deviceSchedules.size() == 0) {
            AerDeviceSchedule deviceSchedule1 = new AerDeviceSchedule();
            deviceSchedule1.setDeviceMacId(deviceMacId);
            // First preset: 10:00 to 13:00 with frequency 20. The second preset runs 17:00 to
            // 19:00 with frequency 10. Both cover all seven days and start inactive.
            deviceSchedule1.setStartTime("10:00:00");
            deviceSchedule1.setEndTime("13:00:00");
            // The seven indices 0 to 6 match the seven per-day flags set below.
            deviceSchedule1.setDays("0,1,2,3,4,5,6");
            deviceSchedule1.setRepeatAllDays(String.valueOf(true));
            deviceSchedule1.setScheduleActive("false");
            deviceSchedule1.setFrequency(20);
            deviceSchedule1.setSunday(String.valueOf(true));
            deviceSchedule1.setMonday(String.valueOf(true));
            deviceSchedule1.setTuesday(String.valueOf(true));
            deviceSchedule1.setWednesday(String.valueOf(true));
            deviceSchedule1.setThursday(String.valueOf(true));
            deviceSchedule1.setFriday(String.valueOf(true));
            deviceSchedule1.setSaturday(String.valueOf(true));
            deviceSchedule1.setScheduleType("preset");
            deviceSchedule1.setCreatedAt(AppUtility.getCurrentDateTime());
            deviceSchedule1.setUpdatedAt(AppUtility.getCurrentDateTime());

            AerDeviceSchedule deviceSchedule2 = new AerDeviceSchedule();
            deviceSchedule2.setDeviceMacId(deviceMacId);
            deviceSchedule2.setStartTime("17:00:00");
            deviceSchedule2.setEndTime("19:00:00");
            deviceSchedule2.setDays("0,1,2,3,4,5,6");
            deviceSchedule2.setRepeatAllDays(String.valueOf(true));
            deviceSchedule2.setScheduleActive("false");
            deviceSchedule2.setFrequency(10);
            deviceSchedule2.setSunday(String.valueOf(true));
            deviceSchedule2.setMonday(String.valueOf(true));
            deviceSchedule2.setTuesday(String.valueOf(true));
            deviceSchedule2.setWednesday(String.valueOf(true));
            deviceSchedule2.setThursday(String.valueOf(true));
            deviceSchedule2.setFriday(String.valueOf(true));
            deviceSchedule2.setSaturday(String.valueOf(true));
            deviceSchedule2.setScheduleType("preset");
            deviceSchedule2.setCreatedAt(AppUtility.getCurrentDateTime());
            deviceSchedule2.setUpdatedAt(AppUtility.getCurrentDateTime());
            // Both presets are inserted only after both objects are fully built.
            appDatabase.scheduleDao().addSchedule(deviceSchedule1);
            appDatabase.scheduleDao().addSchedule(deviceSchedule2);
        }
    }


    /* UPDATE device details */
    public void updateDevice(final AerDevice aerDevice) {
        Log.d("device id param", aerDevice.toString());
        class SaveDeviceTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                // A row with this UID must already exist; if none does, only an error is logged
                // and nothing is written.
                AerDevice deviceToUpdate = getDeviceByUid(aerDevice.getDeviceUID());
                if (deviceToUpdate != null) {
                    Log.d("device info", "" + deviceToUpdate.getDevicePersonalisedName());
                    aerDevice.setUpdatedAt(AppUtility.getCurrentDateTime());
                    // Unlike addDevice, the stored row id and MAC are not copied onto aerDevice,
                    // so the object is written with exactly the values it carries.
                    appDatabase.deviceDao().updateDevice(aerDevice);
                }
                else {
                    Log.e("Edit device Error", "Device not found");
                }
                return null;
            }
        }


        // Fire-and-forget: the update may not have happened yet when this returns.
        new SaveDeviceTask().execute();
    }

    /* DELETE device from the list */
    public void deleteDevice(final AerDevice aerDevice) {
        Log.d("device id param delete", "" + aerDevice.getDeviceId());
        class DeleteDeviceTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                Log.d("DeleteDeviceTask", aerDevice.getMacAddress());
                AerDevice deviceToDelete = getDeviceByUid(aerDevice.getDeviceUID());
                if (deviceToDelete != null) {
                    // Soft delete: the row is kept but stamped with deletedAt. Setting syncAction
                    // to "Delete" lets getDevicesByAction select the row by that action.
                    aerDevice.setDeletedAt(AppUtility.getCurrentDateTime());
                    aerDevice.setSyncAction("Delete");
                    appDatabase.deviceDao().updateDevice(aerDevice);
                    // Schedules are keyed by the device UID string (their device_mac_id) and
                    // removed outright, unlike the device row.
                    appDatabase.scheduleDao().deleteDeviceSchedules(aerDevice.getDeviceUIDString());
                }
                else {
                    Log.e("Edit device Error", "Device not found");
                }
                return null;
            }
        }


        // Returns before the task runs; both the row update and the schedule deletion happen later
        // in the background.
        new DeleteDeviceTask().execute();
    }

    /**
     * The static task classes are public and read the static appDatabase. Each one uses only the
     * first element of its varargs, except GetDevicesByAction, which uses two.
     */
    public static class GetDeviceWithVariantTask extends AsyncTask<String, Void, List<DeviceWithVariant>> {
        @Override
        protected List<DeviceWithVariant> doInBackground(String... userId) {
            return appDatabase.deviceDao().getDevicesWithVariants(userId[0]);
        }
    }

    public static class GetOutdatedDevices extends AsyncTask<String, Void, List<AerDevice>> {
        @Override
        protected List<AerDevice> doInBackground(String... firmwareVersion) {
            return appDatabase.deviceDao().getOutdatedDevices(firmwareVersion[0]);
        }
    }

    public static class GetDevicesByAction extends AsyncTask<String, Void, List<AerDevice>> {
        @Override
        protected List<AerDevice> doInBackground(String... params) {
            // If fewer than two strings are passed, the index throws inside the background thread,
            // and get() reports it as an ExecutionException.
            return appDatabase.deviceDao().getDevicesByAction(params[0], params[1]);
        }
    }

    public static class GetDeviceByMac extends AsyncTask<String, Void, AerDevice> {
        @Override
        protected AerDevice doInBackground(String... macAddress) {
            return appDatabase.deviceDao().getDeviceByMac(macAddress[0]);
        }
    }

    public static class GetDeviceByUniqueId extends AsyncTask<Long, Void, AerDevice> {
        @Override
        protected AerDevice doInBackground(Long... deviceUID) {
            return appDatabase.deviceDao().getDeviceByUid(deviceUID[0]);
        }
    }

    public static class GetCountOfOutdatedDevices extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... firmwareVersion) {
            // Boxed as Integer here; getCountOfOutdatedDevices unboxes it to int.
            return appDatabase.deviceDao().getCountOfOutdatedDevices(firmwareVersion[0]);
        }
    }

    public static class GetDeviceById extends AsyncTask<Integer, Void, AerDevice> {

        @Override
        protected AerDevice doInBackground(Integer... deviceIds) {
            // deviceIds[0] is auto-unboxed from Integer when passed to the DAO.
            AerDevice device = appDatabase.deviceDao().getDeviceById(deviceIds[0]);
            return device;
        }
    }
}
