/*
 * Builds and caches bitmaps for an image id. Source bytes come from FcSingle, and greyscale
 * previews are kept as PNG files in a "color" folder under the app's external files directory.
 * readPreviewFromId returns the cached preview if one exists; otherwise it makes one from the
 * source and saves it through savePreview. readPoleFromId reads the same cached file back and,
 * together with the source, builds a Pole. removePreview deletes the cached file, so the next
 * preview read rebuilds it.
 */
package com.talmelin.pixelart.lib.llib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.talmelin.pixelart.lib.fs.FcSingle;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    private final String LOG_TAG = "F_CASH";
    /**
     * Subfolder name shared by every read, write and delete, so all of them resolve to the same
     * file for a given id.
     */
    private final String FOLDER = "color";
    private Context context;

    public FileCache(Context context) {
        this.context = context;
    }

    /**
     * With full set to false, the cached preview file is tried first and returned if it decodes.
     * If it is missing or cannot be decoded, the source is read and turned into grey. With full
     * set to true, the decoded source is returned unchanged and nothing is cached.
     */
    public Bitmap readPreviewFromId(String id, boolean full) throws IOException {
        Bitmap x;
        if (!full) {
            try {
                FileInputStream fs = new FileInputStream(getAlbumStorageDir(FOLDER) + File.separator + id);
                if ((x = BitmapFactory.decodeStream(fs)) != null) {
                    fs.close();
                    return x;
                }
                fs.close();
            } catch (IOException ignored) {
            }
        }
        // Read errors from the source are not caught here; they propagate to the caller as
        // IOException.
        byte[] buff = FcSingle.getInst().readFile(id);
        x = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        int[] pixels = new int[x.getWidth() * x.getHeight()];
        x.getPixels(pixels, 0, x.getWidth(), 0, 0, x.getWidth(), x.getHeight());
        if (!full) {
            int grey = 0;
            for (int c = 0; c < pixels.length; c++) {
                // Weighted luminance using weights 77, 150 and 29, which sum to 256, so the shift
                // by 8 keeps the result in 0..255. Pure white gives 255*256>>>8 = 255, and pure
                // red gives 255*77>>>8 = 76.
                grey = (((pixels[c] >> 16) & 0x000000FF) * 77 + ((pixels[c] >> 8) & 0x000000FF) * 150 + (pixels[c] & 0x000000FF) * 29) >>> 8;
                // Pure black would give 0 and is stored as 10 instead, so the preview never
                // contains a grey of exactly 0.
                if (grey == 0) grey = 10;
                // Color.rgb sets alpha to fully opaque, so any transparency in the source is lost
                // in the preview.
                pixels[c] = Color.rgb(grey, grey, grey);
            }
            // A new mutable ARGB_8888 bitmap receives the grey pixels; the decoded source bitmap
            // is not modified.
            x = Bitmap.createBitmap(x.getWidth(), x.getHeight(), Bitmap.Config.ARGB_8888);
            x.setPixels(pixels, 0, x.getWidth(), 0, 0, x.getWidth(), x.getHeight());
            // Saving here means the next non-full call for this id is served from the cached file.
            savePreview(x, id);
        }
        return x;
    }

    public void removePreview(String id) {
        try {
            File f = new File(getAlbumStorageDir(FOLDER) + File.separator + id);
            // The boolean returned by delete is ignored, so a missing file is not an error.
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the source bytes cannot be read. A missing or unreadable cached
     * preview just leaves x null.
     */
    public Pole readPoleFromId(String id) {
        Bitmap x = null;
        try {
            // Errors opening the cached file are swallowed, so x stays null and the else branch
            // below runs.
            FileInputStream fs = new FileInputStream(getAlbumStorageDir(FOLDER) + File.separator + id);
            x = BitmapFactory.decodeStream(fs);
            try {
                fs.close();
            } catch (IOException ignored) {
            }
        } catch (IOException ignored) {
        }
        Bitmap source;
        try {
            byte[] buff = FcSingle.getInst().readFile(id);
            source = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Pole pole = new Pole(source);
        // With a cached preview, the Pole is rebuilt from it via calcRestore; without one,
        // calcPreview is used.
        if (x != null) {
            pole.calcRestore(x);
        } else {
            pole.calcPreview();
        }
        return pole;
    }

    public void savePreview(Bitmap image, String id) {
        File newfile = new File(getAlbumStorageDir(FOLDER) + File.separator + id);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(newfile);
            // PNG is lossless, so the quality argument of 100 has no effect. Only
            // FileNotFoundException is caught; the stream is closed in finally.
            image.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) fout.close();
            } catch (IOException ignored) {
            }
        }
    }

    private File getAlbumStorageDir(String albumName) {
        // getExternalFilesDir(null) is the app-specific external directory, and the album folder
        // is created on first use.
        File file = new File(context.getExternalFilesDir(null), albumName);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            // A failed mkdirs is only logged, and the path is still returned, so later file
            // operations on it may fail.
            if (!ret) {
                Log.e(LOG_TAG, "Директория не создана");
            }
        }
        return file;
    }


}
