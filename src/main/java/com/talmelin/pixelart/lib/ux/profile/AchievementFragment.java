/*
 * Shows one achievement's name, description, icon and reward count, inflated from
 * fragment_achievement. The collect button's listener is supplied by the host, which decides
 * whether a collect actually happens. The button background is green only for completed
 * achievements whose reward is not yet received, and gray in every other case. setCollectListener
 * must be called before the view is created, because onViewCreated reads the listener once.
 */
package com.talmelin.pixelart.lib.ux.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.achievements.Achievement;

/**
 * Detail panel for one achievement, with collect and close buttons. The achievement comes in
 * through the constructor; a panel the fragment manager makes again after recreation has none and
 * closes.
 */
public class AchievementFragment extends Fragment {

    /**
     * Stays null when the fragment comes from the no-argument constructor.
     */
    private Achievement achievement;
    /**
     * Attached to the button once in onViewCreated; changing it later does not reach a view
     * already shown.
     */
    private View.OnClickListener collectListener;

    /**
     * Fragments rebuilt by the framework go through this public no-argument constructor.
     */
    public AchievementFragment() {
    }

    public AchievementFragment(Achievement achievement) {
        this.achievement = achievement;
    }

    public View.OnClickListener getCollectListener() {
        return collectListener;
    }

    public void setCollectListener(View.OnClickListener collectListener) {
        this.collectListener = collectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The early return keeps the binding below from dereferencing a null achievement.
        if (achievement == null) {
            getParentFragmentManager().popBackStack();
            return;
        }
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.image);
        TextView countDiamonds = view.findViewById(R.id.count_diamonds);
        ConstraintLayout collectReward = view.findViewById(R.id.collectReward);

        title.setText(achievement.getName());
        description.setText(achievement.getDescription());
        image.setImageResource(achievement.getIcon());
        // The reward is shown as a plain integer.
        countDiamonds.setText(String.valueOf(achievement.getReward()));

        // The listener is attached in every state, even when the button is gray, so the host must
        // check completed and received itself.
        collectReward.setOnClickListener(collectListener);
        ImageView collectRewardBackground = view.findViewById(R.id.collectReward_background);
        if (achievement.isCompleted() && !achievement.isReceived()) {
            collectRewardBackground.setColorFilter(getResources().getColor(R.color.green_achievement_button));
        } else {
            collectRewardBackground.setColorFilter(getResources().getColor(R.color.gray3));
        }

        ImageView close = view.findViewById(R.id.close);
        // Pops the back-stack entry that added this fragment, so Back is not spent on it later.
        close.setOnClickListener(v -> {
            getParentFragmentManager().popBackStack();
        });
    }
}
