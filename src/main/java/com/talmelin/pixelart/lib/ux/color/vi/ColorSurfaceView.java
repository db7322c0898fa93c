/*
 * Displays a pole on a surface and lets the user pan, pinch-zoom and tap its cells. A render
 * thread loops while running: it asks ColorSurfaceGraph to paint into an off-screen bitmap through
 * the shared matrix and copies that bitmap onto the surface, while the UI thread changes the same
 * matrix from touch events. The zoom level decides whether the graph shows the cell grid. Only
 * while it does are taps, double taps and long-press drags converted through the inverse matrix
 * into cell coordinates and passed to ITouchPoint. setPole must be called before the surface is
 * created, because sizeInit reads the pole's size.
 */
package com.talmelin.pixelart.lib.ux.color.vi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talmelin.pixelart.lib.ux.color.lib.Pole;

@SuppressWarnings("deprecation")
public class ColorSurfaceView extends SurfaceView implements Runnable, SurfaceHolder.Callback, View.OnTouchListener {

    public static final int TYPE_ON_TAP = 0;
    public static final int TYPE_DOUBLE_TAP = 1;
    public static final int TYPE_DRAG = 3;

    /**
     * Time of the last single tap. Because it is static, every instance shares it.
     */
    private static long double_pressed;
    private ScaleListener scaleListener;

    private final String TAG = "S_VIEW";
    private ITouchPoint iTouchPoint;

    private Thread renderThread;
    volatile boolean running;

    private Bitmap framebuffer;
    private ColorSurfaceGraph graph;
    private SurfaceHolder holder;

    protected float _width, _height;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int LONG_DRAG = 3;

    private int mode;

    private int last_xx = 0;
    private int last_yy = 0;
    /**
     * Maximum finger travel, in view pixels, between down and up for a DRAG to count as a tap.
     */
    static final float CLICK = 8;

    protected Pole pole;
    protected Matrix matrix;
    private Matrix invertMatrix;
    private Context context;
    private float[] m;

    private PointF last = new PointF();
    private PointF start = new PointF();
    private float minScale = 1f;
    protected float maxScale = 3f;
    /**
     * Zoom relative to the fitted size from sizeInit, kept between minScale and maxScale.
     * origWidth and origHeight hold the fitted content size at saveScale 1.
     */
    protected float saveScale = 1f;
    protected float origWidth, origHeight;
    int oldMeasuredWidth = 0, oldMeasuredHeight = 0;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mLongDetector;

    public ColorSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public ColorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        graph = new ColorSurfaceGraph();

        scaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);
        mLongDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                mode = LONG_DRAG;
            }
        });
        matrix = new Matrix();
        invertMatrix = new Matrix();
        m = new float[9];
        setOnTouchListener(this);
    }

    /**
     * Waits for the render thread so no frame is drawn after pausing. onResume then refits the
     * view and starts a new thread.
     */
    public void onPause() {
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException | NullPointerException e) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detectors run first so onScaleBegin and onLongPress can change mode before the
        // switch below reads it.
        mScaleDetector.onTouchEvent(event);
        mLongDetector.onTouchEvent(event);

        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Releasing a long-press drag or a pinch never counts as a tap.
                if (mode != DRAG) {
                    mode = NONE;
                } else {
                    mode = NONE;
                    float xDiff = curr.x - start.x;
                    float yDiff = curr.y - start.y;
                    float distance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                    if (!(CLICK < distance)) {
                        // A tap within 2000 ms of the last single tap is passed as a double tap
                        // without resetting the timer, so a third quick tap counts as one too.
                        // conversionInPole then also requires the same cell.
                        if ((double_pressed + 2000) > System.currentTimeMillis()) {
                            conversionInPole(curr.x, curr.y, TYPE_DOUBLE_TAP);
                        } else {
                            conversionInPole(curr.x, curr.y, TYPE_ON_TAP);
                            double_pressed = System.currentTimeMillis();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                start.set(last);
                // A long press that was already recognised keeps LONG_DRAG instead of being turned
                // back into a pan.
                if (mode != LONG_DRAG) {
                    mode = DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float deltaX = curr.x - last.x;
                    float deltaY = curr.y - last.y;
                    // Panning along an axis is blocked while the content fits that axis. fixTrans
                    // then clamps the result so the content edges never come inside the view.
                    float fixTransX = getFixDragTrans(deltaX, _width, origWidth * saveScale);
                    float fixTransY = getFixDragTrans(deltaY, _height, origHeight * saveScale);
                    matrix.postTranslate(fixTransX, fixTransY);
                    fixTrans();
                    last.set(curr.x, curr.y);
                } else if (mode == LONG_DRAG) {
                    conversionInPole(curr.x, curr.y, TYPE_DRAG);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        // Recomputed after every event, since a pinch may have changed saveScale.
        calcDrawMask();

        return true;
    }

    protected void calcDrawMask() {
        // The grid appears above 55% of maxScale and reaches full opacity at 80%. For example,
        // maxScale 4 and saveScale 2.6 give v=65 and f=10, so alpha is 100*10/25*2.55 = 102.
        float v = (100f * saveScale) / maxScale;
        float f = (v - 55f);
        if (f > 0) {
            graph.setDrawMask(true);
            int a = (int) (((100f * f / (25f)) * 2.55f));
            graph.selAlpha(a > 255 ? 255 : a);
        } else {
            graph.setDrawMask(false);
        }
    }

    private void conversionInPole(float x, float y, int type) {
        // Maps a view point to pole cell coordinates by sending the view corners through the
        // inverse matrix and interpolating. With 40 px cells and cell (0,0) at x=-95, f[0] is
        // 2.375, so x=200 gives 200/40+2.375 = 7.375, which is cell 7. Nothing is reported unless
        // the grid is shown and a listener is set.
        invertMatrix.set(matrix);
        invertMatrix.invert(invertMatrix);
        float[] f = new float[4];
        f[0] = 0;
        f[1] = 0;
        f[2] = _width;
        f[3] = _height;

        invertMatrix.mapPoints(f);
        float sizeX = (f[2] - f[0]);
        float sizeY = (f[3] - f[1]);
        int xx = (int) ((x * (sizeX / _width)) + f[0]);
        int yy = (int) ((y * (sizeY / _height)) + f[1]);
        if (!graph.isDrawMask()) {
            return;
        }
        if (iTouchPoint == null) {
            return;
        }
        if (type == TYPE_DRAG) {
            iTouchPoint.longDrag(xx, yy);
        } else if (type == TYPE_DOUBLE_TAP) {
            // A double tap counts only on the same cell as the previously reported point; on any
            // other cell it is an ordinary tap.
            if (xx == last_xx && yy == last_yy) {
                iTouchPoint.onDoubleTap(xx, yy);
            } else {
                iTouchPoint.touchPoint(xx, yy);
            }
        } else {
            iTouchPoint.touchPoint(xx, yy);
        }
        // Updated after every report, drags included, so the double-tap check compares against the
        // latest reported cell.
        last_xx = xx;
        last_yy = yy;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The framebuffer is fixed to the view size here; with a zero size nothing is created and
        // rendering does not start. The measured size is the new one when onMeasure restarts.
        _width = getMeasuredWidth();
        _height = getMeasuredHeight();
        oldMeasuredWidth = (int) _width;
        oldMeasuredHeight = (int) _height;

        if (_width == 0 || _height == 0) {
            return;
        }

        framebuffer = Bitmap.createBitmap((int) _width, (int) _height, Bitmap.Config.RGB_565);
        graph.createCanvas(pole, _width, _height, framebuffer);
        onResume();
    }

    public void onResume() {
        // The running guard keeps a second call from refitting the view or starting another thread
        // while one is running.
        if (!running) {
            sizeInit();

            saveScale = 1;
            graph.setDrawMask(false);

            running = true;
            renderThread = new Thread(this);
            renderThread.start();
        }

    }

    /**
     * Fits the whole pole into the view at the smaller of the two axis scales and centers it,
     * which resets any earlier pan or zoom.
     */
    protected void sizeInit() {
        float scaleW = _width / pole.width;
        float scaleH = _height / pole.height;

        float scale = Math.min(scaleW, scaleH);

        matrix.setScale(scale, scale);

        // trX holds the vertical slack and trY the horizontal slack, hence postTranslate(trY,
        // trX). A 30x30 pole in a 1080x1920 view gets scale 36, trX 420 and trY 0, so origWidth
        // and origHeight are both 1080.
        float trX = _height - ((float) pole.height * scale);
        float trY = _width - ((float) pole.width * scale);

        trX = trX / 2f;
        trY = trY / 2f;
        matrix.postTranslate(trY, trX);

        origWidth = _width - 2 * trY;
        origHeight = _height - 2 * trX;

        // When the pole fills the view width, about ten columns span the view at full zoom. A
        // 30-wide pole gives maxScale 3, or 3240 px of content.
        maxScale = pole.width / 10.0f;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Joins before the surface is released so the loop cannot lock the canvas afterwards; a
        // NullPointerException means no render thread was ever started.
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException | NullPointerException e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Reacts only to a real, non-zero size change. Before the first surfaceCreated there is no
        // thread yet, and that callback sizes everything itself.
        if ((_width != width || _height != height) && (width != 0 && height != 0)) {

            if (renderThread == null) {
                return;
            }

            running = false;
            try {
                renderThread.join();
            } catch (InterruptedException e) {
            }

            // A fresh detector and fresh touch points drop any gesture in progress, since the
            // matrix is rebuilt for the new size.
            scaleListener = new ScaleListener();
            mScaleDetector = new ScaleGestureDetector(context, scaleListener);

            last = new PointF();
            start = new PointF();

            mode = NONE;
            saveScale = 1;

            _height = height;
            _width = width;

            matrix = new Matrix();
            // Restarts through the surface-creation path: a new framebuffer, a refit matrix and a
            // new render thread.
            surfaceCreated((SurfaceHolder) null);
        }
    }

    @Override
    public void run() {
        final Rect dst = new Rect();

        long startTime = System.nanoTime();
        while (running) {
            if (!holder.getSurface().isValid()) {
                continue;
            }
            // Seconds elapsed since the previous frame.
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();

            if (graph.present(matrix, deltaTime)) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    // The framebuffer is stretched to the canvas clip bounds.
                    canvas.getClipBounds(dst);
                    canvas.drawBitmap(framebuffer, null, dst, null);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public void setPole(Pole pole) {
        this.pole = pole;
    }

    public void setColor(int paintColor) {
        graph.setPaintColor(paintColor);
    }

    public void setiTouchPoint(ITouchPoint iTouchPoint) {
        this.iTouchPoint = iTouchPoint;
    }

    /**
     * Returns the shift that brings trans back into range. Content larger than the view may move
     * only until its edge meets the view edge; smaller content must stay inside the view. For
     * example, 3240 px of content in a 1080 px view allows [-2160, 0], so trans 50 returns -50.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return -trans + minTrans;
        }
        if (trans > maxTrans) {
            return -trans + maxTrans;
        }
        return 0;
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * Reads the current translation back from the matrix and applies the correction. It runs after
     * both pans and zooms.
     */
    private void fixTrans() {
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, _width, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, _height, origHeight * saveScale);

        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // ZOOM keeps ACTION_MOVE from panning and keeps ACTION_UP from reporting a tap.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            scale(mScaleFactor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        private void scale(float mScaleFactor, float focusX, float focusY) {
            float origScale = saveScale;
            saveScale *= mScaleFactor;
            // Clamping recomputes the factor so the matrix lands exactly on the limit. For
            // example, saveScale 2.8 with factor 1.2 against maxScale 3 gives a factor of 3/2.8,
            // about 1.071.
            if (saveScale >= maxScale) {
                saveScale = maxScale;
                mScaleFactor = maxScale / origScale;
            } else if (saveScale <= minScale) {
                saveScale = minScale;
                mScaleFactor = minScale / origScale;
            }

            // While the content fits either axis, it is scaled about the view center so it stays
            // centered; otherwise it is scaled about the fingers' focus point.
            if (origWidth * saveScale <= _width || origHeight * saveScale <= _height)
                matrix.postScale(mScaleFactor, mScaleFactor, _width / 2, _height / 2);
            else
                matrix.postScale(mScaleFactor, mScaleFactor, focusX, focusY);
            fixTrans();
        }
    }
}
