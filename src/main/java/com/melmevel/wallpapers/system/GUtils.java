/*
 * Helpers that fill the static values in G and convert between wallpaper files and Wallpaper
 * objects. updateDisplay must run before dp2px, sp2px or updateWallpapers, since those read the
 * display values it stores.
 */
package com.melmevel.wallpapers.system;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melmevel.wallpapers.data.Wallpaper;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public final class GUtils {
	public static void updateDisplay(Context context) {
		Resources resources = context.getResources();
		
		G.display.width = resources.getDisplayMetrics().widthPixels;
		G.display.height = resources.getDisplayMetrics().heightPixels;
		G.display.density = resources.getDisplayMetrics().density;
		G.display.scaledDensity = resources.getDisplayMetrics().scaledDensity;
	}

	public static void updateDisplay(Fragment fragment) {
		FragmentActivity context = fragment.getActivity();
		if (context != null) {
			updateDisplay(context);
		}
	}

	/**
	 * For example, 16 dp at density 2.5 gives Math.round(40.0) = 40 px.
	 */
	public static int dp2px(float value) {
		return Math.round(value * G.display.density);
	}

	public static int sp2px(float value) {
		return Math.round(value * G.display.scaledDensity);
	}

	public static void updateWallpapers(int spanCount, float gridSpaceDp) {
		G.wallpapers.spanCount = spanCount;
		G.wallpapers.gridSpace = dp2px(gridSpaceDp);
		G.wallpapers.gridDoubleSpace = G.wallpapers.gridSpace * 2;
		// Item height is the screen width minus the gaps between columns, split evenly. For
		// example, a width of 1080, gridSpaceDp 2 at density 3 (gridSpace 6, double 12) and 3
		// columns give (1080 - 2*12) / 3 = 352.
		G.wallpapers.itemHeight = Math.round((float) (G.display.width - (spanCount - 1) * G.wallpapers.gridDoubleSpace) / G.wallpapers.spanCount);
	}
	
	public static Wallpaper createWallpaperFromFile(File file) {
		Wallpaper wallpaper = new Wallpaper();
		
		String uri = Uri.fromFile(file).toString();
		wallpaper.setImageUrl(uri);
		wallpaper.setThumbnailUrl(uri);
		
		// Turning each underscore into a space makes the double-underscore separators two spaces.
		// For example, "Blue_Sky__Painter__42.jpg" becomes "Blue Sky  Painter  42".
		String name = file.getName().replace('_', ' ');
		name = FilenameUtils.removeExtension(name);
		
		final String id_sep = "  ";
        String[] tokens = name.split(id_sep);
        // Exactly three parts set title, artist and id. Any other count leaves those fields unset,
        // while the URLs are still filled in.
        if (tokens.length == 3) {
        	wallpaper.setId(tokens[2]);
        	wallpaper.setTitle(tokens[0]);
        	wallpaper.setArtist(tokens[1]);
        }
        
        return wallpaper;
	}
	
	public static File createFileFromWallpaper(Wallpaper wallpaper) {
		// Builds the path from the id alone, so the resulting name differs from the
		// title__artist__id pattern that the scan expects.
		return new File(Directory.getDownloadDirectory(), wallpaper.getId() + ".jpg");
	}
}
