/*
 * Callback that reports a row's activation switch change with the switch's new value.
 */
package com.mirotia.aermatic.listeners;

public interface PresetScheduleActivationListener {
    void onActivationToggle(int position, boolean newSwitchValue);
}
