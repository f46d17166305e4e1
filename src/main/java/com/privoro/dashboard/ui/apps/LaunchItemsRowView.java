package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be written for real
public class LaunchItemsRowView extends LinearLayout {
    public LaunchItemsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() { }
}
