/*
 * Hosts the accessibility-service screen: it sets a container layout and places a fresh
 * AccessServiceFragment in it on first creation.
 */
package com.privoro.dashboard.ui;

import android.app.Activity;
import android.os.Bundle;

import atv.android.startapps.R;

public class AccessServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_service);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it would discard that instance and its state.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.accessServiceFragment, AccessServiceFragment.newInstance())
                    .commit();
        }
    }
}
