/*
 * Lists the entries of the diabetes table for one day, starting with today, and lets the user step
 * a day back or forward, filter by entry type, open an entry for editing, add one for the shown
 * day or delete one. The day bounds mDateFrom and mDateTo and the filter string mFilter are the
 * shared state. Each change to them is followed by getCursor, whose result goes to the list
 * adapter through changeCursor. onCreate sets up that state with a null cursor, onResume opens the
 * database and loads the first cursor, and onPause closes the database again.
 */
package com.fenrovia.android.diabetes.output;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.adapter.DiabetesDayCursorAdapter;
import com.fenrovia.android.diabetes.chart.AbstractDemoChart;
import com.fenrovia.android.diabetes.communication.InfoActivity;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.input.AssistantListActivity;
import com.fenrovia.android.diabetes.input.BloodPressureActivity;
import com.fenrovia.android.diabetes.input.DiabetesActivity;
import com.fenrovia.android.diabetes.input.InputActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * This Activity shows the diabetes data of the choosed day in a list.
 */
public class DayListActivity extends BaseListActivity {

	/**
	 * Dialog ids for showDialog and onCreateDialog; RESULT_INPUT is the request code used when
	 * starting the insert editor.
	 */
	private static final int FILTER_DIALOG_ID = 3;
	private static final int EXIT_DIALOG_ID = 4;
	private static final int RESULT_INPUT = 10;

	/**
	 * Inclusive bounds of the shown day in epoch milliseconds, always moved together;
	 * setDayButtonText reads only mDateTo, and the insert menu takes its calendar day from it.
	 */
	private Long mDateFrom = null;
	private Long mDateTo = null;
	/**
	 * One flag per entry of mDiabData.filter_types; a checked position i stands for the type code
	 * mType_check[i] when the filter string is built.
	 */
	private boolean[] mCheckedTypes;
	protected DiabetesDatabase mDatabase;
	/**
	 * Position-to-type-code table from createTypeList, also passed to the adapter and to the
	 * editors as the "types" extra.
	 */
	protected int[] mType_check;
	protected DiabData mDiabData;
	/**
	 * SQL fragment of OR-ed type conditions; an empty string means no type filter.
	 */
	protected String mFilter = null;

	/**
	 * 
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize activity
		super.onCreate(savedInstanceState);
		setTitleImage(R.drawable.title_output);

		// create list of supported diabetes-types - override this method to
		// change it
		createTypeList();

		// get current day and create the corresponding strings and date values.
		long date = Calendar.getInstance().getTimeInMillis();
		// Bounds for today, computed from the current time by the chart helpers; getCursor
		// compares entry dates against them with >= and <=.
		mDateFrom = AbstractDemoChart.get0Date(date);
		mDateTo = AbstractDemoChart.get24Date(date);
		setContentView(R.layout.day_list_action_bar);
		setDayButtonText();
		((Button) findViewById(R.id.button_prev))
				.setOnClickListener(prevClickListener);
		((Button) findViewById(R.id.button_next))
				.setOnClickListener(nextClickListener);

		// create database connections
		mDatabase = new DiabetesDatabase(this, mKey);
		// mDiabData supplies the filter labels, whose count sizes mCheckedTypes.
		mDiabData = new DiabData(this, mKey);
		mCheckedTypes = new boolean[mDiabData.filter_types.length];
		// All types start unchecked, so the first filter string is empty and the list shows every
		// type.
		for (int i = 0; i < mCheckedTypes.length; i++)
			mCheckedTypes[i] = false;
		// create string for database filter request
		mFilter = getFilterAsString();

		// create ListAdapter
		DiabetesDayCursorAdapter dataAdapter = new DiabetesDayCursorAdapter(
				this, null, mDiabData, mKey, mType_check);
		// The adapter starts without a cursor; onResume supplies the first one after the database
		// is opened.
		setListAdapter(dataAdapter);
		getListView().setOnCreateContextMenuListener(this);
	}

	/**
	 * Fills the identity table 0..7 that maps filter positions to type codes; it is protected so a
	 * subclass can supply another set, which must be at least as long as mDiabData.filter_types
	 * because getFilterAsString indexes it by flag position.
	 */
	protected void createTypeList() {
		// create list of supported diabetes-types
		mType_check = new int[8];
		mType_check[0] = 0;
		mType_check[1] = 1;
		mType_check[2] = 2;
		mType_check[3] = 3;
		mType_check[4] = 4;
		mType_check[5] = 5;
		mType_check[6] = 6;
		mType_check[7] = 7;

	}

