/*
 * Shows a popup menu, inflated from the given menu resource and anchored to a view, and forwards
 * item clicks to the listener. setOnItemClick must run before any item is clicked.
 */
package com.talmelin.pixelart.lib.llib;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class BarMenu {
    private Activity activity;
    private int menuResId;
    private OnItemClick onItemClick;

    public interface OnItemClick {
        boolean onItemClick(MenuItem item, int pos);
    }

    public BarMenu(Activity activity, int menuResId) {
        this.activity = activity;
        this.menuResId = menuResId;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(menuResId, popup.getMenu());
        // pos is the item's id, not its index, and the listener's boolean tells the popup whether
        // the click was handled.
        popup.setOnMenuItemClickListener(item -> onItemClick.onItemClick(item, item.getItemId()));
        popup.show();
    }
}
