/*
 * Robolectric tests of the journal: the list of all entries, the day and week pager views, daily
 * and weekly notes, and expert feedback. All are driven from Home, with entries written straight
 * into the database through Database's AddTemp methods. Most tests sign in and sync first, then
 * add data, open a screen and wait for its load through page() or waitFor before reading anything.
 * rows(), texts(), assertBar() and assertDay() turn what the views show into strings for
 * comparison. The date helpers build the same formats the screens display.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.database.Database;
import com.zalrobex.utility.DateConverter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The journal (list, day view, week view), daily and weekly notes and the expert feedback shown in
 * them, run from Home against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

	/** Trackable variables the stand-in gives a new user: Calories (budget 2000), Carbs (budget 250), Protein (60). */
	private static final int[] VARS = { 1, 2, 3 };

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	@Test
	public void listShowsEntriesNewestFirstLoadsMoreOnScrollAndOpensThem() throws Exception {
		Home home = AppRun.home();
		openJournal(home);
		// With no entries, the journal opens with the no-data dialog. It is opened again once the
		// rows below exist.
		assertEquals(home.getString(R.string.ui_journal_no_data),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmBody)).getText().toString());

		PreferenceData.setMeasurementType(home, home.getString(R.string.weight_kg)); // as a first sync sets it
		Database db = open(home);
		// Today's Lunch at 12:00 and Run at 08:00, yesterday's weight, five meals one to five days
		// back, and steps 40 days back; only the first eight fall in the first load.
		long lunch = db.AddTempMealTable(home, 0, "Lunch", "Salad", at(0, "12:00"), at(0, "12:00"), at(0, "12:00"), "0", "", "", 0, 0);
		db.AddTempExerciseTable(home, 0, "Run", "5k", at(0, "08:00"), at(0, "08:00"), at(0, "08:00"), "0", "running", 0, 0);
		db.AddTempWeightTable(home, at(-1, "07:00"), at(-1, "07:00"), 70.5, "mobile", at(-1, "07:00"), 0, 0);
		for (int i = 1; i <= 5; i++)
			db.AddTempMealTable(home, 0, "Meal " + i, "", at(-i, "12:00"), at(-i, "12:00"), at(-i, "12:00"), "0", "", "", 0, 0);
		db.AddTempStepTable(home, at(-40, "07:00"), at(-40, "07:00"), 8000, at(-40, "07:00"), 0, 0);
		Jrnl_Default journal = openJournal(home);
		ListView list = (ListView) journal.findViewById(R.id.ListViewId);
		AppRun.waitFor(() -> rows(list).size() == 8);
		// Newest first: Lunch before Run on the same day, and yesterday's meal at 12:00 before the
		// weight at 07:00.
		assertEquals(Arrays.asList("0 Lunch", "3 Run", "0 Meal 1", "2 WEIGHT 70.5", "0 Meal 2", "0 Meal 3", "0 Meal 4", "0 Meal 5"), rows(list));

		// the steps are older than the first 30 days: they come when the list is scrolled to its end,
		// loaded off the UI thread but shown only once the UI thread hands them to the list
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool's completed-task count is the signal that the background load has run. The loop
		// waits up to 30 seconds for it to rise.
		long loads = pool.getCompletedTaskCount();
		list.setSelection(list.getCount() - 1);
		// Calls onScroll directly, with the last item visible, to trigger loading more.
		journal.onScroll(list, list.getCount() - 1, 1, list.getCount());
		for (long end = System.currentTimeMillis() + 30000; pool.getCompletedTaskCount() == loads && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		// Still eight rows: the loaded steps wait for the main looper. frames() then runs it until
		// the ninth row appears.
		assertEquals(8, rows(list).size());
		frames(() -> rows(list).size() == 9);
		assertEquals("8 STEPS 8000", rows(list).get(8));

		// Row 0 is Lunch, which opens ViewActivity with its local id and row type. Row 3 is the
		// weight, which opens TrackingEdit for yesterday's date in dd.MM.yyyy.
		list.getAdapter().getView(0, null, list).performClick();
		Intent view = shadowOf(journal).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals((int) lunch, view.getIntExtra("EMAutoInc", -1));
		assertEquals("meal", view.getStringExtra("rowType"));
		list.getAdapter().getView(3, null, list).performClick();
		Intent track = shadowOf(journal).getNextStartedActivity();
		assertEquals(TrackingEdit.class.getName(), track.getComponent().getClassName());
		assertEquals(day(-1, "dd.MM.yyyy"), track.getStringExtra("DtforTrackView"));
	}

	@Test
	public void dayViewShowsTheDayNoteRowAndGoalBarsOfItsMeals() {
		Home home = signedInHome("j9-day@example.test");
		Database db = open(home);
		addMeal(db, home, at(0, "12:00"), "Lunch", 1200, 100, 60);
		addMeal(db, home, at(0, "08:00"), "Breakfast", 900, 0, 10);
		// Yesterday's 5000 values must not count. Today's totals are 1200+900=2100 calories,
		// 100+0=100 carbs and 60+10=70 protein.
		addMeal(db, home, at(-1, "12:00"), "Yesterday", 5000, 5000, 5000);
		sync(home);

		Jrnl_Day dayView = openDayView(openJournal(home));
		View page = page(dayView, R.id.pagerAdapter, R.id.onedtday, day(0, "dd.MM.yyyy"));
		// The note row comes first, then entries oldest first: Breakfast at 08:00 before Lunch at
		// 12:00.
		assertEquals(Arrays.asList("7 " + home.getString(R.string.ui_daily_note), "4 Breakfast", "4 Lunch"),
				rows((ListView) page.findViewById(R.id.ListViewDay)));

		// Calories 2100 over a budget of 2000: red; Carbs 100 of a budget of 250: plain, goal shown;
		// Protein 70 against a goal of 60: green.
		ViewGroup bars = (ViewGroup) page.findViewById(R.id.llAvailTrks);
		assertEquals(3, bars.getChildCount());
		assertBar(bars.getChildAt(0), "Calories", "2100", R.drawable.red_strip, View.GONE);
		assertBar(bars.getChildAt(1), "Carbs", "100", 0, View.VISIBLE);
		assertBar(bars.getChildAt(2), "Protein", "70", R.drawable.green_strip, View.GONE);
	}

	@Test
	public void weekViewShowsDayRowsTrackerTableAndNoteRow() {
		Home home = signedInHome("j9-week@example.test");
		Database db = open(home);
		Calendar monday = monday();
		String mon = dayOf(monday, 0), tue = dayOf(monday, 1), wed = dayOf(monday, 2);
		// Carbs are -1, so no carbs value is entered for any meal. Monday holds meals A and B,
		// Tuesday C, Wednesday D.
		addMeal(db, home, mon + "T12:00:00", "A", 1200, -1, 100);
		addMeal(db, home, mon + "T19:00:00", "B", 900, -1, 20);
		addMeal(db, home, tue + "T12:00:00", "C", 1500, -1, 70);
		addMeal(db, home, wed + "T12:00:00", "D", 1800, -1, 40);
		// The exercises' last arguments, 5, 1 and 3, are the ratings the week rows show for Monday
		// to Wednesday.
		db.AddTempExerciseTable(home, 0, "Run", "", mon + "T08:00:00", mon + "T08:00:00", mon + "T08:00:00", "0", "running", 0, 5);
		db.AddTempExerciseTable(home, 0, "Swim", "", tue + "T08:00:00", tue + "T08:00:00", tue + "T08:00:00", "0", "swimming", 0, 1);
		db.AddTempExerciseTable(home, 0, "Ride", "", wed + "T08:00:00", wed + "T08:00:00", wed + "T08:00:00", "0", "cycling", 0, 3);
		db.AddTempWeightTable(home, wed + "T07:00:00", wed + "T07:00:00", 70.4, "mobile", wed + "T07:00:00", 0, 0);

		Jrnl_Default journal = openJournal(home);
		journal.findViewById(R.id.imgWkVw).performClick();
		Jrnl_Week weekView = AppRun.next(journal, Jrnl_Week.class);
		View page = page(weekView, R.id.pagerAdapter, R.id.onedtWeek, weekTitle(monday));

		// meals, exercises, rating and weight of each day, Monday first
		ViewGroup days = (ViewGroup) page.findViewById(R.id.ListViewWeek);
		assertEquals(7, days.getChildCount());
		assertDay(days.getChildAt(0), "2", "1", "5", null);
		assertDay(days.getChildAt(1), "1", "1", "1", null);
		// Wednesday's 70.4 weighing is shown as 70 kg. Thursday has no entries, so all four of its
		// buttons are hidden.
		assertDay(days.getChildAt(2), "1", "1", "3", "70 kg");
		assertDay(days.getChildAt(3), null, null, null, null);

		// header, divider, then one row per active variable: average per day, average less the goal,
		// days within the budget or at the goal
		ViewGroup table = (ViewGroup) page.findViewById(R.id.weektable);
		assertEquals(5, table.getChildCount());
		// Calories per day are 2100, 1500 and 1800: average 5400/3=1800, minus the 2000 budget
		// gives -200, and two of three days are within budget. Protein is 120, 70 and 40: 230/3
		// rounds to 77, 77-60=17, and Monday and Tuesday reach 60.
		assertEquals(Arrays.asList("Calories ", "1800", "-200", "2/3"), texts(table.getChildAt(2)));
		assertEquals(Arrays.asList("Protein ", "77", "17", "2/3"), texts(table.getChildAt(4)));

		View note = page.findViewById(R.id.linearTimeStamp);
		assertEquals(home.getString(R.string.ui_weekly_note), ((TextView) note.findViewById(R.id.tvnote)).getText().toString());
		// The note row starts ViewNotes for Monday's date in yyyy-MM-dd, marked as coming from
		// Jrnl_Week.
		note.performClick();
		Intent notes = shadowOf(weekView).getNextStartedActivity();
		assertEquals(ViewNotes.class.getName(), notes.getComponent().getClassName());
		assertEquals(mon, notes.getStringExtra("DtforNoteView"));
		assertEquals("Jrnl_Week", notes.getStringExtra("FromClass"));

		// Tuesday's row opens the day view on that date, where the exercise at 08:00 comes before
		// meal C at 12:00.
		days.getChildAt(1).performClick();
		View tuesday = page(AppRun.next(weekView, Jrnl_Day.class), R.id.pagerAdapter, R.id.onedtday, dayOf(monday, 1, "dd.MM.yyyy"));
		assertEquals(Arrays.asList("7 " + home.getString(R.string.ui_daily_note), "6 Swim", "4 C"),
				rows((ListView) tuesday.findViewById(R.id.ListViewDay)));
	}

	@Test
	public void aLateDecemberDayIsShownInItsOwnWeek() {
		// 28.12.2026 is a Monday in the week that holds 1 January 2027 (week 1 of 2027).
		Home home = signedInHome("j9-december@example.test");
		addMeal(open(home), home, "2026-12-30T12:00:00", "Dinner", 100, 0, 0);
		Jrnl_Week weekView = Robolectric.buildActivity(Jrnl_Week.class,
				new Intent(home, Jrnl_Week.class).putExtra("DtforWeekView", "28.12.2026")).setup().get();
		// The title runs from Monday's day number to Sunday's full date across the year end.
		// Wednesday 30 December is the third row.
		View page = page(weekView, R.id.pagerAdapter, R.id.onedtWeek, "28-03.01.2027");
		assertDay(((ViewGroup) page.findViewById(R.id.ListViewWeek)).getChildAt(2), "1", null, null, null);
	}

	@Test
	public void notesAreRefusedEmptyOrSignedOutThenSavedAndSent() {
		Home home = AppRun.home();
		String today = day(0, "yyyy-MM-dd");
		Jrnl_Day dayView = openDayView(openJournal(home));
		ListView dayList = (ListView) page(dayView, R.id.pagerAdapter, R.id.onedtday, day(0, "dd.MM.yyyy")).findViewById(R.id.ListViewDay);
		// Row 0 of the day list is the daily note row, whose tap opens ViewNotes for that day.
		dayList.getAdapter().getView(0, null, dayList).performClick();
		ViewNotes notes = AppRun.next(dayView, ViewNotes.class);
		TextView text = (TextView) page(notes, R.id.pagerAdapterVw, R.id.textViewTimeStamp, day(0, "dd.MM.yyyy")).findViewById(R.id.editTextnote);

		// A blank note is refused with a toast. Text while signed out is refused with the sign-in
		// dialog, which is dismissed so the same screen can retry.
		notes.findViewById(R.id.btnSavenote).performClick();
		assertEquals(home.getString(R.string.ui_blank_comment), ShadowToast.getTextOfLatestToast());
		text.setText("Slept badly");
		notes.findViewById(R.id.btnSavenote).performClick();
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.ui_signin_error), ((TextView) signIn.findViewById(R.id.confirmBody)).getText().toString());
		signIn.dismiss();

		int user = AppRun.signedIn("j9-notes@example.test");
		// Once signed in, saving stores the note for the user, uploads it, finishes the screen and
		// returns to Jrnl_Day on the same date.
		notes.findViewById(R.id.btnSavenote).performClick();
		AppRun.waitForSync();
		assertTrue(notes.isFinishing());
		Intent back = shadowOf(notes).getNextStartedActivity();
		assertEquals(Jrnl_Day.class.getName(), back.getComponent().getClassName());
		assertEquals(day(0, "dd.MM.yyyy"), back.getStringExtra("DtforDayView"));
		assertEquals("Slept badly", dayNote(home, today, user));
		assertEquals(Arrays.asList("Day " + today + " Slept badly"), sentNotes(user));

		// the weekly note, opened as the week view's note row opens it
		notes = Robolectric.buildActivity(ViewNotes.class, new Intent(home, ViewNotes.class)
				.putExtra("DtforNoteView", dayOf(monday(), 0)).putExtra("FromClass", "Jrnl_Week")).setup().get();
		String title = weekTitle(monday());
		text = (TextView) page(notes, R.id.pagerAdapterVw, R.id.textViewTimeStamp, title).findViewById(R.id.editTextnote);
		text.setText("Good week");
		notes.findViewById(R.id.btnSavenote).performClick();
		AppRun.waitForSync();
		assertEquals(Arrays.asList("Day " + today + " Slept badly", "Week " + dayOf(monday(), 0) + " Good week"), sentNotes(user));
	}

	@Test
	public void notesWrittenOfflineOnTwoDaysAreBothKeptAndSentOnce() throws Exception {
		int user = AppRun.signedIn("j9-offline@example.test");
		Home home = AppRun.home();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With the active network cleared, both notes are stored only locally. The original
		// network info is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		writeDayNote(home, "2026-12-01", "First");
		writeDayNote(home, "2026-12-02", "Second");
		assertEquals("First", dayNote(home, "2026-12-01", user));
		assertEquals("Second", dayNote(home, "2026-12-02", user));

		shadowOf(cm).setActiveNetworkInfo(network);
		sync(home);
		assertEquals(Arrays.asList("Day 2026-12-01 First", "Day 2026-12-02 Second"), sentNotes(user));
		// After the sync, fetchNoteByAuthorId finds no Day note for author 0. 1 December holds
		// exactly one note for the user, so neither note was stored twice.
		assertEquals(0, new SqliteCommentDAO(new Database(home)).fetchNoteByAuthorId(0, "Day").size());
		assertEquals(1, new SqliteCommentDAO(new Database(home)).fetchDayNote("2026-12-01", user).size());
	}

	@Test
	public void expertFeedbackFromASyncShowsUnderEntriesAndInDayAndWeekHeaders() {
		Home home = signedInHome("j9-feedback@example.test");
		int user = PreferenceData.getUserId(home);
		Database db = open(home);
		addMeal(db, home, at(0, "12:00"), "Lunch", 500, 50, 20);
		db.AddTempExerciseTable(home, 0, "Run", "5k", at(0, "08:00"), at(0, "08:00"), at(0, "08:00"), "0", "running", 0, 0);
		sync(home);
		// Feedback is attached on the server: to the meal and exercise by their server ids, to
		// today's date for the day, and to Monday's date for the week. The second sync brings it
		// down.
		int expert = 1;
		AppRun.server().addComment(expert, "Meal", serverId("meal", user), null, "Less salt");
		AppRun.server().addComment(expert, "Exercise", serverId("exercise", user), null, "Good pace");
		AppRun.server().addComment(expert, "Day", user, day(0, "yyyy-MM-dd"), "Well balanced day");
		AppRun.server().addComment(expert, "Week", user, dayOf(monday(), 0), "Keep it up this week");
		sync(home);

		Jrnl_Default journal = openJournal(home);
		ListView list = (ListView) journal.findViewById(R.id.ListViewId);
		AppRun.waitFor(() -> rows(list).size() == 4);
		// Each feedback row, of type 1, directly follows the entry it belongs to.
		assertEquals(Arrays.asList("0 Lunch", "1 Less salt", "3 Run", "1 Good pace"), rows(list));

		View day = page(openDayView(journal), R.id.pagerAdapter, R.id.onedtday, day(0, "dd.MM.yyyy"));
		assertEquals("Well balanced day", ((TextView) day.findViewById(R.id.tvcomtForDay)).getText().toString());
		// The day's feedback shows in the header. In the list, entries stay oldest first, Run then
		// Lunch, each followed by its feedback.
		assertEquals(Arrays.asList("7 " + home.getString(R.string.ui_daily_note), "6 Run", "1 Good pace", "4 Lunch", "1 Less salt"),
				rows((ListView) day.findViewById(R.id.ListViewDay)));

		journal.findViewById(R.id.imgWkVw).performClick();
		View week = page(AppRun.next(journal, Jrnl_Week.class), R.id.pagerAdapter, R.id.onedtWeek, weekTitle(monday()));
		assertEquals("Keep it up this week", ((TextView) week.findViewById(R.id.tvcomtForWeek)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	private static Home signedInHome(String email) {
		AppRun.signedIn(email);
		Home home = AppRun.home();
		// Syncs once right after sign-in, before the caller adds any entries.
		sync(home);
		return home;
	}

	private static void sync(Activity activity) {
		// PostDataToServer starts the exchange, and waitForSync holds the test until it has ended.
		new SendDataToServer(activity).PostDataToServer();
		AppRun.waitForSync();
	}

	private static Database open(Activity activity) {
		Database db = new Database(activity);
		db.OpenDatabase();
		return db;
	}

	/** A meal stored as AddMeal stores it, with Calories, Carbs and Protein (-1: not entered). */
	private static void addMeal(Database db, Activity activity, String when, String title, int calories, int carbs, int protein) {
		// The meal and its track values share one timestamp, and the new meal's row id links the
		// values to it. VARS and values match by index, so the calories go to variable 1.
		long id = db.AddTempMealTable(activity, 0, title, "", when, when, when, "0", "", "", 0, 0);
		int[] values = { calories, carbs, protein };
		boolean[] entered = { calories >= 0, carbs >= 0, protein >= 0 };
		db.AddTrackValues(activity, 0, id, VARS, when, when, 0, values, entered);
	}

	private static Jrnl_Default openJournal(Home home) {
		home.findViewById(R.id.imageButtonJournal).performClick();
		return AppRun.next(home, Jrnl_Default.class);
	}

	private static Jrnl_Day openDayView(Jrnl_Default journal) {
		journal.findViewById(R.id.imgDayVw).performClick();
		return AppRun.next(journal, Jrnl_Day.class);
	}

	/** The pager page whose title view shows title, once its load has ended. */
	private static View page(Activity screen, int pagerId, int titleId, String title) {
		ViewPager pager = (ViewPager) screen.findViewById(pagerId);
		// Only the pages the pager has created are searched, and if several match, the last one
		// wins. The progress bar is found under whichever of the two ids the page has, and its
		// turning GONE marks the end of the load.
		View found = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((TextView) pager.getChildAt(i).findViewById(titleId)).getText().toString().equals(title))
				found = pager.getChildAt(i);
		if (found == null)
			throw new AssertionError("no page " + title);
		View progress = found.findViewById(found.findViewById(R.id.myprogressbarVw) != null ? R.id.myprogressbarVw : R.id.myprogressbar);
		AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
		return found;
	}

	/** Journal rows as "type title[ value]" (measurement rows carry their value). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items that are not MyData are skipped. Type 7 rows use mldesc as their text, and
			// types 2, 5 and 8 append mldesc after the title, as in "2 WEIGHT 70.5".
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MyData) {
				MyData row = (MyData) item;
				boolean measure = row.type == 2 || row.type == 5 || row.type == 8;
				rows.add(row.type + " " + (row.type == 7 ? row.mldesc : row.mltitle) + (measure ? " " + row.mldesc : ""));
			}
		}
		return rows;
	}

	/** Runs the main looper with its clock, so the screen is laid out again, until cond holds. */
	private static void frames(java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor moves the looper clock 50 ms ahead so that delayed posts run, and the short
			// sleep gives background threads time. The loop fails after 30 seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void assertBar(View row, String title, String value, int background, int goalVisibility) {
		assertEquals(title, ((TextView) row.findViewById(R.id.tvtrkTitle)).getText().toString());
		TextView bar = (TextView) row.findViewById(R.id.ettrkVal);
		assertEquals(value, bar.getText().toString());
		// A background of 0 skips the strip check, for bars whose colour is not asserted.
		if (background != 0)
			assertEquals(background, shadowOf(bar.getBackground()).getCreatedFromResId());
		assertEquals(goalVisibility, row.findViewById(R.id.ettrkGoal).getVisibility());
	}

	/** One week row: meals, exercises, rating, weight (null: button hidden). */
	private static void assertDay(View row, String meals, String exercises, String rating, String weight) {
		int[] ids = { R.id.btnwkml, R.id.btnwkexc, R.id.ratingBarIndicator, R.id.btnwkwt };
		String[] expected = { meals, exercises, rating, weight };
		for (int i = 0; i < ids.length; i++) {
			TextView button = (TextView) row.findViewById(ids[i]);
			// A null expectation checks only that the button is hidden; no text is compared.
			assertEquals(expected[i] == null ? View.GONE : View.VISIBLE, button.getVisibility());
			if (expected[i] != null)
				assertEquals(expected[i], button.getText().toString());
		}
	}

	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<>();
		// Every child of the row is cast to TextView, so a row holding any other kind of view
		// fails here.
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
			texts.add(((TextView) ((ViewGroup) row).getChildAt(i)).getText().toString());
		return texts;
	}

	private static void writeDayNote(Home home, String date, String content) {
		ViewNotes notes = Robolectric.buildActivity(ViewNotes.class, new Intent(home, ViewNotes.class)
				.putExtra("DtforNoteView", date).putExtra("FromClass", "Jrnl_Day")).setup().get();
		// The page title is the date converted from yyyy-MM-dd to dd.MM.yyyy. Even offline, saving
		// finishes the screen at once.
		View page = page(notes, R.id.pagerAdapterVw, R.id.textViewTimeStamp, convert(date, "yyyy-MM-dd", "dd.MM.yyyy"));
		((TextView) page.findViewById(R.id.editTextnote)).setText(content);
		notes.findViewById(R.id.btnSavenote).performClick();
		assertTrue(notes.isFinishing());
	}

	private static String dayNote(Activity activity, String date, int user) {
		try {
			// Returns the first stored day note for this date and user. When there is none, next()
			// throws, and checked failures are wrapped so callers need no throws clause.
			return new SqliteCommentDAO(new Database(activity)).fetchDayNote(date, user).iterator().next().getContent();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The user's notes on the stand-in as "type date content", sorted. */
	private static List<String> sentNotes(int user) {
		List<String> notes = new ArrayList<>();
		// Sorted, so the comparison does not depend on the order in which the uploads reached the
		// server.
		for (Map<String, Object> c : AppRun.server().records("comment", user))
			notes.add(c.get("commentable_type") + " " + c.get("target_date") + " " + c.get("content"));
		Collections.sort(notes);
		return notes;
	}

	private static int serverId(String kind, int user) {
		// Takes the first record of that kind, which is the only one in the tests that call this.
		return ((Number) AppRun.server().records(kind, user).get(0).get("id")).intValue();
	}

	/** Local time offset days from today, as the app stores entry dates. */
	private static String at(int offset, String time) {
		// For example, at(-1, "07:00") gives yesterday as yyyy-MM-dd followed by T07:00:00.
		return day(offset, "yyyy-MM-dd") + "T" + time + ":00";
	}

	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return DateConverter.convertDateToString(c.getTime(), pattern);
	}

	/** Monday of this week. */
	private static Calendar monday() {
		Calendar c = Calendar.getInstance();
		// Steps back one day at a time to the nearest Monday, today itself if it is a Monday,
		// whatever the locale's first day of the week.
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			c.add(Calendar.DATE, -1);
		return c;
	}

	private static String dayOf(Calendar monday, int plus) {
		return dayOf(monday, plus, "yyyy-MM-dd");
	}

	private static String dayOf(Calendar monday, int plus, String pattern) {
		// Cloned, so the caller's Monday is not moved by add.
		Calendar c = (Calendar) monday.clone();
		c.add(Calendar.DATE, plus);
		return DateConverter.convertDateToString(c.getTime(), pattern);
	}

	/** The week's title as the week view and the weekly note show it: "07-13.12.2026". */
	private static String weekTitle(Calendar monday) {
		return dayOf(monday, 0, "dd") + "-" + dayOf(monday, 6, "dd.MM.yyyy");
	}

	private static String convert(String date, String from, String to) {
		try {
			return DateConverter.convert(date, from, to);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
