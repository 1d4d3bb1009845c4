/*
 * Callback a found-device list row uses to report its add press by position.
 */
package com.mirotia.aermatic.listeners;

public interface DeviceFoundListItemListener {
    public void onAddClicked(int position);
}
