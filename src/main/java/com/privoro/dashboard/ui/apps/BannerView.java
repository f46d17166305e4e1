package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.launcher.core.model.LaunchItem;

// SKELETON: to be written for real
public class BannerView extends FrameLayout {
    public interface OnWindowVisibilityChangedListener {
        void onWindowVisibilityChanged(int visibility);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLaunchItem(LaunchItem item) { }

    public LaunchItem getItem() { return null; }

    public ImageView getBannerImage() { return null; }

    public View getBannerContainer() { return null; }

    public float getCornerRadius() { return 0; }

    public void setFocusedState(boolean focused) { }

    public void setOnWindowVisibilityChangedListener(OnWindowVisibilityChangedListener listener) { }
}
