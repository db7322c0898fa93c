/*
 * Promo screen whose close and buy actions come from the host through setters and are not handled
 * here; both listeners are read once, in onViewCreated.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.talmelin.pixelart.lib.R;

public class TournainmentPromoFragment extends Fragment {
    /**
     * Must be set before the view is created, because onViewCreated passes the current values to
     * the buttons and later setter calls do not reach them.
     */
    private View.OnClickListener buyClickListener;
    private View.OnClickListener closeClickListener;

    public View.OnClickListener getBuyClickListener() {
        return buyClickListener;
    }

    public void setBuyClickListener(View.OnClickListener buyClickListener) {
        this.buyClickListener = buyClickListener;
    }

    public View.OnClickListener getCloseClickListener() {
        return closeClickListener;
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView closeButton = view.findViewById(R.id.close);
        ConstraintLayout buyButton = view.findViewById(R.id.buy);

        // A listener that is still null here leaves that button without a click handler.
        closeButton.setOnClickListener(closeClickListener);
        buyButton.setOnClickListener(buyClickListener);
    }
}
