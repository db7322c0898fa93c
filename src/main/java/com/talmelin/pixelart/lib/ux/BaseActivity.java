/*
 * Opens the app's private SharedPreferences in onCreate and wraps them in helpers for subclasses:
 * reading stored flags and strings, resolving a stored int as a string resource, debug logging,
 * and opening a link in a viewer activity.
 */
package com.talmelin.pixelart.lib.ux;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.talmelin.pixelart.lib.Sp;

public abstract class BaseActivity extends AppCompatActivity {
    private final String TAG = "lol";
    public SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(Sp.SP_KEY, MODE_PRIVATE);
    }

    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * The preference holds a string resource ID stored as an int, and getResources turns it into
     * text. sp is only set in onCreate, so these helpers need onCreate to have run first.
     */
    public String getSpString(String id) {
        return getResources().getString(sp.getInt(id, 0));
    }
    public String getSpStringSt(String id) {
        return sp.getString(id, "");
    }

    public void log(String log) {
        Log.d(TAG, log);
    }

    @Deprecated
    public boolean isSubscription() {
        return false;
    }

    public boolean isPayPiv(String id) {
        return sp.getBoolean(id, false);
    }

    public void showLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(intent);
    }
}
