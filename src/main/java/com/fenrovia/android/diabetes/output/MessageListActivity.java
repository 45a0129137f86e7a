/*
 * Lists the non-deleted rows of the message table, newest first, and lets the user open, delete or
 * filter them by type. The database is opened in onResume and closed in onPause. Each resume or
 * change puts a new cursor from getCursor into the adapter. getCursor joins the soft-delete
 * condition with the type filter held in mFilter. The filter dialog builds mFilter from the
 * parallel arrays mTypes and mTypeChecked through getFilterAsString. Deleting stamps a deleteDate
 * on rows of the message table and removes rows of any other table name, then refreshes the list.
 */
package com.fenrovia.android.diabetes.output;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.adapter.MessageCursorAdapter;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Show the list of all Dia-management messages<br>
 * Let you read, delete and filter the messages<br>
 * Let you add a new message
 * 
 *
 */
public class MessageListActivity extends BaseListActivity {

	/**
	 * Open only between onResume and onPause; getCursor and deleteItem use it, so they must run
	 * while the activity is resumed.
	 */
	protected DiabetesDatabase mDatabase;
	/**
	 * SQL condition on the type column that getCursor appends to the where clause; null adds no
	 * type restriction.
	 */
	protected String mFilter = null;
	/**
	 * mTypes, mTypeName and mTypeChecked are read by the same index: choice i in the dialogs shows
	 * mTypeName[i], and mTypeChecked[i] selects mTypes[i].
	 */
	protected int[] mTypes;
	private String[] mTypeName;
	private boolean[] mTypeChecked;
	@SuppressWarnings("unused")
	private static final int RESULT_INPUT = 10;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int INSERT_DIALOG_ID = 2;
	private static final int FILTER_DIALOG_ID = 3;
	private static final int EXIT_DIALOG_ID = 4;
	
