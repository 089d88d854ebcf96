/*
 * Runs MainActivity end to end under Robolectric with native graphics on a 360×640 dp xhdpi
 * screen, waits through HostedApp until the feed grid, the drawer's more-apps list and the first
 * thumbnail are in place, then prints the toolbar title, tabs, grid items and drawer entries and
 * saves two screenshots. The host starts before the activity so its first requests can reach it,
 * and it is stopped in finally even when a wait fails.
 */
package com.melmevel.wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melmevel.wallpapers.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import filehost.StaticFileHost;

/**
 * The app's start: serves the sample folder (-Dsample=<folder>, default sample/) through the file host stand-in, runs
 * the app as Android does (the manifest's Application, then MainActivity through its lifecycle), lets the feeds and
 * images arrive, saves screenshots of the window to target/ and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        StaticFileHost host = StaticFileHost.start(new File(System.getProperty("sample", "sample")));
        try {
            // setup() takes the activity through create, start, resume and visible, as a launch
            // would.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView moreApps = activity.findViewById(R.id.more_apps);
            // grid() is null-checked on each try, as the grid may not exist yet.
            HostedApp.waitFor("the feed and the more-apps list", () -> HostedApp.grid(activity) != null
                    && HostedApp.grid(activity).getChildCount() > 0 && moreApps.getChildCount() > 0);
            RecyclerView grid = HostedApp.grid(activity);
            // getChildAt(0) is safe only because the wait above required at least one child; a
            // non-null drawable marks the image as loaded.
            HostedApp.waitFor("the first image", () -> ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);

            // FileOutputStream needs the target folder to exist already.
            screenshot(activity, "target/screenshot.png");
            System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < strip.getChildCount(); i++) {
                TextView tab = strip.getChildAt(i).findViewById(R.id.name);
                // The selected tab is bracketed, giving lines such as 'Tabs: [A] B'.
                tabs.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
            }
            System.out.println("Tabs:" + tabs);
            System.out.println("Grid of " + HostedApp.pager(activity).getAdapter().getPageTitle(HostedApp.pager(activity).getCurrentItem()) + ":");
            // Runs to the adapter's count, not the laid-out children, so positions off screen are
            // also handed to HostedApp.itemAt.
            for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
                System.out.println("  " + position + ": " + describe(HostedApp.itemAt(grid, position)));
            }

            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            // Idles so the drawer's layout is in place before it is drawn.
            HostedApp.idle();
            screenshot(activity, "target/screenshot-drawer.png");
            System.out.println("Drawer, more apps:");
            for (int i = 0; i < moreApps.getChildCount(); i++) {
                View app = moreApps.getChildAt(i);
                System.out.println("  " + ((TextView) app.findViewById(R.id.title)).getText() + (app.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            }
            System.out.println("Screenshots: target/screenshot.png, target/screenshot-drawer.png");
        } finally {
            host.stop();
        }
    }

    /**
     * Checks the regular pin, then the premium one, then the in-house title; any item with none of
     * these three views is reported as an AdMob native ad.
     */
    private static String describe(View item) {
        for (int id : new int[]{R.id.pin_id, R.id.pin_id_premium}) {
            TextView pin = item.findViewById(id);
            if (pin != null) {
                return "wallpaper " + pin.getText() + (id == R.id.pin_id_premium ? " (premium)" : "");
            }
        }
        TextView inhouse = item.findViewById(R.id.inhouse_ad_title);
        return inhouse != null ? "in-house ad: " + inhouse.getText() : "AdMob native ad";
    }

    private static void screenshot(MainActivity activity, String path) throws Exception {
        View window = activity.getWindow().getDecorView();
        // createBitmap throws when the decor view has zero width or height, so this needs the
        // window laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
