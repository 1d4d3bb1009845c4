/*
 * Binds a User to the registration layout by filling the full name, email, mobile number and zip
 * code fields from that user. Bits in mDirtyFlags record what needs rebinding: setUser sets 0x1
 * and invalidateAll sets 0x2. requestRebind then schedules executeBindings, which takes and clears
 * the flags under the object's lock and writes the four text fields when either bit is set. The
 * views are resolved once at construction, partly through the id-to-slot table in sViewsWithIds,
 * and handed to the parent class.
 */
package com.mirotia.aermatic.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mirotia.aermatic.BR;
import com.mirotia.aermatic.R;

public class ActivityRegisterBindingImpl extends ActivityRegisterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists only the views reached by id, in slots 5 to 9; slot 0 is the root and slots 1 to 4
        // are the four text fields with expressions, whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivLogo, 5);
        sViewsWithIds.put(R.id.txtMobileLayout, 6);
        sViewsWithIds.put(R.id.spGender, 7);
        sViewsWithIds.put(R.id.spAgeGroup, 8);
        sViewsWithIds.put(R.id.btnRegister, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityRegisterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array has 10 slots, indices 0 to 9, covering the root, the four bound
        // fields and the five id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityRegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, so onFieldChange has nothing to report and
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.Spinner) bindings[8]
            , (android.widget.Spinner) bindings[7]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.EditText) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEmail.setTag(null);
        this.txtFullName.setTag(null);
        this.txtMobile.setTag(null);
        this.txtZipCode.setTag(null);
        setRootTag(root);
        // Marks the whole binding dirty, so the first rebind writes the fields even if setUser is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is folded into the full rebind; both
                // bits pass the 0x3 mask in the same way.
                mDirtyFlags = 0x2L;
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
        // Only BR.user is accepted; any other id returns false and leaves the binding unchanged.
        boolean variableSet = true;
        if (BR.user == variableId) {
            setUser((com.mirotia.aermatic.models.User) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUser(@Nullable com.mirotia.aermatic.models.User User) {
        // A null user is allowed, and the next rebind then sets all four fields to null text.
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed in one locked step, so a setUser arriving during the
            // rebind leaves a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userMobileNumber = null;
        java.lang.String userZipCode = null;
        java.lang.String userEmail = null;
        com.mirotia.aermatic.models.User user = mUser;
        java.lang.String userFullName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (user != null) {
                    // read user.mobileNumber
                    userMobileNumber = user.getMobileNumber();
                    // read user.zipCode
                    userZipCode = user.getZipCode();
                    // read user.email
                    userEmail = user.getEmail();
                    // read user.fullName
                    userFullName = user.getFullName();
                }


                // read user.mobileNumber.replace("+91", "")
                userMobileNumber = userMobileNumber != null ? userMobileNumber.replace("+91", "") : null;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEmail, userEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtFullName, userFullName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtMobile, userMobileNumber);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtZipCode, userZipCode);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): null
    flag mapping end*/
}
