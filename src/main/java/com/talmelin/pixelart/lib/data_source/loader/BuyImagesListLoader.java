/*
 * Loads the keys stored under Images/ByUsers/<userId>/Buy for one user and hands them, as a list
 * of strings, to FirebaseLoader.deliverResource. The base class decides whether each list goes to
 * the load listener or to the change listener.
 */
package com.talmelin.pixelart.lib.data_source.loader;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class BuyImagesListLoader extends FirebaseLoader<ArrayList<String>> {

    private String userId;

    public BuyImagesListLoader(String userId) {
        this.userId = userId;
    }

    @Override
    public Object getEventListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<String> buyImages = new ArrayList<>();

                // Only the child keys are kept and the values under them are ignored, so the list
                // follows the order in which the snapshot returns its children.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    buyImages.add(snapshot.getKey());
                }

                deliverResource(buyImages);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    @Override
    public DatabaseReference getReference() {
        return FirebaseDatabase.getInstance().getReference()
                .child("Images").child("ByUsers").child(userId).child("Buy");
    }

}
