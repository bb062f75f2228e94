/*
 * Robolectric tests of the app's two-way sync with the server AppRun runs. Rows saved offline are
 * uploaded and leave their user-id-0 slots, rows made by another session are downloaded, and
 * deletions, comments, tracked values and photos follow the same path. Other tests cover Home's
 * periodic timer, the unread-message notification from MDService, the connectivity receiver, a
 * refused connection and an expired token. Setup on the server goes through plain RestClient calls
 * (post, otherDevice) or AppRun.server() commands. Results are read back from both the server's
 * records and the SQLite DAOs, always after AppRun.waitForSync.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteMealDAO;
import com.zalrobex.dao.sqlite.SqliteSleepDAO;
import com.zalrobex.dao.sqlite.SqliteStepsDAO;
import com.zalrobex.dao.sqlite.SqliteTrackMealDAO;
import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.model.Comments;
import com.zalrobex.model.Exercise;
import com.zalrobex.model.Meal;
import com.zalrobex.model.TrackMeal;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.MDService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * The password for accounts made by account(); otherDevice and the sign-in form reuse it.
	 */
	private static final String PASSWORD = "secret1";

	@Before
	public void setUp() {
		// One sync runs at a time: a sync left running by an earlier test would swallow this
		// test's Sync now.
		AppRun.waitFor(() -> !SendDataToServer.sIsRunning);
		AppRun.fresh();
	}

	@Test
	public void firstSyncAfterSignInAndSyncNowExchangeEveryKindOfRow() throws Exception {
		// The account exists only on the server, and the app is not signed in yet.
		int uid = account("j7-sync@test.example");
		Home home = AppRun.home();

		// Rows saved before signing in (user id 0), as the screens save them.
		String now = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
		// Dates use the app's GMT format. Yesterday is now minus 24 × 3600 × 1000 ms, one day.
		String yesterday = DateConverter.convertDateToString(
				new Date(System.currentTimeMillis() - 24 * 3600 * 1000L), ConstantVariables.DATE_IN_GMT_FORMAT);
		Database db = new Database(home).OpenDatabase();
		// A three-byte photo file under the app's external-storage directory; the meal row points
		// to it by path so it is uploaded with the meal.
		File photo = new File(new File(Environment.getExternalStorageDirectory(), ConstantVariables.SDCARD_DIR), "porridge.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// Each of these rows has user id 0, the id rows get before anyone signs in.
		db.AddTempMealTable(home, 0, "Porridge", "oats", now, now, now, "0", photo.getPath(), photo.getPath(), 0, 0);
		db.AddTempExerciseTable(home, 0, "Walking", "park", now, now, now, "0", "walking", 0, 0);
		db.AddTempWeightTable(home, now, now, 70.5, "mobile", now, 0, 0);
		db.AddTempStepTable(home, now, now, 4000, now, 0, 0);
		db.AddTempSleepTable(home, now, now, 7.5, now, 0, 0);

		// Rows made by another device of the same user.
		String other = otherDevice("j7-sync@test.example");
		// Rows posted under a second session's token belong to the same user but are new to this
		// device, so the sync must bring them down.
		post(Urls.GET_MEAL_ACCESS, other, "meal", new JSONObject().put("title", "Soup").put("description", "tomato")
				.put("date", yesterday).put("created_at", yesterday));
		post(Urls.GET_EXERCISE_ACCESS, other, "exercise", new JSONObject().put("title", "Running")
				.put("description", "track").put("kind", "running").put("date", yesterday).put("created_at", yesterday));
		post(Urls.GET_WEIGHT_ACCESS, other, "weight", new JSONObject().put("amount", 71).put("date", yesterday));
		post(Urls.GET_STEP_ACCESS, other, "step", new JSONObject().put("amount", 6000).put("date", yesterday));
		post(Urls.GET_SLEEP_ACCESS, other, "sleep", new JSONObject().put("amount", 8).put("date", yesterday));

		// Sync without a session opens Signin; signing in opens the settings, which sync at once.
		home.findViewById(R.id.imageButtonSync).performClick();
		Signin signin = AppRun.next(home, Signin.class);
		((EditText) signin.findViewById(R.id.editTextEmail)).setText("j7-sync@test.example");
		((EditText) signin.findViewById(R.id.editTextPassword)).setText(PASSWORD);
		signin.findViewById(R.id.buttonSignIn).performClick();
		// Signing in runs in the background, and the wait ends once Signin has started its next
		// screen.
		AppRun.waitFor(() -> shadowOf(signin).peekNextStartedActivity() != null);
		SettingsAll settings = AppRun.next(signin, SettingsAll.class);
		// The settings screen starts a sync when it opens, and that sync is waited for here.
		AppRun.waitForSync();

		assertEquals(settings.getString(R.string.ui_sync_completed_successfully), ShadowToast.getTextOfLatestToast());
		// The last sync time is stored in the GMT format and shown under the synced label,
		// converted to the month-day-year-with-time format.
		String firstSync = PreferenceData.getLastSyncTime(settings);
		assertFalse(firstSync.isEmpty());
		assertTrue(PreferenceData.getPrefLastSyncSuccess(settings));
		String shown = DateConverter.convert(firstSync, ConstantVariables.DATE_IN_GMT_FORMAT,
				ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
		assertEquals(settings.getString(R.string.ui_lbl_syncdatanew) + "\n" + shown,
				((TextView) settings.findViewById(R.id.textViewSyncText)).getText().toString());
		// Uploaded: on the stand-in, and locally under their server ids.
		assertEquals(Set.of("Porridge", "Soup"), titles("meal", uid));
		assertEquals(Set.of("Walking", "Running"), titles("exercise", uid));
		assertEquals(2, AppRun.server().records("weight", uid).size());
		assertEquals(2, AppRun.server().records("step", uid).size());
		assertEquals(2, AppRun.server().records("sleep", uid).size());
		// The meal carries one uploaded photo, and the local file is deleted once it is uploaded.
		assertEquals(1, ((List<?>) byTitle("meal", uid, "Porridge").get("photos")).size());
		assertFalse(photo.exists());
		// No row is left under user id 0: the uploaded rows now belong to the signed-in user.
		assertTrue(new SqliteMealDAO(db).fetchAllMealData(0).isEmpty());
		assertTrue(new SqliteExerciseDAO(db).fetchAllExercise(0).isEmpty());
		assertTrue(new SqliteWeightDAO(db).fetchAllWeightData(0, true).isEmpty());
		assertTrue(new SqliteStepsDAO(db).fetchAllStepsData(0).isEmpty());
		assertTrue(new SqliteSleepDAO(db).fetchAllSleepData(0).isEmpty());
		// Downloaded: the other device's rows.
		Set<String> meals = new HashSet<>();
		// Each title gets true appended when the row has a nonzero server id, for example
		// Porridgetrue, so uploaded and downloaded rows alike must carry one.
		for (Meal m : new SqliteMealDAO(db).fetchAllMealData(uid))
			meals.add(m.getTitle() + (m.getId() != 0));
		assertEquals(Set.of("Porridgetrue", "Souptrue"), meals);
		Set<String> exercises = new HashSet<>();
		for (Exercise e : new SqliteExerciseDAO(db).fetchAllExercise(uid))
			exercises.add(e.getTitle() + (e.getId() != 0));
		assertEquals(Set.of("Walkingtrue", "Runningtrue"), exercises);
		assertEquals(2, new SqliteWeightDAO(db).fetchAllWeightData(uid, true).size());
		assertEquals(2, new SqliteStepsDAO(db).fetchAllStepsData(uid).size());
		assertEquals(2, new SqliteSleepDAO(db).fetchAllSleepData(uid).size());

		// Signed in: a meal with a tracked value, a question to the expert and a day note wait
		// for Sync now.
		long mealId = db.AddTempMealTable(settings, 0, "Salad", "", now, now, now, "0", "", "", 0, 0);
		// A tracked value of 350 for track 1 on the new meal, which is still under user 0 like the
		// other pending rows.
		db.AddTrackValues(settings, 0, mealId, new int[] { 1 }, now, now, 0, new int[] { 350 }, new boolean[] { true });
		// A day note is saved through the DAO without a server id.
		Comments note = new Comments();
		note.content = "Good day";
		note.commentableType = "Day";
		note.setCreatedAt(now);
		note.setUpdatedAt(now);
		note.setCommentableId(uid);
		note.setTargetDate(now.substring(0, 10));
		new SqliteCommentDAO(db).save(note);
		// The question to the expert goes into the temp comments table.
		db.AddTempCommentsTable(settings, "", false, now, "User", now, uid, false, 0, "Is oat milk fine?", "", uid, "");
		settings.findViewById(R.id.buttonSyncNow).performClick();
		AppRun.waitForSync();

		assertEquals(settings.getString(R.string.ui_sync_completed_successfully), ShadowToast.getTextOfLatestToast());
		Set<String> comments = new HashSet<>();
		// Both comments reach the server, told apart by commentable type.
		for (Map<String, Object> c : AppRun.server().records("comment", uid))
			comments.add(c.get("commentable_type") + ":" + c.get("content"));
		assertEquals(Set.of("User:Is oat milk fine?", "Day:Good day"), comments);
		// The salad's first tracking value on the server is 350, and its server id becomes the
		// local tmid, linking the local row to its server copy.
		Map<?, ?> value = (Map<?, ?>) ((List<?>) byTitle("meal", uid, "Salad").get("tracking_values")).get(0);
		assertEquals("350", value.get("value"));
		TrackMeal tracked = new SqliteTrackMealDAO(db).fetchTrackMeal((int) mealId).iterator().next();
		assertEquals(value.get("id"), tracked.getTmid());
		// No comment keeps id 0, and no Day note is left under author 0.
		assertTrue(new SqliteCommentDAO(db).fetchCommentsDataByCommentId(0).isEmpty());
		assertTrue(new SqliteCommentDAO(db).fetchNoteByAuthorId(0, "Day").isEmpty());
		// Exactly two comments exist locally, so the sync updated the pending ones rather than
		// adding copies.
		assertEquals(2, new SqliteCommentDAO(db).fetchAllCommentsData().size());
	}

	@Test
	public void periodicSyncRunsEveryTenMinutesWhileSignedIn() throws Exception {
		int uid = AppRun.signedIn("j7-timer@test.example");
		Home home = AppRun.home();
		String now = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
		// A pending exercise, so a timed sync has something to upload.
		new Database(home).OpenDatabase().AddTempExerciseTable(home, 0, "Cycling", "", now, now, now, "0", "cycling", 0, 0);

		// Just under the scheduler delay no sync has begun and nothing has reached the server; one
		// more minute starts it.
		ShadowLooper.idleMainLooper(ConstantVariables.SYNC_SCHEDULER_TIME_DELAY - 1, TimeUnit.MINUTES);
		assertFalse(Home.isFlagSyncStart());
		assertTrue(AppRun.server().records("exercise", uid).isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertTrue(Home.isFlagSyncStart());
		AppRun.waitForSync();
		assertEquals(Set.of("Cycling"), titles("exercise", uid));
		// The timer flag must still be set after the timed sync.
		assertTrue(Home.flagSyncSet);

		// A sync started by hand restarts the ten minutes.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		// With the ten-minute delay, a sync pressed 5 minutes in restarts the count. Nothing runs
		// 5 minutes later, and the new row is uploaded once 10 minutes have passed.
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertFalse(Home.isFlagSyncStart());
		new Database(home).OpenDatabase().AddTempExerciseTable(home, 0, "Skiing", "", now, now, now, "0", "skiing", 0, 0);
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertTrue(Home.isFlagSyncStart());
		AppRun.waitForSync();
		assertEquals(Set.of("Cycling", "Skiing"), titles("exercise", uid));

		// Signed out, it stops.
		PreferenceData.clearAutheticatinToken(home);
		// Dialogs are reset so that the null check below proves the timer showed none once signed
		// out.
		ShadowDialog.reset();
		ShadowLooper.idleMainLooper(ConstantVariables.SYNC_SCHEDULER_TIME_DELAY, TimeUnit.MINUTES);
		assertFalse(Home.isFlagSyncStart());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unreadExpertMessageShowsNotificationUntilReadOrSignedOut() throws Exception {
		// MDService is created directly and its binder registered, so the app's bind to it gets
		// this instance.
		MDService service = Robolectric.buildService(MDService.class).create().get();
		shadowOf(AppRun.app()).setComponentNameAndServiceForBindService(
				new ComponentName(AppRun.app(), MDService.class), service.onBind(null));
		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		int uid = AppRun.signedIn("j7-notify@test.example");
		// An unread comment from author 1 to the user, which the sync downloads.
		AppRun.server().addComment(1, "User", uid, null, "Drink more water");
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();

		// One ongoing notification with the one-message ticker, opening AskTheExperts when tapped.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getNotification(MDService.NOTIFY_ID);
		assertEquals(home.getString(R.string.notific_onemsg), n.tickerText);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AskTheExperts.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Reading the messages clears it.
		home.findViewById(R.id.imageButtonAskExpertAdvice).performClick();
		// Opening AskTheExperts clears the notification.
		AppRun.next(home, AskTheExperts.class);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// Two new messages: shown again, then cleared by signing out.
		AppRun.server().addComment(1, "User", uid, null, "And sleep more");
		AppRun.server().addComment(1, "User", uid, null, "Walk daily");
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		// With two unread messages, the ticker switches to the string for several messages.
		assertEquals(home.getString(R.string.notific_mulmsg1), shadowOf(nm).getNotification(MDService.NOTIFY_ID).tickerText);
		home.findViewById(R.id.imageButtonSetting).performClick();
		SettingsAll settings = AppRun.next(home, SettingsAll.class);
		settings.findViewById(R.id.buttonSignOut).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// Sign-out is done once the token is empty, and by then the notification must be gone.
		AppRun.waitFor(() -> PreferenceData.getAuthenticationToken(settings).isEmpty());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void connectivityReceiverAndCheckFollowTheNetwork() {
		// Exactly one receiver, InternetConnectionChangeReceiver, is declared for connectivity
		// changes.
		List<ResolveInfo> receivers = AppRun.app().getPackageManager()
				.queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0);
		assertEquals(1, receivers.size());
		assertEquals(InternetConnectionChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);

		AppRun.signedIn("j7-offline@test.example");
		Home home = AppRun.home();
		assertTrue(InternetConnectionChangeReceiver.CheckInternetConnection(home));
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network is made active and announced by broadcast, and idling the
		// main looper lets the receiver run.
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(down);
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
		ShadowLooper.idleMainLooper();
		// Both the receiver's static flag and the direct check must now report no connection.
		assertFalse(InternetConnectionChangeReceiver.connectionStatus);
		assertFalse(InternetConnectionChangeReceiver.CheckInternetConnection(home));

		// The screens then refuse to sync.
		home.findViewById(R.id.imageButtonSync).performClick();
		// Pressing sync while offline starts nothing and shows the connection error dialog
		// instead.
		assertFalse(Home.isFlagSyncStart());
		assertEquals(home.getString(R.string.ui_internetconnection_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmBody)).getText().toString());

		// A connected network announced the same way turns both back to true.
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(up);
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
		ShadowLooper.idleMainLooper();
		assertTrue(InternetConnectionChangeReceiver.connectionStatus);
		assertTrue(InternetConnectionChangeReceiver.CheckInternetConnection(home));
	}

	@Test
	public void entriesDeletedOfflineAreDeletedOnTheServerAtTheNextSync() throws Exception {
		int uid = AppRun.signedIn("j7-delete@test.example");
		Home home = AppRun.home();
		String token = PreferenceData.getAuthenticationToken(AppRun.app());
		String now = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
		// The rows are posted under this device's own token and then synced down, so they exist
		// locally with server ids.
		post(Urls.GET_MEAL_ACCESS, token, "meal", new JSONObject().put("title", "Cake").put("description", "")
				.put("date", now).put("created_at", now));
		post(Urls.GET_EXERCISE_ACCESS, token, "exercise", new JSONObject().put("title", "Yoga")
				.put("description", "").put("kind", "misc").put("date", now).put("created_at", now));
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		Database db = new Database(home);
		Meal meal = new SqliteMealDAO(db).fetchAllMealData(uid).iterator().next();
		Exercise exercise = new SqliteExerciseDAO(db).fetchAllExercise(uid).iterator().next();

		// The expert comments on both meanwhile, so the stand-in sends them again at the next sync.
		AppRun.server().addComment(1, "Meal", meal.getId(), null, "Less sugar");
		AppRun.server().addComment(1, "Exercise", exercise.getId(), null, "Well done");

		// Offline, each is deleted from its edit screen, opened as ViewActivity opens it.
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the app is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		deleteFromEditScreen(AddMeal.class, meal.getLocalId(), "meal");
		deleteFromEditScreen(AddExercise.class, exercise.getLocalId(), "exercise");
		// Deleted offline, each row is kept under user id -1, and the server copy has no
		// deleted_at yet.
		assertEquals(1, new SqliteMealDAO(db).fetchAllMealData(-1).size());
		assertEquals(1, new SqliteExerciseDAO(db).fetchAllExercise(-1).size());
		assertNull(AppRun.server().records("meal", uid).get(0).get("deleted_at"));

		// Back online, the next sync deletes them on the stand-in and then locally.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Once online again, the sync sets deleted_at on the server and removes the -1 rows
		// locally, even though the new comments make the server send both rows again.
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		assertNotNull(AppRun.server().records("meal", uid).get(0).get("deleted_at"));
		assertNotNull(AppRun.server().records("exercise", uid).get(0).get("deleted_at"));
		assertTrue(new SqliteMealDAO(db).fetchAllMealData(-1).isEmpty());
		assertTrue(new SqliteExerciseDAO(db).fetchAllExercise(-1).isEmpty());
	}

	@Test
	public void refusedConnectionStopsTheSyncAndKeepsRowsForLater() throws Exception {
		int port;
		// Binds port 0 to get a free port, then closes the socket, so nothing listens there and
		// every request is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		AppRun.signedIn("j7-refused@test.example");
		// The app is pointed at that port while its session stays signed in.
		PreferenceData.setServerUrl(AppRun.app(), "localhost:" + port);
		Home home = AppRun.home();
		String now = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
		Database db = new Database(home).OpenDatabase();
		db.AddTempMealTable(home, 0, "Toast", "", now, now, now, "0", "", "", 0, 0);
		home.findViewById(R.id.imageButtonSetting).performClick();
		SettingsAll settings = AppRun.next(home, SettingsAll.class);
		settings.findViewById(R.id.buttonSyncNow).performClick();
		AppRun.waitForSync();

		// A failed sync shows the failed toast, sets no last sync time, marks the last sync as
		// failed, keeps the session and the pending meal under user 0, and hides the progress bar,
		// while the timer flag stays set for a later try.
		assertEquals(settings.getString(R.string.ui_lbl_syncdata_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceData.getLastSyncTime(settings));
		assertFalse(PreferenceData.getPrefLastSyncSuccess(settings));
		assertFalse(PreferenceData.getAuthenticationToken(settings).isEmpty());
		assertEquals(1, new SqliteMealDAO(db).fetchAllMealData(0).size());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.progressBarSync).getVisibility());
		assertTrue(Home.flagSyncSet);
	}

	@Test
	public void expiredSessionAsksToSignInAgain() throws Exception {
		AppRun.signedIn("j7-expired@test.example");
		// A token the server does not know, while the app still counts itself as signed in.
		PreferenceData.setAuthenticationToken(AppRun.app(), "no-longer-valid");
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSetting).performClick();
		SettingsAll settings = AppRun.next(home, SettingsAll.class);
		settings.findViewById(R.id.buttonSyncNow).performClick();
		AppRun.waitForSync();

		// The server's refusal clears the token and the last sync time and asks to sign in again;
		// confirming finishes the hub and opens Signin.
		assertEquals("", PreferenceData.getAuthenticationToken(settings));
		assertEquals("", PreferenceData.getLastSyncTime(settings));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.ui_relogin_required),
				((TextView) dialog.findViewById(R.id.confirmBody)).getText().toString());
		dialog.findViewById(R.id.ok_button).performClick();
		assertTrue(settings.isFinishing());
		AppRun.next(settings, Signin.class);
	}

	/**
	 * Opens the given editor with the extras ViewActivity passes: the row's local id, its kind and
	 * the journal screen to return to.
	 */
	private static void deleteFromEditScreen(Class<? extends Activity> screen, int localId, String rowType) {
		Intent edit = new Intent(AppRun.app(), screen).putExtra("EMAutoInc", localId)
				.putExtra("rowType", rowType).putExtra("FromClass", "Jrnl_Default");
		Activity editor = Robolectric.buildActivity(screen, edit).setup().get();
		editor.findViewById(R.id.buttonDelete).performClick();
		// Confirms the delete dialog. The editor then starts Jrnl_Default, and the wait looks for
		// that start before checking it.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AppRun.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		AppRun.next(editor, Jrnl_Default.class);
	}

	/**
	 * Returns the first server record of this kind and user with the given title, and fails the
	 * test when none matches.
	 */
	private static Map<String, Object> byTitle(String kind, int uid, String title) {
		for (Map<String, Object> r : AppRun.server().records(kind, uid))
			if (title.equals(r.get("title")))
				return r;
		throw new AssertionError("no " + kind + " " + title);
	}

	/** An account on the stand-in, made as on another device; returns its user id. */
	private static int account(String email) {
		// The second space-separated word of the command's reply is the new user id.
		return Integer.parseInt(AppRun.server().command("user " + email + " " + PASSWORD).split(" ")[1]);
	}

	/**
	 * Titles are collected as a set, so order and duplicates don't count; record counts are
	 * checked separately where they matter.
	 */
	private static Set<String> titles(String kind, int uid) {
		Set<String> l = new HashSet<>();
		for (Map<String, Object> r : AppRun.server().records(kind, uid))
			l.add((String) r.get("title"));
		return l;
	}

	/** A second session of the account, as another phone signs in. */
	private static String otherDevice(String email) throws Exception {
		// Signs in as a second phone would and returns that session's token, found under
		// authentication_token.token in the reply.
		RestClient client = new RestClient(Urls.GET_LOGIN_SESSION);
		client.addParam("username", email);
		client.addParam("password", PASSWORD);
		client.execute(RequestMethod.POST);
		return new JSONObject(client.getResponse()).getJSONObject("authentication_token").getString("token");
	}

	private static void post(String url, String token, String name, JSONObject record) throws Exception {
		RestClient client = new RestClient(url);
		// The record goes under its kind's name with the token alongside, and any response code
		// other than 200 fails the test.
		client.postDataToServer(new JSONObject().put("authentication_token", token).put(name, record));
		assertEquals(200, client.getResponseCode());
	}
}
