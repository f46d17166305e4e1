/*
 * Robolectric tests of ContextMenu's item clicks. Before each test, the menu is shown on a 100×50
 * anchor in a plain activity with an enabled "Open" item and a disabled "Move" item, and its
 * listener stores the chosen item in chosen. click reaches the item rows through the application's
 * latest popup window and clicks the row at an index.
 */
package com.privoro.dashboard.ui.apps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import atv.android.startapps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
    private final ContextMenuItem open = new ContextMenuItem(0, "Open", null);
    private final ContextMenuItem move = new ContextMenuItem(1, "Move", null);
    /**
     * Each test gets a new menu and new item objects, because JUnit builds a new test instance for
     * each test method.
     */
    private ContextMenu menu;
    /**
     * This stays null unless the listener fires.
     */
    private ContextMenuItem chosen;

    @Before
    public void showMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 50));
        // The anchor is attached to a window through setContentView before the menu is shown
        // against it.
        activity.setContentView(root);

        menu = new ContextMenu(activity, anchor, 8f, 1f, 1f);
        // Item 1, "Move", is disabled before it is added and is the item the disabled test clicks.
        move.setDisabled(true);
        menu.addItem(open);
        menu.addItem(move);
        menu.setOnItemSelectedListener(item -> chosen = item);
        menu.show();
        assertTrue(menu.isShowing());
    }

    private void click(int index) {
        // The menu's views live in a PopupWindow, so they are reached through the application's
        // latest popup rather than the activity's views.
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.contextMenuItems);
        // The click goes to each item's contextMenuRow view, which handles selection.
        items.getChildAt(index).findViewById(R.id.contextMenuRow).performClick();
    }

    @Test
    public void disabledItemCannotBeChosen() {
        click(1);

        // The listener never ran, and the menu stays open.
        assertNull(chosen);
        assertTrue(menu.isShowing());
    }

    @Test
    public void choosingAnItemClosesTheMenuAndReportsIt() {
        click(0);

        assertSame(open, chosen);
        // Choosing an enabled item passes that same object to the listener and dismisses the menu.
        assertFalse(menu.isShowing());
    }
}
