/*
 * Lists messages from a cursor, each row with a numbered checkbox, a date or time, the sender or
 * receiver, the subject and a type icon, and read and unread rows are told apart by background
 * color and title weight. newView builds a ViewHolder once per row view and bindView fills it from
 * the current row. Checking a box records the row's cursor position mapped to its _id, and
 * changeCursor clears these entries because the positions belong to the old cursor.
 */
package com.fenrovia.android.diabetes.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;

import java.util.Date;
import java.util.HashMap;

public class MessageCursorAdapter extends CursorAdapter {

	
	/**
	 * Maps the cursor position of each checked row to that row's message _id.
	 */
	private HashMap<Integer,Integer> checked = new HashMap<Integer,Integer>();
	protected String mKey;

	public MessageCursorAdapter(Context context, Cursor c, String key) {
		super(context, c);
		mKey = key;
	}

	public HashMap<Integer,Integer> getCheckedItems() {
		return checked;
	}
	
	public boolean isItemChecked(int key) {
		return checked.containsKey(key);
	}
	
	public void removeCheckedItem(int key) {
		checked.remove(key);
	}	
	
	public void putCheckedItem(int key, int value) {
		checked.put(key,value);
	}
	
	public void uncheckAll() {
		checked.clear();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Positions stored in checked refer to the old cursor, so they are dropped along with it.
		super.changeCursor(cursor);
		uncheckAll();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(context);
		// Passing parent with attachToRoot false applies the row's layout parameters without
		// adding the row to the list.
		View view = li.inflate(R.layout.list_message_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.message_checkbox = (CheckBox) view.findViewById(R.id.message_checkbox);
		holder.message_date = (TextView) view.findViewById(R.id.message_date);
		holder.message_image = (ImageView) view.findViewById(R.id.message_image);
		holder.message_subtitle = (TextView) view.findViewById(R.id.message_subtitle);
		holder.message_title = (TextView) view.findViewById(R.id.message_title);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// A view without a holder tag is left unchanged.
		if (holder != null) {
			Resources res = context.getResources();
			int flag = cursor.getInt(cursor
					.getColumnIndexOrThrow("flag"));
			// Flag 1 marks a read message; any other value counts as unread, which also gives a
			// bold title below.
			if (flag == 1) // read
				view.setBackgroundColor(res.getColor(R.color.message_read));
			else
				view.setBackgroundColor(res.getColor(R.color.message_unread));

			if (holder.message_checkbox != null) {
				// Numbering is one-based: position 0 shows "1. ".
				int nr = cursor.getPosition() + 1;
				holder.message_checkbox.setText("" + nr + ". ");
				// The tag holds the position this view shows now, so the listener acts on the
				// current row rather than the one the view was first created for.
				holder.message_checkbox.setTag(cursor.getPosition());
				holder.message_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Cursor c = MessageCursorAdapter.this.getCursor();
					    int position = (Integer) buttonView.getTag();
					    // Unchecking removes by position; checking moves the adapter's cursor to
					    // that position to read its _id, and stores nothing if the move fails.
					    if (!isChecked) {
					    	MessageCursorAdapter.this.removeCheckedItem(position);
					    } else if (c.moveToPosition(position)) {
					    	int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					    	MessageCursorAdapter.this.putCheckedItem(position, id);
					    }
					}
				});
				// Set after the new tag and listener, so a recycled row's listener never fires.
				holder.message_checkbox.setChecked(isItemChecked(cursor.getPosition()));
			}

			if (holder.message_date != null) {
				long dateTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("date"));
				Date date = new Date(dateTime);

				
				// A message from today shows only its time, older ones only their date, both in
				// the device's locale format.
				if (Tools.isDateToday(dateTime)) {
					String sTime = DateFormat.getTimeFormat(
							context).format(date);
					holder.message_date.setText(sTime);
				} else {
					String sDate = DateFormat.getDateFormat(
							context).format(date);
					holder.message_date.setText(sDate);
				}
			}

			if (holder.message_title != null) {
				int type = cursor.getInt(cursor
						.getColumnIndexOrThrow("type"));
				String title = "";
				// Type 4 rows show the receiver, all others the sender.
				if (type == 4)
					title = cursor
							.getString(cursor
									.getColumnIndexOrThrow("receiver"));
				else
					title = cursor.getString(cursor
							.getColumnIndexOrThrow("sender"));
				
				holder.message_title.setText(title);
				if (flag == 1) { // read
					holder.message_title.setTypeface(Typeface.DEFAULT);
				}
				else {
					holder.message_title.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}

			if (holder.message_subtitle != null) {
				String subtitle = cursor.getString(cursor
						.getColumnIndexOrThrow("subject"));

				holder.message_subtitle.setText(subtitle);
			}

			if (holder.message_image != null) {
	          int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
	          holder.message_image.setImageResource(getTypeImageResource(type));
			}
		}
	}
	
	/**
	 * Type 4 gets one icon and every other type another; being protected, it can be overridden.
	 */
	protected int getTypeImageResource(int type) {
		return type == 4?R.drawable.mail_replay:R.drawable.mail_reply;
	}

	public static class ViewHolder {
		public TextView message_title = null;
		public TextView message_subtitle = null;
		public TextView message_date = null;
		public ImageView message_image = null;
		public CheckBox message_checkbox = null;
	}

}
