/*
 * Shows one refill variant handed over through the fragment's arguments. newInstance packs the
 * variant into a Bundle, and onCreate reads it back into a field. onViewCreated then fills the
 * name, the colour swatch and the stored picture, and wires the buy button to the variant's
 * shopping link.
 */
package com.mirotia.aermatic.fragments.AerDevice;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.io.File;

/**
 * One page of the refill shop: a colour variant with its name, colour swatch and picture, and a
 * buy button that opens its shopping link.
 */
public class RefillVariationFragment extends Fragment {

    /**
     * Set in onCreate from the arguments and read by every step of onViewCreated, so it is never
     * null while the view exists; because it comes from the arguments Bundle, it is restored when
     * the framework recreates the fragment.
     */
    private AerDeviceVariant aerDeviceVariant;

    /**
     * Data goes into the arguments rather than a constructor, since the framework recreates
     * fragments with the no-argument constructor and hands the saved Bundle back; the position is
     * stored under "position" beside the variant.
     */
    public static RefillVariationFragment newInstance(int position, AerDeviceVariant aerDeviceVariant) {
        RefillVariationFragment fragment = new RefillVariationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("aerDeviceVariant", aerDeviceVariant);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; getArguments() is used without a null check.
        aerDeviceVariant = (AerDeviceVariant) getArguments().getSerializable("aerDeviceVariant");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refill_variation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvVariantName = view.findViewById(R.id.tvVariantName);
        tvVariantName.setText(aerDeviceVariant.getVariantName());
        AppUtility.ChangeVariationBackground(getContext(), aerDeviceVariant, view.findViewById(R.id.viewColorVariant));
        // The variants job saves each picture as <variant name>.png in the "images" directory.
        File image = new File(new ContextWrapper(getContext()).getDir("images", Context.MODE_PRIVATE),
                aerDeviceVariant.getVariantName() + ".png");
        // With no saved picture the image view keeps whatever the layout gives it.
        if (image.exists()) {
            ImageView imgVariant = view.findViewById(R.id.imgVariant);
            imgVariant.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
        }
        // ACTION_VIEW lets the system pick the app for the link, for example a browser for a web
        // address.
        view.findViewById(R.id.btnBuyRefill).setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(aerDeviceVariant.getVariantShoppingLink()))));
    }
}
