/*
 * Wraps an alert dialog built from the pouring layout, whose three buttons all report to this
 * class's onClick. Each click cancels the dialog and then passes the clicked view to the caller's
 * listener, which can tell the buttons apart from that view.
 */
package com.talmelin.pixelart.lib.ux.color.deprecated;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.talmelin.pixelart.lib.R;

public class PouringDialog implements View.OnClickListener {

    private Dialog dialog;
    private AlertDialog.Builder builder;
    private View.OnClickListener onClickListener;

    public PouringDialog(Activity activity, View.OnClickListener onClickListener) {
        this.builder = new AlertDialog.Builder(activity);
        this.onClickListener = onClickListener;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_pouring, null);
        view.findViewById(R.id.pour_video).setOnClickListener(this);
        view.findViewById(R.id.pour_sub).setOnClickListener(this);
        view.findViewById(R.id.pour_close).setOnClickListener(this);
        this.builder.setView(view);
    }

    public void show() {
        // A new dialog is created on each show, and onClick cancels only the latest one. show must
        // have run before any click, or dialog is still null.
        this.dialog = this.builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        onClickListener.onClick(view);
    }
}
