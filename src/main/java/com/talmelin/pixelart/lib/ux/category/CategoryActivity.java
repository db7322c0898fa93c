/*
 * Runs the main level-list screen: it builds the list of levels from the stored level data and
 * mixes in promoted app entries at fixed slots. On every start it marks which levels are unlocked
 * from the user's completed images, then feeds the resulting counts to the achievement manager. A
 * top and a bottom panel route taps to the arcade, tournament, profile, rating, bank and piggy
 * bank screens, and two buttons show a rewarded video that grants five fills or five diamonds.
 * Screens launched for a result come back through onActivityResult, which shows an interstitial ad
 * when one is loaded. The item list, the more-apps map and countOfOpenedLevel are shared by the
 * JSON reader, the completion loader and the achievement sync.
 */
package com.talmelin.pixelart.lib.ux.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.pixelart.lib.App;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.achievements.AchievementListener;
import com.talmelin.pixelart.lib.achievements.AchievementManager;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.data_source.loader.BuyImagesListLoader;
import com.talmelin.pixelart.lib.data_source.loader.CompletedImageListLoader;
import com.talmelin.pixelart.lib.data_source.loader.FirebaseLoader;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.dto.ItemClickListener;
import com.talmelin.pixelart.lib.dto.Modal;
import com.talmelin.pixelart.lib.dto.MoreApp;
import com.talmelin.pixelart.lib.fs.FcSingle;
import com.talmelin.pixelart.lib.ux.BaseActivity;
import com.talmelin.pixelart.lib.ux.arcade.ArcadeColorActivity;
import com.talmelin.pixelart.lib.ux.arcade.InstructionFragment;
import com.talmelin.pixelart.lib.ux.bank.BankActivity;
import com.talmelin.pixelart.lib.ux.profile.ProfileActivity;
import com.talmelin.pixelart.lib.ux.rating.RatingActivity;
import com.talmelin.pixelart.lib.ux.tournainment.TournainmentActivity;
import com.talmelin.pixelart.lib.ux.tournainment.TournainmentInstructionFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gets list cell taps through onItemClick and achievement manager callbacks: onAchievementsLoaded
 * leads to syncAchievement, and onAchievementSyncEnded toggles the profile notification dot.
 */
public class CategoryActivity extends BaseActivity implements ItemClickListener, AchievementListener {
    private RVAdapter adapter;
    /**
     * Level entries parsed from the data file in readJson, which is the only place they are read.
     */
    private List<Modal> modals;
    /**
     * Entries in display order, both levels and promoted apps, passed to the adapter in onCreate;
     * the completion loader changes their flags in place and then calls notifyDataSetChanged.
     */
    private List<Item> items;
    /**
     * Promoted entries keyed by their 1-based display slot; it is filled before readJson so that
     * readJson can place them among the levels.
     */
    private HashMap<Integer, MoreApp> moreApps;
    private RecyclerView rv;
    private AchievementManager achievementManager;
    private InterstitialAd mInterstitialAd;
    /**
     * Count of unlocked levels, reset to 1 on each completion load because the first level is
     * always open, then raised by one for each fully completed level that unlocks a next entry; it
     * feeds the opened-level achievements.
     */
    private int countOfOpenedLevel = 1;
    private RewardedVideoAd mRewardedVideoAd;

    private String REWARD_TYPE_DIAMOND = "REWARD_TYPE_DIAMOND";
    private String REWARD_TYPE_FILL = "REWARD_TYPE_FILL";

