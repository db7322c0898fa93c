/*
 * Runs one image of a timed coloring tournament. It reads a pole from the file cache using the
 * image-id extra, hands it to a ColorSurfaceView and, on each resume, builds one numbered circle
 * per pole color. When a touch on the surface fixes the last unfixed circle, or the check button
 * is pressed, the activity starts itself with the next name from App.tournainmentImages and
 * finishes, so the images are played in turn. When that list is empty, it writes the seconds
 * elapsed since App.startTournainmentTime to Firebase and returns RESULT_OK with isCompleted.
 * Pouring spends the user's fill count unless the user is a subscriber, and subscribers also skip
 * the banner, interstitial and rewarded video ads.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.data_source.sender.ImageCompleteSender;
import com.talmelin.pixelart.lib.llib.FileCache;
import com.talmelin.pixelart.lib.ux.BaseActivity;
import com.talmelin.pixelart.lib.ux.color.deprecated.ColorCircleView;
import com.talmelin.pixelart.lib.ux.color.deprecated.ColorSurfaceView;
import com.talmelin.pixelart.lib.ux.color.deprecated.MyScaleListener;
import com.talmelin.pixelart.lib.ux.color.deprecated.PenView;
import com.talmelin.pixelart.lib.ux.color.deprecated.PouringDialog;
import com.talmelin.pixelart.lib.ux.color.lib.view.PouringView;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;
import com.talmelin.pixelart.lib.ux.share.ShareActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TournainmentColorActivity extends BaseActivity implements View.OnClickListener, MyScaleListener {

    /**
     * onCreate reads these extras, and openNextTournainmentImage fills the first two for the next
     * image; the image-id value is the hash passed to FileCache.readPoleFromId.
     */
    public static final String EX_COLOR_IMAGE_ID = "color image ID";
    public static final String EX_COLOR_IMAGE_NAME = "color image NAME";
    public static final String EX_COLOR_IS_ADMOB = "color is admob";

    /**
     * False until the first onResume, so sView.onResume is skipped for the resume that follows
     * onCreate and is called on every later resume, matching sView.onPause in onPause.
     */
    private boolean onRestore = false;

    private ColorSurfaceView sView;

    private Pole pole;
    private String imgHash;
    private String imgName;

    private LinearLayout caColors;
    private ArrayList<ColorCircleView> circleViews;

    private PenView penView;
    private PouringView pouringView;

    /**
     * Toggled by the pen button and passed to sView.setPen; while it is on, picking a circle also
     * recolors the pen icon.
     */
    private boolean penTouch;

    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Guards shareImage, so a repeated call neither saves the preview nor starts ShareActivity a
     * second time.
     */
    private boolean isShare;
    private ImageView mScaleBtn;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private int numberOfFix = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_dep);

        caColors = findViewById(R.id.ca_colors);
        penView = findViewById(R.id.ca_pen);
        pouringView = findViewById(R.id.ca_pouring);
        findViewById(R.id.ca_clear).setOnClickListener(this);
        findViewById(R.id.ca_pen).setOnClickListener(this);
        pouringView.setOnClickListener(this);
        findViewById(R.id.top_bar).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.top_bar_check).setOnClickListener(this);
        findViewById(R.id.top_bar_scale).setOnClickListener(this);
        findViewById(R.id.top_bar_menu).setVisibility(View.GONE);

        mScaleBtn = findViewById(R.id.top_bar_scale);
        mScaleBtn.setVisibility(View.VISIBLE);

        penTouch = false;
        isShare = false;

        Bundle extras = getIntent().getExtras();
        imgHash = extras.getString(EX_COLOR_IMAGE_ID);
        imgName = extras.getString(EX_COLOR_IMAGE_NAME);

        // openNextTournainmentImage never sets isFirst, so images it opens skip the countdown and
        // keep the start time already recorded.
        boolean isFirstImage = extras.getBoolean("isFirst", false);
        if(isFirstImage){
            initTournainmentTimer();
        }

        Log.v("lol", "imageHash : "+imgHash);

        TextView title = findViewById(R.id.top_bar_title);
        title.setText(imgName);

        // Must run before loadPole, which calls sView.setPole; onResume later reads pole.colors to
        // build the circles.
        initColorSurfaceView();

        loadPole();

        findViewById(R.id.color_banner).setVisibility(View.GONE);
        // Subscribers get no ads and a pouring view marked free; for everyone else
        // mRewardedVideoAd is created here, so the lifecycle methods check isSubscription before
        // using it.
        if (!isSubscription()){
            initBanner();
            initInter();
            initVideo();
        }else{
            pouringView.setIsFree(true);
        }
    }

    /**
     * Held in a field so the lambda can re-post itself; a lambda cannot refer to itself through
     * the local variable it is being assigned to.
     */
    Runnable timerRun;

    private void initTournainmentTimer(){
        // Each run shows the value, decrements it and re-posts after 1000 ms while it is still at
        // least 0, so 10 down to 1 each stay about a second; the run that shows 0 drops it to -1,
        // hides the layout and records the start time.
        AtomicInteger counter = new AtomicInteger();
        counter.set(10);

        ConstraintLayout counterLayout = findViewById(R.id.tournainment_timer);
        TextView text = findViewById(R.id.tournainment_timer_text);

        counterLayout.setVisibility(View.VISIBLE);
        // Handler() binds to the current thread's looper, here the main thread, so the runnable
        // may change views.
        Handler handler = new Handler();
        handler.post(timerRun = () -> {
            text.setText(String.valueOf(counter.get()));
            counter.getAndDecrement();
            if(counter.get() >= 0){
                handler.postDelayed(timerRun, 1000);
            }else{
                counterLayout.setVisibility(View.GONE);
                App.startTournainmentTime = System.currentTimeMillis();
            }
        });

    }

    private void initColorSurfaceView(){
        sView = findViewById(R.id.color_surface_view);
        sView.setScaleListener(this);

        sView.setiTouchPoint(new ColorSurfaceView.ITouchPoint() {
            @Override
            public void touchPoint(int color) {
                // A color for which pole.testPixel returns true marks its circle fixed, the same
                // test circle() uses when it rebuilds the circles.
                if (pole.testPixel(color)) {
                    circleFixColor(color);
                }
            }

            @Override
            public boolean touchPour() {
                // The boolean from aTouchPour goes back to the surface view; it is false when a
                // non-subscriber has no fills left.
                return aTouchPour();
            }
        });
    }

    private void initBanner(){
        try {
            mAdView = new AdView(this);
            // The unit id comes from shared preferences; the banner container stays hidden, as set
            // in onCreate, until onAdLoaded shows it.
            mAdView.setAdUnitId(getSpString(Sp.SP_ADS_BANNER_ID));
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // Load failures are only logged by error code, and the container stays hidden.
                    if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        log("ERROR_CODE_INTERNAL_ERROR");
                    } else if (i == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        log("ERROR_CODE_INVALID_REQUEST");
                    } else if (i == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        log("ERROR_CODE_NETWORK_ERROR");
                    } else if (i == AdRequest.ERROR_CODE_NO_FILL) {
                        log("ERROR_CODE_NO_FILL");
                    } else {
                        log("XZ error");
                    }
                }

                @Override
                public void onAdLoaded() {
                    findViewById(R.id.color_banner).setVisibility(View.VISIBLE);
                }
            });

            FrameLayout mAdViewLayout = findViewById(R.id.color_banner);
            mAdViewLayout.addView(mAdView);

            // The device id from R.string.tad_ is registered as a test device, as in the
            // interstitial and rewarded requests.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.tad_))
                    .build();

            mAdView.loadAd(adRequest);
        }catch (Exception e){
            e.printStackTrace();
            findViewById(R.id.color_banner).setVisibility(View.GONE);
        }
    }

    private void initInter(){
        getSp().getInt(Sp.SP_INTER_INC, 0);

        try {
            // Loaded once here; onBackPressed shows it only if loading has finished.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getSpString(Sp.SP_ADS_INTERSTITIAL_ID));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    log("Close AD");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        log("ERROR_CODE_INTERNAL_ERROR");
                    } else if (i == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        log("ERROR_CODE_INVALID_REQUEST");
                    } else if (i == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        log("ERROR_CODE_NETWORK_ERROR");
                    } else if (i == AdRequest.ERROR_CODE_NO_FILL) {
                        log("ERROR_CODE_NO_FILL");
                    } else {
                        log("XZ error");
                    }
                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.tad_))
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initVideo(){
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override public void onRewardedVideoAdLoaded() {}
            @Override public void onRewardedVideoAdOpened() {}
            @Override public void onRewardedVideoStarted() {}
            @Override public void onRewardedVideoAdLeftApplication() {}
            @Override public void onRewardedVideoAdFailedToLoad(int i) {}

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Each closed video triggers loading of the next one, so the pouring dialog can
                // offer another.
                loadVideo();
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Fills are granted when the video completes, through resetPour; onRewarded grants
                // nothing.
                resetPour();
            }
        });

        loadVideo();
    }

    @Deprecated
    private void resetPour(){
        // Adds 20 fills to the user and saves the count, then sets the pouring view's total to 20
        // and redraws it.
        int freeFillCount = 20;

        AuthManager.getUser().addFill(freeFillCount);
        AuthManager.getUser().saveFillCount();
        pouringView.setTotal(freeFillCount);
        pouringView.invalidate();
    }

    private void loadVideo(){
        try {
            // Load failures are ignored; onClickPourDialog checks isLoaded before it shows a
            // video.
            mRewardedVideoAd.loadAd(getSpString(Sp.SP_ADS_VIDEO), new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.tad_))
                    .build());
        }catch (Exception e){}
    }

    public void loadPole() {
        FileCache fileCache = new FileCache(this);
        // Reads the pole by the image hash from the intent; circle() and circleFixColorR both
        // depend on it being set.
        pole = fileCache.readPoleFromId(imgHash);

        sView.setPole(pole);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the circles on each resume, marking as fixed every color that pole.testPixel
        // now accepts.
        circle();

        // mRewardedVideoAd exists only when initVideo ran, and onCreate skips initVideo for
        // subscribers.
        if(!isSubscription()){
            mRewardedVideoAd.resume(this);
        }

        if (onRestore) {
            sView.onResume();
        } else {
            onRestore = true;
        }

        // If the user is a subscriber at resume time, a banner created earlier is hidden.
        if(isSubscription() && mAdView != null){
            mAdView.setVisibility(View.GONE);
        }
    }

    private void circle(){
        circleViews = new ArrayList<>();
        // circles are rebuilt on every resume, so drop the previous ones
        caColors.removeAllViews();
        // Each circle is a square whose side is the height of the ca_h view; numbers start at 1
        // and follow the order of pole.colors, so the third color is labelled 3.
        View v = findViewById(R.id.ca_h);
        ViewGroup.LayoutParams p = v.getLayoutParams();

        int number = 1;

        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(p.height, p.height);
        for(int c : pole.colors){
            ColorCircleView circleView = new ColorCircleView(this);
            circleView.setLayoutParams(pp);
            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCircle(v);
                }
            });
            circleView.setVal(number++, c);

            circleViews.add(circleView);

            caColors.addView(circleView);

            if(pole.testPixel(c)){
                circleView.setFix(true);
            }
        }
    }

    private void onClickCircle(View view){
        // Pouring mode is turned off before the fixed check, so tapping a fixed circle still
        // leaves pouring mode.
        pouringActive(false);
        ColorCircleView circleView = (ColorCircleView) view;
        if(circleView.isFix()){
            return;
        }

        // Only one circle is active at a time; the chosen color goes to the surface view and, in
        // pen mode, to the pen icon.
        for(ColorCircleView v : circleViews){
            v.setActive(false);
        }
        circleView.setActive(true);

        sView.setColor(circleView.getColor());
        if (penTouch){
            penView.setColor(circleView.getColor());
        }
    }

    private void circleFixColor(int color){
        // Posted with runOnUiThread, so the circle views are changed only on the UI thread,
        // whichever thread reports the touch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleFixColorR(color);
            }
        });
    }

    private void circleFixColorR(int color){
        // isFix stays true only if every circle is fixed after this color is applied, and then the
        // next image opens; e.g. with three colors and two already fixed, fixing the third opens
        // the next image.
        boolean isFix = true;
        for(ColorCircleView view : circleViews){
            if(view.getColor() == color){
                view.setFix(true);
            }
            if(!view.isFix()){
                isFix = false;
            }
        }

        if(isFix){
            openNextTournainmentImage();
        }
        numberOfFix++;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with sView.onResume, which onResume calls only from the second resume on.
        sView.onPause();

        if(!isSubscription()){
            mRewardedVideoAd.pause(this);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Every button first leaves pouring mode; the pouring button turns it back on below.
        pouringActive(false);

        if (id == R.id.ca_clear) {
            for(ColorCircleView view : circleViews){
                view.setActive(false);
            }
            // Deselects all circles and sets the surface color to white.
            sView.setColor(Color.WHITE);
        } else if(id == R.id.top_bar_back){
            onBackPressed();
        }else if(id == R.id.top_bar_check){
            // Advances to the next image even if some circles are not yet fixed.
            openNextTournainmentImage();
        }else if(id == R.id.top_bar_scale){
            // Toggles between minimum and maximum scale and swaps the icon to match; onScale keeps
            // the icon in step when sView reports a scale change.
            if(sView.isScaled()){
                sView.scaleToMin();
                mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
            }else{
                sView.scaleToMax();
                mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
            }
        } else if (id == R.id.ca_pen) {
            penTouch = !penTouch;

            // Entering pen mode copies the current surface color to the pen icon unless that color
            // is white; leaving pen mode sets the icon to black.
            int color = sView.getColor();
            if (penTouch) {
                if (color != Color.WHITE) {
                    penView.setColor(color);
                }
            } else {
                penView.setColor(Color.BLACK);
            }
            sView.setPen(penTouch);
        } else if (id == R.id.ca_pouring) {
            pouringActive(true);
        }
    }

    private void openNextTournainmentImage(){
        // App.tournainmentImages is shared state consumed from the front; the next name is removed
        // before the new activity starts.
        List<String> images = App.tournainmentImages;
        if(images.size() > 0){
            String nextName = images.get(0);
            images.remove(0);

            Intent intent = new Intent(this, TournainmentColorActivity.class);
            intent.putExtra(EX_COLOR_IMAGE_ID , nextName);
            intent.putExtra(EX_COLOR_IMAGE_NAME, "Tournainment Image");
            // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new one, so
            // the result set by the last image reaches whoever started the first.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            this.finish();
        }else{
            User user = AuthManager.getUser();
            // Whole seconds since the countdown ended; e.g. a start at 1,000,000 ms and now
            // 1,125,500 ms gives 125, because integer division drops the 500 ms.
            long result = (System.currentTimeMillis() - App.startTournainmentTime) / 1000;
            // Stored under Tournainment/Result/<user id>, replacing any earlier value for that
            // user.
            FirebaseDatabase.getInstance().getReference("Tournainment").child("Result").child(user.getId()).setValue(result);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("isCompleted", true);
            setResult(RESULT_OK, resultIntent);

            this.finish();
        }
    }

    private void pouringActive(boolean pouring) {
        if (pouring) {
            sView.setPouring(true);
            pouringView.setActive(true);

            for(ColorCircleView view : circleViews){
                view.setActive(false);
            }

            penView.setColor(Color.BLACK);

            // Entering pouring mode deselects the circles and sets the pen icon to black. A
            // non-subscriber with no fills left sees the pouring dialog at once, and pouring mode
            // stays on.
            if (!isSubscription() && AuthManager.getUser().getFillCount() <= 0) {
                new PouringDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickPourDialog(view.getId());
                    }
                }).show();
            }
        } else {
            sView.setPouring(false);
            pouringView.setActive(false);
        }
    }

    // spends one fill; shows the pouring dialog when none are left
    private boolean aTouchPour() {
        // Subscribers pour without spending a fill.
        if (isSubscription()) {
            return true;
        }

        // The fill is deducted and saved before the check. With 3 fills, pour is 2, the used count
        // rises by 1 and the view shows 2. With 0 fills, pour is -1, the dialog opens and false is
        // returned.
        int prev = AuthManager.getUser().getFillCount();
        AuthManager.getUser().addFill(-1);
        AuthManager.getUser().saveFillCount();
        int pour = prev - 1;

        if(pour < 0){
            new PouringDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPourDialog(view.getId());
                }
            }).show();
            return false;
        }else{
            AuthManager.getUser().addFillUsing(1);
            AuthManager.getUser().saveFillUsingCount();
            pouringView.setTotal(pour);
            // The redraw is posted to the UI thread, as in circleFixColor, because this runs from
            // the surface view's callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pouringView.invalidate();
                }
            });
            return true;
        }
    }

    private void onClickPourDialog(int id) {
        if (id == R.id.pour_close) {

        } else if (id == R.id.pour_video) {
            // The rewarded video is shown only if one has finished loading; completing it grants
            // fills through resetPour.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        } else if (id == R.id.pour_sub) {

        }
    }

    private void shareImage() {
        if (!isShare) {
            isShare = true;

            FileCache fileCache = new FileCache(this);
            // The preview is saved under the image hash before ShareActivity starts, and this
            // activity finishes after starting it.
            fileCache.savePreview(pole.preview, imgHash);

            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra(ShareActivity.EX_IMAGE_ID, imgHash);
            intent.putExtra(ShareActivity.EX_IMAGE_NAME, imgName);
            intent.putExtra(ShareActivity.NEED_TO_REMOVE_PREVIEW, true);
            startActivity(intent);

            finish();
        }
    }

    private void loadToDatabaseAsCompleted(){
        // Reports the image as completed through the sender, then grants 1 star, 5 diamonds and 2
        // to 5 xp, saving each count to the database.
        String uid = AuthManager.getUser().getId();
        ImageCompleteSender imageCompleteSender = new ImageCompleteSender(uid, imgHash);
        imageCompleteSender.send(1);

        AuthManager.getUser().addStar(1);
        AuthManager.getUser().addDiamond(5);
        AuthManager.getUser().addXp(randomRange(2, 5));

        AuthManager.getUser().saveStarCountToDatabase();
        AuthManager.getUser().saveDiamondCountToDatabase();
        AuthManager.getUser().saveXpCountToDatabase();
    }

    // random number from min to max inclusive
    private int randomRange(int min, int max) {
        // For min 2 and max 5, the span is 4; Math.random() times 4 lies in [0, 4), the cast gives
        // 0 to 3, and adding min gives 2 to 5.
        return min + (int) (Math.random() * ((max - min) + 1));
    }

    @Override
    public void onScale() {
        if(!sView.isScaled()){
            mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
        }else{
            mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
        }
    }

    @Override
    public void onBackPressed() {
        // Subscribers leave without an interstitial. Others see it only if it has loaded, and
        // mInterstitialAd is null when initInter did not run.
        if (isSubscription()) {
            super.onBackPressed();
            return;
        }

        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Released only for non-subscribers, matching the case in which initVideo created it.
        if(!isSubscription()) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }
}
