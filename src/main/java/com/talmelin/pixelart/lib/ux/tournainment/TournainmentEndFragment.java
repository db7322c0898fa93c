/*
 * Shows the tournament end screen from fragment_end_tournament; tapping its go view removes this
 * fragment through the parent fragment manager.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.talmelin.pixelart.lib.R;

public class TournainmentEndFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end_tournament, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout buyButton = view.findViewById(R.id.go);
        buyButton.setOnClickListener(v -> {
            // commit() is asynchronous, so the fragment is removed on a later pass of the main
            // looper, not during this click.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        });
    }
}
