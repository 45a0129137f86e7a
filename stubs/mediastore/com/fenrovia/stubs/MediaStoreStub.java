/*
 * Stand-in for the device's media store (authority "media"), test-only. For an app with
 * targetSdkVersion < 30 the platform turns a file:// EXTRA_OUTPUT of a camera request into a
 * content:// Uri by asking the media store to scan the file (Intent.prepareToLeaveProcess ->
 * MediaStore.scanFile -> ContentResolver.call(AUTHORITY, "scan_file", path)). Robolectric has no
 * media store, so the call returned null. This provider answers it with a content Uri, as the
 * device does; every other request finds nothing.
 * Register it in a test: Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY).
 */
package com.fenrovia.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class MediaStoreStub extends ContentProvider {

	private int scanned = 0;

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method))
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (++scanned)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
