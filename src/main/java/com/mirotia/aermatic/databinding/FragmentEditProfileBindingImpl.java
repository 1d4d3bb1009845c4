/*
 * Fills the edit-profile form from a User. On construction it finds the layout's views by tag and
 * id, then calls invalidateAll to schedule a first bind. setUser stores the user, sets dirty flag
 * 0x1 and requests a rebind. Later, executeBindings takes the pending flags under the lock and
 * copies the user's zip code, email and full name into the three text fields. The spinners and the
 * button get no values here.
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

/**
 * Binds a User to the edit-profile form's three text fields; the spinners and the save button
 * are only looked up by id.
 */
public class FragmentEditProfileBindingImpl extends FragmentEditProfileBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that have no binding expressions to their slots in the bindings
        // array, so mapBindings can place them by id instead of by tag.
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 are the tagged text fields and 0 is the root.
        sViewsWithIds.put(R.id.spGender, 4);
        sViewsWithIds.put(R.id.spAgeGroup, 5);
        sViewsWithIds.put(R.id.btnSave, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentEditProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots cover indexes 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentEditProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 because no observable object is watched, which matches onFieldChange
        // always returning false. The views are passed in the parameter order, which is not slot
        // order: full name is slot 1, email slot 2 and zip code slot 3.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.Spinner) bindings[5]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[3]
            );
        // The root and the three text fields carried tags that mapBindings used to find them;
        // those tags are cleared, and setRootTag then ties the root view to this binding.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEmail.setTag(null);
        this.txtFullName.setTag(null);
        this.txtZipCode.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the fields are filled even if setUser is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 alone matches the 0x3 mask and forces a full rebind.
                mDirtyFlags = 0x2L;
        }
        // Only schedules executeBindings; it does not bind right away.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any flag still set means a change has not reached the views yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.user is the only variable this layout declares; any other id leaves the binding
        // unchanged and returns false.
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
        // The field is written before the flag is set, so a bind triggered by the flag reads the
        // new user.
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on the binding's user property, as @Bindable on mUser declares, that it
        // changed.
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared in a single step under the lock; a setUser during
            // this bind then sets a fresh flag and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userZipCode = null;
        java.lang.String userEmail = null;
        // The user is read once, so all three fields come from the same object even if setUser
        // runs meanwhile.
        com.mirotia.aermatic.models.User user = mUser;
        java.lang.String userFullName = null;

        // With a null user all three fields receive null text.
        if ((dirtyFlags & 0x3L) != 0) {



                if (user != null) {
                    // read user.zipCode
                    userZipCode = user.getZipCode();
                    // read user.email
                    userEmail = user.getEmail();
                    // read user.fullName
                    userFullName = user.getFullName();
                }
        }
        // Same mask as above: a changed user, or invalidateAll, always rewrites all three fields
        // together.
        if ((dirtyFlags & 0x3L) != 0) {

            // The data binding adapter for android:text, applied to each text field in turn.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEmail, userEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtFullName, userFullName);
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
