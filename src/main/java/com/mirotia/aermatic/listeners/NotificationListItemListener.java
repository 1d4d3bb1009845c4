/*
 * Callback that reports a delete press on a notification list row by position.
 */
package com.mirotia.aermatic.listeners;

public interface NotificationListItemListener {
    void onDeleteClick(int position);
}
