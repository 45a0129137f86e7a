/*
 * Builds the quick guide as an expandable list. Each string of the help group array becomes a
 * group, and its single child is the string at the same index of the help children array. Both
 * levels are wrapped in one-key maps, which SimpleExpandableListAdapter reads into text1 of the
 * built-in list item layouts.
 */
package com.fenrovia.android.diabetes.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Bundle;
import android.widget.SimpleExpandableListAdapter;

import com.fenrovia.android.diabetes.BaseExpandableListActivity;
import com.fenrovia.android.diabetes.R;

/**
 * Kurzanleitung: jede Hilfegruppe (R.array.helpgroup) mit ihrem Text (R.array.helpchildren).
 */
public class QuickGuideActivity extends BaseExpandableListActivity {

	/**
	 * The one map key shared by groups and children, so the from-arrays of both adapter levels
	 * read the same entry.
	 */
	private static final String TEXT = "text";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImage(R.drawable.title_tools);

		String[] groups = getResources().getStringArray(R.array.helpgroup);
		String[] children = getResources().getStringArray(R.array.helpchildren);
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		// Children are looked up by the group index, so the children array needs at least as many
		// entries as the group array. A shorter array throws ArrayIndexOutOfBoundsException, and
		// extra children are never shown.
		for (int i = 0; i < groups.length; i++) {
			groupData.add(entry(groups[i]));
			List<Map<String, String>> child = new ArrayList<Map<String, String>>();
			child.add(entry(children[i]));
			childData.add(child);
		}
		setListAdapter(new SimpleExpandableListAdapter(this,
				groupData, android.R.layout.simple_expandable_list_item_1, new String[] { TEXT }, new int[] { android.R.id.text1 },
				childData, android.R.layout.simple_list_item_1, new String[] { TEXT }, new int[] { android.R.id.text1 }));
	}

	private static Map<String, String> entry(String text) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TEXT, text);
		return map;
	}
}
