/*
 * Hosts the home screen. It builds the app, hidden-app and recent-app managers, hands them to a
 * LaunchRowAdapter shown in an AppsView, and answers the adapter as its LaunchItemListener. Edit
 * mode is state held here: onEditMode stores which list and index are moving, dispatchKeyEvent
 * turns D-pad presses into moves through the apps manager, and confirm or Back ends it.
 * Screenshots take two steps: takeScreenshot asks for capture permission, then onActivityResult
 * runs ScreenshotCapture and opens the result.
 */
package com.privoro.dashboard.ui.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import atv.android.startapps.R;

import app.launcher.core.model.AppsManager;
import app.launcher.core.model.HiddenAppsManager;
import app.launcher.core.model.RecentsManager;
import app.launcher.core.storage.OnboardingPreferences;

import com.privoro.dashboard.ui.OnboardingActivity;
import com.privoro.dashboard.ui.ScreenshotActivity;
import com.privoro.dashboard.util.AnalyticsTracker;
import com.privoro.dashboard.util.Logger;
import com.privoro.dashboard.util.ScreenshotCapture;

/**
 * The launcher's home screen: one AppsView fed by a LaunchRowAdapter. It handles what the rows ask
 * for (launch, info, uninstall, hide, edit mode) and the screenshot capture.
 */
public class MainActivity extends Activity implements LaunchItemListener {
    /**
     * onActivityResult matches this request code to pick out the capture answer.
     */
    private static final int REQUEST_SCREENSHOT = 1;

    private AppsManager appsManager;
    private RecentsManager recentsManager;
    private HiddenAppsManager hiddenAppsManager;
    private AppsView appsView;
    private LaunchRowAdapter adapter;
    private boolean editMode;
    private boolean editGames;
    private int editIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Onboarding opens on top, but this activity still builds its screen, so the screen is
        // ready behind it.
        if (!OnboardingPreferences.from(this).isCompleted()) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }

        appsManager = new AppsManager(this);
        // Both helper managers take appsManager, so it must be created first.
        hiddenAppsManager = new HiddenAppsManager(this, appsManager);
        recentsManager = new RecentsManager(this, appsManager);

        appsView = new AppsView(this);
        setContentView(appsView);

        adapter = new LaunchRowAdapter(this, appsManager, recentsManager, hiddenAppsManager);
        adapter.setLaunchListener(this);
        // The adapter's selection requests go straight to AppsView.select(row, column).
        adapter.setSelectionListener(appsView::select);
        appsView.setAdapter(adapter);
        AnalyticsTracker.logMenuItemShown(AnalyticsTracker.MenuItem.main_screen);
    }

    /**
     * The actions row shows the service's and the device's state, which may have changed while
     * another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyActionsChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter also detaches its source listeners.
        appsView.setAdapter(null);
        appsManager.release();
    }

    @Override
    public void onLaunch(Intent intent) {
        try {
            // When no activity can handle the intent, a toast is shown and the return skips the
            // recents update, so only launched apps become recent.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
            Toast.makeText(this, R.string.failed_launch, Toast.LENGTH_SHORT).show();
            return;
        }
        // An explicit intent gives its component's package; otherwise the intent's own package is
        // used, which may be null.
        recentsManager.addRecent(intent.getComponent() != null ?
                intent.getComponent().getPackageName() : intent.getPackage());
    }

    @Override
    public void onShowInfo(String packageName) {
        // Opens the system's app details screen for the package through a package: URI.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    @Override
    public void onUninstall(String packageName) {
        // ACTION_DELETE with a package: URI asks the system to confirm the uninstall; no result is
        // awaited.
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
    }

    @Override
    public void onHide(String packageName) {
        // The same action toggles: it hides a visible app and unhides a hidden one.
        if (hiddenAppsManager.isHidden(packageName)) {
            hiddenAppsManager.unhide(packageName);
        } else {
            hiddenAppsManager.hide(packageName);
        }
    }

    @Override
    public void onEditMode(int listType, int index) {
        // A negative index is ignored, and edit mode stays off.
        if (index < 0) return;
        editMode = true;
        // Any listType other than 1 is treated as the apps list.
        editGames = listType == 1;
        editIndex = index;
        adapter.setEditMode(true);
    }

    /**
     * In edit mode the D-pad moves the item through the apps manager, which saves the order;
     * Enter, D-pad center and Back end edit mode. Every other key is swallowed meanwhile.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!editMode) {
            return super.dispatchKeyEvent(event);
        }
        // Only ACTION_DOWN acts, so each press moves once; a held key sends repeated ACTION_DOWN
        // events and keeps moving the item.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    moveEditItem(editIndex - 1);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveEditItem(editIndex + 1);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and down jump a whole row of four: from index 6, up goes to 2 and down
                    // goes to 10.
                    moveEditItem(editIndex - 4);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    moveEditItem(editIndex + 4);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BACK:
                    editMode = false;
                    adapter.setEditMode(false);
                    break;
            }
        }
        // Every key is consumed in edit mode, key-ups included, so none reaches the views.
        return true;
    }

    private void moveEditItem(int newIndex) {
        // editIndex follows the item only when moveItem returns true; on false it keeps its old
        // value.
        if (appsManager.moveItem(editGames, editIndex, newIndex)) {
            editIndex = newIndex;
        }
    }

    /**
     * Asks for screen capture; the answer arrives in onActivityResult.
     */
    public void takeScreenshot() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREENSHOT) return;
        // A declined request or missing data is logged as not granted, and nothing is captured.
        if (resultCode != RESULT_OK || data == null) {
            AnalyticsTracker.logEvent(AnalyticsTracker.EventName.screenshot_permission_not_granted);
            return;
        }
        AnalyticsTracker.logEvent(AnalyticsTracker.EventName.screenshot_permission_granted);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = null;
        // If this throws, the exception is logged and projection stays null instead of the
        // activity crashing.
        try {
            projection = manager.getMediaProjection(resultCode, data);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // A missing projection comes back through the callback as an error.
        new ScreenshotCapture(this, projection).capture((result, e) -> {
            // Any error ends with a toast, and no screenshot screen is opened.
            if (e != null) {
                Toast.makeText(this, R.string.screenshot_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, ScreenshotActivity.class);
            // ScreenshotActivity receives the saved file's absolute path under the extra
            // "image_path".
            intent.putExtra("image_path", result.getFile().getAbsolutePath());
            startActivity(intent);
        });
    }
}
