package com.privoro.dashboard.ui.apps;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import atv.android.startapps.R;

/**
 * A popup shown beside its anchor that lists ContextMenuItems. Choosing an enabled item closes the
 * menu and reports the item to the OnItemSelectedListener; disabled items are dimmed and can't be
 * chosen.
 */
public class ContextMenu {
    private static final float DISABLED_ALPHA = 0.4f;

    public interface OnItemSelectedListener {
        void onItemSelected(ContextMenuItem item);
    }

    private final Activity activity;
    private final View anchor;
    private final float scaleX;
    private final float scaleY;
    private final int menuWidth;
    private final int menuMargin;
    private final PopupWindow popupWindow;
    private final LinearLayout itemsView;
    private int maxHeight;
    private OnItemSelectedListener listener;

    /**
     * scaleX and scaleY are the anchor's current scale, so the menu is placed beside the anchor as
     * it is drawn; cornerRadius rounds the menu's corners.
     */
    public ContextMenu(Activity activity, View anchor, float cornerRadius, float scaleX, float scaleY) {
        this.activity = activity;
        this.anchor = anchor;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        Resources resources = activity.getResources();
        menuWidth = resources.getDimensionPixelSize(R.dimen.context_menu_width);
        menuMargin = resources.getDimensionPixelSize(R.dimen.context_menu_margin);

        // Inflated without a parent because the popup window hosts it.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.context_menu, null);
        itemsView = contentView.findViewById(R.id.contextMenuItems);

        GradientDrawable background = new GradientDrawable();
        background.setColor(resources.getColor(R.color.context_menu_background_color));
        background.setCornerRadius(cornerRadius);

        // A focusable popup takes D-pad focus and closes on Back.
        popupWindow = new PopupWindow(contentView, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(background);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void addItem(ContextMenuItem item) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.context_menu_item, itemsView, false);
        itemView.findViewById(R.id.contextMenuDivider)
                .setVisibility(item.isDividerVisible() ? View.VISIBLE : View.GONE);
        ((ImageView) itemView.findViewById(R.id.contextMenuIcon)).setImageDrawable(item.getIcon());
        ((TextView) itemView.findViewById(R.id.contextMenuText)).setText(item.getText());

        View row = itemView.findViewById(R.id.contextMenuRow);
        // Disabled rows can neither be focused nor clicked. The check in the click listener also
        // covers clicks made directly through code.
        row.setEnabled(!item.isDisabled());
        row.setFocusable(!item.isDisabled());
        row.setAlpha(item.isDisabled() ? DISABLED_ALPHA : 1.0f);
        row.setOnClickListener(view -> {
            if (item.isDisabled()) return;
            // The menu closes before the listener runs, so the listener is free to open another
            // screen or menu.
            dismiss();
            if (listener != null) {
                listener.onItemSelected(item);
            }
        });
        itemsView.addView(itemView);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the menu right of the anchor, or left of it when there is no room on the right,
     * centred on the anchor's height and kept inside the window. The menu is no taller than the
     * max height; longer menus scroll.
     */
    public void show() {
        View contentView = popupWindow.getContentView();
        // Measured at the fixed width with unlimited height to get the full content height before
        // any cap is applied.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(menuWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = contentView.getMeasuredHeight();
        // A maxHeight of 0 or less means no cap.
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        popupWindow.setHeight(height);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        View window = activity.getWindow().getDecorView();

        // The anchor's width is multiplied by its scale to get its drawn width. For example, a 200
        // px banner at 1.1 is drawn 220 px wide, so the menu starts 220 px plus the margin right
        // of it.
        int x = location[0] + (int) (anchor.getWidth() * scaleX) + menuMargin;
        if (x + menuWidth > window.getWidth()) {
            // With no room on the right, the menu's right edge is placed one margin left of the
            // anchor.
            x = location[0] - menuMargin - menuWidth;
        }
        // Centres the menu on the anchor's drawn height. For example, a 300 px anchor at scale 1.0
        // with a 200 px menu gives y = top + 50.
        int y = location[1] + ((int) (anchor.getHeight() * scaleY) - height) / 2;
        // Keeps the menu inside the window. A menu taller than the window ends up at 0.
        y = Math.max(0, Math.min(y, window.getHeight() - height));

        // x and y are window coordinates from the top-left, the same space getLocationInWindow
        // uses.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
