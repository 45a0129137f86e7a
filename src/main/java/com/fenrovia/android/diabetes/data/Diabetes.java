/*
 * Holds one serializable diary entry: type code, option index, group, a timestamp in milliseconds,
 * numeric values and a remark. The no-argument constructor stamps the current time and zeroes the
 * rest, while the full constructor copies type into type_position.
 */
package com.fenrovia.android.diabetes.data;

import java.io.Serializable;
import java.util.Calendar;

public class Diabetes implements Serializable {

	private static final long serialVersionUID = 2317546930013991710L;
	public static final String DIABETES = "diabetes";

	public long id;
	public int type;
	public int type_position;
	public int info;
	public int group;
	public long date;
	public double value;
	public String valueString;
	public double value1;
	public double value2;
	public double value3;
	public double value4;
	public String remark;
	/**
	 * Neither constructor sets this flag, so every new object starts with it false.
	 */
	public boolean exists = false;

	public Diabetes() {
		this.id = 0;
		this.type = 0;
		this.type_position = 0;
		this.info = 0;
		this.group = 0;
		this.date = Calendar.getInstance().getTimeInMillis();
		this.value = 0;
		this.remark = "";
	}

	public Diabetes(long id, int type, int info, int group, long date,
			double value, String remark) {
		this.id = id;
		this.type = type;
		this.info = info;
		this.group = group;
		this.date = date;
		this.value = value;
		this.remark = remark;
		this.type_position = type;
	}


}
