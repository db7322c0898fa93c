/*
 * Shows a rate-the-app prompt as a dialog fragment built on the activity given to setActivity, so
 * setActivity must run before the dialog is created. Agreeing stores -1 under the rate-step key
 * and opens the app's store page, while declining only closes the dialog.
 */
package com.talmelin.pixelart.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;

public class DialogPreRating extends DialogFragment {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_text)
                .setPositiveButton(R.string.rate_yes, (dialog, which) -> {
                    // -1 turns the prompt off for good.
                    activity.getSharedPreferences(Sp.SP_KEY, Context.MODE_PRIVATE).edit()
                            .putInt(Sp.SP_STEP_RATE, -1).commit();
                    // commit writes synchronously before this launch, so the -1 is already saved
                    // even if starting the market URI throws.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                })
                .setNegativeButton(R.string.rate_no, null)
                .create();
    }
}
