package com.mirotia.aermatic;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mirotia.aermatic.databinding.ActivityRegisterBindingImpl;
import com.mirotia.aermatic.databinding.ActivityVerifyOtpBindingImpl;
import com.mirotia.aermatic.databinding.FragmentControlDeviceBindingImpl;
import com.mirotia.aermatic.databinding.FragmentDeviceStatusBindingImpl;
import com.mirotia.aermatic.databinding.FragmentEditProfileBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app's data-bound layouts to their binding classes. A layout's root view must carry the
 * tag "layout/&lt;name&gt;_0"; any other tag is rejected.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYREGISTER = 1;

  private static final int LAYOUT_ACTIVITYVERIFYOTP = 2;

  private static final int LAYOUT_FRAGMENTCONTROLDEVICE = 3;

  private static final int LAYOUT_FRAGMENTDEVICESTATUS = 4;

  private static final int LAYOUT_FRAGMENTEDITPROFILE = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_verify_otp, LAYOUT_ACTIVITYVERIFYOTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_control_device, LAYOUT_FRAGMENTCONTROLDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_status, LAYOUT_FRAGMENTDEVICESTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_profile, LAYOUT_FRAGMENTEDITPROFILE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYREGISTER: {
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERIFYOTP: {
          if ("layout/activity_verify_otp_0".equals(tag)) {
            return new ActivityVerifyOtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_verify_otp is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTROLDEVICE: {
          if ("layout/fragment_control_device_0".equals(tag)) {
            return new FragmentControlDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_control_device is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICESTATUS: {
          if ("layout/fragment_device_status_0".equals(tag)) {
            return new FragmentDeviceStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_status is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITPROFILE: {
          if ("layout/fragment_edit_profile_0".equals(tag)) {
            return new FragmentEditProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_profile is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * None of the app's layouts has a merge root, so there is never more than one root view to bind.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The binding adapters' own mapper, for the adapters the binding classes call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.aerDevice, "aerDevice");
      sKeys.put(BR.aerDeviceSchedule, "aerDeviceSchedule");
      sKeys.put(BR.aerDeviceVariant, "aerDeviceVariant");
      sKeys.put(BR.connectionStatus, "connectionStatus");
      sKeys.put(BR.updateAvailable, "updateAvailable");
      sKeys.put(BR.user, "user");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_register_0", R.layout.activity_register);
      sKeys.put("layout/activity_verify_otp_0", R.layout.activity_verify_otp);
      sKeys.put("layout/fragment_control_device_0", R.layout.fragment_control_device);
      sKeys.put("layout/fragment_device_status_0", R.layout.fragment_device_status);
      sKeys.put("layout/fragment_edit_profile_0", R.layout.fragment_edit_profile);
    }
  }
}
