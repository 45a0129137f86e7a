/*
 * Lists the template rows of the "assistant" table for one day as checkable rows, and OK copies
 * the checked rows into the "diabetes" table. DayListActivity supplies the day through getCursor,
 * which keeps its start in mDay. The inner adapter keeps the user's time and value edits in two
 * maps keyed by list position. getValues lays those edits over each checked cursor row and moves
 * the time of day onto mDay. The options menu adds a delete entry that passes the checked rows'
 * ids to deleteItem.
 */
package com.fenrovia.android.diabetes.input;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.adapter.DiabetesDayCursorAdapter;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.output.DayListActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AssistantListActivity extends DayListActivity {
	
	/**
	 * Start of the shown day, as DayListActivity passes it to getCursor; OK saves on this day.
	 */
	private Long mDay;
	
	@Override
	protected Cursor getCursor (Long date_from, Long date_to) {
		// Only the start of the range is kept. date_to is not part of the query, so the filter
		// alone limits which templates appear.
		mDay = date_from;
		String [] columns = {"_id","date","value","value1","value2","type","key","info","groups","remark"};
		String where = null;
		// A set filter becomes the whole where clause; without one every assistant row is
		// returned, sorted by date ascending.
		if (mFilter != null && mFilter != "") where = mFilter;

		return mDatabase.getDiabetesData ("assistant", columns, where, null, null,  null, "date ASC");
	}
	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the current cursor as the activity goes away.
		if (getListAdapter () != null) ((DiabetesDayCursorAdapter)getListAdapter ()).changeCursor(null);
		super.onDestroy();	
	}
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitleImage (R.drawable.title_input);
		// The cursor of any adapter already installed by super.onCreate is closed before the
		// assistant adapter replaces it.
		if (getListAdapter () != null) ((DiabetesDayCursorAdapter)getListAdapter ()).changeCursor(null);

		AssistantCursorAdapter adapter = new AssistantCursorAdapter (this, null, mDiabData, mKey);
		setListAdapter(adapter);

		// initialize the button controls
		setFooterView(R.layout.ok_cancel_buttons);
        Button button = (Button) findViewById(R.id.b_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        button = (Button) findViewById(R.id.b_okay);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	// A value field still in focus stores its edit only when it loses the focus.
            	getListView().clearFocus();
            	// Each checked row becomes one new "diabetes" row; the templates in "assistant"
            	// are left unchanged.
            	ContentValues [] values = getValues ();
            	for (int i=0; i < values.length; i ++)
            		mDatabase.insertDiabetesData("diabetes", values[i]);

            	finish();
            }
        });
	}

	@Override
	protected String getTableName () {
		return "assistant";
	}

	/**
	 * Builds one ContentValues per checked position. Type, info, groups, value1, value2 and remark
	 * are copied from the cursor row, while date and value take the adapter's edit when one
	 * exists. Rows come out in the map's iteration order, not list order.
	 */
	private ContentValues [] getValues () {
		AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter ();
		
		HashMap<Integer, Integer> items = adapter.getCheckedItems ();
		// create the content value array
		ContentValues [] values = new ContentValues [items.size()];
		int j = 0;
		
		for (Integer i : items.values()) {
			if (i == null) continue;
			Cursor cursor = adapter.getCursor();
			
			// moveToPosition both checks the position and makes the getters below read that row.
			if (!cursor.moveToPosition (i)) {
				j ++;
				continue;
			}

			Long date = adapter.getDateItem(i);
			Double value = adapter.getValueItem(i);
			
			ContentValues cv = new ContentValues();
			cv.put ("type", cursor.getInt(cursor.getColumnIndex("type")));
			cv.put ("info", cursor.getInt(cursor.getColumnIndex("info")));
			cv.put ("groups", cursor.getInt(cursor.getColumnIndex("groups")));
			cv.put ("value1", cursor.getDouble(cursor.getColumnIndex("value1")));
			cv.put ("value2", cursor.getDouble(cursor.getColumnIndex("value2")));
			cv.put ("remark", cursor.getString(cursor.getColumnIndex("remark")));

			// A time picked in the dialog carries today's date, so only its hour and minute are
			// used here, like those of the stored date.
			if (date == null) date = cursor.getLong (cursor.getColumnIndex("date"));
			// keep only the time of day, applied to the shown day
			{
				// Example: mDay at midnight of the shown day and a template dated 07:30 on an
				// earlier day give 07:30 on the shown day. Seconds and milliseconds come from
				// mDay, not from the template.
				Calendar cl = Calendar.getInstance ();
				cl.setTimeInMillis (mDay);
				Calendar cl_date = Calendar.getInstance ();
				cl_date.setTimeInMillis (date);
				cl.set(Calendar.HOUR_OF_DAY, cl_date.get (Calendar.HOUR_OF_DAY));
				cl.set(Calendar.MINUTE, cl_date.get (Calendar.MINUTE));
				date = cl.getTimeInMillis ();
			}
			cv.put ("date", date);

			// An edited value wins; otherwise the template's own value is inserted.
			if (value == null) value = cursor.getDouble(cursor.getColumnIndex("value"));
			cv.put ("value", value);

			values[j] = cv;
			
			Log.i ("test", "pos: " + i + " date: " + date + " value: " + value);

			j ++;
		}
		return values;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The ASS1_ID and ASS2_ID entries are taken out of the inherited menu for this screen, and
		// a delete entry takes their place.
		menu.removeItem(MenuDefaults.ASS1_ID);
		menu.removeItem(MenuDefaults.ASS2_ID);
		menu.add(Menu.NONE, MenuDefaults.DELETE_ID, Menu.NONE, R.string.menu_delete);

		return true;
	}
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Only DELETE_ID is handled here; every other item goes on to DayListActivity.
		case MenuDefaults.DELETE_ID:
			deleteItems ();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Deletes the checked template rows by id. A row whose deleteItem call returns false keeps its
	 * entry in the checked map.
	 */
	private void deleteItems () {
		AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter ();
		
		HashMap<Integer, Integer> items = adapter.getCheckedItems ();
		// The ids are collected first: each delete requeries the list (positions move) and
		// setCheckedItem changes the map.
		HashMap<Integer, Long> ids = new HashMap<Integer, Long> ();
		for (Integer i : items.values())
			ids.put (i, adapter.getItemId (i));
		
		for (Integer i : ids.keySet()) {
			// delete row
			// Only rows whose delete succeeded go through setCheckedItem.
			if (deleteItem (ids.get (i)))
				adapter.setCheckedItem (i);
		}
	}

	private class AssistantCursorAdapter
		extends DiabetesDayCursorAdapter {

		/**
		 * Times picked per list position. They are keyed by position, so they refer to rows of the
		 * current cursor.
		 */
		private HashMap<Integer, Long> dates = new HashMap<Integer, Long> ();
		
		/**
		 * Values typed per list position, stored when the value field loses focus.
		 */
		private HashMap<Integer, Double> values = new HashMap<Integer, Double> ();
		
		public AssistantCursorAdapter(Context context, Cursor c, DiabData diabData, String key) {
			super(context, c, diabData, key, mType_check);
		}

		public void setDateItem (int index, long date) {
			if (dates.containsKey(index)) dates.remove(index);
			dates.put (index, date);
		}

		public Long getDateItem (int index) {
			return dates.get(index);
		}

		public void setValueItem (int index, double value) {
			if (values.containsKey(index)) values.remove(index);
			values.put (index, value);
		}

		public Double getValueItem (int index) {
			return values.get(index);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder; 
		    // CursorAdapter hands bindView a view from newView, so this inflate branch runs only
		    // when bindView is called with null directly.
		    if (view == null) {
		    	
		        LayoutInflater li = getLayoutInflater();
		    	view = li.inflate(R.layout.list_ass_item, null);
			      
		        holder = new ViewHolder(); 
		        holder = updateViewHolder (view, holder);
		        
		        view.setTag(holder); 
		    } else  {
		        holder = (ViewHolder)view.getTag(); 
		    }
		    fillHolder (context, cursor, holder);
		}

		/**
		 * Looks up the six child views of list_ass_item once per inflated view; the holder is kept
		 * as the view's tag and reused on every bind.
		 */
		@Override
		public ViewHolder updateViewHolder(View v, ViewHolder holder) {
	        holder.textViewDay = (TextView)v.findViewById(R.id.grid_item_time); 
	        holder.valueEditText = (EditText) v.findViewById(R.id.grid_item_value);
	        holder.checkBox = (CheckBox)v.findViewById(R.id.check1);
	        holder.textViewSubTitle = (TextView) v.findViewById(R.id.grid_item_text);
	        holder.textViewTitle = (TextView) v.findViewById(R.id.grid_item_title);
	        holder.imageView = (ImageView)v.findViewById(R.id.grid_item_image);

	        return holder;
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		      LayoutInflater li = getLayoutInflater();
		      View view = li.inflate(R.layout.list_ass_item, null);
		      ViewHolder holder = new ViewHolder(); 
		      holder = updateViewHolder (view, holder);
		      view.setTag(holder); 
		      return view; 
		}

		@Override
		protected void fillHolder (Context context, Cursor cursor, ViewHolder holder) {
			AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter (); 
			
			// The position is captured so that the listeners installed on this bind act on the row
			// shown now, even when the view is recycled later.
			final int position = cursor.getPosition();
			
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// setCheckedItem is called only when the box differs from the stored state, so
					// setting the box from the stored state below triggers no extra call.
					if (isChecked != isItemChecked (position))
						setCheckedItem (position);				
				}
			});
			// Set after the listener, so a recycled view no longer toggles the row it showed before.
			holder.checkBox.setChecked(adapter.isItemChecked(position));
			
		    long time = cursor.getLong(cursor.getColumnIndex("date"));
	    	int iType = cursor.getInt(cursor.getColumnIndex("type"));
		    int iInfo = cursor.getInt (cursor.getColumnIndex("info"));
		    
		    // The label shows the row's stored time in the device's 12- or 24-hour format.
		    holder.textViewDay.setText (DateFormat.getTimeFormat (context).format(new Date (time)));
		    holder.textViewDay.setOnClickListener (new View.OnClickListener() {

				private TimePickerDialog.OnTimeSetListener mTimeSetListener =
					    new TimePickerDialog.OnTimeSetListener() {
			        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			    		// The calendar starts at the current moment, so the stored date is today
			    		// with the chosen hour and minute.
			    		Calendar cl = Calendar.getInstance ();
			    		cl.set (Calendar.HOUR_OF_DAY, hourOfDay);
			    		cl.set (Calendar.MINUTE, minute);
			    		Long date = cl.getTimeInMillis ();
			    		
			    		((AssistantCursorAdapter) getListAdapter ()).setDateItem (position, date);
			    		
			    		// The label is set directly because picking a time does not requery the
			    		// list.
			    		holder.textViewDay.setText(DateFormat.getTimeFormat (view.getContext()).format(new Date (date)));
			        }
			    };
			   @Override
			public void onClick(View v) {
				   AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter ();

				   // The dialog opens on the edited time if there is one, otherwise on the row's
				   // stored time.
				   Long date = adapter.getDateItem(position);
				   
				   Cursor cursor = adapter.getCursor();
				   if (!cursor.moveToPosition (position)) return;
				   if (date == null) date = cursor.getLong(cursor.getColumnIndex("date"));
				   
				   Calendar cl = Calendar.getInstance ();
				   cl.setTimeInMillis (date);
				   
				   int hour = cl.get (Calendar.HOUR_OF_DAY);
				   int minute = cl.get (Calendar.MINUTE);
				   
			       // The last argument true shows the picker in 24-hour mode.
			       TimePickerDialog timePicker = new TimePickerDialog (
				       		AssistantListActivity.this, 
				    		mTimeSetListener, 
				    		hour, minute, true);
			       timePicker.show ();
			   }
		    });
			   
			    // type icon
			    holder.imageView.setImageResource(getTypeImageResource(iType, iInfo));
			    if (iType == DiabData.INSULIN) holder.imageView.setBackgroundColor (Color.BLUE);
				holder.textViewSubTitle.setText ("");
				// A type of -1 means no type, so the subtitle stays empty; otherwise the unit is
				// looked up by type index.
				if (iType > -1)
					holder.textViewSubTitle.setText(mDiabData.units[iType]);

				// A value already edited for this position is shown instead of the stored one.
				Double value = adapter.getValueItem (position);
				if (value == null) value = cursor.getDouble(cursor.getColumnIndex("value"));
				
				holder.valueEditText.setText (value + "");
		    	// The holder already holds this field, so its layout id can be replaced by the row
		    	// position, which the focus listener reads back.
		    	holder.valueEditText.setId(position);
				holder.valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The position comes from the view's id, not from the captured variable,
						// so a recycled field reports the row it shows now.
						int pos = v.getId();
						EditText etText = (EditText) v;
						Double value;
						try {
							value = Double.parseDouble(etText.getText().toString());
						} catch (NumberFormatException e) {
							// not a number (e.g. empty field): keep the previous value
							return;
						}
				    	((AssistantCursorAdapter) getListAdapter ()).setValueItem (pos, value);
					}
				});
				holder.textViewTitle.setText ("");
				if (iType > -1) {
				    // With an info index the title comes from that type's info list, otherwise
				    // from the type name.
				    // Insulin and tablet templates store an id, the others a position.
				    if (iType == DiabData.INSULIN) iInfo = InputActivity.getPositionFromArray(mDiabData.insulin_id, iInfo);
				    if (iType == DiabData.TABLETS) iInfo = InputActivity.getPositionFromArray(mDiabData.tablets_id, iInfo);
				    // The info entry is used only when both indices are in range. Example: type 2
				    // with info 1 and a three-entry list for type 2 shows entry 1; info 3 falls
				    // back to types[2].
				    if (iInfo > -1 && iType < mDiabData.infoValues.size() && iInfo < mDiabData.infoValues.get(iType).length) 
				    	holder.textViewTitle.setText(mDiabData.infoValues.get(iType)[iInfo]);
				    else holder.textViewTitle.setText(mDiabData.types[iType]);
				}
		}
	}
}
