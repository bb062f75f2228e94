/*
 * Robolectric tests of the Profile screen and its EditProfile editor. Each test builds a signed-in
 * account whose height, activity level and weight are written straight to the server over its REST
 * API. It then presses Home's sync button so the app pulls them before the screens are opened
 * through AppRun.next. The tests read the shown views, drive the edit form, the height wheel and
 * the birth-date picker, and check the saved values both on the server and in the local Database.
 * drag moves a WheelView by touch events only, one pixel per event.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wheel.widget.WheelView;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Runs before every test, so each one starts from AppRun.fresh() and builds its own account.
	 */
	@Before
	public void setUp() {
		AppRun.fresh();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * The path is appended after the api/v2/ prefix on localhost, at the port of AppRun.server(),
	 * so every call reaches the server the app itself syncs with.
	 */
	private static String api(String path) {
		return "https://localhost:" + AppRun.server().getPort() + "/api/v2/" + path;
	}

	/** Drags the wheel a pixel at a time, as a finger does, until it shows the item. */
	private static void drag(WheelView wheel, int item) {
		// Every event is stamped with the same time t, so the wheel moves only by the change in y.
		long t = SystemClock.uptimeMillis();
		// The finger starts at y 1000. dy is +1 when the target index is lower than the current
		// item and -1 otherwise, so each move steps the wheel towards the target.
		float y = 1000, dy = item < wheel.getCurrentItem() ? 1 : -1;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Stops as soon as the wheel reports the target item, or after 10000 moves so a wheel that
		// never gets there cannot loop forever; the caller's assertion then shows the miss.
		for (int i = 0; i < 10000 && wheel.getCurrentItem() != item; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y += dy, 0));
		// The up event ends the gesture where the last move left the finger.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Signed in, profile and a weight set on the server (as on the web site), then synced from Home. */
	private static Home syncedHome(String email) throws Exception {
		// The session token is read after signedIn, so the REST calls below act as this user.
		int id = AppRun.signedIn(email);
		String token = PreferenceData.getAuthenticationToken(AppRun.app());
		// Height 180 and activity profile 3 are written to the user record directly, so the app
		// can only learn them from the sync.
		new RestClient(api("users/" + id + ".json")).updateDataToServer(new JSONObject()
				.put("authentication_token", token).put("user", new JSONObject().put("height", 180).put("activity_profile", 3)));
		// One weight of 80 is posted, and it is the value the profile shows as the weight.
		new RestClient(api("weights.json")).postDataToServer(new JSONObject()
				.put("authentication_token", token).put("weight", new JSONObject().put("amount", 80).put("date", "2024-01-01")));
		Home home = AppRun.home();
		// The sync pulls the server-side values into the app before Profile opens, and waitForSync
		// blocks until it ends.
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		return home;
	}

	@Test
	public void profileShowsUserAndExpert() throws Exception {
		Home home = syncedHome("j11-profile@test.example");
		home.findViewById(R.id.imgprofile).performClick();
		Profile profile = AppRun.next(home, Profile.class);
		assertEquals("Test User", text(profile.findViewById(R.id.textViewFirstNameAndLastName)));
		assertEquals("j11-profile@test.example", text(profile.findViewById(R.id.textViewEmail)));
		// In the default units the server's 180 is shown unchanged, followed by cm.
		assertEquals("180 cm", text(profile.findViewById(R.id.textViewHeight)));
		assertEquals("80 kg", text(profile.findViewById(R.id.textViewWeight)));
		// Activity profile 3 must show as the modact string.
		assertEquals(profile.getString(R.string.modact), text(profile.findViewById(R.id.textViewActivityLevel)));
		assertEquals("Anna Berg", text(profile.findViewById(R.id.textViewExpertFirstNameLastName)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.llexpertinfo).getVisibility());

		// The pounds setting only reaches screens opened afterwards, so Profile is opened again
		// from Home.
		PreferenceData.setMeasurementType(profile, profile.getString(R.string.weight_pounds));
		home.findViewById(R.id.imgprofile).performClick();
		profile = AppRun.next(home, Profile.class);
		// 180 cm is 70.87 in, which rounds to 71 in, that is 5 ft 11 in; 80 kg is 176.37 lb, shown
		// as 176 lbs.
		assertEquals("5 ft 11 in", text(profile.findViewById(R.id.textViewHeight)));
		assertEquals("176 lbs", text(profile.findViewById(R.id.textViewWeight)));
	}

	@Test
	public void editProfile() throws Exception {
		Home home = syncedHome("j11-edit@test.example");
		home.findViewById(R.id.imgprofile).performClick();
		Profile profile = AppRun.next(home, Profile.class);
		profile.findViewById(R.id.btneditprofile).performClick();
		EditProfile edit = AppRun.next(profile, EditProfile.class);
		// The height field text carries a trailing space after the number, and the assertions
		// match it exactly.
		assertEquals("180 ", text(edit.findViewById(R.id.tvMnHtsel)));

		((EditText) edit.findViewById(R.id.edtfname)).setText("Jane");
		edit.findViewById(R.id.tvMnHtsel).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The wheel's items count from 150 cm, so 175 cm is item 175 - 150 = 25.
		drag((WheelView) picker.findViewById(R.id.passw_1), 175 - 150);
		picker.findViewById(R.id.btnok).performClick();
		assertEquals("175 ", text(edit.findViewById(R.id.tvMnHtsel)));

		edit.findViewById(R.id.buttonSavProf).performClick();
		// Saving runs in the background: the test waits for the success toast, after which the
		// editor must have finished itself.
		AppRun.waitFor(() -> edit.getString(R.string.updt_prof_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(edit.isFinishing());

		// The account is read back from the server with the token, to prove the edits were
		// uploaded and not only stored locally.
		RestClient client = new RestClient(api("users.json"));
		client.addParam("authentication_token", PreferenceData.getAuthenticationToken(edit));
		client.execute(RequestMethod.GET);
		JSONObject user = new JSONObject(client.getResponse()).getJSONObject("user");
		assertEquals("Jane", user.getString("first_name"));
		assertEquals(175, user.getInt("height"));
		// A sex that was never chosen must come back from the server as an empty string.
		assertEquals("", user.getString("sex"));

		// The same edits must also be in the local user row, which is found by the stored user id.
		Database db = new Database(edit);
		db.OpenDatabase();
		Cursor c = db.getUserDetails(PreferenceData.getUserId(edit));
		c.moveToFirst();
		assertEquals("Jane", c.getString(c.getColumnIndex("first_name")));
		assertEquals(175, c.getInt(c.getColumnIndex("height")));
		c.close();
		db.closeDatabase();
	}

	@Test
	public void editProfileRefusesBlankEmailAndFutureBirthDate() throws Exception {
		Home home = syncedHome("j11-refuse@test.example");
		home.findViewById(R.id.imgprofile).performClick();
		Profile profile = AppRun.next(home, Profile.class);
		profile.findViewById(R.id.btneditprofile).performClick();
		EditProfile edit = AppRun.next(profile, EditProfile.class);

		((EditText) edit.findViewById(R.id.edtmail)).setText(" ");
		// A single space counts as a blank e-mail, so the save is refused with the blank-email
		// toast.
		edit.findViewById(R.id.buttonSavProf).performClick();
		assertEquals(edit.getString(R.string.ui_email_blank_error), ShadowToast.getTextOfLatestToast());

		// The shown birth date is kept so the test can prove that a refused date leaves it
		// unchanged.
		String shown = text(edit.findViewById(R.id.spinnerBirthYear));
		edit.findViewById(R.id.spinnerBirthYear).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Tomorrow, taken from the current clock, is always a future date.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 1);
		picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The error dialog is shown through the main looper, so the looper is idled before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.ui_future_date_error), text(error.findViewById(R.id.confirmBody)));
		// After the refusal the field still shows the old date.
		assertEquals(shown, text(edit.findViewById(R.id.spinnerBirthYear)));
	}
}
