/*
 * Callback that passes a selected row's position and the view to anchor on.
 */
package com.mirotia.aermatic.listeners;

import android.view.View;

public interface ListGuidedTourListener {
    void onSelectionOfRow(int position, View anchor);
}
