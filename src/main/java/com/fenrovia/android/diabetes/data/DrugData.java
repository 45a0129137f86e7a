package com.fenrovia.android.diabetes.data;

/**
 * XML tag names and fields of a drug entry.
 */
public class DrugData {
	/**
	 * Tag names in the drug XML; ACTING reads the "type" tag and FK_KEY the "id" tag.
	 */
	public static final String ACTING = "type";
	public static final String COLOR = "color";
	public static final String FK_KEY = "id";
	public static final String NAME = "name";
	public static final String PRODUCER = "producer";

	Integer acting;
	Integer color;
	Integer fk_key;
	String name;
	String producer;
	Integer type;
}
