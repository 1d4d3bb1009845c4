// Stand-in for SingleDateAndTimePicker of the singledateandtimepicker library (com.github.florent37), which no registry serves.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * A time picker of wheels side by side: hours (1-12 with an AM/PM wheel, or 0-23) and minutes in
 * steps. The chosen time is returned on the day of the default date, or today.
 */
public class SingleDateAndTimePicker extends LinearLayout {
    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final NumberPicker amPm;
    private final int minutesStep;
    private final boolean withAmPm;
    private final Calendar day = Calendar.getInstance();

    public SingleDateAndTimePicker(Context context, int minutesStep, boolean displayHours,
                                   boolean displayMinutes, boolean displayAmPm) {
        super(context);
        this.minutesStep = minutesStep;
        this.withAmPm = displayAmPm;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hours = new NumberPicker(context);
        minutes = new NumberPicker(context);
        amPm = new NumberPicker(context);

        hours.setMinValue(displayAmPm ? 1 : 0);
        hours.setMaxValue(displayAmPm ? 12 : 23);
        String[] minuteLabels = new String[60 / minutesStep];
        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = String.format("%02d", i * minutesStep);
        }
        minutes.setMinValue(0);
        minutes.setMaxValue(minuteLabels.length - 1);
        minutes.setDisplayedValues(minuteLabels);
        amPm.setMinValue(0);
        amPm.setMaxValue(1);
        amPm.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());

        hours.setVisibility(displayHours ? VISIBLE : GONE);
        minutes.setVisibility(displayMinutes ? VISIBLE : GONE);
        amPm.setVisibility(displayAmPm ? VISIBLE : GONE);
        addView(hours);
        addView(minutes);
        addView(amPm);
        setDefaultDate(day.getTime());
    }

    /** Turns the wheels to the date's time (minutes rounded down to the step). */
    public void setDefaultDate(Date date) {
        day.setTime(date);
        int hour = day.get(Calendar.HOUR_OF_DAY);
        if (withAmPm) {
            hours.setValue(hour % 12 == 0 ? 12 : hour % 12);
            amPm.setValue(hour < 12 ? 0 : 1);
        } else {
            hours.setValue(hour);
        }
        minutes.setValue(day.get(Calendar.MINUTE) / minutesStep);
    }

    /** The time on the wheels, with seconds at zero. */
    public Date getDate() {
        Calendar chosen = (Calendar) day.clone();
        int hour = hours.getValue();
        if (withAmPm) {
            hour = hour % 12 + 12 * amPm.getValue();
        }
        chosen.set(Calendar.HOUR_OF_DAY, hour);
        chosen.set(Calendar.MINUTE, minutes.getValue() * minutesStep);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        return chosen.getTime();
    }
}
