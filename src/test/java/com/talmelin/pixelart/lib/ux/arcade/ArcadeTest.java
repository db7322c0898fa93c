/*
 * Plays one arcade round, from the level list to the next picture, moving the main looper's clock
 * forward to drive the countdowns. The user starts with 150 diamonds and one fill. During the
 * round the test buys a continue with crystals, spends the fill on a pour, and collects the
 * finishing reward. The steps must stay in this order because the timer, the fragment state and
 * the user counters carry over from each step to the next.
 */
package com.talmelin.pixelart.lib.ux.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.ux.category.CategoryActivity;
import com.talmelin.pixelart.lib.ux.color.deprecated.ColorSurfaceView;
import com.talmelin.pixelart.lib.ux.color.lib.PPixel;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ArcadeTest {

    @Before
    public void setUp() {
        // 150 diamonds and one fill are enough for one continue paid in crystals and one pour.
        TestWorld.signedInUser(150, 1);
    }

    // Instructions, the current arcade picture, countdown and timer, tools, game over, continue, finishing.
    @Test
    public void arcadeRound() throws Exception {
        CategoryActivity cat = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The first press shows the instructions fragment and starts nothing; the second press
        // launches the arcade activity.
        cat.findViewById(R.id.central_button).performClick();
        TestWorld.idle();
        assertTrue(cat.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof InstructionFragment);
        assertNull(shadowOf(cat).getNextStartedActivity());
        cat.findViewById(R.id.central_button).performClick();
        Intent start = shadowOf(cat).getNextStartedActivity();
        // This is the first arcade image id, the same first entry that CategoryActivityTest
        // expects in App.arcadeImages.
        assertEquals("0f4e1aaabd", start.getStringExtra(ArcadeColorActivity.EX_COLOR_IMAGE_ID));

        ActivityController<ArcadeColorActivity> c = Robolectric.buildActivity(ArcadeColorActivity.class, start).setup();
        ArcadeColorActivity a = c.get();
        TextView timer = a.findViewById(R.id.arcade_timer_text);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tournainment_timer).getVisibility());
        // After six seconds the starting countdown is gone and the round timer is visible.
        idleFor(6);
        assertEquals(View.GONE, a.findViewById(R.id.tournainment_timer).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.arcade_timer).getVisibility());
        idleFor(60);
        // At 66 seconds in, the display must read 4:0 followed by one digit.
        assertTrue(timer.getText().toString().startsWith("4:0"));

        ColorSurfaceView sv = a.findViewById(R.id.color_surface_view);
        Pole pole = TestWorld.pole(a);
        ViewGroup colors = a.findViewById(R.id.ca_colors);
        // first and last are the indexes of the first and last non-white pixels; white pixels need
        // no paint.
        int first = -1, last = -1;
        for (int i = 0; i < pole.pixels.length; i++) {
            if (pole.pixels[i].origColor != Color.WHITE) {
                last = i;
                if (first < 0) first = i;
            }
        }
        // The first palette colour is picked, then a tap on the first non-white pixel paints only
        // that pixel, and the last pixel stays white.
        colors.getChildAt(0).performClick();
        TestWorld.tap(sv, pole, first);
        assertEquals(pole.pixels[first].origColor, pole.pixels[first].color);
        assertEquals(Color.WHITE, pole.pixels[last].color);
        // Each click on the scale button toggles the zoom on the surface view.
        a.findViewById(R.id.top_bar_scale).performClick();
        assertTrue(sv.isScaled());
        a.findViewById(R.id.top_bar_scale).performClick();
        assertFalse(sv.isScaled());

        // At 246 seconds no overlay fragment is shown yet. At 366 seconds the round is over, with
        // a toast and the game-over fragment.
        idleFor(180);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        idleFor(120);
        assertEquals(a.getString(R.string.arcade_activity_toast_1), ShadowToast.getTextOfLatestToast());
        ArcadeGameOverFragment over = (ArcadeGameOverFragment) a.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Paying with money leaves the game-over fragment and the diamonds as they were. A pause
        // and resume must still rebuild the palette with one view per pole colour.
        over.getView().findViewById(R.id.buy_by_money).performClick();
        TestWorld.idle();
        c.pause().resume();
        assertEquals(pole.colors.size(), colors.getChildCount());
        assertTrue(over.isAdded());
        assertEquals(150, AuthManager.getUser().getDiamondCount());
        // Paying with crystals costs 100 (150 becomes 50 in the database), closes the fragment and
        // restarts the timer at 4:00.
        over.getView().findViewById(R.id.buy_by_crystals).performClick();
        TestWorld.idle();
        assertFalse(over.isAdded());
        assertEquals(50, TestWorld.read("Users/" + TestWorld.UID + "/diamondCount", Integer.class).intValue());
        assertEquals("4:00", timer.getText().toString());
        idleFor(2);
        assertTrue(timer.getText().toString().startsWith("3:5"));

        // In pour mode no confirm dialog appears, and one tap on the last pixel fills every
        // non-white pixel and uses up the single fill.
        a.findViewById(R.id.ca_pouring).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        TestWorld.tap(sv, pole, last);
        TestWorld.idle();
        User u = AuthManager.getUser();
        assertEquals(0, u.getFillCount());
        for (PPixel px : pole.pixels) {
            if (px.origColor != Color.WHITE) assertEquals(px.origColor, px.color);
        }
        // Finishing the picture adds 5 diamonds (50 to 55) and one star, and sets arcadeImage to
        // 1.
        assertEquals(55, u.getDiamondCount());
        assertEquals(1, u.getStarCount());
        assertEquals(1, TestWorld.read("Users/" + TestWorld.UID + "/arcadeImage", Integer.class).intValue());
        Intent next = null;
        // Drains every started intent and keeps the last one aimed at ArcadeColorActivity, which
        // must carry the second arcade image id.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(ArcadeColorActivity.class.getName())) next = i;
        }
        assertEquals("125e13c182", next.getStringExtra(ArcadeColorActivity.EX_COLOR_IMAGE_ID));
        assertTrue(a.isFinishing());
    }

    /**
     * Moves the main looper's clock forward, running any timer callbacks that fall due within that
     * span.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }


}
