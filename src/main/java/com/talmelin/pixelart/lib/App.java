/*
 * Application subclass that enables MultiDex before any other setup and, on creation, initializes
 * a FcSingle from the data.dat asset using the application context. Its public static lists and
 * tournament start time are process-wide state, kept until the process ends.
 */
package com.talmelin.pixelart.lib;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.talmelin.pixelart.lib.fs.FcSingle;

import java.util.ArrayList;

public class App extends Application {

    public static long startTournainmentTime;

    public static ArrayList<String> buyImages = new ArrayList<>();
    public static ArrayList<String> completedImages = new ArrayList<>();
    public static ArrayList<String> tournainmentImages = new ArrayList<>();
    public static ArrayList<String> arcadeImages = new ArrayList<>();

    private static final String ASSETS_DATA_DAT = "data.dat";
    private static FcSingle fcSingle;

    @Override
    public void onCreate() {
        super.onCreate();
        fcSingle = FcSingle.init(ASSETS_DATA_DAT, getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
