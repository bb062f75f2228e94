/*
 * Robolectric tests that drive the tracking screens the way a user would: they open the day editor
 * from Home, type into the value dialog, and check three things. These are the page labels,
 * today's weight row in SQLite, the target preferences, and what the server received.
 * trackingAfterSync and kilogramUserTracking reach TrackingEdit, todaysPage finds today's pager
 * page, and enter fills the latest dialog and presses OK. storedWeight and shownChart read the
 * results back. setUp calls AppRun.fresh before each test, and each test sets its own measurement
 * type and limit before it opens Home.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.model.Weight;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	@Test
	public void tracksADaysWeightSleepAndSteps() throws Exception {
		// The returned id is needed later, because both the local weight query and the server
		// records are keyed by it.
		int userId = AppRun.signedIn("tracker@example.com");
		TrackingEdit edit = trackingAfterSync();
		View page = todaysPage(edit);
		// Each entry is followed by waitForSync so its record reaches the server before the next
		// entry; only() below then demands exactly one record per kind.
		enter(page.findViewById(R.id.buttonWeight), "72");
		AppRun.waitForSync();
		// Sleep and steps are opened through their row views here, but their values are read back
		// from buttonSleep and buttonStep.
		enter(page.findViewById(R.id.lledtslrow), "7.5");
		AppRun.waitForSync();
		enter(page.findViewById(R.id.lledtstrow), "8000");
		AppRun.waitForSync();

		// Whole numbers typed on the day page come back without a decimal part ("72" gives "72
		// kg"), unlike the target screen, which shows "65.0 kg".
		assertEquals("72 kg", text(page, R.id.buttonWeight));
		assertEquals("7.5 hrs", text(page, R.id.buttonSleep));
		assertEquals("8000 steps", text(page, R.id.buttonStep));
		assertEquals(72.0, storedWeight(edit, userId), 0.001);
		// The amount may arrive as Integer or Double, so it is read through Number before
		// comparing.
		assertEquals(72.0, ((Number) only(AppRun.server().records("weight", userId)).get("amount")).doubleValue(), 0.001);
		assertEquals(7.5, ((Number) only(AppRun.server().records("sleep", userId)).get("amount")).doubleValue(), 0.001);
		assertEquals(8000, ((Number) only(AppRun.server().records("step", userId)).get("amount")).intValue());
	}

	@Test
	public void graphsShowTheChosenRangeWithTheTargetLine() throws Exception {
		// Setting a target weight is what gives the chart a second series, which shownChart
		// reports as "target line".
		PreferenceData.setMeasurementType(AppRun.app(), "kg");
		PreferenceData.setTargetWeight(AppRun.app(), 70);
		Home home = AppRun.home();
		Database db = new Database(home);
		db.OpenDatabase();
		// Weights are written straight into the database at 0, 3, 20 and 60 days ago, so each
		// range button takes in one more point: week [71, 72], month adds 74, three months adds
		// 76. The points are listed oldest first.
		int[] daysAgo = { 0, 3, 20, 60 };
		double[] kg = { 72, 71, 74, 76 };
		for (int i = 0; i < daysAgo.length; i++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -daysAgo[i]);
			// The same GMT-format timestamp is passed for all three date arguments of
			// AddTempWeightTable.
			String at = new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT).format(day.getTime());
			db.AddTempWeightTable(home, at, at, kg[i], "mobile", at, 0, 0);
		}
		db.closeDatabase();
		home.findViewById(R.id.imageButtonTracking).performClick();
		TrackingEdit edit = AppRun.next(home, TrackingEdit.class);
		edit.findViewById(R.id.buttonGraph).performClick();
		Tracking tracking = AppRun.next(edit, Tracking.class);

		// The default range is a week, so only the entries from 3 days ago and today appear.
		assertEquals("[71.0, 72.0] target line", shownChart(tracking));
		tracking.findViewById(R.id.buttonMonthGraph).performClick();
		assertEquals("[74.0, 71.0, 72.0] target line", shownChart(tracking));
		tracking.findViewById(R.id.buttonThreeMonthGraph).performClick();
		assertEquals("[76.0, 74.0, 71.0, 72.0] target line", shownChart(tracking));
		tracking.findViewById(R.id.imgBtnSleep).performClick();
		// With no sleep data the chart area holds the no-data message view instead of a
		// GraphicalView.
		assertEquals(AppRun.app().getString(R.string.ui_no_sleep_graph_data), shownChart(tracking));
	}

	@Test
	public void targetsAreStoredAndSent() throws Exception {
		AppRun.signedIn("target@example.com");
		TrackingEdit edit = trackingAfterSync();
		edit.findViewById(R.id.buttonTarget).performClick();
		Target target = AppRun.next(edit, Target.class);
		enter(target.findViewById(R.id.buttonWeight), "65");
		enter(target.findViewById(R.id.lltgtslrow), "8");
		enter(target.findViewById(R.id.buttonStep), "10000");

		// Target is an activity, so its labels are found under its decor view, because text()
		// takes a View.
		View screen = target.getWindow().getDecorView();
		assertEquals("65.0 kg", text(screen, R.id.buttonWeight));
		assertEquals("8.0 hrs", text(screen, R.id.buttonSleep));
		assertEquals("10000 steps", text(screen, R.id.buttonStep));
		assertEquals(65.0, PreferenceData.getTargetWeight(target), 0.001);
		assertEquals(8.0, PreferenceData.getTargetSleep(target), 0.001);
		assertEquals(10000, PreferenceData.getTargetSteps(target));
		// The targets reach the server asynchronously, so the test polls. Each serverUser() call
		// makes a fresh GET, and the loop ends only when all three values match.
		AppRun.waitFor(() -> serverUser().optDouble("target_weight") == 65
				&& serverUser().optDouble("target_sleep") == 8 && serverUser().optInt("target_steps") == 10000);
	}

	/** The tracking editor opened from Home for a kilogram user. */
	private static TrackingEdit kilogramUserTracking() {
		// The user details of a kilogram user, as a sync stores them.
		PreferenceData.setMeasurementType(AppRun.app(), "kg");
		// The weight cap comes from this limit: typing 301 is refused with "at most 300".
		PreferenceData.setMaxLimit(AppRun.app(), "300");
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonTracking).performClick();
		TrackingEdit edit = AppRun.next(home, TrackingEdit.class);
		return edit;
	}

	@Test
	public void refusesBlankNonNumericAndTooLargeValues() throws Exception {
		TrackingEdit edit = kilogramUserTracking();
		View page = todaysPage(edit);
		// Each row holds an opener id, the text typed and the toast expected. The weight limit
		// follows the preference, while sleep and step limits appear here as 24 and 100000.
		Object[][] refused = {
				{ R.id.buttonWeight, "", "Please enter a value." },
				{ R.id.buttonSleep, ".", "Please enter a number." },
				{ R.id.buttonWeight, "301", "Please enter a weight above 0 and at most 300" },
				{ R.id.buttonSleep, "24.1", "Please enter sleep hours above 0 and at most 24" },
				{ R.id.buttonStep, "100001", "Please enter steps above 0 and at most 100000" } };
		// A refused value leaves the dialog showing, so it is cancelled before the next case opens
		// a new one.
		for (Object[] r : refused) {
			Dialog d = enter(page.findViewById((Integer) r[0]), (String) r[1]);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
			d.findViewById(R.id.cancel_button).performClick();
		}
		// Nothing was saved: the label still reads "0 kg", and user 0 has no weight row, so
		// storedWeight gives -1.
		assertEquals("0 kg", text(page, R.id.buttonWeight));
		assertEquals(-1.0, storedWeight(edit, 0), 0);
	}

	@Test
	public void weightIsTypedWithADecimalPoint() throws Exception {
		TrackingEdit edit = kilogramUserTracking();
		todaysPage(edit).findViewById(R.id.buttonWeight).performClick();
		// The input is typed with key events rather than setText, so the test shows the field
		// accepts the period key.
		Dialog d = ShadowDialog.getLatestDialog();
		EditText input = (EditText) d.findViewById(R.id.editTextInput);
		input.setText("");
		// The keys 7, 2, period and 5 must produce "72.5".
		for (int key : new int[] { KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5 })
			input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		assertEquals("72.5", input.getText().toString());
		d.findViewById(R.id.ok_button).performClick();
		assertEquals(72.5, storedWeight(edit, 0), 0.001);
	}

	@Test
	public void poundsAreStoredAsKilograms() throws Exception {
		// The user details of a pound user, as a sync stores them.
		PreferenceData.setMeasurementType(AppRun.app(), "lbs");
		// 660 is the pound limit, so the entry of 400 is accepted.
		PreferenceData.setMaxLimit(AppRun.app(), "660");
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonTracking).performClick();
		TrackingEdit edit = AppRun.next(home, TrackingEdit.class);
		View page = todaysPage(edit);
		enter(page.findViewById(R.id.buttonWeight), "400");
		assertEquals("400 lbs", text(page, R.id.buttonWeight));
		// The label keeps the typed pounds, but the row stores kilograms: 400 / 2.20462 is about
		// 181.437.
		assertEquals(400 / 2.20462, storedWeight(edit, 0), 0.001);

		edit.findViewById(R.id.buttonTarget).performClick();
		Target target = AppRun.next(edit, Target.class);
		enter(target.findViewById(R.id.buttonWeight), "150");
		assertEquals("150 lbs", text(target.getWindow().getDecorView(), R.id.buttonWeight));
		// 150 / 2.20462 is about 68.04, yet the assertion allows only 0.001, so the stored target
		// is the whole number 68.
		assertEquals(68.0, PreferenceData.getTargetWeight(target), 0.001);
	}

	/** Home, a sync that brings the user's details, then the tracking button. */
	private static TrackingEdit trackingAfterSync() {
		Home home = AppRun.home();
		// The editor opens only after the sync ends, so it reads the user details the sync stored.
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		home.findViewById(R.id.imageButtonTracking).performClick();
		return AppRun.next(home, TrackingEdit.class);
	}

	private static View todaysPage(TrackingEdit edit) {
		// Pager pages are tagged with their date as dd.MM.yyyy. The tagged view's parent holds the
		// buttons, and findViewWithTag gives null if today's page is not built, which throws here.
		String today = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY).format(new Date());
		return (View) edit.findViewById(R.id.pagerAdapter).findViewWithTag(today).getParent();
	}

	/** Opens the value dialog with opener, types value and presses OK; returns the dialog. */
	private static Dialog enter(View opener, String value) {
		opener.performClick();
		// This relies on the click showing its dialog synchronously, so the latest dialog is the
		// one just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextInput)).setText(value);
		d.findViewById(R.id.ok_button).performClick();
		AppRun.waitFor(() -> true);
		// The dialog is returned so callers can check it stays open after a refused value.
		return d;
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** Today's stored weight, or -1 when none. */
	private static double storedWeight(TrackingEdit edit, int userId) throws Exception {
		// Stored dates use yyyy-MM-dd, not the dot format of the pager tags.
		String today = new SimpleDateFormat(ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD).format(new Date());
		// Only the first row returned is used; with no rows the loop falls through to -1.
		for (Weight w : new SqliteWeightDAO(new Database(edit)).fetchOneDateWeightData(userId, today))
			return w.getValue();
		return -1;
	}

	private static Map<String, Object> only(List<Map<String, Object>> records) {
		// Fails the test on zero records, and also on duplicates, such as a value sent twice.
		assertEquals(1, records.size());
		return records.get(0);
	}

	/** The signed-in user's details on the stand-in. */
	private static JSONObject serverUser() {
		try {
			// The client is pointed at the local server's port, with the token saved at sign-in.
			RestClient client = new RestClient("https://localhost:" + AppRun.server().getPort() + "/api/v2/users");
			client.addParam("authentication_token", PreferenceData.getAuthenticationToken(AppRun.app()));
			client.execute(RequestMethod.GET);
			return new JSONObject(client.getResponse()).getJSONObject("user");
		} catch (Exception e) {
			// Checked exceptions are wrapped so this can run inside the waitFor lambda.
			throw new RuntimeException(e);
		}
	}

	/** The chart's data points and whether it has the target line, or the no-data message. */
	private static String shownChart(Tracking tracking) throws Exception {
		// The chart container's first child is either the chart or a layout holding
		// textViewErrorMessage.
		View shown = ((ViewGroup) tracking.findViewById(R.id.linearChartView)).getChildAt(0);
		if (!(shown instanceof GraphicalView))
			return text(shown, R.id.textViewErrorMessage);
		// The view's dataset field is read by reflection to get the plotted values.
		Field f = GraphicalView.class.getDeclaredField("dataset");
		f.setAccessible(true);
		XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) f.get(shown);
		List<Double> points = new ArrayList<Double>();
		// Series 0 holds the weights; any further series counts as the target line, so 71 and 72
		// give "[71.0, 72.0] target line".
		for (int i = 0; i < data.getSeriesAt(0).getItemCount(); i++)
			points.add(data.getSeriesAt(0).getY(i));
		return points + (data.getSeriesCount() > 1 ? " target line" : "");
	}
}
