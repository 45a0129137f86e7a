package com.fenrovia.android.diabetes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.common.xml.TXMLNODE;
import com.fenrovia.common.xml.TXMLREADER;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Database class for diabetes.
 * 
 */
public class DiabetesDatabase implements Serializable {

	/**
	 * Tag used for the upgrade warning; the other log calls use "test".
	 */
	private static final String TAG = "DiabDB";
	private static final long serialVersionUID = 1L;

	private static final String DATABASE_NAME = "diab.db";
	/**
	 * Upgrade branch markers. A database older than UPDATE1 is dropped and rebuilt, UPDATE1 and
	 * UPDATE2 get their own migrations, and UPDATE3 or later only has the message and person
	 * tables rebuilt.
	 */
	private static final int DATABASE_VERSION_UPDATE1 = 4;
	private static final int DATABASE_VERSION_UPDATE2 = 5;
	private static final int DATABASE_VERSION_UPDATE3 = 6;
	/**
	 * Raising this runs onUpgrade. Every branch there must bring its old version straight to the
	 * current schema.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * DATABASE_ERROR equals the -1 that SQLiteDatabase.insert returns on failure, so callers
	 * cannot tell the two apart.
	 */
	public static final int DATABASE_ERROR = -1;
	public static final int DATABASE_LIMITS_REACHED = -2;

	public static final String DATABASE_LIMITS = "database_limits";

	public static final String checkColumn = "mycheck";

	/**
	 * Every insert, update and delete is also sent to this URI when the contentProvider preference
	 * is on.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://com.fenrovia.diabetes/diabetes");

	public static final String DIAB_TABLE_NAME = "diabetes";
	public static final String ASSISTANT_TABLE_NAME = "assistant";
	public static final String MEDICAL_TABLE_NAME = "medical";
	public static final String MESSAGE_TABLE_NAME = "message";
	public static final String PERSON_TABLE_NAME = "person";

	/** Use "true" or "false" for this string as setting **/
	public static final String SEND_MESSAGE_TO_CONTENT_PROVIDER = "contentProvider";

	/**
	 * Read once in the constructor, so a later change to the preference only applies to new
	 * instances.
	 */
	private boolean sendContentProvider;

	/**
	 * Helper class that creates and upgrades the database.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database = null;
	private Context mContext;
	/**
	 * Owner key for all rows. Queries, deletes and the medical join bind it as a parameter, and
	 * inserts and updates write it into the values.
	 */
	private String mKey;

	public DiabetesDatabase(Context context, String key) {
		dbHelper = new DatabaseHelper(context);
		this.mContext = context;
		mKey = key;
		sendContentProvider = Tools.loadPreferences(mContext, SEND_MESSAGE_TO_CONTENT_PROVIDER, false);
	}

	public static String getDatabaseName() {
		return DATABASE_NAME;
	}

	/**
	 * Returns if the database is opened or closed
	 * 
	 * @return
	 */
	public boolean isOpen() {
		return (database != null);
	}

	/**
	 * Open the database
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// open() must be called before any query or write, because the database field stays null
		// until then.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Close the database. This method must be called by the client, otherwise
	 * the connection is not closed.
	 */
	public void close() {
		dbHelper.close();
		database = null;
	}

	/** Returns the given arguments with the value appended at the end. **/
	private static String[] appendArg(String[] args, String value) {
		if (args == null) {
			return new String[] { value };
		}
		String[] result = new String[args.length + 1];
		System.arraycopy(args, 0, result, 0, args.length);
		result[args.length] = value;
		return result;
	}

