/*
 * Robolectric tests that colour real pictures from the bundled data through ColorActivity and its
 * ColorSurfaceView. open() starts the activity and fires the surface callbacks by hand. source()
 * decodes the same picture as a Bitmap, and cells() turns its non-white pixels into the
 * coordinates to tap. painted() compares a Pole pixel's colour with its original. Each test signs
 * in a user with a diamond balance and a number of fills, then checks what finishing, filling or
 * resizing does to the Pole, the user record and the next started activity.
 */
package com.talmelin.pixelart.lib.ux.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.fs.FcSingle;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;
import com.talmelin.pixelart.lib.ux.color.lib.view.ColorCircleView;
import com.talmelin.pixelart.lib.ux.color.vi.ColorSurfaceView;
import com.talmelin.pixelart.lib.ux.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Colouring a picture from data.dat through the real view's touch handling. */
@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest {

    /**
     * Hashes of two bundled pictures, used both as the FcSingle file names that source() decodes
     * and as the image-ID extra.
     */
    private static final String CIRCLE = "30954d9008";
    private static final String HEART = "f4a6ceffc0";

    // Each colour chosen and its cells tapped finishes the picture: completion recorded, rewards, share screen.
    @Test
    public void paintingEveryColourCompletesRewardsAndShares() throws Exception {
        // Ten diamonds to start, so the completion reward shows as 15 below.
        TestWorld.signedInUser(10, 3);
        Bitmap src = source(CIRCLE);
        ColorActivity a = open(CIRCLE, "Circle").get();
        LinearLayout row = a.findViewById(R.id.ca_colors);
        // Starting the loop at child 2 skips the first two children, so only the button at index 2
        // is pressed, and its colour must cover every non-white cell for the picture to finish.
        assertEquals(3, row.getChildCount());
        for (int b = 2; b < row.getChildCount(); b++) {
            ColorCircleView button = (ColorCircleView) row.getChildAt(b);
            button.performClick();
            // Only cells whose source pixel matches the button's colour are tapped; before each
            // tap no activity may have started, so completion cannot fire before the last cell.
            for (int[] c : cells(src)) {
                if (src.getPixel(c[0], c[1]) != button.getColor()) continue;
                assertNull(shadowOf(a).peekNextStartedActivity());
                tap(a, c);
            }
        }
        // Idling lets the completion work run: it starts ShareActivity with the picture's id and
        // name, finishes with RESULT_OK and writes Completed under the user.
        TestWorld.idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(CIRCLE, share.getStringExtra(ShareActivity.EX_IMAGE_ID));
        assertEquals("Circle", share.getStringExtra(ShareActivity.EX_IMAGE_NAME));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, (int) TestWorld.read("Images/ByUsers/" + TestWorld.UID + "/Completed/" + CIRCLE, Integer.class));
        User u = TestWorld.read("Users/" + TestWorld.UID, User.class);
        // Finishing gives one star and 5 diamonds (10 to 15); the xp reward is accepted anywhere
        // from 2 to 5.
        assertEquals(1, u.getStarCount());
        assertEquals(15, u.getDiamondCount());
        assertTrue("xp " + u.getXpCount(), u.getXpCount() >= 2 && u.getXpCount() <= 5);
        assertTrue(App.completedImages.contains(CIRCLE));
    }

    // The fill tool spends a fill and refuses at none; progress survives a pause; a double tap fills the region.
    @Test
    public void fillToolPauseRestoreAndDoubleTapFill() throws Exception {
        // One fill only: the first fill tap uses it and the second must be refused.
        TestWorld.signedInUser(10, 1);
        List<int[]> cells = cells(source(HEART));
        // cells() lists pixels row by row, so p and q are the first two non-white cells from the
        // top and last is the bottom-most, right-most one.
        int[] p = cells.get(0), q = cells.get(1), last = cells.get(cells.size() - 1);
        ActivityController<ColorActivity> first = open(HEART, "Heart");
        ((LinearLayout) first.get().findViewById(R.id.ca_colors)).getChildAt(0).performClick();
        // Child 0, pressed above, selects the fill tool; the test waits with TestWorld.await until
        // p is painted rather than asserting at once.
        tap(first.get(), p);
        Pole pole = TestWorld.pole(first.get());
        TestWorld.await(() -> painted(pole, p));
        // With no fills left, the tap shows the no-fills toast, the stored fillCount is 0 and the
        // local fill-using counter is 1. q stays unpainted while p keeps its paint.
        tap(first.get(), q);
        TestWorld.idle();
        assertEquals("Нет заливок!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestWorld.read("Users/" + TestWorld.UID, User.class).getFillCount());
        assertEquals(1, AuthManager.getUser().getFillUsingCount());
        assertTrue(painted(pole, p));
        // Pausing, stopping and destroying the first screen is the path that must keep progress;
        // the second open restores p painted and q not.
        first.pause().stop().destroy();

        ColorActivity second = open(HEART, "Heart").get();
        Pole restored = TestWorld.pole(second);
        assertTrue(painted(restored, p));
        assertFalse(painted(restored, q));
        ((LinearLayout) second.findViewById(R.id.ca_colors)).getChildAt(2).performClick();
        // Child 2 is a colour. Two taps on the same cell in a row count as a double tap, which
        // must paint every remaining cell, so the await ends once ShareActivity is started.
        tap(second, last);
        tap(second, last);
        TestWorld.await(() -> shadowOf(second).peekNextStartedActivity() != null);
        for (int[] c : cells) assertTrue(painted(restored, c));
        assertEquals(ShareActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    // The drawing view: remeasured, it maps taps at its new size; a pinch that ends where it began
    // paints nothing; a surface made at zero size can be destroyed.
    @Test
    public void resizedViewPinchAndZeroSizeSurface() throws Exception {
        TestWorld.signedInUser(10, 3);
        List<int[]> cells = cells(source(HEART));
        ColorActivity a = open(HEART, "Heart").get();
        ((LinearLayout) a.findViewById(R.id.ca_colors)).getChildAt(2).performClick();
        ColorSurfaceView v = a.findViewById(R.id.color_surface_view);
        Pole pole = TestWorld.pole(a);
        // The view is measured EXACTLY to half its laid-out width and a third of its height, then
        // laid out, so taps must be mapped with the new size.
        int w = v.getWidth() / 2, h = v.getHeight() / 3;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        // p, the middle non-white cell, is tapped at the new size; q, the first one, is the cell
        // under the pinch.
        int[] p = cells.get(cells.size() / 2), q = cells.get(0);
        tap(a, p);
        assertTrue(painted(pole, p));

        // centre gives the screen point of cell q[0] + q[1] * 16, its index in the 16-wide
        // picture.
        float[] c = TestWorld.centre(v, pole, q[0] + q[1] * 16);
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c[0], c[1]));
        // Fingers closing at the smallest zoom: a pinch that leaves the picture where it was.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, c[0], c[1], c[0] + 1000, c[1]));
        for (int d = 900; d >= 700; d -= 100) {
            v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0], c[1], c[0] + d, c[1]));
        }
        // Lifting the second finger and then the first ends the gesture; q must still be
        // unpainted, so the pinch did not count as a tap.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, c[0], c[1], c[0] + 700, c[1]));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c[0], c[1]));
        assertFalse(painted(pole, q));

        // A view that is never measured has zero size; creating and destroying its surface must
        // not throw, and that is the whole check.
        ColorSurfaceView unsized = new ColorSurfaceView(a);
        unsized.setPole(pole);
        unsized.surfaceCreated(unsized.getHolder());
        unsized.surfaceDestroyed(unsized.getHolder());
    }

    /** A touch event with one finger at each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair; an odd trailing value is dropped by the integer division.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, … in argument order, matching the pointer index put into the
            // POINTER_DOWN and POINTER_UP actions.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, buttons, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(t, t, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns the controller rather than the activity, so a test can pause, stop and destroy the
     * screen.
     */
    private static ActivityController<ColorActivity> open(String hash, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ColorActivity.class)
                .putExtra(ColorActivity.EX_COLOR_IS_ADMOB, false)
                .putExtra(ColorActivity.EX_COLOR_IMAGE_ID, hash)
                .putExtra(ColorActivity.EX_COLOR_IMAGE_NAME, name);
        // Idling after setup runs queued main-thread work before the surface callbacks are fired.
        ActivityController<ColorActivity> c = Robolectric.buildActivity(ColorActivity.class, i).setup();
        TestWorld.idle();
        ColorSurfaceView v = c.get().findViewById(R.id.color_surface_view);
        // The system creates the surface once the view is laid out.
        for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(v.getHolder());
        }
        return c;
    }

    /**
     * Decodes the same stored bytes the activity reads for this hash, so cell coordinates and
     * colours come from the real picture.
     */
    private static Bitmap source(String hash) throws Exception {
        byte[] b = FcSingle.getInst().readFile(hash);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Row-major list of every non-white pixel as {x, y}; white cells are not part of the painting.
     */
    private static List<int[]> cells(Bitmap src) {
        List<int[]> out = new ArrayList<>();
        for (int y = 0; y < src.getHeight(); y++)
            for (int x = 0; x < src.getWidth(); x++)
                if (src.getPixel(x, y) != Color.WHITE) out.add(new int[]{x, y});
        return out;
    }

    /** A finger tap on the centre of a cell of the 16x16 picture. */
    private static void tap(ColorActivity a, int[] c) throws Exception {
        // The index x + y * 16 assumes the 16-pixel-wide pictures used here, while painted() uses
        // the Pole's own width.
        TestWorld.tap(a.findViewById(R.id.color_surface_view), TestWorld.pole(a), c[0] + c[1] * 16);
    }


    /**
     * A cell counts as painted when its current colour equals its original, so a cell painted a
     * wrong colour reads as unpainted.
     */
    private static boolean painted(Pole pole, int[] c) {
        int i = c[0] + c[1] * pole.width;
        return pole.pixels[i].color == pole.pixels[i].origColor;
    }
}
