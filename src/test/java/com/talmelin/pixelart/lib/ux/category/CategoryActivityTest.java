/*
 * Opens CategoryActivity for a user with 7 diamonds and 3 fills, then checks the level list, its
 * counters and the video rewards against the bundled level data read through FcSingle. Completion
 * marks are seeded under Images/ByUsers/<uid>/Completed before the activity starts. The last test
 * re-initialises FcSingle with a missing file name, so the shared-list checks in that method must
 * come first.
 */
package com.talmelin.pixelart.lib.ux.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.fs.FcSingle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The level list and the rewarded-video gifts. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void setUp() {
        // The fills go from 3 to 8 after a video, and the diamonds from 7 to 12.
        TestWorld.signedInUser(7, 3);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Levels from data.dat with progress, a completed level opens the next, counters, badge, exit.
    @Test
    public void levelListOpensNextLevelAfterCompletedOne() {
        // Three completed pictures, spread over the first two levels, produce the progress 2/2 and
        // 1/3 shown below.
        FirebaseDatabase.getInstance().getReference("Images/ByUsers/uid-1/Completed/30954d9008").setValue(1);
        FirebaseDatabase.getInstance().getReference("Images/ByUsers/uid-1/Completed/5e5500cb2b").setValue(1);
        FirebaseDatabase.getInstance().getReference("Images/ByUsers/uid-1/Completed/8f7671185d").setValue(1);
        // This is set before the activity is built so the star counter reads 4.
        AuthManager.getUser().setStarCount(4);
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TestWorld.idle();
        RecyclerView rv = TestWorld.laidOut(a.findViewById(R.id.category_recycler));
        assertEquals(3, rv.getAdapter().getItemCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            View cell = rv.findViewHolderForAdapterPosition(i).itemView;
            // Each cell is summarised as its title, its progress and a closed marker, so one
            // string compares all three.
            shown[i] = text(cell, R.id.item_title) + " " + text(cell, R.id.progress_text)
                    + (cell.findViewById(R.id.closed_layout).getVisibility() == View.VISIBLE ? " closed" : "");
        }
        // Level 2 is open because level 1 is complete, and level 3 stays closed because level 2 is
        // not.
        assertEquals("1 lvl 2/2|2 lvl 1/3|3 lvl 2 closed", String.join("|", shown));
        assertEquals("4", text(a.getWindow().getDecorView(), R.id.star_text));
        assertEquals("7", text(a.getWindow().getDecorView(), R.id.diamond_text));
        // Completing pictures also shows the profile badge and records the first colouring
        // achievement in the database.
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_notification).getVisibility());
        assertEquals(1, (int) TestWorld.read("Achievements/ByUsers/uid-1/Completed/ACH_COLORED_IMAGE_1", Integer.class));

        // Clicking the closed level starts nothing, while the open second level starts
        // ImageArrayActivity with its Item and index 1.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageArrayActivity.class.getName(), next.getComponent().getClassName());
        Item item = (Item) next.getSerializableExtra(ImageArrayActivity.EX_ITEM);
        assertEquals("2 lvl", item.name);
        assertEquals(3, item.image.size());
        assertEquals(1, next.getIntExtra(ImageArrayActivity.EX_ITEM_INDEX, -1));

        // Back asks for confirmation, and the negative button is the exit that finishes the
        // activity.
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.exit_ok), exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestWorld.idle();
        assertTrue(a.isFinishing());
    }

    // A watched video grants 5 fills or 5 diamonds, saved and shown.
    @Test
    public void freeFillsAndDiamondsForVideo() {
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TestWorld.idle();
        // The video reward is granted at once here: fills go from 3 to 8, and the diamonds stay at
        // 7.
        a.findViewById(R.id.freeFilling).performClick();
        TestWorld.idle();
        assertEquals(8, AuthManager.getUser().getFillCount());
        assertEquals(8, (int) TestWorld.read("Users/uid-1/fillCount", Integer.class));
        assertEquals(7, AuthManager.getUser().getDiamondCount());
        assertEquals(a.getString(R.string.category_activity_toast_1), ShadowToast.getTextOfLatestToast());
        // Diamonds go from 7 to 12, the fills stay at 8, and the counter view updates.
        a.findViewById(R.id.freeCrystals).performClick();
        TestWorld.idle();
        assertEquals(12, AuthManager.getUser().getDiamondCount());
        assertEquals(12, (int) TestWorld.read("Users/uid-1/diamondCount", Integer.class));
        assertEquals(8, AuthManager.getUser().getFillCount());
        assertEquals("12", ((TextView) a.findViewById(R.id.diamond_text)).getText().toString());
    }

    // The list made again (rotation) keeps one copy of the arcade and tournament pictures;
    // unreadable level data lists nothing and does not crash.
    @Test
    public void levelDataReadAgainOrUnreadable() {
        // Two setups build the list twice, yet the shared App lists must hold each id only once.
        Robolectric.buildActivity(CategoryActivity.class).setup();
        Robolectric.buildActivity(CategoryActivity.class).setup();
        TestWorld.idle();
        assertEquals(Arrays.asList("0f4e1aaabd", "125e13c182"), App.arcadeImages);
        assertEquals(Arrays.asList("ba242fd107", "7e7dd435b4"), App.tournainmentImages);

        // FcSingle is a shared singleton, so re-initialising it changes the data source for every
        // later read in this test.
        FcSingle.init("missing.dat", RuntimeEnvironment.getApplication());
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TestWorld.idle();
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.category_recycler)).getAdapter().getItemCount());
    }
}
