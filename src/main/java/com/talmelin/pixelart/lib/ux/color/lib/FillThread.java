/*
 * Flood-fills, from a start cell, the 4-connected region of cells whose Pole.getPixel value equals
 * a given colour, which are cells originally that colour and not yet painted with it. run()
 * searches level by level on the background thread and collects the cells in pins. A Handler on
 * the constructing thread then paints them and runs the callback. visited keys cells by x + width
 * * y.
 */
package com.talmelin.pixelart.lib.ux.color.lib;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class FillThread extends Thread {
    private Pole pole;
    private HashMap<Integer,Boolean> visited = new HashMap<Integer, Boolean>();
    private ArrayList<Pin> pins = new ArrayList<Pin>();
    private int x;
    private int y;
    private int color;

    private Runnable callback;

    public FillThread(Runnable callback, Pole p, int x, int y, int color){
        this.callback = callback;
        this.pole = p;
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public void run() {
        paintOver();
        handler.sendEmptyMessage(0);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            for (Pin pin: pins) {
                pole.setPixel(pin.x, pin.y, color);
            }
            callback.run();
        }
    };

    private void paintOver() {
        visited.clear();
        pins.clear();
        // The start cell is never tested against the colour, so it is painted even if it does not
        // match.
        pins.add(new Pin(x, y));
        ArrayList<Pin> nextPins = new ArrayList<Pin>();
        ArrayList<Pin> currentPins = new ArrayList<Pin>();
        currentPins.addAll(pins);

        // Each pass expands one ring: from a start at (5,5) the first pass queues up to its four
        // neighbours, and the next pass queues theirs.
        while (true) {
            for (Pin pin : currentPins) {
                if (testPin(pin.x + 1, pin.y, color)) {
                    nextPins.add(new Pin(pin.x + 1, pin.y));
                    putPix(pin.x + 1, pin.y);
                }
                if (testPin(pin.x - 1, pin.y, color)) {
                    nextPins.add(new Pin(pin.x - 1, pin.y));
                    putPix(pin.x - 1, pin.y);
                }
                if (testPin(pin.x, pin.y + 1, color)) {
                    nextPins.add(new Pin(pin.x, pin.y + 1));
                    putPix(pin.x, pin.y + 1);
                }
                if (testPin(pin.x, pin.y - 1, color)) {
                    nextPins.add(new Pin(pin.x, pin.y - 1));
                    putPix(pin.x, pin.y - 1);
                }
            }
            pins.addAll(currentPins);
            currentPins.clear();
            currentPins.addAll(nextPins);

            if (nextPins.size() == 0)
                return;
            nextPins.clear();
            // Once more than 10000 cells are collected the search stops, and the ring just queued
            // in currentPins is not added to pins or painted.
            if (pins.size() > 10000)
                return;
        }
    }

    private boolean testPin(int x, int y, int color){
        if(pole.getPixel(x, y) != color)
            return false;
        if(visited.get(x + (pole.width * y)) != null)
            return false;
            return true;
    }

    /**
     * A cell is marked when it is queued, not when it is expanded, so no cell enters nextPins
     * twice.
     */
    private void putPix(int x, int y){
        visited.put((x + (pole.width * y)), true);
    }
}
