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

public final class MediaScanner {
	/**
	 * Returns the image's content Uri in MediaStore, adding the file there when it isn't listed yet.
	 */
	public static Uri scanFile(Context context, File file) {
		ContentResolver resolver = context.getContentResolver();
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String path = file.getAbsolutePath();

		Cursor cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return ContentUris.withAppendedId(images, cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return resolver.insert(images, values);
	}

	/**
	 * Asks the system media scanner to scan the file, so galleries pick it up.
	 */
	public static void simpleScanFile(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
