/*
 * A mutable holder that ContextMenu.addItem reads when it builds a row. The tag, text and icon are
 * fixed at construction. The divider flag is read once when the row is built, while the click
 * handler reads isDisabled again on every click.
 */
package com.privoro.dashboard.ui.apps;

import android.graphics.drawable.Drawable;

/**
 * One entry of a ContextMenu: a tag that the selection listener reads back, a text and an icon.
 */
public class ContextMenuItem {
    private final Object tag;
    private final String text;
    private final Drawable icon;
    /**
     * Shown unless it is turned off before the item is added.
     */
    private boolean dividerVisible = true;
    /**
     * False by default, so items can be chosen unless they are disabled.
     */
    private boolean disabled;

    public ContextMenuItem(Object tag, String text, Drawable icon) {
        this.tag = tag;
        this.text = text;
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
