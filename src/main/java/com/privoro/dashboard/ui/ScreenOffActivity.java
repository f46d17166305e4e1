/*
 * Covers the screen with a view that fades in while the activity is visible. Media keys get the
 * default handling, and any other key closes the screen. finish is overridden to run a 500 ms
 * animation and call the real finish only when it ends, so every exit through finish, including
 * the one from onKeyDown, animates first.
 */
package com.privoro.dashboard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import atv.android.startapps.R;

public class ScreenOffActivity extends Activity {
    @Override
    public void finish() {
        findViewById(R.id.container)
                .animate()
                .alpha(1)
                .setDuration(500)
                .withEndAction(() -> ScreenOffActivity.super.finish())
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_off);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media keys pass through; any other key leaves the screen-off mode
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                // Media keys get the default handling, so playback controls keep working while the
                // screen is covered.
                return super.onKeyDown(keyCode, event);
        }
        finish();
        // Returning true consumes the key, so the default handling does not also process it.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.container)
                .animate()
                .alpha(1)
                .setDuration(500)
                .start();
        // The toast appears on every resume, not only on the first start.
        Toast.makeText(this, R.string.action_screen_off, Toast.LENGTH_SHORT).show();
    }
}
