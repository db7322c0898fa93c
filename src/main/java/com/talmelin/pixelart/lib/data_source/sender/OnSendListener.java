package com.talmelin.pixelart.lib.data_source.sender;

/**
 * Callback that Sender runs only after a write completes successfully.
 */
public interface OnSendListener {
    void onSended();
}
