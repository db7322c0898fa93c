/*
 * Shows an unlock dialog with a preview of the image named by imgHash and two choices, watching a
 * video or subscribing. Either click closes the dialog and passes the clicked view to the caller's
 * listener, which can tell the choices apart by view id.
 */
package com.talmelin.pixelart.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.ux.category.PreviewImageView;

public class DialogVipVideo implements View.OnClickListener {

    private Dialog dialog;
    private AlertDialog.Builder builder;
    private View.OnClickListener onClickListener;

    public DialogVipVideo(Activity activity, View.OnClickListener onClickListener, String imgHash, boolean hideVideo) {
        this.builder = new AlertDialog.Builder(activity);
        this.onClickListener = onClickListener;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_unlock, null);
        view.findViewById(R.id.du_video).setOnClickListener(this);
        view.findViewById(R.id.du_sub).setOnClickListener(this);
        // With hideVideo set, the video button is removed from the layout, leaving only the
        // subscribe option.
        if (hideVideo) {
            view.findViewById(R.id.du_video).setVisibility(View.GONE);
        }
        ((PreviewImageView) view.findViewById(R.id.du_image)).setImageId(imgHash, false);
        this.builder.setView(view);
    }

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
