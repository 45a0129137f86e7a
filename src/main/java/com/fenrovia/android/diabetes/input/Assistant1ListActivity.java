/*
 * Shows the rows of the assistant table as a checklist for one chosen day, and copies the checked
 * rows into the diabetes table with any time and value the user edited. getCursor builds the list
 * query for the day held in mDateTime. The query includes a computed myCheck column that is 1 when
 * no undeleted diabetes row with the same key, type, info, time of day and day exists yet, and
 * fillHolder uses it to enable or grey out each row. Edits are kept in the adapter's time and
 * value maps, keyed by row id. Checks are kept by cursor position, so refresh clears them before
 * swapping the cursor. Saving runs from the okay button through saveItems to getValues, which puts
 * each row's hour and minute on the selected day and converts typed values back to stored units.
 */
package com.fenrovia.android.diabetes.input;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenrovia.android.diabetes.BmiTools;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.adapter.DiabetesCursorAdapter;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.MedicalData;
import com.fenrovia.android.diabetes.output.DiabetesListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Assistant1ListActivity extends DiabetesListActivity {
	/**
	 * Cursor adapter whose rows carry edits. The two maps hold what the user changed in a row,
	 * keyed by the row's _ID, so edits survive view recycling, re-binding and refresh, which
	 * clears only the checks.
	 */
	class AssistantCursorAdapter extends DiabetesCursorAdapter {
		/**
		 * Time picked for a row, in milliseconds; only its hour and minute matter for display and
		 * saving.
		 */
		private HashMap<Long,Long>   dates = new HashMap<Long,Long>();
		/**
		 * Value as shown in a row's edit field, in display units; getValues converts it back
		 * before saving. It also receives the value written by setText during binding, because the
		 * text watcher fires then.
		 */
		private HashMap<Long,Double> values = new HashMap<Long,Double>();
		
		public AssistantCursorAdapter(Context context, Cursor c, String key) {
			super(context, c, key);
		}

		public void putDateItem(long id, long date) {
			dates.put(id, date);
		}
		
		/**
		 * Returns null when the row's time was not edited; callers then fall back to the cursor's
		 * date column.
		 */
		public Long getDateItem(long id) {
			return dates.get(id);
		}

		public void putValueItem(long id, double value) {
			values.put(id, value);
		}
		
		/**
		 * Returns null when the watcher has stored nothing for the row; callers then read the
		 * cursor's value column.
		 */
		public Double getValueItem(long id) {
			return values.get(id);
		}

		// Diese Methode wird aufgerufen um vorhandene View Objekte beim 
		// Scrollen wiederzuverwenden und mit neuen Daten zu fuellen
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Reuses the holder kept as the view's tag, or inflates a new row when no view is
			// given, then refreshes the holder's row data from the cursor before fillHolder
			// rebinds the widgets.
			ViewHolder holder;
			if (view == null) {
				// No recycled view, inflate a new view
				LayoutInflater li = getLayoutInflater();
				view = li.inflate(R.layout.list_ass_item, null);
				holder = new ViewHolder();
				holder = updateViewHolder(view, holder);
				view.setTag(holder);			
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.diabetes = getDiabetes(cursor);
			fillHolder(context, cursor, holder);
		}

		@Override
		public ViewHolder updateViewHolder(View view, ViewHolder holder) {
			holder.buttonTime = (Button) view.findViewById(R.id.grid_item_time);
			holder.valueEditText  = (EditText)  view.findViewById(R.id.grid_item_value);
			holder.checkBox  = (CheckBox)  view.findViewById(R.id.check1);
			holder.textViewSubTitle = (TextView) view.findViewById(R.id.grid_item_text);
			holder.textViewTitle = (TextView) view.findViewById(R.id.grid_item_title);
			holder.imageView = (ImageView) view.findViewById(R.id.grid_item_image);
			return holder;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates a row and attaches its holder as the tag that bindView reads back.
			LayoutInflater li = Assistant1ListActivity.this.getLayoutInflater();
			View view = li.inflate(R.layout.list_ass_item, null);
			ViewHolder holder = new ViewHolder();
			holder = updateViewHolder(view, holder);
			holder.diabetes = getDiabetes(cursor);
			view.setTag(holder);			
			return view;
		}	
			
		@Override
		protected void fillHolder(Context context, Cursor cursor, ViewHolder holder) {
			// The list adapter is this adapter; its maps and checked items are shared by all rows.
			final AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter();
			// Captures this row's id and cursor position. The same object becomes the tag of the
			// checkbox, time button and edit field, and each listener reads the tag when it fires,
			// so a recycled view acts on the row it currently shows.
			final ValueHolder valueHolder = new ValueHolder(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
					cursor.getPosition());
			
			holder.checkBox.setTag(valueHolder);
			// Tag and listener are replaced before setChecked below because setChecked fires the
			// listener. The callback then writes this row's state to the checked items instead of
			// the state of the row the view showed before.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ValueHolder valueHolder = (ValueHolder) buttonView.getTag();
					if (valueHolder != null) {
						if (isChecked) {
							AssistantCursorAdapter.this.putCheckedItem(valueHolder.position, valueHolder.id);
						} else {
							AssistantCursorAdapter.this.removeCheckedItem(valueHolder.position);
						}
					}		    	
	            }
	        });
			// Check state comes from the adapter by position, not from the reused widget.
			holder.checkBox.setChecked(adapter.isItemChecked(valueHolder.position));
			// myCheck is 1 when no matching diabetes entry exists for the selected day. Only such
			// rows can be checked; rows already entered get a disabled box and an italic title.
			boolean check = (cursor.getInt(cursor.getColumnIndex("myCheck"))!=0);
			if (check) {
	            holder.checkBox.setEnabled(true);
	            holder.textViewTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			} else {
	            holder.checkBox.setEnabled(false);
	            holder.textViewTitle.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			}

			int iType = cursor.getInt(cursor.getColumnIndex("type"));
			int iInfo = cursor.getInt(cursor.getColumnIndex("info"));		
			holder.buttonTime.setTag(valueHolder);
			// The listener keeps the tag and the view from the last click, so the time callback
			// knows which row to store and which button to relabel.
			holder.buttonTime.setOnClickListener( new View.OnClickListener() {
				ValueHolder valueHolder;
				View mView;

				// Stores today's date with the chosen hour and minute; getValues later moves only
				// the hour and minute onto the selected day.
				private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				    	if (valueHolder != null) {
	    	            	Calendar c = Calendar.getInstance();
	    	            	c.set(Calendar.HOUR_OF_DAY, hourOfDay);
	    	            	c.set(Calendar.MINUTE, minute);
	    	            	Long date = c.getTimeInMillis();
	    	     			AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter(); 
	            			adapter.putDateItem(valueHolder.id, date);
	    	                ((Button)mView).
	    	                	setText(DateFormat.getTimeFormat(view.getContext()).format(new Date(date)));
	    	     		
				    	}
				    }
				};

				@Override
				public void onClick(View v) {
					mView = v;
					valueHolder = (ValueHolder) v.getTag();
	    			if (valueHolder != null) {
	            		AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter(); 
	            		// Erst kucken ob mitlerweile ein geaenderter Wert in der Liste liegt.
	            		Long date = adapter.getDateItem(valueHolder.id);
	            		// dann aus dem Cursor
	            		Cursor cursor = adapter.getCursor(); 
	            		// The dialog opens only if the stored position still exists in the current
	            		// cursor. It starts at the edited time if there is one, else at the row's
	            		// stored time, in 24-hour view.
	            		if (cursor.moveToPosition(valueHolder.position)) {
		            		if (date == null) {
		            			date  = cursor.getLong(cursor.getColumnIndex("date"));
		            		}
		            		Calendar c = Calendar.getInstance();
		            		c.setTimeInMillis(date);
			            	int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			            	int minute = c.get(Calendar.MINUTE);
			    			TimePickerDialog dialog = new TimePickerDialog(Assistant1ListActivity.this, mTimeSetListener,
		            				hourOfDay, minute, true);
		       		        dialog.show();
	            		}
	    			}		    	
				}
			});
			
			
			// The shown time prefers the edited one over the stored date.
			Long time = adapter.getDateItem(valueHolder.id);
			if (time == null) {
				time = cursor.getLong(cursor.getColumnIndex("date"));
			}
			 
			holder.buttonTime.setText(DateFormat.getTimeFormat(context).format(new Date(time)));
						
			holder.imageView.setImageResource(getTypeImageResource(iType, iInfo));
			holder.textViewSubTitle.setText(""); // erstmal alten Inhalt weg
			// Rows with a negative type keep an empty unit and, further down, an empty title.
			if (iType > -1) {
				if (iType == DiabData.BLUTZUCKER) {
					holder.textViewSubTitle.setText(mUnitGlucose_unit);
				} else if (iType == DiabData.BODYSIZE) {
					holder.textViewSubTitle.setText(mUnitBodysize_unit);			
				} else if (iType == DiabData.WEIGHT) {
					holder.textViewSubTitle.setText(mUnitWeight_unit);
				} else {
					holder.textViewSubTitle.setText(mTypeUnits[holder.diabetes.type]);
				}
			}
			// With no edit, the stored value is prepared for display. Glucose from the assistant
			// table becomes 0 and so shows blank, and height and weight are converted to the
			// user's units through BmiTools.
			Double value = adapter.getValueItem(valueHolder.id);
			if (value == null) {
				value = cursor.getDouble(cursor.getColumnIndex("value"));
				if (iType == DiabData.BLUTZUCKER) {
					if (getTableName() == "assistant") {
						value = 0.0;
					}
				} else if (iType == DiabData.BODYSIZE) {
					value = BmiTools.getHeight(value, 1, mUnitBodysize);
			    } else if (iType == DiabData.WEIGHT) {
					value = BmiTools.getWeight(value, 0, mUnitWeight);
			    }
			}
			// One watcher per field, added on its first bind (no tag yet); it reads the tag when it fires.
			if (holder.valueEditText.getTag() == null)
				holder.valueEditText.addTextChangedListener(new MyTextWatcher(adapter, holder.valueEditText));
			// The tag is set before setText because setText fires the watcher. The watcher then
			// stores the shown value under this row's id, so each bound row gets a value entry,
			// which getValues treats as display units.
			holder.valueEditText.setTag(valueHolder);
			// Zero shows as an empty field, and an emptied field stores 0, which getValues leaves
			// out.
			if (value == 0) {
				holder.valueEditText.setText("");
			} else {
				holder.valueEditText.setText("" + value);
			}
						
			// The title is the medication or info name when it resolves, otherwise the type name.
			holder.textViewTitle.setText("");
			if (iType > -1) {
				if (iInfo > -1) {
					// For insulin and tablets, info holds a medication id, which is mapped to its
					// index in the configured list; other types use info directly as the index.
					int infoValue = holder.diabetes.info;
					if (holder.diabetes.type == DiabData.INSULIN) {
						MedicalData data = new MedicalData(context, mKey);
						infoValue = InputActivity.getPositionFromArray(data.insulin_id, holder.diabetes.info);
				    }
					if (holder.diabetes.type == DiabData.TABLETS) {
						MedicalData data = new MedicalData(context, mKey);
						infoValue = InputActivity.getPositionFromArray(data.tablets_id, holder.diabetes.info);
				    }
					// -1 (medication no longer chosen) or an info without names (type 7) shows the
					// type name.
					if (infoValue > -1 && infoValue < mInfoValues.get(holder.diabetes.type).length)
						holder.textViewTitle.setText(mInfoValues.get(holder.diabetes.type)[infoValue]);
					else
						holder.textViewTitle.setText(mTypeNames[holder.diabetes.type]);
				} else {
					holder.textViewTitle.setText(mTypeNames[holder.diabetes.type]);				
				}
			}
		}
	
	}
	
	/**
	 * Row identity captured at bind time. The id keys the edit maps, and the position keys the
	 * checked items and locates the row in the cursor.
	 */
	class ValueHolder {
		public Long id;
		public Integer position;
		public ValueHolder(Long id, Integer position) {
			this.id = id;
			this.position = position;
		}
	}

	/**
	 * Bundle key under which the selected day survives recreation.
	 */
	public static final String DATETIME = "datetime";

	/**
	 * Preference key for the sort choice; the values 0 to 2 match the item order in sortDialog.
	 */
	protected static final String SORT_ORDER = "assistant_sort_order";

	protected static final int SORT_ORDER_DATE = 0;				// Sortierung nach Datum		
	protected static final int SORT_ORDER_TYPE = SORT_ORDER_DATE+1;// Sortierung nach Typ	
	protected static final int SORT_ORDER_CHECK = SORT_ORDER_DATE+2; // Sortierung nach Eingetragene	

	protected static final int mButtonDateId = R.id.dialog_date;
	protected static final int mButtonPrevId = R.id.button_prev;
	protected static final int mButtonNextId = R.id.button_next;
	/**
	 * Selected day in milliseconds. The query uses only its date, and getValues replaces its hour
	 * and minute with each row's time.
	 */
	protected Long mDateTime;
	private static final String CHECK = "myCheck"; // Pruft ob schon etwas fuer den jeweiligen Eintrag in der DB vorhanden ist
	/**
	 * Returned by saveItems when no checked row has a nonzero value; the okay handler then shows
	 * nothing and skips refresh.
	 */
	private static int NO_DATA = -100;
	
	@Override
	protected ListAdapter getDiabetesCursorAdapter() {
	    return new AssistantCursorAdapter(this, null, mKey);
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFooterView(R.layout.assistant_footer);
		setTitleImage(R.drawable.title_input);
        Button cancel = (Button) findViewById(R.id.b_cancel);
        if (cancel != null) {
	        cancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	    			finish();
	            };
	        });
        }
        Button okay = (Button) findViewById(R.id.b_okay);
        if (okay != null) {
	        okay.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	// A positive rc counts as saved, -2 as the database limit being reached, and
	            	// anything else except NO_DATA as an error.
	            	long rc = saveItems();
	            	Log.i("test", "save data " + rc);
	            	if (rc > 0) {
	        			Toast.makeText(Assistant1ListActivity.this, R.string.saved, Toast.LENGTH_LONG).show();
	        		} else if (rc == -2) {
	        			Toast.makeText(Assistant1ListActivity.this, R.string.reachDatabaseLimits, Toast.LENGTH_LONG).show();
	        		} else if (rc == NO_DATA) {
	        			// Returning here skips refresh, so checks and edits stay in place.
	        			return;
	        		} else {
	        			Toast.makeText(Assistant1ListActivity.this, R.string.error_saved, Toast.LENGTH_LONG).show();
	        		}
	            	// Rebuilding the cursor recomputes myCheck, so rows just saved show as entered
	            	// and their checks are cleared.
	            	Assistant1ListActivity.this.refresh();
	            };
	        });
        }
		((Button)findViewById(mButtonPrevId)).setOnClickListener(prevClickListener);
		((Button)findViewById(mButtonNextId)).setOnClickListener(nextClickListener);

		// mDateTime is null on each new instance, so the list starts at now.
		// onRestoreInstanceState runs after onCreate and then puts back a saved day.
		if (mDateTime == null) {
			mDateTime = Calendar.getInstance().getTimeInMillis();
    		setDate(mDateTime);
		}
		Button dateButton = (Button)findViewById(mButtonDateId);
		dateButton.setOnClickListener(dateListener);
        
		// The list contains edit fields, but the keyboard stays hidden until one is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);			

	}

    View.OnClickListener prevClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getDateTime());		    	
			// Rolling DAY_OF_YEAR wraps within the year without changing it, so on 1 January the
			// year is rolled back first. For example, 1 January of Y becomes 1 January of Y-1,
			// then the day roll wraps it to 31 December of Y-1.
			if ((cal.get(Calendar.MONTH) == Calendar.JANUARY) && (cal.get(Calendar.DATE) == 1)) { // first day of year
	   			cal.roll(Calendar.YEAR, false);
	   		}
			cal.roll(Calendar.DAY_OF_YEAR, false);
			setDate(cal.getTimeInMillis());
			refresh();
		}
    };
    
    View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getDateTime());		    	
			// Same wrap the other way: 31 December of Y first becomes 31 December of Y+1, then the
			// day roll wraps it to 1 January of Y+1.
			if ((cal.get(Calendar.MONTH) == Calendar.DECEMBER) && (cal.get(Calendar.DATE) == 31)) { // last day of year
	   			cal.roll(Calendar.YEAR, true);
	   		}
			cal.roll(Calendar.DAY_OF_YEAR, true);
			setDate(cal.getTimeInMillis());
			refresh();
		}
    };

    View.OnClickListener dateListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
    		Calendar cal = Calendar.getInstance();
    		cal.setTimeInMillis(getDateTime());
    		// The picker opens at the selected day. The chosen date replaces only year, month and
    		// day, keeping the time of day.
    		DatePickerDialog dateDialog = new DatePickerDialog(Assistant1ListActivity.this, 
    		    new DatePickerDialog.OnDateSetListener() {
    		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		        	setDate(year, monthOfYear, dayOfMonth);
    					refresh();
    		        }
    		    }, 
    		    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    		dateDialog.show();
        };
    };
 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    		// Only the selected day is saved; checks and edits are not.
    		outState.putLong(DATETIME, mDateTime);
    	    super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    		super.onRestoreInstanceState(savedInstanceState);
    		// Restores through setDate so the date button's label follows the restored day.
    		setDate(savedInstanceState.getLong(DATETIME));
    }

	/**
	 * Each row holds the assistant columns plus myCheck. The selected day's milliseconds are
	 * written into the SQL as a number, so the cursor fits only that day and must be rebuilt when
	 * the day changes, as refresh does. Times are compared as local HH:MM, so seconds do not
	 * matter. Diabetes rows count only when deleteDate is null or 0.
	 */
	@Override
	protected Cursor getCursor() {
		   // Speziellen Cursor generieren.
		String assistantTable = "assistant";
		String diabetesTable = "diabetes";
		String[] projection = new String[] { 
				BaseColumns._ID, 
				"date", 
				"value", 
				"value1", 
				"value2", 
				"type", 
				"key", 
				"info", 
				"groups", 
				"remark", 
				"NOT EXISTS (" +
				"SELECT 1" +
				" FROM " + diabetesTable + " AS T2 WHERE " + assistantTable + ".key = T2.key" + 
				" AND (deleteDate IS NULL OR deleteDate = 0)" +
				" AND " + assistantTable + ".type = T2.type" + 
				" AND " + assistantTable + ".info = T2.info" + 
				" AND strftime('%H:%M', " + assistantTable + ".date/1000, 'unixepoch', 'localtime')" + 
				" = strftime('%H:%M', T2.date/1000, 'unixepoch', 'localtime')" +
				" AND date(" + getDateTime() + "/1000, 'unixepoch', 'localtime')" + 
				" = date(T2.date/1000, 'unixepoch', 'localtime') ) AS " + CHECK
		};

		// A non-empty mFilter becomes the WHERE clause; otherwise all assistant rows are listed.
		String selection = null;
		if (mFilter != null && mFilter != "") {
				selection = mFilter;
		}
		return mDatabase.getDiabetesData(
				assistantTable, // Tablename
				projection,  
				selection, // Selection 
				null, // Selection Args
				null,  // Group By
				null, // Having
				getSortOrder()); // Sort Order
	}

	@Override
	protected String getTableName() {
		return "assistant";
	}

	@Override
	protected String getSortOrder() {
		// Sorting by type is used when nothing is stored. Date sorting uses only the local time of
		// day, and check sorting in descending order lists rows not yet entered (myCheck 1) first.
		int sorting = Tools.loadPreferences(this, SORT_ORDER, SORT_ORDER_TYPE); // Automatisch type Attribut aufsteigend anzeigen.
		String s = "";
		switch (sorting) {
		case SORT_ORDER_DATE:	// ascending date
			s = "strftime('%H:%M', date/1000, 'unixepoch', 'localtime') ASC";
			break;
		case SORT_ORDER_TYPE:	// ascending type
			s = "type ASC";
			break;
		case SORT_ORDER_CHECK: { // descending check
			s = CHECK + " DESC";
			break;
		}
		default:
			s = "type ASC";
			break;
		}
		return s;
	}

    /**
     * Besides storing the day, labels the date button in the device's date format.
     */
    public void setDate(long date) {
    		setDateTime(date);
        Button button = (Button) findViewById(mButtonDateId);
        if (button != null) {
            button.setText(DateFormat.getDateFormat(this).format(date));
        }
    }

    /**
     * Checked items are keyed by cursor position, which can point at another row in a new cursor
     * for another day or order, so they are cleared before the swap. Edited times and values are
     * keyed by id and stay.
     */
    private void refresh() {
		AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter(); 
		adapter.uncheckAll(); // alle alten Checks weg
		adapter.changeCursor(getCursor());
	}

    /**
     * month is zero-based, as DatePicker delivers it; hour and minute of the selected day are
     * kept.
     */
    public void setDate(int year, int month, int day) {
    		Calendar c = Calendar.getInstance();
    		c.setTimeInMillis(getDateTime());
    		c.set(Calendar.YEAR, year);
    		c.set(Calendar.MONTH, month);
    		c.set(Calendar.DATE, day);
    		setDate(c.getTimeInMillis());
    }

    public long getDateTime() {
		return mDateTime;
	}

	private void setDateTime(long dateTime) {
		mDateTime = dateTime;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops the ASS1 and ASS2 entries the parent menu adds, then adds delete and sort.
		menu.removeItem(MenuDefaults.ASS1_ID);
		menu.removeItem(MenuDefaults.ASS2_ID);
		menu.add(Menu.NONE, MenuDefaults.DELETE_ID, Menu.NONE, R.string.menu_delete);
		menu.add(Menu.NONE, MenuDefaults.SORT_ID, Menu.NONE, R.string.menu_sort);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	boolean rc = true;
    	switch (item.getItemId()) {
	        case MenuDefaults.DELETE_ID:
	        	// The long-press "Delete" of the list has the same id; it deletes the pressed row.
	        	if (featureId != Window.FEATURE_OPTIONS_PANEL) {
	        		rc = super.onMenuItemSelected(featureId, item);
	        		break;
	        	}
	        	// The options-menu Delete removes every checked row.
	        	deleteItems();
	        	break;
	        case MenuDefaults.SORT_ID:
				sortDialog();
	        	break;
	        default:
	        	rc = super.onMenuItemSelected(featureId, item);
	        	break;
        }
        return rc;
	}

    /**
     * Each tap saves the choice immediately. The dialog cannot be cancelled, and OK closes it and
     * refreshes, which re-queries with the saved order.
     */
    private void sortDialog() {
    		String[] items = new String[3];
    		items[0] = getString(R.string.date); 
    		items[1] = getString(R.string.type); 
    		items[2] = getString(R.string.check); 
    		int checkedItem = Tools.loadPreferences(this, SORT_ORDER, SORT_ORDER_TYPE);
    		AlertDialog.Builder sortBuilder = new AlertDialog.Builder(this);
    		sortBuilder.setCancelable(false)
               .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                	   // 0 = date, 1= type, 2 = check
                	   Tools.savePreferences(Assistant1ListActivity.this, SORT_ORDER, which);
                   }
               })
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   		Assistant1ListActivity.this.refresh();
                   }
               });
    		sortBuilder.create();
    		sortBuilder.show();
		}

    /**
     * Collects the ids of all checked rows and passes each to deleteItem; the list is not
     * refreshed here.
     */
    private void deleteItems() {
    		AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter(); 
		HashMap<Integer,Long> items = adapter.getCheckedItems();
		Object[] values = items.values().toArray(); 
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				deleteItem((Long)values[i]);
			}
		}
	}

    
    /**
     * Writes the rows in turn and stops at the first result of 0 or less. Rows written before it
     * stay saved and that result is returned; otherwise the last row's result is returned, or
     * NO_DATA when there is nothing to write.
     */
    private long saveItems() {
		long rc = 0;
    		List<ContentValues> values = getValues();
    		if (values != null && values.size()>0) {
    			for (int i= 0; i < values.size(); i++) {
    				// Speichert die Werte i Objekt in der Datenbank
    				rc = mDatabase.saveDiabetesData("diabetes", values.get(i));
    				if (rc <=0) {
    					break;
    				}
    			}    			
    		} else {
    			rc = NO_DATA;
    		}
    		return rc;
	}
    
    /**
     * Builds one insert record per checked row. Positions come from a HashMap, so the order of the
     * records is not defined.
     */
    private List<ContentValues> getValues() {
		AssistantCursorAdapter adapter = (AssistantCursorAdapter) getListAdapter(); 
		HashMap<Integer,Long> items = adapter.getCheckedItems();
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (Iterator<Integer> iterator = items.keySet().iterator(); iterator.hasNext();) {
			Integer position = iterator.next();
			if (position != null) {
				Cursor c = adapter.getCursor();
				if (c.moveToPosition(position)) {
					Long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
					Long date  = adapter.getDateItem(id);
					Double value = adapter.getValueItem(id);
					ContentValues contentValue = new ContentValues();
					int iType = c.getInt(c.getColumnIndex("type"));
					contentValue.put("type", iType);
					contentValue.put("info", c.getLong(c.getColumnIndex("info")));
					contentValue.put("groups", c.getInt(c.getColumnIndex("groups")));
					contentValue.put("value1", c.getDouble(c.getColumnIndex("value1")));
					contentValue.put("value2", c.getDouble(c.getColumnIndex("value2")));
					contentValue.put("remark", c.getString(c.getColumnIndex("remark")));

					// Das neue Datum setzen.

					if (date == null) {
						date = c.getLong(c.getColumnIndex("date"));
					}
					// Jetzt das Datum uebernehmen, wichtig hierbei ist dass nur die Uhrzeit uebernehmen und das 
					// Datum aus dem aktuellen Datum uebernehmen.
					Calendar cal = Calendar.getInstance();
					// The row's hour and minute are put on the selected day with seconds zeroed.
					// For example, a selected day held at 15:42:10 and a row time of 07:30 give
					// that day at 07:30:00.000, the same HH:MM that myCheck compares.
					cal.setTimeInMillis(getDateTime());
					Calendar cal1 = Calendar.getInstance();
					cal1.setTimeInMillis(date);
					cal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
					cal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					date = cal.getTimeInMillis();
					contentValue.put("date", date);
					
					// An unedited value is already in stored units, except assistant glucose,
					// which is zeroed. An edited value is converted from display units back to
					// stored units, with the unit arguments in the reverse order of the display
					// conversion.
					if (value == null) {
						value = c.getDouble(c.getColumnIndex("value"));
						if (getTableName() == "assistant" && iType == DiabData.BLUTZUCKER) {
							value = 0.0;
						}
					} else {
						if (iType == DiabData.BLUTZUCKER) {
				    			value = Tools.getGlucose(value, adapter.getUnitGlucose(), 0);
					    } else if (iType == DiabData.BODYSIZE) {
							value = BmiTools.getHeight(value, adapter.getUnitBodysize(), 1);
					    } else if (iType == DiabData.WEIGHT) {
							value = BmiTools.getWeight(value, adapter.getUnitWeight(), 0);
					    }

					}
					contentValue.put("value", value);
					// Rows whose value is 0 are not saved, so a checked row with an empty field is
					// skipped without notice. If all rows are skipped, saveItems reports NO_DATA.
					if (value != 0.0) {
						values.add(contentValue);
					}
				}
			}
		}
		return values;
	}

	/**
	 * One watcher per edit field. It reads the field's tag each time it fires, so it serves
	 * whichever row the recycled field currently shows.
	 */
	private class MyTextWatcher implements TextWatcher {
	    private View v;  
	    private AssistantCursorAdapter mAdapter;
		public MyTextWatcher(AssistantCursorAdapter adapter, View view) {
			mAdapter = adapter;
			v = view; 
		}

		public void afterTextChanged(Editable s) {
			if (s != null) {
				Double value = null;
				try {
					// Text that does not parse as a double is ignored, and the last stored value
					// for the row stays in place. An emptied field counts as 0, so the row is dropped.
					value = s.length() == 0 ? 0.0 : Double.parseDouble(s.toString());
				} catch (NumberFormatException ex) {
				}
				if (value != null) {
					ValueHolder valueHolder = (ValueHolder) v.getTag();
					// Stores only when the row has no value yet or the value changed.
					Double value_old = mAdapter.values.get(valueHolder.id);
					if (value_old != null) {
						if (! value_old.equals(value)) {
							mAdapter.putValueItem(valueHolder.id, value);
						}
					} else {
						mAdapter.putValueItem(valueHolder.id, value);
					}
				}
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

}
