/*
 * Tests for the two region painters, FillThread and CircleThread, on tiny Poles built by
 * PoleTest.pole. Each one's run() is called directly on the test thread; idling the main looper
 * then runs whatever was posted there, after which the callback count is checked. painted()
 * renders the Pole row by row, with '.' for a cell still at colour -1, 'o' for its own colour and
 * 'x' for any other.
 */
package com.talmelin.pixelart.lib.ux.color.lib;

import static com.talmelin.pixelart.lib.ux.color.lib.PoleTest.B;
import static com.talmelin.pixelart.lib.ux.color.lib.PoleTest.R;
import static com.talmelin.pixelart.lib.ux.color.lib.PoleTest.W;
import static com.talmelin.pixelart.lib.ux.color.lib.PoleTest.pole;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FillCircleTest {

    private static String painted(Pole p) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < p.pixels.length; i++) {
            // A '/' goes before each row after the first, so a 5-wide, 3-row Pole gives 17
            // characters.
            if (i > 0 && i % p.width == 0) s.append('/');
            s.append(p.pixels[i].color == -1 ? '.' : p.pixels[i].color == p.pixels[i].origColor ? 'o' : 'x');
        }
        return s.toString();
    }

    // The fill paints only the seed's connected region of the chosen colour, stopping at white, other colours and painted cells.
    @Test
    public void fillPaintsConnectedRegionOfChosenColour() {
        // In this 5 by 3 grid the white middle row cuts the top-left red pair off from the bottom
        // red run, and blue in column 3 splits off the top right.
        Pole p = pole(5, R, R, W, R, R,
                         W, W, W, B, R,
                         R, R, R, B, R);
        int[] calls = new int[1];
        // Painting the bottom-right cell first checks that a fill stops at a cell that is already
        // painted.
        p.setPixel(4, 2, R);
        // From (0,0) only (0,0) and (1,0) are reached, because (2,0) and the whole row below are
        // white.
        new FillThread(() -> calls[0]++, p, 0, 0, R).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("oo.../...../....o", painted(p));
        // From (3,0) the fill takes (4,0) and (4,1) but stops at blue (3,1) and at the already
        // painted (4,2); the bottom-left reds are never reached.
        new FillThread(() -> calls[0]++, p, 3, 0, R).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("oo.oo/....o/....o", painted(p));
        // Each run calls its callback once, two in all.
        assertEquals(2, calls[0]);
    }

    // The circle gives every non-white cell closer than the radius its own colour (wrong ones too); nothing outside.
    @Test
    public void circlePaintsCellsWithinRadiusInTheirColours() {
        // White, red and blue repeat by index across the 7 by 7 grid, so (2,3), index 23, and
        // (0,2), index 14, are both blue.
        int[] c = new int[49];
        for (int i = 0; i < c.length; i++) c[i] = i % 3 == 0 ? W : i % 3 == 1 ? R : B;
        Pole p = pole(7, c);
        // Both blue cells are painted red first, a wrong colour, so they read as 'x'.
        p.setPixel(2, 3, R);
        p.setPixel(0, 2, R);
        int[] calls = new int[1];
        // 3 is the radius and (3,3) the centre, as the expected picture bears out. (2,3), at
        // distance 1, is repainted blue ('o'); (0,2), at √10 ≈ 3.16, keeps its wrong red; blue
        // (6,2), at the same distance, stays '.'.
        new CircleThread(() -> calls[0]++, 3, p, 3, 3).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("......./.o.oo../x.oo.o./.oo.oo./.o.oo../..oo.o./.......", painted(p));
        assertEquals(1, calls[0]);
    }
}
