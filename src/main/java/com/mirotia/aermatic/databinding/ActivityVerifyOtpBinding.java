/*
 * Exposes the views of the activity_verify_otp layout as public final fields and holds the
 * bindable User shown on that screen. setUser is abstract, so a subclass decides how the user
 * reaches the views, while getUser returns the stored value as it is. The static inflate and bind
 * methods create a binding either by inflating the layout or by attaching to a view that already
 * exists. The overloads without a component pass DataBindingUtil's default component on to the
 * deprecated overloads that take one.
 */
package com.mirotia.aermatic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.chaos.view.PinView;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.User;

public abstract class ActivityVerifyOtpBinding extends ViewDataBinding {
  @NonNull
  public final Button btnContinue;

  @NonNull
  public final TextView btnResendOTP;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final PinView pinView;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView15;

  /**
   * The subclass reads this field on rebind; it stays null until setUser is called, and getUser
   * then returns null.
   */
  @Bindable
  protected User mUser;

  /**
   * _localFieldCount is passed to ViewDataBinding unchanged, and each view is stored exactly as
   * given, in the same order as the fields.
   */
  protected ActivityVerifyOtpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnContinue, TextView btnResendOTP, ImageView ivLogo, LinearLayout linearLayout,
      PinView pinView, TextView textView14, TextView textView15) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.btnResendOTP = btnResendOTP;
    this.ivLogo = ivLogo;
    this.linearLayout = linearLayout;
    this.pinView = pinView;
    this.textView14 = textView14;
    this.textView15 = textView15;
  }

  public abstract void setUser(@Nullable User User);

  @Nullable
  public User getUser() {
    return mUser;
  }

  @NonNull
  public static ActivityVerifyOtpBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVerifyOtpBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is false, root only supplies layout parameters and the caller adds the
    // returned root view itself.
    return ViewDataBinding.<ActivityVerifyOtpBinding>inflateInternal(inflater, R.layout.activity_verify_otp, root, attachToParent, component);
  }

  @NonNull
  public static ActivityVerifyOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVerifyOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root gets no layout parameters from a container.
    return ViewDataBinding.<ActivityVerifyOtpBinding>inflateInternal(inflater, R.layout.activity_verify_otp, null, false, component);
  }

  public static ActivityVerifyOtpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVerifyOtpBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for a view already inflated from activity_verify_otp, keyed by that
    // layout id.
    return (ActivityVerifyOtpBinding)bind(component, view, R.layout.activity_verify_otp);
  }
}
