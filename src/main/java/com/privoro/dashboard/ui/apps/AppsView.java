package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

// SKELETON: to be written for real
public class AppsView extends VerticalGridView {
    public interface SelectionListener {
        void onSelect(int row, int column);
    }

    public AppsView(Context context) {
        super(context);
    }

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects the row and focuses the banner at column in it.
     */
    public void select(int row, int column) { }
}
