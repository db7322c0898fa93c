/*
 * Draws one palette button: a circle of the palette colour on a light-grey square, with the
 * colour's number in the centre, or an X when the button is fixed or has no number. The radius is
 * a third of the view height. An active button gets a black circle four pixels larger drawn behind
 * it. setVal chooses black or white text from the colour's brightness so that the number stays
 * readable.
 */
package com.talmelin.pixelart.lib.ux.color.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircleView extends View implements IBtView {
    
    private Paint paintA;
    private Paint paintB;
    private Paint paintText;
    private Integer num;
    private int color;
    private boolean active;
    private int textColor;
    private boolean fix;

    public ColorCircleView(Context context) {      
        super(context);
        init();
    }
    
    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);        
        init();
    }
    
    public ColorCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        init();
    }
    
    private void init() {
        active = false;
        num = 0;
        color = Color.YELLOW;
        textColor = Color.BLACK;
        
        paintA = new Paint();
        paintA.setAntiAlias(true);
        paintA.setColor(Color.BLACK);
        paintA.setStyle(Paint.Style.FILL);
        
        paintB = new Paint();
        paintB.setAntiAlias(true);
        paintB.setStyle(Paint.Style.FILL);
        
        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);

        fix = false;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        
        canvas.drawColor(Color.parseColor("#FFE0E0E0"));

        float width  = getWidth();
        float height = getHeight();
        
        float centreX = width / 2;
        float centreY = height / 2;
        float radius = height / 3;

        if(active) {
            canvas.drawCircle(centreX, centreY, radius + 4, paintA);
        }

        paintB.setColor(color);
        paintText.setColor(textColor);
        canvas.drawCircle(centreX, centreY, radius, paintB);
        // The text size equals the radius, and the baseline sits radius/3 below the centre so the
        // digits look vertically centred.
        paintText.setTextSize(radius);
        if(num != null && !fix)
            canvas.drawText(Integer.toString(num),centreX, (centreY) + (radius / 3), paintText);
        else
            canvas.drawText("X",centreX, (centreY) + (radius / 3), paintText);
    }
    
    /**
     * Does not call invalidate, so the caller must redraw the view after changing the value.
     */
    public void setVal(Integer num, int color) {
        this.num = num;
        this.color = color;
        // Uses the same luma as Pole.calcImage: the default yellow gives 226 and black text, while
        // pure blue gives 255*29 >> 8 = 28 and white text.
        int bwc = ((color>>16 & 0xFF) * 77
                + (color>>8 & 0xFF) * 150
                + (color   & 0xFF) *  29) >>> 8;
        if(bwc > 40)
            this.textColor = Color.BLACK;
        else
            this.textColor = Color.WHITE;

    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public Integer getNum(){
        return num;
    }

    @Override
    public int getColor(){
        return color;
    }

    @Override
    public void setFix(Boolean fix) {
        this.fix = fix;
        invalidate();
    }

    @Override
    public Boolean isFix() {
        return this.fix;
    }
}
