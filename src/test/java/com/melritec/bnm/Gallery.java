/*
 * A ContentProvider that Robolectric registers under the authority "gallery" each time pick is
 * called. Every query answers a single row whose DATA column holds the absolute path of the latest
 * picture, whatever the address or projection. The static field picture links pick to query, so
 * pick must run before any query. write makes plain PNG files with ImageIO and is also used
 * directly to play the camera and a document.
 */
package com.melritec.bnm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.robolectric.Robolectric;

/** Plays the phone's gallery: one picture, a file on the phone, and the row that points at it. */
public class Gallery extends ContentProvider {
	/**
	 * Replaced by each pick.
	 */
	private static File picture;

	/** Writes a width x height picture where the gallery keeps it and returns the address it answers with. */
	public static Uri pick(File dir, int width, int height) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		dir.mkdirs();
		// nanoTime gives each pick a new file, so earlier pictures are never overwritten.
		picture = new File(dir, "picture" + System.nanoTime() + ".png");
		write(picture, width, height);
		// Query ignores the address, so the trailing 1 matters to nothing here.
		return Uri.parse("content://gallery/images/1");
	}

	/** Writes a picture file, as a camera does. */
	public static void write(File file, int width, int height) throws Exception {
		// A new BufferedImage has all pixels zero, so the file is black.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Only the DATA column is offered, whatever projection is asked for.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {picture.getAbsolutePath()});
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
