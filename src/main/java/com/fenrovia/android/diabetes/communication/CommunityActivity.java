/*
 * Shows a titled list of community entries, each row labelled from the community string array and
 * drawn with the same list icon, and opens InfoActivity with the matching address when a row is
 * tapped. The urls array is indexed by list position, so its order and length must line up with
 * the string array's rows. The array is also written to and read back from the instance state
 * under "url_list".
 */
package com.fenrovia.android.diabetes.communication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.adapter.ImageListAdapter;

public class CommunityActivity extends BaseListActivity {

	// An empty entry means the list item opens nothing
	private String[] urls = new String[]{
			"file:///android_asset/info.html",
			"http://www.vendor.example/",
			"http://app.vendor.example/disco/patient",
			"http://app.vendor.example/disco/doctor",
			""
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImage(R.drawable.title_communication);
		String[] title = getResources().getStringArray(R.array.community);
		int[] imageResources = {R.drawable.list, R.drawable.list, R.drawable.list, R.drawable.list,R.drawable.list};
		ImageListAdapter adapter = new ImageListAdapter(this, title, imageResources, R.layout.list_tools_item, R.id.textView1, R.id.imageView1);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes urls directly, so every visible row needs an entry here; with five
		// entries, positions 0 to 4 resolve.
		String url = urls[position];
		if (!"".equals(url)) {
			// The address travels to InfoActivity as the "url" extra.
			Intent intent = new Intent(this, InfoActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArray("url_list", urls);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored array replaces the field as a whole, so the click mapping follows whatever
		// was saved.
		urls = savedInstanceState.getStringArray("url_list");
	}
}
