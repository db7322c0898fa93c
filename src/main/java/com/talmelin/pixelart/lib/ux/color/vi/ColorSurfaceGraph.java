/*
 * Renders a pole into a bitmap once per frame. When zoomed in it draws a grid of colored cells
 * with their numbers and grid lines; otherwise it draws the pole's preview bitmap through the
 * caller's matrix. createCanvas binds the pole, the view size and the target bitmap, and it must
 * run before present, which dereferences both. The owner sets the mask flag, the selAlpha opacity
 * and the paint color between frames, and the next present call reads them.
 */
package com.talmelin.pixelart.lib.ux.color.vi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talmelin.pixelart.lib.ux.color.lib.PPixel;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;

@SuppressWarnings("deprecation")
public class ColorSurfaceGraph {

    /**
     * Opacity for numbers and grid lines. Cells flagged isAlpha are filled with 255 minus this
     * value instead.
     */
    private int alpha;
    private boolean drawMask;
    private Rect rect;
    private Canvas canvas;
    private Paint paint = new Paint();
    private Paint paintLine;
    private Paint paintText;
    private Pole poleField;
    private float _width;
    private float _height;
    /**
     * WHITE, the default, draws every number black. Any other color lets each pixel pick its text
     * color from it.
     */
    private int paintColor;
    private Matrix mMatrix;

    public ColorSurfaceGraph() {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.BLACK);
        paintLine.setStrokeWidth(1);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.BLACK);
        paintText.setTextAlign(Paint.Align.CENTER);

        rect = new Rect();
        mMatrix = new Matrix();
        paintColor = Color.WHITE;
    }

    public void createCanvas(Pole pole, float width, float height, Bitmap framebuffer) {
        poleField = pole;
        _width = width;
        _height = height;
        canvas = new Canvas(framebuffer);
    }

    public void setDrawMask(boolean mask) {
        drawMask = mask;
    }

    public boolean isDrawMask() {
        return drawMask;
    }

    public void selAlpha(int alpha) {
        paintLine.setAlpha(alpha);
        paintText.setAlpha(alpha);
        this.alpha = alpha;
    }

    public boolean present(Matrix matrix, float deltaTime) {
        canvas.drawColor(Color.WHITE);

        if (drawMask) {
            mMatrix.set(matrix);
            // Mapping the pole's two corners through the matrix gives the screen position of cell
            // (0,0) in f[0] and f[1], and, divided by the pole size, the on-screen size of one
            // cell. For example, corners at (-95,10) and (1105,1210) for a 30x30 pole give 40 px
            // cells.
            float[] f = new float[4];
            f[0] = 0;
            f[1] = 0;
            f[2] = poleField.width;
            f[3] = poleField.height;
            mMatrix.mapPoints(f);
            float scaleX = (f[2] - f[0]) / poleField.width;
            float scaleY = (f[3] - f[1]) / poleField.height;

            if (paintColor == Color.WHITE) {
                paintText.setColor(Color.BLACK);
                paintText.setAlpha(alpha);
            }

            for (int y = 0; y < poleField.height; y++) {
                for (int x = 0; x < poleField.width; x++) {
                    int left = (int) (x * scaleX + f[0]);
                    int top = (int) (y * scaleY + f[1]);
                    int right = (int) (left + scaleX);
                    int bottom = (int) (top + scaleY);

                    // Growing each rect by one pixel makes neighbours overlap, so truncating the
                    // float edges leaves no white seams.
                    right += 1;
                    bottom += 1;

                    if (isOutside(left, top, right, bottom)) {
                        continue;
                    }
                    rect.set(left, top, right, bottom);
                    PPixel pixel = poleField.pixels[x + y * poleField.width];
                    int color = pixel.getColor();
                    // setColor also resets the alpha from the color, so the override below applies
                    // to this cell only.
                    paint.setColor(color);
                    if (pixel.isAlpha()) {
                        paint.setAlpha(255 - alpha);
                    }

                    canvas.drawRect(rect, paint);

                    if (pixel.getNum() != 0) {
                        // Text is half a cell tall, centered horizontally by the CENTER alignment,
                        // with its baseline three quarters of the way down. For 40 px cells that
                        // is size 20 with the baseline at top+30.
                        paintText.setTextSize(scaleY / 2f);
                        if (paintColor != Color.WHITE){
                            paintText.setColor(pixel.getTextColor(paintColor));
                            paintText.setAlpha(alpha);
                        }
                        canvas.drawText(Integer.toString(pixel.num), left + (int) (scaleX / 2.0f), top + (int) ((scaleY / 2f) + (scaleY / 4f)), paintText);
                    }
                }
            }
            // Java's remainder keeps the sign of the dividend. With cell (0,0) at x=-95 and 40 px
            // cells, the first vertical line lands at -15, then 25 and 65, on the cell borders.
            // The lines span the whole view, not only the pole.
            float lastRight = f[0] % scaleX;
            float lastTop = f[1] % scaleY;
            int maxXCount = (int) (_width / scaleX) + 1;
            int maxYCount = (int) (_height / scaleY) + 1;
            for (int i = 0; i <= maxXCount; i++) {
                int x = (int) (i * scaleX + lastRight);
                canvas.drawLine(x, 0, x, _height, paintLine);
            }

            for (int i = 0; i <= maxYCount; i++) {
                int y = (int) (i * scaleY + lastTop);
                canvas.drawLine(0, y, _width, y, paintLine);
            }
        } else {
            canvas.drawBitmap(poleField.preview, matrix, new Paint());
        }
        // Always true, so the render loop copies every frame.
        return true;
    }

    private boolean isOutside(int left, int top, int right, int bottom) {
        return right < 0 || bottom < 0 || left > _width || top > _height;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }
}
