/*
 * Callback that reports a tapped variant together with its position in the list.
 */
package com.mirotia.aermatic.listeners;

import com.mirotia.aermatic.models.AerDeviceVariant;

public interface DeviceVariationClickListener {
    public void onVariationClick(int position, AerDeviceVariant aerDeviceVariant);
}
