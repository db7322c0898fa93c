/*
 * Callback contract that passes the clicked view and its list position.
 */
package com.talmelin.pixelart.lib.dto;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
}
