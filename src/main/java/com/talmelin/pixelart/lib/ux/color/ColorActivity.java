/*
 * Runs the colour-by-number screen for one image, whose id and name come from the launching
 * intent, loading its Pole from FileCache into a ColorSurfaceView. Touch callbacks paint single
 * pixels, flood-fill on double tap, or spend one fill charge on a circular fill when selectColor
 * is -2. A footer row of buttons, rebuilt on every resume, sets selectColor. After each paint step
 * the Pole is asked whether a colour is finished. Finished buttons are fixed on the UI thread, and
 * once no non-white button is unfixed the image is recorded, rewarded and handed to ShareActivity.
 */
package com.talmelin.pixelart.lib.ux.color;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.data_source.sender.ImageCompleteSender;
import com.talmelin.pixelart.lib.llib.FileCache;
import com.talmelin.pixelart.lib.ux.BaseActivity;
import com.talmelin.pixelart.lib.ux.color.lib.CircleThread;
import com.talmelin.pixelart.lib.ux.color.lib.FillThread;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;
import com.talmelin.pixelart.lib.ux.color.lib.view.ColorCircleView;
import com.talmelin.pixelart.lib.ux.color.lib.view.IBtView;
import com.talmelin.pixelart.lib.ux.color.lib.view.PouringView;
import com.talmelin.pixelart.lib.ux.color.vi.ColorSurfaceView;
import com.talmelin.pixelart.lib.ux.color.vi.ITouchPoint;
import com.talmelin.pixelart.lib.ux.share.ShareActivity;

import java.util.ArrayList;

