/*
 * Checks FileCache against the bundled picture identified by HASH. readPreviewFromId must build
 * both coloured and grey bitmaps, and readPoleFromId, savePreview and removePreview must
 * round-trip the painting progress. The first test recomputes the grey formula pixel by pixel. The
 * second test paints one numbered pixel, saves it, reloads it, then removes the save and reloads
 * again.
 */
package com.talmelin.pixelart.lib.llib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talmelin.pixelart.lib.ux.color.lib.PPixel;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** FileCache: grey previews of data.dat pictures and the saved colouring progress. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    private static final String HASH = "30954d9008";

    // Grey preview: every pixel is the weighted grey of the source (black as 10), cached; full keeps colours.
    @Test
    public void greyPreviewIsCachedAndFullKeepsColours() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        FileCache cache = new FileCache(c);
        // The full-colour version is read first, then the grey one, which must leave a cache file
        // under color/ in the external files directory.
        Bitmap full = cache.readPreviewFromId(HASH, true);
        Bitmap grey = cache.readPreviewFromId(HASH, false);
        assertTrue(new File(c.getExternalFilesDir(null), "color/" + HASH).exists());
        boolean coloured = false;
        for (int x = 0; x < full.getWidth(); x++) {
            for (int y = 0; y < full.getHeight(); y++) {
                int p = full.getPixel(x, y);
                coloured |= Color.red(p) != Color.green(p) || Color.green(p) != Color.blue(p);
                // This is integer luma with weights 77, 150 and 29, which sum to 256, so the shift
                // by 8 divides by 256. For example, pure red 255 gives 255*77 = 19635, shifted to
                // 76. A result of 0 is replaced by 10, so pure black previews as rgb(10,10,10).
                int g = (Color.red(p) * 77 + Color.green(p) * 150 + Color.blue(p) * 29) >>> 8;
                assertEquals(Color.rgb(g == 0 ? 10 : g, g == 0 ? 10 : g, g == 0 ? 10 : g), grey.getPixel(x, y));
            }
        }
        // If the source were already grey, the loop would prove nothing about the conversion, so
        // at least one coloured pixel is required.
        assertTrue(coloured);
        // The second grey read, which can come from the cached file, must give the same pixel as
        // the first.
        assertEquals(grey.getPixel(1, 1), cache.readPreviewFromId(HASH, false).getPixel(1, 1));
    }

    // Pole: grey when nothing is saved, painted progress restored after savePreview, grey again after removePreview.
    @Test
    public void savedProgressRestoresAndRemoves() {
        FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
        Pole pole = cache.readPoleFromId(HASH);
        int at = -1;
        // Finds the first pixel with a positive num, which is one that takes part in colouring;
        // the test assumes such a pixel exists, since at stays -1 otherwise.
        for (int i = 0; i < pole.pixels.length && at < 0; i++) {
            if (pole.pixels[i].num > 0) at = i;
        }
        // Pixels are stored row by row, so index at maps to column at % width and row at / width.
        // For example, width 10 and at 23 give x = 3 and y = 2.
        int x = at % pole.width, y = at / pole.width;
        PPixel px = pole.pixels[at];
        assertEquals(px.bwColor, pole.preview.getPixel(x, y));
        // Painting is only observable if the grey and original colours differ.
        assertNotEquals(px.bwColor, px.origColor);
        pole.setPixel(x, y, px.origColor);
        cache.savePreview(pole.preview, HASH);

        Pole restored = cache.readPoleFromId(HASH);
        assertEquals(px.origColor, restored.pixels[at].color);
        assertEquals(px.origColor, restored.preview.getPixel(x, y));
        // Scans back from the end for the last numbered pixel, which must differ from at; this
        // shows that saving one painted pixel leaves the other pixels grey.
        int other = pole.pixels.length - 1;
        while (pole.pixels[other].num == 0) other--;
        assertNotEquals(at, other);
        assertEquals(pole.pixels[other].bwColor, restored.preview.getPixel(other % pole.width, other / pole.width));

        cache.removePreview(HASH);
        Pole cleared = cache.readPoleFromId(HASH);
        // After removal, the pixel's color is -1 and the preview falls back to grey.
        assertEquals(-1, cleared.pixels[at].color);
        assertEquals(px.bwColor, cleared.preview.getPixel(x, y));
    }
}
