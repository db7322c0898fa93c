/*
 * Tests for Pole, the paintable model built from a Bitmap: its palette and per-cell numbers, its
 * greyscale colours, setPixel, testPixel, the preview, and Java serialization. The pole() helper
 * and the colour constants are package-visible and shared with FillCircleTest.
 */
package com.talmelin.pixelart.lib.ux.color.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PoleTest {

    static final int R = Color.RED, G = Color.GREEN, B = Color.BLUE, W = Color.WHITE;

    /**
     * Height is colors.length / width, so colors must fill whole rows; calcPreview is called
     * because the tests read preview and serialize a pole with it made.
     */
    static Pole pole(int width, int... colors) {
        Bitmap bm = Bitmap.createBitmap(width, colors.length / width, Bitmap.Config.ARGB_8888);
        bm.setPixels(colors, 0, width, 0, 0, width, colors.length / width);
        Pole p = new Pole(bm);
        p.calcPreview();
        return p;
    }

    // Palette by frequency (numbers from 1, white 0), white never painted, a finished colour left alone, testPixel.
    @Test
    public void paletteWhiteFinishedColourAndTestPixel() {
        // Red appears three times, green twice and blue once, so the palette is R, G, B. Red cell
        // 1 is number 1, blue cell 6 is number 3 and white cell 3 is 0.
        Pole p = pole(4, G, R, R, W,
                         R, G, B, W);
        assertEquals(Arrays.asList(R, G, B), p.colors);
        assertEquals(1, p.pixels[1].num);
        assertEquals(3, p.pixels[6].num);
        assertEquals(0, p.pixels[3].num);
        // Red's grey level 76 matches 0.299 × 255 ≈ 76.2.
        assertEquals(Color.rgb(76, 76, 76), p.pixels[1].bwColor);

        // White cell 3 cannot be painted: its colour stays -1.
        p.setPixel(3, 0, R);
        assertEquals(-1, p.pixels[3].color);
        assertFalse(p.testPixel(W));
        // Coordinates outside the 4 by 2 grid are taken without an exception.
        p.setPixel(9, 0, R);
        p.setPixel(-1, 1, R);

        // testPixel(B) turns true once the single blue cell holds blue; a later red at that cell
        // leaves blue in both the pixel and the preview.
        assertFalse(p.testPixel(B));
        p.setPixel(2, 1, B);
        assertTrue(p.testPixel(B));
        assertEquals(W, p.getPixel(2, 1));
        p.setPixel(2, 1, R);
        assertEquals(B, p.pixels[6].color);
        assertEquals(B, p.preview.getPixel(2, 1));

        // After two of the three reds, testPixel(R) is still false because (0,1) is unpainted; a
        // wrong green over (1,0) is stored, and red over it repairs it.
        p.setPixel(1, 0, R);
        p.setPixel(2, 0, R);
        assertFalse(p.testPixel(R));
        p.setPixel(1, 0, G);
        assertEquals(G, p.pixels[1].color);
        assertEquals(R, p.getPixel(1, 0));
        p.setPixel(1, 0, R);
        p.setPixel(0, 1, R);
        // All three reds are now right; green stays false because neither green cell is painted.
        assertTrue(p.testPixel(R));
        assertFalse(p.testPixel(G));
    }

    // A picture with its preview made can be serialized.
    @Test
    public void serializesWithPreview() throws Exception {
        // Passes if writeObject throws nothing for a pole whose preview was made.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(pole(2, R, W));
    }
}
