/*
 * Shows an enlarged preview of a saved image and lets the user send it to other apps. onCreate
 * reads the preview from FileCache, scales it up by a whole factor and keeps the result in bitmap.
 * The share button writes that bitmap as a PNG into the app cache and hands a FileProvider content
 * URI to the system chooser. Each resume also steps a stored counter that decides when the rating
 * dialog appears.
 */
package com.talmelin.pixelart.lib.ux.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.dialog.DialogPreRating;
import com.talmelin.pixelart.lib.llib.FileCache;
import com.talmelin.pixelart.lib.ux.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    public static final String EX_IMAGE_ID = "ex image id";
    public static final String EX_IMAGE_NAME = "ex image name";
    public static final String NEED_TO_REMOVE_PREVIEW = "ex type";
    private String imgId;
    private String imgName;

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Bundle extras = getIntent().getExtras();
        imgId = extras.getString(EX_IMAGE_ID);
        imgName = extras.getString(EX_IMAGE_NAME);

        findViewById(R.id.receive).setOnClickListener((view)->{finish();});

        FileCache fileCache = new FileCache(this);
        try {
            Bitmap bitmapSrc = fileCache.readPreviewFromId(imgId, false);
            // Whole-number scale factor so small previews grow toward 600 px without smoothing: a
            // 32 px wide image gets n = 600 / 32 = 18 and becomes 576 px, and images 600 px or
            // wider keep n = 1.
            int n = 1;
            if(bitmapSrc.getWidth() < 600) n = 600 / bitmapSrc.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmapSrc, bitmapSrc.getWidth()*n, bitmapSrc.getHeight()*n, false);
            ((ImageView)findViewById(R.id.share_img)).setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Boolean needToRemove = extras.getBoolean(NEED_TO_REMOVE_PREVIEW, false);
        // Runs only after the preview has been read into memory, so the shown and shared bitmap no
        // longer depends on the cached file.
        if(needToRemove) fileCache.removePreview(imgId);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Without a readable preview there is nothing to share.
        if (id == R.id.share_bt_share && bitmap != null) {
            // saveInCache must run first, because shareImage builds its URI for the file written
            // there, cache/images/image.png, which each share overwrites.
            saveInCache();
            shareImage();
        }
    }

    private void saveInCache(){
        try {
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void shareImage() {
        String authority = getPackageName();
        File file = new File(new File(getCacheDir(), "images"), "image.png");
        // The package name is used as the FileProvider authority; getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers this path.
        Uri uri = FileProvider.getUriForFile(this, authority, file);
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.soc_msg), authority));
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_intent_title)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rate();
    }

    /**
     * SP_STEP_RATE counts resumes until the rating dialog: -1 turns it off, a positive value is
     * decremented, and 0 shows the dialog and resets to 3. Starting from 0, the dialog shows on
     * the first resume, the counter then goes 3, 2, 1, 0, and it shows again on the fifth.
     */
    private void rate() {
        int step = getSp().getInt(Sp.SP_STEP_RATE, 0);
        if(step == -1) return;
        if(step > 0){
            step--;
            getSp().edit().putInt(Sp.SP_STEP_RATE, step).commit();
        } else {
            step = 3;
            getSp().edit().putInt(Sp.SP_STEP_RATE, step).commit();
            DialogPreRating dialogPreRating = new DialogPreRating();
            dialogPreRating.setActivity(this);
            dialogPreRating.show(getSupportFragmentManager(), "Rate");
        }
    }
}
