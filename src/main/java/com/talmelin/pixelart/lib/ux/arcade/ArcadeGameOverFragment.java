/*
 * Shows a game-over screen with three tappable views (close, buy with crystals, buy with money)
 * whose click handlers come from the host. The host stores handlers through the setters, and
 * onViewCreated reads them once and attaches them to the views. Setters therefore have to be
 * called before the view is created. Changing a handler afterwards does not reach views that
 * already exist.
 */
package com.talmelin.pixelart.lib.ux.arcade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.talmelin.pixelart.lib.R;

public class ArcadeGameOverFragment extends Fragment {

    /**
     * Plain fields, not kept in the fragment arguments or saved state, so they hold whatever the
     * host last set on this instance.
     */
    private View.OnClickListener closeClickListener;
    private View.OnClickListener buyDiamondClickListener;
    private  View.OnClickListener buyMoneyClickListener;

    public View.OnClickListener getBuyDiamondClickListener() {
        return buyDiamondClickListener;
    }

    public void setBuyDiamondClickListener(View.OnClickListener buyDiamondClickListener) {
        this.buyDiamondClickListener = buyDiamondClickListener;
    }

    public View.OnClickListener getBuyMoneyClickListener() {
        return buyMoneyClickListener;
    }

    public void setBuyMoneyClickListener(View.OnClickListener buyMoneyClickListener) {
        this.buyMoneyClickListener = buyMoneyClickListener;
    }

    public View.OnClickListener getCloseClickListener() {
        return closeClickListener;
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_arcade_game_over, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView closeButton = view.findViewById(R.id.close);
        ConstraintLayout buyByCrystals = view.findViewById(R.id.buy_by_crystals);
        ConstraintLayout buyByMoney = view.findViewById(R.id.buy_by_money);
        // A null handler here leaves the view with no click action.
        closeButton.setOnClickListener(closeClickListener);
        buyByCrystals.setOnClickListener(buyDiamondClickListener);
        buyByMoney.setOnClickListener(buyMoneyClickListener);
    }



}
