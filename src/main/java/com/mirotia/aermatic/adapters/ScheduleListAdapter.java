/*
 * Lists a device's schedules for editing, each row showing a numbered name, start and end times,
 * frequency, weekday markers and a plus-day badge. onBindViewHolder formats one AerDeviceSchedule,
 * uses hasPlusDaySchedule to decide whether the badge shows, and routes the edit and delete
 * buttons to ScheduleListItemListener with the row position. updateScheduleList replaces the
 * contents of the held list in place and redraws all rows.
 */
package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.listeners.ScheduleListItemListener;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ScheduleViewHolder> {

    /**
     * Held by reference and refilled in place by updateScheduleList, so it must be a mutable list.
     */
    private List<AerDeviceSchedule> scheduleList;
    private Context context;
    /**
     * The click handlers call this without a null check, so it must be non-null whenever a row
     * button is tapped.
     */
    private ScheduleListItemListener scheduleListItemListener;

    public ScheduleListAdapter(List<AerDeviceSchedule> scheduleList, Context context, ScheduleListItemListener scheduleListItemListener) {
        this.scheduleList = scheduleList;
        this.context = context;
        this.scheduleListItemListener = scheduleListItemListener;
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_row, parent, false);
        return new ScheduleViewHolder(view);
    }

    public void updateScheduleList(List<AerDeviceSchedule> scheduleList) {
        this.scheduleList.clear();
        this.scheduleList.addAll(scheduleList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, final int position) {

        AerDeviceSchedule schedule = scheduleList.get(position);

        // Names follow list order, not any stored id: position 0 shows the schedule string
        // followed by " 1", position 4 shows " 5", so removing a row renumbers every row after it.
        holder.tvScheduleName.setText(context.getString(R.string.schedule)+" "+ (position+1));
        holder.tvScheduleStartTime.setText(schedule.getGenericStartTime());
        holder.tvScheduleEndTime.setText(schedule.getGenericEndTime());
        schedule.isCurrentlyRunning();

        //add frequency to layout
        if(schedule.getFrequency()>0) {
            // A positive frequency gets an "m" suffix, e.g. 15 becomes "15m"; zero or a negative
            // value shows the off string instead.
            holder.tvScheduleFrequency.setText(schedule.getFrequency() + "m");
        }else
        {
            holder.tvScheduleFrequency.setText(context.getString(R.string.off));
        }

        // These converted times feed only the logged minute difference; the badge decision
        // converts them again inside hasPlusDaySchedule.
        Date startTimeDate = AppUtility.convertTimeToDate(schedule.getStartTime());
        Date endTimeDate = AppUtility.convertTimeToDate(schedule.getEndTime());

        int minuteDiff = AppUtility.getMinuteDifference(startTimeDate, endTimeDate);

        String minuteDiffText = "" + minuteDiff;

        Log.d("minute diff", minuteDiffText);


        // Both branches set the visibility so a recycled row never keeps the badge of a schedule
        // bound to it earlier.
        if (hasPlusDaySchedule(schedule)) {
            holder.tvPlusDay.setVisibility(View.VISIBLE);
        } else {
            holder.tvPlusDay.setVisibility(View.GONE);
        }


        String daysArray = schedule.getDays();
        List<String> items;
        if (daysArray != null) {
            // Days arrive as comma-separated tokens; "1,5" becomes ["1","5"], marking tvMon and
            // tvFri.
            items = Arrays.asList(daysArray.split(","));
        } else {
            items = new ArrayList<>();
        }

        // Days not in this schedule have their tint cleared, so a recycled row keeps no marks of
        // a previous schedule.
        if (items.size() > 0) {
            // Reached whenever getDays() is non-null, because splitting any string yields at least
            // one token. Only the background tint changes here, always to the primary colour,
            // while text colour stays as the layout defines it.
            if (items.contains("0")) {
                holder.tvSun.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                holder.tvSun.setBackgroundTintList(null);
            }
            if (items.contains("1")) {
                holder.tvMon.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                holder.tvMon.setBackgroundTintList(null);
            }
            if (items.contains("2")) {
                holder.tvTue.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                holder.tvTue.setBackgroundTintList(null);
            }
            if (items.contains("3")) {
                holder.tvWed.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                holder.tvWed.setBackgroundTintList(null);
            }
            if (items.contains("4")) {
                holder.tvThus.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                holder.tvThus.setBackgroundTintList(null);
            }
            if (items.contains("5")) {
                holder.tvFri.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                holder.tvFri.setBackgroundTintList(null);
            }
            if (items.contains("6")) {
                holder.tvSat.setBackgroundTintList(context.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                holder.tvSat.setBackgroundTintList(null);
            }
        }

        // Edit and delete both pass the position captured at bind time.
        holder.btnEditSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleListItemListener.onEditClick(position);
            }
        });
        holder.btnDeleteSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleListItemListener.onDeleteClick(position);
            }
        });

    }

    /**
     * Converts both stored times with AppUtility.convertTimeToDate and leaves the decision to
     * AppUtility.hasPlusDaySchedule; the result only controls tvPlusDay.
     */
    private boolean hasPlusDaySchedule(AerDeviceSchedule deviceSchedule) {
        Date startTimeDate = AppUtility.convertTimeToDate(deviceSchedule.getStartTime());
        Date endTimeDate = AppUtility.convertTimeToDate(deviceSchedule.getEndTime());

        return AppUtility.hasPlusDaySchedule(startTimeDate, endTimeDate);
    }


    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    class ScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView tvScheduleName, tvScheduleStartTime, tvScheduleEndTime, tvMon, tvTue, tvWed, tvThus, tvFri, tvSat, tvSun, tvPlusDay,tvScheduleFrequency;
        ImageButton btnEditSchedule, btnDeleteSchedule;

        public ScheduleViewHolder(View itemView) {
            super(itemView);

            tvScheduleFrequency = itemView.findViewById(R.id.tvScheduleFrequency);
            tvPlusDay = itemView.findViewById(R.id.tvPlusDay);
            tvScheduleName = itemView.findViewById(R.id.tvScheduleName);
            tvScheduleStartTime = itemView.findViewById(R.id.tvScheduleStartTime);
            tvScheduleEndTime = itemView.findViewById(R.id.tvScheduleEndTime);
            tvMon = itemView.findViewById(R.id.tvMon);
            tvTue = itemView.findViewById(R.id.tvTue);
            tvWed = itemView.findViewById(R.id.tvWed);
            tvThus = itemView.findViewById(R.id.tvThus);
            tvFri = itemView.findViewById(R.id.tvFri);
            tvSat = itemView.findViewById(R.id.tvSat);
            tvSun = itemView.findViewById(R.id.tvSun);
            btnEditSchedule = itemView.findViewById(R.id.btnEditSchedule);
            // The delete button's view id is btnDelete, unlike the field name.
            btnDeleteSchedule = itemView.findViewById(R.id.btnDelete);
        }
    }
}
