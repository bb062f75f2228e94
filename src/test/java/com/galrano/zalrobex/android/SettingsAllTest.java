/*
 * Robolectric tests that open SettingsAll from Home and follow each of its buttons to the screen,
 * dialog or server call it leads to. setUp signs in a fresh account, and the tests compare against
 * its e-mail and user id. Most tests press Sync now first, so the hub shows data filled from the
 * server. Server-side results are read back through RestClient with the session token, via
 * serverUser or the records AppRun.server() keeps. Local results are read through the SQLite DAOs.
 * browse calls an InAppBrowser's WebViewClient callbacks by hand with a redirect address, in place
 * of a real page load.
 */
package com.galrano.zalrobex.android;

import static com.galrano.zalrobex.android.AccountTest.dialogText;
import static com.galrano.zalrobex.android.AccountTest.str;
import static com.galrano.zalrobex.android.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.model.Exercise;
import com.zalrobex.model.TVariable;
import com.zalrobex.utility.InAppBrowser;
import com.zalrobex.utility.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings hub (SettingsAll) and the jobs its buttons start; the older SyncSignout screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAllTest {

	/**
	 * A new address from AccountTest.newEmail for every test; the hub must show it as the
	 * signed-in user.
	 */
	private String email;
	/**
	 * The account's id, used to find its rows on the server and in the local database.
	 */
	private int userId;

	@Before
	public void setUp() {
		AppRun.fresh();
		email = AccountTest.newEmail("user");
		// signedIn returns the user id and leaves a session token in preferences, which token()
		// and serverUser read.
		userId = AppRun.signedIn(email);
	}

	/** SettingsAll from Home's settings button. */
	private static SettingsAll settings() {
		// Reaches the hub through Home's settings button, as a user does, rather than starting
		// SettingsAll directly.
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSetting).performClick();
		return AppRun.next(home, SettingsAll.class);
	}

	/** SettingsAll from Home, after a sync from its Sync button. */
	private static SettingsAll settingsSynced() {
		SettingsAll settings = settings();
		// Presses the hub's own Sync now and blocks until the sync ends, so the goal rows and the
		// linked e-mails are filled from the server.
		settings.findViewById(R.id.buttonSyncNow).performClick();
		AppRun.waitForSync();
		return settings;
	}

	private static List<View> goalRows(SettingsAll settings) {
		// The track list holds other children too. Only children with the id goaltrackrow are goal
		// rows, kept in screen order so that index 0 is the first goal.
		ViewGroup ll = (ViewGroup) settings.findViewById(R.id.llAvailTrks);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < ll.getChildCount(); i++)
			if (ll.getChildAt(i).getId() == R.id.goaltrackrow)
				rows.add(ll.getChildAt(i));
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(SettingsAll a, int id) {
		// Looks the view up from the window's decor view rather than from a single layout.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The stand-in's account as the server sends it to the app. */
	private JSONObject serverUser() throws Exception {
		// The token travels in the query string; once the session has ended the same request
		// answers 401, as the sign-out test checks.
		RestClient client = new RestClient(Urls.GET_USER_DETAILS + "?authentication_token="
				+ PreferenceData.getAuthenticationToken(AppRun.app()));
		client.execute(RequestMethod.GET);
		return new JSONObject(client.getResponse()).getJSONObject("user");
	}

	/** Clicks a connect/disconnect button and lets the sign-in service stand-in end on its redirect. */
	private WebView browse(SettingsAll settings, int button, String redirect) {
		settings.findViewById(button).performClick();
		// The button must have opened an InAppBrowser as the newest dialog, or the cast fails.
		InAppBrowser browser = (InAppBrowser) ShadowDialog.getLatestDialog();
		WebView web = browser.webView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calls the start and then the end of loading the redirect address on the browser's
		// WebViewClient, the order a loading WebView reports them in; the app's connect or
		// disconnect handling reacts to these callbacks.
		client.onPageStarted(web, redirect, null);
		client.onPageFinished(web, redirect);
		// The browser dialog closing marks the end of the flow, and waiting for it keeps later
		// assertions from running early.
		AppRun.waitFor(() -> !browser.isShowing());
		return web;
	}

	@Test
	public void hubShowsTheAccountAndReachesItsScreens() {
		SettingsAll settings = settingsSynced();
		assertEquals(email, text(settings, R.id.textViewLoggedInUser));
		assertTrue(text(settings, R.id.textViewLastSyncTime).length() > 1);
		List<View> rows = goalRows(settings);
		// There are six goal rows. The first is Calories with a daily goal of 2000 kcal, and the
		// sixth shows Off because its tracking is not active.
		assertEquals(6, rows.size());
		assertEquals("Calories", text(rows.get(0), R.id.tvGoalTitle));
		assertEquals("2000 kcal/" + str(R.string.string_day), text(rows.get(0), R.id.tvGoalDesc));
		assertEquals(str(R.string.string_off), text(rows.get(5), R.id.tvGoalDesc));

		rows.get(0).performClick();
		// The row starts OptionsDataTracking. Its extras carry the track id as text and the active
		// ids in a list's string form, here ids 1 to 3.
		Intent options = shadowOf(settings).getNextStartedActivity();
		assertEquals(OptionsDataTracking.class.getName(), options.getComponent().getClassName());
		assertEquals("1", options.getStringExtra("trackId"));
		assertEquals("[1, 2, 3]", options.getStringExtra("trackActives"));
		// The help and home buttons must each open their own screen.
		settings.findViewById(R.id.btnhelpme).performClick();
		AppRun.next(settings, HelpMail.class);
		settings.findViewById(R.id.imageButtonHome).performClick();
		AppRun.next(settings, Home.class);
	}

	private String token() {
		return PreferenceData.getAuthenticationToken(AppRun.app());
	}

	@Test
	public void signOutDeletesTheSessionAndOpensSignin() throws Exception {
		SettingsAll settings = settingsSynced();
		// The token is kept before sign-out so the test can show afterwards that the server no
		// longer accepts it.
		String token = token();
		settings.findViewById(R.id.buttonSignOut).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Sign-out asks for confirmation first.
		assertEquals(str(R.string.ui_logout_confirmation), dialogText());
		confirm.findViewById(R.id.ok_button).performClick();
		// The success dialog appears only after the server call ends, hence the wait.
		AppRun.waitFor(() -> str(R.string.ui_success_signout).equals(dialogText()));

		// The local token is cleared to an empty string, and the old token now gets 401 from the
		// server.
		assertEquals("", token());
		RestClient client = new RestClient(Urls.GET_USER_DETAILS + "?authentication_token=" + token);
		client.execute(RequestMethod.GET);
		assertEquals(401, client.getResponseCode());
		// Dismissing the success dialog opens Signin and finishes the hub.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AppRun.next(settings, Signin.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void servicesConnectAndDisconnect() throws Exception {
		SettingsAll settings = settingsSynced();
		// The four arrays are parallel: entry i of each one belongs to services[i].
		String[] services = { "facebook", "fitbit", "runkeeper" };
		int[] connect = { R.id.btnfbconnect, R.id.btnfitbitcnct, R.id.btnrkconnect };
		int[] disconnect = { R.id.btnfbdisconnect, R.id.btnfitbitdisconnect, R.id.btnrkdisconnect };
		int[] address = { R.id.tvSocialAddr, R.id.tvfitbitAddr, R.id.tvRkAddr };
		for (int i = 0; i < services.length; i++) {
			// The server sets up the link for the given address and returns the redirect address
			// the sign-in flow ends on.
			String redirect = AppRun.server().authenticate(services[i], "me@" + services[i] + ".test", token());
			WebView web = browse(settings, connect[i], redirect);
			// The WebView may tell the end of the callback page once more.
			shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
			// After connecting, the disconnect button replaces the connect button, and the address
			// line reads Connected until the linked e-mail arrives.
			assertEquals(View.VISIBLE, settings.findViewById(disconnect[i]).getVisibility());
			assertEquals(View.GONE, settings.findViewById(connect[i]).getVisibility());
			assertEquals("Connected", text(settings, address[i]));
		}
		// The server holds one authentication per service, three in all, and any link makes the
		// retrieve-activities button visible.
		assertEquals(3, serverUser().getJSONArray("authentications").length());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btnRetrieveAct).getVisibility());
		// The next sync brings the linked e-mails.
		settings.findViewById(R.id.buttonSyncNow).performClick();
		AppRun.waitForSync();
		// After the sync, each address line shows the e-mail that was given to authenticate.
		for (int i = 0; i < services.length; i++)
			assertEquals("me@" + services[i] + ".test", text(settings, address[i]));
		for (int i = 0; i < services.length; i++) {
			// Disconnecting runs the same browser flow with the redirect the server returns for
			// the removal.
			browse(settings, disconnect[i], AppRun.server().disconnect(services[i], token()));
			assertEquals("Your " + services[i] + " account is disconnected", dialogText());
			assertEquals(View.VISIBLE, settings.findViewById(connect[i]).getVisibility());
			// The address line is hidden again once its service is disconnected.
			assertEquals(View.GONE, settings.findViewById(address[i]).getVisibility());
		}
		assertEquals(0, serverUser().getJSONArray("authentications").length());
		// With no authentications left, the retrieve button is hidden again.
		assertEquals(View.GONE, settings.findViewById(R.id.btnRetrieveAct).getVisibility());
	}

	@Test
	public void retrievedActivitiesAreStoredAndCounted() throws Exception {
		SettingsAll settings = settingsSynced();
		// One linked service is enough to show the retrieve button.
		browse(settings, R.id.btnfitbitcnct, AppRun.server().authenticate("fitbit", "me@fitbit.test", token()));
		// Two activities now wait on the server for this user.
		AppRun.server().addActivity(userId, "fitbit", "Morning run", "Running", "2024-05-01T07:00:00");
		AppRun.server().addActivity(userId, "fitbit", "Evening walk", "Walking", "2024-05-01T19:00:00");
		settings.findViewById(R.id.btnRetrieveAct).performClick();
		// The result dialog starts with the number of activities fetched, here 2.
		AppRun.waitFor(() -> ("2 " + str(R.string.msg_ft_retrieved)).equals(dialogText()));
		List<String> titles = new ArrayList<String>();
		// Both activities must be stored locally as exercises of this user.
		for (Exercise e : new SqliteExerciseDAO(new Database(settings)).fetchAllExercise(userId))
			titles.add(e.getTitle());
		assertTrue(titles.contains("Morning run"));
		assertTrue(titles.contains("Evening walk"));
	}

	@Test
	public void trackingOptionsAreSentAndStored() throws Exception {
		SettingsAll settings = settingsSynced();
		// Row 1 holds track id 2. Its goal starts at 250 and its toggle is on.
		goalRows(settings).get(1).performClick();
		OptionsDataTracking options = AppRun.next(settings, OptionsDataTracking.class);
		ToggleButton toggle = (ToggleButton) options.findViewById(R.id.toggleButtonTrk);
		assertTrue(toggle.isChecked());
		// tapping the goal and leaving it untouched, or with a lone decimal point, keeps the goal
		EditText goal = (EditText) options.findViewById(R.id.trackgoalValue);
		// Focusing and leaving the goal without typing must keep 250.
		goal.requestFocus();
		goal.clearFocus();
		assertEquals("250", goal.getText().toString());
		goal.requestFocus();
		// A lone decimal point is no number, so leaving the field puts 250 back.
		goal.setText(".");
		goal.clearFocus();
		assertEquals("250", goal.getText().toString());
		// A real value of 180 is typed and saved, and the options screen finishes after the server
		// answers.
		type(options, R.id.trackgoalValue, "180");
		options.findViewById(R.id.btnSavTrackOpt).performClick();
		AppRun.waitFor(options::isFinishing);
		assertEquals(str(R.string.track_success), ShadowToast.getTextOfLatestToast());
		// Index 1 of the server's trackable_variables is the same track, now with a goal of 180.
		assertEquals("180", serverUser().getJSONArray("trackable_variables").getJSONObject(1).getString("goal"));

		// The hub is opened again from Home to reach the third row.
		settings = settings();
		goalRows(settings).get(2).performClick();
		options = AppRun.next(settings, OptionsDataTracking.class);
		((ToggleButton) options.findViewById(R.id.toggleButtonTrk)).setChecked(false);
		// Turning row 2 (track id 3) off and saving leaves two active tracks on the server, ids 1
		// and 2.
		options.findViewById(R.id.btnSavTrackOpt).performClick();
		AppRun.waitFor(options::isFinishing);
		assertEquals(2, serverUser().getJSONArray("trackable_variables").length());
		// Locally, track 2 keeps its goal of 180, and only ids up to 2 stay active, so track 3 and
		// any above must be inactive.
		for (TVariable t : new SqliteTrackVarDAO(new Database(settings)).fetchAllTrackVar(userId)) {
			if (t.getId() == 2)
				assertEquals("180", t.getGoal());
			assertEquals(t.getId() <= 2, t.isActive());
		}
	}

	@Test
	public void helpMailIsPosted() {
		SettingsAll settings = settingsSynced();
		settings.findViewById(R.id.btnhelpme).performClick();
		HelpMail mail = AppRun.next(settings, HelpMail.class);
		// With both fields blank the subject is refused first; once a subject is typed, the blank
		// message is refused.
		mail.findViewById(R.id.btnSendMail).performClick();
		assertEquals(str(R.string.ui_subject_blank_error), ShadowToast.getTextOfLatestToast());
		type(mail, R.id.subject, "Sync");
		mail.findViewById(R.id.btnSendMail).performClick();
		assertEquals(str(R.string.ui_message_blank_error), ShadowToast.getTextOfLatestToast());
		type(mail, R.id.mail_body, "It works.");
		mail.findViewById(R.id.btnSendMail).performClick();
		// The success dialog follows the server's answer, so the test waits for it.
		AppRun.waitFor(() -> str(R.string.ui_helpmail_success).equals(dialogText()));
		// Exactly one support request with this e-mail, subject and body must reach the server, so
		// a double post fails the test.
		assertEquals(1, AppRun.server().supportRequests.stream().filter(r -> email.equals(r.get("email"))
				&& "Sync".equals(r.get("subject")) && "It works.".equals(r.get("body"))).count());
		// Dismissing the success dialog finishes HelpMail.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AppRun.waitFor(mail::isFinishing);
	}

	@Test
	public void olderSyncSignoutScreenSyncsAndSignsOut() {
		// Home is opened first; SyncSignout is then built directly from an Intent.
		AppRun.home();
		Intent intent = new Intent(AppRun.app(), SyncSignout.class);
		SyncSignout screen = Robolectric.buildActivity(SyncSignout.class, intent).setup().get();
		assertEquals(email, ((TextView) screen.findViewById(R.id.textViewLoggedInUser)).getText().toString());
		screen.findViewById(R.id.buttonSyncNow).performClick();
		AppRun.waitForSync();
		// A finished sync records success and a non-empty last sync time in preferences.
		assertTrue(PreferenceData.getPrefLastSyncSuccess(screen));
		assertTrue(PreferenceData.getLastSyncTime(screen).length() > 0);

		// Unlike the hub, this screen signs out without a confirmation dialog; the test only waits
		// for the success message.
		screen.findViewById(R.id.buttonSignOut).performClick();
		AppRun.waitFor(() -> str(R.string.ui_success_signout).equals(dialogText()));
		assertEquals("", token());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AppRun.next(screen, Signin.class);
	}
}
