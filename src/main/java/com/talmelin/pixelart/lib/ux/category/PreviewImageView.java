/*
 * Provides an image view that loads a preview bitmap from FileCache by image id and colour flag;
 * every constructor stores the context that setImageId later needs to build its FileCache.
 */
package com.talmelin.pixelart.lib.ux.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.talmelin.pixelart.lib.llib.FileCache;

import java.io.IOException;

/**
 * ImageView that shows a cached preview, looked up by image id through FileCache.
 */
public class PreviewImageView extends AppCompatImageView {
    private Context context;

    public PreviewImageView(Context context) {
        super(context);
        init(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * On an IOException or NullPointerException the trace is printed and the view keeps whatever
     * it showed before. CENTER_CROP is set in every case, so the preview fills the view and is
     * trimmed at the edges.
     */
    public void setImageId(String imageId, boolean isColor) {
        FileCache fileCache = new FileCache(context);
        Bitmap bitmap;
        try {
            bitmap = fileCache.readPreviewFromId(imageId, isColor);
            setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
