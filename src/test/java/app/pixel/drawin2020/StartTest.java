/*
 * Starts the launcher activity under Robolectric and checks three things: it stores the app-name
 * resource id in shared preferences, it starts the sign-in activity, and it finishes itself.
 */
package app.pixel.drawin2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.ux.auth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the launcher stores its ids and opens the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStoresIdsAndOpensSignIn() throws InterruptedException {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times, 20 ms apart (about two seconds), and runs queued main-looper
        // tasks each time, so a hand-over posted to the looper later is still seen.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        SharedPreferences sp = splash.getSharedPreferences(Sp.SP_KEY, 0);
        // Prints what the launcher stored, so a failing run shows its preferences.
        System.out.println("Splash stored: " + sp.getAll());
        assertNotNull("the splash hands over", next);
        System.out.println("Handed over to: " + next.getComponent().getClassName());
        // The default 0 makes this fail when nothing was stored under the app-name key.
        assertEquals(R.string.app_name, sp.getInt(Sp.SP_APP_NAME, 0));
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
