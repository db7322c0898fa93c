/*
 * Exercises AuthActivity's sign-in. Clicking sign-in starts the sign-in activity, and the test
 * feeds back a result built by hand. The activity then writes or loads Users/<uid> and opens
 * CategoryActivity. reset runs before and after every test: it signs out, clears AuthManager's
 * user and restores the pixelart.ping system property, which some tests change to make the online
 * check fail or stall. TestWorld.await polls for results that arrive asynchronously.
 */
package com.talmelin.pixelart.lib.ux.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.TestWorld;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.ux.category.CategoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * The token has three dot-separated parts, and the middle one is URL-safe, unpadded Base64
     * JSON. Its sub value uid-9 is the key the tests expect under Users/, and its email and name
     * become the stored mail and name.
     */
    private static final String TOKEN = "h." + Base64.encodeToString(
            "{\"sub\":\"uid-9\",\"email\":\"a@b.c\",\"name\":\"Ann\"}".getBytes(),
            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s";

    /**
     * The property is captured once, when the class loads, so reset can put back whatever value
     * the test run started with.
     */
    private static final String PING = System.getProperty("pixelart.ping");

    @Before
    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        TestWorld.signedInUser(0, 0);
        AuthManager.setUser(null);
        // System.setProperty rejects a null value, so an absent property has to be cleared
        // instead.
        if (PING == null) System.clearProperty("pixelart.ping");
        else System.setProperty("pixelart.ping", PING);
    }

    private static AuthActivity open() {
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestWorld.idle();
        return a;
    }

    private static int progress(Activity a) {
        return a.findViewById(R.id.progress_layout).getVisibility();
    }

    // Clicks sign-in and plays Google's answer, with the account when the status is success; returns the intent the button started.
    private static Intent signIn(AuthActivity a, int result, Status status) {
        a.findViewById(R.id.sign_in).performClick();
        // The progress shows as soon as sign-in is clicked, before any answer arrives.
        assertEquals(View.VISIBLE, progress(a));
        Intent google = shadowOf(a).getNextStartedActivity();
        assertTrue(google.getComponent().getClassName().endsWith("SignInHubActivity"));
        // The status always goes into the result; the account is attached only for a success
        // status.
        Intent data = new Intent().putExtra("googleSignInStatus", status);
        if (status.isSuccess()) {
            data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("9", TOKEN, "a@b.c", "Ann",
                    null, null, null, 0L, "o", Collections.emptySet()));
        }
        // Delivers the built result as if the sign-in activity had returned it.
        shadowOf(a).receiveResult(google, result, data);
        TestWorld.idle();
        return google;
    }

    // A new player's Google sign-in creates Users/<uid> and opens the level list.
    @Test
    public void newUserSignsInAndReachesLevels() throws Exception {
        AuthActivity a = open();
        assertEquals(View.GONE, progress(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        signIn(a, Activity.RESULT_OK, Status.RESULT_SUCCESS);
        // Sign-in finishes asynchronously, so the test waits until the next screen has been
        // started.
        TestWorld.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        User u = TestWorld.read("Users/uid-9", User.class);
        assertEquals("Ann", u.getName());
        assertEquals("a@b.c", u.getMail());
        assertNotNull(u.getRegistryTime());
        // A fresh record gets the plain user type, one ticket and 20 fills.
        assertEquals(User.TYPE_USER, u.getUserType());
        assertEquals(1, u.getTicketCount());
        assertEquals(20, u.getFillCount());
        assertEquals("uid-9", AuthManager.getUser().getId());
        assertEquals(CategoryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // A player signed in earlier skips the button: the stored record is loaded, not replaced.
    @Test
    public void returningUserIsLoaded() throws Exception {
        // Signing in before the screen opens makes the activity take the returning-user path
        // without any click.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(TOKEN, null));
        User old = new User();
        old.setId("uid-9");
        old.setName("Old");
        old.setStarCount(7);
        // The seeded record has a name and 7 stars; it must load as stored, with only
        // lastEnterTime added.
        FirebaseDatabase.getInstance().getReference("Users/uid-9").setValue(old);
        AuthActivity a = open();
        TestWorld.await(() -> AuthManager.getUser() != null);
        assertEquals("Old", AuthManager.getUser().getName());
        assertEquals(7, TestWorld.read("Users/uid-9", User.class).getStarCount());
        assertNotNull(TestWorld.read("Users/uid-9/lastEnterTime", String.class));
        assertEquals(CategoryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // A cancelled sign-in hides the progress; the privacy button opens the policy in a browser.
    @Test
    public void cancelAndPrivacyPolicy() {
        AuthActivity a = open();
        // A cancelled result code hides the progress and leaves nobody signed in, even though the
        // status says success.
        signIn(a, Activity.RESULT_CANCELED, Status.RESULT_SUCCESS);
        assertEquals(View.GONE, progress(a));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for the policy view intent so the privacy click has something to
        // resolve; the click must start an intent with the same Uri.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        a.findViewById(R.id.privacy_policy).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(web.getData(), next.getData());
    }

    // Offline (the ping fails): sign-in stops with the progress shown and writes no user.
    @Test
    public void offlineSignInStops() throws Exception {
        // A command path that does not exist makes the online check fail.
        System.setProperty("pixelart.ping", "/no/such/ping-command");
        AuthActivity a = open();
        signIn(a, Activity.RESULT_OK, Status.RESULT_SUCCESS);
        TestWorld.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // On failure the progress stays visible, and only a toast appears: nothing is written and
        // nothing is started.
        assertEquals(View.VISIBLE, progress(a));
        assertNull(TestWorld.read("Users/uid-9", User.class));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // A slow network: the online check does not hold up the screen; sign-in goes on once it answers.
    @Test
    public void slowOnlineCheckDoesNotBlock() throws Exception {
        // The check now takes about a second. signIn must still return in under a second, so the
        // check runs off the main thread, and the next screen still opens afterwards.
        System.setProperty("pixelart.ping", "sleep 1");
        AuthActivity a = open();
        long start = System.currentTimeMillis();
        signIn(a, Activity.RESULT_OK, Status.RESULT_SUCCESS);
        assertTrue(System.currentTimeMillis() - start < 1000);
        TestWorld.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(CategoryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Google answers with an error: the progress is hidden and the error shown.
    @Test
    public void googleErrorHidesProgress() {
        AuthActivity a = open();
        // An error status with an OK result code hides the progress and shows the auth error
        // toast.
        signIn(a, Activity.RESULT_OK, new Status(CommonStatusCodes.NETWORK_ERROR));
        assertEquals(View.GONE, progress(a));
        assertEquals(a.getString(R.string.auth_activity_toast_1), ShadowToast.getTextOfLatestToast());
    }
}
