/*
 * Builds file locations for temporary files and photos. The temp-file methods come in internal
 * pairs (the app files directory) and external pairs (the app's external files directory). Each
 * pair creates its directory on demand, makes a uniquely named file with the prefix "temp", and
 * can delete the whole directory. Another group of getters returns the shared public storage
 * directories, and getNewPhotoFile names new photos in the DCIM/Camera folder after the current
 * time.
 */
package com.melmevel.wallpapers.system;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public final class PathUtils {
	private static final String CAMERA_DIRECTORY_NAME = "Camera";
	private static final String DEFAULT_TEMP_DIRECTORY_NAME = "Temp";
	private static final String DEFAULT_PHOTO_EXT = "jpg";
	/**
	 * One formatter is shared by every call to getNowDate.
	 */
	private static final SimpleDateFormat DATE_FILENAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

	public static File createTempFile(Context context, String dirName) throws IOException {
		return createTempFile(context, dirName, "");
	}

	public static File createTempFile(Context context, String dirName, String suffix) throws IOException {
		File tempDir = getTempDirectory(context, dirName);
		// The result of mkdirs is ignored; if the directory cannot be made, createTempFile throws
		// IOException.
		tempDir.mkdirs();

		// An empty suffix gives a name with no extension; File.createTempFile uses ".tmp" only
		// when the suffix is null.
		return File.createTempFile("temp", suffix, tempDir);
	}

	public static File getTempDirectory(Context context, String dirName) {
		// A null or empty name falls back to "Temp", so calls that leave dirName out share one
		// directory.
		if (TextUtils.isEmpty(dirName)) {
			dirName = DEFAULT_TEMP_DIRECTORY_NAME;
		}

		return new File(context.getFilesDir(), dirName);
	}

	public static boolean clearTempDirectory(Context context, String dirName) {
		File dir = getTempDirectory(context, dirName);
		// Deletes the directory and everything in it. Failures return false instead of throwing.
		return FileUtils.deleteQuietly(dir);
	}

	public static File createTempFileInExternal(Context context, String dirName) throws IOException {
		return createTempFileInExternal(context, dirName, "");
	}

	public static File createTempFileInExternal(Context context, String dirName, String suffix) throws IOException {
		File tempDir = getTempDirectoryInExternal(context, dirName);
		tempDir.mkdirs();

		return File.createTempFile("temp", suffix, tempDir);
	}

	public static File getTempDirectoryInExternal(Context context, String dirName) {
		if (TextUtils.isEmpty(dirName)) {
			dirName = DEFAULT_TEMP_DIRECTORY_NAME;
		}

		return new File(context.getExternalFilesDir(null), dirName);
	}

	public static boolean clearTempDirectoryInExternal(Context context, String dirName) {
		File dir = getTempDirectoryInExternal(context, dirName);
		return FileUtils.deleteQuietly(dir);
	}

	public static File getNewPhotoFile() {
		return getNewPhotoFile(DEFAULT_PHOTO_EXT);
	}

	public static File getNewPhotoFile(String ext) {
		File cameraDir = getCameraDirectory();
		cameraDir.mkdirs();

		// The directory is created before the name is built, but the file itself is not created
		// here.
		return new File(cameraDir, getNowDate() + "." + ext);
	}

	public static File getExternalStorageDirectory() {
		try {
			return Environment.getExternalStorageDirectory();
		} catch (Exception e) {

		}

		// Used only if the Environment call throws.
		return new File("/sdcard");
	}

	/**
	 * Each of these getters returns a standard public directory from Environment and does not
	 * create it.
	 */
	public static File getAlarmsDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
	}

	public static File getCameraDirectory() {
		return new File(getDcimDirectory(), CAMERA_DIRECTORY_NAME);
	}

	public static File getDcimDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	}

	public static File getDocumentsDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
	}

	public static File getDownloadsDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	public static File getMoviesDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
	}

	public static File getMusicDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
	}

	public static File getNotificationsDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
	}

	public static File getPicturesDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	public static File getPodcastsDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
	}

	public static File getRingtonesDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
	}

	private static String getNowDate() {
		long ts = System.currentTimeMillis();
		// The long is boxed and formatted as milliseconds. The two-digit tail is the last two
		// digits of those milliseconds, so a timestamp ending in 12345 yields "..._45".
		return DATE_FILENAME_FORMAT.format(ts) + String.format("_%02d", ts % 100);
	}
}
