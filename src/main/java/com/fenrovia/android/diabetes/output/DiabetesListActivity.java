/*
 * Lists diary entries from a database table, newest first, and lets the user narrow them by entry
 * type, open one for editing, or delete one. onCreate builds the type list with parallel name and
 * checked-flag arrays and an initial filter. onResume opens the database and gives the adapter a
 * new cursor, and onPause closes the database. The filter dialog's OK button turns the checked
 * flags into an SQL WHERE clause with getFilterAsString, then queries again. Subclasses can change
 * the types, table, sort order and adapter by overriding createTypeList, getTableName,
 * getSortOrder and getDiabetesCursorAdapter.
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
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.adapter.DiabetesCursorAdapter;
import com.fenrovia.android.diabetes.communication.InfoActivity;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.input.AssistantListActivity;
import com.fenrovia.android.diabetes.input.BloodPressureActivity;
import com.fenrovia.android.diabetes.input.DiabetesActivity;
import com.fenrovia.android.diabetes.input.InputActivity;

import java.util.Calendar;

public class DiabetesListActivity extends BaseListActivity {

	// values for onActivityResult
	private static final int RESULT_INPUT = 10;

	// id von dialogen
	private static final int INSERT_DIALOG_ID = 2;
	private static final int FILTER_DIALOG_ID = 3;
	private static final int EXIT_DIALOG_ID = 4;

	// datebase
	protected DiabetesDatabase mDatabase;

	// array of types
	protected int[] mTypes;
	/**
	 * Display names for mTypes, index for index, used as dialog items and in intent titles.
	 */
	private String[] mTypeName;
	/**
	 * One flag per entry of mTypes; when no flag is set, getFilterAsString treats it as every type
	 * selected.
	 */
	private boolean[] mTypeChecked;

	// where filter for database
	protected String mFilter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImage(R.drawable.title_output);

		// A subclass may return null here, which leaves names, flags and mFilter null, so
		// getCursor queries without a selection and the filter menu item is not added.
		mTypes = createTypeList();
		if(mTypes!=null){
			mTypeName = DiabData.getTypeName(this,mTypes);
			mTypeChecked = new boolean[mTypes.length];
			for(int i = 0; i < mTypeChecked.length;i++){
				mTypeChecked[i] = false;
			}
			// With all flags false and the default types, this yields "type = 0 or type = 1 or ...
			// or type = 7".
			mFilter = getFilterAsString();
		}

		// The adapter starts with a null cursor because the database is only opened in onResume.
		setListAdapter(getDiabetesCursorAdapter());

		// context sensitive Menu einfügen
		this.getListView().setOnCreateContextMenuListener(this);
	}
	protected ListAdapter getDiabetesCursorAdapter(){
		return new DiabetesCursorAdapter(this, null, mKey);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Reopening and requerying on every resume makes edits done in the input activities show
		// up when the user returns here.
		mDatabase = new DiabetesDatabase(this, mKey);
		mDatabase.open();

		((DiabetesCursorAdapter) getListAdapter())
		.changeCursor(getCursor());
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the connection opened in onResume; getCursor must not be called while paused.
		mDatabase.close();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("filter", mFilter);
		outState.putBooleanArray("checkedTypes", mTypeChecked);
		outState.putIntArray("type_check", mTypes);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// These saved values replace those onCreate rebuilt from createTypeList; mTypeName is not
		// saved and keeps its onCreate value.
		mFilter = savedInstanceState.getString("filter");
		mTypeChecked = savedInstanceState.getBooleanArray("checkedTypes");
		mTypes = savedInstanceState.getIntArray("type_check");
	}
	/**
	 * Default types 0 to 7; startInput sends 0 to 6 to InputActivity and 7 to
	 * BloodPressureActivity.
	 */
	protected int[] createTypeList(){
		int[] types = {0, 1, 2, 3, 4, 5, 6, 7};
		return types;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Decides which table is queried, passed to the input activities, and whether deleteItem marks
	 * rows or removes them.
	 */
	protected String getTableName(){
		return "diabetes";
	}
	private void refresh() {
		((DiabetesCursorAdapter) getListAdapter()).changeCursor(getCursor());
	}
	@Override
	protected void onDestroy() {
		// Passing null to changeCursor makes the CursorAdapter close its current cursor.
		if (getListAdapter() != null) {
			((DiabetesCursorAdapter) getListAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}
	protected Cursor getCursor() {
		String[] projection = { "_id", "date", "value", 
				"value1", "value2", "type", "key", "info", 
				"groups", "remark"};
		String selection = null;
		// mFilter is used as a raw WHERE clause; with no selection all rows of the table are
		// returned.
		if (mFilter != null && mFilter != "")
			selection = mFilter;
		return mDatabase.getDiabetesData(getTableName(), projection,
				selection, null, null, null, getSortOrder());
	}
	protected String getSortOrder(){
		return "date DESC";
	}
	/**
	 * Joins each checked type into an OR clause, for example flags set at positions 1 and 3 of the
	 * default types give "type = 1 or type = 3".
	 */
	private String getFilterAsString() {
		if(mTypes!=null){
			String filter = "";
			for(int i = 0; i<mTypeChecked.length; i++){
				if(mTypeChecked[i]){
					if(filter != ""){
						filter = filter + " or ";
					}
					filter += "type = " + mTypes[i];
				}			
			}
			// Nothing checked falls back to a clause listing every type, so the list is never
			// filtered down to nothing.
			if(filter.equals("")){
				for(int i = 0; i<mTypeChecked.length; i++){				
					if(filter != ""){
						filter = filter + " or ";
					}
					filter += "type = " + mTypes[i];			
				}			
			}
			return filter;
		}
		return null;
	}
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		Calendar c = Calendar.getInstance();
		if(args != null){
			c.setTimeInMillis(args.getLong("date"));
		}
		AlertDialog.Builder builder;
		switch(id){
		// Shows the type names as a single-choice list; tapping one only shows a toast, and OK
		// recomputes the filter from mTypeChecked as the filter dialog does.
		case INSERT_DIALOG_ID: 
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
			.setSingleChoiceItems(mTypeName, 0, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(DiabetesListActivity.this, "bitte öffnen", Toast.LENGTH_SHORT).show();
				}
			})
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					String newFilter = getFilterAsString();
					if(!mFilter.equals(newFilter)){
						mFilter = newFilter;
						((DiabetesCursorAdapter) getListAdapter())
						.changeCursor(getCursor());
					}
				}
			});
			dialog = builder.create();
			break;
		case FILTER_DIALOG_ID: 
			// Returns no dialog when the names and flags are missing or out of step, since the
			// multi-choice list needs one flag per name.
			if(mTypeName==null || mTypeChecked==null || mTypeName.length!=mTypeChecked.length){
				return null;
			}
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
			.setMultiChoiceItems(mTypeName, mTypeChecked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Flags change as boxes are ticked, but the list is queried again only when OK
					// is pressed.
					mTypeChecked[which] = isChecked;
				}

			})
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					String newFilter = getFilterAsString();
					// The cursor is swapped only when the clause text actually changed.
					if(!mFilter.equals(newFilter)){
						mFilter = newFilter;
						((DiabetesCursorAdapter) getListAdapter())
						.changeCursor(getCursor());
					}
				}
			});
			dialog = builder.create();
			break;
		case EXIT_DIALOG_ID: 
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		// The tag is the row holder set by DiabetesCursorAdapter; rows with no record attached
		// ignore the click.
		DiabetesCursorAdapter.ViewHolder vh = (DiabetesCursorAdapter.ViewHolder) v.getTag();
		if(vh.diabetes!=null)
			startInput(vh.diabetes.type, vh.diabetes);
	}
	private void startInput(int type, Diabetes diabetes){
		Intent intent = null;
		// Types above 7 create no intent, so nothing is started.
		if(type < 7){
			intent = new Intent(this, InputActivity.class);
		}else if(type == 7){
			intent = new Intent(this, BloodPressureActivity.class);
		}
		if(intent!=null){
			intent.putExtra("key", mKey);
			intent.putExtra("tablename", getTableName());
			// A new entry gets all types and an "input" title; an existing record gets only its
			// own type, the record itself and a "diary" title.
			if(diabetes==null){
				intent.putExtra("types", mTypes);
				// pos is -1 when the type is not in mTypes, and the title then has no type name.
				int pos = getTypePosition(type);
				if(pos>-1){
					intent.putExtra("title", getString(R.string.input) + " " + mTypeName[pos]);
				}else{
					intent.putExtra("title", getString(R.string.input));
				}
			}else{
				intent.putExtra("types", new int[]{diabetes.type});
				intent.putExtra("diabetes", diabetes);
				int pos = getTypePosition(type);
				if(pos>-1){
					intent.putExtra("title", getString(R.string.diary) + " " + mTypeName[pos]);
				}else{
					intent.putExtra("title", getString(R.string.diary));
				}
			}
			startActivity(intent);
		}
	}
	/**
	 * Linear search for the index of type in mTypes; -1 when it is absent or mTypes is null.
	 */
	private int getTypePosition(int type){
		if(mTypes!=null){
			for(int i=0; i<mTypes.length; i++){
				if(mTypes[i]==type){
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MenuDefaults.INSERT_ID, Menu.NONE, R.string.menu_insert);
		if(mTypes!=null && mTypes.length > 0)
			menu.add(Menu.NONE, MenuDefaults.FILTER_ID, Menu.NONE, R.string.menu_filter);

		return true;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MenuDefaults.DELETE_ID, 0, R.string.menu_delete);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		switch(item.getItemId()) {
		case MenuDefaults.DELETE_ID:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// info.id is the _id of the long-pressed row, taken from the cursor.
			deleteItem(info.id);
			break;
		default:
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}
	/**
	 * Rows in the "diabetes" table are only marked with the current time in deleteDate; rows in
	 * other tables are removed. The list is requeried and true returned only when at least one row
	 * changed.
	 */
	protected boolean deleteItem(long id){
		int ret;
		String tablename = getTableName();
		if(tablename.equals("diabetes")){
			ContentValues values = new ContentValues();
			values.put("deleteDate", Calendar.getInstance().getTimeInMillis());
			ret = mDatabase.updateDiabetesData(getTableName(), values, "_id = " + id, null);
		}else{
			ret = mDatabase.deleteDiabetesData(getTableName(), "_id = " + id, null);
		}
		if(ret>0){
			refresh();
			return true;
		}
		return false;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case MenuDefaults.INSERT_ID:
			// Insert opens InputChoiceActivity rather than startInput, so the type is chosen
			// there.
			Intent intent = new Intent(this, InputChoiceActivity.class);
			intent.putExtra("key", mKey);
			startActivity(intent);
			break;
		case MenuDefaults.EXIT_ID: // exit
			showDialog(EXIT_DIALOG_ID, null);
			break;
		case MenuDefaults.FILTER_ID: // filter
			showDialog(FILTER_DIALOG_ID, null);
			break;
		case MenuDefaults.ASS1_ID:
			intent = new Intent(this, DiabetesActivity.class);
			intent.putExtra("key", mKey);
			startActivity(intent);
			break;
		case MenuDefaults.ASS2_ID: // Diabetes-Assistant
			intent = new Intent(this, AssistantListActivity.class);
			intent.putExtra("key", mKey);
			startActivity(intent);
			break;
		case MenuDefaults.INFO_ID: // info
			intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
		}
		return ret;
	}
	protected ListAdapter getCursorAdapter() {
		// wird durch getDiabetesCursorAdapter() ersetzt
		return null;
	}
}
