/*
 * Reads and writes JPEG EXIF metadata through Commons Imaging. The write path has three steps:
 * getOutputSet loads a file's existing EXIF as an editable set, or an empty one. add then replaces
 * an ASCII tag inside the directory that getOrCreateDirectory picks. Finally writeExifMetaData
 * copies the image to a destination with the new metadata, leaving the pixel data untouched.
 * readExifMetaData reads one tag back and returns null rather than throwing.
 */
package com.melmevel.wallpapers.system;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.TiffDirectoryConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffDirectoryType;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfoAscii;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.apache.commons.io.IOUtils;

public final class ExifUtils {
	/**
	 * Both custom ASCII tags have unknown length and live in the root directory, so
	 * getOrCreateDirectory routes them to the root.
	 */
	public static final TagInfoAscii TIFF_TAG_TITLE = new TagInfoAscii("Title", 0x010e, TagInfo.LENGTH_UNKNOWN, TiffDirectoryType.TIFF_DIRECTORY_ROOT);
	public static final TagInfoAscii TIFF_TAG_TAGS = new TagInfoAscii("Tags", 0x8800, TagInfo.LENGTH_UNKNOWN, TiffDirectoryType.TIFF_DIRECTORY_ROOT);

	public static TiffOutputSet getOutputSet(File file) {
		try {
			// A non-JPEG file fails this cast, and a file with no metadata makes the next line
			// throw. Both are caught, so the caller gets an empty set instead.
			JpegImageMetadata metadata = (JpegImageMetadata) Imaging.getMetadata(file);
	
			TiffImageMetadata tiffImageMetadata = metadata.getExif();
			if (null != tiffImageMetadata) {
				return tiffImageMetadata.getOutputSet();
			}
		} catch (Exception e) {

		}
		return new TiffOutputSet();
	}
	
	/**
	 * values is a varargs array; it is null only when a caller passes null explicitly, and then
	 * nothing is written.
	 */
	public static void add(TiffOutputSet outputSet, TagInfoAscii tagInfo, String... values) {
		if (values == null) {
			return;
		}
		
		try {
			TiffOutputDirectory directory = getOrCreateDirectory(outputSet, tagInfo);
			// Removing the field first means repeated calls replace the tag's value rather than
			// adding a second copy of it.
			directory.removeField(tagInfo);
			directory.add(tagInfo, values);
		} catch (ImageWriteException e) {
			e.printStackTrace();
		}
	}
	public static TiffOutputDirectory getOrCreateDirectory(TiffOutputSet outputSet, TagInfo tag) throws ImageWriteException {
		// Only the EXIF, GPS and root directory types are handled; any other type throws
		// ImageWriteException.
		final int type = tag.directoryType.directoryType;

		switch (type) {
		// EXIF IFD
		case TiffDirectoryConstants.DIRECTORY_TYPE_EXIF:
			return outputSet.getOrCreateExifDirectory();

		// GPS
		case TiffDirectoryConstants.DIRECTORY_TYPE_GPS:
			return outputSet.getOrCreateGPSDirectory();

		// root
		case TiffDirectoryConstants.DIRECTORY_TYPE_ROOT:
			return outputSet.getOrCreateRootDirectory();

		default:
			throw new ImageWriteException("Unknown type of the directory.");
		}
	}
	public static void writeExifMetaData(TiffOutputSet outputSet, File inputFile, File destinationFile) throws Exception {
		OutputStream os = null;

		try {
			os = new FileOutputStream(destinationFile);

			// The buffered wrapper replaces os, so the close in finally flushes the buffer and
			// then closes the file stream beneath it.
			os = new BufferedOutputStream(os);

			new ExifRewriter().updateExifMetadataLossless(inputFile, os, outputSet);
		} finally {
			// closeQuietly accepts null, which covers the case where the FileOutputStream
			// constructor itself threw. Errors from the rewrite still reach the caller after the
			// stream is closed.
			IOUtils.closeQuietly(os);
		}
	}
	public static TiffField readExifMetaData(File imageFile, TagInfo tag) {
		try {
			JpegImageMetadata metadata = (JpegImageMetadata) Imaging.getMetadata(imageFile);
			if (null == metadata) {
				return null;
			}

			// May return null when the tag is absent from the file.
			return metadata.findEXIFValueWithExactMatch(tag);
		} catch (Exception e) {

		}
		return null;
	}
}
