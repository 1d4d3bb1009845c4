/*
 * Shows a fixed layout with the customer care contact details; it takes no arguments and keeps no
 * state.
 */
package com.mirotia.aermatic.fragments.Legal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mirotia.aermatic.R;

/**
 * The customer care contact details.
 */
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }
}
