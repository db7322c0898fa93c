/*
 * Draws a filled, anti-aliased dot centred over the image view's own content. The dot starts
 * black, and setColor changes its colour and redraws it.
 */
package com.talmelin.pixelart.lib.ux.color.deprecated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The pen button: a dot in the pen's colour, black while the pen is off.
 */
public class PenView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius depends on height only, so in a view 80 high and 120 wide the dot has radius
        // 20 whatever the width.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getHeight() / 4f, paint);
    }
}
