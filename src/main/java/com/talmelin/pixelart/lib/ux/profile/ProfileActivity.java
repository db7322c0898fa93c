/*
 * Builds the signed-in user's profile: star and diamond counts, level progress, name and mail,
 * achievement list, and a sign-out button. onCreate shows a loading overlay, creates an
 * AchievementManager for the user with this activity as its listener, builds the interface, and
 * only then starts the manager. onAchievementsLoaded sets each achievement's completed and
 * received flags from the returned id lists, rebuilds the list and hides the overlay. Tapping a
 * row opens AchievementFragment on the back stack. Collecting a reward marks it received, records
 * and sends its id, adds and saves diamonds, closes the panel and refreshes the top panel.
 */
package com.talmelin.pixelart.lib.ux.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.achievements.Achievement;
import com.talmelin.pixelart.lib.achievements.AchievementListener;
import com.talmelin.pixelart.lib.achievements.AchievementManager;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.ux.auth.AuthActivity;

import java.util.ArrayList;

public class ProfileActivity extends AppCompatActivity implements AchievementListener {

    private AchievementManager achievementManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The overlay stays until onAchievementsLoaded calls hideProgress.
        showProgress();


        // Must run before initInterface, since initAchievementsList reads achievementManager's
        // completed list.
        initAchievementManager();
        initInterface();

