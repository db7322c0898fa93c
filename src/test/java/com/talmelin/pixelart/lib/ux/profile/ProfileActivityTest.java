/*
 * Robolectric tests for the profile screen: user details and achievements listed from the
 * database. They also cover collecting an achievement's diamond reward through its panel fragment,
 * recreation with the panel open, signing out, and the xp level display. setUp signs in a local
 * user with 50 diamonds and also signs FirebaseAuth in, which sign-out must clear. Tests give the
 * achievement RecyclerView a fixed size so cells exist, then click cells to open panels.
 */
package com.talmelin.pixelart.lib.ux.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.achievements.AchievementManager;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.ux.auth.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Base64;
import java.util.List;

/** The profile screen, collecting an achievement reward, signing out; and the xp levels. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        TestWorld.signedInUser(50, 0);
        // The ID token has three dot-separated parts with base64url JSON claims in the middle, the
        // layout of a JWT, naming uid-1 as subject.
        String claims = Base64.getUrlEncoder().encodeToString("{\"sub\":\"uid-1\"}".getBytes());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
    }

    private ProfileActivity open() {
        // Idling after setup lets queued work run before the screen is read.
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestWorld.idle();
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the cell, idles, and returns the view of the last fragment in the manager, which
     * callers treat as that cell's achievement panel.
     */
    private View panel(ProfileActivity a, RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestWorld.idle();
        List<Fragment> open = a.getSupportFragmentManager().getFragments();
        return open.get(open.size() - 1).getView();
    }

    private void collect(ProfileActivity a, RecyclerView rv, int position) {
        panel(a, rv, position).findViewById(R.id.collectReward).performClick();
        TestWorld.idle();
    }

    // User data, achievements loaded from the database, a completed reward collected once, sign out.
    @Test
    public void profileCollectsRewardAndSignsOut() {
        // Seeds two completed achievements and marks ACH_BUY_1 received, so only
        // ACH_COLORED_IMAGE_1 has a reward left to collect.
        AchievementManager seeder = new AchievementManager(TestWorld.UID, null);
        seeder.sendAchievementCompleted(TestWorld.UID, AchievementManager.ACH_COLORED_IMAGE_1);
        seeder.sendAchievementCompleted(TestWorld.UID, AchievementManager.ACH_BUY_1);
        seeder.sendAchievementReceived(TestWorld.UID, AchievementManager.ACH_BUY_1);
        ProfileActivity a = open();
        View root = a.getWindow().getDecorView();
        assertEquals("Tester", text(root, R.id.user_nick));
        assertEquals("tester@example.com", text(root, R.id.user_email));
        assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
        // The two seeded completions give the 2 in 2/18.
        assertEquals("2/18", text(root, R.id.text_progress_bar_achievements));

        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Measuring and then laying out at 1000 by 4000 gives the list room, so holders exist up
        // to position 9.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        // ACH_COLORED_IMAGE_1 (index 3, reward 10) is completed, not yet received.
        View panel = panel(a, rv, 3);
        assertEquals("10", text(panel, R.id.count_diamonds));
        panel.findViewById(R.id.collectReward).performClick();
        TestWorld.idle();
        // Collecting closes the panel fragment; laying the list out again rebinds the cell so its
        // received mark can be checked.
        assertEquals(0, a.getSupportFragmentManager().getFragments().size());
        rv.layout(0, 0, 1000, 4000);
        // 50 + 10 = 60 both locally and in the database, with a Received record of 1 and the
        // header text updated.
        assertEquals(60, AuthManager.getUser().getDiamondCount());
        assertEquals(Integer.valueOf(60), TestWorld.read("Users/uid-1/diamondCount", Integer.class));
        assertEquals(Integer.valueOf(1),
                TestWorld.read("Achievements/ByUsers/uid-1/Received/ACH_COLORED_IMAGE_1", Integer.class));
        assertEquals("60", text(root, R.id.diamond_text));
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.received).getVisibility());
        // Collected again, already received (ACH_BUY_1) or not completed (index 0): nothing more.
        collect(a, rv, 3);
        collect(a, rv, 9);
        collect(a, rv, 0);
        // The balance is still 60 after the three extra collects, and no Received record appears
        // for ACH_TOURNAINMENT_VICTORY_1.
        assertEquals(60, AuthManager.getUser().getDiamondCount());
        assertNull(TestWorld.read("Achievements/ByUsers/uid-1/Received/ACH_TOURNAINMENT_VICTORY_1", Integer.class));

        // Signing out clears the FirebaseAuth user, starts AuthActivity and finishes the profile
        // screen.
        a.findViewById(R.id.sign_out).performClick();
        TestWorld.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // The achievement panel open while the screen is made again (rotation): no crash, panel closed.
    @Test
    public void achievementPanelOpenOnRecreation() {
        // The panel at position 3 is open when recreate() runs; after idling, the new screen has
        // no fragment and no back-stack entry.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        TestWorld.idle();
        RecyclerView rv = screen.get().findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        panel(screen.get(), rv, 3);
        screen.recreate();
        TestWorld.idle();
        assertEquals(0, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals(0, screen.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    // Level n needs 10*n xp: level text, progress text and bar at the level boundaries.
    @Test
    public void xpLevels() {
        // Each row is xp, level, progress and needed. Levels take 10, 20 and 30 xp in turn, so 25
        // xp is level 2 with 25 − 10 = 15 of 20, and 60 = 10 + 20 + 30 starts level 4 at 0/40.
        int[][] cases = {{0, 1, 0, 10}, {9, 1, 9, 10}, {10, 2, 0, 20}, {25, 2, 15, 20}, {29, 2, 19, 20},
                {30, 3, 0, 30}, {59, 3, 29, 30}, {60, 4, 0, 40}};
        for (int[] c : cases) {
            // The xp is set on the signed-in user before a fresh screen is opened, so each case is
            // read when the screen is created.
            AuthManager.getUser().setXpCount(c[0]);
            ProfileActivity a = open();
            View root = a.getWindow().getDecorView();
            ProgressBar bar = a.findViewById(R.id.progress_bar_level);
            String at = "xp " + c[0];
            assertEquals(at, c[1] + " lvl", text(root, R.id.level_text));
            assertEquals(at, c[2] + "/" + c[3], text(root, R.id.progress_text_level));
            assertEquals(at, c[3], bar.getMax());
            assertEquals(at, c[2], bar.getProgress());
        }
    }
}
