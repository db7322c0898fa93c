/*
 * Robolectric test of the leaderboard. It writes five users with known star counts to the Users
 * node, opens RatingActivity and checks each row's name, count, place label and medal stars. setUp
 * clears Users so that users written by other tests can't change the row count or the order. Rows
 * are read only after TestWorld.idle() and after the list has been measured and laid out.
 */
package com.talmelin.pixelart.lib.ux.rating;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Before
    public void setUp() {
        TestWorld.signedInUser(0, 0);
        FirebaseDatabase.getInstance().getReference("Users").removeValue();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int stars(View row) {
        int n = 0;
        for (int id : new int[]{R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5}) {
            // Counts only icons that are VISIBLE; GONE or INVISIBLE icons are not counted.
            if (row.findViewById(id).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    // Users are listed by star count, most first; medals for the top three, then places.
    @Test
    public void leaderboardOrdersUsersByStars() {
        String[] names = {"Cid", "Ann", "Dan", "Bob", "Eve"};
        // Paired by index (Cid 5, Ann 9, Dan 1, ...) and written out of order, so the expected
        // order can only come from sorting.
        int[] counts = {5, 9, 1, 7, 3};
        for (int i = 0; i < names.length; i++) {
            User u = new User();
            u.setId("u" + i);
            u.setName(names[i]);
            u.setStarCount(counts[i]);
            FirebaseDatabase.getInstance().getReference("Users").child(u.getId()).setValue(u);
        }
        RatingActivity a = Robolectric.buildActivity(RatingActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        TestWorld.idle();
        rv.measure(0, 0);
        // A 4000-pixel-tall layout gives all five rows a bound holder; without any layout,
        // findViewHolderForAdapterPosition returns null.
        rv.layout(0, 0, 1000, 4000);
        assertEquals(5, rv.getAdapter().getItemCount());
        String[] order = {"Ann", "Bob", "Cid", "Eve", "Dan"};
        int[] shown = {9, 7, 5, 3, 1};
        // Stars shown by place: 5, 3 and 2 for the top three, then 1 for every later place.
        int[] medalStars = {5, 3, 2, 1, 1};
        for (int i = 0; i < order.length; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(order[i], text(row, R.id.name_player));
            assertEquals(String.valueOf(shown[i]), text(row, R.id.stars_player));
            assertEquals(i < 3 ? "" : String.valueOf(i + 1), text(row, R.id.number_player));
            assertEquals(medalStars[i], stars(row));
            assertEquals(View.GONE, row.findViewById(R.id.player_name_skeleton).getVisibility());
        }
    }
}
