package com.fenrovia.android.diabetes.output;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseInputActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.data.MessageData;
import com.fenrovia.android.diabetes.data.PersonData;

import java.util.Date;

/**
 * Show a single message and mark it as read
 * 
 *
 */
public class MessageReadActivity extends BaseInputActivity {
	public static final String ID = "item_id";
	private PersonData mPerson = null;
	private MessageData mMessage = null;
	private Boolean isSender = null;
	/**
	 * This flag gates the mark-as-read step in readMessage.
	 */
	private Boolean setFlagRead = true;
	
	 /**
     * Called when the activity is first created. 
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.output_message);
        
        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);
        setTableName("message");
        
        // Get the intent that started this activity and extract the item id
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	
        	// retrieve the id
        	long id = extras.getLong(ID);
        	// Bundle.getLong returns 0 for a missing extra, so only a positive id leads to loading
        	// a message.
        	if(id > 0 && mMessage == null) {
        		mMessage = new MessageData(id);
            }        	
        }
        if (mMessage == null) {
        	// Finishing here means onResume never runs, which matters because readMessage
        	// dereferences mMessage.
        	finish();
        }
    }
	 
	@Override
	 protected void onResume() {	    
	    super.onResume();
	    
	    // read message from database and write data to layout
	    readMessage();
	    fillMessage();
	}
		
	  /**
	   * Fill the layout with the values of the MessageData mMessage
	   */
	  private void fillMessage() {

		  // write date
			TextView dateView = (TextView)findViewById(R.id.message_date);
			if(dateView != null) {				
				// The date is stored as epoch milliseconds.
				Date date = new Date(mMessage.date);
				String sDate = DateFormat.getDateFormat(this).format(date);
				String sTime = DateFormat.getTimeFormat(this).format(date);
				dateView.setText(sDate + " " + sTime);
			}
			
			// write subject
			TextView subjectView = (TextView)findViewById(R.id.message_subject);
			if (subjectView != null) {
				subjectView.setText(mMessage.subject);
			}

			// write text
			TextView textView = (TextView)findViewById(R.id.message_text);
			if (textView != null) {
				textView.setText(mMessage.text);
			}

			// write sender/receiver
			TextView senderReceiverView = (TextView)findViewById(R.id.message_sender_receiver);
			if (senderReceiverView != null) {
				
				// The sender takes precedence over the receiver. When neither is set, the label
				// views are left unchanged.
				if (mMessage.sender_id != null){
					senderReceiverView.setText(mMessage.sender);
					senderReceiverView = (TextView)findViewById(R.id.message_sender_receiver_text);
					if (senderReceiverView != null){
						senderReceiverView.setText(R.string.sender);
					}
				} else if (mMessage.receiver_id != null) {
					senderReceiverView.setText(mMessage.receiver);
					senderReceiverView = (TextView)findViewById(R.id.message_sender_receiver_text);
					if (senderReceiverView != null){
						senderReceiverView.setText(R.string.recipient);
					}
				}
			}
	  }

