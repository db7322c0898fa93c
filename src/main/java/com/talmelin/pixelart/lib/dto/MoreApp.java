/*
 * Holds a position and two integers that only have getters, so they start at zero and nothing in
 * this class changes them.
 */
package com.talmelin.pixelart.lib.dto;

public class MoreApp {
    private int position;
    private int rAppImage;
    private int rAppName;

    public MoreApp() {
    }

    public int getPosition() {
        return position;
    }

    public int getrAppImage() {
        return rAppImage;
    }

    public int getrAppName() {
        return rAppName;
    }
}