    /**
     * Set by the free fill or free crystals button just before the video is shown, and read in
     * onRewarded to pick which reward to grant.
     */
    private String rewardType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initTopPanel();
        initBottomPanel();
        initAds();
        items = new ArrayList<>();
        moreApps = new HashMap<>();
        try {
            // The stored value is a JSON list of MoreApp, and each entry is keyed by its own
            // position; a parse failure is caught below and keeps whatever entries were added
            // before it.
            if (!getSpStringSt(Sp.SP_MORE_APPS).equals("")) {
                Gson gsonMap = new Gson();
                Type type = new TypeToken<List<MoreApp>>(){}.getType();
                List<MoreApp> moreAppList = gsonMap.fromJson(getSpStringSt(Sp.SP_MORE_APPS), type);
                for (MoreApp moreApp : moreAppList) {
                    moreApps.put(moreApp.getPosition(), moreApp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after moreApps is filled, because it places those entries among the levels, and
        // before the adapter is built from items.
        readJson();
        adapter = new RVAdapter(items, this, true);
        rv = findViewById(R.id.category_recycler);
        rv.setAdapter(adapter);
        adapter.setmClickListener(this);
        // The manager is created here so it already exists when onStart's completion load calls
        // start on it.
        initAchievementManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so star and diamond counts changed on other screens show when the
        // user comes back.
        initTopPanel();
        loadImageListData();
    }

    private void initAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });


        // Use an activity context to get the rewarded video instance.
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
                // A shown rewarded video can't be shown again, so a new one is requested as soon
                // as this one closes; the free buttons then work on the next tap.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Five diamonds or five fills are added and saved for the button that opened the
                // video; any other value grants nothing but still shows the toast.
                if (rewardType.equals(REWARD_TYPE_DIAMOND)) {
                    AuthManager.getUser().addDiamond(5);
                    AuthManager.getUser().saveDiamondCountToDatabase();
                } else if (rewardType.equals(REWARD_TYPE_FILL)) {
                    AuthManager.getUser().addFill(5);
                    AuthManager.getUser().saveFillCount();
                }

                Toast.makeText(CategoryActivity.this, R.string.category_activity_toast_1, Toast.LENGTH_SHORT).show();
                // Rebuilds the top panel so the new diamond count shows at once.
                initTopPanel();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        loadRewardedVideoAd();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next interstitial when this one closes, so onActivityResult has one
                // ready for the next return.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_video_id), new AdRequest.Builder().build());
    }

    private void initTopPanel() {
        ConstraintLayout central_button = findViewById(R.id.central_button);
        ConstraintLayout button = findViewById(R.id.button);

        TextView star_text = findViewById(R.id.star_text);
        TextView diamond_text = findViewById(R.id.diamond_text);
        ConstraintLayout tournaments = findViewById(R.id.tournaments);

        central_button.setOnClickListener(v -> {

            SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // The flag defaults to true, so the first tap shows the instructions and stores false
            // with commit(); every later tap opens the arcade.
            boolean b = preferences.getBoolean("isArcadeFirstOpened", true);
            if (b) {
                preferences.edit().putBoolean("isArcadeFirstOpened", false).commit();
                InstructionFragment fragment = new InstructionFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("InstructionFragment");
                fragmentTransaction.add(R.id.frame_layout, fragment).commit();
            } else {
                // The user's arcade progress is used as an index into App.arcadeImages; e.g. with
                // 3 arcade images and a progress of 3, the index is past the end and the toast
                // shows instead of opening a picture.
                if (App.arcadeImages.size() > AuthManager.getUser().getArcadeImage()) {
                    String image = App.arcadeImages.get(AuthManager.getUser().getArcadeImage());
                    Intent intent = new Intent(this, ArcadeColorActivity.class);
                    intent.putExtra(ArcadeColorActivity.EX_COLOR_IMAGE_ID, image);
                    intent.putExtra(ArcadeColorActivity.EX_COLOR_IMAGE_NAME, "Arcade Image");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.category_activity_toast_2, Toast.LENGTH_SHORT).show();
                }
            }
        });

