/*
 * Seeds the Realtime Database with tournament results, one user name and two prizes, runs a
 * TournainmentManager, and records every listener callback. start() clears the four collections
 * before each run and idles TestWorld afterwards, so each set of assertions sees only the
 * callbacks of one run. The running flag and the prize both go into heard, which makes their
 * arrival order part of what is checked.
 */
package com.talmelin.pixelart.lib.tournainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talmelin.pixelart.lib.TestWorld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TournainmentManagerTest {

    private final List<Integer> times = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private final Map<String, String> names = new HashMap<>();
    /**
     * This list mixes a Boolean from onTournainmentStateLoaded with a Prize, or null, from
     * onPrizeLoaded, in the order they arrive.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        TestWorld.signedInUser(0, 0);
    }

    // Results shortest time first (the user's place), names per result, missing state = not running, prize by userId.
    @Test
    public void ranksResultsAndMatchesPrize() {
        DatabaseReference t = FirebaseDatabase.getInstance().getReference("Tournainment");
        // Five other users' times, including a tie at 20; the signed-in user's 30 is added below,
        // which makes six results.
        int[] seeded = {50, 10, 40, 20, 20};
        for (int i = 0; i < seeded.length; i++) {
            t.child("Result/u" + i).setValue(seeded[i]);
        }
        t.child("Result/" + TestWorld.UID).setValue(30);
        FirebaseDatabase.getInstance().getReference("Users/u1/name").setValue("Bea");
        t.child("Prizes/u0").setValue(prize("u0", 5));
        t.child("Prizes/" + TestWorld.UID).setValue(prize(TestWorld.UID, 7));

        start(TestWorld.UID);
        // The results are sorted with the shortest time first (10, 20, 20, 30, 40, 50), so the
        // user's 30 is at index 3 and u1 with 10 comes first.
        assertEquals("[10, 20, 20, 30, 40, 50]", times.toString());
        assertEquals(3, ids.indexOf(TestWorld.UID));
        assertEquals("u1", ids.get(0));
        // There is one entry per result, even where no name is stored: u0 has none and maps to
        // null.
        assertEquals(6, names.size());
        assertEquals("Bea", names.get("u1"));
        assertEquals("Tester", names.get(TestWorld.UID));
        assertNull(names.get("u0"));
        // No state node is seeded, so the tournament is reported as not running, and that report
        // comes before the prize.
        assertEquals(false, heard.get(0));
        // The prize whose userId matches is chosen, giving 7 diamonds and not u0's 5.
        assertEquals(7, ((Prize) heard.get(1)).getDiamond());

        // A user with no prize node still gets both callbacks, with null as the prize.
        start("u9");
        assertEquals(2, heard.size());
        assertNull(heard.get(1));
    }

    /**
     * Sets only userId and diamond, which is enough for the node written under Prizes/<userId>.
     */
    private static Prize prize(String userId, int diamonds) {
        Prize p = new Prize();
        p.setUserId(userId);
        p.setDiamond(diamonds);
        return p;
    }

    private void start(String userId) {
        times.clear();
        ids.clear();
        names.clear();
        heard.clear();
        new TournainmentManager(userId, new TournainmentListener() {
            @Override
            public void onResultLoaded(ArrayList<Result> results) {
                for (Result r : results) {
                    times.add(r.getTime());
                    ids.add(r.getUserId());
                }
            }

            @Override
            public void onTournainmentStateLoaded(boolean isInProcess) {
                heard.add(isInProcess);
            }

            @Override
            public void onTournainmentImagesLoaded(ArrayList<String> imagesIds) {
            }

            @Override
            public void onPrizeLoaded(Prize prize) {
                heard.add(prize);
            }

            @Override
            public void onUserNameLoaded(String userId, String userName) {
                names.put(userId, userName);
            }
        }).start();
        // Idling lets the database listeners fire before the caller asserts.
        TestWorld.idle();
    }
}
