package com.privoro.dashboard.ui.apps;

import android.app.Activity;

// SKELETON: to be written for real
public class MainActivity extends Activity {
    public void takeScreenshot() { }
}
