/*
 * Shows a banner dialog whose image comes from a BannerApp resource. Tapping close only dismisses
 * it. Tapping the image dismisses it, opens the banner's URL in a viewer app and stores
 * SP_BANNER_OFF as true in the app's private preferences. show must run before any click or hide,
 * since the dialog is only built there.
 */
package com.talmelin.pixelart.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.dto.BannerApp;

public class DialogBanner implements View.OnClickListener {

    private Activity activity;
    private Dialog dialog;
    private AlertDialog.Builder builder;
    private View.OnClickListener onClickListener;
    private BannerApp bannerApp;

    public DialogBanner(Activity activity, BannerApp bannerApp) {
        this.activity = activity;
        this.bannerApp = bannerApp;

        this.builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_banner, null);
        // Both the close button and the image route to this object's onClick, which tells them
        // apart by view id.
        view.findViewById(R.id.banner_close).setOnClickListener(this);
        view.findViewById(R.id.banner_img_id).setOnClickListener(this);
        ImageView imageView = view.findViewById(R.id.banner_img_id);
        imageView.setImageResource(bannerApp.getImageId());

        this.builder.setView(view);
    }

    public void show() {
        this.dialog = this.builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        hide();

        if (view.getId() == R.id.banner_img_id) {
            // getUrlId is a string resource id, resolved here to the URL text.
            String url = activity.getResources().getString(bannerApp.getUrlId());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            SharedPreferences.Editor editor = activity.getSharedPreferences(Sp.SP_KEY, Context.MODE_PRIVATE).edit();
            editor.putBoolean(Sp.SP_BANNER_OFF, true);
            editor.apply();
            editor.commit();
        }
    }

    public void hide() {
        this.dialog.cancel();
    }

}
