/*
 * Shows the tournament instructions; the close view opens TournainmentActivity and removes this
 * fragment from its parent fragment manager.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.talmelin.pixelart.lib.R;

public class TournainmentInstructionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tournainemnt_instruction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(v -> {
            // The activity is started from the fragment's context before the removal is committed,
            // so the fragment must still be attached when close is tapped.
            startActivity(new Intent(getContext(), TournainmentActivity.class));
            getParentFragmentManager().beginTransaction().remove(this).commit();
        });
    }
}
