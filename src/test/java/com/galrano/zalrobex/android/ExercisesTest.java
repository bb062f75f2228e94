/*
 * Robolectric tests that drive the exercise screens end to end: adding an exercise from Home with
 * a chosen kind, description and past date, editing and deleting it from the view pager, and
 * reaching the editor from EditExercise. Each test starts from AppRun.fresh() and works the
 * screens by clicking their views. It then checks the local exercise_table through stored() and
 * what AppRun.server() recorded for the user. Assertions on the table or the server come only
 * after AppRun.waitFor or waitForSync has seen the screen finish or the upload end.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.database.Database;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	private static String str(int id) {
		return AppRun.app().getString(id);
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	/** The stored exercise row: local id, server id, user id, kind, description, date. */
	private static String[] stored() {
		// Reads the table straight through SQLite, so the test sees exactly what was written. Only
		// the first row is returned, and null when the table is empty; the delete test relies on
		// that null, and every test here holds at most one exercise.
		Cursor c = new Database(AppRun.app()).getSqliteDatabase().rawQuery("select id, exercise_id, exercise_user_id,"
				+ " exercise_kind, exercise_description, exercise_date from exercise_table", null);
		String[] row = null;
		if (c.moveToFirst())
			row = new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5) };
		c.close();
		return row;
	}

	private static void pickDate(Calendar day) {
		// The latest dialog must be the date picker opened by the timestamp click, or the cast
		// fails. Idling the main looper after the positive click lets the posted handler run,
		// which opens either the future-date error or the time picker.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An exercise added from Home's button (default kind) and uploaded. */
	private static void addExercise(Home home) {
		// Leaves the kind at its default, which the EditExercise test expects to read as walking.
		// It waits for the add screen to finish and the upload to end, so stored() and the server
		// both hold the row.
		home.findViewById(R.id.imageButtonAddExercise).performClick();
		AddExercise add = AppRun.next(home, AddExercise.class);
		add.findViewById(R.id.buttonAdd).performClick();
		AppRun.waitFor(() -> add.isFinishing());
		AppRun.waitForSync();
	}

	@Test
	public void addExerciseIsStoredAndUploaded() {
		int userId = AppRun.signedIn("exercise.add@example.com");
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonAddExercise).performClick();
		AddExercise add = AppRun.next(home, AddExercise.class);
		assertEquals(str(R.string.ui_lbl_exercise), text((TextView) add.findViewById(R.id.tvExermainheader)));

		add.findViewById(R.id.btnExerPopup).performClick();
		ShadowAlertDialog kinds = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Finds Running by its display string's index among the items, so the test does not depend
		// on the order of the kinds list.
		kinds.clickOnItem(Arrays.asList(kinds.getItems()).indexOf(str(R.string.ui_ex_running)));
		assertEquals(str(R.string.ui_ex_running), text((TextView) add.findViewById(R.id.editTextExerciseTitle)));
		((EditText) add.findViewById(R.id.editTextExerciseDescription)).setText("Park loop");

		add.findViewById(R.id.textViewTimeStamp).performClick();
		// Tomorrow is picked first to hit the future-date refusal. Moving two days back then gives
		// yesterday (say 15th, then 16th, then 14th), which is accepted and followed by the time
		// picker.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		pickDate(day);
		assertEquals(str(R.string.ui_future_date_error), text((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmBody)));
		add.findViewById(R.id.textViewTimeStamp).performClick();
		day.add(Calendar.DATE, -2);
		pickDate(day);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		add.findViewById(R.id.buttonAdd).performClick();
		AppRun.waitFor(() -> add.isFinishing());
		assertEquals(str(R.string.ui_exercise_addded_to_database), ShadowToast.getTextOfLatestToast());
		assertEquals(Jrnl_Default.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		String[] row = stored();
		// The kind is stored as the lowercase key running, not the label. The date keeps the
		// picked day and 08:30, and startsWith leaves whatever follows unchecked.
		assertEquals("running", row[3]);
		assertTrue(row[5], row[5].startsWith(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "T08:30"));
		AppRun.waitForSync();
		List<Map<String, Object>> sent = AppRun.server().records("exercise", userId);
		assertEquals(1, sent.size());
		assertEquals("running", sent.get(0).get("kind"));
		assertEquals("Park loop", sent.get(0).get("description"));
	}

	@Test
	public void editAndDeleteExerciseFromViewPager() {
		int userId = AppRun.signedIn("exercise.edit@example.com");
		Home home = AppRun.home();
		addExercise(home);
		String[] row = stored();
		// Opens ViewActivity with the extras a journal tap sends, keyed by the local id from
		// stored(). The static ViewActivity.pager gets its adapter only after loading, hence the
		// wait.
		Intent tap = new Intent(home, ViewActivity.class).putExtra("EMAutoInc", Integer.parseInt(row[0]))
				.putExtra("FromClass", "Jrnl_Default").putExtra("rowType", "exercise");
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, tap).setup().get();
		AppRun.waitFor(() -> ViewActivity.pager.getAdapter() != null);

		view.findViewById(R.id.btneditmeal).performClick();
		AddExercise edit = AppRun.next(view, AddExercise.class);
		assertEquals(str(R.string.ui_edtex_mainheader), text((TextView) edit.findViewById(R.id.tvExermainheader)));
		((EditText) edit.findViewById(R.id.editTextExerciseDescription)).setText("Uphill");
		edit.findViewById(R.id.btneditexerdone).performClick();
		AppRun.waitFor(() -> edit.isFinishing());
		assertEquals(str(R.string.ui_exc_updated_to_database), ShadowToast.getTextOfLatestToast());
		// After the edit, the stored exercise_user_id column reads 0. The server gets the new
		// description only once the Sync button is pressed.
		assertEquals("0", stored()[2]);
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		assertEquals("Uphill", AppRun.server().records("exercise", userId).get(0).get("description"));

		view.findViewById(R.id.btneditmeal).performClick();
		AddExercise delete = AppRun.next(view, AddExercise.class);
		// Delete asks for confirmation. OK removes the local row, while the server keeps its
		// record with deleted_at set.
		delete.findViewById(R.id.buttonDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AppRun.waitFor(() -> delete.isFinishing());
		assertEquals(str(R.string.ui_exc_deleted_from_database), ShadowToast.getTextOfLatestToast());
		assertNull(stored());
		assertNotNull(AppRun.server().records("exercise", userId).get(0).get("deleted_at"));
	}

	@Test
	public void olderEditExerciseScreenOpensTheEditor() {
		Home home = AppRun.home();
		addExercise(home);
		int localId = Integer.parseInt(stored()[0]);
		// EditExercise gets only the local id. Its edit button hands the stored walking kind on to
		// AddExercise in edit mode.
		EditExercise old = Robolectric.buildActivity(EditExercise.class,
				new Intent(home, EditExercise.class).putExtra("EMAutoInc", localId)).setup().get();
		assertEquals(str(R.string.ui_ex_walking), text((TextView) old.findViewById(R.id.tvExerTitle)));
		old.findViewById(R.id.btneditexer).performClick();
		AddExercise edit = AppRun.next(old, AddExercise.class);
		assertEquals(str(R.string.ui_edtex_mainheader), text((TextView) edit.findViewById(R.id.tvExermainheader)));
		assertEquals(str(R.string.ui_ex_walking), text((TextView) edit.findViewById(R.id.editTextExerciseTitle)));
	}
}
