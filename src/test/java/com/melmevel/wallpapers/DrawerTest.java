/*
 * Robolectric tests that drive MainActivity through HostedApp, covering several areas: the
 * drawer's rating, share and developer-page actions, the more-apps list and in-house ad slot built
 * from a host-written apps.json, back handling with an open drawer, and banner visibility tied to
 * the drawer. They also cover ad requests held back by AdCheckManager's loading flags, the AdMob
 * center's banner teardown and rewarded ad, and topic subscription at start. Results are read from
 * the shadow activity's next started intent, Robolectric's captured logs, the clipboard and
 * toasts. Each test starts from the state HostedApp's @Before resets.
 */
package com.melmevel.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.melmevel.wallpapers.activity.MainActivity;
import com.melmevel.wallpapers.ads.AdCenterAdMob;
import com.melmevel.wallpapers.system.AdCheckManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends HostedApp {
    /**
     * Web store link for this app's id; tests match it as a prefix because a referrer query always
     * follows it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    /**
     * True when any single line under the tag contains every given part, in any order; with no
     * parts it is true as soon as the tag has any line.
     */
    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> Arrays.stream(parts).allMatch(log.msg::contains));
    }

    /**
     * Pops the next started intent from the shadow activity, so each call consumes one start; a
     * test must click once before each call, and a call with nothing started throws
     * NullPointerException.
     */
    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * An app on this device that views links of the scheme.
     */
    private static void installViewer(MainActivity activity, String scheme) {
        // Registers an activity with a VIEW filter for the scheme so intent resolution finds a
        // handler; with activity checking on, a start that nothing resolves throws instead of
        // being recorded.
        ComponentName viewer = new ComponentName("com.example." + scheme, "Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Throws if nothing has been copied, since there is then no primary clip.
     */
    private static String clipboard(MainActivity activity) {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void drawerRatesSharesAndOpensTheDeveloperPage() {
        MainActivity activity = startApp();
        idle();
        // From here on, starting an activity needs one that resolves, so the viewers installed
        // decide which link the app can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        installViewer(activity, "https");

        // With only an https viewer, rating opens the web store page; once a market viewer exists
        // the same click must open the market link, so the app is expected to prefer market when
        // it resolves.
        activity.findViewById(R.id.drawer_rating).performClick();
        assertTrue(started(activity).startsWith(STORE_PAGE + "&referrer="));
        assertTrue(logged("FirebaseAnalytics", "rating_drawer", "item_id=" + BuildConfig.APPLICATION_ID));
        installViewer(activity, "market");
        activity.findViewById(R.id.drawer_rating).performClick();
        assertTrue(started(activity).startsWith("market://details?id=" + BuildConfig.APPLICATION_ID + "&referrer="));

        // Controls and expected utm_medium values are paired by index, and both banner controls
        // share one medium. For index 0 the copied text must end with the store link followed by
        // "&referrer=utm_source%3Dhouse%26utm_medium%3Dshare_drawer)".
        int[] shares = {R.id.drawer_share, R.id.banner_share, R.id.banner_share_copy_button};
        String[] mediums = {"share_drawer", "share_banner", "share_banner"};
        for (int i = 0; i < shares.length; i++) {
            // Cleared so the toast checked below comes from this click and not from the previous
            // iteration.
            ShadowToast.reset();
            activity.findViewById(shares[i]).performClick();
            assertTrue(clipboard(activity).endsWith("(" + STORE_PAGE + "&referrer=utm_source%3Dhouse%26utm_medium%3D" + mediums[i] + ")"));
            assertEquals(activity.getString(R.string.action_complete_copy_link), ShadowToast.getTextOfLatestToast());
        }

        activity.findViewById(R.id.drawer_more_wallpapers).performClick();
        // The market viewer is still installed, so the developer page also opens through the
        // market scheme.
        assertTrue(started(activity).startsWith("market://developer?id=Sample+Studio"));
        assertTrue(logged("FirebaseAnalytics", "more_apps_drawer"));
    }

    /**
     * One apps.json entry; the icon URL is IMAGES + group + "/icon.jpg", matching the group +
     * "/icon" image each test writes, and portrait_size is fixed at 4.
     */
    private static String app(String group, String title, String packageName, boolean visible) {
        return String.format(Locale.US, "{\"group\":\"%s\",\"icon\":\"%s%s/icon.jpg\",\"package\":\"%s\",\"title\":\"%s\","
                + "\"is_visible\":%b,\"portrait_size\":4}", group, IMAGES, group, packageName, title, visible);
    }

    @Test
    public void moreAppsFillTheDrawerAndTheInHouseSlot() throws IOException {
        // The app's own entry is written first and is not in this array; only "hidden" is marked
        // not visible.
        String[][] apps = {{"hidden", "Hidden"}, {"aurora", "Aurora"}, {"meadow", "Meadow"}, {"harbor", "Harbor"}, {"summit", "Summit"}};
        StringBuilder list = new StringBuilder("[" + app("own", "Own", BuildConfig.APPLICATION_ID, true));
        for (String[] app : apps) {
            list.append(",").append(app(app[0], app[1], "com.example." + app[0], !app[0].equals("hidden")));
            writeImage(app[0] + "/icon");
            for (int portrait = 1; portrait <= 3; portrait++) {
                writeImage(app[0] + "/portrait/" + portrait);
            }
        }
        writeHostFile("wallpapers/apps.json", list + "]");
        // Seven wallpapers fill the grid past position 5, the in-house slot, so the slot has items
        // on both sides.
        String[] feed = new String[7];
        for (int i = 0; i < feed.length; i++) {
            feed[i] = wallpaper("w" + i, PAST, false);
        }
        writeFeed(0, 0, feed);
        MainActivity activity = startApp();

        waitFor("the feed", () -> shows(activity, "w0"));
        // The slot shows one of the five apps; the test finds which by matching its title against
        // wallpapers_in_title formatted with each app title, and fails with that title if none
        // matches.
        View slot = itemAt(grid(activity), 5);
        String title = ((TextView) slot.findViewById(R.id.inhouse_ad_title)).getText().toString();
        String shown = Arrays.stream(apps).filter(app -> title.equals(activity.getString(R.string.wallpapers_in_title, app[1])))
                .map(app -> app[0]).findFirst().orElseThrow(() -> new AssertionError(title));
        for (int id : new int[]{R.id.inhouse_ad_icon, R.id.inhouse_ad_portrait1, R.id.inhouse_ad_portrait2, R.id.inhouse_ad_portrait3}) {
            // The item is fetched again on every poll because the holder at position 5 can be
            // rebound while images load.
            waitFor("the slot's images", () -> ((ImageView) itemAt(grid(activity), 5).findViewById(id)).getDrawable() != null);
        }
        itemAt(grid(activity), 5).findViewById(R.id.native_ad_container).performClick();
        // A click on the slot must open the market page of the very app it shows.
        assertTrue(started(activity).startsWith("market://details?id=com.example." + shown + "&referrer="));

        // The slot has bound: each drawer entry still opens its own app.
        RecyclerView drawerList = activity.findViewById(R.id.more_apps);
        // Five entries are expected although apps.json has six, so the own entry is left out,
        // while "hidden" stays in the list.
        waitFor("the more-apps list", () -> drawerList.getAdapter().getItemCount() == apps.length);
        // Item 1 is the first visible entry, because item 0 ("hidden") is expected to be GONE.
        waitFor("the icon", () -> ((ImageView) itemAt(drawerList, 1).findViewById(R.id.icon)).getDrawable() != null);
        for (int i = 0; i < apps.length; i++) {
            View entry = itemAt(drawerList, i);
            assertEquals(apps[i][1], ((TextView) entry.findViewById(R.id.title)).getText().toString());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, entry.getVisibility());
            if (i > 0) {
                // Clears the logs so the analytics check matches only this entry's click.
                ShadowLog.clear();
                entry.performClick();
                assertTrue(started(activity).startsWith("market://details?id=com.example." + apps[i][0] + "&referrer="));
                assertTrue(logged("FirebaseAnalytics", "more_apps", "item_id=" + apps[i][0]));
            }
        }
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity activity = startApp();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press must close the open drawer instead of finishing the activity.
        activity.onBackPressed();
        // Robolectric draws no frames: the test steps the drawer's slide as drawing would.
        waitFor("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // Only after the drawer has closed does a second back press finish the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerHidesWithTheDrawerAndAdsFillTheFeedOneRequestAtATime() throws IOException {
        String[] feed = new String[11];
        for (int i = 0; i < feed.length; i++) {
            // Each wallpaper's ratio is changed from 0.5625 to 4 before the feed is written.
            feed[i] = wallpaper("w" + i, PAST, false).replace("0.5625", "4");
        }
        writeFeed(0, 0, feed);
        // Requests in flight elsewhere: binding items asks for no more.
        AdCheckManager ads = AdCheckManager.getInstance();
        ads.setIsLoadingInterstitial(true);
        ads.setIsLoadingRewardedInterstitial(true);
        MainActivity activity = startApp();
        ViewGroup banner = activity.findViewById(R.id.ad_view);
        // Waits until the container holds a child that itself has children, that is, the banner
        // has content; then exactly one AdView must be there.
        waitFor("the banner", () -> banner.getChildCount() > 0 && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Without animation: Robolectric draws no frames, and the drawer's slide runs as it is drawn.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Opening the drawer hides the banner as INVISIBLE rather than GONE, and closing it
        // restores VISIBLE.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(View.VISIBLE, banner.getVisibility());

        waitFor("the feed", () -> shows(activity, "w0"));
        // Five native ads are loaded; the template at position 11 must show the headline of ad 11
        // % 5 = 1, so native ads are picked by position modulo the list size.
        assertEquals(5, ads.getAdMobNativeAdList().size());
        ViewGroup template = itemAt(grid(activity), 11).findViewById(R.id.admob_wallpaper_item_template);
        assertEquals(View.VISIBLE, template.getVisibility());
        assertEquals(ads.getAdMobNativeAdList().get(11 % 5).getHeadline(), ((TextView) template.getChildAt(0)).getText().toString());
        // With both loading flags held true, binding items requested no interstitial or rewarded
        // ad.
        assertTrue(ads.getInterstitialAdsList().isEmpty() && ads.getRewardedInterstitialAdsList().isEmpty());

        // Once those end, a pass that binds several items asks for one of each.
        ads.setIsLoadingInterstitial(false);
        ads.setIsLoadingRewardedInterstitial(false);
        RecyclerView grid = grid(activity);
        // Scrolling back to the top and forcing a full rebind binds several holders in one pass;
        // the checks below expect exactly one ad of each kind, not one per bound item.
        grid.scrollToPosition(0);
        idle();
        assertTrue(grid.getChildCount() > 2);
        grid.getAdapter().notifyDataSetChanged();
        waitFor("the ads", () -> !ads.getInterstitialAdsList().isEmpty() && !ads.getRewardedInterstitialAdsList().isEmpty());
        idle();
        // Both flags drop back to false once the loads have finished.
        assertFalse(ads.getIsLoadingInterstitial() || ads.getIsLoadingRewardedInterstitial());
        assertEquals(1, ads.getInterstitialAdsList().size());
        assertEquals(1, ads.getRewardedInterstitialAdsList().size());
    }

    @Test
    public void adMobCenterDestroysItsOwnBannerAndShowsTheCachedRewardedAd() {
        MainActivity activity = startApp();
        // A separate center instance adds its own AdView as the container's last child;
        // destroyBanner must empty that AdView and set the container to GONE.
        AdCenterAdMob adMob = new AdCenterAdMob();
        adMob.showBannerWithId(activity, R.id.ad_view, "banner");
        ViewGroup container = activity.findViewById(R.id.ad_view);
        AdView banner = (AdView) container.getChildAt(container.getChildCount() - 1);
        waitFor("the banner", () -> banner.getChildCount() > 0);
        adMob.destroyBanner(activity, R.id.ad_view);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, container.getVisibility());

        AdCheckManager.getInstance().loadAdMobRewardedInterstitial(activity);
        waitFor("a rewarded ad", () -> AdCheckManager.getInstance().getRewardedInterstitialAd() != null);
        // A one-element array lets the reward callback set a flag the lambda cannot assign
        // directly.
        boolean[] rewarded = {false};
        // The cached rewarded ad is shown with null as the second argument; the callback must run,
        // and afterwards the manager holds no rewarded ad.
        adMob.showRewardedInterstitialAd(activity, null, () -> rewarded[0] = true);
        waitFor("the reward", () -> rewarded[0]);
        assertNull(AdCheckManager.getInstance().getRewardedInterstitialAd());
    }

    @Test
    public void startSubscribesToTheGroupTopic() {
        startApp();
        idle();
        // The subscription shows only as a FirebaseMessaging log line, so the test matches the log
        // text.
        assertTrue(logged("FirebaseMessaging", "subscribeToTopic redvelvet"));
    }
}
