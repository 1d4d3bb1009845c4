/*
 * Exposes the views of the fragment_control_device layout as public final fields and holds four
 * bindable values: a device, its variant, a connection status and an update-available flag. The
 * setters for these values are abstract and left to a subclass, while each getter returns whatever
 * is stored in its protected field, which may be null. The static inflate and bind methods produce
 * the binding either by inflating the layout or by attaching to a view that already exists. The
 * overloads without a component pass DataBindingUtil's default component on to the deprecated
 * versions that take one.
 */
package com.mirotia.aermatic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.jorgecastillo.FillableLoader;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;

public abstract class FragmentControlDeviceBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout actionButtonLayout;

  @NonNull
  public final ImageButton btnEdit;

  @NonNull
  public final ImageButton btnResetLevel;

  @NonNull
  public final Button btnScheduleMyDevice;

  @NonNull
  public final Button btnSetInterval;

  @NonNull
  public final ImageButton btnSprayNow;

  /**
   * A ToggleButton keeps its own checked state, which a caller reads through the usual
   * CompoundButton methods.
   */
  @NonNull
  public final ToggleButton btnSwitch;

  @NonNull
  public final Button btnViewAll;

  @NonNull
  public final ConstraintLayout devicesListView;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View divider8;

  @NonNull
  public final ImageView imgBatteryStatus;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * The SwipeRefreshLayout keeps showing its spinner after a pull until a caller calls
   * setRefreshing(false).
   */
  @NonNull
  public final SwipeRefreshLayout pullToRefreshLayout;

  /**
   * Three FillableLoader views are exposed side by side, and nothing in this class chooses which
   * one is shown.
   */
  @NonNull
  public final FillableLoader refillLoader;

  @NonNull
  public final FillableLoader refillLoaderOrange;

  @NonNull
  public final FillableLoader refillLoaderRed;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * The RecyclerView shows no rows until a caller gives it both an adapter and a layout manager.
   */
  @NonNull
  public final RecyclerView rvUpcomingSchedule;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvLastSync;

  @NonNull
  public final TextView tvRefillPercentage;

  @NonNull
  public final LinearLayout updateAvailableLayout;

  /**
   * Also a plain View, so a colour has to be applied through View methods such as
   * setBackgroundColor.
   */
  @NonNull
  public final View viewColorVariant;

  @Bindable
  protected AerDevice mAerDevice;

  @Bindable
  protected AerDeviceVariant mAerDeviceVariant;

  /**
   * A boxed Boolean has a third state, null, until a value is set, and unboxing it directly in an
   * if would throw NullPointerException.
   */
  @Bindable
  protected Boolean mConnectionStatus;

  /**
   * Like the connection status, this is null rather than false until a value is stored.
   */
  @Bindable
  protected Boolean mUpdateAvailable;

  /**
   * Takes thirty views in the alphabetical order of the field names and stores each one unchanged.
   * Many arguments share a type, so swapping two of them would still compile but would put the
   * wrong view in a field.
   */
  protected FragmentControlDeviceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout actionButtonLayout, ImageButton btnEdit,
      ImageButton btnResetLevel, Button btnScheduleMyDevice, Button btnSetInterval,
      ImageButton btnSprayNow, ToggleButton btnSwitch, Button btnViewAll,
      ConstraintLayout devicesListView, View divider8, ImageView imgBatteryStatus,
      LinearLayout linearLayout, SwipeRefreshLayout pullToRefreshLayout,
      FillableLoader refillLoader, FillableLoader refillLoaderOrange,
      FillableLoader refillLoaderRed, RelativeLayout relativeLayout,
      RecyclerView rvUpcomingSchedule, TextView textView16, TextView textView3, TextView textView6,
      TextView textView7, TextView textView8, TextView textView9, TextView tvConnectionStatus,
      TextView tvDeviceName, TextView tvLastSync, TextView tvRefillPercentage,
      LinearLayout updateAvailableLayout, View viewColorVariant) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButtonLayout = actionButtonLayout;
    this.btnEdit = btnEdit;
    this.btnResetLevel = btnResetLevel;
    this.btnScheduleMyDevice = btnScheduleMyDevice;
    this.btnSetInterval = btnSetInterval;
    this.btnSprayNow = btnSprayNow;
    this.btnSwitch = btnSwitch;
    this.btnViewAll = btnViewAll;
    this.devicesListView = devicesListView;
    this.divider8 = divider8;
    this.imgBatteryStatus = imgBatteryStatus;
    this.linearLayout = linearLayout;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.refillLoader = refillLoader;
    this.refillLoaderOrange = refillLoaderOrange;
    this.refillLoaderRed = refillLoaderRed;
    this.relativeLayout = relativeLayout;
    this.rvUpcomingSchedule = rvUpcomingSchedule;
    this.textView16 = textView16;
    this.textView3 = textView3;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvDeviceName = tvDeviceName;
    this.tvLastSync = tvLastSync;
    this.tvRefillPercentage = tvRefillPercentage;
    this.updateAvailableLayout = updateAvailableLayout;
    this.viewColorVariant = viewColorVariant;
  }

  /**
   * The abstract setters are the only places in this hierarchy where the protected bindable fields
   * are written.
   */
  public abstract void setAerDevice(@Nullable AerDevice AerDevice);

  @Nullable
  public AerDevice getAerDevice() {
    // Returns the stored reference itself, so changes made to the device object are visible to
    // anyone holding it.
    return mAerDevice;
  }

  public abstract void setAerDeviceVariant(@Nullable AerDeviceVariant AerDeviceVariant);

  @Nullable
  public AerDeviceVariant getAerDeviceVariant() {
    return mAerDeviceVariant;
  }

  public abstract void setConnectionStatus(@Nullable Boolean ConnectionStatus);

  @Nullable
  public Boolean getConnectionStatus() {
    return mConnectionStatus;
  }

  public abstract void setUpdateAvailable(@Nullable Boolean UpdateAvailable);

  @Nullable
  public Boolean getUpdateAvailable() {
    // May return null rather than false when no value has been set.
    return mUpdateAvailable;
  }

  @NonNull
  public static FragmentControlDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentControlDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is false, root only supplies layout parameters and the caller adds the
    // returned view itself.
    return ViewDataBinding.<FragmentControlDeviceBinding>inflateInternal(inflater, R.layout.fragment_control_device, root, attachToParent, component);
  }

  @NonNull
  public static FragmentControlDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentControlDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root gets no layout parameters from a container.
    return ViewDataBinding.<FragmentControlDeviceBinding>inflateInternal(inflater, R.layout.fragment_control_device, null, false, component);
  }

  public static FragmentControlDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentControlDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for a view already inflated from fragment_control_device, keyed by that
    // layout id.
    return (FragmentControlDeviceBinding)bind(component, view, R.layout.fragment_control_device);
  }
}
