package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be written for real
public class ActionButton extends LinearLayout {
    public interface OnWindowVisibilityChangedListener {
        void onWindowVisibilityChanged(int visibility);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resId) { }

    public void setIcon(Drawable icon) { }

    public void setText(int resId) { }

    public void setText(String text) { }

    public void setHint(int resId) { }

    public void setGrayed(boolean grayed) { }

    public void setIconUnfocusedColor(int color) { }

    public void setOnWindowVisibilityChangedListener(OnWindowVisibilityChangedListener listener) { }
}
