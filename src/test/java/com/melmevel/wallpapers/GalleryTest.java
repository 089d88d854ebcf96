/*
 * Robolectric tests of the gallery screen, each writing feeds to the host through HostedApp and
 * polling the visible page's grid. They cover tab selection by tap and by swipe and feed rendering
 * with ad slots and premium items. They also cover saving page data when it is paged away and
 * restoring it without the host, pull-to-refresh on success and on failure, and the weekday
 * selector in the toolbar.
 */
package com.melmevel.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.melmevel.wallpapers.activity.MainActivity;
import com.melmevel.wallpapers.system.PreferencesManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends HostedApp {

    private static TextView tab(MainActivity activity, int position) {
        // The tab strip is the first child of the tabs view, and each child of the strip holds a
        // name TextView, so position indexes strip children directly.
        ViewGroup strip = (ViewGroup) ((ViewGroup) gallery(activity).getView().findViewById(R.id.tabs)).getChildAt(0);
        return strip.getChildAt(position).findViewById(R.id.name);
    }

    private static void assertSelectedTab(MainActivity activity, int position) {
        // Checks all six tabs: the selected one must be white, every other one the color
        // 0x75FFFFFF; the message names the failing tab.
        for (int i = 0; i < 6; i++) {
            assertEquals("tab " + i, i == position ? Color.WHITE : 0x75FFFFFF, tab(activity, i).getCurrentTextColor());
        }
    }

    @Test
    public void tappedOrSwipedTabShowsItsPage() throws IOException {
        writeFeed(0, 0, wallpaper("all-1", PAST, false));
        // Only pages 0 and 2 get feeds, both at weekday offset 0.
        writeFeed(2, 0, wallpaper("wendy-1", PAST, false));
        MainActivity activity = startApp();
        waitFor("page All", () -> shows(activity, "all-1"));
        assertSelectedTab(activity, 0);

        // A tap on tab 2 must both move the pager and recolor the tabs.
        tab(activity, 2).performClick();
        waitFor("page Wendy", () -> shows(activity, "wendy-1"));
        assertEquals(2, pager(activity).getCurrentItem());
        assertSelectedTab(activity, 2);

        // Moving the pager directly acts as a swipe; page 3 has no feed, so only the tab colors
        // are checked.
        pager(activity).setCurrentItem(3);
        idle();
        assertSelectedTab(activity, 3);
    }

    @Test
    public void feedShowsEveryWallpaperWithAdSlotsAndIsSavedPerPage() throws IOException {
        // A saved-data file for page 1 made before start; a fresh start must delete it.
        File stale = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/WallpapersData.1.data");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        List<String> feed = new ArrayList<>();
        // The future wallpaper comes first, so it is the leading run the pub-date filter drops; w1
        // to w11 follow, with only w2 premium.
        feed.add(wallpaper("future", FUTURE, false));
        for (int i = 1; i <= 11; i++) {
            feed.add(wallpaper("w" + i, PAST, i == 2));
        }
        writeFeed(0, 0, feed.toArray(new String[0]));
        MainActivity activity = startApp();
        assertFalse("a fresh start clears saved data", stale.exists());
        waitFor("the feed", () -> shows(activity, "w1"));

        // Every 6th position is an ad slot: in-house at 5, AdMob at 11; the future wallpaper is dropped.
        RecyclerView grid = grid(activity);
        // 11 wallpapers plus 2 ad slots give 13 positions; slots at 5 and 11 push w6 to position 6
        // and w11 to position 12.
        assertEquals(13, grid.getAdapter().getItemCount());
        String[] expected = {"w1", "w2", "w3", "w4", "w5", null, "w6", "w7", "w8", "w9", "w10", null, "w11"};
        for (int position = 0; position < expected.length; position++) {
            View item = itemAt(grid, position);
            if (position == 5) {
                assertNotNull(item.findViewById(R.id.inhouse_ad_title));
            } else if (position == 11) {
                assertTrue(item.findViewById(R.id.admob_wallpaper_item_template) instanceof TemplateView);
            } else if (position == 1) {
                assertEquals("w2", ((TextView) item.findViewById(R.id.pin_id_premium)).getText().toString());
                // Premium items use their own view ids; both kinds carry the feed color #336699
                // with alpha byte 0x4D as background.
                assertEquals(0x4D336699, ((ColorDrawable) item.findViewById(R.id.container_premium).getBackground()).getColor());
            } else {
                assertEquals(expected[position], ((TextView) item.findViewById(R.id.pin_id)).getText().toString());
                assertEquals(0x4D336699, ((ColorDrawable) item.findViewById(R.id.container).getBackground()).getColor());
            }
        }

        // Paging away destroys the page and saves its data; made again with the host gone, it shows the saved feed
        // where it was left.
        pager(activity).setCurrentItem(3);
        idle();
        File[] saved = new File(activity.getFilesDir(), "data").listFiles((dir, name) -> name.startsWith("WallpapersData."));
        assertTrue(saved.length > 0);
        // With the host file deleted, only saved data can fill the page; w11 shows only if the
        // grid returns near position 12, where the test last scrolled.
        assertTrue(hostFile(feedPath(0, 0)).delete());
        pager(activity).setCurrentItem(0);
        waitFor("the saved feed", () -> shows(activity, "w11"));
    }

    @Test
    public void pullToRefreshLoadsTheFeedAgainAndStopsOnFailure() throws IOException {
        writeFeed(0, 0, wallpaper("old-1", PAST, false), wallpaper("old-2", PAST, false));
        MainActivity activity = startApp();
        waitFor("the feed", () -> shows(activity, "old-1"));
        // Scrolls to item 1 before the refresh; afterwards the first visible position must be 0.
        itemAt(grid(activity), 1);

        writeFeed(0, 0, wallpaper("new-1", PAST, false));
        File feed = hostFile(feedPath(0, 0));
        // Moves the rewritten file's modification time a minute later, so the new feed has a later
        // timestamp than the one first served.
        assertTrue(feed.setLastModified(feed.lastModified() + 60000));
        SwipeRefreshLayout swipe = shownPage(activity).getView().findViewById(R.id.swipe_refresh_layout);
        // The refreshing state is set by hand, as a swipe gesture would, and onRefresh is called
        // directly; the page must turn the state off when loading ends.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) shownPage(activity)).onRefresh();
        waitFor("the new feed", () -> shows(activity, "new-1"));
        assertFalse(swipe.isRefreshing());
        int[] first = ((StaggeredGridLayoutManager) grid(activity).getLayoutManager()).findFirstVisibleItemPositions(null);
        assertEquals(0, first[0]);

        // Deleting the feed makes the next load fail, yet both the refresh indicator and the
        // progress view must end hidden.
        assertTrue(feed.delete());
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) shownPage(activity)).onRefresh();
        waitFor("the failed load to end", () -> !swipe.isRefreshing());
        assertEquals(View.GONE, shownPage(activity).getView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void daySelectorReloadsTheGalleryFromThatWeekday() throws IOException {
        writeFeed(0, 0, wallpaper("today-1", PAST, false));
        writeFeed(0, 2, wallpaper("two-days-ago-1", PAST, false));
        MainActivity activity = startApp();
        waitFor("today's feed", () -> shows(activity, "today-1"));

        // The selector is the action view of the toolbar's spinner item; it offers six offsets, 0
        // to 5, and choosing 2 must reload from that feed and store offset 2 in
        // PreferencesManager.
        Spinner days = (Spinner) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.spinner).getActionView();
        assertEquals(6, days.getCount());
        assertEquals(activity.getString(R.string.dropdown_2d), days.getItemAtPosition(2));
        days.setSelection(2);
        waitFor("the feed of two days ago", () -> shows(activity, "two-days-ago-1"));
        assertEquals(2, PreferencesManager.getInstance().getSelectedWeekdayOffset(activity));
    }
}
