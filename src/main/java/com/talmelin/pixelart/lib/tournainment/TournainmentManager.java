/*
 * Loads tournament data from Firebase Realtime Database as a chain of single-value reads started
 * by start(): results, then state, then images, then prize. Each step notifies the listener and
 * then starts the next read, so callbacks arrive in that order. Player names are requested
 * separately for each result and can arrive at any point. The results list, the isInProcess flag,
 * the userId and the listener are shared across the callbacks. Every onCancelled handler is empty,
 * so a failed read ends the chain with no further callbacks.
 */
package com.talmelin.pixelart.lib.tournainment;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class TournainmentManager {
    /**
     * Replaced by a sorted copy on each load, so the listener receives that copy.
     */
    private ArrayList<Result> results = new ArrayList<>();
    private boolean isInProcess = false;
    private String userId;
    /**
     * Checked for null before every callback, so it may be set to null or swapped through
     * setListener while loads are running.
     */
    private TournainmentListener listener;


    public TournainmentListener getListener() {
        return listener;
    }

    public void setListener(TournainmentListener listener) {
        this.listener = listener;
    }

    public TournainmentManager(String userId, TournainmentListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    public void start() {
        loadTournainmentResults();
    }

    private void loadTournainmentResults() {
        // Clears earlier results so that repeated start() calls do not append duplicates.
        results.clear();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Tournainment")
                .child("Result");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child under Tournainment/Result has a user id as its key and an integer
                // time as its value.
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    String key = childSnapshot.getKey();
                    int value = childSnapshot.getValue(Integer.class);
                    Result result = new Result();
                    result.setUserId(key);
                    result.setTime(value);
                    // Starts a separate name lookup per user. Its onUserNameLoaded callback comes
                    // through its own listener, independent of this loop's order.
                    loadUserName(result.getUserId());
                    results.add(result);
                }
                // The sort returns the list in descending time order, and reversing it puts the
                // smallest time first. For example, times [3,1,2] become [3,2,1] and then [1,2,3].
                results = selectionSort(results);
                Collections.reverse(results);
                if (listener != null) {
                    listener.onResultLoaded(results);
                }
                // The state is loaded only after the results have been delivered, which gives the
                // chain its fixed order.
                loadTournainmentState();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void loadTournainmentImages() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Tournainment")
                .child("Info")
                .child("Images");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> res = new ArrayList<>();
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    String imageId = childSnapshot.getKey();
                    Log.v("lol", "imageId123 : " + imageId);
                    // Only the child keys are collected as image ids; the child values are
                    // ignored.
                    res.add(imageId);
                }
                if (listener != null) {
                    listener.onTournainmentImagesLoaded(res);
                }
                // Moves on to the prize lookup, the last step of the chain.
                loadUserPrize();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void loadTournainmentState() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Tournainment")
                .child("Info")
                .child("isInProcess");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node reads as null and is treated as not in process.
                if (dataSnapshot.getValue(Boolean.class) == null) {
                    isInProcess = false;
                } else {
                    isInProcess = dataSnapshot.getValue(Boolean.class);
                }
                if (listener != null) {
                    listener.onTournainmentStateLoaded(isInProcess);
                }
                // Moves on to the image ids under Info/Images.
                loadTournainmentImages();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void loadUserPrize() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Tournainment")
                .child("Prizes");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    Prize prize = childSnapshot.getValue(Prize.class);
                    // Reports the first prize whose userId matches this manager's user and stops
                    // there.
                    if (prize.getUserId().equals(userId)) {
                        if (listener != null) {
                            listener.onPrizeLoaded(prize);
                        }
                        return;
                    }
                }
                // Reached when no prize matches, including when Prizes is empty, so the listener
                // gets null.
                if (listener != null) {
                    listener.onPrizeLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void loadUserName(final String userId) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Users")
                .child(userId)
                .child("name");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Yields null when the user has no name node, and that null is passed on to the
                // listener unchanged.
                String name = dataSnapshot.getValue(String.class);
                if (listener != null) {
                    listener.onUserNameLoaded(userId, name);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Works on a new list, so the order of the argument is left as it was.
     */
    private ArrayList<Result> selectionSort(ArrayList<Result> array) {
        ArrayList<Result> res = new ArrayList<Result>(array);
        Result replace;
        // For each slot i, every j from 0 is compared with the value currently in slot i and
        // swapped when smaller. This orders the list by descending time: [3,1,2] becomes [1,3,2],
        // then [3,1,2], then [3,2,1].
        for (int i = 0; i < res.size(); i++) {
            int firstElem = res.get(i).getTime();
            for (int j = 0; j < res.size(); j++) {
                if (res.get(j).getTime() < firstElem) {
                    // firstElem is updated together with the swap, so it always equals the time
                    // now held in slot i.
                    firstElem = res.get(j).getTime();
                    replace = new Result(res.get(j));
                    res.set(j, new Result(res.get(i)));
                    res.set(i, replace);
                }
            }
        }
        return res;
    }
}