	/** 
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImage(R.drawable.title_output);

		/** Build a cursor adapter for the message table */
		setListAdapter(getCursorAdapter());
		// Lets a long press on a row reach onCreateContextMenu.
		getListView().setOnCreateContextMenuListener(this);
	}

	protected ListAdapter getCursorAdapter() {
		// The adapter starts without a cursor; onResume supplies one once the database is open.
		return new MessageCursorAdapter(this, null, mKey);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new database object is built and opened on every resume with mKey and closed again in
		// onPause.
		mDatabase = new DiabetesDatabase(this, mKey);
		mDatabase.open();

		((CursorAdapter) getListAdapter()).changeCursor(getCursor());
	}

	@Override
	protected void onPause() {
		super.onPause();

		mDatabase.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The filter text and checked types are saved so a recreated activity shows the same
		// selection; mTypeName is not saved.
		outState.putString("filter", mFilter);
		outState.putBooleanArray("checkedTypes", mTypeChecked);
		outState.putIntArray("type_check", mTypes);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mFilter = savedInstanceState.getString("filter");
		mTypeChecked = savedInstanceState.getBooleanArray("checkedTypes");
		mTypes = savedInstanceState.getIntArray("type_check");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected String getTableName() {
		// deleteItem compares against this name: "message" rows are only stamped with deleteDate,
		// while other tables lose the row.
		return "message";
	}

	/**
	 * Update the message list
	 */
	private void refresh() {
		((CursorAdapter) getListAdapter()).changeCursor(getCursor());
	}
	
	@Override
	protected void onDestroy() {
		// Deactivate the cursor adapter, which automatically closes the cursor
		if (getListAdapter() != null) {
			((CursorAdapter) getListAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}
	
	protected Cursor getCursor() {
		// Row ids come from "_id", which the CursorAdapter needs, and from which list clicks and
		// context menus take their id.
		String[] columns = new String[] { "_id", "date", 
				"subject", "flag", "type",
				"priority"};

		// Deleted messages are left out; a type filter is added to that.
		String filter = "(t1.deleteDate IS NULL OR t1.deleteDate = 0)";
		// Example: mFilter "type = 1 or type = 3" gives "(t1.deleteDate IS NULL OR t1.deleteDate =
		// 0) AND (type = 1 or type = 3)".
		if (mFilter != null && mFilter != "")
			filter += " AND (" + mFilter + ")";

		return mDatabase.getMessageData(columns, filter, getSortOrder());
	}

	protected String getSortOrder() {
		return "date DESC";
	}

	/**
	 * Joins the checked types with "or". Example: mTypes {1,2,3} and checked {true,false,true}
	 * give "type = 1 or type = 3". With nothing checked, the second loop lists every type, so the
	 * list shows all types rather than none. Empty arrays give "".
	 */
	private String getFilterAsString() {

		String filter = "";
		for (int i = 0; i < mTypeChecked.length; i++) {
			if (mTypeChecked[i]) {
				if (filter != "")
					filter += " or ";
				filter += "type = " + mTypes[i];
			}
		}
		// nothing checked: select all types
		if (filter.equals("")) {
			for (int i = 0; i < mTypeChecked.length; i++) {
				if (filter != "")
					filter += " or ";
				filter += "type = " + mTypes[i];
			}
		}
		return filter;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog = null;
		Calendar cal = Calendar.getInstance();
		if (args != null)
			cal.setTimeInMillis(args.getLong("date"));

		switch (id) {
		case INSERT_DIALOG_ID:
			// Insert new item
			AlertDialog.Builder insertBuilder = new AlertDialog.Builder(this);
			insertBuilder.setCancelable(false).setSingleChoiceItems(mTypeName, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(MessageListActivity.this,
									"bitte öffnen", Toast.LENGTH_SHORT).show();
						}
					}).setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();

							String filter = getFilterAsString();
							if (!mFilter.equals(filter)) {

								mFilter = filter;

								((CursorAdapter) getListAdapter())
										.changeCursor(getCursor());
							}
						}
					});
			dialog = insertBuilder.create();
			break;

		case FILTER_DIALOG_ID:
			// The filter dialog is built only when names and flags exist and have equal length;
			// otherwise onCreateDialog returns null.
			if (mTypeName == null || mTypeChecked == null
					|| mTypeName.length != mTypeChecked.length)
				break;

			// create filter dialog
			AlertDialog.Builder filterBuilder = new AlertDialog.Builder(this);
			filterBuilder.setCancelable(false).setMultiChoiceItems(mTypeName, mTypeChecked,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							// Each tick writes straight into mTypeChecked, so the array already
							// holds the choice when OK is pressed.
							mTypeChecked[which] = isChecked;
						}
					}).setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();

							String filter = getFilterAsString();
							// Queries again only when the new filter text differs from the current
							// one, so an unchanged selection keeps the current cursor.
							if (!mFilter.equals(filter)) {

								mFilter = filter;

								((CursorAdapter) getListAdapter())
										.changeCursor(getCursor());
							}
						}
					});
			dialog = filterBuilder.create();

			break;

		case EXIT_DIALOG_ID:
			// exit the activity
			AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
			exitBuilder.setMessage("Are you sure you want to exit?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									MessageListActivity.this.finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = exitBuilder.create();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The opened screen needs the key for the database and the row id under
		// MessageReadActivity.ID.
		Intent messageIntent = new Intent(this,
				MessageReadActivity.class);
		messageIntent.putExtra("key", mKey);
		messageIntent
				.putExtra(MessageReadActivity.ID,
						id);
		startActivity(messageIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MenuDefaults.INSERT_ID, 0, R.string.menu_insert);
		menu.add(0, MenuDefaults.FILTER_ID, 0, R.string.menu_filter);
		menu.add(0, MenuDefaults.DELETE_ID, 0, R.string.menu_delete);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Uses the same DELETE_ID as the options menu; onMenuItemSelected tells the two apart by
		// featureId.
		menu.add(0, MenuDefaults.DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case MenuDefaults.DELETE_ID:
			// For a list context menu the info carries the adapter's row id, which is the "_id"
			// value of the pressed row.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			deleteItem(info.id);
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Returns true only when at least one row was updated or deleted, and only then refreshes the
	 * list. The id is inserted directly into the where clause.
	 */
	protected boolean deleteItem(long id) {
		boolean result = false;
		String tableName = getTableName();

		int count = 0;

		// messages are only marked as deleted
		if (tableName.equals("message")) {

			ContentValues contentValues = new ContentValues();
			Calendar cal = Calendar.getInstance();
			// A non-zero deleteDate makes the row fail the condition in getCursor, so it vanishes
			// from the list but stays in the table.
			contentValues.put("deleteDate", cal.getTimeInMillis());

			count = mDatabase.updateDiabetesData(getTableName(), contentValues,
					"_id = " + id, null);
		} else {
			count = mDatabase.deleteDiabetesData(getTableName(), "_id"
					+ " = " + id, null);
		}

		if (count > 0) {
			result = true;
			refresh();
		}
		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case MenuDefaults.INSERT_ID:
			Intent messageIntent = new Intent(MessageListActivity.this,
					com.fenrovia.android.diabetes.input.MessageActivity.class);
			messageIntent.putExtra("key", mKey);
			startActivity(messageIntent);
			break;

		case MenuDefaults.DELETE_ID:
			// The long-press Delete (same id) is handled by onContextItemSelected.
			if (featureId != Window.FEATURE_OPTIONS_PANEL)
				return super.onMenuItemSelected(featureId, item);
			deleteMessages();
			break;

		case MenuDefaults.EXIT_ID:
			// exit menu item was chosen
			showDialog(EXIT_DIALOG_ID, null);
			break;
			
		case MenuDefaults.FILTER_ID:
			// filter menu item was chosen
			showDialog(FILTER_DIALOG_ID, null);
			break;

		case MenuDefaults.INFO_ID:
			// Starts the info screen without the key extra, unlike the message screens.
			Intent i = new Intent(this, com.fenrovia.android.diabetes.communication.InfoActivity.class);
			startActivity(i);
			break;
			
		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	/**
	 * The values of the adapter's checked map are the row ids. They are copied into a list, then
	 * each one is deleted; every successful delete refreshes the list. Afterwards all checks are
	 * cleared and the list is refreshed once more.
	 */
	private void deleteMessages() {

		List<Integer> messages = new ArrayList<Integer>();
		HashMap<Integer, Integer> checked = ((MessageCursorAdapter) getListAdapter())
				.getCheckedItems();
		Iterator<Integer> it = checked.values().iterator();
		while (it.hasNext()) {
			Integer id = it.next();
			messages.add(id);
		}
		for (int i = 0; i < messages.size(); i++) {
			// Unboxing to int and widening to long passes the id to deleteItem(long).
			deleteItem((int) messages.get(i));
		}
		
		((MessageCursorAdapter)getListAdapter()).uncheckAll();
		refresh();
	}
}
