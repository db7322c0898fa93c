/*
 * Repaints the numbered cells within a radius of a point with their original colours. run()
 * gathers the cells off the main thread, then sends a message to a Handler that writes them to the
 * Pole and runs the callback.
 */
package com.talmelin.pixelart.lib.ux.color.lib;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class CircleThread extends Thread {
    private Pole pole;
    private ArrayList<Pin> pins = new ArrayList<Pin>();
    private int radius;
    private int x;
    private int y;

    private Runnable callback;

    public CircleThread(Runnable callback, int radius, Pole p, int x, int y){
        this.callback = callback;
        this.radius = radius;
        this.pole = p;
        this.x = x;
        this.y = y;
    }

    public void run() {
        fillCircle();
        handler.sendEmptyMessage(0);
    }

    /**
     * The Handler is bound to the Looper of the thread that constructs this object, so the Pole
     * writes and the callback happen on that thread, not in run().
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            for (Pin pin: pins) {
                pole.setPixel(pin.x, pin.y, pole.getPixel(pin.x, pin.y));
            }
            callback.run();
        }
    };

    private void fillCircle(){
        for (int i = -radius; i < radius; i++) {
            for (int j = -radius; j < radius; j++) {
                testPix(j, i);
            }
        }
    }

    private void testPix(int i, int j){
        int rx = x + i;
        int ry = y + j;

        // The distance is floored, so with radius 3 the offset (2,2) is kept, since sqrt(8) is
        // 2.83, but (3,0) is dropped.
        int r = (int)Math.floor(Math.sqrt(Math.pow(i,2)+Math.pow(j, 2)));
        if(r >= radius) return;

        // getPixel returns WHITE for out-of-range, white and finished cells, so those cells are not
        // collected.
        if(pole.getPixel(rx, ry) != Color.WHITE){
            pins.add(new Pin(rx, ry));
        }
    }
}
