/*
 * Drives three kinds of dialog inside a Robolectric activity and checks what each one does when a
 * button is pressed. BannerSplash configures a banner in init, and the test reads that banner back
 * from shared preferences as JSON before building a DialogBanner from it. The VIP dialogs get a
 * listener that appends each clicked view to one list, so the assertions index that list in click
 * order. The click helper always acts on the most recently shown dialog, so each dialog must be
 * shown right before it is clicked.
 */
package com.talmelin.pixelart.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.SplashActivity;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.dto.BannerApp;
import com.talmelin.pixelart.lib.dto.Modal;
import com.talmelin.pixelart.lib.fs.FcSingle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** A calling app's launcher that offers a banner. */
    public static class BannerSplash extends SplashActivity {
        @Override
        public void init() {
            setApp_name(R.string.app_name);
            // The third argument comes back later as the banner link: clicking the image must open
            // this string parsed as a Uri.
            setBanner(R.string.app_name, R.drawable.ic_gold_medal, R.string.default_web_client_id);
        }
    }

    /**
     * Asserts that the latest dialog is showing, clicks the view with the given id, then asserts
     * that the dialog dismissed itself, so a click that leaves the dialog open fails here.
     */
    private static Dialog click(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
        return d;
    }

    // The banner (from the stored "sp banner"), VIP and unlock dialogs show and hand on clicks.
    @Test
    public void dialogsShowAndHandOnClicks() throws Exception {
        BannerSplash a = Robolectric.buildActivity(BannerSplash.class).create().get();
        SharedPreferences sp = a.getSharedPreferences(Sp.SP_KEY, 0);
        // With the null default, a missing stored banner makes fromJson return null, and the
        // dialogs below would get a null banner.
        BannerApp banner = new Gson().fromJson(sp.getString(Sp.SP_BANNER, null), BannerApp.class);

        new DialogBanner(a, banner).show();
        click(R.id.banner_close);
        // Closing must neither launch anything nor set the banner-off flag, so the banner may be
        // offered again.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(sp.getBoolean(Sp.SP_BANNER_OFF, false));
        // A new dialog is needed because the close click dismissed the first one.
        new DialogBanner(a, banner).show();
        ImageView img = ShadowDialog.getLatestDialog().findViewById(R.id.banner_img_id);
        assertEquals(R.drawable.ic_gold_medal, shadowOf(img.getDrawable()).getCreatedFromResId());
        click(R.id.banner_img_id);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(a.getString(R.string.default_web_client_id)), web.getData());
        // Following the banner link sets the off flag, unlike closing it.
        assertTrue(sp.getBoolean(Sp.SP_BANNER_OFF, false));

        List<View> clicks = new ArrayList<>();
        new DialogVip(a, clicks::add).show();
        click(R.id.pay_p);
        // Index 0 is the first recorded click, the VIP dialog's pay button; the video dialog's
        // click is added at index 1.
        assertEquals(R.id.pay_p, clicks.get(0).getId());

        // The levels are parsed from the file read through the FcSingle singleton, and the first
        // image hash of the first level feeds the video dialog.
        Modal[] levels = new Gson().fromJson(new String(FcSingle.getInst().readFile("data_json")), Modal[].class);
        new DialogVipVideo(a, clicks::add, levels[0].images.get(0).hash, true).show();
        Dialog d = ShadowDialog.getLatestDialog();
        // With the last argument true, the dialog is expected to hide the video view and load the
        // picture into the image view instead.
        assertEquals(View.GONE, d.findViewById(R.id.du_video).getVisibility());
        assertNotNull(((ImageView) d.findViewById(R.id.du_image)).getDrawable());
        click(R.id.du_sub);
        assertEquals(R.id.du_sub, clicks.get(1).getId());
    }
}
