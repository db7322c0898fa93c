/*
 * Common controls of palette buttons: an active highlight, a fixed flag and a colour.
 */
package com.talmelin.pixelart.lib.ux.color.lib.view;

public interface IBtView {
    void setActive(boolean active);
    void setFix(Boolean fix);
    Boolean isFix();
    int getColor();
}
