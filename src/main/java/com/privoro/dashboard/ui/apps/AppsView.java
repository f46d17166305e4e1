package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import atv.android.startapps.R;

/**
 * The home screen's list of rows. Each row aligns itself through the ItemAlignmentFacet its holder
 * provides, which VerticalGridView reads when a row is selected.
 */
public class AppsView extends VerticalGridView {
    public interface SelectionListener {
        void onSelect(int row, int column);
    }

    public AppsView(Context context) {
        this(context, null);
    }

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.apps_view_vertical_spacing));
    }

    /**
     * Selects the row and focuses the banner at column in it. The focus is given once the row is
     * laid out; rows that are not banner rows only get selected.
     */
    public void select(int row, int column) {
        // The callback runs once the row's holder is ready, so a row that is not yet laid out
        // still gets focus on its banner.
        setSelectedPosition(row, holder -> {
            // Rows of any other view type are only selected.
            if (!(holder.itemView instanceof LaunchItemsRowView)) return;
            View banner = ((LaunchItemsRowView) holder.itemView).getChildAt(column);
            // A column past the row's last banner leaves focus wherever the selection put it.
            if (banner != null) {
                banner.requestFocus();
            }
        });
    }
}
