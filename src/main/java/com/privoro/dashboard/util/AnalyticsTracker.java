/*
 * Sends usage events to Firebase Analytics through static helpers. Each helper builds an optional
 * Bundle, usually holding one item_id string taken from an enum constant's name. Every helper ends
 * in logEventWithParams(String, Bundle), which lazily gets the shared FirebaseAnalytics instance
 * from the application Context and logs the event. Enum constant names are the literal event names
 * and parameter values that reach Firebase, so renaming a constant changes what is reported.
 */
package com.privoro.dashboard.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privoro.dashboard.app.App;

public final class AnalyticsTracker {
    /**
     * Each constant's name() is sent verbatim as the Firebase event name, for example show_view or
     * open_settings.
     */
    public enum EventName {
        show_view,
        click,
        long_click,
        enable_access_service,
        access_service_started,
        screenshot_permission_granted,
        screenshot_permission_not_granted,
        open_app,
        enter_edit_mode,
        select_app_context_menu,
        select_input_context_menu,
        turn_bluetooth_off,
        turn_bluetooth_on,
        turn_wifi_off,
        turn_wifi_on,
        open_menu_tv_input,
        open_selected_tv_input,
        take_screenshot,
        turn_screen_off,
        start_screensaver,
        open_settings
    }

    /**
     * Names sent as the item_id value of click, long_click and show_view events.
     */
    public enum MenuItem {
        main_screen,
        app_view,
        recent_app_view,
        app_context_menu,
        input_context_menu,

        button_input,
        button_screen_off,
        button_screensaver,
        button_screenshot,
        button_wifi,
        button_bluetooth,
        button_settings,
        button_notify,

        access_service_info
    }

    /**
     * Sent as the item_id of a select_app_context_menu event by logAppAction.
     */
    public enum AppAction {
        open,
        move,
        info,
        uninstall,
        hide,
        unhide
    }

    /**
     * Sent as the item_id of an open_settings event by logSettingsItem.
     */
    public enum SettingsItem {
        system,
        wifi,
        bluetooth,
        screensaver,
        accessibility
    }

    private final static class EventParameters {
        public static final String item_id = "item_id";
    }

    /**
     * Shared by every call once created; stays null until the application Context is available.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Returns early when the instance already exists, and also when App.getAppContext() is null,
     * in which case creation is tried again on the next logging call.
     */
    private static void initAnalytics() {
        if (analytics != null) {
            return;
        }
        Context context = App.getAppContext();
        if (context == null) {
            return;
        }
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Records which context-menu action was chosen, as item_id of the select_app_context_menu
     * event.
     */
    public static void logAppAction(AppAction action) {
        Bundle params = new Bundle();
        params.putString(EventParameters.item_id, action.name());
        logEventWithParams(EventName.select_app_context_menu, params);
    }

    public static void logEvent(EventName eventName) {
        logEventWithParams(eventName, null);
    }

    /**
     * Accepts raw names, such as Firebase's predefined event constants, that are not in EventName.
     */
    public static void logEvent(String eventName) {
        logEventWithParams(eventName, null);
    }

    public static void logEventWithParams(EventName eventName, Bundle params) {
        logEventWithParams(eventName.name(), params);
    }

    /**
     * Every other logging method ends here, so initialization happens on the first event of any
     * kind.
     */
    public static void logEventWithParams(String eventName, Bundle params) {
        initAnalytics();
        analytics.logEvent(eventName, params);
    }

    /**
     * Click and long click differ only in event name; both put the MenuItem name under item_id.
     */
    public static void logMenuItemClick(MenuItem item) {
        Bundle params = new Bundle();
        params.putString(EventParameters.item_id, item.name());
        logEventWithParams(EventName.click, params);
    }

    public static void logMenuItemLongClick(MenuItem item) {
        Bundle params = new Bundle();
        params.putString(EventParameters.item_id, item.name());
        logEventWithParams(EventName.long_click, params);
    }

    public static void logMenuItemShown(MenuItem item) {
        logMenuItemView(item, null);
    }

    /**
     * Writes item_id into the caller's Bundle when one is given, replacing any item_id it already
     * held; a null Bundle is replaced by a fresh one.
     */
    public static void logMenuItemView(MenuItem item, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        params.putString(EventParameters.item_id, item.name());
        logEventWithParams(EventName.show_view, params);
    }

    public static void logSettingsItem(SettingsItem item) {
        Bundle params = new Bundle();
        params.putString(EventParameters.item_id, item.name());
        logEventWithParams(EventName.open_settings, params);
    }

    /**
     * Uses Firebase's predefined event name constant rather than an EventName, going through the
     * String overload.
     */
    public static void logTutorialBegin() {
        logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN);
    }

    public static void logTutorialComplete() {
        logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
    }

}
