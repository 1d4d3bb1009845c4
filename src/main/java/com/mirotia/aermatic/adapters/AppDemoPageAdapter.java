/*
 * Supplies a pager with demo pages by creating one AppDemoFragment per position through the
 * SmartFragmentStatePagerAdapter base.
 */
package com.mirotia.aermatic.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotia.aermatic.fragments.Home.AppDemoFragment;

public class AppDemoPageAdapter extends SmartFragmentStatePagerAdapter {
    public AppDemoPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return AppDemoFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // This is a fixed count, so getItem passes positions 0 to 7 to
        // AppDemoFragment.newInstance.
        return 8;
    }
}
