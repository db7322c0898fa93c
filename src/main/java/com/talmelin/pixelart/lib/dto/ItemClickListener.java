/*
 * Callback contract for short and long clicks on a list item at a given position.
 */
package com.talmelin.pixelart.lib.dto;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    /**
     * The boolean result follows the usual Android long-click meaning: true when the listener has
     * consumed the event.
     */
    boolean onLongClick(View view, int position);
}
