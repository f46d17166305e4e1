package com.privoro.dashboard.ui.apps;

import android.content.Intent;

/**
 * What the app rows ask of their host when an item is chosen or an action is picked in its menu.
 */
interface LaunchItemListener {
    void onLaunch(Intent intent);

    void onShowInfo(String packageName);

    void onUninstall(String packageName);

    /**
     * MainActivity treats this as a toggle: a package that is already hidden is shown again.
     */
    void onHide(String packageName);

    /**
     * listType is 1 for the games list and 0 for the apps list; index is the item's position in it.
     */
    void onEditMode(int listType, int index);
}
