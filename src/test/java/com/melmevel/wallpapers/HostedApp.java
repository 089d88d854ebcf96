/*
 * Base class for Robolectric tests that run the whole app. Each test gets a temporary folder that
 * StaticFileHost serves; the test writes feeds, app lists and images into it, starts MainActivity
 * through an ActivityController and polls the UI with waitFor. Singletons such as AdCheckManager
 * and PreferencesManager are static and outlive a single test, so @Before resets them before the
 * host starts. Static helpers find the gallery fragment, its pager, the visible page and its grid
 * for the subclasses.
 */
package com.melmevel.wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melmevel.wallpapers.activity.MainActivity;
import com.google.android.gms.ads.MobileAds;
import com.melmevel.wallpapers.fragment.GalleryFragment;
import com.melmevel.wallpapers.system.AdCheckManager;
import com.melmevel.wallpapers.system.PreferencesManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import filehost.StaticFileHost;

/**
 * Runs the app as Android does (the manifest's Application, then MainActivity) against the file host stand-in, which
 * serves the feeds, lists and images each test writes.
 */
public abstract class HostedApp {
    /**
     * Base of every image URL the tests put into feeds and app lists.
     */
    protected static final String IMAGES = "https://wallpaper-images.example/images/";
    /**
     * Pub dates in the feeds' yyyy-MM-dd-NNN form; FUTURE lies far enough ahead that the app's
     * pub-date filter treats it as not yet published.
     */
    protected static final String PAST = "2026-01-01-001";
    protected static final String FUTURE = "2099-01-01-001";

    @Rule
    public TemporaryFolder m_hostRoot = new TemporaryFolder();

    private StaticFileHost m_host;
    protected ActivityController<MainActivity> m_controller;

    /**
     * Each test starts as a new process would: no ads held or loading, ad fill on, preferences read anew.
     */
    @Before
    public void startHost() throws Exception {
        MobileAds.setTestFill(true);
        AdCheckManager ads = AdCheckManager.getInstance();
        ads.setIsLoadingInterstitial(false);
        ads.setIsLoadingRewardedInterstitial(false);
        ads.setRewardedInterstitialAd(null);
        ads.getInterstitialAdsList().clear();
        ads.getRewardedInterstitialAdsList().clear();
        ads.getAdMobNativeAdList().clear();
        // Nulls PreferencesManager's cached field through reflection; if that private field is
        // renamed, getDeclaredField throws NoSuchFieldException and every test fails here.
        Field preferences = PreferencesManager.class.getDeclaredField("m_sharedPreferences");
        preferences.setAccessible(true);
        preferences.set(PreferencesManager.getInstance(), null);

        // The host starts only after the resets and is stopped in stopHost after each test.
        m_host = StaticFileHost.start(m_hostRoot.getRoot());
    }

    @After
    public void stopHost() {
        m_host.stop();
    }

    protected MainActivity startApp() {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning it.
        m_controller = Robolectric.buildActivity(MainActivity.class).setup();
        return m_controller.get();
    }

    /**
     * Lets the main looper and the app's background work run until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 30 s deadline; fail throws, which ends the loop. The condition is checked first, so one
        // already true returns without idling.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round runs 20 ms of paused main-looper time, then sleeps 10 ms of real time so
            // background threads can finish and post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        // Advances the paused main looper by 100 ms, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A wallpaper as the feeds carry it, with a field the app doesn't map.
     */
    protected static String wallpaper(String id, String pubDate, boolean premium) {
        // Arguments go in pairs: id for id and title, IMAGES plus id for both image and thumbnail
        // URLs; the literal ratio 0.5625 is what a test replaces to change an item's shape.
        return String.format(Locale.US, "{\"id\":\"%s\",\"title\":\"Title %s\",\"artist\":\"Artist\","
                + "\"image_url\":\"%s%s.jpg\",\"thumbnail_url\":\"%s%s.jpg\",\"ratio\":0.5625,\"tags\":[\"a\"],"
                + "\"pub_date\":\"%s\",\"color\":\"#336699\",\"is_premium\":%b,\"width\":1080}",
                id, id, IMAGES, id, IMAGES, id, pubDate, premium);
    }

    /**
     * Writes the feed that page reads for the weekday offset, at the path UrlFactory names.
     */
    protected void writeFeed(int page, int offset, String... wallpapers) throws IOException {
        // Wraps the entries in {"data":[...]}; with no entries it writes an empty list.
        writeHostFile(feedPath(page, offset), "{\"data\":[" + String.join(",", wallpapers) + "]}");
    }

    protected static String feedPath(int page, int offset) {
        // Keeps only the URL's path, so the host folder mirrors the paths UrlFactory builds and
        // the host name plays no part.
        return URI.create(UrlFactory.recent(page, offset)).getPath();
    }

    protected void writeHostFile(String path, String content) throws IOException {
        FileUtils.writeStringToFile(new File(m_hostRoot.getRoot(), path), content, StandardCharsets.UTF_8);
    }

    protected File hostFile(String path) {
        return new File(m_hostRoot.getRoot(), path);
    }

    /**
     * A small solid image at images/<name>.jpg, a JPEG unless another format is named.
     */
    protected File writeImage(String name) throws IOException {
        return writeImage(name, "jpg");
    }

    protected File writeImage(String name, String format) throws IOException {
        // A 36 by 64 RGB image filled with one color.
        BufferedImage image = new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, 36, 64);
        // The name always ends in .jpg whatever format is written, so the URL stays the same while
        // the bytes may be another format.
        File file = hostFile("images/" + name + ".jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(image, format, file);
        return file;
    }

    protected static GalleryFragment gallery(MainActivity activity) {
        // The cast fails if another fragment occupies tab_content.
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
    }

    protected static ViewPager pager(MainActivity activity) {
        return gallery(activity).getView().findViewById(R.id.view_pager);
    }

    /**
     * The wallpapers page the pager shows.
     */
    protected static Fragment shownPage(MainActivity activity) {
        for (Fragment page : gallery(activity).getChildFragmentManager().getFragments()) {
            // The visible page is the child fragment with its user-visible hint set and a created
            // view; before any exists this returns null, which grid and shows handle.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    protected static RecyclerView grid(MainActivity activity) {
        Fragment page = shownPage(activity);
        return page == null ? null : page.getView().findViewById(R.id.list);
    }

    /**
     * Whether the shown page's grid has the wallpaper with that pin id on screen.
     */
    protected static boolean shows(MainActivity activity, String pinId) {
        RecyclerView grid = grid(activity);
        // Looks only at attached child views, that is, items laid out on screen, under both the
        // regular and the premium pin id.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            for (int id : new int[]{R.id.pin_id, R.id.pin_id_premium}) {
                TextView pin = grid.getChildAt(i).findViewById(id);
                if (pin != null && pinId.contentEquals(pin.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scrolls the grid to the position and returns its item view.
     */
    protected static View itemAt(RecyclerView grid, int position) {
        // Scrolls first so a holder exists, then waits until one is bound at that adapter
        // position; a position past the item count times out.
        grid.scrollToPosition(position);
        waitFor("item " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
