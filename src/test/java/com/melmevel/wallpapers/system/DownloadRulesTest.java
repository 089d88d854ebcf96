/*
 * Checks under Robolectric how RatingDialog.showDialog moves the rate-chance counter kept by
 * PreferencesManager and what each dialog answer leaves in it, which download-folder files
 * DownloadsManager lists and in what order, and how ExifUtils writes and reads a title tag. The
 * rating checks depend on their order, since ShadowDialog keeps the latest dialog for the whole
 * test.
 */
package com.melmevel.wallpapers.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevel.wallpapers.data.Wallpaper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules downloads rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /**
     * Seeds the counter, makes one showDialog call and idles the main looper so anything it posted
     * has run before the counter is read back; a seed of 98 is expected back as 99.
     */
    private static int chanceAfterOneCall(Activity activity, int chance) {
        PreferencesManager.getInstance().setRateChance(activity, chance);
        RatingDialog.showDialog(activity);
        ShadowLooper.idleMainLooper();
        return PreferencesManager.getInstance().getRateChance(activity);
    }

    /**
     * Requires the newest dialog to be on screen, clicks the button and idles so the click's
     * effects land before the caller reads the counter.
     */
    private static void answer(DialogAction action) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ratingCounterCountsToAHundredThenAsks() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        assertEquals(99, chanceAfterOneCall(activity, 98));
        // Holds only while this test has shown no dialog, so the below-100 cases must come before
        // the first prompt.
        assertNull("no prompt below 100", ShadowDialog.getLatestDialog());
        int stopped = chanceAfterOneCall(activity, -1);
        assertTrue("a stopped counter stays stopped or, rarely, starts again", stopped == -1 || stopped == 0);
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(100, chanceAfterOneCall(activity, 100));
        answer(DialogAction.NEGATIVE);
        assertEquals("later counts again", 0, PreferencesManager.getInstance().getRateChance(activity));

        // Each answer starts from a freshly seeded 100.
        chanceAfterOneCall(activity, 100);
        answer(DialogAction.NEUTRAL);
        assertEquals("never stops it", -1, PreferencesManager.getInstance().getRateChance(activity));

        chanceAfterOneCall(activity, 100);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel counts again", 0, PreferencesManager.getInstance().getRateChance(activity));
    }

    @Test
    public void downloadsListOnlyNamesWithTitleArtistAndId() throws Exception {
        File directory = Directory.getDownloadDirectory();
        assertEquals(new File(PathUtils.getPicturesDirectory(), "Red Velvet by Sample Studio"), directory);
        directory.mkdirs();
        // Names are Title__Artist__Id: '7.jpg' and 'a__b.jpg' lack parts, and 'x__y__z.png' is
        // expected to be left out although it has three.
        String[] names = {"Sky_Blue__Ann__42.jpg", "Rose__Bo__7.jpg", "7.jpg", "a__b.jpg", "x__y__z.png"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(directory, names[i]);
            FileUtils.touch(file);
            // Dates rise with the index, so Rose__Bo__7 (2,000,000 ms) is newer than
            // Sky_Blue__Ann__42 (1,000,000 ms) and is expected first.
            assertTrue(file.setLastModified(1000000L * (i + 1)));
        }

        DownloadsManager.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> listed = new ArrayList<>();
        for (Wallpaper wallpaper : DownloadsManager.getInstance().getWallpapersList()) {
            listed.add(wallpaper.getId() + "/" + wallpaper.getTitle() + "/" + wallpaper.getArtist());
        }
        // Single underscores in a title are expected to come back as spaces.
        assertEquals("newest first", Arrays.asList("7/Rose/Bo", "42/Sky Blue/Ann"), listed);

        // A wallpaper with only an id maps to <id>.jpg in the same folder, 42 giving 42.jpg.
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setId("42");
        assertEquals(new File(directory, "42.jpg"), GUtils.createFileFromWallpaper(wallpaper));
    }

    @Test
    public void exifTitleIsWrittenOnceAndReadBack() throws Exception {
        File source = File.createTempFile("source", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", source);
        // A plain ImageIO JPEG is expected to carry no title tag.
        assertNull(ExifUtils.readExifMetaData(source, ExifUtils.TIFF_TAG_TITLE));

        TiffOutputSet outputSet = ExifUtils.getOutputSet(source);
        // The second add of the same tag is expected to replace the first.
        ExifUtils.add(outputSet, ExifUtils.TIFF_TAG_TITLE, "First");
        ExifUtils.add(outputSet, ExifUtils.TIFF_TAG_TITLE, "Sky");
        File titled = File.createTempFile("titled", ".jpg");
        ExifUtils.writeExifMetaData(outputSet, source, titled);
        assertEquals("Sky", ExifUtils.readExifMetaData(titled, ExifUtils.TIFF_TAG_TITLE).getStringValue());

        File text = File.createTempFile("text", ".jpg");
        FileUtils.writeStringToFile(text, "not an image", "UTF-8");
        assertNotNull("an unreadable file gives an empty set", ExifUtils.getOutputSet(text));
    }
}
