/*
 * Pages through refill variants, building one RefillVariationFragment per list entry from its
 * position and variant. setData swaps in a new list reference and notifies the pager, so getCount
 * and getItem read the replacement afterwards.
 */
package com.mirotia.aermatic.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotia.aermatic.fragments.AerDevice.RefillVariationFragment;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.util.List;

public class RefillPagerAdapter extends SmartFragmentStatePagerAdapter {

    private List<AerDeviceVariant> variantList;

    public RefillPagerAdapter(FragmentManager fm, List<AerDeviceVariant> variantList) {
        super(fm);
        this.variantList = variantList;
    }

    @Override
    public Fragment getItem(int position) {
        return RefillVariationFragment.newInstance(position, variantList.get(position));
    }

    public void setData(List<AerDeviceVariant> aerDeviceVariantList) {
        // The list is stored as given, not copied, so later changes to it affect the pager.
        this.variantList = aerDeviceVariantList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return variantList.size();
    }
}
