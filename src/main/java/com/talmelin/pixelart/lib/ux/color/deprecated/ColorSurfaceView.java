/*
 * Turns touches on the inherited vi colour view into painting, while the parent keeps the field
 * pole, the matrix, saveScale and the size fields used here. onTouch records where a gesture
 * starts and lets a one-finger pen move paint cell by cell. All other events go to the parent for
 * pan and pinch. An up close to the down point becomes a tap, which paints one cell or, while
 * pouring, runs a flood fill. Each painted colour goes to the ITouchPoint listener, and zoom
 * changes go to MyScaleListener.
 */
package com.talmelin.pixelart.lib.ux.color.deprecated;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talmelin.pixelart.lib.ux.color.lib.FillThread;

/**
 * The arcade/tournament field: the vi view's rendering, pan and pinch, plus tap to paint, pen
 * drag and pouring, reported as colours.
 */
public class ColorSurfaceView extends com.talmelin.pixelart.lib.ux.color.vi.ColorSurfaceView {

    public interface ITouchPoint {
        void touchPoint(int color);
        boolean touchPour();
    }

    private ITouchPoint iTouchPoint;
    private MyScaleListener scaleListener;
    private int color = Color.WHITE;
    private boolean pen;
    private boolean pouring;
    /**
     * Set once a second finger appears and cleared only on the next down, so a gesture that ever
     * had two fingers ends in neither a pen stroke nor a tap.
     */
    private boolean multi;
    private float downX, downY;

    public ColorSurfaceView(Context context) {
        super(context);
    }

    public ColorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The surface callbacks may not have sized the field yet; the cell mapping needs it now.
        if (pole != null && w > 0 && h > 0) {
            _width = w;
            _height = h;
            // sizeInit rebuilds the matrix for the new size and saveScale returns to 1, so cell
            // mapping matches the new view.
            scaleToMin();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Saved so the parent's pinch handling can be detected afterwards as a change of zoom.
        float oldScale = saveScale;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            multi = false;
        }
        if (event.getPointerCount() > 1) {
            multi = true;
        }
        // With the pen, a one-finger move paints instead of panning.
        if (pen && !pouring && !multi && action == MotionEvent.ACTION_MOVE) {
            paint(event.getX(), event.getY());
        } else {
            // The up event also reaches the parent here, before the tap check below.
            super.onTouch(v, event);
        }
        // A tap is an up within 8 pixels of the down point with no second finger during the
        // gesture. For example, down at (100,100) and up at (105,106) is about 7.8 away, so it
        // counts.
        if (action == MotionEvent.ACTION_UP && !multi
                && Math.hypot(event.getX() - downX, event.getY() - downY) <= 8) {
            tap(event.getX(), event.getY());
        }
        // Notifies only when saveScale actually changed during this event.
        if (oldScale != saveScale && scaleListener != null) {
            scaleListener.onScale();
        }
        // Always consumes the event, so the later moves and the up keep arriving.
        return true;
    }

    /**
     * Maps a view point to a cell through the inverse of the view matrix; null outside the field.
     */
    private int[] cell(float x, float y) {
        // Undoes the view matrix. For a matrix that scales by 20 and translates by 40, the point
        // (90,70) maps back to (2.5,1.5), which is cell (2,1).
        Matrix inv = new Matrix();
        matrix.invert(inv);
        float[] p = {x, y};
        inv.mapPoints(p);
        // floor rather than a cast, so a point such as -0.5 left of the field gives -1 and is
        // rejected instead of landing in cell 0.
        int cx = (int) Math.floor(p[0]);
        int cy = (int) Math.floor(p[1]);
        if (pole == null || cx < 0 || cy < 0 || cx >= pole.width || cy >= pole.height) {
            return null;
        }
        return new int[]{cx, cy};
    }

    private void paint(float x, float y) {
        int[] c = cell(x, y);
        if (c == null) {
            return;
        }
        pole.setPixel(c[0], c[1], color);
        if (iTouchPoint != null) {
            iTouchPoint.touchPoint(color);
        }
    }

    private void tap(float x, float y) {
        if (!pouring) {
            paint(x, y);
            return;
        }
        int[] c = cell(x, y);
        // A false from touchPour cancels the fill; with no listener set, the fill goes ahead.
        if (c == null || (iTouchPoint != null && !iTouchPoint.touchPour())) {
            return;
        }
        // Captured now so the callback reports the colour this fill used, even if setColor changes
        // the colour before the callback runs.
        final int fillColor = color;
        // Collects the region here; FillThread's handler paints it on the next main-loop pass.
        new FillThread(new Runnable() {
            @Override
            public void run() {
                if (iTouchPoint != null) {
                    iTouchPoint.touchPoint(fillColor);
                }
            }
        }, pole, c[0], c[1], fillColor).run();
    }

    @Override
    public void setColor(int color) {
        // Stored here as well as in the parent, because paint and tap read this copy.
        this.color = color;
        super.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setPen(boolean pen) {
        this.pen = pen;
    }

    public void setPouring(boolean pouring) {
        this.pouring = pouring;
    }

    public void setScaleListener(MyScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setiTouchPoint(ITouchPoint iTouchPoint) {
        this.iTouchPoint = iTouchPoint;
    }

    /**
     * True only while zoomed in past the fitted size; scaleToMin makes it false.
     */
    public boolean isScaled() {
        return saveScale > 1f;
    }

    public void scaleToMin() {
        sizeInit();
        saveScale = 1f;
        scaled();
    }

    public void scaleToMax() {
        sizeInit();
        // Zooms about the view centre, starting from the fitted matrix that sizeInit just rebuilt.
        matrix.postScale(maxScale, maxScale, _width / 2, _height / 2);
        saveScale = maxScale;
        scaled();
    }

    /**
     * Shared tail of both zoom resets: recomputes the draw mask for the new matrix, then notifies
     * the scale listener.
     */
    private void scaled() {
        calcDrawMask();
        if (scaleListener != null) {
            scaleListener.onScale();
        }
    }
}
