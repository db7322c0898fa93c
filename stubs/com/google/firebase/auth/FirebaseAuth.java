// Stand-in for Firebase Auth: FirebaseAuth (signs in locally from the Google ID token).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.Base64;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The user comes straight from the token's payload with no server check, in an already
     * finished task; real sign-in verifies the credential remotely.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(credential.idToken.split("\\.")[1]), "UTF-8");
            JSONObject o = new JSONObject(payload);
            FirebaseUser user = new FirebaseUser(o.getString("sub"), o.optString("email", null), o.optString("name", null));
            currentUser = user;
            return Tasks.forResult(() -> user);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
