/*
 * Lists the images of one category, passed in as a serialized Item and its index, and lets the
 * user open them in ColorActivity. onCreate turns the category's ImageHash list into ImageItems
 * (readJson decides which are free by default and what each costs in diamonds), hands them to an
 * ImageAdapter and loads banner and interstitial ads. A tap opens an unlocked image at once, or
 * offers to unlock it for diamonds first. A long press stores the position and shows a menu whose
 * clear action drops that image's cached preview. Completed results from ColorActivity raise the
 * category's completed count, and each resume redraws the header with current stars, diamonds and
 * progress.
 */
package com.talmelin.pixelart.lib.ux.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.data_source.sender.ImageBuySender;
import com.talmelin.pixelart.lib.dto.ImageHash;
import com.talmelin.pixelart.lib.dto.ImageItem;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.dto.ItemClickListener;
import com.talmelin.pixelart.lib.llib.BarMenu;
import com.talmelin.pixelart.lib.llib.FileCache;
import com.talmelin.pixelart.lib.ux.BaseActivity;
import com.talmelin.pixelart.lib.ux.color.ColorActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

/**
 * Serves as the click listener for the image cells through ItemClickListener, for plain views and
 * for the top BarMenu.
 */
public class ImageArrayActivity extends BaseActivity implements ItemClickListener, View.OnClickListener, BarMenu.OnItemClick {
    /**
     * Intent extra keys: EX_ITEM carries the Serializable category Item and EX_ITEM_INDEX its
     * position, which readJson uses to choose unlocks and prices.
     */
    public static final String EX_ITEM = "extra cell_category";
    public static final String EX_ITEM_INDEX = "extra cell_category_index";
    private ImageAdapter adapter;
    private Item item;
    private BarMenu barMenu;
    private BarMenu clearMenu;
    /**
     * Adapter position of the last long-pressed cell; onLongClick sets it before showing
     * clearMenu, so clearItemImage acts on that same cell.
     */
    private int clearPosition;
    private int itemIndex;
    private ArrayList<ImageItem> items;
    private RewardedVideoAd mRewardedVideoAd;
    private AdRequest adRequestV;
    /**
     * Set by the rewarded video callback; onResume launches colorIntent once and resets the flag
     * when it is true and the user has no subscription.
     */
    private Boolean rewarded;
    /**
     * Intent for the last tapped image, built in onItemClick and kept so onResume can launch it
     * after a reward.
     */
    private Intent colorIntent;
    private InterstitialAd mInterstitialAd;
    /**
     * Request code that onActivityResult matches to pick out results coming back from
     * ColorActivity.
     */
    private int REQUEST_COLOR_ACTIVITY = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_list);

        rewarded = false;
        barMenu = new BarMenu(this, R.menu.top_bar_menu);
        barMenu.setOnItemClick(this);

        clearPosition = 0;

        Bundle extras = getIntent().getExtras();
        item = (Item) extras.getSerializable(EX_ITEM);
        itemIndex = extras.getInt(EX_ITEM_INDEX, 0);

        // A null item makes the activity go back and return before items, menus or the adapter
        // exist, so every later method can rely on item being set.
        if (item == null) {
            onBackPressed();
            return;
        }

        items = new ArrayList<>();
        // items must be filled before initImageList hands the list to the adapter.
        readJson();

        clearMenu = new BarMenu(this, R.menu.image_clean_menu);
        // The listener's item parameter shadows the category field; only the clear entry does
        // anything, and false is returned in every case.
        clearMenu.setOnItemClick(new BarMenu.OnItemClick() {
            @Override
            public boolean onItemClick(MenuItem item, int pos) {
                if (pos == R.id.img_clear) {
                    clearItemImage();
                }
                return false;
            }
        });

        initImageList();
        initAds();
    }

    /**
     * Called from onResume and after each completed result, so the star and diamond counts and the
     * progress bar are read again from AuthManager and item each time.
     */
    private void initTopPanel() {
        ConstraintLayout button = findViewById(R.id.button);
        TextView txtStar = findViewById(R.id.star_text);
        TextView txtDiamond = findViewById(R.id.diamond_text);
        TextView title = findViewById(R.id.title);
        title.setText(item.name);
        ConstraintLayout setting = findViewById(R.id.setting);
        button.setOnClickListener(v->finish());
        txtStar.setText(String.valueOf(AuthManager.getUser().getStarCount()));
        txtDiamond.setText(String.valueOf(AuthManager.getUser().getDiamondCount()));
        setting.setOnClickListener(v->{

        });

        ProgressBar progress = findViewById(R.id.progress_bar_completed);
        TextView countCompletedLevel = findViewById(R.id.progress_text_completed);
        // Example: 4 completed of 20 images sets the bar to 4 of 20 and the label to "4/20".
        progress.setMax(item.countTotalImages);
        progress.setProgress(item.countCompletedLevel);
        countCompletedLevel.setText(item.countCompletedLevel + "/" + item.countTotalImages);
    }

    private void initImageList() {
        RecyclerView recyclerView = findViewById(R.id.category_recycler);
        adapter = new ImageAdapter(this, false);
        // The VIP flag is the inverse of isSubscription(); onResume passes it again so a change in
        // subscription shows after returning to this screen.
        adapter.setVip(!isSubscription());
        adapter.setImageItems(items);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts the ads SDK, loads the bottom banner and an interstitial; onItemClick shows the
     * interstitial only when isLoaded, so a tap never waits for an ad.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.v("lol", "errorCode : " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.du_sub && id == R.id.du_video) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
                Toast.makeText(this, R.string.du_no_video, Toast.LENGTH_LONG).show();
                loadVideo();
            }
        }
    }

    /**
     * Builds one ImageItem per ImageHash, keeping the category's order, so list positions match
     * item.image indexes.
     */
    private void readJson() {
        isSubscription();

        for (int i = 0; i < item.image.size(); i++) {
            ImageHash imageHash = item.image.get(i);

            ImageItem buildItem = new ImageItem();
            buildItem.imageId = imageHash.hash;
            buildItem.name = imageHash.name;
            // The first category opens all images, the next three the first five, the rest the first three
            if (itemIndex == 0) {
                buildItem.isOpenedByDefault = true;
            } else if (itemIndex > 0 && itemIndex < 4) {
                if (i < 5) {
                    buildItem.isOpenedByDefault = true;
                }
            } else {
                if (i < 3) {
                    buildItem.isOpenedByDefault = true;
                }
            }

            // Price example: itemIndex 0 to 6 costs 5 diamonds, 7 costs 6, 9 costs 8, and 11 or
            // higher is capped at 10.
            if (itemIndex < 7) {
                buildItem.price = 5;
            } else {
                buildItem.price = itemIndex - 1;
            }

            if (buildItem.price > 10) {
                buildItem.price = 10;
            }
            // Images bought earlier stay unlocked because their ids are looked up in
            // App.buyImages.
            buildItem.isBuyByUser = App.buyImages.contains(buildItem.imageId);
            items.add(buildItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initTopPanel();
        log("_onResume");
        adapter.setVip(!isSubscription());
        adapter.notifyDataSetChanged();
        // The rewarded ad is only assigned in initVideo, hence the null checks here and in onPause
        // and onDestroy.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        // Opens the image tapped before the reward once; clearing rewarded first keeps a later
        // resume from opening it again.
        if (colorIntent != null && rewarded && !isSubscription()) {
            rewarded = false;
            startActivity(colorIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        log("_onPause");
    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        log("_onDestroy");
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A position past the end of items closes the screen instead of opening an image.
        if (position >= items.size()) {
            onBackPressed();
            return;
        }

        ImageItem imageItem = items.get(position);
        colorIntent = new Intent(this, ColorActivity.class);
        // Example: positions 0, 3 and 6 pass false; every other position passes true.
        colorIntent.putExtra(ColorActivity.EX_COLOR_IS_ADMOB, position % 3 != 0);
        colorIntent.putExtra(ColorActivity.EX_COLOR_IMAGE_ID, imageItem.imageId);
        colorIntent.putExtra(ColorActivity.EX_COLOR_IMAGE_NAME, imageItem.name);

        // Opened images go straight to ColorActivity, with the interstitial, if loaded, shown
        // right after the launch.
        if (imageItem.isOpened()) {
            startActivityForResult(colorIntent, REQUEST_COLOR_ACTIVITY);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(ImageArrayActivity.this);
            alert.setMessage(R.string.image_array_activity_message);
            alert.setTitle(R.string.image_array_activity_title);
            // Buying needs at least price diamonds: the count drops by price and is saved, the
            // purchase is sent, the id joins App.buyImages and the item is marked bought before
            // ColorActivity opens. Example: 12 diamonds and price 5 leave 7. With fewer diamonds
            // only a toast is shown and nothing changes.
            alert.setPositiveButton(R.string.image_array_activity_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (AuthManager.getUser().getDiamondCount() >= imageItem.price) {
                        AuthManager.getUser().addDiamond(-imageItem.price);
                        AuthManager.getUser().saveDiamondCountToDatabase();
                        new ImageBuySender(AuthManager.getUser().getId(), imageItem.imageId).send(1);
                        App.buyImages.add(imageItem.imageId);
                        imageItem.isBuyByUser = true;
                        startActivityForResult(colorIntent, REQUEST_COLOR_ACTIVITY);
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    } else {
                        Toast.makeText(ImageArrayActivity.this, R.string.image_array_activity_toast_1, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alert.setNegativeButton(R.string.image_array_activity_text_2
                    , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });
            alert.show();

        }
    }

    @Override
    public boolean onLongClick(View view, int pos) {
        clearPosition = pos;
        clearMenu.showMenu(view);
        return true;
    }

    /**
     * Removes only the cached preview file of the stored position; the list entry stays and all
     * cells are rebound.
     */
    private void clearItemImage() {
        ImageItem item = items.get(clearPosition);
        if (item == null) return;
        new FileCache(this).removePreview(item.imageId);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the rewarded ad and resets rewarded; onRewarded sets the flag for onResume, and both
     * closing and completing a video start loading the next one.
     */
    private void initVideo() {
        rewarded = false;
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                ImageArrayActivity.this.log("_onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                ImageArrayActivity.this.log("_onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                ImageArrayActivity.this.log("_onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                ImageArrayActivity.this.log("_onRewardedVideoAdClosed");
                ImageArrayActivity.this.loadVideo();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                ImageArrayActivity.this.log("_onRewarded");
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                ImageArrayActivity.this.log("_onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                ImageArrayActivity.this.log("_onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
                ImageArrayActivity.this.log("_onRewardedVideoCompleted");
                ImageArrayActivity.this.loadVideo();
            }
        });
        loadVideo();
    }

    /**
     * Each call builds a fresh request, replaces adRequestV and loads the video for the unit id
     * kept in preferences under Sp.SP_ADS_VIDEO.
     */
    private void loadVideo() {
        log("_loadVideo... ");
        adRequestV = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(this.getResources().getString(R.string.tad_)).build();
        mRewardedVideoAd.loadAd(getSpString(Sp.SP_ADS_VIDEO), adRequestV);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_COLOR_ACTIVITY && data != null) {
            boolean isCompleted = data.getBooleanExtra("isCompleted", false);

            if (isCompleted) {
                String imageId = data.getStringExtra("imageId");
                for (ImageItem item : items) {
                    if (item.imageId.equals(imageId)) {
                        this.item.countCompletedLevel++;
                        initTopPanel();
                    }
                }
            }
        }
    }

    @Override
    public void log(String st) {
    }

    @Override
    public boolean onItemClick(MenuItem item, int pos) {
        return false;
    }
}
