/*
 * Checks AchievementManager.syncAchievements against a seeded database. One completion is stored
 * before the manager starts, then two syncs run with the same stats. The test then compares the
 * completed list, the listener calls and what was written under the user's path.
 */
package com.talmelin.pixelart.lib.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.database.FirebaseDatabase;
import com.talmelin.pixelart.lib.TestWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** AchievementManager.syncAchievements: thresholds complete the right achievements, once. */
@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {

    // Thresholds per group, stored ones kept, nothing added twice on a second sync.
    @Test
    public void syncCompletesReachedThresholdsOnce() {
        TestWorld.signedInUser(0, 0);
        // Pre-stores ACH_BUY_1, so the load reports one completion and the buy group's first
        // threshold is already complete.
        FirebaseDatabase.getInstance().getReference("Achievements/ByUsers/uid-1/Completed/ACH_BUY_1").setValue(1);
        TestWorld.idle();
        int[] ended = new int[2];
        AchievementManager m = new AchievementManager(TestWorld.UID, new AchievementListener() {
            @Override
            public void onAchievementSyncEnded(ArrayList<String> completed, ArrayList<String> received) {
                ended[0]++;
                ended[1] = completed.size();
            }

            @Override
            public void onAchievementsLoaded(ArrayList<String> completed, ArrayList<String> received) {
                // Stored negated so the load count cannot be confused with a sync count; the check
                // below expects -1, the one seeded entry.
                ended[1] = -completed.size();
            }
        });
        m.start();
        TestWorld.idle();
        assertEquals(-1, ended[1]);
        // One stat per id row, in order. 7 victories reach 1 and 5 but not 10, and 0 coloured
        // images reach none. 99 falls short of 100, 500 and 1000, and 1 buy reaches only the
        // stored ACH_BUY_1. 5 opened levels reach 5.
        int[] stats = {7, 0, 99, 1, 5};
        String[][] ids = {
                {AchievementManager.ACH_TOURNAINMENT_VICTORY_1, AchievementManager.ACH_TOURNAINMENT_VICTORY_5, AchievementManager.ACH_TOURNAINMENT_VICTORY_10},
                {AchievementManager.ACH_COLORED_IMAGE_1, AchievementManager.ACH_COLORED_IMAGE_50, AchievementManager.ACH_COLORED_IMAGE_100},
                {AchievementManager.ACH_PIGGY_BANK_100, AchievementManager.ACH_PIGGY_BANK_500, AchievementManager.ACH_PIGGY_BANK_1000},
                {AchievementManager.ACH_BUY_1, AchievementManager.ACH_BUY_5, AchievementManager.ACH_BUY_10},
                {AchievementManager.ACH_OPENED_LEVEL_5, AchievementManager.ACH_OPENED_LEVEL_20, AchievementManager.ACH_OPENED_LEVEL_40}};
        m.syncAchievements(stats, ids, RuntimeEnvironment.getApplication());
        // Repeating the same stats must add nothing; ended[0] counts both sync ends.
        m.syncAchievements(stats, ids, RuntimeEnvironment.getApplication());
        TestWorld.idle();
        // The seeded ACH_BUY_1 comes first, then the new completions in row order.
        assertEquals(Arrays.asList("ACH_BUY_1", "ACH_TOURNAINMENT_VICTORY_1", "ACH_TOURNAINMENT_VICTORY_5", "ACH_OPENED_LEVEL_5"),
                m.getCompletedAchievements());
        assertEquals(2, ended[0]);
        // The size after the last sync: the seeded entry plus three new ones.
        assertEquals(4, ended[1]);
        assertEquals(1, (int) TestWorld.read("Achievements/ByUsers/uid-1/Completed/ACH_TOURNAINMENT_VICTORY_5", Integer.class));
        // Unreached thresholds must have no stored value at all.
        assertNull(TestWorld.read("Achievements/ByUsers/uid-1/Completed/ACH_TOURNAINMENT_VICTORY_10", Integer.class));
        assertNull(TestWorld.read("Achievements/ByUsers/uid-1/Completed/ACH_PIGGY_BANK_100", Integer.class));
    }
}
