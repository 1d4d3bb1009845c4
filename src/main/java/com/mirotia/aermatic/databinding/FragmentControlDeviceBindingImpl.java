/*
 * Binds the device control fragment's layout to four variables: an update-available flag, a
 * connection flag, a device variant and a device. The update, connection and device setters each
 * store their value, set one bit in mDirtyFlags and request a rebind. executeBindings later takes
 * and clears those bits under the lock, then recomputes only the values whose mask contains a set
 * bit. The device drives the name, last-sync line, refill percentage and the interval button and
 * switch; the connection flag drives a status text and the background of the slot-4 view; the
 * update flag drives one layout's visibility. No observable fields are tracked, so a change inside
 * a bound object shows only after its setter is called again.
 */
package com.mirotia.aermatic.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.jorgecastillo.FillableLoader;
import com.mirotia.aermatic.BR;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.AerDevice;
import com.mirotia.aermatic.models.AerDeviceVariant;

public class FragmentControlDeviceBindingImpl extends FragmentControlDeviceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to their slots in the 31-entry bindings array. Slots 0 to 8 are not
        // listed: they hold the root and the views that expressions write to, which mapBindings
        // finds through their tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textView3, 9);
        sViewsWithIds.put(R.id.pullToRefreshLayout, 10);
        sViewsWithIds.put(R.id.relativeLayout, 11);
        sViewsWithIds.put(R.id.refillLoader, 12);
        sViewsWithIds.put(R.id.refillLoaderOrange, 13);
        sViewsWithIds.put(R.id.refillLoaderRed, 14);
        sViewsWithIds.put(R.id.btnEdit, 15);
        sViewsWithIds.put(R.id.viewColorVariant, 16);
        sViewsWithIds.put(R.id.linearLayout, 17);
        sViewsWithIds.put(R.id.imgBatteryStatus, 18);
        sViewsWithIds.put(R.id.actionButtonLayout, 19);
        sViewsWithIds.put(R.id.textView6, 20);
        sViewsWithIds.put(R.id.btnSprayNow, 21);
        sViewsWithIds.put(R.id.textView7, 22);
        sViewsWithIds.put(R.id.textView8, 23);
        sViewsWithIds.put(R.id.textView9, 24);
        sViewsWithIds.put(R.id.btnResetLevel, 25);
        sViewsWithIds.put(R.id.divider8, 26);
        sViewsWithIds.put(R.id.textView16, 27);
        sViewsWithIds.put(R.id.btnViewAll, 28);
        sViewsWithIds.put(R.id.rvUpcomingSchedule, 29);
        sViewsWithIds.put(R.id.btnScheduleMyDevice, 30);
    }
    /**
     * The view in slot 4, kept here because the base class has no field for it; only its
     * background is bound, a green or red circle by connection state.
     */
    @NonNull
    private final View mboundView4;

    /**
     * Pending-work bits: 0x1 update flag, 0x2 connection, 0x8 device, 0x10 everything. The field
     * starts with every bit set, and the constructor's invalidateAll narrows it to 0x10 before any
     * bind runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentControlDeviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 31 slots, one more than the highest index 30 in sViewsWithIds, then
        // hands the filled array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private FragmentControlDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because no observable is watched. Each cast assumes the layout
        // puts that view type at that slot, and a mismatch throws ClassCastException.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[19]
            , (ImageButton) bindings[15]
            , (ImageButton) bindings[25]
            , (Button) bindings[30]
            , (Button) bindings[8]
            , (ImageButton) bindings[21]
            , (ToggleButton) bindings[7]
            , (Button) bindings[28]
            , (ConstraintLayout) bindings[0]
            , (View) bindings[26]
            , (ImageView) bindings[18]
            , (LinearLayout) bindings[17]
            , (SwipeRefreshLayout) bindings[10]
            , (FillableLoader) bindings[12]
            , (FillableLoader) bindings[13]
            , (FillableLoader) bindings[14]
            , (RelativeLayout) bindings[11]
            , (RecyclerView) bindings[29]
            , (TextView) bindings[27]
            , (TextView) bindings[9]
            , (TextView) bindings[20]
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[6]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[1]
            , (View) bindings[16]
            );
        // Clears the tags that mapBindings used to locate the nine bound views, so those views
        // carry no binding tags afterwards.
        this.btnSetInterval.setTag(null);
        this.btnSwitch.setTag(null);
        this.devicesListView.setTag(null);
        this.mboundView4 = (View) bindings[4];
        this.mboundView4.setTag(null);
        this.tvConnectionStatus.setTag(null);
        this.tvDeviceName.setTag(null);
        this.tvLastSync.setTag(null);
        this.tvRefillPercentage.setTag(null);
        this.updateAvailableLayout.setTag(null);
        // Tags the root with this binding so the binding can be found again from the root view.
        setRootTag(root);
        // Schedules the first full bind; until it runs, the views show their layout defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the bits rather than ORing them. 0x10 is inside every mask that
                // executeBindings tests, so this one bit forces all three groups to recompute.
                mDirtyFlags = 0x10L;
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
        // Returns false for an id this layout does not declare. A value of the wrong type for a
        // known id fails at the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.updateAvailable == variableId) {
            setUpdateAvailable((Boolean) variable);
        }
        else if (BR.connectionStatus == variableId) {
            setConnectionStatus((Boolean) variable);
        }
        else if (BR.aerDeviceVariant == variableId) {
            setAerDeviceVariant((AerDeviceVariant) variable);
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
    public void setUpdateAvailable(@Nullable Boolean UpdateAvailable) {
        // Bit 0x1 makes the next pass recompute only updateAvailableLayout's visibility.
        // requestRebind defers that pass rather than running it here.
        this.mUpdateAvailable = UpdateAvailable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.updateAvailable);
        super.requestRebind();
    }
    @Override
    public void setConnectionStatus(@Nullable Boolean ConnectionStatus) {
        // Bit 0x2 limits the next pass to the connection text and the slot-4 background.
        this.mConnectionStatus = ConnectionStatus;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.connectionStatus);
        super.requestRebind();
    }
    @Override
    public void setAerDeviceVariant(@Nullable AerDeviceVariant AerDeviceVariant) {
        this.mAerDeviceVariant = AerDeviceVariant;
    }
    @Override
    public void setAerDevice(@Nullable AerDevice AerDevice) {
        // Bit 0x8 recomputes every device-derived value: name, last sync, refill percentage, and
        // the interval button's text, background and enabled state together with the switch.
        this.mAerDevice = AerDevice;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.aerDevice);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields passed to the superclass, there is no field change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits together under the lock, so a setter that runs during this
            // pass marks the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String aerDeviceLastSyncTextResourcesGetStringLastSync = null;
        String aerDeviceLastSyncText = null;
        String refillPercentage = null;
        String intervalText = null;
        String intervalMinutesText = null;
        boolean aerDeviceHasInterval = false;
        int aerDeviceDeviceInterval = 0;
        int aerDeviceRefillLevel = 0;
        int updateAvailableViewVisibleViewGone = 0;
        Boolean updateAvailable = mUpdateAvailable;
        Boolean connectionStatus = mConnectionStatus;
        String aerDeviceDevicePersonalisedName = null;
        Drawable connectionStatusBackground = null;
        Drawable btnSetIntervalBackground = null;
        String connectionStatusViewStrText = null;
        AerDevice aerDevice = mAerDevice;

        // Mask 0x11 is true when the update flag changed or after invalidateAll.
        if ((dirtyFlags & 0x11L) != 0) {
                // a null updateAvailable counts as false
                boolean updateAvailableBoolean = ViewDataBinding.safeUnbox(updateAvailable);
            if ((dirtyFlags & 0x11L) != 0) {
                if(updateAvailableBoolean) {
                        // Bits 0x20 to 0x4000 are set only on this local copy and record which
                        // branch was taken; of these, only 0x4000 is read later.
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
                // read updateAvailable ? VISIBLE : GONE
                updateAvailableViewVisibleViewGone = (updateAvailableBoolean) ? (View.VISIBLE) : (View.GONE);
        }
        // Example: connectionStatus true gives the connected string and the green circle, while
        // false or null gives disconnected and red. Both values are resolved here, before any view
        // is touched.
        if ((dirtyFlags & 0x12L) != 0) {
                // a null connectionStatus counts as disconnected
                boolean connectionStatusBoolean = ViewDataBinding.safeUnbox(connectionStatus);
            if ((dirtyFlags & 0x12L) != 0) {
                if(connectionStatusBoolean) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
            }

                // read connectionStatus ? @string/connected : @string/disconnected
                connectionStatusViewStrText = tvConnectionStatus.getResources().getString((connectionStatusBoolean) ? R.string.connected : R.string.disconnected);
                // read connectionStatus ? @drawable/circular_green_button : @drawable/circular_red_button
                connectionStatusBackground = (connectionStatusBoolean) ? AppCompatResources.getDrawable(mboundView4.getContext(), R.drawable.circular_green_button) : AppCompatResources.getDrawable(mboundView4.getContext(), R.drawable.circular_red_button);
        }
        // Runs when the device changed or after invalidateAll. With a null device, interval and
        // refill stay 0 and the name and sync text stay null, so the views show "0%", the
        // last-sync label followed by ": null", and an interval of "NA".
        if ((dirtyFlags & 0x18L) != 0) {
                if(aerDevice!= null) {
                    // read aerDevice.devicePersonalisedName
                    aerDeviceDevicePersonalisedName = aerDevice.getDevicePersonalisedName();
                    // read aerDevice.deviceInterval
                    aerDeviceDeviceInterval = aerDevice.getDeviceInterval();
                    // read aerDevice.refillLevel
                    aerDeviceRefillLevel = aerDevice.getRefillLevel();
                    // read aerDevice.lastSyncText
                    aerDeviceLastSyncText = aerDevice.getLastSyncText();
                }


                // read aerDevice.deviceInterval > 0
                aerDeviceHasInterval = (aerDeviceDeviceInterval) > (0);
                // read aerDevice.refillLevel + "%"
                refillPercentage = (aerDeviceRefillLevel) + ("%");
                // read @string/last_sync + ": " + aerDevice.lastSyncText
                aerDeviceLastSyncTextResourcesGetStringLastSync = (tvLastSync.getResources().getString(R.string.last_sync)) + (": ") + (aerDeviceLastSyncText);
            if ((dirtyFlags & 0x18L) != 0) {
                if(aerDeviceHasInterval) {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                }
            }


                // read aerDevice.deviceInterval > 0 ? @drawable/circular_blue_button : @drawable/circular_black_button
                btnSetIntervalBackground = AppCompatResources.getDrawable(btnSetInterval.getContext(), aerDeviceHasInterval ? R.drawable.circular_blue_button : R.drawable.circular_black_button);
        }
        // 0x4000 is set above only when the interval is positive, so "m" text is built only then;
        // otherwise intervalMinutesText stays null.
        if ((dirtyFlags & 0x4000L) != 0) {
                    // read aerDevice.deviceInterval + "m"
                    intervalMinutesText = (aerDeviceDeviceInterval) + ("m");
        }
        // Example: interval 15 gives "15m"; interval 0 or a negative value gives "NA" and never
        // uses the null intervalMinutesText.
        if ((dirtyFlags & 0x18L) != 0) {
                    // read aerDevice.deviceInterval > 0 ? aerDevice.deviceInterval + "m" : "NA"
                    intervalText = (aerDeviceHasInterval) ? intervalMinutesText : "NA";
        }
        // Writes all the device views together; a refill level of 75 shows "75%". One hasInterval
        // value enables the button, picks its blue or black background and checks the switch, so
        // these three cannot disagree.
        if ((dirtyFlags & 0x18L) != 0) {
            ViewBindingAdapter.setBackground(this.btnSetInterval, btnSetIntervalBackground);
            this.btnSetInterval.setEnabled(aerDeviceHasInterval);
            TextViewBindingAdapter.setText(this.btnSetInterval, intervalText);
            CompoundButtonBindingAdapter.setChecked(this.btnSwitch, aerDeviceHasInterval);
            TextViewBindingAdapter.setText(this.tvDeviceName, aerDeviceDevicePersonalisedName);
            TextViewBindingAdapter.setText(this.tvLastSync, aerDeviceLastSyncTextResourcesGetStringLastSync);
            TextViewBindingAdapter.setText(this.tvRefillPercentage, refillPercentage);
        }
        // Applies the connection text and background resolved in the 0x12 block.
        if ((dirtyFlags & 0x12L) != 0) {
            ViewBindingAdapter.setBackground(this.mboundView4, connectionStatusBackground);
            TextViewBindingAdapter.setText(this.tvConnectionStatus, connectionStatusViewStrText);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // GONE rather than INVISIBLE, so the layout gives up its space when no update is
            // flagged; a null flag also hides it.
            this.updateAvailableLayout.setVisibility(updateAvailableViewVisibleViewGone);
        }
    }
}
