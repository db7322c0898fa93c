/*
 * Tracks one user's achievements against a fixed table of eighteen entries, six progress types
 * with three thresholds each, and mirrors their state in Firebase Realtime Database under
 * Achievements/ByUsers/<userId>, with Completed and Received children keyed by achievement id.
 * start() clears the local lists and chains two one-shot reads, Completed then Received, before
 * calling onAchievementsLoaded. syncAchievements compares supplied progress counters with the
 * thresholds, writes and records each newly reached id, then calls onAchievementSyncEnded. The two
 * lists are the state shared by loading, syncing and the listener, which receives the same list
 * objects.
 */
package com.talmelin.pixelart.lib.achievements;

import android.content.Context;

import com.talmelin.pixelart.lib.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AchievementManager {
    /**
     * Path segment for every read and for the writes made from checkAchivement; the public send
     * methods take their own user id instead.
     */
    private String userId;
    private AchievementListener listener;
    /**
     * Ids already completed, filled from the database and extended by checkAchivement; contains()
     * on it is what keeps an id from being written twice in one session.
     */
    private ArrayList<String> completedAchievements = new ArrayList<>();
    /**
     * Ids listed under Received in the database; only loadReceivedAchievement changes its content.
     */
    private ArrayList<String> receivedAchievements = new ArrayList<>();


    /**
     * Ids double as database keys under Completed and Received, so renaming one detaches it from
     * data already stored for users.
     */
    public static String ACH_TOURNAINMENT_VICTORY_1 = "ACH_TOURNAINMENT_VICTORY_1";
    public static String ACH_TOURNAINMENT_VICTORY_5 = "ACH_TOURNAINMENT_VICTORY_5";
    public static String ACH_TOURNAINMENT_VICTORY_10 = "ACH_TOURNAINMENT_VICTORY_10";

    public static String ACH_COLORED_IMAGE_1 = "ACH_COLORED_IMAGE_1";
    public static String ACH_COLORED_IMAGE_50 = "ACH_COLORED_IMAGE_50";
    public static String ACH_COLORED_IMAGE_100 = "ACH_COLORED_IMAGE_100";

    public static String ACH_PIGGY_BANK_100 = "ACH_PIGGY_BANK_100";
    public static String ACH_PIGGY_BANK_500 = "ACH_PIGGY_BANK_500";
    public static String ACH_PIGGY_BANK_1000 = "ACH_PIGGY_BANK_1000";

    public static String ACH_BUY_1 = "ACH_BUY_1";
    public static String ACH_BUY_5 = "ACH_BUY_5";
    public static String ACH_BUY_10 = "ACH_BUY_10";

    public static String ACH_OPENED_LEVEL_5 = "ACH_OPENED_LEVEL_5";
    public static String ACH_OPENED_LEVEL_20 = "ACH_OPENED_LEVEL_20";
    public static String ACH_OPENED_LEVEL_40 = "ACH_OPENED_LEVEL_40";

    public static String ACH_USE_FILLING_50 = "ACH_USE_FILLING_50";
    public static String ACH_USE_FILLING_500 = "ACH_USE_FILLING_500";
    public static String ACH_USE_FILLING_1000 = "ACH_USE_FILLING_1000";

    /**
     * Stores both values only; no database access happens until start() or a send or sync method
     * is called.
     */
    public AchievementManager(String userId, AchievementListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AchievementListener getListener() {
        return listener;
    }

    public void setListener(AchievementListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so changes made by the caller show up in later syncs and callbacks.
     */
    public ArrayList<String> getCompletedAchievements() {
        return completedAchievements;
    }

    /**
     * Replaces the list object; a load callback that arrives later adds to whichever list the
     * field holds at that moment.
     */
    public void setCompletedAchievements(ArrayList<String> completedAchievements) {
        this.completedAchievements = completedAchievements;
    }

    public ArrayList<String> getReceivedAchievements() {
        return receivedAchievements;
    }

    public void setReceivedAchievements(ArrayList<String> receivedAchievements) {
        this.receivedAchievements = receivedAchievements;
    }


    /**
     * Begins the asynchronous load chain and returns at once; results arrive only through
     * onAchievementsLoaded, and a cancelled read produces no callback.
     */
    public void start() {

        loadCompletedAchievement();

    }

    /**
     * Builds a new list on every call, resolving names and descriptions through context, so
     * callers that loop over it repeat that work. Within each type the count rises by tier;
     * rewards are 10, 100 and 1000 except the piggy bank tiers, which give 5, 50 and 100.
     */
    public static ArrayList<Achievement> getAchievementList(Context context) {
        ArrayList<Achievement> list = new ArrayList<>();
        // Each entry pairs an id with the progress count that completes it; checkAchivement
        // compares a counter against this count, so 5 tournament victories meets the second tier
        // exactly.
        list.add(new Achievement.Builder()
                .setId(ACH_TOURNAINMENT_VICTORY_1)
                .setName(context.getString(R.string.victory_title_1))
                .setDescription(context.getString(R.string.victory_dectiption_1))
                .setIcon(R.drawable.ic_tournaments)
                .setCount(1)
                .setReward(10)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_TOURNAINMENT_VICTORY_5)
                .setName(context.getString(R.string.victory_title_2))
                .setDescription(context.getString(R.string.victory_dectiption_2))
                .setIcon(R.drawable.ic_tournaments)
                .setCount(5)
                .setReward(100)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_TOURNAINMENT_VICTORY_10)
                .setName(context.getString(R.string.victory_title_3))
                .setDescription(context.getString(R.string.victory_dectiption_3))
                .setIcon(R.drawable.ic_tournaments)
                .setCount(10)
                .setReward(1000)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_COLORED_IMAGE_1)
                .setName(context.getString(R.string.coloring_title_1))
                .setDescription(context.getString(R.string.coloring_decription_1))
                .setIcon(R.drawable.ic_reg2)
                .setCount(1)
                .setReward(10)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_COLORED_IMAGE_50)
                .setName(context.getString(R.string.coloring_title_2))
                .setDescription(context.getString(R.string.coloring_decription_2))
                .setIcon(R.drawable.ic_reg2)
                .setCount(50)
                .setReward(100)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_COLORED_IMAGE_100)
                .setName(context.getString(R.string.coloring_title_3))
                .setDescription(context.getString(R.string.coloring_decription_3))
                .setIcon(R.drawable.ic_reg2)
                .setCount(100)
                .setReward(1000)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_PIGGY_BANK_100)
                .setName(context.getString(R.string.piggy_bank_title_1))
                .setDescription(context.getString(R.string.piggy_bank_desciption_1))
                .setIcon(R.drawable.ic_piggy_bank1)
                .setCount(100)
                .setReward(5)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_PIGGY_BANK_500)
                .setName(context.getString(R.string.piggy_bank_title_2))
                .setDescription(context.getString(R.string.piggy_bank_desciption_2))
                .setIcon(R.drawable.ic_piggy_bank2)
                .setCount(500)
                .setReward(50)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_PIGGY_BANK_1000)
                .setName(context.getString(R.string.piggy_bank_title_3))
                .setDescription(context.getString(R.string.piggy_bank_desciption_3))
                .setIcon(R.drawable.ic_piggy_bank3)
                .setCount(1000)
                .setReward(100)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_BUY_1)
                .setName(context.getString(R.string.shop_title_1))
                .setDescription(context.getString(R.string.shop_description_1))
                .setIcon(R.drawable.ic_buy_crystal)
                .setCount(1)
                .setReward(10)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_BUY_5)
                .setName(context.getString(R.string.shop_title_2))
                .setDescription(context.getString(R.string.shop_description_2))
                .setIcon(R.drawable.ic_buy_crystal)
                .setCount(5)
                .setReward(100)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_BUY_10)
                .setName(context.getString(R.string.shop_title_3))
                .setDescription(context.getString(R.string.shop_description_3))
                .setIcon(R.drawable.ic_buy_crystal)
                .setCount(10)
                .setReward(1000)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_OPENED_LEVEL_5)
                .setName(context.getString(R.string.career_title_1))
                .setDescription(context.getString(R.string.career_desription_1))
                .setIcon(R.drawable.ic_cup_first)
                .setCount(5)
                .setReward(10)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_OPENED_LEVEL_20)
                .setName(context.getString(R.string.career_title_2))
                .setDescription(context.getString(R.string.career_desription_2))
                .setIcon(R.drawable.ic_cup_second)
                .setCount(20)
                .setReward(100)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_OPENED_LEVEL_40)
                .setName(context.getString(R.string.career_title_3))
                .setDescription(context.getString(R.string.career_desription_3))
                .setIcon(R.drawable.ic_cup_third)
                .setCount(40)
                .setReward(1000)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_USE_FILLING_50)
                .setName(context.getString(R.string.painter_title_1))
                .setDescription(context.getString(R.string.painter_description_1))
                .setIcon(R.drawable.ic_paint_bucket)
                .setCount(50)
                .setReward(10)
                .build());
        list.add(new Achievement.Builder()
                .setId(ACH_USE_FILLING_500)
                .setName(context.getString(R.string.painter_title_2))
                .setDescription(context.getString(R.string.painter_description_2))
                .setIcon(R.drawable.ic_paint_bucket)
                .setCount(500)
                .setReward(100)
                .build());

        list.add(new Achievement.Builder()
                .setId(ACH_USE_FILLING_1000)
                .setName(context.getString(R.string.painter_title_3))
                .setDescription(context.getString(R.string.painter_description_3))
                .setIcon(R.drawable.ic_paint_bucket)
                .setCount(1000)
                .setReward(1000)
                .build());

        return list;
    }

    /**
     * Linear search by id over a freshly built list; returns null when no entry has that id, such
     * as any string outside the eighteen constants.
     */
    public Achievement getAchievementById(String id, Context context) {
        for (Achievement achievement : getAchievementList(context)) {
            if (achievement.getId().equals(id)) {
                return achievement;
            }
        }
        return null;
    }

    /**
     * Writes 1 at Completed/<achievementId> for the given user without waiting for the result;
     * repeating the call rewrites the same value, so the key acts as a set member and only its
     * presence is read back by loadCompletedAchievement.
     */
    public void sendAchievementCompleted(String userId, String achievementId) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Achievements")
                .child("ByUsers")
                .child(userId)
                .child("Completed")
                .child(achievementId);
        databaseReference.setValue(1);
    }

    /**
     * Same write under Received; only the key matters, which loadReceivedAchievement collects.
     */
    public void sendAchievementReceived(String userId, String achievementId) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Achievements")
                .child("ByUsers")
                .child(userId)
                .child("Received")
                .child(achievementId);
        databaseReference.setValue(1);
    }

    /**
     * process[i] is the counter for the ids in achievementID[i], so achievementID needs at least
     * as many rows as process has entries. Example: process {7} with row {VICTORY_1, VICTORY_5,
     * VICTORY_10} completes the first two (7 >= 1, 7 >= 5) and skips the third (7 < 10). Run it
     * after onAchievementsLoaded; before that the completed list may still be empty and ids
     * already stored are written again.
     */
    public void syncAchievements(int[] process, String[][] achievementID, Context context) {
        for (int i = 0; i < process.length; i++) {
            checkAchivement(process[i], achievementID[i], context);
        }
        // Fires even when nothing new was completed, and runs synchronously while the database
        // writes it triggered may still be pending.
        if (listener != null) {
            listener.onAchievementSyncEnded(completedAchievements, receivedAchievements);
        }
    }

    /**
     * Each id must be one of the eighteen constants, since the looked-up entry's count is read
     * directly.
     */
    private void checkAchivement(int process, String achievementID[], Context context) {
        for (int i = 0; i < achievementID.length; i++) {
            Achievement achievement = getAchievementById(achievementID[i], context);
            // Both conditions are needed: the threshold is reached and the id is not yet in the
            // local list, so an id already loaded or completed earlier in the session is neither
            // re-sent nor added twice.
            if (process >= achievement.getCount() && !completedAchievements.contains(achievementID[i])) {
                sendAchievementCompleted(getUserId(), achievementID[i]);
                completedAchievements.add(achievementID[i]);
            }
        }
    }

    /**
     * First read in the chain; clearing first keeps a repeated start() from duplicating ids,
     * though the list stays empty until the callback runs.
     */
    private void loadCompletedAchievement() {
        completedAchievements.clear();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Achievements")
                .child("ByUsers")
                .child(getUserId())
                .child("Completed");
        // One-shot read of the Completed node; each child key is an achievement id and its value
        // is ignored.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String id = ds.getKey();
                    completedAchievements.add(id);
                }
                // Received is loaded only after Completed arrives, so onAchievementsLoaded sees
                // both lists filled.
                loadReceivedAchievement();
            }

            // A cancelled read ends the chain silently: neither the Received load nor the listener
            // runs.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Second step; also clears before reading so that repeated loads stay free of duplicates.
     */
    private void loadReceivedAchievement() {
        receivedAchievements.clear();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Achievements")
                .child("ByUsers")
                .child(getUserId())
                .child("Received");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String id = ds.getKey();
                    receivedAchievements.add(id);
                }
                // With no listener the loaded lists are simply kept for later sync calls.
                if (listener != null) {
                    listener.onAchievementsLoaded(completedAchievements, receivedAchievements);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
