/*
 * Holds the settings for one input row: seek bar or edit text, label, id, type, maximum and
 * current value, unit and drawable mode. The constructor takes max before _id.
 */
package com.fenrovia.android.diabetes.data;

import com.fenrovia.android.diabetes.AnimSeekBarDrawable;

public class SeekBarEntry {
	
	public enum ClassType { SeekBar, EditText };

	public ClassType classType;
	public String name;
	public int _id;
	public int type;
	public int max;
	public int value;
	public String unit;
	public AnimSeekBarDrawable.Mode mode;
	
	public SeekBarEntry(ClassType classType, String name, int max, int _id, int type, int value, String unit, AnimSeekBarDrawable.Mode mode) {
		this.classType = classType;
		this.name = name;
		this._id = _id;
		this.max = max;
		this.type = type;
		this.value = value;
		this.unit = unit;
		this.mode = mode;
	}
}
