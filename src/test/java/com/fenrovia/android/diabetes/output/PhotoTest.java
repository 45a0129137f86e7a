/*
 * Checks the photo grid screen against a content provider registered under the media store
 * authority. Each test inserts image rows through the application's content resolver, starts
 * PhotoActivity, and then drives the grid or its lifecycle. The first test checks four things:
 * only the row stored under the "test" folder is listed, a tap opens that image's content URI, and
 * the remark dialog writes its text back into the row's description column. The second test checks
 * that the adapter's cursor is closed on destroy.
 */
package com.fenrovia.android.diabetes.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.mdiab.lite.Screens;
import com.fenrovia.stubs.MediaStoreProvider;

/** C4 photo list over the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Test
	public void listsTheKeysPhotosOpensOneAndSavesItsRemark() throws Exception {
		// Robolectric resets providers between tests, so each test registers the provider class
		// under MediaStore.AUTHORITY before any resolver call on a media URI.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Only this row's id is kept. The row in the "other" folder must be filtered out, which is
		// why the adapter count below is 1 and not 2.
		long id = photo("test", "20240301_081500.jpg", "Left foot");
		photo("other", "20240302_081500.jpg", "not mine");
		PhotoActivity a = Screens.start(PhotoActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.images);
		assertEquals(1, grid.getAdapter().getCount());
		// A null convertView makes the adapter inflate and bind a fresh cell. Its title text is
		// the row's description.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Left foot", ((TextView) cell.findViewById(R.id.grid_item_title)).getText().toString());

		// The activity turns the clicked row id into the intent data, so the expected URI is the
		// media content URI with that id appended.
		grid.performItemClick(cell, 0, id);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), view.getData());

		// No long press happens here, so the menu info that the activity reads the position and
		// row id from is built by hand.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(cell, 0, id);
		// RoboMenuItem does not carry the menu info on its own, so the override hands the prepared
		// info to the activity's handler.
		a.onContextItemSelected(new RoboMenuItem(12) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("Left foot, healing");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog may post work to the main thread. Idling the looper lets it finish
		// before the row is read back.
		shadowOf(Looper.getMainLooper()).idle();
		// The query selects the one row by its _id and asks only for the description column. That
		// column is read at index 0.
		Cursor c = resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DESCRIPTION }, "_id = " + id, null, null);
		c.moveToFirst();
		assertEquals("Left foot, healing", c.getString(0));
		c.close();
	}

	@Test
	public void closesItsMediaStoreCursorWhenDestroyed() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class,
				Screens.intent(PhotoActivity.class)).setup();
		// The cursor must be taken from the adapter before destroy, because the check is made on
		// that same object afterwards.
		Cursor cursor = ((CursorAdapter) ((GridView) c.get().findViewById(R.id.images)).getAdapter()).getCursor();
		c.destroy();
		assertTrue(cursor.isClosed());
	}

	/** A media store row for Pictures/folder/name, as the gallery scan would add it. */
	private static long photo(String folder, String name, String description) {
		ContentValues v = new ContentValues();
		// The path is the public Pictures directory, then the folder, then the file name. The
		// folder segment is what decides whether the screen lists the row.
		v.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES) + File.separator + folder + File.separator + name);
		v.put(MediaStore.Images.Media.DESCRIPTION, description);
		v.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		Uri uri = resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// parseId reads the trailing number of the URI returned by insert. This is the row id used
		// for clicks and queries.
		return ContentUris.parseId(uri);
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}
}
