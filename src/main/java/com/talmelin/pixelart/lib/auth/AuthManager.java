/*
 * Signs a user in with a Google account, trades its ID token for a Firebase credential, and then
 * loads or creates the user's record under Users in the Firebase Realtime Database. A caller
 * builds the manager with an activity and sets an IAuthEvents listener. It calls initAuth once and
 * startAuth to open the Google picker, and the activity must pass its onActivityResult through to
 * this class. The result flows through firebaseAuthWithGoogle and getUserFromDatabase. These store
 * the loaded User in a static field shared by every instance and report each stage through the
 * listener. Network checks spawn a ping process on a background thread.
 */
package com.talmelin.pixelart.lib.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.talmelin.pixelart.lib.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AuthManager {

    /**
     * The activity that hosts the sign-in intent, supplies string resources and scopes the
     * Firebase completion listener.
     */
    private Activity context;
    /**
     * Null until initGoogleAuth runs; startSignInIntent dereferences it, so initAuth must be
     * called before startAuth.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Optional listener; every callback site checks it for null, so events are simply dropped if
     * it is never set.
     */
    private IAuthEvents events;

    /**
     * Static, so the most recently loaded or created User is visible to all code and outlives the
     * manager instance that filled it.
     */
    public static User user;

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        AuthManager.user = user;
    }

    public AuthManager(Activity context) {
        this.context = context;
    }

    public void setEvents(IAuthEvents events) {
        this.events = events;
    }

    /**
     * request code to start Auth Intent
     */
    public static final int GOOGLE_SIGN_REQUEST = 101;


    /**
     * Builds a client that asks for an ID token for the web client id in resources plus the email;
     * that ID token is what firebaseAuthWithGoogle turns into a Firebase credential.
     */
    private void initGoogleAuth() {
        Log.v("AuthManager", "initGoogleAuth");

        Resources res = context.getResources();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(res.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.v("MainActivity", "firebaseAuthWithGoogle");

        // isOnline blocks until the ping process exits, so it runs on its own thread and the rest
        // goes on on the UI thread. When offline this returns with only a toast and fires no
        // IAuthEvents callback.
        new Thread(() -> {
            boolean online = isOnline();
            context.runOnUiThread(() -> {
                if (!online) {
                    Toast.makeText(context, "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                FirebaseAuth mAuth = FirebaseAuth.getInstance();

                AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

                // The listener is scoped to the activity. A successful sign-in continues; a failure
                // fires onAuthError.
                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(context, task -> {
                            if (task.isSuccessful()) {
                                getUserFromDatabase(mAuth.getCurrentUser(), true);
                            } else if (events != null) {
                                events.onAuthError(String.valueOf(task.getException()));
                            }
                        });
            });
        }).start();
    }

    /**
     * Builds a fresh record from the Firebase user, with registry time and last enter time set to
     * the same timestamp and type TYPE_USER, while the counters keep the User field defaults. The
     * database write is not awaited; the User is returned at once.
     */
    private User createUserInDatabase(FirebaseUser fbUser, boolean newUser) {
        User us = new User();

        us.setRegistryTime(TimeManager.getCurrentTimeString());
        us.setMail(fbUser.getEmail());
        us.setLastEnterTime(us.getRegistryTime());
        us.setId(fbUser.getUid());
        us.setGMT(timeZone());
        us.setUserType(User.TYPE_USER);
        // A null or empty display name becomes "quest" followed by the current millisecond count.
        us.setName((fbUser.getDisplayName() == null || fbUser.getDisplayName().length() == 0) ? "quest" + System.currentTimeMillis() : fbUser.getDisplayName());

        FirebaseDatabase.getInstance().getReference("Users")
                .child(fbUser.getUid())
                .setValue(us);

        return us;
    }

    /**
     * Call once after construction: it creates the Google client, then either loads the user
     * already signed in to Firebase or fires onUserNonAuth.
     */
    public void initAuth() {
        initGoogleAuth();
        checkUserAuth();
    }

    /**
     * onStartAuth fires before the picker opens; the outcome arrives later through
     * onActivityResult.
     */
    public void startAuth() {

        if (events != null){
            events.onStartAuth();
        }

        startSignInIntent();
    }

    /**
     * A Firebase session kept from an earlier run goes straight to loading data, without opening
     * the Google picker.
     */
    private void checkUserAuth() {
        if (isUserAuthed()) {
            getUserFromDatabase(getFirebaseUser(), false);
        } else if (events != null) {
            events.onUserNonAuth();
        }
    }

    /**
     * onStartLoadingUserData fires before the online check, so when offline the caller gets no
     * later completion event. The check runs on its own thread; the read's callbacks come on the
     * UI thread.
     */
    private void getUserFromDatabase(final FirebaseUser fbUser, boolean createIfNeed) {

        if (events != null){
            events.onStartLoadingUserData();
        }

        new Thread(() -> {
            if (!isOnline()) {
                return;
            }

            // A single read of Users/<uid>, started from the background thread once the online
            // check passes.
            FirebaseDatabase.getInstance().getReference("Users").child(fbUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User us = dataSnapshot.getValue(User.class);

                    // Existing record: only lastEnterTime is updated in the database, so the User
                    // passed to onAuthCompleted still holds the value read before that write.
                    if (us != null) {
                        setUser(us);

                        FirebaseDatabase.getInstance().getReference("Users")
                                .child(fbUser.getUid())
                                .child("lastEnterTime")
                                .setValue(TimeManager.getCurrentTimeString());

                    } else {
                        // No record under this uid: a default record is built, written and used as
                        // the current user.
                        us = createUserInDatabase(fbUser, createIfNeed);
                        setUser(us);
                    }
                    if (events != null) {
                        events.onAuthCompleted(us);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    if (events != null) {
                        events.onAuthError(String.valueOf(error));
                    }
                }
            });
        }).start();
    }

    /**
     * The request code GOOGLE_SIGN_REQUEST is what lets onActivityResult pick this result out from
     * others.
     */
    private void startSignInIntent() {
        context.startActivityForResult(this.mGoogleSignInClient.getSignInIntent(), GOOGLE_SIGN_REQUEST);
    }

    /**
     * Other request codes are ignored. A non-OK result fires onAuthCanceled, and an ApiException
     * fires onAuthError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v("MainActivity", "onActivityResult");
        if (requestCode == GOOGLE_SIGN_REQUEST) {

            if (resultCode == Activity.RESULT_OK) {
                Log.v("MainActivity", "resultOk");

                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    // getResult throws ApiException when Google sign-in failed even though the
                    // activity returned RESULT_OK.
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    firebaseAuthWithGoogle(account);

                } catch (ApiException e) {
                    Log.v("MainActivity", "onError");
                    e.printStackTrace();
                    if (events != null) {
                        events.onAuthError(e.getMessage());
                    }
                }
            } else {
                if (events != null){
                    events.onAuthCanceled();
                }
            }
        }
    }

    public boolean isUserAuthed() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }



    private FirebaseUser getFirebaseUser(){
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Returns the device's UTC offset with a colon. The formatter uses the default time zone, not
     * the calendar's GMT zone, so the output is the local offset.
     */
    public static String timeZone() {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(calendar.getTime());
        // Splits the five-character offset into sign plus hours and minutes, e.g. +0530 becomes
        // +05:30.
        return localTime.substring(0, 3) + ":" + localTime.substring(3, 5);
    }

    /**
     * Blocks the calling thread until the process exits, so callers run it off the UI thread. The
     * command comes from the pixelart.ping system property or falls back to a one-packet ping.
     * Exit status 0 means online, and any IO failure or interrupt counts as offline.
     */
    public static boolean isOnline() {

        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec(System.getProperty("pixelart.ping", "/system/bin/ping -c 1 8.8.8.8"));
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Recreates the Google client first, so sign-out works even if initAuth never ran on this
     * instance, then signs out of both Google and Firebase. The static user field is left
     * unchanged.
     */
    public void signOut(){
        initGoogleAuth();
        mGoogleSignInClient.signOut();
        FirebaseAuth.getInstance().signOut();
    }

}
