package com.talmelin.pixelart.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talmelin.pixelart.lib.auth.AuthManager;
import com.talmelin.pixelart.lib.auth.User;
import com.talmelin.pixelart.lib.ux.color.lib.Pole;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: a clean database and app state with one signed-in user, the main looper, database reads, views. */
public final class TestWorld {

    public static final String UID = "uid-1";

    private TestWorld() {
    }

    /** Clears the database and the app's in-memory lists, stores and selects a user with these counts. */
    public static User signedInUser(int diamonds, int fills) {
        FirebaseDatabase.getInstance().getReference().removeValue();
        App.buyImages = new ArrayList<>();
        App.completedImages = new ArrayList<>();
        App.tournainmentImages = new ArrayList<>();
        App.arcadeImages = new ArrayList<>();
        User user = new User();
        user.setId(UID);
        user.setName("Tester");
        user.setMail("tester@example.com");
        user.setUserType(User.TYPE_USER);
        user.setDiamondCount(diamonds);
        user.setFillCount(fills);
        FirebaseDatabase.getInstance().getReference("Users").child(UID).setValue(user);
        AuthManager.setUser(user);
        idle();
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a worker thread's result to reach the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            idle();
        }
    }

    /** Reads the value stored at a database path, mapped to the given class, or null. */
    public static <T> T read(String path, Class<T> type) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return type.cast(out[0]);
    }

    /** Measures and lays out a list so that its rows exist. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /** The picture a colouring screen holds in its private field pole. */
    public static Pole pole(Object activity) throws Exception {
        Field f = activity.getClass().getDeclaredField("pole");
        f.setAccessible(true);
        return (Pole) f.get(activity);
    }

    /** The centre of a cell of a drawing view that fits the picture and centres it. */
    public static float[] centre(View v, Pole p, int cell) {
        float s = Math.min((float) v.getWidth() / p.width, (float) v.getHeight() / p.height);
        return new float[]{(v.getWidth() - p.width * s) / 2 + (cell % p.width + 0.5f) * s,
                (v.getHeight() - p.height * s) / 2 + (cell / p.width + 0.5f) * s};
    }

    /** A finger tap on the centre of a cell of a drawing view. */
    public static void tap(View v, Pole p, int cell) {
        float[] c = centre(v, p, cell);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
    }
}
