/*
 * Read-only list of upcoming schedules: each row shows the time range, frequency, weekday markers
 * and a status bar, with no click handling. Colour follows isCurrentlyRunning() at bind time: a
 * running schedule gets a green bar and dark blue day tints, while any other keeps black.
 * updateScheduleList copies new entries into the held list and redraws every row.
 */
package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpcomingSchedulesAdapter extends RecyclerView.Adapter<UpcomingSchedulesAdapter.UpComingScheduleHolder> {

    /**
     * Shared with the caller and refilled in place by updateScheduleList, so it must be mutable.
     */
    List<AerDeviceSchedule> scheduleList;
    Context context;

    public UpcomingSchedulesAdapter(List<AerDeviceSchedule> scheduleList, Context context) {
        this.scheduleList = scheduleList;
        this.context = context;
    }

    @Override
    public UpComingScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_schedule_list_row, parent, false);
        return new UpComingScheduleHolder(view);
    }

    @Override
    public void onBindViewHolder(UpComingScheduleHolder holder, int position) {
        AerDeviceSchedule schedule = scheduleList.get(position);
        holder.tvScheduleTime.setText(schedule.getGenericStartTime() + " - " + schedule.getGenericEndTime());
        // Tint for the selected day markers; black unless the running check below switches it to
        // dark blue.
        int colorId = R.color.colorTxtBlack;

        //add frequency to layout
        holder.tvScheduleFrequency.setText(schedule.getFrequency() + " "+context.getString(R.string.minutes));

        // The bar is reset to black before the check, so a recycled row that last showed a running
        // schedule does not stay green.
        holder.viewScheduleStatus.setBackgroundColor(context.getResources().getColor(R.color.colorTxtBlack));
        // Evaluated only when the row binds, so the colour changes only after a rebind, for
        // example following updateScheduleList.
        if (schedule.isCurrentlyRunning()) {
            colorId = R.color.colorBlueDark;
            holder.viewScheduleStatus.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
        }


        String daysArray = schedule.getDays();
        List<String> items;
        if (daysArray != null) {
            // Days arrive as comma-separated tokens; "1,2" becomes ["1","2"], marking tvMon and
            // tvTue.
            items = Arrays.asList(daysArray.split(","));
        } else {
            items = new ArrayList<>();
        }

        // Days not in this schedule are reset, so a recycled row shows no days from a previously
        // bound schedule.
        if (items.size() > 0) {
            // Reached whenever getDays() is non-null. A selected day takes colorId as tint with
            // primary-coloured text and an unselected one drops its tint and shows black text, so
            // a running schedule with "1,2" shows Monday and Tuesday on dark blue.
            if (items.contains("0")) {
                holder.tvSun.setBackgroundTintList(context.getResources().getColorStateList(colorId));
                holder.tvSun.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.tvSun.setBackgroundTintList(null);
                holder.tvSun.setTextColor(context.getResources().getColor(R.color.colorTxtBlack));
            }
            if (items.contains("1")) {
                holder.tvMon.setBackgroundTintList(context.getResources().getColorStateList(colorId));
                holder.tvMon.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.tvMon.setBackgroundTintList(null);
                holder.tvMon.setTextColor(context.getResources().getColor(R.color.colorTxtBlack));
            }
            if (items.contains("2")) {
                holder.tvTue.setBackgroundTintList(context.getResources().getColorStateList(colorId));
                holder.tvTue.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.tvTue.setBackgroundTintList(null);
                holder.tvTue.setTextColor(context.getResources().getColor(R.color.colorTxtBlack));
            }
            if (items.contains("3")) {
                holder.tvWed.setBackgroundTintList(context.getResources().getColorStateList(colorId));
                holder.tvWed.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.tvWed.setBackgroundTintList(null);
                holder.tvWed.setTextColor(context.getResources().getColor(R.color.colorTxtBlack));
            }
            if (items.contains("4")) {
                holder.tvThus.setBackgroundTintList(context.getResources().getColorStateList(colorId));
                holder.tvThus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.tvThus.setBackgroundTintList(null);
                holder.tvThus.setTextColor(context.getResources().getColor(R.color.colorTxtBlack));
            }
            if (items.contains("5")) {
                holder.tvFri.setBackgroundTintList(context.getResources().getColorStateList(colorId));
                holder.tvFri.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.tvFri.setBackgroundTintList(null);
                holder.tvFri.setTextColor(context.getResources().getColor(R.color.colorTxtBlack));
            }
            if (items.contains("6")) {
                holder.tvSat.setBackgroundTintList(context.getResources().getColorStateList(colorId));
                holder.tvSat.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.tvSat.setBackgroundTintList(null);
                holder.tvSat.setTextColor(context.getResources().getColor(R.color.colorTxtBlack));
            }
        }

    }

    public void updateScheduleList(List<AerDeviceSchedule> scheduleList) {
        // The argument must not be this same list object, because clear() would empty it before
        // addAll copies anything; passing the adapter's own list leaves zero rows.
        this.scheduleList.clear();
        this.scheduleList.addAll(scheduleList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    /**
     * Caches the row's views once when the row is created, so each bind only sets text and
     * colours.
     */
    class UpComingScheduleHolder extends RecyclerView.ViewHolder {
        TextView tvScheduleTime, tvScheduleFrequency, tvMon, tvTue, tvWed, tvThus, tvFri, tvSat, tvSun;
        View viewScheduleStatus;
        public UpComingScheduleHolder(View itemView) {
            super(itemView);
            tvScheduleTime = itemView.findViewById(R.id.tvScheduleTime);
            tvScheduleFrequency = itemView.findViewById(R.id.tvScheduleFrequency);
            tvMon = itemView.findViewById(R.id.tvMon);
            tvTue = itemView.findViewById(R.id.tvTue);
            tvWed = itemView.findViewById(R.id.tvWed);
            tvThus = itemView.findViewById(R.id.tvThus);
            tvFri = itemView.findViewById(R.id.tvFri);
            tvSat = itemView.findViewById(R.id.tvSat);
            tvSun = itemView.findViewById(R.id.tvSun);
            viewScheduleStatus = itemView.findViewById(R.id.viewScheduleStatus);
        }
    }
}
