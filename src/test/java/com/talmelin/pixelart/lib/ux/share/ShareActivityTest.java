/*
 * Robolectric tests of ShareActivity, opened through an intent that carries a picture ID and name.
 * They cover the enlarged preview, the share chooser with a PNG content URI, the continue button,
 * the rate prompt and sharing when the preview is missing. Each open() builds a new activity, so
 * the prompt schedule can only carry over from one visit to the next through shared preferences.
 */
package com.talmelin.pixelart.lib.ux.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.llib.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The share screen ColorActivity opens when a picture is finished. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static final String CIRCLE = "30954d9008";

    @Before
    public void setUp() {
        TestWorld.signedInUser(0, 0);
    }

    /**
     * Controller of the latest open() call, replaced on each call, so the lifecycle steps in the
     * rating test reach only the fifth visit's screen.
     */
    private ActivityController<ShareActivity> screen;

    private ShareActivity open(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(ShareActivity.EX_IMAGE_ID, id).putExtra(ShareActivity.EX_IMAGE_NAME, "Circle");
        screen = Robolectric.buildActivity(ShareActivity.class, i).setup();
        ShareActivity a = screen.get();
        TestWorld.idle();
        return a;
    }

    // The finished picture shown enlarged, shared as a PNG through the FileProvider, "continue" closes.
    @Test
    public void showsFinishedPictureAndSharesPng() throws Exception {
        FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
        Bitmap done = cache.readPreviewFromId(CIRCLE, true);
        // Written back under the same ID so the share screen has a saved preview to load; the
        // unreadable-preview test skips this step.
        cache.savePreview(done, CIRCLE);
        ShareActivity a = open(CIRCLE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.share_img)).getDrawable()).getBitmap();
        assertEquals(16 * 37, shown.getWidth());
        // Expects a 37x enlargement: 16 x 37 = 592 pixels wide, and source pixel (7,7) covering
        // 259 to 295, sampled at its middle, 277.
        assertEquals(done.getPixel(7, 7), shown.getPixel(7 * 37 + 18, 7 * 37 + 18));

        a.findViewById(R.id.share_bt_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(a.getPackageName(), uri.getAuthority());
        assertEquals("image/png", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the app picked in the chooser could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver shows that the provider serves a PNG
        // with the same size and colors.
        Bitmap png = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
        assertEquals(16 * 37, png.getWidth());
        assertEquals(done.getPixel(7, 7), png.getPixel(7 * 37 + 18, 7 * 37 + 18));

        a.findViewById(R.id.receive).performClick();
        assertTrue(a.isFinishing());
    }

    // The rating prompt shows on the first visit, then every fourth; "rate" turns it off for good.
    @Test
    public void ratingPromptFirstThenEveryFourthUntilRated() {
        StringBuilder shown = new StringBuilder();
        ShareActivity a = null;
        for (int visit = 1; visit <= 5; visit++) {
            a = open(CIRCLE);
            shown.append(a.getSupportFragmentManager().findFragmentByTag("Rate") != null ? 'R' : '-');
        }
        // Prompt on visits 1 and 5 only: the first visit, then every fourth.
        assertEquals("R---R", shown.toString());
        // Stops and restarts the fifth visit's screen while its prompt shows; the dialog fragment
        // must still be there to be clicked.
        screen.pause().stop().restart().resume(); // leaving and coming back while the prompt shows
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Rate")).getDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWorld.idle();
        // -1 in SP_STEP_RATE marks the prompt as rated; five more visits must neither show the
        // prompt nor change the value.
        assertEquals(-1, a.getSharedPreferences(Sp.SP_KEY, 0).getInt(Sp.SP_STEP_RATE, 0));
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), market.getData());
        for (int visit = 0; visit < 5; visit++) {
            assertNull(open(CIRCLE).getSupportFragmentManager().findFragmentByTag("Rate"));
        }
        assertEquals(-1, a.getSharedPreferences(Sp.SP_KEY, 0).getInt(Sp.SP_STEP_RATE, 0));
    }

    // A picture whose preview cannot be read: share does nothing rather than crash.
    @Test
    public void unreadablePreviewSharesNothing() {
        ShareActivity a = open("no-such-picture");
        a.findViewById(R.id.share_bt_share).performClick();
        // No chooser is started when the preview is missing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
