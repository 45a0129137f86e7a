/*
 * Starts the seek-bar rating screen and the symptom question screen directly, sets ratings, and
 * checks what each one saves. BaseSeekBarInputActivity writes one diary row per view, and its view
 * ids are row indexes, not diary types. QuestionInputActivity saves nothing, and fillData loads a
 * stored record into its bars and size field.
 */
package com.fenrovia.android.diabetes.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovia.android.diabetes.AnimSeekBarDrawable;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.mdiab.lite.Screens;

/** B7 seek-bar ratings and B8 symptom questions; no menu opens them, so they start directly. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarInputTest {

	@Test
	public void ratingsBecomeDiaryRows() {
		BaseSeekBarInputActivity screen = Screens.start(BaseSeekBarInputActivity.class);
		SeekBar itching = (SeekBar) screen.findViewById(1); // views carry their row index as id
		// Each rating bar draws its progress with AnimSeekBarDrawable.
		assertTrue(itching.getProgressDrawable() instanceof AnimSeekBarDrawable);
		itching.setProgress(7);
		// Moving a bar to 7 sets its background to orange, rgb(255, 153, 0).
		assertEquals(Color.rgb(255, 153, 0), ((ColorDrawable) itching.getBackground()).getColor());
		((SeekBar) screen.findViewById(0)).setProgress(1);
		// View 6 is the wound size field. The mapping is not in order: index 0 is stored as type
		// 14, index 1 as type 9, and index 6 as type 12.
		InputTests.type(screen, 6, "12");
		InputTests.click(screen, R.id.b_okay);

		assertTrue(screen.isFinishing());
		List<ContentValues> rows = InputTests.rows("diabetes");
		// Seven rows, one per view, including the untouched ones saved as 0.
		assertEquals(7, rows.size());
		// by type: pain 8, itching 9, redness 10, weeping 11, wound size 12, urgent 13, general condition 14
		double[] values = { 0, 7, 0, 0, 12, 0, 1 };
		for (int i = 0; i < 7; i++) {
			// rows sorts by type, so index i holds type 8 + i.
			assertEquals(8 + i, (int) rows.get(i).getAsInteger("type"));
			assertEquals(values[i], rows.get(i).getAsDouble("value"), 0);
		}
	}

	@Test
	public void symptomQuestionsSaveNothing() {
		QuestionInputActivity screen = Screens.start(QuestionInputActivity.class);
		// The first question label is shown as written.
		assertEquals("Kopfschmerzen", ((TextView) screen.findViewById(R.id.textView6)).getText().toString());
		((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(4);
		InputTests.click(screen, R.id.b_ok);

		assertTrue(screen.isFinishing());
		// OK closes the screen without writing any diary row.
		assertEquals(0, InputTests.rows("diabetes").size());
	}

	@Test
	public void storedSymptomRecordLoadsIntoTheScreen() {
		QuestionInputActivity screen = Screens.start(QuestionInputActivity.class);
		// general 1, pain 2, itching 3, redness 4, weep 5, emergency 6, size "12"
		screen.fillData(5, 1000000L, 1, 2, 3, 4, 5, 6, "12");
		// seekBar1 gets the second rating argument (2), and seekBar6 gets the sixth (6).
		assertEquals(2, ((SeekBar) screen.findViewById(R.id.seekBar1)).getProgress()); // "Schmerzen"
		assertEquals(6, ((SeekBar) screen.findViewById(R.id.seekBar6)).getProgress());
		assertEquals("12", ((TextView) screen.findViewById(R.id.editText1)).getText().toString());
	}
}
