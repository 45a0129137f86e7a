/*
 * Shows a list of drug plan rows, stored as entries of type 100 in the "diabetes" table, below a
 * header layout. Each row shows the text in valuelist and four numeric columns written as whole
 * numbers. onResume opens the database and attaches a fresh cursor, onPause closes the database,
 * and onDestroy detaches the cursor so the adapter closes it.
 */
package com.fenrovia.android.diabetes.output;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

public class DrugPlanActivity extends BaseListActivity{

	// datebase
	protected DiabetesDatabase mDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImage(R.drawable.title_output);

		addHeaderView(R.layout.list_drugplan_header);
		
		// The adapter starts without a cursor; onResume supplies one once the database is open.
		setListAdapter(getCursorAdapter());

		// context sensitive Menu einfügen
		this.getListView().setOnCreateContextMenuListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mDatabase = new DiabetesDatabase(this, mKey);
		mDatabase.open();

		((CursorAdapter) getListAdapter())
		.changeCursor(getCursor());
	}
	@Override
	protected void onPause() {
		super.onPause();
		mDatabase.close();
	}
	@Override
	protected void onDestroy() {
		if (getListAdapter() != null) {
			((CursorAdapter) getListAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}    
	protected ListAdapter getCursorAdapter() {
		return new DrugPlanCursorAdapter(this, null);
	}
	protected Cursor getCursor() {
		String[] projection = { "_id", "value1", "value2", 
				"value3", "value4", "valuelist"};
		// Only type 100 rows are listed; with no sort order the database decides the row order.
		String selection = "type = 100";
		return mDatabase.getDiabetesData("diabetes", projection,
				selection, null, null, null, null);
	}

	/**
	 * Caches the row's text views so bindView does not look them up again for each row.
	 */
	private class ViewHolder {
		TextView name;
		TextView value1;
		TextView value2;
		TextView value3;
		TextView value4;
	}
	public class DrugPlanCursorAdapter extends CursorAdapter {
		public DrugPlanCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// create new view (to be re-used later)
			LayoutInflater li = getLayoutInflater();
			// Inflated without a parent; the list attaches the returned view itself.
			View view = li.inflate(R.layout.list_drugplan_item, null);

			// pre-cache references to get faster access during bind
			ViewHolder vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.drugplan_name);
			vh.value1 = (TextView) view.findViewById(R.id.drugplan_value1);
			vh.value2 = (TextView) view.findViewById(R.id.drugplan_value2);
			vh.value3 = (TextView) view.findViewById(R.id.drugplan_value3);
			vh.value4 = (TextView) view.findViewById(R.id.drugplan_value4);

			view.setTag(vh);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder vh = (ViewHolder) view.getTag();
			// Views not made by newView carry no holder and are left unfilled.
			if (vh != null) {
				vh.name.setText(cursor.getString(cursor.getColumnIndex("valuelist")));
				// Numbers are read as doubles and cut to int, so 2.5 is shown as "2" and -1.7 as
				// "-1".
				Double d = cursor.getDouble(cursor.getColumnIndex("value1"));
				vh.value1.setText(""+d.intValue());
				d = cursor.getDouble(cursor.getColumnIndex("value2"));
				vh.value2.setText(""+d.intValue());
				d = cursor.getDouble(cursor.getColumnIndex("value3"));
				vh.value3.setText(""+d.intValue());
				d = cursor.getDouble(cursor.getColumnIndex("value4"));
				vh.value4.setText(""+d.intValue());
			}
		}
	}
}
