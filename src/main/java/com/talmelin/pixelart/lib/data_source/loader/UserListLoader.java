/*
 * Reads every child of the top-level Users node, maps each one to a User object and delivers the
 * whole list through FirebaseLoader, either once or on each change, depending on how the loader is
 * started.
 */
package com.talmelin.pixelart.lib.data_source.loader;

import com.talmelin.pixelart.lib.auth.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class UserListLoader extends FirebaseLoader<ArrayList<User>> {

    @Override
    public Object getEventListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<User> users = new ArrayList<>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Each child is converted by Firebase's own class mapping, so User must fit
                    // what that mapping expects, and the users keep the snapshot's child order.
                    User user = snapshot.getValue(User.class);
                    users.add(user);
                }

                deliverResource(users);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    @Override
    public DatabaseReference getReference() {
        return FirebaseDatabase.getInstance().getReference()
                .child("Users");
    }

}
