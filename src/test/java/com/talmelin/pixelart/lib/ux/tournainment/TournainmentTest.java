/*
 * Robolectric tests of the tournament screens against the test database. They cover a full round
 * (the ranked results, paid entry, two pictures handed on with forwarded results, the recorded
 * time and the end screen, then collecting a prize), entry when no pictures are set, the rewarded
 * video offered when fills run out, and the m:ss time format. State is written directly under the
 * Tournainment and Users nodes before a screen opens and is read back with TestWorld.read. open()
 * builds a new screen each time, so it loads that state again.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.tournainment.Prize;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TournainmentTest {

    @Before
    public void setUp() {
        // The checks below expect 150 diamonds at the start (150 - 100 = 50 after entry), and
        // tickets start at 0 so the prize's 2 can be counted exactly.
        TestWorld.signedInUser(150, 1).setTicketCount(0);
    }

    // Ranked results with names, entry for 100 diamonds, pictures in turn, time in Result, reward collected.
    @Test
    public void tournamentRound() throws Exception {
        DatabaseReference t = FirebaseDatabase.getInstance().getReference("Tournainment");
        t.child("Info/isInProcess").setValue(true);
        t.child("Info/Images/ba242fd107").setValue(true);
        t.child("Info/Images/7e7dd435b4").setValue(true);
        String[] names = {"Ann", "Bob", "Cid"};
        for (int i = 0; i < 3; i++) {
            // Times of 300, 200 and 100 seconds for Ann, Bob and Cid; the names are stored
            // separately under Users.
            t.child("Result/uid-" + names[i]).setValue(300 - 100 * i);
            FirebaseDatabase.getInstance().getReference("Users/uid-" + names[i] + "/name").setValue(names[i]);
        }
        TournainmentActivity ta = open();
        RecyclerView rv = ta.findViewById(R.id.recyclerView);
        // Ascending time, best first: Cid's 100 s shows as 1:40, Bob's 200 s as 3:20 and Ann's 300
        // s as 5:00.
        assertEquals("Cid 1:40", row(rv.getChildAt(0)));
        assertEquals("Bob 3:20", row(rv.getChildAt(1)));
        assertEquals("Ann 5:00", row(rv.getChildAt(2)));
        assertEquals("Take part", ((TextView) ta.findViewById(R.id.start_text_button)).getText().toString());
        ta.findViewById(R.id.start_button).performClick();
        TestWorld.idle();
        // Here the fee is taken and the first picture started once the close button of the
        // fragment placed in frame_layout is clicked.
        ta.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.close).performClick();
        TestWorld.idle();
        assertEquals(50, TestWorld.read("Users/" + TestWorld.UID + "/diamondCount", Integer.class).intValue());
        // Its request code is reused below to deliver the last picture's result by hand.
        ShadowActivity.IntentForResult started = shadowOf(ta).getNextStartedActivityForResult();
        Intent first = started.intent;
        assertEquals(TournainmentColorActivity.class.getName(), first.getComponent().getClassName());

        long t0 = System.currentTimeMillis();
        TournainmentColorActivity c1 = Robolectric.buildActivity(TournainmentColorActivity.class, first).setup().get();
        // Advances the main looper by 11 seconds; by then the tournament timer view is expected to
        // be GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, c1.findViewById(R.id.tournainment_timer).getVisibility());
        Pole p = TestWorld.pole(c1);
        ((ViewGroup) c1.findViewById(R.id.ca_colors)).getChildAt(0).performClick();
        c1.findViewById(R.id.ca_pouring).performClick();
        TestWorld.tap(c1.findViewById(R.id.color_surface_view), p, shapeCells(p)[0]);
        TestWorld.idle();
        // One pour on a single shape cell must give every non-white cell its original color.
        for (int i : shapeCells(p)) assertEquals(p.pixels[i].origColor, p.pixels[i].color);
        // The pour leaves the fill count at 0, which is why the second picture's pour button shows
        // a dialog.
        assertEquals(0, AuthManager.getUser().getFillCount());
        Intent second = shadowOf(c1).getNextStartedActivity();
        // FORWARD_RESULT passes the tournament screen's request on, so the last picture's result
        // goes back to that screen.
        assertTrue((second.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(c1.isFinishing());
        assertNotEquals(first.getStringExtra("color image ID"), second.getStringExtra("color image ID"));

        TournainmentColorActivity c2 = Robolectric.buildActivity(TournainmentColorActivity.class, second).setup().get();
        c2.findViewById(R.id.ca_pouring).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        p = TestWorld.pole(c2);
        ((ViewGroup) c2.findViewById(R.id.ca_colors)).getChildAt(0).performClick();
        // With no fills left, every shape cell is tapped one by one, and the last tap finishes the
        // picture.
        for (int i : shapeCells(p)) TestWorld.tap(c2.findViewById(R.id.color_surface_view), p, i);
        assertTrue(c2.isFinishing());
        // Android hands the forwarded result of the last picture to the tournament screen.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        // The test delivers the result itself, using the request code of the first start and the
        // result code and data set by c2.
        result.invoke(ta, started.requestCode, shadowOf(c2).getResultCode(), shadowOf(c2).getResultIntent());
        TestWorld.idle();
        assertTrue(ta.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof TournainmentEndFragment);
        long r = TestWorld.read("Tournainment/Result/" + TestWorld.UID, Long.class);
        // The stored time is in whole seconds, between 0 and the seconds elapsed since t0.
        assertTrue(r >= 0 && r <= (System.currentTimeMillis() - t0) / 1000);

        Prize prize = new Prize();
        prize.setUserId(TestWorld.UID);
        prize.setDiamond(50);
        prize.setTicket(2);
        prize.setFill(3);
        t.child("Prizes/" + TestWorld.UID).setValue(prize);
        // A prize of 50 diamonds, 2 tickets and 3 fills is waiting, and the tournament is over.
        t.child("Info/isInProcess").setValue(false);
        ta = open();
        String mine = "Tester " + ResultAdapter.getFormattedTime((int) r);
        // The user's time is expected to be under Cid's 100 seconds, so their row leads the list.
        assertEquals(mine, row(((RecyclerView) ta.findViewById(R.id.recyclerView)).getChildAt(0)));
        assertEquals(mine, row(ta.findViewById(R.id.you_result)));
        assertEquals("Get reward", ((TextView) ta.findViewById(R.id.start_text_button)).getText().toString());
        ta.findViewById(R.id.start_button).performClick();
        TestWorld.idle();
        User u = TestWorld.read("Users/" + TestWorld.UID, User.class);
        // 50 left after entry plus the 50 prize gives 100; tickets 0 + 2; fills 0 + 3; one victory
        // counted.
        assertEquals(100, u.getDiamondCount());
        assertEquals(2, u.getTicketCount());
        assertEquals(3, u.getFillCount());
        assertEquals(1, u.getTournainmentVictoryCount());
        assertNull(TestWorld.read("Tournainment/Prizes/" + TestWorld.UID, Prize.class));
        assertEquals("Wait start", ((TextView) ta.findViewById(R.id.start_text_button)).getText().toString());
    }

    // With no tournament picture left, taking part charges nothing.
    @Test
    public void noPictureLeftChargesNothing() {
        FirebaseDatabase.getInstance().getReference("Tournainment/Info/isInProcess").setValue(true);
        TournainmentActivity ta = open();
        ta.findViewById(R.id.start_button).performClick();
        TestWorld.idle();
        ta.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.close).performClick();
        TestWorld.idle();
        // Images was never written, so entry shows this toast, keeps all 150 diamonds and starts
        // no picture.
        assertEquals(ta.getString(R.string.tournaiment_activity_toast_2), ShadowToast.getTextOfLatestToast());
        assertEquals(150, TestWorld.read("Users/" + TestWorld.UID + "/diamondCount", Integer.class).intValue());
        assertNull(shadowOf(ta).getNextStartedActivity());
    }

    // Out of fills, the video offered by the pouring dialog gives the player 20 fills.
    @Test
    public void videoGivesFills() {
        AuthManager.getUser().setFillCount(0);
        // Stores the string resource ID admob_reward_video_id under SP_ADS_VIDEO before the screen
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(Sp.SP_KEY, 0).edit()
                .putInt(Sp.SP_ADS_VIDEO, R.string.admob_reward_video_id).commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TournainmentColorActivity.class)
                .putExtra("color image ID", "ba242fd107").putExtra("color image NAME", "Tournainment Image");
        TournainmentColorActivity c = Robolectric.buildActivity(TournainmentColorActivity.class, i).setup().get();
        c.findViewById(R.id.ca_pouring).performClick();
        // With 0 fills, the pour button opened this dialog; its video button must grant 20 fills,
        // both in memory and in the database.
        ShadowDialog.getLatestDialog().findViewById(R.id.pour_video).performClick();
        TestWorld.idle();
        assertEquals(20, AuthManager.getUser().getFillCount());
        assertEquals(20, TestWorld.read("Users/" + TestWorld.UID + "/fillCount", Integer.class).intValue());
    }

    // Times show as m:ss, seconds padded to two digits, minutes not capped.
    @Test
    public void formatsTime() {
        String[] want = {"0:00", "0:09", "0:59", "1:00", "2:05", "10:10", "62:05"};
        int[] secs = {0, 9, 59, 60, 125, 610, 3725};
        for (int i = 0; i < secs.length; i++) {
            // For example, 125 s is 125 / 60 = 2 minutes and 125 % 60 = 5 seconds, shown as 2:05;
            // 3725 s gives 62:05, with no hours.
            assertEquals(want[i], ResultAdapter.getFormattedTime(secs[i]));
        }
    }

    private static TournainmentActivity open() {
        TournainmentActivity ta = Robolectric.buildActivity(TournainmentActivity.class).setup().get();
        TestWorld.idle();
        TestWorld.laidOut(ta.findViewById(R.id.recyclerView));
        return ta;
    }

    private static String row(View v) {
        // Tournament rows put the time in the stars_player field, so this returns "name m:ss".
        return ((TextView) v.findViewById(R.id.name_player)).getText() + " "
                + ((TextView) v.findViewById(R.id.stars_player)).getText();
    }

    private static int[] shapeCells(Pole p) {
        // Cells whose original color is not white form the picture's shape; white cells are left
        // out of filling and of the checks.
        return java.util.stream.IntStream.range(0, p.pixels.length)
                .filter(i -> p.pixels[i].origColor != Color.WHITE).toArray();
    }


}