	/**
	 * Labels the middle button with the weekday name on one line and the locale's long date on the
	 * next, both taken from mDateTo.
	 */
	private void setDayButtonText() {
		// set the date info to the title button
		Date date = new Date(mDateTo);
		String dayMessage = DateFormat.format("EEEE", date) + "\n"
				+ DateFormat.getLongDateFormat(this).format(date);
		((Button) findViewById(R.id.button_day)).setText(dayMessage);
	}

	View.OnClickListener calendarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// no action
		}
	};

	/**
	 * Steps the shown day back by one and reloads the list for the new bounds.
	 */
	View.OnClickListener prevClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// select previous day
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mDateFrom);
			// Calendar.roll on DAY_OF_YEAR wraps inside the same year, so on January 1 the year is
			// rolled back first, and the day roll then wraps to December 31 of that earlier year;
			// each bound gets its own check because they are rolled separately.
			if (cal.get(Calendar.MONTH) == 0 && cal.get(Calendar.DAY_OF_MONTH) == 1) {
				cal.roll(Calendar.YEAR, false);
			}
			cal.roll(Calendar.DAY_OF_YEAR, false);
			mDateFrom = cal.getTimeInMillis();
			cal.setTimeInMillis(mDateTo);
			if (cal.get(Calendar.MONTH) == 0 && cal.get(Calendar.DAY_OF_MONTH) == 1) {
				cal.roll(Calendar.YEAR, false);
			}
			cal.roll(Calendar.DAY_OF_YEAR, false);
			mDateTo = cal.getTimeInMillis();
			setDayButtonText();
			((DiabetesDayCursorAdapter) getListAdapter())
					.changeCursor(getCursor(mDateFrom, mDateTo));
		}
	};

	/**
	 * Mirror of the previous-day listener, stepping one day forward.
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// select next day
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mDateFrom);
			// On December 31 the year is rolled forward first, so the day roll that wraps to
			// January 1 lands in the next year.
			if (cal.get(Calendar.MONTH) == 11 && cal.get(Calendar.DAY_OF_MONTH) == 31) {
				cal.roll(Calendar.YEAR, true);
			}
			cal.roll(Calendar.DAY_OF_YEAR, true);
			mDateFrom = cal.getTimeInMillis();
			cal.setTimeInMillis(mDateTo);
			if (cal.get(Calendar.MONTH) == 11 && cal.get(Calendar.DAY_OF_MONTH) == 31) {
				cal.roll(Calendar.YEAR, true);
			}
			cal.roll(Calendar.DAY_OF_YEAR, true);
			mDateTo = cal.getTimeInMillis();
			setDayButtonText();
			((DiabetesDayCursorAdapter) getListAdapter())
					.changeCursor(getCursor(mDateFrom, mDateTo));
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Closed here and reopened in onResume, so the database is only open while the activity is
		// in the foreground.
		mDatabase.close();
	}

	/**
	 * When resume the activity, requery the data
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reopened before querying; the requery also picks up entries changed in an editor started
		// from this list, since coming back to it passes through onResume.
		mDatabase.open();
		((DiabetesDayCursorAdapter) getListAdapter())
				.changeCursor(getCursor(mDateFrom, mDateTo));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing extra happens for RESULT_INPUT; the list is reloaded by onResume instead.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Table used by deleteItem and handed to the editors; deleteItem only marks rows as deleted
	 * when this is "diabetes".
	 */
	protected String getTableName() {
		return "diabetes";
	}

	private void refresh() {
		// requery data from database
		((DiabetesDayCursorAdapter) getListAdapter())
				.changeCursor(getCursor(mDateFrom, mDateTo));
	}

	/**
	 * on SaveInstanceState, save all needed instance data from this activity
	 * class
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the filter, checked flags, type table, data helper and day bounds so the restored
		// activity shows the same day and filter.
		savedInstanceState.putString("filter", mFilter);
		savedInstanceState.putBooleanArray("checkedTypes", mCheckedTypes);
		savedInstanceState.putIntArray("type_check", mType_check);
		savedInstanceState.putSerializable("diabdata", mDiabData);
		savedInstanceState.putLong("dateFrom", mDateFrom);
		savedInstanceState.putLong("dateTo", mDateTo);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so these values replace the today bounds and fresh flags set
		// there; onResume then requeries with them.
		mFilter = savedInstanceState.getString("filter");
		mCheckedTypes = savedInstanceState.getBooleanArray("checkedTypes");
		mType_check = savedInstanceState.getIntArray("type_check");
		mDiabData = (DiabData) savedInstanceState.getSerializable("diabdata");
		mDateFrom = savedInstanceState.getLong("dateFrom");
		mDateTo = savedInstanceState.getLong("dateTo");
	}

	/**
	 * changeCursor(null) drops the adapter's cursor before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// clear ListAdapter
		if (getListAdapter() != null) {
			((DiabetesDayCursorAdapter) getListAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}

	/**
	 * Builds the WHERE clause from the type filter and the given bounds, adding each part only
	 * when present and joining parts with AND, and returns the rows in date order. The filter is
	 * bracketed because it is OR-ed: filter "type = 0 or type = 2" with bounds F and T gives "(
	 * type = 0 or type = 2 ) AND date >= F AND date <= T", which without brackets would read as
	 * type = 0 OR (type = 2 AND the date range).
	 */
	protected Cursor getCursor(Long dateFrom, Long dateTo) {
		// query the diabetes data of the given period
		String projection[] = { "_id", "date", "value", "value1", "value2",
				"type", "key", "info", "groups", "remark" };
		String selection = "";
		if (mFilter != null && !mFilter.equals("")) {
			selection += "( " + mFilter + " )";
		}
		if (dateFrom != null) {
			if (!selection.equals("")) {
				selection += " AND ";
			}
			selection += "date >= " + dateFrom;
		}
		if (dateTo != null) {
			if (!selection.equals("")) {
				selection += " AND ";
			}
			selection += "date <= " + dateTo;
		}
		String orderBy = "date ASC";
		return mDatabase.getDiabetesData("diabetes", projection, selection, null,
				null, null, orderBy);
	}

	/**
	 * Joins one "type = code" term per checked position with " or "; flags true,false,true with
	 * the table 0..7 give "type = 0 or type = 2", and no checked flag gives an empty string.
	 */
	private String getFilterAsString() {
		String filterString = "";
		for (int i = 0; i < mCheckedTypes.length; i++) {
			if (mCheckedTypes[i]) {
				if (filterString != "") {
					filterString += " or ";
				}
				filterString += "type = " + mType_check[i];
			}
		}
		return filterString;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// create Dialog
		Dialog dialog = null;
		final Calendar c = Calendar.getInstance();
		if (args != null)
			c.setTimeInMillis(args.getLong("date"));

		switch (id) {
		// The multi-choice list edits mCheckedTypes in place, so ticks stay set between openings;
		// OK requeries only when it yields a filter string different from mFilter.
		case FILTER_DIALOG_ID:
			final AlertDialog.Builder filterBuilder = new AlertDialog.Builder(
					this);
			filterBuilder
					.setCancelable(false)
					.setMultiChoiceItems(mDiabData.filter_types, mCheckedTypes,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which, boolean isChecked) {
									mCheckedTypes[which] = isChecked;
								}
							})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									String newFilter = getFilterAsString();
									if (!mFilter.equals(newFilter)) {
										mFilter = newFilter;
										((DiabetesDayCursorAdapter) getListAdapter())
												.changeCursor(getCursor(
														mDateFrom, mDateTo));
									}
								}
							});
			dialog = filterBuilder.create();
			break;
		// Only Yes finishes the activity; No just closes the dialog.
		case EXIT_DIALOG_ID:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									DayListActivity.this.finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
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

	/**
	 * When click the List, open the InputActivity to edit the data
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row's tag is the adapter's ViewHolder, whose diabetes field holds the entry of that
		// row.
		DiabetesDayCursorAdapter.ViewHolder holder = (DiabetesDayCursorAdapter.ViewHolder) v
				.getTag();
		if (holder.diabetes != null) {
			Intent i = null;
			// Types below 7 open InputActivity, type 7 the blood-pressure editor, others nothing.
			if (holder.diabetes.type < 7) {
				i = new Intent(this, InputActivity.class);
			} else if (holder.diabetes.type == 7) {
				i = new Intent(this, BloodPressureActivity.class);
			}
			if (i != null) {
				// Both editors receive the key, table name, type table and the tapped entry.
				i.putExtra("key", mKey);
				i.putExtra("tablename", getTableName());
				i.putExtra("types", mType_check);
				i.putExtra("diabetes", holder.diabetes);
				startActivity(i);
			}
		}
	}


	/**
	 * Info and exit are handled in onMenuItemSelected but not added here.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// create OptionsMenu
		super.onCreateOptionsMenu(menu);
		menu.add(0, MenuDefaults.INSERT_ID, 0, R.string.menu_insert);
		menu.add(0, MenuDefaults.FILTER_ID, 0, R.string.menu_filter);
		menu.add(0, MenuDefaults.ASS1_ID, 0, R.string.menu_ass1);
		menu.add(0, MenuDefaults.ASS2_ID, 0, R.string.menu_ass2);
		return true;
	}

	/**
	 * create this ContextMenu to use delete function
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MenuDefaults.DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// info.id is the row id the adapter reports for the long-pressed row, used by deleteItem
		// as the _id.
		case MenuDefaults.DELETE_ID:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			deleteItem(info.id);
			break;
		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * delete the selected Item from database
	 */
	protected boolean deleteItem(long id) {
		// For the diabetes table the row is kept and its deleteDate set to now; any other table
		// name from an override deletes the row outright. The list is reloaded only when a row
		// changed, and the return value says whether one did.
		int rows = 0;
		if (getTableName().equals("diabetes")) {
			ContentValues cv = new ContentValues();
			cv.put("deleteDate", Calendar.getInstance().getTimeInMillis());
			rows = mDatabase.updateDiabetesData(getTableName(), cv, "_id = "
					+ id, null);
		} else {
			rows = mDatabase.deleteDiabetesData(getTableName(), "_id = " + id,
					null);
		}
		boolean result = (rows > 0);
		if (result)
			refresh();
		return result;
	}

	/**
	 * OptionsMenu actions
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// react on menu item selection
		boolean result = true;
		switch (item.getItemId()) {
		case MenuDefaults.INSERT_ID:
			Intent intent = new Intent(this, InputActivity.class);
			intent.putExtra("key", mKey);
			intent.putExtra("tablename", getTableName());
			intent.putExtra("types", mType_check);
			// The new entry's date is the current time of day placed on the shown day: time
			// supplies year, month and day from mDateTo, while now keeps its current hour and
			// minute.
			Calendar time = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			time.setTimeInMillis(mDateTo);
			now.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time
					.get(Calendar.DAY_OF_MONTH));
			Diabetes d = new Diabetes();
			d.date = now.getTimeInMillis();
			intent.putExtra("diabetes", d);
			// Started for a result with RESULT_INPUT; the list reloads in onResume when the editor
			// returns.
			startActivityForResult(intent, RESULT_INPUT);
			break;
		case MenuDefaults.INFO_ID:
			startActivity(new Intent(this, InfoActivity.class));
			break;
		case MenuDefaults.FILTER_ID:
			showDialog(FILTER_DIALOG_ID, null);
			break;
		case MenuDefaults.ASS1_ID:
			Intent diabetesIntent = new Intent(this, DiabetesActivity.class);
			diabetesIntent.putExtra("key", mKey);
			startActivity(diabetesIntent);
			break;
		case MenuDefaults.ASS2_ID:
			Intent assistantIntent = new Intent(this, AssistantListActivity.class);
			assistantIntent.putExtra("key", mKey);
			startActivity(assistantIntent);
			break;
		case MenuDefaults.EXIT_ID:
			showDialog(EXIT_DIALOG_ID, null);
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}

		return result;
	}
}
