/*
 * Starts the app under Robolectric and checks its first screen. It checks the Application class in
 * use and a visible toolbar whose title is the formatted wallpapers-in string for the group. It
 * also checks that the gallery shows six tabs whose titles come in a fixed order.
 */
package com.melmevel.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melmevel.wallpapers.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends HostedApp {

    @Test
    public void startShowsToolbarAndGalleryWithItsSixTabs() {
        MainActivity activity = startApp();
        idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        assertEquals(activity.getString(R.string.wallpapers_in_title, "Red Velvet"), toolbar.getTitle().toString());

        // The tabs view's first child is taken as the strip, with one child per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) gallery(activity).getView().findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each tab's title is read from its R.id.name TextView.
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(Arrays.asList("All", "Irene", "Wendy", "Joy", "Seulgi", "Yeri"), titles);
    }
}
