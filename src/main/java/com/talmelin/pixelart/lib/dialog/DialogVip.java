/*
 * Wraps an AlertDialog built from the VIP layout with one pay button; pressing it closes the
 * dialog and forwards the click to the caller's listener.
 */
package com.talmelin.pixelart.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.talmelin.pixelart.lib.R;

public class DialogVip implements View.OnClickListener {

    private Dialog dialog;
    private AlertDialog.Builder builder;
    private View.OnClickListener onClickListener;

    public DialogVip(Activity activity, View.OnClickListener onClickListener) {
        this.builder = new AlertDialog.Builder(activity);
        this.onClickListener = onClickListener;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_vip, null);
        view.findViewById(R.id.pay_p).setOnClickListener(this);
        this.builder.setView(view);
    }

    /**
     * Builds a new dialog on each call and keeps only the latest one in the dialog field, which
     * hide cancels.
     */
    public void show() {
        this.dialog = this.builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        hide();
        onClickListener.onClick(view);
    }

    public void hide() {
        this.dialog.cancel();
    }

}
