/*
 * Declares the binding type for layout fragment_device_status: public final references to its
 * toggle buttons, buttons, checkbox, layouts, dividers and text views, plus two bindable
 * variables, a schedule and a device. A concrete subclass supplies the resolved views through the
 * constructor and implements both setters. Callers get an instance from the static inflate or bind
 * methods, which pass the layout id to the data binding library. The getters return whatever the
 * subclass's setter last stored, or null before any set.
 */
package com.mirotia.aermatic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceSchedule;

public abstract class FragmentDeviceStatusBinding extends ViewDataBinding {
    @NonNull
    public final ToggleButton btnFri;
    @NonNull
    public final ToggleButton btnMon;
    @NonNull
    public final ToggleButton btnSat;
    @NonNull
    public final Button btnSaveSchedule;
    @NonNull
    public final Button btnScFortyMin;
    @NonNull
    public final Button btnScTenMin;
    @NonNull
    public final Button btnScTwentyMin;
    @NonNull
    public final ToggleButton btnSun;
    @NonNull
    public final ToggleButton btnThu;
    @NonNull
    public final ToggleButton btnTue;
    @NonNull
    public final ToggleButton btnWed;
    @NonNull
    public final CheckBox checkRepeatForAll;
    @NonNull
    public final ConstraintLayout devicesListView;
    @NonNull
    public final View divider4;
    @NonNull
    public final View divider5;
    @NonNull
    public final View divider6;
    @NonNull
    public final LinearLayout linearLayout4;
    @NonNull
    public final LinearLayout setDayLayout;
    @NonNull
    public final LinearLayout setTimeLayout;
    @NonNull
    public final TextView textView3;
    @NonNull
    public final TextView tvEndTime;
    @NonNull
    public final TextView tvFrequency;
    @NonNull
    public final TextView tvSelectDay;
    @NonNull
    public final TextView tvSetTime;
    @NonNull
    public final TextView tvStartTime;
    @Bindable
    protected AerDeviceSchedule mAerDeviceSchedule;
    @Bindable
    protected AerDevice mAerDevice;

    /**
     * Stores each view exactly as given. The argument order must match the subclass's casts: two
     * views of the same type passed in swapped order would compile and silently bind the wrong
     * view. _localFieldCount is the number of observables the subclass watches, passed on to
     * ViewDataBinding.
     */
    protected FragmentDeviceStatusBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ToggleButton btnFri
        , ToggleButton btnMon
        , ToggleButton btnSat
        , Button btnSaveSchedule
        , Button btnScFortyMin
        , Button btnScTenMin
        , Button btnScTwentyMin
        , ToggleButton btnSun
        , ToggleButton btnThu
        , ToggleButton btnTue
        , ToggleButton btnWed
        , CheckBox checkRepeatForAll
        , ConstraintLayout devicesListView
        , View divider4
        , View divider5
        , View divider6
        , LinearLayout linearLayout4
        , LinearLayout setDayLayout
        , LinearLayout setTimeLayout
        , TextView textView3
        , TextView tvEndTime
        , TextView tvFrequency
        , TextView tvSelectDay
        , TextView tvSetTime
        , TextView tvStartTime
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnFri = btnFri;
        this.btnMon = btnMon;
        this.btnSat = btnSat;
        this.btnSaveSchedule = btnSaveSchedule;
        this.btnScFortyMin = btnScFortyMin;
        this.btnScTenMin = btnScTenMin;
        this.btnScTwentyMin = btnScTwentyMin;
        this.btnSun = btnSun;
        this.btnThu = btnThu;
        this.btnTue = btnTue;
        this.btnWed = btnWed;
        this.checkRepeatForAll = checkRepeatForAll;
        this.devicesListView = devicesListView;
        this.divider4 = divider4;
        this.divider5 = divider5;
        this.divider6 = divider6;
        this.linearLayout4 = linearLayout4;
        this.setDayLayout = setDayLayout;
        this.setTimeLayout = setTimeLayout;
        this.textView3 = textView3;
        this.tvEndTime = tvEndTime;
        this.tvFrequency = tvFrequency;
        this.tvSelectDay = tvSelectDay;
        this.tvSetTime = tvSetTime;
        this.tvStartTime = tvStartTime;
    }
    /**
     * Abstract so the subclass decides which views a new schedule marks for rebinding.
     */
    public abstract void setAerDeviceSchedule(@Nullable AerDeviceSchedule AerDeviceSchedule);
    @Nullable
    public AerDeviceSchedule getAerDeviceSchedule() {
        return mAerDeviceSchedule;
    }
    public abstract void setAerDevice(@Nullable AerDevice AerDevice);
    @Nullable
    public AerDevice getAerDevice() {
        return mAerDevice;
    }
    @NonNull
    public static FragmentDeviceStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentDeviceStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentDeviceStatusBinding>inflateInternal(inflater, R.layout.fragment_device_status, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentDeviceStatusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentDeviceStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentDeviceStatusBinding>inflateInternal(inflater, R.layout.fragment_device_status, null, false, component);
    }
    /**
     * Binds a view that is already inflated; the view must come from fragment_device_status.
     */
    public static FragmentDeviceStatusBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentDeviceStatusBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the library returns this binding type for the layout id.
        return (FragmentDeviceStatusBinding)bind(component, view, R.layout.fragment_device_status);
    }
}
