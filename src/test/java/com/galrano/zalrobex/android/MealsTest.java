/*
 * Robolectric tests that drive the meal screens by clicking real views and then check three
 * places: toasts and started activities, rows in the local SQLite tables, and records held by the
 * test server reached through AppRun. Most tests sign in and sync once from Home, add meals
 * through AddMeal, and open ViewActivity the way the journal does. Many steps run in the
 * background, so the tests wait through AppRun.waitForSync or AppRun.waitFor before asserting. The
 * static ViewActivity.pager and the static Gallery.picture are shared state, and each test
 * overwrites them with its own values.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteTrackMealDAO;
import com.zalrobex.database.Database;
import com.zalrobex.model.Meal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MealsTest {

	/** The gallery: answers the DATA column with the picture file a test puts in `picture`. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so pickPhoto can set it before Robolectric creates the provider. It is never
		 * reset, so a later test reuses the last path written.
		 */
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection and selection: every query gets the same one-row cursor
			// with the DATA column, whatever image id is asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports a JPEG; insert, delete and update below change nothing.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Runs before every test, so each test begins from AppRun's fresh state and not from rows
		// left by an earlier test.
		AppRun.fresh();
	}

	private static String str(int id) {
		return AppRun.app().getString(id);
	}

	/** Signed in and synced once from Home, so the trackable variables are stored. */
	private static Home syncedHome(String email) {
		// A null email skips sign-in, which lets shareMealToFacebook sign in and authenticate with
		// the server first.
		if (email != null)
			AppRun.signedIn(email);
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		return home;
	}

	private static void pickPhoto(Activity screen) throws Exception {
		File picture = new File(AppRun.app().getCacheDir(), "gallery.jpg");
		// Writes a real 8×8 RGB JPEG so the screen receives a file that decodes as an image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		Gallery.picture = picture.getAbsolutePath();
		// The "media" authority is the one in MediaStore.Images.Media.EXTERNAL_CONTENT_URI, so the
		// screen's lookup of the returned uri reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		screen.findViewById(R.id.imageCaptured).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the pick result directly, as if the user had chosen an image. Gallery answers
		// any id the same way, so the appended id only has to form a valid uri.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
	}

	/** A meal added from Home's AddMeal button and uploaded; returns its stored row. */
	private static Meal addMeal(Home home, String title) throws Exception {
		home.findViewById(R.id.imageButtonAddMeal).performClick();
		AddMeal add = AppRun.next(home, AddMeal.class);
		((EditText) add.findViewById(R.id.editTextMealTitle)).setText(title);
		add.findViewById(R.id.buttonAdd).performClick();
		AppRun.waitForSync();
		// Can return null if the row was not saved, for example when the title is blank.
		return storedMeal(title);
	}

	/** The stored meal row with that title (local id, server id, user id), or null. */
	private static Meal storedMeal(String title) {
		Cursor c = new Database(AppRun.app()).getSqliteDatabase().rawQuery(
				"select id, meal_id, meal_user_id from meal_table where meal_title = ?", new String[] { title });
		Meal m = null;
		// Only the first matching row is read, so a repeated title returns the earliest row the
		// query yields. Column 0 is the local id, column 1 the server id (0 before upload) and
		// column 2 the user id.
		if (c.moveToFirst()) {
			m = new Meal();
			m.setLocalId(c.getInt(0));
			m.setId(c.getInt(1));
			m.setUserId(c.getInt(2));
		}
		c.close();
		return m;
	}

	/** The view pager as the journal opens it on a tapped meal row. */
	private static ActivityController<ViewActivity> viewPager(Home home, Meal meal) {
		// Uses the same extras as a tap on a journal meal row: the local row id under "EMAutoInc",
		// the source screen and the row type.
		Intent tap = new Intent(home, ViewActivity.class).putExtra("EMAutoInc", meal.getLocalId())
				.putExtra("FromClass", "Jrnl_Default").putExtra("rowType", "meal");
		ActivityController<ViewActivity> view = Robolectric.buildActivity(ViewActivity.class, tap).setup();
		// The pager is static and its adapter is set after loading, so this waits until the newly
		// built activity has filled it.
		AppRun.waitFor(() -> ViewActivity.pager.getAdapter() != null);
		return view;
	}

	/** The view of the pager's page at position. */
	private static View page(ViewActivity view, int position) {
		Fragment f = view.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pagerAdapterVw + ":" + position);
		return f.getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void addMealIsStoredAndUploaded() throws Exception {
		Home home = syncedHome("meal.add@example.com");
		int userId = PreferenceData.getUserId(home);
		home.findViewById(R.id.imageButtonAddMeal).performClick();
		AddMeal add = AppRun.next(home, AddMeal.class);

		LinearLayout rows = (LinearLayout) add.findViewById(R.id.llAvailTrks);
		// After the sync the form shows three trackable variables, and Calories is the first row.
		assertEquals(3, rows.getChildCount());
		assertEquals("Calories", text(rows.getChildAt(0), R.id.tvtrkTitle));
		add.findViewById(R.id.buttonOpenPopup).performClick();
		// Picks the second entry of the title popup. The server title check below expects it to be
		// the lunch string.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) add.findViewById(R.id.editTextMealDescription)).setText("Soup and bread");
		EditText calories = (EditText) rows.getChildAt(0).findViewById(R.id.ettrkVal);
		// 9000 is outside the Calories range, so Add must show the range toast and must not leave
		// the screen. 650 is then accepted.
		calories.setText("9000");
		add.findViewById(R.id.buttonAdd).performClick();
		assertEquals("Calories: " + str(R.string.track_out_range), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		calories.setText("650");
		pickPhoto(add);
		add.findViewById(R.id.buttonAdd).performClick();

		assertEquals(str(R.string.ui_meal_addded_to_database), ShadowToast.getTextOfLatestToast());
		assertEquals(Jrnl_Default.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertTrue(add.isFinishing());
		AppRun.waitForSync();
		List<Map<String, Object>> meals = AppRun.server().records("meal", userId);
		assertEquals(1, meals.size());
		Map<String, Object> meal = meals.get(0);
		assertEquals(str(R.string.lunch), meal.get("title"));
		assertEquals("Soup and bread", meal.get("description"));
		assertEquals(1, ((List<?>) meal.get("photos")).size());
		// The tracked value comes back from the server as the string "650", not as a number.
		assertEquals("650", ((Map<?, ?>) ((List<?>) meal.get("tracking_values")).get(0)).get("value"));
	}

	@Test
	public void editAndDeleteMealOnline() throws Exception {
		Home home = syncedHome("meal.edit@example.com");
		int userId = PreferenceData.getUserId(home);
		Meal meal = addMeal(home, "Breakfast");
		// A positive server id shows the upload in addMeal's sync finished.
		assertTrue(meal.getId() > 0);
		ActivityController<ViewActivity> pager = viewPager(home, meal);
		ViewActivity view = pager.get();
		view.findViewById(R.id.btneditmeal).performClick();
		AddMeal edit = AppRun.next(view, AddMeal.class);
		EditText title = (EditText) edit.findViewById(R.id.editTextMealTitle);
		assertEquals("Breakfast", title.getText().toString());
		title.setText("Late breakfast");
		edit.findViewById(R.id.btneditmealdone).performClick();
		assertEquals(str(R.string.ui_meal_updated_to_database), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Meal edited = storedMeal("Late breakfast");
		assertEquals(meal.getLocalId(), edited.getLocalId());
		// After a local edit the stored user id is 0 while the local id stays the same.
		assertEquals(0, edited.getUserId());
		// Pausing and resuming the pager makes it reload, so the page can show the edited title.
		pager.pause().resume();
		AppRun.waitFor(() -> ViewActivity.pager.getAdapter() != null);
		View page = page(view, ViewActivity.pager.getCurrentItem());
		AppRun.waitFor(() -> text(page, R.id.tvMealTitle).length() > 0);
		assertEquals("Late breakfast", text(page, R.id.tvMealTitle));

		view.findViewById(R.id.btneditmeal).performClick();
		edit = AppRun.next(view, AddMeal.class);
		edit.findViewById(R.id.buttonDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AddMeal deleting = edit;
		// Deletion finishes the screen only after it completes, so the test waits rather than
		// asserting at once.
		AppRun.waitFor(() -> deleting.isFinishing());
		assertEquals(Jrnl_Default.class.getName(), shadowOf(deleting).getNextStartedActivity().getComponent().getClassName());
		assertNull(storedMeal("Late breakfast"));
		// The server keeps the deleted meal as the first record but marks it with deleted_at,
		// while the local row is gone.
		assertNotNull(AppRun.server().records("meal", userId).get(0).get("deleted_at"));
	}

	@Test
	public void mealAddedAndDeletedOfflineLeavesNoTrackedValues() throws Exception {
		Home home = syncedHome("meal.offline@example.com");
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the save stays local, so the stored meal keeps server id 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.imageButtonAddMeal).performClick();
		AddMeal add = AppRun.next(home, AddMeal.class);
		((EditText) add.findViewById(R.id.editTextMealTitle)).setText("Porridge");
		LinearLayout rows = (LinearLayout) add.findViewById(R.id.llAvailTrks);
		((EditText) rows.getChildAt(0).findViewById(R.id.ettrkVal)).setText("300");
		add.findViewById(R.id.buttonAdd).performClick();
		Meal meal = storedMeal("Porridge");
		assertEquals(0, meal.getId());
		SqliteTrackMealDAO tracked = new SqliteTrackMealDAO(new Database(AppRun.app()));
		// Tracked values are stored under the meal's local id even though the meal was never
		// uploaded.
		assertFalse(tracked.fetchTrackMeal(meal.getLocalId()).isEmpty());

		ViewActivity view = viewPager(home, meal).get();
		view.findViewById(R.id.btneditmeal).performClick();
		AddMeal edit = AppRun.next(view, AddMeal.class);
		edit.findViewById(R.id.buttonDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AppRun.waitFor(() -> edit.isFinishing());
		assertNull(storedMeal("Porridge"));
		// Deleting an unuploaded meal also removes its tracked values, so none are left under the
		// local id.
		assertTrue(tracked.fetchTrackMeal(meal.getLocalId()).isEmpty());
	}

	@Test
	public void viewPagerShowsMealsAndExercises() throws Exception {
		Home home = syncedHome("meal.view@example.com");
		home.findViewById(R.id.imageButtonAddMeal).performClick();
		AddMeal add = AppRun.next(home, AddMeal.class);
		((EditText) add.findViewById(R.id.editTextMealTitle)).setText("Salad");
		((EditText) add.findViewById(R.id.editTextMealDescription)).setText("Green");
		LinearLayout rows = (LinearLayout) add.findViewById(R.id.llAvailTrks);
		((EditText) rows.getChildAt(0).findViewById(R.id.ettrkVal)).setText("320");
		pickPhoto(add);
		add.findViewById(R.id.buttonAdd).performClick();
		AppRun.waitForSync();
		home.findViewById(R.id.imageButtonAddExercise).performClick();
		AddExercise exercise = AppRun.next(home, AddExercise.class);
		// The exercise is saved with the form's default values. The expected walking title below
		// comes from that default.
		exercise.findViewById(R.id.buttonAdd).performClick();
		AppRun.waitFor(() -> exercise.isFinishing());
		AppRun.waitForSync();
		Meal meal = storedMeal("Salad");
		// Adds a comment on the server against the meal's server id. The next sync brings it down
		// so the meal page can list it.
		AppRun.server().addComment(1, "Meal", meal.getId(), null, "Add some protein");
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		// The rating is written straight into the local table, so the page must read meal_rating
		// from the database.
		new Database(AppRun.app()).getSqliteDatabase().execSQL(
				"update meal_table set meal_rating = 4 where id = ?", new Object[] { meal.getLocalId() });

		ViewActivity view = viewPager(home, meal).get();
		assertEquals(2, ViewActivity.pager.getAdapter().getCount());
		// The pager may open on either page, so the test does not assume the meal is at 0 and uses
		// 1 - at for the other page: at 0 gives 1 and at 1 gives 0.
		int at = ViewActivity.pager.getCurrentItem();
		assertEquals(str(R.string.ui_vwml_mainheader), text(view, R.id.vw_header));
		View mealPage = page(view, at);
		AppRun.waitFor(() -> text(mealPage, R.id.tvMealTitle).length() > 0);
		assertEquals("Salad", text(mealPage, R.id.tvMealTitle));
		assertEquals("Green", text(mealPage, R.id.tvMealDescription));
		assertEquals(4f, ((RatingBar) mealPage.findViewById(R.id.rbmealview)).getRating(), 0f);
		TableRow tracked = (TableRow) ((TableLayout) mealPage.findViewById(R.id.maintable)).getChildAt(0);
		// Joins the two table cells, "Calories " and "320 kcal", into one string to check the
		// label and the unit.
		assertEquals("Calories 320 kcal", ((TextView) tracked.getChildAt(0)).getText() + "" + ((TextView) tracked.getChildAt(1)).getText());
		String photo = (String) ((Map<?, ?>) ((List<?>) AppRun.server().records("meal", PreferenceData.getUserId(home))
				.get(0).get("photos")).get(0)).get("photo_url_big");
		// The image view's tag holds the URL of the large photo that the server stored during
		// upload.
		assertEquals(photo, mealPage.findViewById(R.id.imageeditview).getTag());
		LinearLayout comments = (LinearLayout) mealPage.findViewById(R.id.layout1);
		// The comment is expected as the fourth child of the page's layout1.
		assertEquals("Add some protein", text(comments.getChildAt(3), R.id.dtlprttl));

		ViewActivity.pager.setCurrentItem(1 - at);
		// Runs pending main-thread work so the header has changed before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.ui_vwex_mainheader), text(view, R.id.vw_header));
		View exercisePage = page(view, 1 - at);
		AppRun.waitFor(() -> text(exercisePage, R.id.tvMealTitle).length() > 0);
		assertEquals(str(R.string.ui_ex_walking), text(exercisePage, R.id.tvMealTitle));
	}

	@Test
	public void pageOfADeletedMealStaysEmpty() throws Exception {
		// No sign-in here, and the three meals are added with their default values.
		Home home = AppRun.home();
		Meal meal = addMeal(home, "Toast");
		addMeal(home, "Tea");
		addMeal(home, "Jam");
		ViewActivity view = viewPager(home, meal).get();
		// Jumps without animation so the page change happens at once. Three meals give pages 0 to
		// 2.
		ViewActivity.pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		view.findViewById(R.id.btneditmeal).performClick();
		AddMeal edit = AppRun.next(view, AddMeal.class);
		edit.findViewById(R.id.buttonDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		AppRun.waitFor(() -> edit.isFinishing());
		// Page 0 is dropped two pages away and made again on the way back.
		ViewActivity.pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		ViewActivity.pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		View page = page(view, 0);
		// A gone progress bar means the page finished its load. For a row that no longer exists
		// the title then stays empty.
		AppRun.waitFor(() -> page.findViewById(R.id.myprogressbarVw).getVisibility() == View.GONE);
		assertEquals("", text(page, R.id.tvMealTitle));
	}

	@Test
	public void shareMealToFacebook() throws Exception {
		AppRun.signedIn("meal.share@example.com");
		// Links a Facebook login on the server for this user's token. The test then expects the
		// share button to be visible.
		AppRun.server().authenticate("facebook", "meal.share@example.com", PreferenceData.getAuthenticationToken(AppRun.app()));
		Home home = syncedHome(null);
		int userId = PreferenceData.getUserId(home);
		Meal meal = addMeal(home, "Pasta");
		ViewActivity view = viewPager(home, meal).get();
		View page = page(view, ViewActivity.pager.getCurrentItem());
		AppRun.waitFor(() -> text(page, R.id.tvMealTitle).length() > 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgbtnmlshare).getVisibility());
		page.findViewById(R.id.imgbtnmlshare).performClick();
		ShareMeal share = AppRun.next(view, ShareMeal.class);

		share.findViewById(R.id.btnClearDesc).performClick();
		// Clearing the body and sending must be refused with the blank message toast.
		share.findViewById(R.id.btnSendMail).performClick();
		assertEquals(str(R.string.ui_message_blank_error), ShadowToast.getTextOfLatestToast());
		((EditText) share.findViewById(R.id.share_body)).setText("My pasta");
		share.findViewById(R.id.btnSendMail).performClick();
		AppRun.waitFor(() -> share.isFinishing());
		assertEquals(str(R.string.ui_sharedmail_success), ShadowToast.getTextOfLatestToast());
		Map<?, ?> shared = (Map<?, ?>) ((List<?>) AppRun.server().records("meal", userId).get(0).get("shares")).get(0);
		Cursor c = new Database(AppRun.app()).getSqliteDatabase().rawQuery(
				"select meal_extid from meal_table where id = ?", new String[] { "" + meal.getLocalId() });
		c.moveToFirst();
		// After sharing, the external id the server gave the share is copied into the local row's
		// meal_extid.
		assertEquals(shared.get("external_id"), c.getString(0));
		c.close();
	}

	@Test
	public void olderEditMealScreenOpensTheEditor() throws Exception {
		Home home = AppRun.home();
		Meal meal = addMeal(home, "Snack");
		EditMeal old = Robolectric.buildActivity(EditMeal.class,
				new Intent(home, EditMeal.class).putExtra("EMAutoInc", meal.getLocalId())).setup().get();
		assertEquals("Snack", text(old, R.id.tvMealTitle));
		old.findViewById(R.id.btneditmeal).performClick();
		AddMeal edit = AppRun.next(old, AddMeal.class);
		assertEquals("Snack", ((EditText) edit.findViewById(R.id.editTextMealTitle)).getText().toString());
		old.findViewById(R.id.imageButtonHome).performClick();
		// The home button on EditMeal starts Home.
		assertEquals(Home.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankTitleAndFutureDateAreRefused() {
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonAddMeal).performClick();
		AddMeal add = AppRun.next(home, AddMeal.class);
		add.findViewById(R.id.buttonAdd).performClick();
		assertEquals(str(R.string.ui_meal_title_blank_error), ShadowToast.getTextOfLatestToast());
		// Add with an empty title shows the error toast and starts nothing.
		assertNull(shadowOf(add).getNextStartedActivity());

		add.findViewById(R.id.textViewTimeStamp).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Calendar months count from 0, the same as DatePickerDialog.updateDate, so the picker
		// gets the date one day after today.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.ui_future_date_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmBody)).getText().toString());
	}
}
