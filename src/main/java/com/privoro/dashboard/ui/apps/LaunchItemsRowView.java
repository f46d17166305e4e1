package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of banners. The adapter adds, rebinds and hides the BannerView children.
 */
public class LaunchItemsRowView extends LinearLayout {
    /**
     * This is the only constructor, so a row can only come from a layout.
     */
    public LaunchItemsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all banners, so a recycled row starts empty and its next bind creates them anew.
     */
    public void reset() {
        removeAllViews();
    }
}
