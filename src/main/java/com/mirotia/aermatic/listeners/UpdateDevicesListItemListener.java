/*
 * Callback that passes the device whose update was pressed, rather than a list position.
 */
package com.mirotia.aermatic.listeners;

import com.mirotia.aermatic.models.AerDevice;

public interface UpdateDevicesListItemListener {
    public void onUpdateClick(AerDevice device);
}
