package com.bravelor.cwdtranscoderlibrary.model;

/**
 * The device's schedule slots as stopSchedule and restartSchedule address them. Only the order
 * counts: Transcoder maps the first to the device number 255 (every schedule), the next ten to
 * 0-9 and the last to 128.
 */
public enum MaticSchedule {
    ALL_SCHEDULES,
    SCHEDULE_0, SCHEDULE_1, SCHEDULE_2, SCHEDULE_3, SCHEDULE_4,
    SCHEDULE_5, SCHEDULE_6, SCHEDULE_7, SCHEDULE_8, SCHEDULE_9,
    SCHEDULE_128
}
