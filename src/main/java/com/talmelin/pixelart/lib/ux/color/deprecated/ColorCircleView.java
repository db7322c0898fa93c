/*
 * Deprecated palette button that draws a light grey square holding a coloured circle, with a black
 * ring while active. Its centred label shows the number, or "X" once fixed or when the number is
 * null. setVal chooses a black or white label from the colour's brightness, and setActive and
 * setFix redraw at once.
 */
package com.talmelin.pixelart.lib.ux.color.deprecated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public class ColorCircleView extends View {

	private boolean active;
	private Integer num;
	private int color;
	private int textColor;
	private Paint paintA;
	private Paint paintB;
	private Paint paintText;
	private boolean fix;

	public ColorCircleView(Context context) {
		super(context);
		init();
	}

	public ColorCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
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

		float w = getWidth();
		float h = getHeight();
		float x = w / 2;
		float y = h / 2;

		// Sizes scale with height: a 90px tall view gets radius 30, a 34px active ring and 30px
		// text.
		float radius = h / 3;
		if (active) {
			canvas.drawCircle(x, y, radius + 4, paintA);
		}

		paintB.setColor(color);
		paintText.setColor(textColor);
		canvas.drawCircle(x, y, radius, paintB);

		paintText.setTextSize(radius);
		if (num == null || fix) {
			// drawText positions by baseline, so lowering it by a third of the radius brings the
			// glyph's middle near the circle centre.
			canvas.drawText("X", x, y + (radius / 3), paintText);
		} else {

			canvas.drawText(Integer.toString(num), x,
					y + (radius / 3), paintText);
		}
	}

	public void setVal(Integer i, int c) {
		num = i;
		color = c;
		// integer luma approximation (weights 77/150/29 out of 256)
		int brightness = (Color.red(color) * 77 + Color.green(color) * 150
				+ Color.blue(color) * 29) >>> 8;

		// Brightness is on a 0 to 255 scale, so only very dark colours get white text: pure blue
		// gives 255*29 >>> 8 = 28 (white), pure red gives 76 (black).
		if (brightness > 40) {
			textColor = Color.BLACK;
		} else {
			textColor = Color.WHITE;
		}

	}

	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

	public Integer getNum() {
		return num;
	}

	public int getColor() {
		return color;
	}

	public void setFix(boolean fix) {
		this.fix = fix;

		invalidate();
	}

	public boolean isFix() {
		return fix;
	}

}
