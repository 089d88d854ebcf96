package com.melmevel.wallpapers.system;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public final class MediaScanner {
	/**
	 * Returns the image's content Uri in MediaStore. A file MediaStore doesn't list yet is added to it in the same
	 * folder, with its bytes, since apps may not name the path of a new entry themselves.
	 */
	public static Uri scanFile(Context context, File file) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// Matches by absolute path in the DATA column; the first row found wins.
		Cursor cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// Already listed: its id forms the Uri, and nothing is written.
					return ContentUris.withAppendedId(images, cursor.getLong(0));
				}
			} finally {
				// Runs on the early return as well.
				cursor.close();
			}
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		// Always recorded as JPEG, whatever the file's extension.
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The parent folder relative to external storage. For example,
		// /storage/emulated/0/Pictures/Walls/ gives Pictures/Walls/. A folder outside it stays an
		// absolute path.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, PathUtils.getExternalStorageDirectory().toURI().relativize(file.getParentFile().toURI()).getPath());
		Uri uri = resolver.insert(images, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			// Copies the bytes into the new entry; the original file is kept.
			FileUtils.copyFile(file, out);
		}
		return uri;
	}

	/**
	 * Asks the system media scanner to scan the file, so galleries pick it up.
	 */
	public static void simpleScanFile(Context context, File file) {
		// Gives no completion callback; a null MIME type lets the scanner infer it from the
		// extension.
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
