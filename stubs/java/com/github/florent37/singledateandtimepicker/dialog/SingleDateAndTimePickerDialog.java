// Stand-in for SingleDateAndTimePickerDialog of the singledateandtimepicker library (com.github.florent37), which no registry serves.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

/**
 * A titled time picker in a dialog (at the bottom of the screen as a bottom sheet). OK reports the
 * chosen time to the listener; the display listener gets the picker once the dialog shows.
 */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    private final Builder builder;
    private AlertDialog dialog;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    public void display() {
        Context context = builder.context;
        SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context, builder.minutesStep,
                builder.displayHours, builder.displayMinutes, builder.displayAmPm);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, 0);
        if (builder.titleTextColor != null) {
            title.setTextColor(builder.titleTextColor);
        }
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onDateSelected(picker.getDate());
                    }
                })
                .create();
        // A bottom sheet here is the same AlertDialog, placed at the bottom of the window and
        // stretched to full width once shown, not the library's own sliding sheet.
        if (builder.bottomSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        if (builder.bottomSheet) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // mainColor tints only the OK button here; the number wheels keep the framework's colours.
        if (builder.mainColor != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.mainColor);
        }
        if (builder.displayListener != null) {
            builder.displayListener.onDisplayed(picker);
        }
    }

    public boolean isDisplaying() {
        return dialog != null && dialog.isShowing();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private boolean bottomSheet;
        private int minutesStep = 1;
        private boolean displayHours = true;
        private boolean displayMinutes = true;
        private boolean displayAmPm;
        private String title;
        private Integer mainColor;
        private Integer titleTextColor;
        private DisplayListener displayListener;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        /** The framework's number wheels are curved already. */
        public Builder curved() {
            return this;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = minutesStep;
            return this;
        }

        public Builder displayMinutes(boolean displayMinutes) {
            this.displayMinutes = displayMinutes;
            return this;
        }

        public Builder displayHours(boolean displayHours) {
            this.displayHours = displayHours;
            return this;
        }

        // The stand-in picks times only: it has no day, month or year wheels to show or hide.

        public Builder displayDays(boolean displayDays) {
            return this;
        }

        public Builder displayMonth(boolean displayMonth) {
            return this;
        }

        public Builder displayYears(boolean displayYears) {
            return this;
        }

        public Builder displayDaysOfMonth(boolean displayDaysOfMonth) {
            return this;
        }

        public Builder displayAmPm(boolean displayAmPm) {
            this.displayAmPm = displayAmPm;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder mainColor(int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public SingleDateAndTimePickerDialog build() {
            return new SingleDateAndTimePickerDialog(this);
        }
    }
}
