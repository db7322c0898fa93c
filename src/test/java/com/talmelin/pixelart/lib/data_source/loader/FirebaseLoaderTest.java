/*
 * Exercises CompletedImageListLoader against the test database. startOnce delivers the first list
 * of completed ids once, start delivers that list and then each change, and release stops
 * delivery. A fresh loader started after all writes sees all three ids in a single call.
 */
package com.talmelin.pixelart.lib.data_source.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talmelin.pixelart.lib.TestWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseLoaderTest {

    // The first load goes to the load listener once, later data to the change listener, none after release.
    @Test
    public void firstLoadThenChanges() {
        TestWorld.signedInUser(0, 0);
        DatabaseReference done = FirebaseDatabase.getInstance().getReference("Images/ByUsers/u/Completed");
        done.child("a").setValue(true);
        List<List<String>> loads = new ArrayList<>();
        List<List<String>> changes = new ArrayList<>();
        CompletedImageListLoader loader = new CompletedImageListLoader("u");
        loader.startOnce(loads::add);
        TestWorld.idle();
        assertTrue(loader.isLoadingCompleted());
        // Started on the same loader after startOnce, and the expected changes show it still
        // receives the current list ["a"] first.
        loader.start(changes::add);
        TestWorld.idle();
        done.child("b").setValue(true);
        TestWorld.idle();
        // After release, adding c must reach neither listener.
        loader.release();
        done.child("c").setValue(true);
        TestWorld.idle();
        // loads holds only the first list, so startOnce ignored the later b and c.
        assertEquals(Arrays.asList(Arrays.asList("a")), loads);
        assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("a", "b")), changes);

        List<List<String>> all = new ArrayList<>();
        CompletedImageListLoader plain = new CompletedImageListLoader("u");
        plain.start(all::add);
        TestWorld.idle();
        plain.release();
        // One call carrying every id present at start time.
        assertEquals(Arrays.asList(Arrays.asList("a", "b", "c")), all);
    }
}
