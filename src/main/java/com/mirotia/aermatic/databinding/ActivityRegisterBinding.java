package com.mirotia.aermatic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.User;

/**
 * Base binding for the register form: exposes the layout's views and a bindable User, and offers
 * inflate and bind factories tied to activity_register.
 */
public abstract class ActivityRegisterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRegister;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final Spinner spAgeGroup;

  @NonNull
  public final Spinner spGender;

  @NonNull
  public final EditText txtEmail;

  @NonNull
  public final EditText txtFullName;

  @NonNull
  public final EditText txtMobile;

  @NonNull
  public final LinearLayout txtMobileLayout;

  @NonNull
  public final EditText txtZipCode;

  @Bindable
  protected User mUser;

  /**
   * Views arrive already resolved by the subclass, in this fixed parameter order.
   */
  protected ActivityRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRegister, ImageView ivLogo, Spinner spAgeGroup, Spinner spGender,
      EditText txtEmail, EditText txtFullName, EditText txtMobile, LinearLayout txtMobileLayout,
      EditText txtZipCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRegister = btnRegister;
    this.ivLogo = ivLogo;
    this.spAgeGroup = spAgeGroup;
    this.spGender = spGender;
    this.txtEmail = txtEmail;
    this.txtFullName = txtFullName;
    this.txtMobile = txtMobile;
    this.txtMobileLayout = txtMobileLayout;
    this.txtZipCode = txtZipCode;
  }

  public abstract void setUser(@Nullable User User);

  @Nullable
  public User getUser() {
    return mUser;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated; the component-free overloads delegate here with the default component.
   */
  @NonNull
  @Deprecated
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRegisterBinding>inflateInternal(inflater, R.layout.activity_register, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRegisterBinding>inflateInternal(inflater, R.layout.activity_register, null, false, component);
  }

  /**
   * Casts the result, so the view must come from activity_register.
   */
  public static ActivityRegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRegisterBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityRegisterBinding)bind(component, view, R.layout.activity_register);
  }
}
