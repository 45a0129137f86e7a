/*
 * Loads type labels, units, mode-specific type names and per-type option lists from string-array
 * resources, plus insulin and tablet lists from a MedicalData built for the given key. The integer
 * constants 0 to 14 act as indexes into these parallel arrays, so infoValues is ordered by type
 * code: index 1 holds insulin names, 2 the BE array, 3 sport names and 6 tablets. After
 * construction, createTypeList fills the m-prefixed runtime arrays, either sharing the full arrays
 * or picking a subset in the order given. Static helpers resolve type codes to names, units and
 * sport values without an instance, and DiabDataEntry names the content-provider columns, URIs and
 * MIME types.
 */
package com.fenrovia.android.diabetes.data;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.BaseColumns;

import com.fenrovia.android.diabetes.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiabData implements Serializable {
	private static final long serialVersionUID = 2L;
	public static final int BLUTZUCKER = 0;
	public static final int INSULIN = 1;
	public static final int BROTEINHEITEN = 2;
	public static final int SPORT = 3;
	public static final int WEIGHT = 4;
	public static final int BODYSIZE = 5;
	public static final int TABLETS = 6;
	public static final int BLOOD_PRESSURE = 7;
	public static final int PAIN = 8;
	public static final int ITCHING = 9;
	public static final int REDNESS = 10;
	public static final int WEEP = 11;
	public static final int WOUND_SIZE = 12;
	public static final int URGENT = 13;
	public static final int GENERAL_CONDITION = 14;
		
	public static final int TYPE_DRUGPLAN = 100;
	
	public static final int lowLevel = 70;
	public static final int highLevel = 140;
	
	public static final String PREFIX_UNIT_GLUCOSE = "unit_glucose_";
	public static final String PREFIX_GLUCOSE_MIN = "glucose_min_";
	public static final String PREFIX_GLUCOSE_MAX = "glucose_max_";
	public static final String PREFIX_UNIT_BODYSIZE = "unit_bodysize_";
	public static final String PREFIX_UNIT_WEIGHT = "unit_weight_";
	public static final String PREFIX_WEIGHT_MIN = "weight_min_";
	public static final String PREFIX_WEIGHT_MAX = "weight_max_";

	public String[] filter_types;

	public String[] types;
	public String[] units;
	public String[] types_editMode;
	public String[] types_newMode; 

	public String[] infoNames;
	/**
	 * The constructor fills seven entries here, one for each type code from 0 to 6.
	 */
	public List<String[]> infoValues;

	public int[] tablets_id;
	public int[] insulin_id;
	
	// Runtime TypList
	public String[] mTypeNames;
	public String[] mTypeUnits;
	public String[] mInfoNames;
	public List<String[]> mTypeInfos;
	public int[] mTypes;

	public DiabData(Context context, String key) {
		Resources res = context.getResources();
		filter_types = res.getStringArray(R.array.Filter);
		types = res.getStringArray(R.array.Types);
		units = res.getStringArray(R.array.Units);
		types_editMode = res.getStringArray(R.array.TypesEditMode);
		types_newMode = res.getStringArray(R.array.TypesNewMode);
		infoNames = res.getStringArray(R.array.InfoNames);	
		
		// The key selects which MedicalData supplies the insulin and tablet names and their ids.
		MedicalData data = new MedicalData(context, key);	
		
		tablets_id = data.tablets_id;
		insulin_id = data.insulin_id;
		
		infoValues = new ArrayList<String[]>();	
		// Empty arrays hold the places of types without options, keeping each list index equal to
		// its type code.
		infoValues.add(new String[] {});	
		infoValues.add(data.insulin);
		infoValues.add(res.getStringArray(R.array.BE));
		infoValues.add(res.getStringArray(R.array.SportNames));
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(data.tablets);
	}
	
	// Builds the runtime type list; null selects all types
	public void createTypeList(final int[] typeList){
		// With null, the runtime fields point at the same array and list objects, so later writes
		// through either name are seen by both.
		if(typeList == null){
			this.mInfoNames = infoNames;
			this.mTypeNames = types;
			this.mTypeUnits = units;
			this.mTypeInfos = infoValues;
		}
		else{
			mInfoNames = new String[typeList.length];
			mTypeNames = new String[typeList.length];
			mTypeUnits = new String[typeList.length];
			mTypeInfos = new ArrayList<String[]>();
			for(int i = 0; i < typeList.length; i++){
				// Each entry is a type code used as an index; for example, {0, 2} gives mTypeNames
				// {types[0], types[2]} and mTypeInfos {empty, BE array}. A code of 7 or above is
				// past infoValues' seven entries, so get throws IndexOutOfBoundsException.
				final int pos = typeList[i];
				this.mTypeNames[i] = types[pos];
				this.mTypeUnits[i] = units[pos];
				this.mInfoNames[i] = infoNames[pos];
				this.mTypeInfos.add(infoValues.get(pos));
			}
		}	
	}
	
	/**
	 * Returns the index of the first element equal to type, or -1 if none matches; for example,
	 * type 2 in [3, 2, 2] gives 1.
	 */
	public static final int getPosition(final int type, final List<Integer> typeList){
		int position = -1;
		for(int i = 0; i < typeList.size(); i++){
			// Each Integer is unboxed for the comparison, so a null element throws
			// NullPointerException.
			if(type == typeList.get(i)){
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Works the same way as the List overload: the first match wins, and -1 means absent or an
	 * empty array.
	 */
	public static final int getPosition(final int type, final int[] typeList){
		int position = -1;
		for(int i = 0; i < typeList.length; i++){
			if(type == typeList[i]){
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Unlike the instance list, this one has fifteen entries, one for each type code from 0 to 14,
	 * so a lookup by any defined code stays in range.
	 */
	public static List<String[]> getInfoValues(Context context, String key) {
		Resources res = context.getResources();	
		MedicalData data = new MedicalData(context, key);	
		
		List<String[]> infoValues = new ArrayList<String[]>();	
		infoValues.add(new String[] {});	
		infoValues.add(data.insulin);
		infoValues.add(res.getStringArray(R.array.BE));
		infoValues.add(res.getStringArray(R.array.SportNames));
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(data.tablets);
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		infoValues.add(new String[] {});
		return infoValues;
	}

	
	// Holt sich den Wert für die Anzahl der BE's eines Sportes aus dem String-Array
	public static float getSportValue(final Context context, final int pos) {
		TypedArray ta = context.getResources().obtainTypedArray(
				R.array.SportValues);
		try {
			// The default of -1.0f is returned when the entry at pos holds no value, and the
			// finally block recycles the TypedArray even if getFloat throws.
			return ta.getFloat(pos, -1.0f);
		} finally {
			ta.recycle();
		}
	}
	
	/**
	 * Passing null returns the whole Type_Name array; otherwise each code is mapped through
	 * getNames, with the result in the same order.
	 */
	public static String[] getTypeName(final Context context, final int[] type_array) {
		if(type_array == null)
			return context.getResources().getStringArray(R.array.Type_Name);
		else{
			return getNames(type_array, context.getResources().getStringArray(R.array.Type_Name));
		}
	}
	
	public static String[] getTypeUnit(final Context context, final int[] type_array) {
		if(type_array == null)
			return context.getResources().getStringArray(R.array.Type_Unit);
		else{
			return getNames(type_array, context.getResources().getStringArray(R.array.Type_Unit));
		}
	}
	
	private static String[] getNames(int[] type_array, String[] global_type_names){
		// The result has one name per code, in input order, so its indexes line up with
		// type_array.
		String[] type_names = new String[type_array.length];
		for(int i=0; i < type_array.length; i++){
			// Codes below zero or not below length map to "" instead of throwing; e.g. with 15
			// names, codes 0 to 14 resolve.
			if(type_array[i] >= 0 && type_array[i] < global_type_names.length)
				type_names[i] = global_type_names[type_array[i]];
			else 
				type_names[i] = "";
		}
		return type_names;
	}

	/**
	 * By implementing BaseColumns, the class also inherits the _ID and _COUNT column names next to
	 * the ones declared here.
	 */
	public static class DiabDataEntry implements BaseColumns {
		public static final String DATE = "date";
		public static final String CREATE ="creationDate";
		public static final String UPDATE ="modifiedDate";
		public static final String DELETE ="deleteDate";
		
		public static final String TRANSMIT = "transmitDate";
		public static final String TYPE = "type";
		public static final String INFO = "info";
		public static final String GROUP = "groups";
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String VALUE1 = "value1";
		public static final String VALUE2 = "value2";
		public static final String VALUE3 = "value3";
		public static final String VALUE4 = "value4";
		public static final String VALUE5 = "value5";
		public static final String VALUE_LIST = "valuelist";
		public static final String REMARK = "remark";
		/**
		 * The diabetes and assistant paths each have a directory MIME type and an item MIME type.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.fenrovia.android.diabetes.providers.DiabetesContentProvider/diabetes");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.fenrovia.diabetes";
		public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.fenrovia.diabetes";
		public static final Uri CONTENT_URI_ASSISTANT = Uri.parse("content://com.fenrovia.android.diabetes.providers.DiabetesContentProvider/assistant");
		public static final String CONTENT_TYPE_ASSISTANT = "vnd.android.cursor.dir/vnd.fenrovia.assistant";
		public static final String CONTENT_TYPE_ASSISTANT_ITEM = "vnd.android.cursor.item/vnd.fenrovia.assistant";
	}
}
