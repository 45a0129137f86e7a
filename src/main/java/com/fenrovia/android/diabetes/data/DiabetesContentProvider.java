/*
 * Serves diabetes readings, assistant entries and a medical catalogue to other components through
 * content URIs, backed by one SQLite database with one table per kind. The nested helper creates
 * the three tables and fills the medical table from two XML asset files on first open, and it
 * drops and rebuilds everything when the schema version rises. A static UriMatcher turns each
 * incoming URI into a code; query, getType, insert, update and delete switch on that code to pick
 * the table, add an _id filter for single-row URIs, and stamp timestamps. Every change is
 * announced to the ContentResolver so cursors opened by query can refresh.
 */
package com.fenrovia.android.diabetes.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenrovia.common.xml.TXMLNODE;
import com.fenrovia.common.xml.TXMLREADER;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DiabetesContentProvider extends ContentProvider {

	private static final String DATABASE_NAME = "diabprovider.db";
    /**
     * Raising this number makes the next open call onUpgrade, which drops all three tables with
     * their rows and rebuilds them.
     */
    private static final int DATABASE_VERSION = 40;
    private static final String DIAB_TABLE_NAME = "diabetes";
    private static final String ASSISTANT_TABLE_NAME = "assistant";
    private static final String MEDICAL_TABLE_NAME = "medical";
    public static final String AUTHORITY = "com.fenrovia.android.diabetes.providers.DiabetesContentProvider";
    

    /**
     * The framework calls onCreate only when the database file does not exist yet, and onUpgrade
     * when the stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        // Demo data
        private int demo_key = 0;
        /**
         * Held only to reach the asset files during the import.
         */
        private Context context;
        
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // transmitDate defaults to 0, so a row inserted without one carries 0 rather than
            // NULL.
            db.execSQL("CREATE TABLE " + DIAB_TABLE_NAME + " (_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "key TEXT, "
                    + "transmitDate DATETIME DEFAULT 0, "
                    + "creationDate DATETIME, "
                    + "modifiedDate DATETIME, "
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
                    + "info INTEGER"
                    + ");");
            // the assistant table has no transmitDate column
            db.execSQL("CREATE TABLE " + ASSISTANT_TABLE_NAME + " (_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "key TEXT, "
                    + "creationDate DATETIME, "
                    + "modifiedDate DATETIME, "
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
                    + "info INTEGER"
                    + ");");
            
            // add table medical
            db.execSQL("CREATE TABLE " + MEDICAL_TABLE_NAME + " (_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "fk_key INTEGER, "
                    + "key TEXT, "
                    + "transmitDate DATETIME DEFAULT 0, "
                    + "creationDate DATETIME, "
                    + "modifiedDate DATETIME, "
                    + "name TEXT, "
                    + "producer TEXT, "
                    + "color INTEGER, "
                    + "type INTEGER, "
                    + "acting INTEGER"
                    + " );");

            // Runs inside onCreate, so the seed rows are written in the same open as the empty
            // tables, and again after every upgrade.
            importData(db);
        }
        
        // import data from two xml files
        private void importData(SQLiteDatabase db) {
        	        	
        	// import insulin
        	importData(db,"insulin.xml",MedicalData.INSULIN_TYPE,20);
        	// import tablets
        	importData(db,"tablets.xml",MedicalData.TABLET_TYPE,20);
        } 
        // import data from xml file
        private void importData(SQLiteDatabase db, String filename, int type, int minnumber) {
        	// A null string means the asset could not be opened or read; the import for that file
        	// is then skipped without error.
        	String xmlfile = loadXmlFile(filename);
    		if ( xmlfile != null ) {
    			List<DrugData> data = getDrugDataFromXml(xmlfile);
            	if ( data != null ) {
            		// Produces one ContentValues per parsed drug, in list order, all tagged with
            		// the given type.
            		ContentValues[] values = getContentValuesFromList(data,type);
            		if ( values != null ) {
            			// insert the xml data
            			for ( int i=0; i<values.length;i++) {
            				db.insert(MEDICAL_TABLE_NAME,null,values[i]);
            			}
            		}
            	}
    		}
        }

        /**
         * Builds len rows named "Tablet 0", "Tablet 1", … (or "Insulin …"), each with acting 2 and
         * a cyan color. demo_key accumulates across calls: starting from 0 with len 3, it takes
         * the values 0, 1 and 3.
         */
        private ContentValues[] getDemoValues(int type, int len) {
        	ContentValues[] values;
        	String name = "Tablet ";
            if ( type == MedicalData.INSULIN_TYPE ) {
          	  name = "Insulin ";
            }
          	values = new ContentValues[len];
          	for (int i=0;i<values.length;i++) {
                demo_key += i;
                values[i] = getData(name+i,null,type,2,Color.CYAN,demo_key);
          	}
          	return values;
        }

        // load xml data as string from file
        private String loadXmlFile(String filename) {
        	// Stays null if anything in the try throws, so callers see null instead of an
        	// exception.
        	String result = null;
        	// the stream is closed when the try ends, on success or error
        	try (InputStream istream = context.getAssets().open(filename)) {
    			// Decodes with the platform default charset.
    			BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
    			StringBuilder builder = new StringBuilder();
    			String line = null;
    			// readLine drops the line breaks, so the lines are joined with no separator: "<a>"
    			// and "<b/>" become "<a><b/>".
    			while ((line = reader.readLine()) != null) {
    			   builder.append(line);
    			}
    			result = builder.toString();    
    		}
    		catch ( Exception ex) {
    		}
        	return result;
        }
        
        // create an array of content values from data list
        private ContentValues[] getContentValuesFromList(List<DrugData> list, int type) {
        	// The returned array has exactly list.size() slots, and slot i comes from element i; a
        	// null list gives null.
        	ContentValues[] values = null;
        	if ( list == null ) {
        		return null;
        	}
        	
        	int len = list.size();
        	values = new ContentValues[len];
        	for ( int i=0;i<len; i++) {
        		Integer acting = list.get(i).acting;
        		Integer color = list.get(i).color;
        		String name = list.get(i).name;
        		String producer = list.get(i).producer;
        		Integer fk_key = list.get(i).fk_key;
        		// SQL data
        		values[i] = getData(name,producer,type,acting,color,fk_key);
        	}
        	return values;
        }
        
        // parse data from an xml string, return a list
        private List<DrugData> getDrugDataFromXml(String xmlfile) {
        	// The result is null when there is no druglist node, and an empty list when druglist
        	// has no drugdata children.
        	List<DrugData> list = null;
        	if ( xmlfile == null ) {
        		return null;
        	}
    		// do reading
			TXMLNODE xml = new TXMLNODE();
			TXMLREADER xmlreader = new TXMLREADER();    	    
    	    try {
    	    	// Exceptions from parsing are not caught in this method; they leave it after the
    	    	// finally block closes the reader.
    	    	xmlreader.DoProcessFromString(xmlfile,xml);	
    	    	TXMLNODE node = xml.GetChildNode("druglist", "", true, true, false);
    	    	if ( node != null ) {
    	    		list = new ArrayList<DrugData>();
    	    		// get implicit child node list
    	    		node = node.GetChildNode("drugdata", "", true, true, false);
    	    		while ( node != null ) {
    	    			DrugData data = new DrugData();
        	    		TXMLNODE child = null;
        	    		// A failure while reading id or name drops the whole entry, because the
        	    		// add at the end of this try is skipped.
        	    		try {
	    	    		    child = node.GetChildNode("id", "", true, true, false);
	 	    				if ( child != null ) {	    					
	 	    					data.fk_key = child.GetValueINT();
	 	    				}
	 	    				
	 	    				child = node.GetChildNode("name", "", true, true, false);
	 	    				if ( child != null ) {
	 	    					data.name = child.GetValueString();
	 	    				}
	 	    				// Type, color and producer are each read in their own try, so a bad
	 	    				// value leaves that field at its default and the entry is still added.
	 	    				try {
		 	    				child = node.GetChildNode("type", "", true, true, false);
		 	    				if ( child != null ) {
		 	    					data.acting = child.GetValueINT();
		 	    				}
	 	    				}
	 	    				catch(Exception ex) {
	 	    				}
	 	    				try {
		 	    				child = node.GetChildNode("color", "", true, true, false);
		 	    				if ( child != null ) {
		 	    					data.color = child.GetValueINT();
		 	    				}			    				
	 	    				}	
	 	    				catch(Exception ex) {
	 	    				}		
	 	    				try {
	 	    					child = node.GetChildNode("producer", "", true, true, false);
	 	    					if ( child != null ) {
	 	    						data.producer = child.GetValueString();
	 	    					}
	 	    				}
	 	    				catch(Exception ex) {
	 	    				}
	 	    				list.add(data);
        	    		}
	 	    			catch(Exception ex) {
	 	    			}
        	    	    // Moves to the next sibling even when the entry failed, so one bad entry
        	    	    // does not end the loop.
        	    	    node = node.GetNextNode(true, true, false);
    	    		}    	    		
    	    	}
    	    }
    	    finally {
    	    	xmlreader.Close();
    	    }
        	return list;
        }
               
        /**
         * Name and fk_key are required and give null when missing. Type, acting and color are put
         * even when null, and producer is left out when null, so that column stays NULL.
         */
        private ContentValues getData(String name,String producer, Integer type, Integer acting, Integer color, Integer fk_key) {
        	ContentValues values = null;
        	
        	if ( name == null || fk_key == null ) {
        		return null;
        	}
            values = new ContentValues();
            values.put("name", name);
            values.put("type", type);
            values.put("acting", acting);
            values.put("color", color);
            values.put("fk_key", fk_key);        
            if ( producer != null ) {
                values.put("producer", producer);     
            }	
        	
        	return values;
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
            }
            db.execSQL("DROP TABLE IF EXISTS " + DIAB_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ASSISTANT_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + MEDICAL_TABLE_NAME);
            onCreate(db);
        }
    }
    /**
     * Created in onCreate; the database itself is opened only when getReadableDatabase or
     * getWritableDatabase is first called.
     */
    private DatabaseHelper dbHelper;

    @Override
	public boolean onCreate() {
        // Only builds the helper, so no disk work happens here; the first query or write opens the
        // file and may run the helper's onCreate.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
        case DIAB:
            qb.setTables(DIAB_TABLE_NAME);
            // With a projection map set, the builder accepts only the listed column names in the
            // projection.
            qb.setProjectionMap(diabProjectionMap);
            if ( Log.isLoggable(TAG,Log.INFO)) {
            	Log.i(TAG, "query 1");            	
            }
            break;
            
        case DIAB_ID:
            qb.setTables(DIAB_TABLE_NAME);
            qb.setProjectionMap(diabProjectionMap);
            qb.appendWhere("_id = " + uri.getPathSegments().get(1));
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "query 2");            	
             }
            break;
        case ASSISTANT:
            qb.setTables(ASSISTANT_TABLE_NAME);
            qb.setProjectionMap(assistantProjectionMap);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "query 3");            	
             }
            break;
        case ASSISTANT_ID:
            qb.setTables(ASSISTANT_TABLE_NAME);
            qb.setProjectionMap(assistantProjectionMap);
            qb.appendWhere("_id = " + uri.getPathSegments().get(1));
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "query 4");            	
             }
            break;
        case MEDICAL:
            qb.setTables(MEDICAL_TABLE_NAME);
            qb.setProjectionMap(medicalProjectionMap);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "query 5");            	
             }
            break;
            
        case MEDICAL_ID:
            qb.setTables(MEDICAL_TABLE_NAME);
            qb.setProjectionMap(medicalProjectionMap);
            qb.appendWhere("_id = " + uri.getPathSegments().get(1));
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "query 6");            	
             }
            break;
         // used for medical checkable table
        case MEDICAL_KEY:        

            // Segment 1 is any non-numeric text here. Every medical row is left-joined to the rows
            // whose key equals this text, matching on fk_key. A row's checked column is then that
            // key when some row with this key shares its fk_key, and NULL otherwise. DISTINCT
            // removes the duplicates that appear when several rows match. No projection map is
            // set, so projection names go to SQL as given.
            String key = uri.getPathSegments().get(1);
            qb.setDistinct(true);
            qb.setTables(MEDICAL_TABLE_NAME + " LEFT OUTER JOIN" + 
            		" (SELECT key as checked, fk_key as mykey FROM " + MEDICAL_TABLE_NAME + 
            		" WHERE key = " + DatabaseUtils.sqlEscapeString(key) + ") sub1 " +
                    " ON sub1.mykey = medical.fk_key");     
            break;
            
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No grouping or having clause is used; the caller's selection is ANDed with any where
        // added above.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
	public String getType(Uri uri) {
        // Collection URIs return a dir type and single-row URIs an item type; the keyed medical
        // list counts as a collection.
        switch (sUriMatcher.match(uri)) {
        case DIAB:
            return "vnd.android.cursor.dir/vnd.fenrovia.diabetes";

        case DIAB_ID:
            return "vnd.android.cursor.item/vnd.fenrovia.diabetes";

        case ASSISTANT:
            return "vnd.android.cursor.dir/vnd.fenrovia.assistant";

        case ASSISTANT_ID:
            return "vnd.android.cursor.item/vnd.fenrovia.assistant";

        case MEDICAL:
            return "vnd.android.cursor.dir/vnd.fenrovia.medical";

        case MEDICAL_ID:
            return "vnd.android.cursor.item/vnd.fenrovia.medical";
            
        case MEDICAL_KEY:
            return "vnd.android.cursor.dir/vnd.fenrovia.medical";
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        long rowId;
        Uri base_uri;
        ContentValues values; 
        
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        // When the caller passes values, that same object is changed by the timestamp puts below.
        if (initialValues != null) {
            values = initialValues;
        } else {
            values = new ContentValues();
        }
        
        // Both stamps come from the same instant in milliseconds and replace any values the caller
        // supplied.
        Calendar calendar = Calendar.getInstance();
        // Make sure that the fields are all set
        values.put("creationDate", calendar.getTimeInMillis());
        values.put("modifiedDate", calendar.getTimeInMillis());
        
    	// Only the three collection URIs are accepted; an id or key URI throws here.
    	switch (sUriMatcher.match(uri)) {
        case DIAB:
        	base_uri = DiabData.DiabDataEntry.CONTENT_URI;
            rowId = db.insert(DIAB_TABLE_NAME, "", values);
            break;

        case ASSISTANT:
        	base_uri = DiabData.DiabDataEntry.CONTENT_URI_ASSISTANT;
            rowId = db.insert(ASSISTANT_TABLE_NAME, "", values);
            break;

        case MEDICAL:
        	base_uri = MedicalData.MedicalDataEntry.CONTENT_URI_MEDICAL;
            rowId = db.insert(MEDICAL_TABLE_NAME, "", values);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // db.insert returns -1 on failure, which leads to the SQLException below. On success the
        // new id is appended, e.g. row 7 becomes the base URI with /7.
        if (rowId > 0) {
            Uri retUri = ContentUris.withAppendedId(base_uri, rowId);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "insert with uri " + base_uri);            	
             }
            getContext().getContentResolver().notifyChange(retUri, null);
            return retUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
	public int delete(Uri uri, String where, String[] whereArgs) {
    	int count;
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        switch (sUriMatcher.match(uri)) {
        case DIAB:
            count = db.delete(DIAB_TABLE_NAME, where, whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "delete 1");            	
             }
            break;

        case DIAB_ID:
            // The id form ANDs the caller's clause in parentheses: id 5 with "type = ?" gives "_id
            // = 5 AND (type = ?)".
            String segment = uri.getPathSegments().get(1);
            count = db.delete(DIAB_TABLE_NAME, "_id = " + segment +
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "delete 2");            	
             }
            break;
            
        case ASSISTANT:
            count = db.delete(ASSISTANT_TABLE_NAME, where, whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "delete 3");            	
             }
            break;

        case ASSISTANT_ID:
            String assistant_segment = uri.getPathSegments().get(1);
            count = db.delete(ASSISTANT_TABLE_NAME, "_id = " + assistant_segment +
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "delete 4");            	
             }
            break;

        case MEDICAL:
            count = db.delete(MEDICAL_TABLE_NAME, where, whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "delete 5");            	
             }
            break;

        case MEDICAL_ID:
            String medical_segment = uri.getPathSegments().get(1);
            count = db.delete(MEDICAL_TABLE_NAME, "_id = " + medical_segment +
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "delete 6");            	
             }
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the request URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;    	
    }

    @Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    	int count;
    	
        SQLiteDatabase db = dbHelper.getWritableDatabase();

    	// A null ContentValues returns -1 without touching any table.
    	if ( values == null ) {
    		return -1;
    	}

        // Make sure that the fields are all set
        Calendar calendar = Calendar.getInstance();
        // modifiedDate is always replaced with the current time; creationDate is left as stored.
        values.put("modifiedDate", calendar.getTimeInMillis());
        
        // only reload transmitdate, if it is already set
        if ( values.getAsLong("transmitDate") != null ) {
          values.put("transmitDate", calendar.getTimeInMillis());
        }

        switch (sUriMatcher.match(uri)) {
        case DIAB:
            count = db.update(DIAB_TABLE_NAME, values, where, whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "update 1");            	
             }
            break;

        case DIAB_ID:
            String id_diab = uri.getPathSegments().get(1);
            // Same _id-plus-optional-clause form as in delete.
            count = db.update(DIAB_TABLE_NAME, values, "_id = " + id_diab +
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "update 2");            	
             }
            break;

        case ASSISTANT:		
            count = db.update(ASSISTANT_TABLE_NAME, values, where, whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "update 3");            	
             }
            break;

        case ASSISTANT_ID:
            String id_assi = uri.getPathSegments().get(1);
            count = db.update(ASSISTANT_TABLE_NAME, values, "_id = " + id_assi +
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "update 4");            	
             }
            break;

        case MEDICAL:
            count = db.update(MEDICAL_TABLE_NAME, values, where, whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "update 5");            	
             }
            break;

        case MEDICAL_ID:
            String id_medi = uri.getPathSegments().get(1);
            count = db.update(MEDICAL_TABLE_NAME, values, "_id = " + id_medi +
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            if ( Log.isLoggable(TAG,Log.INFO)) {
                Log.i(TAG, "update 6");            	
             }
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies with the request URI, whatever the row count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;    	
    }

    /**
     * Tag checked by each Log.isLoggable call, so these messages appear only when logging is
     * enabled for it.
     */
    private static final String TAG = "DiabContentProvider";

    /**
     * Maps URIs to the codes below; an unmatched URI yields NO_MATCH and reaches the default
     * branches, which throw.
     */
    private static final UriMatcher sUriMatcher;

    private static final int DIAB = 1;

    private static final int DIAB_ID = 2;

    private static final int ASSISTANT = 3;

    private static final int ASSISTANT_ID = 4;
    
    private static final int MEDICAL = 5;

    private static final int MEDICAL_ID = 6;

    // used for checkable list where key is the value in the list
    private static final int MEDICAL_KEY = 7;
    
    /**
     * The projection maps map each column to itself; they list which columns a query may request.
     */
    private static HashMap<String, String> diabProjectionMap;
    
    private static HashMap<String, String> assistantProjectionMap;
    
    private static HashMap<String, String> medicalProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "diabetes", DIAB);
        sUriMatcher.addURI(AUTHORITY, "diabetes/#", DIAB_ID);
        sUriMatcher.addURI(AUTHORITY, "assistant", ASSISTANT);
        sUriMatcher.addURI(AUTHORITY, "assistant/#", ASSISTANT_ID);
        sUriMatcher.addURI(AUTHORITY, "medical", MEDICAL);
        // added before "medical/*", which would otherwise take a numeric id as a key
        sUriMatcher.addURI(AUTHORITY, "medical/#", MEDICAL_ID);
        // * matches any single segment, so this pattern covers keys that are not purely digits.
        sUriMatcher.addURI(AUTHORITY, "medical/*", MEDICAL_KEY);

        diabProjectionMap = new HashMap<String, String>();
        diabProjectionMap.put("_id", "_id");
        diabProjectionMap.put("key", "key");
        diabProjectionMap.put("transmitDate", "transmitDate");
        diabProjectionMap.put("creationDate", "creationDate");
        diabProjectionMap.put("modifiedDate", "modifiedDate");
        diabProjectionMap.put("date", "date");
        diabProjectionMap.put("value", "value");
        diabProjectionMap.put("value1", "value1");
        diabProjectionMap.put("value2", "value2");
        diabProjectionMap.put("value3", "value3");
        diabProjectionMap.put("value4", "value4");
        diabProjectionMap.put("value5", "value5");
        diabProjectionMap.put("valuelist", "valuelist");
        diabProjectionMap.put("type", "type");
        diabProjectionMap.put("info", "info");
        diabProjectionMap.put("remark", "remark");
        diabProjectionMap.put("groups", "groups");
        // the assistant table has no transmitDate column
        assistantProjectionMap = new HashMap<String, String>(diabProjectionMap);
        assistantProjectionMap.remove("transmitDate");
        
        // Built separately because the medical table has its own columns.
        medicalProjectionMap = new HashMap<String, String>();
        medicalProjectionMap.put("_id", "_id");
        medicalProjectionMap.put("key", "key");
        medicalProjectionMap.put("transmitDate", "transmitDate");
        medicalProjectionMap.put("creationDate", "creationDate");
        medicalProjectionMap.put("modifiedDate", "modifiedDate");
        medicalProjectionMap.put("name", "name");
        medicalProjectionMap.put("color", "color");
        medicalProjectionMap.put("type", "type");
        medicalProjectionMap.put("acting", "acting");
        medicalProjectionMap.put("producer", "producer");
        medicalProjectionMap.put("fk_key", "fk_key");
    }
}
