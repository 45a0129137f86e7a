/*
 * Lists the medicines of one type (the "type" extra, default 0) for the current key, each with a
 * checkbox, a name and a colour swatch. Checking a row inserts it into the "medical" table and
 * unchecking it deletes it, and both then re-query through refresh. The database is opened in
 * onResume and closed in onPause, so refresh and the checkbox handlers rely on it being open. The
 * import menu item imports default entries for the same type.
 */
package com.fenrovia.android.diabetes.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.data.Medicals;

public class MedicalActivity extends BaseListActivity {
	private DiabetesDatabase mDatabase;
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleImage(R.drawable.title_tools);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mType = bundle.getInt("type", 0);
		}

		if (mKey == null) {
			// Without a key there is nothing to list or store, so the screen closes itself.
			finish();
		}

		// Listen Adapter ohne Cursor, der Cursor wird in onResume gesetzt
		setListAdapter(new MedicalCursorAdapter(this, null));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("medical_type", mType);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mType = savedInstanceState.getInt("medical_type");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume opens a new connection and re-queries; onPause closes it.
		mDatabase = new DiabetesDatabase(this, mKey);
		mDatabase.open();

		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MenuDefaults.IMPORT_ID, 0, R.string.menu_import_default);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// 11 => importMedicalData
		case MenuDefaults.IMPORT_ID:
			importMedicalData();
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}

		return result;
	}

	private void importMedicalData() {
		if (!mDatabase.isOpen())
			mDatabase.open();

		// Adds default entries for the current type, then reloads the list so they appear.
		mDatabase.importMedicalData(mType);

		refresh();
	}

	private void refresh() {
		((MedicalCursorAdapter) getListAdapter()).changeCursor(mDatabase.getMedicalData(mType));
	}

	@Override
	protected void onPause() {
		mDatabase.close();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (getListAdapter() != null) {
			((CursorAdapter) getListAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}

	public class MedicalCursorAdapter extends CursorAdapter {

		public MedicalCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Holen des ViewHolder Objektes
			final ViewHolder holder = (ViewHolder) view.getTag();

			// The tag is set before setChecked, so any listener call that setChecked fires sees
			// this row, whose exists flag equals check, and the insertItem or deleteItem call does
			// nothing.
			holder.checkBox1.setTag(getMedical(cursor));
			boolean check = cursor.getInt(cursor.getColumnIndex("mycheck")) != 0;
			holder.checkBox1.setChecked(check);
			holder.textView1.setText(cursor.getString(cursor.getColumnIndex("name")));

			int color = cursor.getInt(cursor.getColumnIndex("color"));
			// Zero stays transparent; any other colour is made opaque by forcing the alpha byte,
			// so 0x3366CC becomes 0xFF3366CC.
			if (color == 0)
				color = 0;
			else
				color |= 0xFF000000;

			holder.imageView1.setBackgroundColor(color);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// Inflate einsetzen
			LayoutInflater li = getLayoutInflater();
			View view = li.inflate(R.layout.list_medical_item, null);

			ViewHolder holder = new ViewHolder();

			holder.checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
			holder.checkBox1.setTag(getMedical(cursor));
			holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the row snapshot that bindView last stored, because recycled views
					// serve different rows.
					Medicals medicals = (Medicals) buttonView.getTag();
					if (isChecked)
						insertItem(medicals);
					else
						deleteItem(medicals);
				}
			});

			holder.textView1 = (TextView) view.findViewById(R.id.textView1);
			holder.imageView1 = (ImageView) view.findViewById(R.id.imageView1);

			// Bindet das Viewholder Objekt an die View
			view.setTag(holder);
			return view;
		}

		/**
		 * Copies the current row into a Medicals object; exists mirrors the mycheck column.
		 */
		private Medicals getMedical(Cursor c) {
			Medicals m = new Medicals();
			m.fk_key = c.getLong(c.getColumnIndex("fk_key"));
			m.acting = c.getInt(c.getColumnIndex("acting"));
			m.color = c.getInt(c.getColumnIndex("color"));
			m.exists = c.getInt(c.getColumnIndex("mycheck")) != 0;
			m.name = c.getString(c.getColumnIndex("name"));
			m.producer = c.getString(c.getColumnIndex("producer"));
			m.type = c.getInt(c.getColumnIndex("type"));

			return m;
		}

		private void insertItem(Medicals medicals) {
			if (medicals == null)
				return;

			// Only rows that are not yet stored are inserted, which keeps a checked row from being
			// added twice.
			if (!medicals.exists) {
				ContentValues contentValue = new ContentValues();
				contentValue.put("key", mKey);
				contentValue.put("type", mType);
				contentValue.put("name", medicals.name);
				contentValue.put("color", medicals.color);
				contentValue.put("acting", medicals.acting);
				contentValue.put("fk_key", medicals.fk_key);

				contentValue.put("producer", medicals.producer);

				mDatabase.insertDiabetesData("medical", contentValue);

				refresh();
			}
		}

		private void deleteItem(Medicals medicals) {
			if (medicals == null)
				return;

			if (medicals.exists) {
				long fk_key = medicals.fk_key;
				// Only the key is bound as an argument; type and fk_key are numbers added to the
				// text, for example "key = ? AND type = 1 AND fk_key = 7".
				String where = "key" + " = ?" + " AND " + "type" + " = " + mType
						+ " AND " + "fk_key" + " = " + fk_key;

				String[] whereArgs = { mKey };
				mDatabase.deleteDiabetesData("medical", where, whereArgs);

				refresh();
			}
		}
	}

	/**
	 * Holds the row's views so that bindView does not look them up again.
	 */
	private class ViewHolder {
		CheckBox checkBox1;
		TextView textView1;
		ImageView imageView1;
	}

}
