package com.mirotia.aermatic.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last item is a hint such as "Select gender": the hint is left out of the
 * count, so it never shows in the dropdown, yet it can be selected at position getCount().
 */
public class SpinnerWithHintAdapter extends ArrayAdapter<String> {

    public SpinnerWithHintAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }
}
