/*
 * Runs one timed arcade colouring level on an image named by the intent extras. Every pixel is
 * blanked to white, and the player fills the image from a palette of numbered colour circles. A
 * five-second countdown leads into a level timer, and a game-over fragment sells continues for
 * diamonds or an in-app purchase. Completing every colour awards stars, diamonds and XP, moves to
 * the next arcade image and opens ShareActivity. Ads, rewarded video and a fill count limit the
 * pour tool unless isSubscription returns true.
 */
package com.talmelin.pixelart.lib.ux.arcade;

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
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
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
import com.talmelin.pixelart.lib.ux.tournainment.ResultAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ArcadeColorActivity extends BaseActivity implements View.OnClickListener, MyScaleListener {

    public static final String EX_COLOR_IMAGE_ID = "color image ID";
    public static final String EX_COLOR_IMAGE_NAME = "color image NAME";
    public static final String EX_COLOR_IS_ADMOB = "color is admob";

    /**
     * Lets onResume skip sView.onResume on the first resume after creation. Every later resume
     * forwards the call to the surface view.
     */
    private boolean onRestore = false;

    private ColorSurfaceView sView;
    private boolean penTouch;


    private Pole pole;
    private String imgHash;
    private String imgName;
    /**
     * Rebuilt by circle() on every resume, in the same order as pole.colors. Completion checks
     * scan it for any circle not yet fixed.
     */
    private ArrayList<ColorCircleView> circleViews;
    private LinearLayout caColors;
    private RewardedVideoAd mRewardedVideoAd;
    private PenView penView;
    private PouringView pouringView;
    private ImageView mScaleBtn;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private boolean isShare;

    Runnable levelTimerRun;
    Handler levelHandler;

    Runnable timerRun;
    Handler handler;

    /**
     * Shared by both timer runnables. While it is true, they keep reposting every second without
     * decrementing, which pauses the countdown while the activity is stopped.
     */
    boolean isStop = false;

    private BillingClient mBillingClient;
    /**
     * Filled asynchronously by querySkuDetails once billing connects. launchBilling looks products
     * up here by SKU.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    /**
     * Kept so consumePurchase can remove the game-over fragment after a paid continue.
     */
    ArcadeGameOverFragment arcadeGameOverFragment;


    private int numberOfFix = 0;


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


        // Both image extras are required, and getExtras returns null if the intent carries no
        // extras at all.
        Bundle extras = getIntent().getExtras();
        imgHash = extras.getString(EX_COLOR_IMAGE_ID);

        imgName = extras.getString(EX_COLOR_IMAGE_NAME);

        // The countdown starts before the image loads. The level timer itself only starts when the
        // countdown ends.
        initCountdownTimer();


        Log.v("lol", "imageHash : " + imgHash);


        TextView tv = findViewById(R.id.top_bar_title);
        tv.setText(imgName);


        // Must run before loadPole, which hands the loaded image to sView.
        initColorSurfaceView();

        loadPole();

        findViewById(R.id.color_banner).setVisibility(View.GONE);


        // isSubscription, as defined in BaseActivity, returns false, so the ad branch runs unless
        // a subclass overrides it.
        if (!isSubscription()) {
            initBanner();
            initInter();

            initVideo();
        } else {
            pouringView.setIsFree(true);

        }


        initBillingClient();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Shows the pre-level overlay and counts from 5 down to 0, one post per second. The first post
     * shows 5 and leaves 4. The post that shows 0 leaves -1, so the overlay hides and a 300-tick
     * level timer starts.
     */
    private void initCountdownTimer() {
        // A mutable holder is needed because the lambda cannot reassign a captured local.
        AtomicInteger counter = new AtomicInteger();

        counter.set(5);

        ConstraintLayout cl = findViewById(R.id.tournainment_timer);
        TextView textView = findViewById(R.id.tournainment_timer_text);
        cl.setVisibility(View.VISIBLE);
        handler = new Handler();


        // Countdown before the level starts; paused while the activity is stopped
        timerRun = () -> {
            textView.setText(String.valueOf(counter.get()));
            if (!isStop) {
                counter.getAndDecrement();
            }

            // The runnable reposts itself through the timerRun field, so onDestroy can cancel the
            // pending post by removing that same runnable.
            if (counter.get() >= 0) {
                handler.postDelayed(timerRun, 1000);
            } else {

                cl.setVisibility(View.GONE);
                initLevelTimer(300);
            }
        };

        handler.post(timerRun);
    }

    /**
     * Starts or restarts the level timer with count seconds: 300 at the start, 240 after a diamond
     * continue and 440 after a paid continue. Each call replaces the Handler and runnable fields,
     * so onDestroy cancels only the latest one.
     */
    private void initLevelTimer(int count) {
        AtomicInteger counter = new AtomicInteger();

        counter.set(count);

        ConstraintLayout cl = findViewById(R.id.arcade_timer);
        TextView textView = findViewById(R.id.arcade_timer_text);
        cl.setVisibility(View.VISIBLE);
        levelHandler = new Handler();


        levelTimerRun = () -> {
            // The display shows the value before the decrement. A count of 300 displays 300 first,
            // and the game-over fragment opens after the tick that shows 0.
            textView.setText(ResultAdapter.getFormattedTime(counter.get()));
            if (!isStop) {
                counter.getAndDecrement();
            }
            if (counter.get() >= 0) {
                levelHandler.postDelayed(levelTimerRun, 1000);
            } else {

                cl.setVisibility(View.GONE);
                Toast.makeText(this, R.string.arcade_activity_toast_1, Toast.LENGTH_SHORT).show();
                openGameOverFragment();
            }
        };

        levelHandler.post(levelTimerRun);
    }

    /**
     * Builds the game-over fragment with three actions and adds it over frame_layout on the back
     * stack, so a back press removes it before leaving the activity.
     */
    private void openGameOverFragment() {

        ArcadeGameOverFragment arcadeGameOverFragment = new ArcadeGameOverFragment() ;
        // The field copy lets consumePurchase, which runs outside this method, remove the same
        // fragment.
        this.arcadeGameOverFragment = arcadeGameOverFragment;
        arcadeGameOverFragment.setBuyDiamondClickListener(view -> {
            User user = AuthManager.getUser();
            // A continue costs 100 diamonds. With 130 the user keeps 30, the new count is saved,
            // and a 240-second timer starts before the fragment is removed.
            if (user.getDiamondCount() >= 100) {
                user.addDiamond(-100);
                user.saveDiamondCountToDatabase();

                initLevelTimer(240);
                getSupportFragmentManager().beginTransaction().remove(arcadeGameOverFragment).commit();
            } else {
                Toast.makeText(this, R.string.arcade_activity_toast_2, Toast.LENGTH_SHORT).show();
            }

        });
        arcadeGameOverFragment.setBuyMoneyClickListener(view -> {
            // Purchase completion arrives in onPurchasesUpdated, not here. The timer restarts only
            // after the purchase is consumed.
            launchBilling("arcade_continue");
        });
        arcadeGameOverFragment.setCloseClickListener(view -> {
            finish();
        });

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("ArcadeGameOverFragment");

        transaction.add(R.id.frame_layout, arcadeGameOverFragment).commit();

    }

    /**
     * Builds the billing client with a listener that consumes every purchase reported as
     * PURCHASED, then connects. Product details are queried only after setup reports OK.
     */
    private void initBillingClient() {
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    consumePurchase(purchase);
                                }
                            }

                        }
                    }
                }).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(ArcadeColorActivity.this, R.string.arcade_activity_toast_3, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Consuming the one-time continue product lets it be bought again. Only an OK consume result
     * restarts a 440-second timer and removes the game-over fragment.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                initLevelTimer(440);
                getSupportFragmentManager().beginTransaction().remove(arcadeGameOverFragment).commit();
            }
        });
    }

    /**
     * Requests details for the single in-app product arcade_continue and caches each returned item
     * under its SKU.
     */
    private void querySkuDetails() {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add("arcade_continue");

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList){
                                Log.v("lol", "id : " + skuDetails.getSku());

                                mSkuDetailsMap.put(skuDetails.getSku(),skuDetails);
                            }
                        }

                    }
                });

    }


    /**
     * Relies on querySkuDetails having stored details for id before the purchase flow is launched.
     */
    public void launchBilling(String id) {

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(mSkuDetailsMap.get(id))
                .build();

        mBillingClient.launchBillingFlow(
                this, billingFlowParams);
    }


    /**
     * Routes surface touches back to the activity. A colour touch marks its palette circle fixed
     * when pole.testPixel accepts that colour. A pour request is approved or refused by
     * aTouchPour.
     */
    private void initColorSurfaceView() {
        sView = findViewById(R.id.color_surface_view);
        sView.setScaleListener(this);
        sView.setiTouchPoint(new ColorSurfaceView.ITouchPoint() {
            @Override
            public void touchPoint(int color) {
                if (pole.testPixel(color))
                    ArcadeColorActivity.this.circleFixColor(color);
            }

            @Override
            public boolean touchPour() {
                return ArcadeColorActivity.this.aTouchPour();
            }
        });
    }
    /**
     * Adds a banner ad view to color_banner and keeps the container hidden until an ad loads. The
     * ad unit ID comes from a string resource whose ID is stored in preferences. Any exception
     * leaves the container hidden.
     */
    private void initBanner() {
        try {

            mAdView = new AdView(this);
            mAdView.setAdUnitId(getSpString(Sp.SP_ADS_BANNER_ID));
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(new AdListener() {


                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed load only logs the matching AdRequest error name, so the banner
                    // container stays hidden.
                    if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR) log("ERROR_CODE_INTERNAL_ERROR");
                    else if (i == AdRequest.ERROR_CODE_INVALID_REQUEST)
                        log("ERROR_CODE_INVALID_REQUEST");
                    else if (i == AdRequest.ERROR_CODE_NETWORK_ERROR)
                        log("ERROR_CODE_NETWORK_ERROR");
                    else if (i == AdRequest.ERROR_CODE_NO_FILL)
                        log("ERROR_CODE_NO_FILL");
                    else log("XZ error");
                }

                @Override
                public void onAdLoaded() {
                    findViewById(R.id.color_banner).setVisibility(View.VISIBLE);
                }
            });


            FrameLayout rl = findViewById(R.id.color_banner);
            rl.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.tad_))
                    .build();
            mAdView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.color_banner).setVisibility(View.GONE);

        }
    }
    /**
     * Creates and preloads the interstitial that onBackPressed shows. Any failure is only logged.
     */
    private void initInter() {
        getSp().getInt(Sp.SP_INTER_INC, 0);

        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getSpString(Sp.SP_ADS_INTERSTITIAL_ID));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    log("Close AD");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (i == AdRequest.ERROR_CODE_INTERNAL_ERROR) log("ERROR_CODE_INTERNAL_ERROR");
                    else if (i == AdRequest.ERROR_CODE_INVALID_REQUEST)
                        log("ERROR_CODE_INVALID_REQUEST");
                    else if (i == AdRequest.ERROR_CODE_NETWORK_ERROR)
                        log("ERROR_CODE_NETWORK_ERROR");
                    else if (i == AdRequest.ERROR_CODE_NO_FILL)
                        log("ERROR_CODE_NO_FILL");
                    else log("XZ error");
                }
            });

            AdRequest interstitialRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.tad_))
                    .build();
            mInterstitialAd.loadAd(interstitialRequest);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
    /**
     * Sets up the rewarded video offered by the pour dialog. Completing a video redraws the pour
     * view, and closing one preloads the next video.
     */
    private void initVideo() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                loadVideo();

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

                resetPour();
            }
        });

        loadVideo();
    }


    @Deprecated
    private void resetPour() {
        pouringView.invalidate();
    }


    private void loadVideo() {
        // Any exception while loading is ignored, so the level keeps running without a video.
        try {
            mRewardedVideoAd.loadAd(getSpString(Sp.SP_ADS_VIDEO), new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.tad_))
                    .build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the stored image for imgHash, sets every pixel to white so the level starts
     * uncoloured, and hands the image to the surface view. sView must already be set.
     */
    public void loadPole() {
        FileCache fileCache = new FileCache(this);
         pole = fileCache.readPoleFromId(imgHash);

        for (int i = 0; i < pole.pixels.length; i++)
            pole.pixels[i].color = Color.WHITE;
        sView.setPole(pole);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The palette is rebuilt on every resume, so the fixed states follow the current pole.
        circle();
        if (!isSubscription()) mRewardedVideoAd.resume(this);


        // The first resume follows onCreate and skips sView.onResume. onPause calls sView.onPause
        // every time.
        if (!onRestore) onRestore = true;
        else sView.onResume();

        if (isSubscription() && mAdView != null) mAdView.setVisibility(View.GONE);
    }

    /**
     * Adds one square circle per pole colour, sized to the height of ca_h and numbered from 1 in
     * palette order. Colours already accepted by pole.testPixel start fixed.
     */
    private void circle() {
        circleViews = new ArrayList<>();
        caColors.removeAllViews();
        View h = findViewById(R.id.ca_h);
        ViewGroup.LayoutParams param = h.getLayoutParams();

        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(param.height, param.height);

        int i = 1;

        for (Integer color : pole.colors) {
            ColorCircleView ccv = new ColorCircleView(this);
            ccv.setLayoutParams(lP);
            ccv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArcadeColorActivity.this.onClickCircle(v);
                }
            });
            ccv.setVal(i++, color);
            circleViews.add(ccv);
            caColors.addView(ccv);

            if (pole.testPixel(color)) ccv.setFix(true);
        }

    }


    /**
     * Selecting a colour turns off pouring and ignores fixed circles. Only one circle stays
     * active, and its colour goes to the surface view and, in pen mode, to the pen icon.
     */
    private void onClickCircle(View v) {
        pouringActive(false);
        ColorCircleView ccv = (ColorCircleView) v;

        if (ccv.isFix()) return;

        for (ColorCircleView c : circleViews)
            c.setActive(false);

        ccv.setActive(true);
        sView.setColor(ccv.getColor());

        if (penTouch)
            penView.setColor(ccv.getColor());
    }

    /**
     * Palette views are changed on the UI thread, and runOnUiThread posts the change there when
     * the callback arrives from another thread.
     */
    private void circleFixColor(final int color) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleFixColorR(color);
            }
        });
    }

    private void circleFixColorR(int color) {
        boolean isFix = true;
        // A single pass fixes the circles of the touched colour and checks whether every circle is
        // now fixed.
        for (ColorCircleView view : circleViews) {
            if (view.getColor() == color)
                view.setFix(true);
            if(!view.isFix()) isFix = false;

        }

        // All colors done: finish the image only once
        if(isFix&&isEndNonCalled) {
            isEndNonCalled = false;


            // The end steps run in this order: rewards are saved, the next image's activity
            // starts, then ShareActivity starts and this activity finishes.
            loadToDatabaseAsCompleted();
            openNextArcadeImage();
            shareImage();
        }

        numberOfFix ++;
    }


    @Override
    public void onPause() {
        super.onPause();
        sView.onPause();

        if (!isSubscription()) mRewardedVideoAd.pause(this);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        pouringActive(false);


        // Clear deselects all circles and paints with white, the colour every pixel starts with.
        if (id == R.id.ca_clear) {
            for (ColorCircleView view : circleViews)
                view.setActive(false);

            sView.setColor(Color.WHITE);
        } else if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.top_bar_check) {

            // The check button completes the level without the isEndNonCalled guard. shareImage's
            // own isShare flag still limits it to one share.
            loadToDatabaseAsCompleted();
            openNextArcadeImage();
            shareImage();

        } else if (id == R.id.top_bar_scale) {
            if (sView.isScaled()) {
                sView.scaleToMin();
                mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
            } else {
                sView.scaleToMax();
                mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
            }
        } else if (id == R.id.ca_pen) {

            // Turning the pen on shows the current colour unless it is white. Turning it off
            // resets the icon to black.
            penTouch = !penTouch;

            int color = sView.getColor();

            if (penTouch && color != Color.WHITE) penView.setColor(color);
            else if (!penTouch) penView.setColor(Color.BLACK);

            sView.setPen(penTouch);
        } else if (id == R.id.ca_pouring) {
            pouringActive(true);


        }

    }

    /**
     * Advances the user's saved arcade index and opens the image at that index. With 10 images and
     * index 3, 10 > 4 holds, so index 4 is saved and opened. At index 9, 10 > 10 fails and the
     * activity just finishes.
     */
    private void openNextArcadeImage() {


        if (App.arcadeImages.size() > AuthManager.getUser().getArcadeImage() + 1) {
            AuthManager.getUser().setArcadeImage(AuthManager.getUser().getArcadeImage() + 1);
            AuthManager.getUser().saveArcadeImage();

            String imageId = App.arcadeImages.get(AuthManager.getUser().getArcadeImage());


            Intent intent = new Intent(this, ArcadeColorActivity.class);
            intent.putExtra(ArcadeColorActivity.EX_COLOR_IMAGE_ID, imageId);
            intent.putExtra(ArcadeColorActivity.EX_COLOR_IMAGE_NAME, "Arcade Image");
            startActivity(intent);
            finish();
        } else finish();
    }

    /**
     * Turning pouring on also clears the palette selection and resets the pen icon. Without a
     * subscription, a fill count of 0 or less opens the pour dialog at once.
     */
    private void pouringActive(boolean pouring) {
        if (!pouring) {
            sView.setPouring(false);
            pouringView.setActive(false);
            return;
        }

        sView.setPouring(true);
        pouringView.setActive(true);

        for (ColorCircleView c : circleViews)
            c.setActive(false);

        penView.setColor(Color.BLACK);

        if(!isSubscription()) {
            if (AuthManager.getUser().getFillCount() <= 0) {
                new PouringDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArcadeColorActivity.this.onClickPourDialog(v.getId());
                    }
                }).show();
            }
        }
    }


    /**
     * Set to false by the first full completion in circleFixColorR, so those end steps run once
     * per activity.
     */
    boolean isEndNonCalled = true;

    /**
     * Called through the surface view's touchPour callback, and the result approves or refuses the
     * pour. With 3 fills, count is 2: one fill is removed and saved, fillUsing rises by 1 and the
     * pour view shows 2. With 0 fills, count is -1: the decrement is still saved, the dialog opens
     * and false is returned.
     */
    private boolean aTouchPour() {
        if (isSubscription()) return true;

        int count = AuthManager.getUser().getFillCount() - 1;

         AuthManager.getUser().addFill(-1);
         AuthManager.getUser().saveFillCount();

        if (count < 0) {
            new PouringDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArcadeColorActivity.this.onClickPourDialog(v.getId());
                }
            }).show();
            return false;
        }

        AuthManager.getUser().addFillUsing(1);
        AuthManager.getUser().saveFillUsingCount();

        pouringView.setTotal(count);


        // The pour view is redrawn through runOnUiThread because the callback can come from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pouringView.invalidate();
            }
        });

        return true;
    }

    /**
     * Only the video button acts, and only when a rewarded video has loaded. The other buttons do
     * nothing here.
     */
    private void onClickPourDialog(int id) {
        if (id == R.id.pour_video) {
            if (mRewardedVideoAd.isLoaded())
                mRewardedVideoAd.show();
        } else if (id == R.id.pour_sub) {

        }   else if (id == R.id.pour_close) {

        }
    }


    /**
     * Runs at most once per activity. It saves the pole preview under imgHash, then opens
     * ShareActivity with the image ID and name and asks it to remove that preview.
     */
    private void shareImage() {
        if (!isShare) {
            isShare = true;

            FileCache fileCache = new FileCache(this);
            fileCache.savePreview(pole.preview, imgHash);

            Intent intent = new Intent(this, ShareActivity.class);

            intent.putExtra(ShareActivity.EX_IMAGE_ID, imgHash);
            intent.putExtra(ShareActivity.EX_IMAGE_NAME, imgName);
            intent.putExtra(ShareActivity.NEED_TO_REMOVE_PREVIEW, true);


            startActivity(intent);

            finish();
        }
    }

    /**
     * A completed image awards 1 star, 5 diamonds and 2 to 5 XP, then saves each count.
     */
    private void loadToDatabaseAsCompleted() {
        AuthManager.getUser().addStar(1);
        AuthManager.getUser().addDiamond(5);
        AuthManager.getUser().addXp(randomRange(2, 5));

        AuthManager.getUser().saveStarCountToDatabase();
        AuthManager.getUser().saveDiamondCountToDatabase();
        AuthManager.getUser().saveXpCountToDatabase();
    }

    /**
     * Returns an int from i to j inclusive. For 2 and 5, Math.random() * 4 lies in [0, 4), the
     * cast gives 0 to 3, and adding 2 yields 2 to 5.
     */
    private int randomRange(int i, int j) {
        return i + (int)(Math.random() * ((j - i) + 1));
    }


    @Override
    public void onScale() {
        // Keeps the scale button icon in step when the surface view reports a scale change.
        if (!sView.isScaled()) {
            mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
        } else
            mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
    }

    @Override
    public void onBackPressed() {
        if (isSubscription()) {
            super.onBackPressed();
            return;
        }

        // Without a subscription, a loaded interstitial is shown before the normal back handling
        // runs.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();

        super.onBackPressed();


    }

    @Override
    public void onDestroy() {
        if(!isSubscription())
            mRewardedVideoAd.destroy(this);
        // Removing the pending timer posts stops them from touching views after the activity is
        // destroyed.
        if(handler != null) handler.removeCallbacks(timerRun);
        if(levelHandler != null) levelHandler.removeCallbacks(levelTimerRun);

        super.onDestroy();
    }

}
