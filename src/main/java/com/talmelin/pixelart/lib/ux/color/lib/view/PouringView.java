/*
 * Image button for the fill tool that draws the user's remaining fill count over its image. The
 * count is read once from AuthManager.getUser() during construction and can later be replaced
 * through setTotal. The count is drawn green while the button is active, white otherwise, and is
 * hidden when the tool is free.
 */
package com.talmelin.pixelart.lib.ux.color.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmelin.pixelart.lib.auth.AuthManager;

public class PouringView extends ImageView implements IBtView {
    
    private Paint mPaint;
    private Context context;
    private boolean isActive = false;
    private int total;
    private boolean isfree = false;

    public PouringView(Context context) {
        super(context);
        mPaint = new Paint();
        init(context);
    }

    public PouringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init(context);
    }
    
    public PouringView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        this.total = AuthManager.getUser().getFillCount();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(24);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            
        float width = canvas.getWidth();
        float height = canvas.getHeight();

        // Centres the text horizontally by subtracting half its measured width; adding 12, half
        // the 24 text size, roughly centres the digits vertically.
        int textWidth = (int)width / 2 - ((int)mPaint.measureText(Integer.toString(this.total)) / 2);
        int textHeight = (int)height / 2 + 12;

        if(isActive) {
            mPaint.setColor(Color.GREEN);
        } else {
            mPaint.setColor(Color.WHITE);
        }
        if(!isfree) {
            canvas.drawText(Integer.toString(this.total), textWidth, textHeight, mPaint);
        }
    }

    public void setActive(boolean active) {
        this.isActive = active;
        invalidate();
    }
    
    public void setTotal(int total) {
        // Negative counts are shown as 0; there is no invalidate, so the change appears at the
        // next redraw.
        this.total = total < 0 ? 0 : total;
    }
    
    public boolean isActive() {
        return isActive;
    }

    public void setIsFree(boolean free){
        this.isfree = free;
    }

    @Override
    public void setFix(Boolean fix) {

    }

    @Override
    public int getColor(){
        // Returns the fixed value -2 instead of a palette colour.
        return -2;
    }

    @Override
    public Boolean isFix() {
        // Returns null rather than a Boolean value, and unboxing it throws a NullPointerException.
        return null;
    }
}
