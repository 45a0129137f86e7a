/*
 * Composes a message to a contact and hands it to a send service. Each onResume stamps the current
 * time, reloads every person row into persons plus a parallel array of display names, and fills
 * the recipient spinner with them. When there are no persons, it shows a Toast and closes the
 * screen instead. save inserts the message row and starts the service only when the insert returns
 * a positive id.
 */
package com.fenrovia.android.diabetes.input;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrovia.android.diabetes.BaseInputActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.data.PersonData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageActivity extends BaseInputActivity {

	public static final String ID = "item_id";
	
	/**
	 * Display names are kept in the same order as persons, so one spinner position indexes both.
	 */
	private String[] doctors = null;
	private List<PersonData> persons = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.input_message);
		
		setResult(RESULT_CANCELED);
		
		setTableName("message");
	}

    private void readDoctors() {

        persons = new ArrayList<PersonData>();
        doctors = null;
        
        // The database and the cursor are each closed in a finally block, even when reading a
        // column throws.
        DiabetesDatabase data = new DiabetesDatabase(this, mKey);
        data.open();
        try {
            String[] from = { "_id", "title", "firstname", "lastname", "userid" };
            String order = "lastname DESC";
            Cursor cursor = data.getDiabetesData("person", from, null, null, null, null, order);
            try {
	            while (cursor.moveToNext()) {
	            	PersonData pd = new PersonData();
	            	pd.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
	            	pd.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
	            	pd.firstname = cursor.getString(cursor.getColumnIndexOrThrow("firstname"));
	            	pd.lastname = cursor.getString(cursor.getColumnIndexOrThrow("lastname"));
	            	pd.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
	                persons.add(pd);
	            }
            } finally {
            	cursor.close();
            }
        } finally {
        	data.close();
        }
        // With no person rows, doctors stays null, and fillDoctorList then closes the screen.
        if (!persons.isEmpty()) {
        	doctors = new String[persons.size()];
        	for (int i=0; i<persons.size(); i++) {
        		// A name is the title, or the first name when the title is null, then a space if
        		// anything came before, then the last name. A row with only a last name gives that
        		// alone.
        		String name = "";
        		if (persons.get(i).title != null)
        			name += persons.get(i).title;
        		else if (persons.get(i).firstname != null)
        			name += persons.get(i).firstname;
        		if (!name.isEmpty()) name += " ";
        		if (persons.get(i).lastname != null)
        			name += persons.get(i).lastname;
        		doctors[i] = name;
        	}
        }
    }
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Every resume resets the shown time to now and re-reads the contacts, so changes made
		// elsewhere appear on return.
		setDateTime(Calendar.getInstance().getTimeInMillis());
		
		readDoctors();
		
		fillDoctorList();
	}

	private void fillDoctorList() {
		
		if (doctors == null) {
	    	Toast toast = Toast.makeText(this, "Ihre Kontaktliste ist leer.", Toast.LENGTH_LONG);
	    	toast.show();
	    	// The screen ends without saving, and the RESULT_CANCELED set in onCreate stays the
	    	// result.
	    	finish();
		} else {
			
			// Create an ArrayAdapter using the string array and a default spinner layout
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, doctors);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			Spinner spinner = (Spinner)this.findViewById(R.id.spinner_recipient);
			spinner.setAdapter(adapter);
		}
	}

	@Override
	protected long save() {
		
		long rc = 0;
		
		ContentValues initialValues = getContentValues();
		rc = insertInDb(initialValues);
		if (rc > 0)
			sendMessage();
		
		return rc;
	}

    private ContentValues getContentValues() {
		
		Calendar cal = Calendar.getInstance();
		// The stored date is taken fresh here with milliseconds zeroed, not from the date shown on
		// screen.
		cal.set(Calendar.MILLISECOND, 0);
		Log.i("test", "new message with date " + cal.getTimeInMillis());
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("key", mKey);
		initialValues.put("date", cal.getTimeInMillis());
		initialValues.put("type", 4);
		initialValues.put("flag", 0);
		initialValues.put("receiver_id", getReceiverId());
		initialValues.put("subject", getSubject());
		initialValues.put("text", getMessage());
		
		return initialValues;
	}
	
	private String getReceiverId() {
		
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_recipient);
		int pos = spinner.getSelectedItemPosition();
		
		// The position indexes persons directly because the adapter was built from doctors in the
		// same order. The userid, not the row id, goes into receiver_id.
		return persons.get(pos).userid;
	}
	
	private String getSubject() {
		
		EditText editText = (EditText)this.findViewById(R.id.editText_subject);
		
		return editText.getText().toString();
	}
	
	private String getMessage() {
		
		EditText editText = (EditText)this.findViewById(R.id.editText_message);
		
		return editText.getText().toString();
	}
	
	private void sendMessage() {

        Intent intent = new Intent("com.fenrovia.service.send.message");
        if (intent != null) {
        	// The service gets only the key, not the message row or its id.
        	intent.putExtra("key", mKey);
    		// The send service is another app; where it is missing (or refused) a Toast tells so.
    		try {
    			startService(intent);
    		} catch (Exception e) {
    			Tools.functionNotAvailable(this);
    		}
        }
	}
}
