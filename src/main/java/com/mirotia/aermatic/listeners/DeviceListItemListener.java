/*
 * Callbacks for a device list row's control, edit and delete actions, each given the row position.
 */
package com.mirotia.aermatic.listeners;

public interface DeviceListItemListener {
    void onControlDeviceClick(int position);
    void onEditClick(int position);
    void onDeleteClick(int position);
}
