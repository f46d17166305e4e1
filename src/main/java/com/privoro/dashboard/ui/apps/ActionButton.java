/*
 * A focusable, clickable vertical LinearLayout that inflates its icon, text and hint views and
 * restyles them when focus changes. updateFocusedState is the one place that sets the hint's
 * visibility and the icon's tint. It runs at construction, on every focus change and whenever the
 * unfocused colour is set. Callers can also dim the button and observe its window visibility
 * through a listener.
 */
package com.privoro.dashboard.ui.apps;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import atv.android.startapps.R;

/**
 * A button of the actions row: an icon over a text, and a hint below that shows only while the
 * button is focused.
 */
public class ActionButton extends LinearLayout {
    private static final float GRAYED_ALPHA = 0.4f;

    public interface OnWindowVisibilityChangedListener {
        void onWindowVisibilityChanged(int visibility);
    }

    private final ImageView icon;
    private final TextView text;
    private final TextView hint;
    /**
     * Zero means no colour, because updateFocusedState treats 0 as unset; a fully transparent
     * black (0x00000000) therefore never tints.
     */
    private int iconUnfocusedColor;
    private OnWindowVisibilityChangedListener windowVisibilityListener;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setFocusable(true);
        setClickable(true);
        setBackgroundResource(R.drawable.action_button_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.action_button_padding);
        setPadding(padding, padding, padding, padding);

        // Inflating into this makes the layout's views children of the button, so the findViewById
        // calls below find them.
        inflate(context, R.layout.action_button, this);
        icon = findViewById(R.id.actionIcon);
        text = findViewById(R.id.actionText);
        hint = findViewById(R.id.actionHint);
        // The button starts in the unfocused look, with the hint hidden.
        updateFocusedState(false);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateFocusedState(gainFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (windowVisibilityListener != null) {
            windowVisibilityListener.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * The hint shows only while focused; the unfocused colour, when one is set, tints the icon
     * only while not focused.
     */
    private void updateFocusedState(boolean focused) {
        // INVISIBLE rather than GONE keeps the hint's space, so the button's height doesn't change
        // as focus moves.
        hint.setVisibility(focused ? View.VISIBLE : View.INVISIBLE);
        if (iconUnfocusedColor != 0 && !focused) {
            // SRC_IN paints the icon's opaque pixels in the given colour and keeps its alpha
            // shape.
            icon.setColorFilter(iconUnfocusedColor, PorterDuff.Mode.SRC_IN);
        } else {
            icon.clearColorFilter();
        }
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setText(int resId) {
        text.setText(resId);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setHint(int resId) {
        hint.setText(resId);
    }

    /**
     * Dims the icon and the text, as for a feature that is off.
     */
    public void setGrayed(boolean grayed) {
        // Only the icon and the text are dimmed, to 0.4 alpha; the hint keeps its alpha.
        float alpha = grayed ? GRAYED_ALPHA : 1.0f;
        icon.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    public void setIconUnfocusedColor(int color) {
        iconUnfocusedColor = color;
        // Reapplied at once with the current focus, so a colour set while the button is focused
        // shows only after focus leaves.
        updateFocusedState(isFocused());
    }

    public void setOnWindowVisibilityChangedListener(OnWindowVisibilityChangedListener listener) {
        // Only one listener is kept; setting another replaces it, and null removes it.
        windowVisibilityListener = listener;
    }
}
