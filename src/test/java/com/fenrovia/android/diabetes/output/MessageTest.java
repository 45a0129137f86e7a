/*
 * Tests the mailbox, message writing and drug plan screens over rows seeded in the "test"
 * database. person adds the contact doc1, and message adds unread received messages from doc1 that
 * resolve to that contact. The tests check the list contents and, through column, what the screens
 * write back. The deletion tests check that only checked or pressed messages go, even after a row
 * view is recycled. DiaryListTest.row and longPressDelete are reused so rows and context-menu
 * deletes are built the same way as in the diary tests.
 */
package com.fenrovia.android.diabetes.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.input.MessageActivity;
import com.fenrovia.mdiab.lite.Screens;

/** C5 mailbox, C6 drug plan. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private final long now = System.currentTimeMillis();

	@Test
	public void mailboxListsReadsAndWritesMessages() throws Exception {
		// The contact message() refers to as sender_id doc1.
		person("doc1", "Dr.", "Berger");
		long id = message("Your values", "Please measure twice a day.", now - Rows.HOUR);
		message("Appointment", "Monday 9:00", now - Rows.DAY);
		MessageListActivity list = Screens.start(MessageListActivity.class);
		assertEquals(2, list.getListAdapter().getCount());

		list.getListView().performItemClick(DiaryListTest.row(list, 0), 0, id);
		Intent read = shadowOf(list).getNextStartedActivity();
		MessageReadActivity r = Screens.start(MessageReadActivity.class, read);
		assertEquals("Please measure twice a day.", text(r, R.id.message_text));
		// The sender shows as title plus last name; the first name is not part of it.
		assertEquals("Dr. Berger", text(r, R.id.message_sender_receiver));
		// Reading sets flag from 0 to 1.
		assertEquals(1, column("flag", "_id = " + id)); // marked read
		assertEquals(r.getString(R.string.functionNotAvailable), ShadowToast.getTextOfLatestToast());

		// Options item 1 starts MessageActivity for a new message.
		shadowOf(list).clickMenuItem(1);
		MessageActivity m = Screens.start(MessageActivity.class, shadowOf(list).getNextStartedActivity());
		((EditText) m.findViewById(R.id.editText_subject)).setText("Question");
		((EditText) m.findViewById(R.id.editText_message)).setText("Is 180 too high?");
		m.findViewById(R.id.b_okay).performClick();
		// The sent message is stored with type 4 and receiver doc1, while received ones are type
		// 1.
		assertEquals(4, column("type", "subject = 'Question' AND receiver_id = 'doc1'"));
	}

	@Test
	public void newMessageClosesWhenTheContactsWereDeletedMeanwhile() {
		person("doc1", "Dr.", "Berger");
		ActivityController<MessageActivity> controller =
				Robolectric.buildActivity(MessageActivity.class, Screens.intent(MessageActivity.class)).setup();
		controller.pause();
		DiabetesDatabase db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		// Removes every contact while the screen is paused.
		db.deleteDiabetesData("person", null, null);
		db.close();
		controller.resume();
		// On resume the screen finds no contact left and closes.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void longPressDeletesOnlyThePressedMessageWhichLeavesTheList() {
		long checked = message("a", "a", now - Rows.HOUR);
		long pressed = message("b", "b", now - 2 * Rows.HOUR);
		message("c", "c", now - 3 * Rows.HOUR);
		MessageListActivity a = Screens.start(MessageListActivity.class);
		// Checks message a, the newest, at row 0.
		box(a, 0).performClick();
		// Long-pressing row 1 must delete only b, even though a is checked.
		DiaryListTest.longPressDelete(a, 1, 3);
		assertEquals(2, a.getListAdapter().getCount());
		assertListed(a, checked, true);
		assertListed(a, pressed, false);
	}

	@Test
	public void uncheckedMessageIsNotDeleted() {
		long kept = message("a", "a", now - Rows.HOUR);
		long deleted = message("b", "b", now - 2 * Rows.HOUR);
		MessageListActivity a = Screens.start(MessageListActivity.class);
		CheckBox first = box(a, 0);
		first.performClick();
		// Two clicks toggle a back off, so only b is checked.
		first.performClick(); // unchecked again
		box(a, 1).performClick();
		// Options item 3 deletes the checked messages.
		shadowOf(a).clickMenuItem(3);
		assertEquals(1, a.getListAdapter().getCount());
		assertListed(a, kept, true);
		assertListed(a, deleted, false);
	}

	@Test
	public void recycledRowLeavesItsOldMessageUnchecked() {
		long kept = message("a", "a", now - Rows.HOUR);
		long deleted = message("b", "b", now - 2 * Rows.HOUR);
		MessageListActivity a = Screens.start(MessageListActivity.class);
		// An unchecked view built for message a, kept to be reused.
		View recycled = DiaryListTest.row(a, 0);
		box(a, 1).performClick();
		// Rebinding a's old view to message b must keep b checked and a unchecked, so the check
		// state belongs to the message, not to the view.
		a.getListAdapter().getView(1, recycled, a.getListView()); // scrolling binds row 0's view to message 1
		shadowOf(a).clickMenuItem(3);
		assertListed(a, kept, true);
		assertListed(a, deleted, false);
	}

	@Test
	public void drugPlanShowsThePlanRows() throws Exception {
		ContentValues v = new ContentValues();
		// Type 100 marks a drug plan row.
		v.put("type", 100);
		v.put("date", now);
		v.put("valuelist", "Metformin 500");
		// Four dose columns; value3 = 1 is the one checked below.
		v.put("value1", 1);
		v.put("value2", 0);
		v.put("value3", 1);
		v.put("value4", 0);
		Rows.insert("diabetes", v);
		DrugPlanActivity a = Screens.start(DrugPlanActivity.class);
		assertEquals(1, a.getListAdapter().getCount());
		View row = DiaryListTest.row(a, 0);
		assertEquals("Metformin 500", ((TextView) row.findViewById(R.id.drugplan_name)).getText().toString());
		// value3 is shown as the text "1".
		assertEquals("1", ((TextView) row.findViewById(R.id.drugplan_value3)).getText().toString());
	}

	private static CheckBox box(MessageListActivity a, int position) {
		return (CheckBox) DiaryListTest.row(a, position).findViewById(R.id.message_checkbox);
	}

	private static void assertListed(MessageListActivity a, long id, boolean listed) {
		ListAdapter adapter = a.getListAdapter();
		boolean found = false;
		for (int i = 0; i < adapter.getCount(); i++)
			found |= adapter.getItemId(i) == id;
		assertEquals("message " + id + " listed", listed, found);
	}

	private static String text(MessageReadActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void person(String userid, String title, String lastname) {
		ContentValues v = new ContentValues();
		v.put("userid", userid);
		v.put("title", title);
		v.put("firstname", "Anna");
		v.put("lastname", lastname);
		Rows.insert("person", v);
	}

	/** A received message from doc1, unread. */
	private static long message(String subject, String text, long date) {
		ContentValues v = new ContentValues();
		v.put("date", date);
		v.put("subject", subject);
		v.put("text", text);
		v.put("type", 1);
		v.put("flag", 0);
		// Matches the userid of person("doc1", ...) so the sender can be resolved.
		v.put("sender_id", "doc1");
		return Rows.insert("message", v);
	}

	private static int column(String name, String where) {
		DiabetesDatabase db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		// Always queries the message table.
		Cursor c = db.getDiabetesData("message", new String[] { name }, where, null, null, null, null);
		try {
			// Returns -1 when no row matches; the finally block closes the cursor and the database
			// either way.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
			db.close();
		}
	}
}
