package com.melmevel.wallpapers.system;

import com.melmevel.wallpapers.Custom;

import java.io.File;

public final class Directory {
	/**
	 * The group's folder in the public Pictures directory; it may not exist yet.
	 */
	public static File getDownloadDirectory() {
		// Nothing is created on disk; the File only names the path.
		return new File(PathUtils.getPicturesDirectory(), Custom.DOWNLOAD_PATH);
	}
}
