package com.bravelor.cwdtranscoderlibrary.model;

/**
 * One spray schedule: from the start to the end time, one spray every interval minutes, on the
 * days of the week.
 */
public class Schedule {
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private Week week;
    private int interval;

    public Schedule(int startHour, int startMin, int endHour, int endMin, Week week, int interval) {
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        this.week = week;
        this.interval = interval;
    }

    public Week getWeek() {
        return week;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartmin() {
        return startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public int getInterval() {
        return interval;
    }
}
