/*
 * Implements the device status binding. It fills the view fields from a 25-slot bindings array and
 * keeps the schedule-derived views in step with mAerDeviceSchedule. setAerDeviceSchedule stores
 * the schedule, sets bit 0x1 and requests a rebind, and invalidateAll sets bit 0x4.
 * executeBindings takes and clears the bits under the lock; when either bit is present, it
 * rewrites the title, the start and end times and the repeat checkbox from the schedule.
 */
package com.mirotia.aermatic.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mirotia.aermatic.BR;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;

public class FragmentDeviceStatusBindingImpl extends FragmentDeviceStatusBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 5 to 24. Slots 0 to 4 are the root and the four views written by
        // bindings; mapBindings finds these through their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvSetTime, 5);
        sViewsWithIds.put(R.id.setTimeLayout, 6);
        sViewsWithIds.put(R.id.divider4, 7);
        sViewsWithIds.put(R.id.tvFrequency, 8);
        sViewsWithIds.put(R.id.linearLayout4, 9);
        sViewsWithIds.put(R.id.btnScTenMin, 10);
        sViewsWithIds.put(R.id.btnScTwentyMin, 11);
        sViewsWithIds.put(R.id.btnScFortyMin, 12);
        sViewsWithIds.put(R.id.divider5, 13);
        sViewsWithIds.put(R.id.tvSelectDay, 14);
        sViewsWithIds.put(R.id.setDayLayout, 15);
        sViewsWithIds.put(R.id.btnMon, 16);
        sViewsWithIds.put(R.id.btnTue, 17);
        sViewsWithIds.put(R.id.btnWed, 18);
        sViewsWithIds.put(R.id.btnThu, 19);
        sViewsWithIds.put(R.id.btnFri, 20);
        sViewsWithIds.put(R.id.btnSat, 21);
        sViewsWithIds.put(R.id.btnSun, 22);
        sViewsWithIds.put(R.id.divider6, 23);
        sViewsWithIds.put(R.id.btnSaveSchedule, 24);
    }

    /**
     * Bits: 0x1 means the schedule changed and 0x4 means a full rebind. The field starts with
     * every bit set until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public FragmentDeviceStatusBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 slots: the highest mapped index, 24, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentDeviceStatusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable is watched, so onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0
            , (ToggleButton) bindings[20]
            , (ToggleButton) bindings[16]
            , (ToggleButton) bindings[21]
            , (Button) bindings[24]
            , (Button) bindings[12]
            , (Button) bindings[10]
            , (Button) bindings[11]
            , (ToggleButton) bindings[22]
            , (ToggleButton) bindings[19]
            , (ToggleButton) bindings[17]
            , (ToggleButton) bindings[18]
            , (CheckBox) bindings[4]
            , (ConstraintLayout) bindings[0]
            , (View) bindings[7]
            , (View) bindings[13]
            , (View) bindings[23]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[8]
            , (TextView) bindings[14]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            );
        // Clears the tags on the five bound views that mapBindings located through those tags.
        this.checkRepeatForAll.setTag(null);
        this.devicesListView.setTag(null);
        this.textView3.setTag(null);
        this.tvEndTime.setTag(null);
        this.tvStartTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside the 0x5 mask that executeBindings tests, so this bit alone
                // forces a full recompute.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids return false. A value of the wrong type for a known id throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.aerDeviceSchedule == variableId) {
            setAerDeviceSchedule((AerDeviceSchedule) variable);
        }
        else if (BR.aerDevice == variableId) {
            setAerDevice((AerDevice) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAerDeviceSchedule(@Nullable AerDeviceSchedule AerDeviceSchedule) {
        // Bit 0x1 is enough to rewrite all four schedule-derived views on the next pass;
        // requestRebind defers that pass.
        this.mAerDeviceSchedule = AerDeviceSchedule;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.aerDeviceSchedule);
        super.requestRebind();
    }
    @Override
    public void setAerDevice(@Nullable AerDevice AerDevice) {
        this.mAerDevice = AerDevice;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a setter called during this pass schedules
            // another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String aerDeviceScheduleRepeatAllDays = null;
        String textView3ResourcesGetStringCreateSchedule = null;
        String aerDeviceScheduleGenericEndTime = null;
        int aerDeviceScheduleScheduleId = 0;
        String aerDeviceScheduleGenericStartTime = null;
        boolean aerDeviceScheduleScheduleIdInt0 = false;
        boolean repeatAllDaysChecked = false;
        AerDeviceSchedule aerDeviceSchedule = mAerDeviceSchedule;

            // With a null schedule, the id stays 0 and the three strings stay null. The title then
            // reads create_schedule, both time views receive null text, and the box is unchecked.
            if((dirtyFlags & 0x5L) != 0) {
                if(aerDeviceSchedule != null) {
                    // read aerDeviceSchedule.genericEndTime
                    aerDeviceScheduleGenericEndTime = aerDeviceSchedule.getGenericEndTime();
                    // read aerDeviceSchedule.genericStartTime
                    aerDeviceScheduleGenericStartTime = aerDeviceSchedule.getGenericStartTime();
                    // read aerDeviceSchedule.repeatAllDays
                    aerDeviceScheduleRepeatAllDays = aerDeviceSchedule.getRepeatAllDays();
                    // read aerDeviceSchedule.scheduleId
                    aerDeviceScheduleScheduleId = aerDeviceSchedule.getScheduleId();
                }


                // repeatAllDays is a string; only "true" (any case) checks the box
                Boolean aerDeviceScheduleRepeatAllDaysBoolean = Boolean.valueOf(aerDeviceScheduleRepeatAllDays);
                // read aerDeviceSchedule.scheduleId > 0
                aerDeviceScheduleScheduleIdInt0 = (aerDeviceScheduleScheduleId) > (0);
            if((dirtyFlags & 0x5L) != 0) {
                // Bits 0x8 and 0x10 only record the branch on the local copy; nothing reads them
                // afterwards.
                if(aerDeviceScheduleScheduleIdInt0) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // Boolean.valueOf never returns null, so this unbox always yields a real value.
                // For example, "TRUE" checks the box, while "yes", "1" or a null string leave it
                // unchecked.
                repeatAllDaysChecked = ViewDataBinding.safeUnbox(aerDeviceScheduleRepeatAllDaysBoolean);
                // read aerDeviceSchedule.scheduleId > 0 ? @string/edit_schedule : @string/create_schedule
                textView3ResourcesGetStringCreateSchedule = (aerDeviceScheduleScheduleIdInt0) ? textView3.getResources().getString(R.string.edit_schedule) : textView3.getResources().getString(R.string.create_schedule);
        }
        // Example: scheduleId 12 with repeatAllDays "true" shows the edit_schedule title and a
        // checked box, while scheduleId 0 shows create_schedule. All four views are written
        // together from one snapshot of the schedule.
        if ((dirtyFlags & 0x5L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkRepeatForAll, repeatAllDaysChecked);
            TextViewBindingAdapter.setText(this.textView3, textView3ResourcesGetStringCreateSchedule);
            TextViewBindingAdapter.setText(this.tvEndTime, aerDeviceScheduleGenericEndTime);
            TextViewBindingAdapter.setText(this.tvStartTime, aerDeviceScheduleGenericStartTime);
        }
    }
}
