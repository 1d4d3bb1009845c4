/*
 * Callbacks for a schedule list row's edit and delete actions, each given the row position.
 */
package com.mirotia.aermatic.listeners;

public interface ScheduleListItemListener {
    void onEditClick(int position);
    void onDeleteClick(int position);
}