	/**
	 * Returns all non deleted (Medicine) data from the specific table and ID.
	 * 
	 * @param TableName
	 *            Which table should be used.
	 * @param columns
	 *            String array with all columns. If this is null, all columns
	 *            are used.
	 * @param selection
	 *            Filter string
	 * @param selectionArgs
	 *            Argument
	 * @param groupBy
	 *            groupby string or null
	 * @param having
	 *            having string or null
	 * @param orderBy
	 *            order by string
	 * @return Cursor with the list.
	 */
	public Cursor getDiabetesData(String TableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {

		// The caller's selection is put in parentheses so that an OR inside it cannot get around
		// the key filter. For example, "a=1 OR b=2" becomes "(a=1 OR b=2) AND key = ?".
		String sel = ((selection == null) ? "" : selection);
		if (!sel.equals("")) {
			sel = "(" + sel + ") AND ";
		}

		// key
		sel += "key = ?";

		// filter out delete marked data
		if (TableName.equals(DIAB_TABLE_NAME) || TableName.equals(MESSAGE_TABLE_NAME)) {
			// A deleteDate of NULL or 0 means the row is live. The diabetes and message tables are
			// soft-deleted this way, and saveDiabetesData writes 0 to restore a row.
			sel += " AND (deleteDate IS NULL OR deleteDate = 0)";
		}
		return database.query(TableName, columns, sel, appendArg(selectionArgs, mKey), groupBy, having, orderBy);
	}

	/**
	 * Returns all deleted (Medicine) data from the specific table and ID.
	 * 
	 * @param TableName
	 *            Which table should be used.
	 * @param columns
	 *            String array with all columns. If this is null, all columns
	 *            are used.
	 * @param selection
	 *            Filter string
	 * @param selectionArgs
	 *            Argument
	 * @param groupBy
	 *            groupby string or null
	 * @param having
	 *            having string or null
	 * @param orderBy
	 *            order by string
	 * @return Cursor with the list.
	 */
	public Cursor getDiabetesDataDelete(String TableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {

		String sel = ((selection == null) ? "" : selection);
		if (!sel.equals("")) {
			sel = "(" + sel + ") AND ";
		}

		// key
		sel += "key = ?";

		// select only delete marked data
		if (TableName.equals(DIAB_TABLE_NAME)) {
			// Only the diabetes table gets the deleted-row filter. For other tables this returns
			// the same rows as getAllDiabetesData.
			sel += " AND deleteDate IS NOT NULL";
		}
		return database.query(TableName, columns, sel, appendArg(selectionArgs, mKey), groupBy, having, orderBy);
	}

	/**
	 * Returns all (Medicine) data from the specific table and ID.
	 * 
	 * @param TableName
	 *            Which table should be used.
	 * @param columns
	 *            String array with all columns. If this is null, all columns
	 *            are used.
	 * @param selection
	 *            Filter string
	 * @param selectionArgs
	 *            Argument
	 * @param groupBy
	 *            groupby string or null
	 * @param having
	 *            having string or null
	 * @param orderBy
	 *            order by string
	 * @return Cursor with the list.
	 */
	public Cursor getAllDiabetesData(String TableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		String sel = ((selection == null) ? "" : selection);
		if (!sel.equals("")) {
			sel = "(" + sel + ") AND ";
		}

		// key
		sel += "key = ?";
		// This includes soft-deleted rows, which is what lets saveDiabetesData find and revive
		// them.
		return database.query(TableName, columns, sel, appendArg(selectionArgs, mKey), groupBy, having, orderBy);
	}

	/** Returns all medical data with the specific type **/
	public Cursor getMedicalData(int type) {
		// This lists catalog rows (key IS NULL) of one type. mycheck is 1 when this user owns a
		// medical row with the same fk_key, and 0 otherwise.
		String sql = "";

		sql = "SELECT *, ";

		sql += " CASE WHEN checked IS NULL THEN 0";
		sql += " ELSE 1 END AS '" + checkColumn + "'";

		sql += " from " + MEDICAL_TABLE_NAME + " LEFT OUTER JOIN";

		// The subquery exposes only checked and mykey, so the unqualified key and type in the
		// WHERE clause refer to the outer medical table. If the user owns two rows with the same
		// fk_key, the catalog row appears twice.
		sql += " (SELECT key as checked, fk_key as mykey FROM " + MEDICAL_TABLE_NAME + " WHERE key = ? ) sub1";

		sql += "  ON sub1.mykey = medical.fk_key";
		sql += " WHERE key is null AND type = " + type;

		// order by
		sql += " ORDER BY " + DrugData.NAME + " ASC";

		return database.rawQuery(sql, new String[] { mKey });
	}

	/** Returns all drug plan data **/
	public Cursor getDrugPlanData(String orderBy) {
		String sql = "";

		// Plan entries are diabetes rows of type 100. info holds the fk_key of the drug, the join
		// takes only its catalog row (key IS NULL, not the users' copies), and the LEFT JOIN leaves
		// the name NULL when no catalog row matches.
		sql = "SELECT t1.value1, t1.value2, t1.value3, t1.value4, t2." + DrugData.NAME + ", t1." + BaseColumns._ID;
		sql += " FROM " + DIAB_TABLE_NAME + " t1";
		sql += " LEFT OUTER JOIN " + MEDICAL_TABLE_NAME + " t2 ON t1.info = t2.fk_key AND t2.key IS NULL";
		sql += " WHERE t1.type = 100 AND t1.";
		sql += "key = ?";

		// order by
		if (orderBy != null && !orderBy.equals("")) {
			sql += " ORDER BY " + orderBy;
		}
		return database.rawQuery(sql, new String[] { mKey });
	}

	/** Returns all message data from the specific table and ID. **/
	public Cursor getMessageData(String[] columns, String selection, String orderBy) {

		// Callers must handle a null cursor when no columns are given.
		if (columns == null || columns.length < 1) {
			return null;
		}
		String sql = "";
		// In SQLite, || with a NULL operand yields NULL, so sender or receiver is NULL when either
		// name part is missing or no person row matches.
		sql = "SELECT DISTINCT t2.firstname || ' ' || t2.lastname AS sender";
		sql += ", t3.firstname || ' ' || t3.lastname AS receiver";

		// table data
		sql += ", t1." + columns[0] + " ";
		for (int i = 1; i < columns.length; i++) {
			sql += ", t1." + columns[i];
		}

		// tables and join
		sql += " FROM " + MESSAGE_TABLE_NAME + " t1";
		sql += " LEFT OUTER JOIN " + PERSON_TABLE_NAME + " t2 ON t1.sender_id = t2.userid";
		sql += " LEFT OUTER JOIN " + PERSON_TABLE_NAME + " t3 ON t1.receiver_id = t3.userid";

		// Where
		sql += " WHERE t1.key = ?";
		if (selection != null && !selection.equals("")) {
			// The selection is appended as raw SQL and cannot use placeholders, because only mKey
			// is bound.
			sql += " AND " + selection;
		}

		// order by
		if (orderBy != null && !orderBy.equals("")) {
			sql += " ORDER BY " + orderBy;
		}
		return database.rawQuery(sql, new String[] { mKey });
	}

	/**
	 * save data, and check if the data is already in the database If this is
	 * so, perform an update. If not present, perform a save
	 * 
	 * @param TableName
	 *            Tablename for the insert statement
	 * @param values
	 *            Values of type ContentValues
	 * @return The method returns the ID of the created item
	 */
	public long saveDiabetesData(String TableName, ContentValues values) {
		long rc = 0;
		// Only the diabetes table is supported; any other table returns DATABASE_ERROR without
		// touching the database.
		if (!TableName.equals(DIAB_TABLE_NAME)) {
			return DATABASE_ERROR;
		}

		// get old data
		String last = "type = " + values.getAsInteger("type");
		last += " AND info = " + values.getAsInteger("info");
		last += " AND date = " + values.getAsLong("date");
		Cursor cur = getAllDiabetesData(DIAB_TABLE_NAME, new String[] { BaseColumns._ID },
				last, null, null, null, null);
		try {
			if (cur.moveToFirst()) {
				rc = cur.getLong(0);
				// set delete date to 0
				values.put("deleteDate", 0);
			}
		} finally {
			cur.close();
		}
		// save - insert or update
		if (rc <= 0) {
			rc = insertDiabetesData(DIAB_TABLE_NAME, values);
		} else {
			// On this path the result is the count of updated rows, not a row id.
			rc = updateDiabetesData(DIAB_TABLE_NAME, values, BaseColumns._ID + " = " + rc, null);
		}
		return rc;
	}

	/**
	 * Save data. The method writes current time also.
	 * 
	 * @param TableName
	 *            Tablename for the insert statement
	 * @param values
	 *            Values of type ContentValues
	 * @return The method returns the ID of the created item or DATABASE_ERROR
	 *         (<0) if there was an error
	 */
	public long insertDiabetesData(String TableName, ContentValues values) {
		long rc = 0;
		if (TableName != null && values != null) {
			// insert time
			if (!canInsert(TableName)) {
				return DATABASE_LIMITS_REACHED;
			}
			// creationDate and modifiedDate get the same instant. The caller's values are changed
			// in place, and key is always overwritten with mKey.
			Calendar now = Calendar.getInstance();

			values.put("creationDate", now.getTimeInMillis());
			values.put("modifiedDate", now.getTimeInMillis());
			// save key
			values.put("key", mKey);
			Log.i("test", "insert diabetes data for " + TableName + " with data " + values.toString());
			rc = database.insert(TableName, null, values);
			// a failed insert (-1) is neither passed on nor checked for an alert
			if (rc < 0) {
				return rc;
			}

			// send data to the Content Provider
			if (sendContentProvider) {
				// The provider receives the same values, including key and timestamps, but not the
				// new row id.
				mContext.getContentResolver().insert(CONTENT_URI, values);
			}

			// if it's a blood glucose, check the limit and send a message
			checkAndSendMailOrSms(TableName, values);

		} else {
			return DATABASE_ERROR;
		}
		return rc;

	}
	
	/** Checks the blood glucose value limits **/
	public void checkAndSendMailOrSms(String TableName, ContentValues values) {
		// if it's a blood glucose, check the limit and send a message
		if (TableName.equals(DIAB_TABLE_NAME)) {
			// For the diabetes table, values must hold type, and for type 0 also value. Unboxing a
			// missing one throws NullPointerException.
			int type = values.getAsInteger("type");
			switch (type) {
			case DiabData.BLUTZUCKER:
				double val = values.getAsDouble("value");
				// Only positive readings are checked against the glucose limits.
				if (val > 0)
					Tools.checkGlucoseLevelAndSendMailSms(mContext, val);
				break;
			}
		}
	}

	/**
	 * Method returns true, if the app can insert data with the respected table
	 * name
	 */
	public boolean canInsert(String tableName) {
		Log.i("test", tableName);
		// check only the DIABETES data and not the other data
		if (!tableName.equals(DIAB_TABLE_NAME)) {
			return true;
		}

		boolean result = true;
		// get limits
		int limit = Tools.loadPreferences(mContext, DATABASE_LIMITS, -1);

		// no limits
		if (limit < 0) {
			return true;
		}
		String[] projection = new String[] { "COUNT(" + BaseColumns._ID + ") as count_values" };
		Cursor cur = getDiabetesData(DIAB_TABLE_NAME, projection, null, null, null, null,
				null);

		try {
			if (cur.moveToFirst()) {
				int count = cur.getInt(0);
				if (count >= limit) {
					result = false;
				}
			}

		} finally {
			cur.close();
		}

		return result;
	}

	/**
	 * Method to update the data
	 * 
	 * @param TableName
	 *            Tablename for the update statement
	 * @param values
	 *            Values of type ContentValues
	 * @param where
	 *            where string or null
	 * @param whereArgs
	 *            where argument, or null
	 * @return The method returns the number of affected rows or DATABASE_ERROR
	 *         (<0) if there was an error
	 */
	public int updateDiabetesData(String TableName, ContentValues values,
			String where, String[] whereArgs) {
		int rc = 0;
		Log.i("test", "update diabetes data for " + TableName + " with data " + values.toString());
		if (TableName != null && values != null) {

			// Database limits only for the type diabetes and no delete
			Long del = values.getAsLong("deleteDate");
			// A soft delete (a nonzero deleteDate) skips the limit check so that rows can still be
			// deleted at the limit. A deleteDate of 0 or no deleteDate is checked like an insert.
			if (del != null && del != 0) {
				// limit check ok
			} else if (!canInsert(TableName)) {
				return DATABASE_LIMITS_REACHED;
			}

			// update time
			Calendar now = Calendar.getInstance();
			values.put("modifiedDate", now.getTimeInMillis());
			// save key
			values.put("key", mKey);

			// update transmission date
			Long td = values.getAsLong("transmitDate");
			// Any transmitDate in values, whatever its value, is replaced by the current time.
			if (td != null) {
				values.put("transmitDate", now.getTimeInMillis());
			}

			rc = database.update(TableName, values, where, whereArgs);

			// send data to the Content Provider
			if (sendContentProvider) {
				mContext.getContentResolver().update(CONTENT_URI, values, where, whereArgs);
			}
		} else {
			return DATABASE_ERROR;
		}

		return rc;
	}

	/**
	 * Delete data from the database
	 * 
	 * @param TableName
	 *            Delete data from this table
	 * @param where
	 *            where string or null
	 * @param whereArgs
	 *            where argument, or null
	 * @return Returns the number of deleted rows.
	 */
	public int deleteDiabetesData(String TableName, String where, String[] whereArgs) {
		// delete
		// filter exiting selection and add a filter to select only the correct
		// ID
		String sel = (where == null ? "" : where);
		if (!sel.equals("")) {
			sel = "(" + sel + ") AND ";
		}
		sel += "key = ?";
		String[] args = appendArg(whereArgs, mKey);
		// This is a hard delete and bypasses deleteDate. The same key-scoped selection and
		// arguments go to the content provider.
		int n = database.delete(TableName, sel, args);

		// send data to the Content Provider
		if (sendContentProvider) {
			mContext.getContentResolver().delete(CONTENT_URI, sel, args);
		}
		return n;
	}

	/** Delete old medical data and import the new data. **/
	public void importMedicalData(int type) {
		// delete data with the type
		String sel = "key is null and type = " + type;
		database.delete(MEDICAL_TABLE_NAME, sel, null);

		// import data with the type
		switch (type) {
		case MedicalData.TABLET_TYPE:
			dbHelper.importTablets(database);
			break;

		case MedicalData.INSULIN_TYPE:
			dbHelper.importInsulin(database);
			break;
		}
	}

	/**
	 * This is a helper class. Overwrite the onCreate and onUpgrade methods, to
	 * handle the creation and update of tables in the database.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		/**
		 * Used only by getDemoValues.
		 */
		private Long demo_key = new Long(0);
		private Context context;

		/**
		 * Called when the database is created for the first time. This is where
		 * the creation of tables and the initial population of the tables
		 * should happen.
		 * 
		 * @param db
		 *            The database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			String sellDiab = "CREATE TABLE " + DIAB_TABLE_NAME + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					// info key
					+ "key TEXT, "
					+ "transmitDate DATETIME DEFAULT 0, "
					+ "creationDate DATETIME, "
					+ "modifiedDate DATETIME, "
					+ "deleteDate DATETIME, "
					// data fields
					+ "date DATETIME, "
					+ "value DOUBLE, "
					+ "value1 DOUBLE, "
					+ "value2 DOUBLE, "
					+ "value3 DOUBLE, "
					+ "value4 DOUBLE, "
					+ "value5 DOUBLE, "
					+ "valuelist TEXT, "
					+ "type INTEGER, "
					+ "groups INTEGER, "
					+ "remark TEXT, "
					+ "info INTEGER);";

			db.execSQL(sellDiab);

			String sellAssi = "CREATE TABLE " + ASSISTANT_TABLE_NAME + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "key TEXT, "
					+ "creationDate DATETIME, "
					+ "modifiedDate DATETIME, "
					// data fields
					+ "date DATETIME, "
					+ "value DOUBLE, "
					+ "value1 DOUBLE, "
					+ "value2 DOUBLE, "
					+ "value3 DOUBLE, "
					+ "value4 DOUBLE, "
					+ "value5 DOUBLE, "
					+ "valuelist TEXT, "
					+ "type INTEGER, "
					+ "groups INTEGER, "
					+ "remark TEXT, "
					+ "info INTEGER);";

			db.execSQL(sellAssi);

			// medical table
			String sellMedi = "CREATE TABLE " + MEDICAL_TABLE_NAME + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					// info key
					+ "fk_key INTEGER, "
					+ "key TEXT, "
					+ "transmitDate DATETIME DEFAULT 0, "
					+ "creationDate DATETIME, "
					+ "modifiedDate DATETIME, "
					+ "name TEXT, "
					+ "producer TEXT, "
					+ "color INTEGER, "
					+ "type INTEGER, "
					+ "acting INTEGER " + ");";

			db.execSQL(sellMedi);

			// database index
			createDefaultUniqueIndex(db, DIAB_TABLE_NAME);
			createDefaultUniqueIndex(db, ASSISTANT_TABLE_NAME);

			// create message table
			createMessageTable(db);
			// create person table
			createPersonTable(db);

			// import data
			importData(db);
		}

		public void createMessageTable(SQLiteDatabase db) {
			// message table
			String sql = "CREATE TABLE " + MESSAGE_TABLE_NAME + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					// other UID for sent data
					+ "uid INTEGER, "
					+ "key TEXT, "
					+ "transmitDate DATETIME DEFAULT 0, "
					+ "creationDate DATETIME, "
					+ "modifiedDate DATETIME, "
					+ "deleteDate DATETIME, "
					// data
					+ "date DATETIME, "
					+ "sender TEXT, "
					+ "sender_id TEXT, "
					+ "receiver TEXT, "
					+ "receiver_id TEXT, "
					+ "subject TEXT, "
					+ "text TEXT, "
					+ "type INTEGER, "
					+ "flag INTEGER, "
					+ "priority INTEGER);";

			db.execSQL(sql);
		}

		public void createPersonTable(SQLiteDatabase db) {
			// person table
			String sql = "CREATE TABLE " + PERSON_TABLE_NAME + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "key TEXT, "
					+ "transmitDate DATETIME DEFAULT 0, "
					+ "creationDate DATETIME, "
					+ "modifiedDate DATETIME, "
					+ "deleteDate DATETIME, "
					// data
					+ "title TEXT, "
					+ "lastname TEXT, "
					+ "firstname TEXT, "
					+ "userid TEXT );";

			db.execSQL(sql);
		}

		/**
		 * Creates the unique index over key, type, info and date for the given
		 * table.
		 */
		private void createDefaultUniqueIndex(SQLiteDatabase db, String tableName) {
			// IF NOT EXISTS lets the upgrade paths call this again without error. The statement
			// fails if the table already holds duplicate (key, type, info, date) rows.
			String sql = "CREATE UNIQUE INDEX IF NOT EXISTS idx_" + tableName + " ON " + tableName + " ("
					+ "key, " +
					"type, "
					+ "info, "
					+ "date)";
			db.execSQL(sql);
		}

		/** Import all data from all data files in this method. **/
		public void importData(SQLiteDatabase db) {

			// insulin
			importInsulin(db);

			// tablets
			importTablets(db);
		}

		public void importInsulin(SQLiteDatabase db) {
			importData(db, R.raw.insulin, MedicalData.INSULIN_TYPE);
		}

		public void importTablets(SQLiteDatabase db) {
			importData(db, R.raw.tablets, MedicalData.TABLET_TYPE);
		}

		/** Generic xml import. **/
		private void importData(SQLiteDatabase db, int xml_id, int type) {
			// load xml to string
			String xmlData = loadXmlFile(xml_id);

			List<Medicals> list = null;
			if (xmlData != null) {
				list = getDrugDataFromXml(xmlData);

				if (list != null) {
					// get ContentValues array
					ContentValues[] cont = getContentValuesFromList(list, type);

					if (cont != null) {
						// import
						Log.i("test", "import data with len " + cont.length);
						for (int i = 0; i < cont.length; i++) {
							// A null entry from getData reaches insert unchanged.
							db.insert(MEDICAL_TABLE_NAME, null, cont[i]);
						}
					}
				}
			}
		}

		/** For demo **/
		private ContentValues[] getDemoValues(int type, int num) {
			ContentValues[] cont = new ContentValues[num];

			String name = "Insulin ";
			if (type != MedicalData.INSULIN_TYPE) {
				name = "Tablet ";
			}

			// get an ID to avoid, that different demo data has the same ID
			for (int i = 0; i < cont.length; i++) {
				demo_key += i;
				cont[i] = getData(name + i, null, type, 2, Color.CYAN, demo_key);
			}
			return cont;
		}

		private String loadXmlFile(int id) {
			String xmlData = null;
			// the stream is closed when the try ends, on success or error
			try (InputStream inputStream = context.getResources().openRawResource(id)) {

				// No charset is given, so the platform default is used. Lines are joined without
				// separators.
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder(); // Read complete file and
														// write to sb
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				xmlData = sb.toString(); // pass a handle to xmlData
			} catch (Exception e) {
				// Any read error is logged, and the method returns null, which importData treats
				// as nothing to import.
				Log.e("test", "error: " + e.getLocalizedMessage());
			}
			return xmlData;
		}

		/**
		 * create the ContentValues array from a given list.
		 * 
		 * @param list
		 * @param type
		 * @return
		 */
		private ContentValues[] getContentValuesFromList(List<Medicals> list, int type) {
			ContentValues[] data = null;
			if (list != null) {
				int num = list.size();
				data = new ContentValues[num];
				for (int i = 0; i < num; i++) {
					// An entry is null when its name or id is missing; see getData.
					data[i] = getData(list.get(i).name, list.get(i).producer, type, list.get(i).acting, list.get(i).color,
							list.get(i).fk_key);
				}
			}
			return data;
		}

		/**
		 * Sample Xml file
		 * <p>
		 * <p>
		 * <data>
		 * <druglist>
		 * <drugdata>
		 * <id></id>
		 * <name></name>
		 * <type></type>
		 * <color></color>
		 * <producer></producer>
		 * </drugdata>
		 * </druglist>
		 * </data>
		 * 
		 * @param xml
		 * @return
		 */
		private List<Medicals> getDrugDataFromXml(String xml) {
			if (xml == null) {
				return null;
			}
			TXMLREADER xr;
			TXMLNODE root, tmp, node;
			List<Medicals> drugList = null;

			root = new TXMLNODE();
			xr = new TXMLREADER();

			try {
				xr.DoProcessFromString(xml, root); // start XML Parser with string
													// as input

				// node which is below data
				tmp = root.GetChildNode("druglist", "", true, true, false);
				// Returns null when there is no druglist node, and an empty list when it has no
				// drugdata entries.
				if (tmp != null) {
					drugList = new ArrayList<Medicals>();

					// loop over drug list
					node = tmp.GetChildNode("drugdata", "", true, true, false);
					// loop over all drugs
					while (node != null) {
						Medicals drug = new Medicals();
						try {
							// get values from the current node
							// from <id></id>
							// information key for this data
							TXMLNODE val = node.GetChildNode(DrugData.FK_KEY, "", true, true, false);

							if (val != null) {
								// A failure in id or name parsing drops the whole entry through
								// the outer catch. The optional fields below have their own
								// catches and only leave their field unset.
								drug.fk_key = val.GetValueINT();
							}

							// type name
							val = node.GetChildNode(DrugData.NAME, "", true, true, false);
							if (val != null) {
								drug.name = val.GetValueString();
							}

							// type
							try {
								val = node.GetChildNode(DrugData.ACTING, "", true, true, false);
								if (val != null) {
									drug.acting = val.GetValueINT();
								}
							} catch (Exception e) {
								// A type might not be set during import
							}

							// type color
							try {
								val = node.GetChildNode(DrugData.COLOR, "", true, true, false);
								if (val != null) {
									drug.color = val.GetValueINT();
								}
							} catch (Exception e) {
								// A color might not be set during import
							}

							// producer
							try {
								val = node.GetChildNode(DrugData.PRODUCER, "", true, true, false);
								if (val != null) {
									drug.producer = val.GetValueString();
								}
							} catch (Exception e) {
								// A producer might not be set during import
							}
							drugList.add(drug);

						} catch (Exception e) {
							// data not set correctly. Not adding this to the
							// list
						}
						node = node.GetNextNode(true, true, false);
					}
				}
			} finally {
				xr.Close();
			}
			return drugList;
		}

		/** Create data for ContentValue **/
		private ContentValues getData(String name, String producer, Integer type, Integer acting, Integer color, Long id) {
			ContentValues cont = null;
			// Without a name and an id the row cannot be listed or joined by fk_key, so null is
			// returned.
			if (name == null || id == null) {
				return cont;
			}

			cont = new ContentValues();

			cont.put("name", name);
			cont.put("type", type);
			cont.put("acting", acting);
			cont.put("color", color);
			cont.put("fk_key", id);

			// Producer might not be set by importing the app file
			if (producer != null) {
				cont.put("producer", producer);
			}
			return cont;
		}

		/**
		 * Called when the database needs to be upgraded. The implementation should
		 * use this method to drop tables, add tables, or do anything else it needs
		 * to upgrade to the new schema version.
		 * 
		 * @param db
		 *            The database.
		 * @param oldVersion
		 *            The old database version.
		 * @param newVersion
		 *            The new database version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion
		) {
			// The branches are exclusive, and each one must reach the current schema on its own.
			// The message and person tables are dropped on every path, so their rows never survive
			// an upgrade.
			if (Log.isLoggable(TAG, Log.WARN))
			{
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			}

			// if there is a very old version
			if (oldVersion < DATABASE_VERSION_UPDATE1) {
				// yes, data loss
				db.execSQL("DROP TABLE IF EXISTS " + DIAB_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + ASSISTANT_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + MEDICAL_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE_NAME);
				// onCreate also re-imports the drug catalog into the rebuilt medical table.
				onCreate(db);

			} else if (oldVersion == DATABASE_VERSION_UPDATE1) {
				// update 1, new delete date columns
				db.execSQL("ALTER TABLE " + DIAB_TABLE_NAME + " ADD deleteDate  DATETIME;");
				createDefaultUniqueIndex(db, DIAB_TABLE_NAME);
				createDefaultUniqueIndex(db, ASSISTANT_TABLE_NAME);

				// create new tables
				db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
				createMessageTable(db);
				db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE_NAME);
				createPersonTable(db);
			}
			else if (oldVersion == DATABASE_VERSION_UPDATE2) {
				// update 2, new send message table
				createDefaultUniqueIndex(db, DIAB_TABLE_NAME);
				createDefaultUniqueIndex(db, ASSISTANT_TABLE_NAME);

				// create new tables
				db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
				createMessageTable(db);
				db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE_NAME);
				createPersonTable(db);
			}
			// recreate message and person tables, without creating the index
			else if (oldVersion >= DATABASE_VERSION_UPDATE3) {

				// message table, but don't drop diabetes data
				db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
				createMessageTable(db);
				db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE_NAME);
				createPersonTable(db);
			}
		}
	}

}
