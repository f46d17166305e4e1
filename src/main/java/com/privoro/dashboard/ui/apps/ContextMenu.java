package com.privoro.dashboard.ui.apps;

import android.app.Activity;
import android.view.View;

// SKELETON: to be written for real
public class ContextMenu {
    public interface OnItemSelectedListener {
        void onItemSelected(ContextMenuItem item);
    }

    public ContextMenu(Activity activity, View anchor, float cornerRadius, float scaleX, float scaleY) {
    }

    public void setMaxHeight(int maxHeight) { }

    public void addItem(ContextMenuItem item) { }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) { }

    public void show() { }

    public boolean isShowing() { return false; }

    public void dismiss() { }
}