        button.setOnClickListener(v -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        });

        // Refreshed each time this panel is built, which happens on create, on start and after a
        // rewarded video.
        star_text.setText(String.valueOf(AuthManager.getUser().getStarCount()));
        diamond_text.setText(String.valueOf(AuthManager.getUser().getDiamondCount()));

        tournaments.setOnClickListener(v -> {
            SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // Same first-open pattern as the arcade button, with its own stored flag.
            boolean isFirst = preferences.getBoolean("isTournainmentFirstOpened", true);
            if (isFirst) {
                preferences.edit().putBoolean("isTournainmentFirstOpened", false).commit();
                TournainmentInstructionFragment fragment = new TournainmentInstructionFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("InstructionFragment");
                fragmentTransaction.add(R.id.frame_layout, fragment).commit();
            } else {
                Intent intent = new Intent(this, TournainmentActivity.class);
                // Started for a result so that returning from the tournaments screen triggers the
                // interstitial in onActivityResult.
                startActivityForResult(intent, 111);
            }
        });
    }

    private void initBottomPanel() {
        ConstraintLayout prizes = findViewById(R.id.prizes);
        ConstraintLayout bank = findViewById(R.id.bank);
        ConstraintLayout piggyBank = findViewById(R.id.piggyBank);
        ConstraintLayout freeFilling = findViewById(R.id.freeFilling);
        ConstraintLayout freeCrystals = findViewById(R.id.freeCrystals);

        prizes.setOnClickListener(v -> {
            Intent intent = new Intent(this, RatingActivity.class);
            // Request code 111, so returning from the rating screen also shows an interstitial if
            // one is loaded.
            startActivityForResult(intent, 111);
        });
        bank.setOnClickListener(v -> {
            Intent intent = new Intent(this, BankActivity.class);
            // Started without a result, so no interstitial follows a return from the bank.
            startActivity(intent);
        });
        piggyBank.setOnClickListener(v -> {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            PiggyBankFragment fragment = new PiggyBankFragment();
            fragmentTransaction.addToBackStack("PiggyBankFragment");
            fragmentTransaction.add(R.id.frame_layout, fragment).commit();
        });

        freeFilling.setOnClickListener(v -> {
            // Until a video has loaded, this tap does nothing.
            if (mRewardedVideoAd.isLoaded()) {
                rewardType = REWARD_TYPE_FILL;
                mRewardedVideoAd.show();
            }
        });

        freeCrystals.setOnClickListener(v -> {
            // Same as free filling, but marks the reward as diamonds.
            if (mRewardedVideoAd.isLoaded()) {
                rewardType = REWARD_TYPE_DIAMOND;
                mRewardedVideoAd.show();
            }
        });
    }

    private void loadImageListData() {
        String userId = AuthManager.getUser().getId();
        new CompletedImageListLoader(userId).startOnce(new FirebaseLoader.OnLoadListener<ArrayList<String>>() {
            @Override
            public void onLoadComplete(ArrayList<String> completedImages) {
                // Reset before counting, so repeated starts do not keep raising the count.
                countOfOpenedLevel = 1;
                App.completedImages = new ArrayList<>(completedImages);
                // Each entry's completed count is rebuilt from zero by checking every completed
                // image against it, with a nested loop over both lists.
                for (int i = 0; i < items.size(); i++) {
                    Item item = items.get(i);
                    item.countCompletedLevel = 0;
                    for (int j = 0; j < completedImages.size(); j++) {
                        if (item.containImage(completedImages.get(j))) {
                            item.countCompletedLevel++;
                        }
                    }

                    // a fully completed level opens the next one
                    if (item.countCompletedLevel.intValue() == item.countTotalImages.intValue() && items.size() > i + 1) {
                        items.get(i + 1).isOpened = true;
                        countOfOpenedLevel++;
                    }
                }

                // The first entry, if the level data gave any, is opened whatever its progress.
                if (!items.isEmpty()) items.get(0).isOpened = true;

                adapter.notifyDataSetChanged();

                // Started only after the counts above are set, since syncAchievement, which runs
                // from onAchievementsLoaded, reads countOfOpenedLevel and App.completedImages.
                achievementManager.start();
            }
        });

        // Runs on its own, apart from the completion load; it only refreshes the shared list of
        // bought images.
        new BuyImagesListLoader(userId).startOnce(new FirebaseLoader.OnLoadListener<ArrayList<String>>() {
            @Override
            public void onLoadComplete(ArrayList<String> buyImages) {
                // Copied into a new list, so the shared field does not hold the loader's own list.
                App.buyImages = new ArrayList<>(buyImages);
            }
        });
    }

    private void initAchievementManager() {
        achievementManager = new AchievementManager(AuthManager.getUser().getId(), this);
    }

    private void syncAchievement() {
        User user = AuthManager.getUser();
        // Each value is checked against the row of codes at the same index in statusCodes, so both
        // arrays must keep the same order and length.
        int[] stats = {
                user.getTournainmentVictoryCount(),
                App.completedImages.size(),
                user.getDiamondCount() / 2,
                user.getProductBuyCount(),
                countOfOpenedLevel,
                user.getFillUsingCount()
        };

        // Six rows of three codes each, one row for each value in stats and in the same order.
        String[][] statusCodes = {
                {
          AchievementManager.ACH_TOURNAINMENT_VICTORY_1,
          AchievementManager.ACH_TOURNAINMENT_VICTORY_5,
          AchievementManager.ACH_TOURNAINMENT_VICTORY_10
                },
                {
            AchievementManager.ACH_COLORED_IMAGE_1,
                    AchievementManager.ACH_COLORED_IMAGE_50,
                    AchievementManager.ACH_COLORED_IMAGE_100
                },
                {
                        AchievementManager.ACH_PIGGY_BANK_100,
                        AchievementManager.ACH_PIGGY_BANK_500,
                        AchievementManager.ACH_PIGGY_BANK_1000
                },
                {
                        AchievementManager.ACH_BUY_1,
                        AchievementManager.ACH_BUY_5,
                        AchievementManager.ACH_BUY_10

                },
                {
                        AchievementManager.ACH_OPENED_LEVEL_5,
                        AchievementManager.ACH_OPENED_LEVEL_20,
                        AchievementManager.ACH_OPENED_LEVEL_40
                },
                {
                    AchievementManager.ACH_USE_FILLING_50,
                        AchievementManager.ACH_USE_FILLING_500,
                        AchievementManager.ACH_USE_FILLING_1000
                }
        };

        achievementManager.syncAchievements(stats, statusCodes, this);
    }

    private void readJson() {
        Gson gsonMap = new Gson();
        try {
            Type type = new TypeToken<List<Modal>>(){}.getType();
            // Reads the level data through the file store and parses it as a list of Modal.
            byte[] buffer = FcSingle.getInst().readFile("data_json");
            modals = gsonMap.fromJson(new String(buffer), type);

            // "more apps" entries are inserted at their 1-based positions between the levels
            int urlPosition = 1;
            int modalPosition = 0;
            // urlPosition counts display slots from 1. A slot with a promoted app gets that app;
            // otherwise it takes the next level. E.g. three levels and one app at slot 2 give
            // level, app, level, level, and at slot 5 the loop stops. An app whose slot lies past
            // that point is never shown.
            while (true) {
                Item item = new Item();
                // The loop ends only when a slot has no app and every level has been used.
                if (moreApps.get(urlPosition) == null) {
                    if (modalPosition >= modals.size()) {
                        break;
                    }

                    item.imageId = modals.get(modalPosition).hash;
                    item.name = modals.get(modalPosition).name;
                    item.image = modals.get(modalPosition).images;
                    item.vip = false;
                    item.isUrl = false;
                    item._upd = "upd".equals(modals.get(modalPosition).sticker);
                    item._new = "new".equals(modals.get(modalPosition).sticker);
                    item._ngm = "ngm".equals(modals.get(modalPosition).sticker);
                    item.x2 = modals.get(modalPosition).x2;
                    item.x2key = modals.get(modalPosition).x2key;
                    // The level's 0-based index in the data.
                    item.countStarToOpen = modalPosition;
                    item.countTotalImages = modals.get(modalPosition).images.size();

                    if (item.x2key != null && !item.x2key.equals("")) {
                        isPayPiv(item.x2key);
                    }

                    // Tournament and arcade entries still use up a slot and a level number, but
                    // are not shown; their images go to the shared lists below.
                    if (!item.name.equals("Tournainment") && !item.name.equals("Arcade")) {
                        items.add(item);
                    }

                    // The name checks must run before the rename below, which overwrites
                    // item.name. Each read replaces the shared lists, so a new screen adds no copies.
                    if (item.name.equals("Tournainment")) {
                        App.tournainmentImages.clear();
                        for (int i = 0; i < item.image.size(); i++) {
                            App.tournainmentImages.add(item.image.get(i).hash);
                        }
                    }

                    if (item.name.equals("Arcade")) {
                        App.arcadeImages.clear();
                        for (int i = 0; i < item.image.size(); i++) {
                            App.arcadeImages.add(item.image.get(i).hash);
                        }
                    }

                    modalPosition++;
                    // The item is already in the list, so this rename changes the shown entry.
                    // Numbers count every data entry, including the hidden ones; e.g. if the
                    // arcade entry comes first, the first shown level is named "2 lvl".
                    item.name = modalPosition + " lvl";
                } else {
                    // Promoted entries are always opened, so a tap on them is never ignored.
                    item.isUrl = true;
                    item._ngm = true;
                    item.icoId = moreApps.get(urlPosition).getrAppImage();
                    item.name = getString(moreApps.get(urlPosition).getrAppName());
                    item.urlId = moreApps.get(urlPosition).getPosition();
                    item.isOpened = true;

                    items.add(item);
                }

                // Advances for both kinds of entry, so an app's position counts display slots, not
                // levels.
                urlPosition++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onItemClick(View view, int position) {
        Item item = items.get(position);
        // Taps on locked entries are ignored.
        if (item.isOpened) {
            Intent intent = new Intent(this, ImageArrayActivity.class);
            intent.putExtra(ImageArrayActivity.EX_ITEM, item);
            intent.putExtra(ImageArrayActivity.EX_ITEM_INDEX, position);
            // Request code 111, so returning from the image list shows an interstitial if one is
            // loaded.
            startActivityForResult(intent, 111);
        }
    }

    @Override
    public void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
        // The VIP flag is set from isSubscription on every resume, so a subscription change made
        // on another screen shows when the user comes back.
        adapter.setVip(!isSubscription());
        adapter.notifyDataSetChanged();
    }

    public boolean onLongClick(View view, int position) {
        // Long presses have no action here.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity only finishes through the dialog's button;
        // closing the dialog keeps the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_msg));
        builder.setTitle(getString(R.string.exit_title));
        builder.setNegativeButton(this.getString(R.string.exit_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }

                });
        builder.show();
    }

    @Override
    public void onPause() {
        // The rewarded video instance follows this activity's pause, resume and destroy.
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onAchievementsLoaded(ArrayList<String> completedAch, ArrayList<String> addedAch) {
        // Each achievement load starts a sync using the current stats.
        syncAchievement();
    }

    @Override
    public void onAchievementSyncEnded(ArrayList<String> completedAch, ArrayList<String> addedAch) {
        ImageView profile_notification = findViewById(R.id.profile_notification);
        // The dot shows when more achievements are completed than added; e.g. 5 completed and 3
        // added shows it, and 3 and 3 hides it.
        if (completedAch.size() - addedAch.size() > 0) {
            profile_notification.setVisibility(View.VISIBLE);
        } else {
            profile_notification.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a return from any activity started for a result
        // shows a loaded interstitial.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
