/*
 * Robolectric tests of the content provider and of DiabetesDatabase. Diary, assistant and medical
 * rows go through insert, query, update and delete via the ContentResolver, and a medical row also
 * through its own id URI. The drug plan query must list a plan entry once. A provider insert must
 * not change a row written directly to the app database. The values and read helpers build every
 * row and read every resolver result.
 */
package com.fenrovia.android.diabetes.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** E1: diary, assistant and medical rows through the manifest-declared provider. */
@RunWith(RobolectricTestRunner.class)
public class DiabetesContentProviderTest {

	/**
	 * Resolver of the Robolectric application, so the calls reach the provider that the manifest
	 * declares.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Every row carries key "test", the same key the database is opened with in the direct tests.
	 * The value is stored in its String form, so numbers passed here arrive as text.
	 */
	private static ContentValues values(String column, Object value) {
		ContentValues v = new ContentValues();
		v.put("key", "test");
		v.put(column, value.toString());
		return v;
	}

	/** The value of column in the row of uri/where, or null when there is no such row. */
	private String read(Uri uri, String where, String column) {
		// null projection: every column of the projection map must exist in the table
		Cursor c = cr.query(uri, null, where, null, null);
		try {
			// moveToFirst is false on an empty cursor, so a deleted row reads as null.
			// getColumnIndexOrThrow fails the test if the column is absent, and the finally block
			// closes the cursor even then.
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void insertQueryUpdateDeleteDiaryAssistantMedical() {
		Uri medical = MedicalData.MedicalDataEntry.CONTENT_URI_MEDICAL;
		for (Uri uri : new Uri[] { DiabData.DiabDataEntry.CONTENT_URI,
				DiabData.DiabDataEntry.CONTENT_URI_ASSISTANT, medical }) {
			// Medical rows keep their text in "name", diary and assistant rows in "remark".
			String column = uri.equals(medical) ? "name" : "remark";
			Uri row = cr.insert(uri, values(column, "first"));
			// medical rows through a where on the table here, through their id URI below
			Uri one = uri.equals(medical) ? uri : row;
			// For medical rows, the table URI is queried with a where on the id parsed from the
			// returned row URI, for example "_id = 5". For the other two URIs, the returned row
			// URI is used with no where.
			String where = uri.equals(medical) ? "_id = " + ContentUris.parseId(row) : null;
			assertEquals(uri.toString(), "first", read(one, where, column));
			// Update and delete must each report exactly one row, which proves that the URI or the
			// where selects only the inserted row.
			assertEquals(1, cr.update(one, values(column, "second"), where, null));
			assertEquals("second", read(one, where, column));
			assertEquals(1, cr.delete(one, where, null));
			assertNull(read(one, where, column));
		}
	}

	@Test
	public void medicalRowByItsIdUri() {
		Uri row = cr.insert(MedicalData.MedicalDataEntry.CONTENT_URI_MEDICAL, values("name", "first"));
		assertEquals("first", read(row, null, "name"));
		assertEquals(1, cr.update(row, values("name", "second"), null, null));
		assertEquals("second", read(row, null, "name"));
		assertEquals(1, cr.delete(row, null, null));
		assertNull(read(row, null, "name"));
	}

	@Test
	public void drugPlanEntryListedOnceWhenTheUserOwnsItsDrug() {
		// Opens the database directly with key "test" rather than through the resolver.
		DiabetesDatabase db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		// the user's copy of catalog insulin 1, as MedicalActivity adds it, and a plan entry for it
		ContentValues own = values("name", "Insulin lispro");
		// The plan row's info of 1 refers to the same drug number as this fk_key. A count of 1
		// requires the entry to appear once, although the drug is known both in the catalog and as
		// the user's own row.
		own.put("fk_key", 1);
		own.put("type", 0);
		db.insertDiabetesData(DiabetesDatabase.MEDICAL_TABLE_NAME, own);
		ContentValues plan = values("info", 1);
		plan.put("type", 100);
		plan.put("date", 1000L);
		db.insertDiabetesData(DiabetesDatabase.DIAB_TABLE_NAME, plan);
		Cursor c = db.getDrugPlanData(null);
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Insulin lispro", c.getString(c.getColumnIndexOrThrow("name")));
		} finally {
			c.close();
			// Closed in finally, so a failing assertion does not leave the cursor or the database
			// open.
			db.close();
		}
	}

	@Test
	public void providerLeavesTheAppDatabaseAlone() {
		// Writes a diary row directly and closes the database before the provider insert, then
		// reopens it and reads the rows back. The first row read must still hold 123, so the
		// provider insert has not cleared or replaced the app's data.
		DiabetesDatabase db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		ContentValues v = values("value", 123);
		v.put("type", 0);
		v.put("date", 1000L);
		// A result above 0 is required, so a failed direct insert fails here and not later at the
		// read.
		assertTrue(db.insertDiabetesData(DiabetesDatabase.DIAB_TABLE_NAME, v) > 0);
		db.close();

		cr.insert(DiabData.DiabDataEntry.CONTENT_URI, values("remark", "provider"));

		db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		Cursor c = db.getDiabetesData(DiabetesDatabase.DIAB_TABLE_NAME, new String[] { "value" }, null, null,
				null, null, null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals(123, c.getInt(0));
		} finally {
			c.close();
			db.close();
		}
	}
}
