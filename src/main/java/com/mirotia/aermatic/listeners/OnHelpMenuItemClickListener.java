/*
 * Callback that reports which help menu item was clicked, by its position.
 */
package com.mirotia.aermatic.listeners;

public interface OnHelpMenuItemClickListener {
    void onClick(int position);
}