public class ColorActivity extends BaseActivity
        implements View.OnClickListener {

	public static final String EX_COLOR_IS_ADMOB  = "color is admob";
	/**
	 * Key for the image id, which also keys the cached Pole, the saved preview and the completion
	 * record.
	 */
	public static final String EX_COLOR_IMAGE_ID  = "color image ID";
	public static final String EX_COLOR_IMAGE_NAME  = "color image NAME";

	private ColorSurfaceView sView;
	/**
	 * Stays false until the first onResume, so that call skips sView.onResume and only later
	 * resumes forward it.
	 */
	private boolean onRestore = false;
	private Pole pole;
	private ArrayList<IBtView> btViews;
	/**
	 * Starts at -1, which as an ARGB int equals Color.WHITE, so taps before any button is chosen
	 * paint white.
	 */
	private int selectColor;
	private PouringView pouringView;

	/**
	 * Guards shareImage so ShareActivity is started at most once per activity instance.
	 */
	private boolean isShare;
	private String imgHash;
	private String imgName;
	private LinearLayout colorLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		imgHash = bundle.getString(EX_COLOR_IMAGE_ID);
		imgName = bundle.getString(EX_COLOR_IMAGE_NAME);

		setContentView(R.layout.activity_color);
		colorLine = findViewById(R.id.ca_colors);

		findViewById(R.id.color_tb_check).setOnClickListener(this);
		findViewById(R.id.color_tb_back).setOnClickListener(this);
		findViewById(R.id.color_tb_check).setVisibility(View.GONE);

		isShare = false;
		selectColor = -1;
		initColorSurfaceView();
		loadPole();
	}

	private void initColorSurfaceView() {
		sView = findViewById(R.id.color_surface_view);
		sView.setiTouchPoint(new ITouchPoint() {
			@Override
			public void touchPoint(int x, int y) {
				paintPoint(x, y, false);
			}

			@Override
			public void longDrag(int x, int y) {
				paintPoint(x, y, true);
			}

			@Override
			public void onDoubleTap(int x, int y) {
				fillPole(x, y);
			}
		});
	}

	/**
	 * selectColor is passed by value, so a colour change during the fill does not affect it; when
	 * the callback runs is decided by FillThread.
	 */
	private void fillPole(int x, int y) {

		Runnable runnable = () -> {
			testSelectColor();
			sView.invalidate();
		};

		FillThread rt = new FillThread(runnable, pole, x, y, selectColor);
		new Thread(rt).start();
	}

	private void paintPoint(int x, int y, boolean longDrag) {
		if (selectColor == -2) {// the fill tool (PouringView) is selected
			// Only plain taps start a circle fill, so a long drag with the fill tool never spends
			// charges.
			if (!longDrag) {
				circlePole(x, y);
			}
		} else {
			pole.setPixel(x, y, selectColor);
			testSelectColor();
		}
	}

	private void circlePole(int x, int y) {
		int fillCount = AuthManager.getUser().getFillCount();
		// Computed from the count before the decrement: with 3 charges fillsLeft is 2, and with 0
		// it is -1, which stops here after the toast.
		int fillsLeft = fillCount - 1;
		AuthManager.getUser().addFill(-1);
		AuthManager.getUser().saveFillCount();
		if (fillsLeft < 0) {
			Toast.makeText(this, "Нет заливок!", Toast.LENGTH_LONG).show();
			return;
		}
		pouringView.setTotal(fillsLeft);
		runOnUiThread(() -> {
			AuthManager.getUser().addFillUsing(1);
			pouringView.invalidate();
		});

		// A circle can cover pixels of several colours, so every button is rechecked, not only the
		// selected colour.
		Runnable runnable = () -> {

			for (IBtView btView : btViews) {
				if (pole.testPixel(btView.getColor())) {
					btView.setFix(true);
				}
			}
			testSelectColor();
			sView.invalidate();
		};

		// The diameter is the square root of 5% of the area, halved after truncation: a 100x100
		// pole gives sqrt(500) ≈ 22.36, cast to 22, then radius 11.
		int radius = (int) Math.sqrt(pole.width * pole.height * 0.05f) / 2;
		CircleThread rt = new CircleThread(runnable, radius, pole, x, y);
		new Thread(rt).start();
	}

	public void loadPole() {
		FileCache cache = new FileCache(this);
		pole = cache.readPoleFromId(imgHash);
		sView.setPole(pole);
	}

	@Override
	public void onResume() {
		super.onResume();
		footerButtonCircle();
		if (!onRestore) {
			onRestore = true;
			return;
		}

		sView.onResume();
	}

	/**
	 * Replaces btViews and the footer views on each resume. Buttons are square, sized by the
	 * height of the ca_h view, in this order: fill tool, white labelled 0, then pole.colors
	 * labelled from 1. Colours the Pole already reports as done start fixed.
	 */
	private void footerButtonCircle() {
		btViews = new ArrayList<>();
		colorLine.removeAllViews();


		View h = findViewById(R.id.ca_h);
		ViewGroup.LayoutParams params1 = h.getLayoutParams();
		LinearLayout.LayoutParams params = new LinearLayout
				.LayoutParams(params1.height,
				params1.height);


		pouringView = new PouringView(this);
		pouringView.setImageResource(R.drawable.ic_action_fill);
		pouringView.setLayoutParams(params);
		pouringView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickCircle(view);
			}
		});
		btViews.add(pouringView);
		colorLine.addView(pouringView);

		ColorCircleView view = new ColorCircleView(this);
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickCircle(view);
			}
		});
		view.setVal(0, Color.WHITE);
		btViews.add(view);
		colorLine.addView(view);

		int index = 1;
		for (Integer colorL : pole.colors) {
			ColorCircleView circleView = new ColorCircleView(this);
			circleView.setLayoutParams(params);
			circleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickCircle(view);
				}
			});
			circleView.setVal(index, colorL);
			btViews.add(circleView);
			colorLine.addView(circleView);
			index++;

			if (pole.testPixel(colorL)) {
				circleView.setFix(true);
			}
		}
	}


	/**
	 * isFix returns a nullable Boolean: null counts as not fixed, and fixed buttons ignore clicks
	 * so a finished colour cannot be reselected.
	 */
	private void onClickCircle(View view) {
		IBtView v = (IBtView) view;
		if (v.isFix() != null && v.isFix()) {
			return;
		}

		for (IBtView btView : btViews) {
			btView.setActive(false);
		}

		v.setActive(true);
		sView.setColor(v.getColor());
		selectColor = v.getColor();
	}

	/**
	 * Called from both the UI thread and the fill threads; circleFixColor moves the view work onto
	 * the UI thread.
	 */
	private void testSelectColor() {
		if (pole.testPixel(selectColor)) {
			circleFixColor(selectColor);
		}
	}

	private void circleFixColor(int color) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// White buttons never block a win, and a null isFix counts as finished.
				boolean win = true;
				for (IBtView btView : btViews) {
					if (btView.getColor() == color) {
						btView.setFix(true);
					}
					if (btView.isFix() != null && !btView.isFix()) {
						if (btView.getColor() != Color.WHITE) {
							win = false;
						}
					}
				}
				if (win) {
					// App.completedImages keeps the completion result and rewards to the first
					// finish of each image id, while sharing still happens every time.
					if (!App.completedImages.contains(imgHash)) {
						Intent o = new Intent();
						o.putExtra("imageId", imgHash);
						o.putExtra("isCompleted", true);
						setResult(RESULT_OK, o);
						loadToDatabaseAsCompleted();
						App.completedImages.add(imgHash);
					}
					shareImage();
				}
			}
		});
	}

	/**
	 * Grants 1 star, 5 diamonds and 2 to 5 XP, then saves each counter, after sending the
	 * completion record for this user and image.
	 */
	private void loadToDatabaseAsCompleted() {
		String uid = AuthManager.getUser().getId();
		new ImageCompleteSender(uid, imgHash).send(1);
		AuthManager.getUser().addStar(1);
		AuthManager.getUser().addDiamond(5);
		AuthManager.getUser().addXp(randomRange(2,5));
		AuthManager.getUser().saveStarCountToDatabase();
		AuthManager.getUser().saveDiamondCountToDatabase();
		AuthManager.getUser().saveXpCountToDatabase();
		Toast.makeText(this, "Вы получили 5 алмазов", Toast.LENGTH_LONG).show();
	}

	private int randomRange(int min, int max){
		// Inclusive at both ends: for 2..5, Math.random() * 4 + 2 lies in [2, 6), and the cast
		// truncates it to 2, 3, 4 or 5.
		double d = Math.random() * ((max - min) + 1) + min;
		return (int)d;
	}


	private void shareImage() {
		if (!isShare) {
			isShare = true;
			FileCache fileCache = new FileCache(this);
			// The preview is written before ShareActivity starts, so the cache holds the finished
			// picture under this id, and finish then closes the colouring screen.
			fileCache.savePreview(pole.preview, imgHash);
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra(ShareActivity.EX_IMAGE_ID, imgHash);
			intent.putExtra(ShareActivity.EX_IMAGE_NAME, imgName);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		sView.onPause();
		FileCache fileCache = new FileCache(this);
		// Saving on every pause keeps the cached preview in step with the coloring progress.
		fileCache.savePreview(pole.preview, imgHash);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.color_tb_back) {
			onBackPressed();

		}
		if (id == R.id.color_tb_check) {
			shareImage();
		}
	}
}
