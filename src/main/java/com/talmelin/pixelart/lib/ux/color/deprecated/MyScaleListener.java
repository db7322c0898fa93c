/*
 * Callback run whenever the deprecated colour view's zoom changes.
 */
package com.talmelin.pixelart.lib.ux.color.deprecated;

public interface MyScaleListener {
    void onScale();
}
