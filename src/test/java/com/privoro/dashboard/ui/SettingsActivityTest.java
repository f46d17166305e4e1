/*
 * A Robolectric test of SettingsActivity's preference screens. shownList idles, takes the host
 * fragment's only child preference fragment and returns its list; titles reads the title of each
 * laid-out row; click finds a row by its title and clicks it. The test checks the root titles, the
 * nested About screen, that Back returns first and finishes second, and that the "dimEnabled"
 * extra leaves the root list the same.
 */
package com.privoro.dashboard.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atv.android.startapps.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen: root preferences, the nested screen, and Back out of both. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** The list of the preference fragment shown now (one at a time). */
    private static RecyclerView shownList(SettingsActivity activity) {
        // Idling commits a fragment change from a click or from Back before the host's children
        // are read.
        shadowOf(getMainLooper()).idle();
        Fragment host = activity.getFragmentManager().findFragmentById(R.id.settingsFragment);
        List<Fragment> shown = host.getChildFragmentManager().getFragments();
        // Exactly one child fragment must be present, so a nested screen added beside the root,
        // rather than replacing it, fails here.
        assertEquals(1, shown.size());
        return ((PreferencesFragment) shown.get(0)).getListView();
    }

    private static List<String> titles(SettingsActivity activity) {
        RecyclerView list = shownList(activity);
        List<String> titles = new ArrayList<>();
        // Only rows attached as children of the RecyclerView are read, that is the rows currently
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static void click(SettingsActivity activity, String title) {
        // If the title is missing, indexOf gives -1 and getChildAt(-1) returns null, so the
        // performClick below throws a NullPointerException.
        int index = titles(activity).indexOf(title);
        shownList(activity).getChildAt(index).performClick();
    }

    @Test
    public void nestedScreenOpensAndBackReturnsThenFinishes() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(List.of("Dashboard", "About"), titles(activity));

        click(activity, "About");
        assertEquals(List.of("Open source libraries"), titles(activity));

        // The first Back pops the nested screen without finishing the activity.
        activity.onBackPressed();
        assertEquals(List.of("Dashboard", "About"), titles(activity));
        assertFalse(activity.isFinishing());

        // With only the root screen left, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithDim() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("dimEnabled", true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(List.of("Dashboard", "About"), titles(activity));
    }
}
