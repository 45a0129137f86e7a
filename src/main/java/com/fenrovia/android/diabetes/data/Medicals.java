/*
 * Mutable holder for one medication's key, name, producer, color, acting and type values plus an
 * exists flag, defaulting to zero, empty strings and false.
 */
package com.fenrovia.android.diabetes.data;

public class Medicals {

	public static final String FK_KEY = "id";
	public static final String NAME = "name";
	public static final String PRODUCER = "producer";
	public static final String COLOR = "color";
	/**
	 * These key strings differ from the MedicalDataEntry columns: ACTING is "type" and FK_KEY is
	 * "id".
	 */
	public static final String ACTING = "type";

	public long fk_key = 0;
	public String name = "";
	public String producer = "";
	public int color = 0;
	public int acting = 0;
	public int type = 0;
	public boolean exists = false;
	
	public Medicals() {
	}
	
	public Medicals(long fk_key, String name, String producer, int color, int acting, int type, boolean exists) {
		this.fk_key = fk_key;
		this.name = name;
		this.producer = producer;
		this.color = color;
		this.acting = acting;
		this.type = type;
		this.exists = exists;
	}
}
