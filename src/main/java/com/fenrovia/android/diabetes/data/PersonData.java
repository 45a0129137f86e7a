/*
 * Holds a person's id, first and last name, title and user id, all null until set, except id when
 * the long constructor is used. PersonDataEntry lists the matching columns plus key and four date
 * columns named as in MessageDataEntry.
 */
package com.fenrovia.android.diabetes.data;

import android.provider.BaseColumns;

public class PersonData {

	public static class PersonDataEntry implements BaseColumns {
		public static final String ID = "_id";
		public static final String KEY = "key";
		public static final String FIRSTNAME = "firstname";
		public static final String LASTNAME = "lastname";
		public static final String TITLE = "title";
		public static final String USERID = "userid";
		
		public static final String CREATE = "creationDate";
		public static final String UPDATE = "modifiedDate";
		public static final String TRANSMIT = "transmitDate";
		public static final String DELETE = "deleteDate";
	}
	
	public Long id;
	public String firstname;
	public String lastname;
	public String title;
	public String userid;
	
	public PersonData() {}
	
	public PersonData(long id) {
		 this.id = id;
	}
}
