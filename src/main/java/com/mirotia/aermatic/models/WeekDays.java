package com.mirotia.aermatic.models;

import java.util.List;

/**
 * The days picked on the schedule form as two parallel lists: the indices ("0" for Sunday to
 * "6") and the matching day column names ("sunday" to "saturday").
 */
public class WeekDays {
    private List<String> dayIndex;

    private List<String> dayNames;

    /**
     * Both lists are kept as passed, not copied. They must stay the same length, item i of one
     * matching item i of the other.
     */
    public WeekDays(List<String> dayIndex, List<String> dayNames) {
        this.dayIndex = dayIndex;
        this.dayNames = dayNames;
    }

    public List<String> getDayIndex() {
        return dayIndex;
    }

    public List<String> getDayNames() {
        return dayNames;
    }
}
