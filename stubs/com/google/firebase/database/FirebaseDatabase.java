// Stand-in for Firebase Realtime Database: FirebaseDatabase (one in-memory tree per process).
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
