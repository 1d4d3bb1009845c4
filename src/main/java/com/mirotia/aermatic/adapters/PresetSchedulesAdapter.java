/*
 * Shows preset schedules as rows with a time range, frequency, seven day markers, a status bar and
 * an activation toggle. Each bind reads one AerDeviceSchedule from the shared list, and its active
 * flag picks both the status bar colour and the tint behind the days the schedule runs on. Toggle
 * taps go to PresetScheduleActivationListener with the row position and the button's new state.
 * Binding row 0 also hands its toggle to ListGuidedTourListener when one has been set.
 * updateScheduleList refills the held list in place and redraws every row.
 */
package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.listeners.ListGuidedTourListener;
import com.mirotia.aermatic.listeners.PresetScheduleActivationListener;
import com.mirotia.aermatic.models.AerDeviceSchedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PresetSchedulesAdapter extends RecyclerView.Adapter<PresetSchedulesAdapter.presetScheduleViewHolder> {


    /**
     * Held by reference; updateScheduleList clears and refills this same list, so it must be
     * mutable and is shared with the caller.
     */
    List<AerDeviceSchedule> presetSchedules;
    Context context;
    PresetScheduleActivationListener presetScheduleActivationListener;
    /**
     * Optional and set only through setListGuidedTourListener after construction; while it is
     * null, binding row 0 reports nothing.
     */
    private ListGuidedTourListener listGuidedTourListener;

    public PresetSchedulesAdapter(List<AerDeviceSchedule> presetSchedules, Context context, PresetScheduleActivationListener presetScheduleActivationListener) {
        this.presetSchedules = presetSchedules;
        this.context = context;
        this.presetScheduleActivationListener = presetScheduleActivationListener;
    }

    @Override
    public presetScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preset_schedule_list_row, parent, false);
        return new presetScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(presetScheduleViewHolder holder, int position) {
        AerDeviceSchedule schedule = presetSchedules.get(position);
        holder.tvScheduleTime.setText(schedule.getGenericStartTime() + " - " + schedule.getGenericEndTime());
        // A frequency of 30, for example, shows "30 " followed by the minutes string.
        holder.tvScheduleFrequency.setText(schedule.getFrequency() + " "+context.getString(R.string.minutes));

        // Tint for the selected day markers: black for an inactive schedule, replaced by dark blue
        // in the active branch below.
        int colorId = R.color.colorTxtBlack;

        // Only the exact string "false" counts as inactive; any other value, such as "False" or
        // "true", takes the active branch with a checked toggle and a green bar. Setting the
        // toggle in both branches keeps a recycled row from showing an earlier schedule's state.
        if (schedule.getScheduleActive().equals("false")) {
            holder.btnToggleActivation.setChecked(false);
            holder.viewScheduleStatus.setBackgroundColor(context.getResources().getColor(R.color.colorTxtBlack));
        } else {
            colorId = R.color.colorBlueDark;
            holder.btnToggleActivation.setChecked(true);
            holder.viewScheduleStatus.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
        }


        String daysArray = schedule.getDays();
        List<String> items;
        if (daysArray != null) {
            // Days arrive as comma-separated tokens: "0,3,6" becomes ["0","3","6"], lighting
            // tvSun, tvWed and tvSat. contains compares whole tokens, so " 3" with a leading space
            // matches nothing.
            items = Arrays.asList(daysArray.split(","));
        } else {
            items = new ArrayList<>();
        }

        // Days not in this schedule are reset, so a recycled row keeps no tint of a day from an
        // earlier schedule.
        if (items.size() > 0) {
            // Reached whenever getDays() is non-null, since splitting any string, even an empty
            // one, yields at least one token. A selected day gets the colorId tint with
            // primary-coloured text; an unselected one loses its tint and shows black text.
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

        // ToggleButton flips its checked state before calling the click listener, so status is the
        // state after this tap, e.g. true when the user has just switched the schedule on.
        holder.btnToggleActivation.setOnClickListener(view -> {
            boolean status = holder.btnToggleActivation.isChecked();
            if (presetScheduleActivationListener != null) {
                // position is the one captured at bind time, not looked up again on click.
                presetScheduleActivationListener.onActivationToggle(position, status);
            }
        });

        // Row 0 is reported every time it is bound, so the guided tour may receive the same button
        // several times as the list scrolls or refreshes.
        if(position == 0){
            //it is required in case of guided tour.
            if(listGuidedTourListener != null) {
                listGuidedTourListener.onSelectionOfRow(position, holder.btnToggleActivation);
            }
        }

    }
    public void setListGuidedTourListener(ListGuidedTourListener listGuidedTourListener) {
        this.listGuidedTourListener = listGuidedTourListener;
    }

    @Override
    public int getItemCount() {
        return presetSchedules.size();
    }

    public void updateScheduleList(List<AerDeviceSchedule> scheduleList) {
        // The argument must not be this same list object, or clear() empties it before addAll
        // runs.
        presetSchedules.clear();
        presetSchedules.addAll(scheduleList);
        notifyDataSetChanged();
    }

    class presetScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView tvScheduleTime, tvScheduleFrequency, tvMon, tvTue, tvWed, tvThus, tvFri, tvSat, tvSun;
        ToggleButton btnToggleActivation;
        View viewScheduleStatus;

        public presetScheduleViewHolder(View itemView) {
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
            btnToggleActivation = itemView.findViewById(R.id.btnToggleActivation);
        }
    }
}
