/*
 * Points Sender at Images/ByUsers/<userId>/Completed/<imgHash>, the child whose key
 * CompletedImageListLoader collects, so a write there records the image for that user.
 */
package com.talmelin.pixelart.lib.data_source.sender;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ImageCompleteSender extends Sender {

    private String userId;
    private String imgHash;

    public ImageCompleteSender(String userId, String imgHash) {
        this.userId = userId;
        this.imgHash = imgHash;
    }

    @Override
    public DatabaseReference getReference() {
        return FirebaseDatabase.getInstance().getReference()
                .child("Images").child("ByUsers").child(userId).child("Completed")
                .child(imgHash);
    }

    /**
     * The send overloads without an object argument write this null; pass a value to send(Object)
     * to store one.
     */
    @Override
    public Object getSendObject() {
        return null;
    }
}
