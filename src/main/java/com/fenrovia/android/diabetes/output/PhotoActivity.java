/*
 * Shows a grid of MediaStore images stored in the public Pictures folder under a subfolder named
 * by mKey, newest first. Each cell shows a thumbnail, the date taken and the DESCRIPTION column as
 * a remark. onCreate queries one cursor through getCursor and gives it to PhotoCursorAdapter.
 * Tapping a cell opens the image with ACTION_VIEW, and a long press opens a remark dialog that
 * writes the edited text back into DESCRIPTION. Taking a photo goes through PhotoData with request
 * code 101, and onActivityResult then either adds the file to the gallery or deletes it.
 */
package com.fenrovia.android.diabetes.output;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovia.android.diabetes.BaseStartActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.PhotoData;

import java.io.File;
import java.util.Date;

public class PhotoActivity extends BaseStartActivity {

	/**
	 * Carries the capture state from takePhoto to onActivityResult; it is kept under "photo_data"
	 * so a recreated activity can still add or delete the file.
	 */
	private PhotoData mPhotoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images);
		setTitleImage(R.drawable.title_output);

		mPhotoData = new PhotoData();

		GridView gridView = (GridView) findViewById(R.id.images);

		// Final so the click listener can reuse it; the adapter runs over this same cursor, so
		// grid positions are cursor positions.
		final Cursor cursor = getCursor();

		// Column indexes are looked up once here and passed to the adapter, so bindView does not
		// repeat the lookup for each cell.
		int columnIndex_id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
		int columnIndex_datetaken = cursor
				.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
		int columnIndex_title = cursor
				.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);

		// Passing true lets CursorAdapter requery when the underlying content changes.
		PhotoCursorAdapter adapter = new PhotoCursorAdapter(this, cursor, true,
				columnIndex_id, columnIndex_datetaken, columnIndex_title);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// moveToPosition returns false for a position out of range, and the click then
					// does nothing.
					if (cursor.moveToPosition(position)) {
						int imageID = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));

						// For example, _ID 42 gives the external images content URI with "/42"
						// appended.
						Uri uri = ContentUris.withAppendedId(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								imageID);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				} catch (Exception ex) {
					// Any failure, such as no app handling ACTION_VIEW, is printed and shown as a
					// long toast instead of ending the activity.
					ex.printStackTrace();
					Toast.makeText(PhotoActivity.this,
							ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
			}

		});

		// With the activity registered, a long press calls onCreateContextMenu, and the chosen
		// item reaches onContextItemSelected with an AdapterContextMenuInfo.
		gridView.setOnCreateContextMenuListener(this);

	}

	@Override
	protected void onDestroy() {
		// Closes the MediaStore cursor that onCreate handed to the adapter.
		((CursorAdapter) ((GridView) findViewById(R.id.images)).getAdapter()).changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("photo_data", mPhotoData);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mPhotoData = (PhotoData) savedInstanceState
				.getSerializable("photo_data");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Item id 1 starts a capture; request code 101 must match the check in onActivityResult.
		case 1:
			Intent intent = mPhotoData.takePhoto(PhotoData.Mode.MODE_DATETIME, "", mKey);
			startActivityForResult(intent, 101);

			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// The id must match the case in onContextItemSelected.
		menu.add(0, MenuDefaults.REMARK_ID, 0, R.string.remark);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;

		// For a grid long press, this info holds the pressed cell view and its row id, which
		// CursorAdapter takes from the "_id" column, the MediaStore _ID.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case MenuDefaults.REMARK_ID:
			// The current remark is read from the cell's ViewHolder rather than from the cursor.
			ViewHolder holder = (ViewHolder)info.targetView.getTag();
			String title = holder.textViewTitle.getText().toString();
			openDialog(info.id, title);
			break;			
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   
		// Only request 101 is handled here; any result other than RESULT_OK goes to
		// PhotoData.deleteFile.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {

				// add the image to gallery
				mPhotoData.addImageToGallery(this);
			} else {
				// delete photofile
				mPhotoData.deleteFile();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Inflates the remark layout, fills in the old title, and writes through updatePhotoTitle only
	 * when OK is pressed with changed text.
	 */
	private void openDialog(final long id, final String oldTitle) {
		LayoutInflater factory = LayoutInflater.from(PhotoActivity.this);
		final View textEntryView = factory.inflate(
				R.layout.dialog_remark, null);
		final EditText editText = (EditText) textEntryView
				.findViewById(R.id.editText1);

		if (oldTitle != null && oldTitle != "") {
			editText.setText(oldTitle);
		}

		final AlertDialog dialog = new AlertDialog.Builder(
				PhotoActivity.this)
				.setTitle(R.string.remark)
				.setView(textEntryView)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String newTitle = editText.getText()
										.toString();
								
								// For example, with oldTitle "lunch" and the text unchanged,
								// nothing is written; with a null oldTitle, equals is false, so
								// any text, even empty, is written.
								if (!newTitle.equals(oldTitle)){
									updatePhotoTitle(id, newTitle);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();

	}

	/**
	 * Sets DESCRIPTION on the row with this _ID and returns true when at least one row changed; a
	 * null title writes nothing and returns false.
	 */
	private boolean updatePhotoTitle(long id, String title) {
		boolean result = false;
		if (title != null) {
			ContentValues attributes = new ContentValues();
			attributes.put(MediaStore.Images.Media.DESCRIPTION,
					title);

			// The long id is joined into the where clause, so id 42 gives "_id = 42".
			int rc = getContentResolver().update(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, attributes,
					BaseColumns._ID + " = " + id, null);
			if (rc > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 
	 * @return a cursor over the images in this key's pictures folder, newest first
	 */
	private Cursor getCursor() {

		// DATA is part of the projection so the LIKE filter below can match on the file path.
		String[] projection = { MediaStore.MediaColumns._ID,
				MediaStore.Images.Media.DESCRIPTION,
				MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
		String selection = MediaStore.Images.Media.DATA + " like ? ";
		// For example, mKey "abc" gives "%", then the Pictures directory path, then "/abc/%". This
		// matches files in that folder and in any subfolder.
		String[] selectionArgs = { "%"
				+ Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ File.separator + mKey + "/%" };
		final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " desc";
		Cursor imagecursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, orderBy);

		return imagecursor;
	}

	/**
	 * Holds the views of one cell; newView attaches it as the view's tag, and bindView and
	 * onContextItemSelected read it back.
	 */
	private class ViewHolder {
		public TextView textViewSubTitle;
		public TextView textViewTitle;
		public ImageView imageView;
	}

	private class PhotoCursorAdapter extends CursorAdapter {

		private int columnIndex_datetaken;
		private int columnIndex_id;
		private int columnIndex_title;

		/**
		 * Takes the column indexes found in onCreate; the three-argument constructor leaves all
		 * three at 0.
		 */
		public PhotoCursorAdapter(Context context, Cursor c,
				boolean autoRequery, int columnIndex_id,
				int columnIndex_datetaken, int columnIndex_title) {
			super(context, c, autoRequery);
			this.columnIndex_datetaken = columnIndex_datetaken;
			this.columnIndex_id = columnIndex_id;
			this.columnIndex_title = columnIndex_title;
		}

		public PhotoCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			if (view != null) {
				ViewHolder holder = (ViewHolder) view
						.getTag();

				// DATE_TAKEN is in milliseconds since the epoch; it is shown as the locale's date
				// and time joined by a space.
				Date date = new Date(cursor.getLong(columnIndex_datetaken));
				String sDate = DateFormat.getDateFormat(context).format(date);
				String sTime = DateFormat.getTimeFormat(context).format(date);

				holder.textViewSubTitle.setText(sDate + " " + sTime);
				holder.textViewTitle.setText(cursor.getString(columnIndex_title));

				// thumbnail from mediastore
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						getContentResolver(), cursor.getInt(columnIndex_id),
						MediaStore.Images.Thumbnails.MICRO_KIND, null);

				// When MediaStore has no micro thumbnail for the image, the help drawable stands
				// in.
				if (bitmap != null) {
					holder.imageView.setImageBitmap(bitmap);
				} else {
					holder.imageView.setImageResource(R.drawable.help);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			// Inflated without a parent; a holder is built only for new views, and recycled views
			// keep theirs through the tag.
			LayoutInflater li = getLayoutInflater();
			View view = li.inflate(R.layout.photo_item, null);

			ViewHolder holder = new ViewHolder();
			holder.textViewSubTitle = (TextView) view
					.findViewById(R.id.grid_item_text);
			holder.textViewTitle = (TextView) view
					.findViewById(R.id.grid_item_title);
			holder.imageView = (ImageView) view
					.findViewById(R.id.grid_item_image);
			view.setTag(holder);
			return view;
		}
	}

}
