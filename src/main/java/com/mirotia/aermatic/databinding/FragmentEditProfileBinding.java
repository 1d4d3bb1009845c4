/*
 * Declares the edit-profile form's binding type, which a concrete subclass fills in. The inflate
 * factories inflate fragment_edit_profile, and the bind factories wrap a view that already exists.
 * Both paths hand the views the subclass found to the constructor, which stores them in final
 * fields. The bound user is kept in mUser: setUser is left to the subclass, and getUser reads it
 * back.
 */
package com.mirotia.aermatic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.User;

/**
 * Base binding for the edit-profile form: exposes the layout's views and a bindable User, and
 * offers inflate and bind factories tied to fragment_edit_profile.
 */
public abstract class FragmentEditProfileBinding extends ViewDataBinding {
  /**
   * Each view field is set once by the constructor from what the subclass looked up in the
   * inflated layout, so a view renamed or removed in the layout must change here too.
   */
  @NonNull
  public final Button btnSave;

  @NonNull
  public final Spinner spAgeGroup;

  @NonNull
  public final Spinner spGender;

  @NonNull
  public final EditText txtEmail;

  @NonNull
  public final EditText txtFullName;

  @NonNull
  public final EditText txtZipCode;

  /**
   * Null until setUser runs; the subclass writes it and getUser only reads it.
   */
  @Bindable
  protected User mUser;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged and tells it how many observable fields the
   * subclass watches.
   */
  protected FragmentEditProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSave, Spinner spAgeGroup, Spinner spGender, EditText txtEmail,
      EditText txtFullName, EditText txtZipCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.spAgeGroup = spAgeGroup;
    this.spGender = spGender;
    this.txtEmail = txtEmail;
    this.txtFullName = txtFullName;
    this.txtZipCode = txtZipCode;
  }

  /**
   * The subclass stores the user in mUser and schedules a rebind of the form, so the fields update
   * on the next frame rather than during this call.
   */
  public abstract void setUser(@Nullable User User);

  @Nullable
  public User getUser() {
    return mUser;
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form with the app's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this class's layout id and returns the binding for it; with
    // attachToRoot false, root only supplies layout parameters.
    return ViewDataBinding.<FragmentEditProfileBinding>inflateInternal(inflater, R.layout.fragment_edit_profile, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the two-argument form with the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<FragmentEditProfileBinding>inflateInternal(inflater, R.layout.fragment_edit_profile, null, false, component);
  }

  /**
   * Casts the result, so the view must come from fragment_edit_profile.
   */
  public static FragmentEditProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEditProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind checks the view against the layout id and creates the concrete binding
    // for it.
    return (FragmentEditProfileBinding)bind(component, view, R.layout.fragment_edit_profile);
  }
}