        // Results arrive through onAchievementsLoaded, which rebuilds the list built just above.
        achievementManager.start();

    }

    private void initAchievementManager() {
        achievementManager = new AchievementManager(AuthManager.getUser().getId(), this);
    }

    private void initInterface() {
        initTopPanel();
        initUserData();
        initAchievementsList(AchievementManager.getAchievementList(this));
        initSignOutButton();
    }

    /**
     * Run again after each collected reward, so the diamond text picks up the new count; listeners
     * are simply set anew.
     */
    private void initTopPanel() {
        ConstraintLayout button = findViewById(R.id.button);
        TextView starText = findViewById(R.id.star_text);
        TextView diamondText = findViewById(R.id.diamond_text);
        ConstraintLayout setting = findViewById(R.id.setting);

        button.setOnClickListener((v) -> {
            finish();
        });
        starText.setText(String.valueOf(AuthManager.getUser().getStarCount()));
        diamondText.setText(String.valueOf(AuthManager.getUser().getDiamondCount()));
        setting.setOnClickListener((v) -> {
            // TODO: Окно с настройками.
        });

        TextView levelText = findViewById(R.id.level_text);
        ProgressBar levelProgressBar = findViewById(R.id.progress_bar_level);
        TextView levelProgressText = findViewById(R.id.progress_text_level);

        int userXp = AuthManager.getUser().getXpCount();

        // Example with 25 xp: level 2, 10 xp spent on level 1, so the bar shows 15/20.
        int maxUserLvl = returnMaxUserLvl(userXp);
        int xpCurLevel = returnCurrentLevelXp(userXp);

        levelText.setText(returnUserLvl(userXp) + " lvl");
        levelProgressText.setText(xpCurLevel + "/" + maxUserLvl);
        levelProgressBar.setMax(maxUserLvl);
        levelProgressBar.setProgress(xpCurLevel);

    }

    private void initUserData() {
        TextView name = findViewById(R.id.user_nick);
        TextView mail = findViewById(R.id.user_email);

        name.setText(AuthManager.getUser().getName());
        mail.setText(AuthManager.getUser().getMail());
    }

    /**
     * Finishing level n takes 10*n xp, which becomes the bar's maximum.
     */
    private int returnMaxUserLvl(int userXp) {
        return 10 * returnUserLvl(userXp);
    }

    /**
     * Subtracts the xp of all finished levels, 10+20+...+10*(n-1), leaving progress within the
     * current level.
     */
    private int returnCurrentLevelXp(int userXp) {

        int userLvl = returnUserLvl(userXp) - 1;

        int l = 0;
        int x = 0;

        while (l < userLvl) {
            l++;
            x += 10 * l;
        }

        return userXp - x;
    }

    /**
     * Pays for level i at 10*i xp while the remainder covers it, and returns the first level not
     * fully paid. 0 xp gives level 1; exactly 10 xp gives level 2 with 0 of 20.
     */
    private int returnUserLvl(int userXp) {

        int error = 0;
        int i = 1;
        int x = 0;

        while (error >= 0) {
            error = userXp - x - 10 * i;
            if (error >= 0) {
                x += 10 * i;
                i++;
            }
        }

        return i;

    }

    /**
     * Called from initInterface and again from onAchievementsLoaded; each call attaches a new
     * adapter.
     */
    private void initAchievementsList(ArrayList<Achievement> achievements) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        AchievementAdapter adapter = new AchievementAdapter();
        adapter.setAchievements(achievements);
        adapter.setClickListener((v, position) -> {
            // The tapped position is captured here and reused by the collect callback for
            // notifyItemChanged.
            Achievement achievement = adapter.getAchievements().get(position);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            AchievementFragment achievementFragment = new AchievementFragment(achievement);
            achievementFragment.setCollectListener((view) -> {
                // Same condition that turns the fragment's button green; taps in any other state
                // change nothing.
                boolean canSend = achievement.isCompleted() && !achievement.isReceived();
                if (canSend) {
                    User user = AuthManager.getUser();
                    // Local state and the row are updated first, then the id is recorded and sent,
                    // and the diamonds are added and saved.
                    achievement.setReceived(true);
                    adapter.notifyItemChanged(position);
                    achievementManager.getReceivedAchievements().add(achievement.getId());
                    achievementManager.sendAchievementReceived(user.getId(), achievement.getId());
                    user.addDiamond(achievement.getReward());
                    user.saveDiamondCountToDatabase();
                    // Closes the panel through its back-stack entry, then redraws counts with the
                    // new diamonds.
                    getSupportFragmentManager().popBackStack();
                    initTopPanel();
                }
            });

            // add fragment to the container layout
            fragmentTransaction.addToBackStack("AchievementFragment");
            fragmentTransaction.add(R.id.frame_layout, achievementFragment).commit();
        });
        recyclerView.setAdapter(adapter);

        ProgressBar progressBar = findViewById(R.id.progress_bar_achievements);
        TextView progressText = findViewById(R.id.text_progress_bar_achievements);

        // done comes from the manager's completed ids, not from the flags on this list.
        int max = achievements.size();
        int done = 0;

        // Before loading finishes the completed list may be null, leaving done at 0.
        if (achievementManager.getCompletedAchievements() != null)
            done = achievementManager.getCompletedAchievements().size();

        progressBar.setProgress(done);
        progressBar.setMax(max);
        progressText.setText(done + "/" + max);
    }

    private void initSignOutButton() {
        ConstraintLayout signOut = findViewById(R.id.sign_out);
        signOut.setOnClickListener((v) -> {
            // finish keeps Back from returning to the profile of a signed-out user.
            AuthManager authManager = new AuthManager(this);
            authManager.signOut();
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onAchievementsLoaded(ArrayList<String> completedIdList, ArrayList<String> receivedIdList) {
        Log.v("lol", "onAchievementsLoaded123");
        // Each achievement gets both flags set explicitly to true or false, so no earlier value
        // carries over.
        ArrayList<Achievement> achievements = AchievementManager.getAchievementList(this);

        for (int i = 0; i < achievements.size(); i++) {
            Achievement a = achievements.get(i);
            if (completedIdList.contains(a.getId())){
                Log.v("lol", "setCompleted true : " + a.getId());
                a.setCompleted(true);
            }
            else{
                a.setCompleted(false);
                Log.v("lol", "setCompleted false : " + a.getId());
            }
            if (receivedIdList.contains(a.getId())) a.setReceived(true);
            else a.setReceived(false);
        }

        initAchievementsList(achievements);
        hideProgress();
    }


    /**
     * Sync completion needs no UI change here.
     */
    @Override
    public void onAchievementSyncEnded(ArrayList<String> completedIdList, ArrayList<String> receivedIdList) {

    }

    private void showProgress(){
        ConstraintLayout layout = findViewById(R.id.progress_layout);
        layout.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        ConstraintLayout layout = findViewById(R.id.progress_layout);
        layout.setVisibility(View.GONE);
    }


}
