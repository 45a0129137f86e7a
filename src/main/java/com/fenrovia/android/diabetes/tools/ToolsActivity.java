/*
 * Shows the tools menu as a list, pairing each title from the tools string array with the icon at
 * the same index, and starts the matching screen when a row is tapped. The BMI and insulin
 * calculators and the two MedicalActivity lists (types 0 and 1) receive the key. Position 5 opens
 * the system alarm clock, position 6 opens the quick guide, and other positions do nothing.
 */
package com.fenrovia.android.diabetes.tools;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.adapter.ImageListAdapter;

public class ToolsActivity extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleImage(R.drawable.title_tools);

		String[] title = getResources().getStringArray(R.array.tools);

		// Seven icons, matched by index to the titles in the string array.
		int[] imageRessource = { R.drawable.calculator, R.drawable.calculator, R.drawable.calculator,
				R.drawable.list, R.drawable.list, R.drawable.alarm, R.drawable.help };

		ImageListAdapter adapter = new ImageListAdapter(this, title, imageRessource, R.layout.list_tools_item,
				R.id.textView1, R.id.imageView1);

		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = null;

		switch (position) {
		case 0:
			// run Activity for calc
			intent = new Intent(this, BmiActivity.class);
			intent.putExtra("key", mKey);
			break;
		case 1:
			// run Activity for calc
			intent = new Intent(this, InsulinActivity.class);
			intent.putExtra("key", mKey);
			break;
		case 3:
			intent = new Intent(this, MedicalActivity.class);
			intent.putExtra("key", mKey);
			intent.putExtra("type", 0);
			break;
		case 4:
			intent = new Intent(this, MedicalActivity.class);
			intent.putExtra("key", mKey);
			intent.putExtra("type", 1);
			break;
		case 5:
			intent = new Intent();
			// This activity belongs to another package, so it may be missing on some devices; the
			// resolveActivity check below covers that.
			intent.setClassName("com.android.alarmclock", "com.android.alarmclock.AlarmClock");
			break;
		case 6:
			intent = new Intent(this, QuickGuideActivity.class);
			break;

		default:
			break;
		}

		if (intent != null) {
			try {
				// Starting an intent that nothing resolves would throw, so a "not supported" toast
				// is shown instead.
				if (getPackageManager().resolveActivity(intent, 0) != null) {
					startActivity(intent);
				} else {
					Toast.makeText(this, getResources().getString(R.string.notsupported), Toast.LENGTH_SHORT).show();
				}
			} catch (Resources.NotFoundException e) {
				// A literal text is used because the string resource itself could not be found.
				Toast.makeText(this, "...not supported...", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
