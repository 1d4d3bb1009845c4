/*
 * Tests ScheduleRepository rules for schedules keyed by the device string "1001". A schedule added
 * locally is queued as "Add"; setting the action to "NA" and updating reads back as a null action,
 * and a later plain update queues "Update". updateOrCreate merges server copies by gkm schedule id
 * but leaves a row whose local change is still waiting. Other tests cover preset against custom
 * lists, the active schedules upcoming today, clashes on shared weekdays, and a soft delete that
 * hides a schedule from counts and lists while keeping it queued as "Delete" for user u1.
 */
package com.mirotia.aermatic.db.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirotia.aermatic.models.AerDeviceSchedule;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ScheduleRepositoryTest extends RepositoryTestBase {
    /**
     * Device key passed to setDeviceMacId and to every per-device query below.
     */
    private static final String DEVICE = "1001";

    /**
     * The state is a string, "true" or "false". everyDay true sets every weekday flag to "true"
     * with days "0,1,2,3,4,5,6"; false sets every flag to "false" with days "", giving a schedule
     * that runs on no day.
     */
    private static AerDeviceSchedule schedule(String type, String start, String end, String active, boolean everyDay) {
        AerDeviceSchedule schedule = new AerDeviceSchedule();
        schedule.setDeviceMacId(DEVICE);
        schedule.setUserId("u1");
        schedule.setScheduleType(type);
        schedule.setStartTime(start);
        schedule.setEndTime(end);
        schedule.setFrequency(20);
        schedule.setScheduleActive(active);
        String day = String.valueOf(everyDay);
        schedule.setDays(everyDay ? "0,1,2,3,4,5,6" : "");
        schedule.setSunday(day);
        schedule.setMonday(day);
        schedule.setTuesday(day);
        schedule.setWednesday(day);
        schedule.setThursday(day);
        schedule.setFriday(day);
        schedule.setSaturday(day);
        return schedule;
    }

    /**
     * A server copy always carries a gkm id for updateOrCreate to match on, and is inactive, runs
     * every day and ends at 23:00:00.
     */
    private static AerDeviceSchedule fromServer(String gkmId, String type, String start) {
        AerDeviceSchedule schedule = schedule(type, start, "23:00:00", "false", true);
        schedule.setGkmScheduleId(gkmId);
        return schedule;
    }

    @Test
    public void anAddedScheduleWaitsForUploadUntilTheServerAcceptsIt() {
        ScheduleRepository schedules = new ScheduleRepository(context);
        // As the device screen makes it: no type and no state given.
        AerDeviceSchedule made = new AerDeviceSchedule();
        // The assertions below show that a row with only a device and times is still queued as
        // Add, listed, counted, and treated as active.
        made.setDeviceMacId(DEVICE);
        made.setStartTime("08:00:00");
        made.setEndTime("09:00:00");
        schedules.addSchedule(made);

        List<AerDeviceSchedule> toUpload = schedules.getAerDeviceSchedulesBySynAction("Add");
        assertEquals(1, toUpload.size());
        assertNotNull(toUpload.get(0).getCreatedAt());
        assertEquals(1, schedules.getSchedulesByDevice(DEVICE).size());
        assertEquals(1, schedules.getAllActiveSchedulesByDevice(DEVICE).size());
        assertEquals(1, schedules.getSchedulesCountByDevice(DEVICE));

        // As the upload job does: keep the server's id and mark the row as in step ("NA").
        AerDeviceSchedule uploaded = toUpload.get(0);
        // After this update the stored row keeps gkm id 503 and reads back with a null action.
        uploaded.setGkmScheduleId("503");
        uploaded.setSyncAction("NA");
        schedules.updateSchedule(uploaded);
        AerDeviceSchedule stored = schedules.getScheduleById(uploaded.getScheduleId());
        assertEquals("503", stored.getGkmScheduleId());
        assertNull(stored.getSyncAction());

        // A later local edit waits for upload as an update.
        schedules.updateSchedule(stored);
        // No field changes before this call, so the update itself sets the Update action.
        assertEquals("Update", schedules.getScheduleById(stored.getScheduleId()).getSyncAction());
    }

    @Test
    public void aServerScheduleUpdatesTheRowWithItsIdUnlessALocalChangeWaits() {
        ScheduleRepository schedules = new ScheduleRepository(context);
        schedules.updateOrCreate(fromServer("501", "custom", "10:00:00"));
        // Same gkm id 501 a second time: the row is replaced rather than duplicated, leaving one
        // row starting at 11:00:00.
        schedules.updateOrCreate(fromServer("501", "custom", "11:00:00"));

        List<AerDeviceSchedule> stored = schedules.getSchedulesByDevice(DEVICE);
        assertEquals(1, stored.size());
        assertEquals("11:00:00", stored.get(0).getStartTime());

        AerDeviceSchedule edited = stored.get(0);
        edited.setStartTime("12:00:00");
        // This plain update marks the row Update, so the server copy at 13:00:00 that follows is
        // ignored and 12:00:00 stays.
        schedules.updateSchedule(edited);
        schedules.updateOrCreate(fromServer("501", "custom", "13:00:00"));
        assertEquals("12:00:00", schedules.getScheduleById(edited.getScheduleId()).getStartTime());
    }

    @Test
    public void presetsAreKeptApartFromCustomSchedules() {
        ScheduleRepository schedules = new ScheduleRepository(context);
        schedules.updateOrCreate(fromServer("501", "preset", "10:00:00"));
        schedules.updateOrCreate(fromServer("502", "preset", "17:00:00"));
        schedules.updateOrCreate(fromServer("503", "custom", "08:00:00"));

        List<AerDeviceSchedule> presets = schedules.getPresetSchedulesByDevice(DEVICE);
        assertEquals(2, presets.size());
        // Both presets are listed, and the second one is checked to be of type preset.
        assertEquals("preset", presets.get(1).getScheduleType());
        // The general list has the custom schedule 503 first.
        assertEquals("503", schedules.getSchedulesByDevice(DEVICE).get(0).getGkmScheduleId());
    }

    @Test
    public void upcomingSchedulesAreTheActiveOnesOfToday() {
        ScheduleRepository schedules = new ScheduleRepository(context);
        // All three run the whole day, from 00:00:00 to 23:59:59: active every day, active on no
        // day, and inactive every day. Only the first is upcoming today.
        schedules.addSchedule(schedule("custom", "00:00:00", "23:59:59", "true", true));
        schedules.addSchedule(schedule("custom", "00:00:00", "23:59:59", "true", false));
        schedules.addSchedule(schedule("custom", "00:00:00", "23:59:59", "false", true));

        List<AerDeviceSchedule> upcoming = schedules.getUpcomingSchedulesByDevice(DEVICE);

        assertEquals(1, upcoming.size());
        assertEquals("true", upcoming.get(0).getMonday());
        assertEquals("23:59:59", upcoming.get(0).getEndTime());
        // Being active ignores days, so the two active schedules are both counted although only
        // one is upcoming.
        assertEquals(2, schedules.getAllActiveSchedulesByDevice(DEVICE).size());
    }

    @Test
    public void aScheduleClashesOnASharedDayUntilItIsDeleted() {
        ScheduleRepository schedules = new ScheduleRepository(context);
        schedules.addSchedule(schedule("custom", "08:00:00", "09:00:00", "true", true));
        AerDeviceSchedule same = schedule("custom", "08:00:00", "09:00:00", "true", true);

        // Day names are lowercase; the stored schedule runs every day with the same times, so it
        // clashes on Monday and Friday.
        AerDeviceSchedule clash = schedules.getScheduleDuplicates(same, Arrays.asList("monday", "friday"));
        assertNotNull(clash);

        // The clash returned is the stored row with its id, so it can be passed straight to
        // deleteSchedule.
        schedules.deleteSchedule(clash);
        assertNull(schedules.getScheduleDuplicates(same, Arrays.asList("monday")));
        assertEquals(0, schedules.getSchedulesCountByDevice(DEVICE));
        assertTrue(schedules.getSchedulesByDevice(DEVICE).isEmpty());
        // The delete is soft: the row stays queued as Delete for u1 while the count and device
        // list leave it out.
        assertEquals(1, schedules.getAerDeviceSchedulesBySynAction("Delete", "u1").size());
    }
}
