/*
 * Shows the stored device variants in a ViewPager, one page each, using whatever list
 * VariantRepository returns when the view is created.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.adapters.RefillPagerAdapter;
import com.mirotia.aermatic.db.repositories.VariantRepository;

/**
 * The refill shop a low-refill notification opens: one page per variant the variants job stored.
 */
public class BuyRefillFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_buy_refill, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager refillViewPager = view.findViewById(R.id.refillViewPager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one. The list is read once, so variants stored later appear only when the view is
        // rebuilt.
        refillViewPager.setAdapter(new RefillPagerAdapter(getChildFragmentManager(),
                new VariantRepository(getContext()).getVariants()));
    }
}
