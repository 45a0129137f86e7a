/*
 * Reads medication names from the "medical" table of a DiabetesDatabase opened with a key. The
 * constructor opens the database, fills the insulin and tablet lists through loadData, then closes
 * it. The database field is therefore open only during construction. loadData returns the names
 * and also fills the matching id array, so insulin[i] and insulin_id[i] come from the same row.
 * loadDiabetesNames runs a names-only query on its own database connection.
 */
package com.fenrovia.android.diabetes.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class MedicalData {

	/**
	 * Column names, MIME types and content URIs for the medical tables; ID repeats the "_id" name
	 * that BaseColumns defines.
	 */
	public static class MedicalDataEntry implements BaseColumns {
		public static final String CONTENT_TYPE_MEDICAL = "vnd.android.cursor.dir/vnd.fenrovia.medical";
		public static final String CONTENT_TYPE_MEDICAL_LOG = "vnd.android.cursor.dir/vnd.fenrovia.medical_log";
		public static final String CONTENT_TYPE_MEDICAL_ITEM = "vnd.android.cursor.item/vnd.fenrovia.medical";
		
		public static final Uri CONTENT_URI_MEDICAL = Uri.parse( "content://com.fenrovia.android.diabetes.providers.DiabetesContentProvider/medical" );
		public static final Uri CONTENT_URI_MEDICAL_KEY = Uri.parse( "content://com.fenrovia.android.diabetes.providers.DiabetesContentProvider/medical/key" );
		public static final Uri CONTENT_URI_MEDICAL_ID = Uri.parse( "content://com.fenrovia.android.diabetes.providers.DiabetesContentProvider/medical/ID");
		public static final Uri CONTENT_URI_MEDICAL_LOG = Uri.parse( "content://com.fenrovia.android.diabetes.providers.DiabetesContentProvider/medical_log" );
		
		public static final String ID = "_id";
		public static final String KEY = "key";
		public static final String FK_KEY = "fk_key";
		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String PRODUCER = "producer";
		public static final String ACTING = "acting";
		public static final String COLOR = "color";
		
		public static final String CHECK = "checked";
		public static final String CREATE = "creationDate";
		public static final String UPDATE = "modifiedDate";
		public static final String TRANSMIT = "transmitDate";
	}
	
	private DiabetesDatabase database;
	/**
	 * Names sorted ascending and paired by index with insulin_id; once the constructor finishes
	 * this is an empty array rather than null.
	 */
	public String[] insulin;
	public int[] insulin_id;
	public String[] tablets;
	public int[] tablets_id;
	
	public static final int INSULIN_TYPE = 0;
	public static final int TABLET_TYPE = 1;

	public static final int NORMAL_ACTING = 0;
	public static final int LONG_ACTING = 1;
	public static final int SHORT_ACTING = 2;
	public static final int BASAL_ACTING = 3;
	
	public MedicalData(Context context, String key) {
		database = new DiabetesDatabase(context, key);
		database.open();
		loadInsulinData();
		loadTabletsData();
		database.close();
	}

	/**
	 * Returns fixed sample names for INSULIN_TYPE or TABLET_TYPE; any other type gives an empty
	 * array, not null.
	 */
	public String[] getDemoData(int type) {
		String[] demo;
		switch (type) {
		case INSULIN_TYPE:
			demo = new String[] { "NovoRapid", "Insuman", "Actrapid" };
			break;
		case TABLET_TYPE:
			demo = new String[] { "Glimepirid", "Metformin" };
			break;
		default:
			demo = new String[0];
			break;
		}
	
		return demo;
	}
	
	/**
	 * A null result from loadData is swapped for an empty array, so callers can loop over the list
	 * without null checks.
	 */
	public void loadInsulinData() {
		insulin = loadData(INSULIN_TYPE);
		if (insulin == null) insulin = new String[0];
		if (insulin_id == null) insulin_id = new int[0];
	}
	
	public void loadTabletsData() {
		tablets = loadData(TABLET_TYPE);
		if (tablets == null) tablets = new String[0];
		if (tablets_id == null) tablets_id = new int[0];
	}

	public String[] loadData(int type) {
		String[] data = null;
		
		String[] projection = new String[] { MedicalDataEntry.NAME, MedicalDataEntry.FK_KEY };
		// The int type is concatenated into the filter, e.g. INSULIN_TYPE gives "type = 0".
		String selection = MedicalDataEntry.TYPE + " = " + type;

		Cursor cursor = database.getDiabetesData("medical", projection, selection, null, null, null, MedicalDataEntry.NAME + " ASC");
		try {
			// With no rows, data stays null and the id arrays are not reallocated.
			if (cursor.getCount() > 0) {
				data = new String[cursor.getCount()];
				// The id array gets the same length as data, so index i refers to one row in both
				// arrays.
				if (type == INSULIN_TYPE) insulin_id = new int[cursor.getCount()];
				if (type == TABLET_TYPE) tablets_id = new int[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					data[i] = cursor.getString(cursor.getColumnIndex(MedicalDataEntry.NAME));
					// The column index is looked up by name on each row; only the id array for the
					// requested type is written.
					if (type == INSULIN_TYPE) insulin_id[i] = cursor.getInt(cursor.getColumnIndex(MedicalDataEntry.FK_KEY));
					if (type == TABLET_TYPE) tablets_id[i] = cursor.getInt(cursor.getColumnIndex(MedicalDataEntry.FK_KEY));
					i++;
				}
			}
		} finally {
			// Runs even if reading a row throws, so the cursor is always released.
			cursor.close();
		}
		return data;
	}
	
	/**
	 * Runs the same query as loadData but returns names only and changes no instance state. It
	 * returns null, not an empty array, when no rows match, and it builds the database from the
	 * application context.
	 */
	public static String[] loadDiabetesNames(Context context, int type, String key) {
		String[] data = null;
		DiabetesDatabase database = new DiabetesDatabase(context.getApplicationContext(), key);
		database.open();
		try {
			String[] projection = new String[] { MedicalDataEntry.NAME, MedicalDataEntry.FK_KEY };
			String selection = MedicalDataEntry.TYPE + " = " + type;
			
			Cursor cursor = database.getDiabetesData("medical", projection, selection, null, null, null, MedicalDataEntry.NAME + " ASC");
			try {
				if (cursor.getCount() > 0) {
					data = new String[cursor.getCount()];
					int i = 0;
					while (cursor.moveToNext()) {
						data[i] = cursor.getString(cursor.getColumnIndex(MedicalDataEntry.NAME));
						i++;
					}
				}
			} finally {
				cursor.close();
			}
		} finally {
			// The outer finally closes the database even when the query or the cursor reads fail.
			database.close();
		}
		return data;
	}
}
