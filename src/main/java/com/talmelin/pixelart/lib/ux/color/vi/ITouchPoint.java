/*
 * Receives pole cell coordinates for taps, same-cell double taps and long-press drags.
 */
package com.talmelin.pixelart.lib.ux.color.vi;

public interface ITouchPoint {
    void touchPoint(int x, int y);
    void onDoubleTap(int x, int y);
    void longDrag(int x, int y);
}
