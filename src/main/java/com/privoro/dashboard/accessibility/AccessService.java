package com.privoro.dashboard.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

// SKELETON: to be written for real
public class AccessService extends AccessibilityService {
    public static boolean isEnabled(Context context) { return false; }

    public static boolean isRunning(Context context) { return false; }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) { }

    @Override
    public void onInterrupt() { }
}
