/*
 * Holds one message with boxed fields, so any field the no-arg constructor leaves unset stays
 * null. It also defines integer codes for message types and the read flag, and lists the column
 * names of the message table in MessageDataEntry.
 */
package com.fenrovia.android.diabetes.data;

import android.provider.BaseColumns;

public class MessageData {

	/**
	 * Type codes are not contiguous: the two private directions are 0 and 4, other shared types
	 * are 1 to 3, a note is 100, and record entries are 200 to 202.
	 */
	public static final int TYPE_PRIVATE_DOCTOR_TO_PATIENT = 0;
	public static final int TYPE_PRIVATE_PATIENT_TO_DOCTOR = 4;
	public static final int TYPE_DOCTOR = 1;
	public static final int TYPE_RISK = 2;
	public static final int TYPE_PRESCRIPTION = 3;
	public static final int TYPE_NOTE = 100;
	public static final int TYPE_DIAGONIS = 200;
	public static final int TYPE_PREV_ILLNESS = 201;
	public static final int TYPE_REMARK = 202;
	
	public static final int FLAG_READ = 1;
	public static final int FLAG_UNREAD = 0;
	
	public Long id;
	public Long uid;
	public String sender;
	public String receiver;
	public Long date;
	public Integer priority;
	public String subject;
	public String text;
	public Integer type;
	/**
	 * 0 = unread
	 * 1 = read
	 */
	public Integer flag;
	public String receiver_id;
	public String sender_id;
	
	public MessageData() {}
	
	/**
	 * The long argument is boxed into the Long id; every other field stays null.
	 */
	public MessageData(long id) {
		this.id = id;
	}

	/**
	 * Column names; creationDate, modifiedDate and transmitDate match MedicalDataEntry and
	 * PersonDataEntry, and deleteDate matches PersonDataEntry.
	 */
	public static class MessageDataEntry implements BaseColumns {
		
		public static final String ID = "_id";
		public static final String KEY = "key";
		public static final String UID = "uid";
		public static final String SENDER = "sender";
		public static final String RECEIVER = "receiver";
		public static final String DATE = "date";
		public static final String PRIORITY = "priority";
		public static final String SUBJECT = "subject";
		public static final String TEXT = "text";
		public static final String TYPE = "type";
		public static final String FLAG = "flag";
		public static final String RECEIVER_ID = "receiver_id";
		public static final String SENDER_ID = "sender_id";
		
		public static final String CREATE = "creationDate";
		public static final String UPDATE = "modifiedDate";
		public static final String TRANSMIT = "transmitDate";
		public static final String DELETE = "deleteDate";
		
	}
}
