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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private static final String TOKEN = "h." + Base64.encodeToString(
            "{\"sub\":\"uid-9\",\"email\":\"a@b.c\",\"name\":\"Ann\"}".getBytes(),
            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s";

    @Before
    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        TestWorld.signedInUser(0, 0);
        AuthManager.setUser(null);
    }

    private static AuthActivity open() {
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestWorld.idle();
        return a;
    }

    private static int progress(Activity a) {
        return a.findViewById(R.id.progress_layout).getVisibility();
    }

    // Clicks sign-in and plays Google's answer; returns the intent the button started.
    private static Intent signIn(AuthActivity a, int result) {
        a.findViewById(R.id.sign_in).performClick();
        assertEquals(View.VISIBLE, progress(a));
        Intent google = shadowOf(a).getNextStartedActivity();
        assertTrue(google.getComponent().getClassName().endsWith("SignInHubActivity"));
        Intent data = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa("9", TOKEN, "a@b.c", "Ann",
                        null, null, null, 0L, "o", Collections.emptySet()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(a).receiveResult(google, result, data);
        TestWorld.idle();
        return google;
    }

    // Job 2: a new player's Google sign-in creates Users/<uid> and opens the level list.
    @Test
    public void newUserSignsInAndReachesLevels() {
        AuthActivity a = open();
        assertEquals(View.GONE, progress(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        signIn(a, Activity.RESULT_OK);
        User u = TestWorld.read("Users/uid-9", User.class);
        assertEquals("Ann", u.getName());
        assertEquals("a@b.c", u.getMail());
        assertNotNull(u.getRegistryTime());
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
    public void returningUserIsLoaded() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(TOKEN, null));
        User old = new User();
        old.setId("uid-9");
        old.setName("Old");
        old.setStarCount(7);
        FirebaseDatabase.getInstance().getReference("Users/uid-9").setValue(old);
        AuthActivity a = open();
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
        signIn(a, Activity.RESULT_CANCELED);
        assertEquals(View.GONE, progress(a));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        a.findViewById(R.id.privacy_policy).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(web.getData(), next.getData());
    }

    // Offline (the ping fails): sign-in stops with the progress shown and writes no user.
    @Test
    public void offlineSignInStops() {
        String ping = System.getProperty("pixelart.ping");
        System.setProperty("pixelart.ping", "/no/such/ping-command");
        try {
            AuthActivity a = open();
            signIn(a, Activity.RESULT_OK);
            assertEquals(View.VISIBLE, progress(a));
            assertNull(TestWorld.read("Users/uid-9", User.class));
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            if (ping == null) System.clearProperty("pixelart.ping");
            else System.setProperty("pixelart.ping", ping);
        }
    }
}
