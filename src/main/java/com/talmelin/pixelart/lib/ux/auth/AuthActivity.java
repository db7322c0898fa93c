/*
 * Sign-in screen that drives AuthManager and reacts to its IAuthEvents callbacks. onCreate wires
 * the buttons, creates the manager, registers this activity as its listener and starts initAuth.
 * The manager then reports start, loading, success, cancel, no-user or error, and the activity
 * shows or hides a progress overlay to match. On success the user is stored as the static current
 * user, CategoryActivity starts and this screen finishes. Google sign-in results come back through
 * onActivityResult and are handed to the manager.
 */
package com.talmelin.pixelart.lib.ux.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.IAuthEvents;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.ux.category.CategoryActivity;

public class AuthActivity extends AppCompatActivity implements IAuthEvents {

    private final String TAG = "AuthActivity";
    private AuthManager authManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initInterface();
        authManager = new AuthManager(this);

        // The listener is registered before initAuth so any callback that initAuth triggers has
        // somewhere to go.
        authManager.setEvents(this);
        authManager.initAuth();
    }

    private void initInterface() {
        //register button
        initGoogleAuthButton();
        openPrivacyPolitics();
    }

    private void initGoogleAuthButton() {
        ConstraintLayout button = findViewById(R.id.sign_in);
        button.setOnClickListener(view -> {
            // Sign-in is only started once a manager exists.
            if (authManager != null) {
                authManager.startAuth();
            }
        });
    }

    private void openPrivacyPolitics(){
        ConstraintLayout button = findViewById(R.id.privacy_policy);
        button.setOnClickListener(view -> {
            Uri webpage = Uri.parse("https://policy.example/privacy.html");
            Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, webpage);
            // resolveActivity returns null when no installed app can view the page. The tap then
            // does nothing instead of startActivity throwing ActivityNotFoundException.
            if (defaultBrowser.resolveActivity(getPackageManager()) != null) {
                startActivity(defaultBrowser);
            }
        });
    }

    @Override
    public void onStartAuth() {
        showProgress();
    }

    @Override
    public void onStartLoadingUserData() {
        showProgress();
    }

    @Override
    public void onAuthCompleted(User user) {
        // Stored before the next screen starts so that CategoryActivity can read it through
        // AuthManager.getUser().
        AuthManager.setUser(user);
        hideProgress();
        startActivity(new Intent(this, CategoryActivity.class));
        // Finishing removes the sign-in screen from the back stack, so pressing back from
        // categories does not return here.
        finish();
    }

    @Override
    public void onAuthCanceled() {
        Log.v(TAG, "onAuthCanceled");
        hideProgress();
    }

    @Override
    public void onUserNonAuth() {
        hideProgress();
    }

    @Override
    public void onAuthError(String errorMessage) {
        hideProgress();
        // The manager's errorMessage is not shown; the user sees a fixed string resource instead.
        Toast.makeText(this, R.string.auth_activity_toast_1, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request code is handed to the manager; other results stop at the
        // superclass.
        if (requestCode == AuthManager.GOOGLE_SIGN_REQUEST) {
            authManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showProgress(){
        ConstraintLayout progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        ConstraintLayout progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
    }

}