	  /**
	   * Retrieve the message from the database
	   */
	  private void readMessage() {

			// open database
			DiabetesDatabase database = new DiabetesDatabase(this, mKey);
			database.open();

		  // Create a cursor to iterate 
		  try {
			  // columns we want to retrieve
			  String[] columns = new String[] { "_id", "uid", 
					  "date", "flag", "priority", 
					  "type", "text", "subject",
					  "receiver_id", "sender_id" };
			  // select items with the same id
			  String selection = "_id = " + mMessage.id;
			  
			  // Select from the message table
			  Cursor c = database.getDiabetesData(getTableName(), columns, selection, null, null, null, null);			
	
			    try {
			      // Check if there are results 
			      if (c.moveToFirst()) {
			    	mMessage.uid = c.getLong(c.getColumnIndexOrThrow("uid"));
			    	mMessage.date = c.getLong(c.getColumnIndexOrThrow("date"));
			    	mMessage.flag = c.getInt(c.getColumnIndexOrThrow("flag"));
			    	mMessage.priority = c.getInt(c.getColumnIndexOrThrow("priority"));
			    	mMessage.type = c.getInt(c.getColumnIndexOrThrow("type"));
			    	mMessage.text = c.getString(c.getColumnIndexOrThrow("text"));
			    	mMessage.subject = c.getString(c.getColumnIndexOrThrow("subject"));
			    	mMessage.receiver_id = c.getString(c.getColumnIndexOrThrow("receiver_id"));
			    	mMessage.sender_id = c.getString(c.getColumnIndexOrThrow("sender_id"));
			      }
			    } finally {
			      // Close the cursor to free resources
			      c.close();
			    }
				
		  } finally {
			  database.close();
		  }
		  
		  // This needs sender_id and receiver_id, which are loaded above.
		  readDoctor();

		  // Set message as read
		  // Messages of type 4 are not set as read
		  if(setFlagRead && mMessage.type != 4
				  && mMessage.flag == 0) {
			  
			  // Set message as read
			  ContentValues val = new ContentValues();
			  val.put("flag", 1);
			  if(updateInDb(mMessage.id, val) > 0) {
				  // success -> start the send service
				  sendMessage();
			  }
		  }
	  }

	  /**
	   * Read the person corresponding to the sender or receiver
	   */
	  private void readDoctor() {

		  if(mMessage.sender_id != null){
			  isSender = true;
		  } else if (mMessage.receiver_id != null){
			  isSender = false;
		  }

		  // isSender stays null when neither id is set, and the person lookup is skipped.
		  if(isSender != null){
			  // open database
			  DiabetesDatabase database = new DiabetesDatabase(this, mKey);
			  database.open();

			  // Create a cursor to iterate 
			  try {
				  // columns we want to retrieve
				  String[] columns = new String[] { "_id", "title", 
						  "firstname", "lastname", "userid" };

				  String selection;
				  String[] selectionArgs;
				  // select the person with the sender's or receiver's user id
				  if (isSender) {
					  // The user id is bound as a selection argument rather than concatenated into
					  // the SQL.
					  selection = "userid = ?";
					  selectionArgs = new String[] {mMessage.sender_id};
				  } else {
					  selection = "userid = ?";
					  selectionArgs = new String[] {mMessage.receiver_id};
				  }

				  // Select from the person table
				  Cursor c = database.getDiabetesData("person", columns, selection,
						  selectionArgs, null, null, null);			

				  try {
					  // Check if there are results 
					  if (c.moveToFirst()) {
						  
						  // Only the first matching person is used.
						  mPerson = new PersonData();
						  mPerson.id = c.getLong(c.getColumnIndexOrThrow("_id"));
						  mPerson.title = c.getString(c.getColumnIndexOrThrow("title"));
						  mPerson.firstname = c.getString(c.getColumnIndexOrThrow("firstname"));
						  mPerson.lastname = c.getString(c.getColumnIndexOrThrow("lastname"));
						  mPerson.userid = c.getString(c.getColumnIndexOrThrow("userid"));
					  }
				  } finally {
					  // Close the cursor to free resources
					  c.close();
				  }

			  } finally {
				  database.close();
			  }
			  
			  if(mPerson != null){
				  String name = "";
				  // Build the name of the person
				  if(mPerson.title != null) {
					  name += mPerson.title;
				  } else if(mPerson.firstname != null) {
					  name += mPerson.firstname;
				  }
				  if(name != "") name += " ";
				  if(mPerson.lastname != null) {
					  name += mPerson.lastname;
				  }

				  if (isSender) {
					  mMessage.sender = name;
				  } else {
					  mMessage.receiver = name;
				  }
			  }
		  }
	  }
	  
	@Override
	protected long save() {
		// Nothing is edited on this screen, so there is nothing to persist.
		return 1;
	}
	
	@Override
	  protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	  }
	
	@Override
	  protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	  }
	
	/**
	 * Start the message send service
	 */
	private void sendMessage() {
		
		// This is an implicit intent identified by its action string. It carries the database key
		// for the service.
		Intent intent = new Intent("com.fenrovia.service.send.message");
	    if (intent != null) {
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
