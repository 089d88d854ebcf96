/*
 * Keeps an in-memory, newest-first list of downloaded wallpapers built from the files in the
 * download directory. init scans the directory once, and insert and remove then keep the list in
 * step with single files. Each of these calls raises a dirty flag, which callers read with isDirty
 * and clear with setDirty(false). One shared instance holds this state, and its list is null until
 * init has run.
 */
package com.melmevel.wallpapers.system;

import android.content.Context;

import com.melmevel.wallpapers.data.Wallpaper;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.FalseFileFilter;

public final class DownloadsManager {
	private static final DownloadsManager INSTANCE = new DownloadsManager();

	/**
	 * Replaced by each readFromDirectory; getWallpapersList returns this same object, so callers
	 * see later inserts and removals.
	 */
	private ArrayListSet<Wallpaper> m_wallpapersList;
	private boolean m_isDirty;

	private DownloadsManager() {
	}

	public static DownloadsManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		readFromDirectory();
	}

	public List<Wallpaper> getWallpapersList() {
		return m_wallpapersList;
	}

	public boolean contains(Wallpaper wallpaper) {
		return m_wallpapersList.contains(wallpaper);
	}

	public void insert(File file) {
		Wallpaper wallpaper = GUtils.createWallpaperFromFile(file);
		if (!contains(wallpaper)) {
			// Inserting at index 0 keeps the newest-first order that readFromDirectory sets up.
			m_wallpapersList.add(0, wallpaper);
		}
		// Set even when the wallpaper was already present and nothing changed.
		m_isDirty = true;
	}

	public void remove(File file) {
		Wallpaper wallpaper = GUtils.createWallpaperFromFile(file);
		m_wallpapersList.remove(wallpaper);
		m_isDirty = true;
	}

	public boolean isDirty() {
		return m_isDirty;
	}

	public void setDirty(boolean isDirty) {
		m_isDirty = isDirty;
	}

	private void readFromDirectory() {
		m_wallpapersList = new ArrayListSet<Wallpaper>();
		try {
			final String downloadsRegex = ".+__.+__.+\\.jpg";
			AbstractFileFilter fileFilter = new AbstractFileFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.matches(downloadsRegex);
				}
			};

			// The FalseFileFilter directory filter stops the scan at the top level, so subfolders
			// are not searched.
			List<File> files = (List<File>) FileUtils.listFiles(Directory.getDownloadDirectory(), fileFilter, FalseFileFilter.INSTANCE);
			Collections.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

			for (File file : files) {
				Wallpaper wallpaper = GUtils.createWallpaperFromFile(file);
				m_wallpapersList.add(wallpaper);
			}

		} catch (Exception e) {

		}
		m_isDirty = true;
	}
}
