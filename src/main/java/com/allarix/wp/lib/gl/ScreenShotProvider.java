/*
 * getFolder and getUri let the sharing side build a content URI from a file's name. When a
 * receiving app opens or queries that URI, getFile resolves its last segment back inside the same
 * folder and refuses anything that is not a regular file directly in it. openFile opens read-only,
 * getType always reports PNG, and insert, update and delete change nothing.
 */
package com.allarix.wp.lib.gl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends saved screenshots to the app that a share picks, read-only, as
 * content://PACKAGE.screenshots/FILE: apps targeting Android 7 or later may not hand out file
 * links, and other apps cannot read the app's own Pictures folder.
 */
public class ScreenShotProvider extends ContentProvider {

	/** The folder that IScreenShotActivity saves into: PicDir in the app's Pictures folder. */
	public static File getFolder(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable, so the folder is
		// null then.
		File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return base == null ? null : new File(base, context.getString(R.string.PicDir));
	}

	public static Uri getUri(Context context, File file) {
		// This authority has to be the one the provider is registered under for the URI to
		// resolve; only the file name goes into the path.
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".screenshots")
				.appendPath(file.getName()).build();
	}

	private File getFile(Uri uri) throws FileNotFoundException {
		File folder = getFolder(getContext());
		File file = new File(folder, uri.getLastPathSegment());
		// Needs an existing regular file whose parent is exactly the folder; otherwise the request
		// fails as not found.
		if (!file.isFile() || !folder.equals(file.getParentFile())) {
			throw new FileNotFoundException(uri.toString());
		}
		return file;
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up; every request resolves the folder again.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * Name and size, which receiving apps ask for.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = getFile(uri);
		} catch (FileNotFoundException e) {
			// A missing file gives no cursor at all.
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		// The size is the file's length in bytes.
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
