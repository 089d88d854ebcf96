/*
 * Robolectric tests for downloading, set-as, premium downloads and the rating prompt. Each test
 * writes images and a feed through HostedApp helpers, starts MainActivity and clicks buttons on
 * grid items. It then polls with waitFor until files, toasts, ad lists, preferences or dialogs
 * reach the expected state. Ads are toggled with MobileAds.setTestFill; after it is set to false
 * the tests expect no further ad to load.
 */
package com.melmevel.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.MobileAds;
import com.melmevel.wallpapers.activity.MainActivity;
import com.melmevel.wallpapers.system.AdCheckManager;
import com.melmevel.wallpapers.system.Directory;
import com.melmevel.wallpapers.system.DownloadsManager;
import com.melmevel.wallpapers.system.ExifUtils;
import com.melmevel.wallpapers.system.PreferencesManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends HostedApp {

    /**
     * An id starting with "premium" makes a premium entry; ids[0] must exist, since the wait looks
     * for the first id on screen.
     */
    private MainActivity startWith(String... ids) throws IOException {
        String[] feed = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            feed[i] = wallpaper(ids[i], PAST, ids[i].startsWith("premium"));
        }
        writeFeed(0, 0, feed);
        MainActivity activity = startApp();
        waitFor("the feed", () -> shows(activity, ids[0]));
        return activity;
    }

    private static void click(MainActivity activity, int position, int buttonId) {
        itemAt(grid(activity), position).findViewById(buttonId).performClick();
    }

    /**
     * Only the latest toast counts, so an earlier toast with the same text doesn't satisfy a later
     * wait.
     */
    private static boolean toasted(MainActivity activity, int stringId) {
        return activity.getString(stringId).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The name always ends in .jpg, even for the png source in the third test.
     */
    private static File downloaded(String id) {
        return new File(Directory.getDownloadDirectory(), id + ".jpg");
    }

    @Test
    public void downloadShowsTheInterstitialThenSavesTheImageWithItsTitle() throws Exception {
        writeImage("d1");
        MainActivity activity = startWith("d1");
        waitFor("an interstitial", () -> !AdCheckManager.getInstance().getInterstitialAdsList().isEmpty());
        // Recorded so the later wait can demand exactly one entry more than before the click.
        int loaded = AdCheckManager.getInstance().getInterstitialAdsList().size();

        click(activity, 0, R.id.download);
        File file = downloaded("d1");
        waitFor("the download", () -> file.exists() && toasted(activity, R.string.action_download_success));
        waitFor("the next interstitial", () -> AdCheckManager.getInstance().getInterstitialAdsList().size() == loaded + 1);

        // Checks that the title was written into the saved file, not only that the file exists.
        assertEquals("Title d1", ExifUtils.readExifMetaData(file, ExifUtils.TIFF_TAG_TITLE).getStringValue());
        // The downloads list's first entry points at the saved file through a file Uri.
        assertEquals(Uri.fromFile(file).toString(), DownloadsManager.getInstance().getWallpapersList().get(0).getImageUrl());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("download")
                && log.msg.contains("item_id=d1") && log.msg.contains("item_category=0")));
        // A fresh install starts at a rate chance of 90, as the last test checks, so one download
        // gives 91.
        assertEquals(91, PreferencesManager.getInstance().getRateChance(activity));
    }

    @Test
    public void aShownInterstitialIsDroppedSoWithoutANextOneTheDownloadStartsAtOnce() throws Exception {
        writeImage("i1");
        MainActivity activity = startWith("i1");
        waitFor("an interstitial", () -> !AdCheckManager.getInstance().getInterstitialAdsList().isEmpty());
        // Turned off once an interstitial is loaded, so the shown one gets no replacement.
        MobileAds.setTestFill(false);

        click(activity, 0, R.id.download);
        waitFor("the download", () -> downloaded("i1").exists() && toasted(activity, R.string.action_download_success));
        // Deleting the file makes the next wait depend on the second download alone.
        assertTrue(downloaded("i1").delete());
        click(activity, 0, R.id.download);
        // With no interstitial left, the second click must lead straight to the download.
        waitFor("the second download", () -> downloaded("i1").exists());
    }

    @Test
    public void withoutInterstitialDownloadStartsAtOnceAndAFailureLowersTheAdChance() throws Exception {
        // Off before start, so no interstitial is ever loaded in this test.
        MobileAds.setTestFill(false);
        File png = writeImage("plain", "png");
        // "missing" has no image written, so its download is the failing one.
        MainActivity activity = startWith("missing", "plain");
        int chance = PreferencesManager.getInstance().getInterstitialAdChance(activity);

        click(activity, 0, R.id.download);
        waitFor("the failure", () -> toasted(activity, R.string.action_download_failure));
        // One failure lowers the interstitial chance by exactly one.
        assertEquals(chance - 1, PreferencesManager.getInstance().getInterstitialAdChance(activity));
        assertFalse(downloaded("missing").exists());

        // An image that takes no EXIF is copied as it is.
        click(activity, 1, R.id.download);
        waitFor("the download", () -> downloaded("plain").exists() && toasted(activity, R.string.action_download_success));
        assertArrayEquals(FileUtils.readFileToByteArray(png), FileUtils.readFileToByteArray(downloaded("plain")));
        // Confirms that no interstitial was involved in either download.
        assertTrue(AdCheckManager.getInstance().getInterstitialAdsList().isEmpty());
    }

    @Test
    public void setAsOffersTheDownloadedImageToTheChooser() throws IOException {
        writeImage("s1");
        MainActivity activity = startWith("s1");
        waitFor("an interstitial", () -> !AdCheckManager.getInstance().getInterstitialAdsList().isEmpty());
        MobileAds.setTestFill(false);

        click(activity, 0, R.id.set_as);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The data is a MediaStore image Uri rather than a file Uri, and the same Uri is sent as
        // the stream extra.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals(setAs.getData(), setAs.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Set-as also leaves the image in the download directory.
        assertTrue(downloaded("s1").exists());

        // The interstitial showed once and no next one loaded: the chooser comes at once.
        click(activity, 0, R.id.set_as);
        waitFor("the second chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void premiumAsksBeforeTheRewardedAdAndGoesStraightOnWithoutOne() throws IOException {
        MobileAds.setTestFill(false);
        writeImage("premium1");
        MainActivity activity = startWith("premium1");
        // The premium icon is hidden before any premium download.
        assertEquals(View.GONE, itemAt(grid(activity), 0).findViewById(R.id.premium_icon).getVisibility());

        // None loaded: straight to the download, and a rewarded ad is asked for.
        MobileAds.setTestFill(true);
        // Fill was turned on just above, after start, so no rewarded ad exists at this click but
        // one can load in response.
        click(activity, 0, R.id.download_premium);
        waitFor("the download", () -> downloaded("premium1").exists() && toasted(activity, R.string.action_download_success));
        // No dialog appears when no rewarded ad is ready.
        assertNull(ShadowDialog.getLatestDialog());
        waitFor("the premium styling", () -> itemAt(grid(activity), 0).findViewById(R.id.premium_icon).getVisibility() == View.VISIBLE);

        assertTrue(downloaded("premium1").delete());
        // With a rewarded ad now loaded, a dialog asks first; declining leaves no file.
        click(activity, 0, R.id.download_premium);
        idle();
        answer(DialogAction.NEGATIVE);
        idle();
        assertFalse(downloaded("premium1").exists());

        click(activity, 0, R.id.download_premium);
        idle();
        // Accepting leads to the download.
        answer(DialogAction.POSITIVE);
        waitFor("the download after the reward", () -> downloaded("premium1").exists());
    }

    /**
     * Fails unless the latest dialog is showing, then clicks the given MaterialDialog button.
     */
    private static void answer(DialogAction action) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((MaterialDialog) dialog).getActionButton(action).performClick();
    }

    @Test
    public void tenDownloadsFromAFreshInstallBringTheRatingPrompt() throws IOException {
        MobileAds.setTestFill(false);
        writeImage("r1");
        MainActivity activity = startWith("r1");
        assertEquals(90, PreferencesManager.getInstance().getRateChance(activity));

        // Each download raises the rate chance by one, from 91 after the first to 100 after the
        // tenth.
        for (int i = 1; i <= 10; i++) {
            int expected = 90 + i;
            click(activity, 0, R.id.download);
            waitFor("download " + i, () -> PreferencesManager.getInstance().getRateChance(activity) == expected);
        }
        // At 100 no prompt has shown yet; the eleventh download brings it.
        assertNull(ShadowDialog.getLatestDialog());

        click(activity, 0, R.id.download);
        waitFor("the rating prompt", () -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.getContentView().getText().toString().contains(activity.getString(R.string.google_play_name)));
        answer(DialogAction.POSITIVE);
        // Accepting sets the rate chance to -1 and opens the store page for this application id.
        assertEquals(-1, PreferencesManager.getInstance().getRateChance(activity));
        assertEquals(Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID), shadowOf(activity).getNextStartedActivity().getData());
    }
}
