/*
 * Shows a pager of week summaries, one page per week, for a range of weeks around an initial date.
 * onCreate fills static fields that every page reads: the tracked-variable arrays, comments,
 * weights, the per-day meal and exercise date lists, and the expert photo URL. Each
 * ArrayListFragment works out its own Monday-start week from the initial date and its page
 * position. Its PagerWeekTask then loads that week's meals and exercises off the UI thread and
 * builds per-day rows and a tracked-variable table. Because pages read these statics,
 * initControls, getTrackableStatus and loadData must all run before the adapter is set.
 */
package com.galrano.zalrobex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteMealDAO;
import com.zalrobex.dao.sqlite.SqliteTrackMealDAO;
import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.model.Comments;
import com.zalrobex.model.Exercise;
import com.zalrobex.model.Meal;
import com.zalrobex.model.TVariable;
import com.zalrobex.model.TrackMeal;
import com.zalrobex.model.Weight;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.Log;

/**
 * Week-view activity. It handles the view-switch and home buttons directly, and uses a long click
 * on the week button to jump back to the starting week.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Jrnl_Week extends FragmentActivity implements
        OnClickListener, OnLongClickListener {

	private ImageButton btnJrnlList = null;
	private ImageButton btnjrnlday = null;
	private ImageButton btnjrnlWeek = null;
	private Button imageViewWvHome = null;
	private Intent intent = null;
	/**
	 * The "DtforWeekView" intent extra. When it is null, the pager starts at today's week.
	 */
	private String dateforWeek = null;
	private TextView tvWeekListheader;
	/**
	 * Parallel arrays filled by getTrackableStatus, all of length tVarSize and in the iteration
	 * order of tvarCollection. Index i in each one describes the same tracked variable.
	 */
	private static int[] arrTVarIds;
	private static String[] arrTrkTitle;
	private static double[] arrTrkGoal;
	private static String measureType;
	private static int[] arrTrkState;
	private static boolean[] arrTVarBudgetGl;
	private static Collection<TVariable> tvarCollection = null;
	private static Collection<Weight> weightCollection = null;
	/**
	 * Weekday labels in Monday-first order, matching the seven-day loop in loadOneWeekData, which
	 * starts from the Monday of the week.
	 */
	private static String[] arrNameOfDay;
	/**
	 * Set to 1.0 when the measurement type equals the stored type, and to Utility.KTPR otherwise.
	 * Each day's weight value is multiplied by it.
	 */
	private static double convertNum; // Convertion Multiplier
	private Calendar calMain;

	private static Collection<Comments> commentsCollection = null;
	private static ZalroBexData zalroBexData;
	private static SimpleDateFormat sdf;
	private static SimpleDateFormat sdfCompareWithCurrent;
	private static SimpleDateFormat displaySdf;
	/**
	 * Every date, as a dot-formatted string, that has a meal, exercise or weight, with duplicates
	 * removed. A page only looks closer at a weekday whose date is in this list.
	 */
	private static List<String> tempAllOneDayDates = new ArrayList<>();
	/**
	 * Meal dates that can repeat. A day's meal count shown on a page is the number of times its
	 * date occurs here, found with Collections.frequency.
	 */
	private static List<String> localOneDayMl = new ArrayList<>();
	private static List<String> localOneDayEx = new ArrayList<>();

	private static Database db = null;
	private static SqliteMealDAO sqliteMealIDDAO = null;
	static Context activityContext;
	/**
	 * Side length in pixels for the day buttons: one seventh of the screen width.
	 */
	private static int sqr;
	private static float screendensity;
	private static Imageloader imageLoader = null;
	private static String expertPhotoUrl = null;
	private static int GREEN;
	private static int RED;
	/**
	 * Number of tracked variables. It is 0 when none are fetched, and the fragments size their
	 * per-variable arrays by it.
	 */
	private static int tVarSize;

	/**
	 * Page index of the week holding the initial date. Page n shows the week (n - 364) weeks away,
	 * so the 730 pages run from 364 weeks back to 365 weeks ahead.
	 */
	int count;
	/**
	 * Date the week offsets are counted from, in the DATE_IN_DOT_FORMAT_DD_MM_YYYY pattern that
	 * sdf parses.
	 */
	private static String myInitialDate;
	/**
	 * Static so the fragments' previous and next buttons can move the shared pager.
	 */
	static ViewPager pager;
	SimplePager mAdapter;
	static LayoutInflater inflater;
	/**
	 * Single-thread executor, used only on the pre-Honeycomb branch to run a page's week load.
	 */
	static ExecutorService executorService;

	private Set<String> uniqueset;
	private int screenwidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.journal_week);
			activityContext = this;
			// sdf has to exist before myInitialDate is formatted below and before any page parses
			// that date.
			sdf = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);

			calMain = Calendar.getInstance();
			calMain.setFirstDayOfWeek(Calendar.MONDAY);

			intent = getIntent();
			dateforWeek = intent.getStringExtra("DtforWeekView");
			// A date passed in by the caller picks the starting week. Otherwise today's date is
			// used.
			if (dateforWeek != null) {
				myInitialDate = dateforWeek;
			} else {
				myInitialDate = sdf.format(calMain.getTime());
			}
			sdfCompareWithCurrent = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);

			DisplayMetrics d = getResources().getDisplayMetrics();
			screenwidth = d.widthPixels;
			screendensity = d.density;

			// For example, a 1080-pixel-wide screen gives 1080 / 7 = 154-pixel day buttons.
			sqr = screenwidth / 7;

			// Must run first because it creates db, zalroBexData and the DAO that
			// getTrackableStatus and loadData use.
			initControls();

			GREEN = getResources().getColor(R.color.track_green);
			RED = getResources().getColor(R.color.track_red);

			measureType = PreferenceData.getMeasurementType(Jrnl_Week.this);
			if (measureType.equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE)) {
				convertNum = 1.0;
			} else {
				convertNum = Utility.KTPR;
			}

			executorService = Executors.newSingleThreadScheduledExecutor();

			getTrackableStatus();
			loadData();
			// Static inflater, used by the pages to inflate day rows and table rows.
			inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mAdapter = new SimplePager(getSupportFragmentManager());
			pager = (ViewPager) findViewById(R.id.pagerAdapter);
			pager.setAdapter(mAdapter);
			// Opens page 364, the week containing myInitialDate.
			pager.setCurrentItem(count);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads the tracked variables for the user and copies their title, goal, active flag, id and
	 * budget flag into the parallel static arrays. If the fetch throws, tvarCollection stays null,
	 * the size call throws, the outer catch logs it, and tVarSize stays 0.
	 */
	private void getTrackableStatus() {
		try {
			SqliteTrackVarDAO tvDao = new SqliteTrackVarDAO(db);
			try {
				// Reset first, so a failed fetch cannot leave an earlier size and collection in
				// place.
				tVarSize = 0;
				tvarCollection = null;
				tvarCollection = tvDao.fetchAllTrackVar(PreferenceData.getUserId(Jrnl_Week.this));

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (tvarCollection.size() > 0) {
				tVarSize = tvarCollection.size();
				arrTrkTitle = new String[tVarSize];
				arrTrkGoal = new double[tVarSize];
				arrTrkState = new int[tVarSize];
				arrTVarIds = new int[tVarSize];
				arrTVarBudgetGl = new boolean[tVarSize];
				int cnt = 0;
				for (TVariable tvCurrent : tvarCollection) {
					arrTrkTitle[cnt] = tvCurrent.getTitle();
					// A blank goal or the literal text "null" becomes 0. The week table then shows
					// "N/A" for that variable's change and achievement.
					if (tvCurrent.getGoal().trim().length() == 0 || tvCurrent.getGoal().equalsIgnoreCase("null")) {
						arrTrkGoal[cnt] = 0;
					} else {
						arrTrkGoal[cnt] = Double.parseDouble(tvCurrent.getGoal());
					}
					// New int arrays start at zero, so inactive variables keep state 0 and are
					// left out of the week table.
					if (tvCurrent.isActive()) {
						arrTrkState[cnt] = 1;
					}
					arrTVarIds[cnt] = tvCurrent.getId();
					arrTVarBudgetGl[cnt] = tvCurrent.isBudgetGl();
					cnt++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the shared date lists that every page uses. Comments are loaded only for a logged-in
	 * user, then weights and the unique meal and exercise dates. All these dates are merged into
	 * one de-duplicated list.
	 */
	private void loadData() {
		try {
			tempAllOneDayDates.clear();
			boolean isLoggedIn = false;
			// A user id above zero counts as logged in.
			if (PreferenceData.getUserId(activityContext) > 0)
				isLoggedIn = true;
			SqliteCommentDAO commentDao = new SqliteCommentDAO(db);
			if (isLoggedIn) {
				commentsCollection = commentDao.fetchAllCommentsData();
				Log.i("Jrnl_Week.loadData()", "Available Comments = " + commentsCollection.size());
			} else {
				// A null collection makes each page skip its comment loop.
				commentsCollection = null;
			}
			SqliteWeightDAO weightDao = new SqliteWeightDAO(db);
			weightCollection = weightDao.fetchAllWeightData(PreferenceData.getUserId(activityContext), isLoggedIn);
			Log.i("Jrnl_Week.loadMealData()", "Available Weights = " + weightCollection.size());

			// getUniqueMealDate hands its result back through the static Utility.tempOneDayMl, so
			// that field is read right after the call. The same holds for exercises just below.
			zalroBexData.getUniqueMealDate(PreferenceData.getUserId(activityContext));
			localOneDayMl = Utility.tempOneDayMl;
			zalroBexData.getUniqueExerciseDate(PreferenceData.getUserId(activityContext));
			localOneDayEx = Utility.tempOneDayEx;
			getExpertProfileData();

			tempAllOneDayDates.addAll(localOneDayMl);
			tempAllOneDayDates.addAll(localOneDayEx);

			// Weight dates are formatted in the same dot pattern as the meal and exercise dates,
			// so string equality matches them.
			for (Iterator<Weight> weightIterator = weightCollection.iterator(); weightIterator.hasNext();) {
				Weight weightCurrent = weightIterator.next();
				tempAllOneDayDates.add(DateConverter.convertDateToString(weightCurrent.getDate(),
						ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
			}
			// A HashSet removes duplicate dates. The sort and reverse then order the strings
			// descending by text. Pages only test membership, so this order does not change their
			// results.
			uniqueset = new HashSet<String>(tempAllOneDayDates);
			tempAllOneDayDates.clear();
			tempAllOneDayDates.addAll(uniqueset);
			Collections.sort(tempAllOneDayDates);
			// for descending order
			Collections.reverse(tempAllOneDayDates);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the database, and if the expert-details query returns a row, keeps its photo_url. With
	 * no row, expertPhotoUrl keeps its earlier value. The cursor and database are then closed.
	 */
	private static void getExpertProfileData() {
		try {
			Cursor cursor = null;
			db.OpenDatabase();
			cursor = db.getExpertDetails(PreferenceData.getUserId(activityContext));
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				expertPhotoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
			}
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.closeDatabase();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rounds to one decimal place: 3.16 becomes 31.6, which rounds to 32, which gives 3.2.
	 */
	protected static float round(double avgtornd) {
		return Math.round(avgtornd * 10) / 10f;
	}

	private void initControls() {
		try {
			// Starting page index. onLongClick resets to the same value.
			count = 364;
			zalroBexData = new ZalroBexData(Jrnl_Week.this);
			db = new Database(Jrnl_Week.this);
			sqliteMealIDDAO = new SqliteMealDAO(db);
			imageLoader = new Imageloader(Jrnl_Week.this);
			arrNameOfDay = new String[] { getString(R.string.ui_monday), getString(R.string.ui_tuesday),
					getString(R.string.ui_wednesday), getString(R.string.ui_thursday), getString(R.string.ui_friday),
					getString(R.string.ui_saturday), getString(R.string.ui_sunday), };

			btnJrnlList = (ImageButton) findViewById(R.id.imgDfltVw);
			btnJrnlList.setOnClickListener(this);

			btnjrnlday = (ImageButton) findViewById(R.id.imgDayVw);
			btnjrnlday.setOnClickListener(this);

			btnjrnlWeek = (ImageButton) findViewById(R.id.imgWkVw);
			// The week button only has a long-click listener, which returns the pager to the
			// starting week.
			btnjrnlWeek.setOnLongClickListener(this);

			btnjrnlWeek.setImageResource(R.drawable.week_view_h);

			imageViewWvHome = (Button) findViewById(R.id.imageButtonHome);
			imageViewWvHome.setOnClickListener(this);

			tvWeekListheader = (TextView) findViewById(R.id.tvWeekListheader);
			tvWeekListheader.setTypeface(ConstantVariables.tf, Typeface.BOLD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			Intent i = null;
			switch (v.getId()) {
			case R.id.imageButtonHome:
				goHome();
				break;

			case R.id.imgDfltVw:
				// When the list needs refreshing, the flag is cleared and the list activity is
				// started with CLEAR_TOP. Otherwise an existing instance is brought to the front
				// with REORDER_TO_FRONT.
				if (Utility.listRefreshRequired) {
					Utility.listRefreshRequired = false;
					startActivity(new Intent(this, Jrnl_Default.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					i = new Intent(this, Jrnl_Default.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
				}
				break;

			case R.id.imgDayVw:
				Intent j = new Intent(this, Jrnl_Day.class);
				j.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(j);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first back-key event, with repeat count 0, is handled. It goes to Home and consumes
	 * the key instead of finishing this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			goHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * CLEAR_TOP removes the activities above an existing Home instance.
	 */
	private void goHome() {
		Intent intent = new Intent(this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Long-pressing the week button jumps back to page 364. Returning true consumes the event.
	 */
	@Override
	public boolean onLongClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.imgWkVw:
				count = 364;
				pager.setCurrentItem(count);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Adapter that creates one ArrayListFragment per page and passes the page position as its week
	 * offset.
	 */
	class SimplePager extends FragmentPagerAdapter {
		public SimplePager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ArrayListFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// 730 pages: 364 weeks before the starting week, that week, and 365 after.
			return 365 * 2;
		}
	}

	/**
	 * One week page. It computes its week's date range, loads the data in a PagerWeekTask, and
	 * fills the day rows, the comment and note areas, and the tracked-variable table.
	 */
	public static class ArrayListFragment extends Fragment {
		int mNum;
		private ImageView nextWeek = null;
		private ImageView prevWeek = null;
		private ImageView imgExpert = null, imgNote = null;
		private TextView tvNote, tvComtWeek;
		private LinearLayout llDateForWeek = null, llCmtForWeek = null, llNoteWeek = null;
		private Calendar cal;
		private TextView btnWeekCount = null, oneWeekDate;
		private int weekNum, yrNum;
		LinearLayout cnlLayout, trkBoxLayout, rlProgress;
		/**
		 * Per-variable counters, indexed like the activity's arrays. arrTrkvals sums a week's
		 * track values, arrTrkAchvd counts days where the goal was met, and arrdaysToDiv counts
		 * days with any entry.
		 */
		private int[] arrTrkvals, arrTIds, arrTrkAchvd, arrPrevTrkvals, arrdaysToDiv;
		private float totRtgVal, totRtgCount, div, rating;
		String serStrt, serEnd;
		private int prevweekNum, prevyrNum;
		private String[] part;
		PagerWeekTask weekLoadTask;
		String strtDtTag;
		private String myCurdate = null;
		private Date myStrtDate = null, myEndDate = null, myCmtDate = null;
		private Iterator<Comments> commentsIterator;
		private Comments commentsCurrent;
		private TextView tvNoteDt;
		ProgressBar progressWkpht;
		/**
		 * Meal id lists for each weekday, stored in List.toString form.
		 */
		private String[] daywiseMealID = new String[7];
		private String weightDisplay = "0";

		/**
		 * Stores the page position under "num". onCreate, onCreateView and onActivityCreated read
		 * it back.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();

			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.weekarea, container, false);
			cnlLayout = (LinearLayout) v.findViewById(R.id.ListViewWeek);
			rlProgress = (LinearLayout) v.findViewById(R.id.myprogressbar);
			trkBoxLayout = (LinearLayout) v.findViewById(R.id.llcomboweek);
			llDateForWeek = (LinearLayout) v.findViewById(R.id.DateForWeek);
			// The date, comment and note areas stay hidden until the week's data has been loaded.
			llDateForWeek.setVisibility(View.GONE);
			llCmtForWeek = (LinearLayout) v.findViewById(R.id.cmtForWeek);
			llCmtForWeek.setVisibility(View.GONE);
			llNoteWeek = (LinearLayout) v.findViewById(R.id.linearTimeStamp);
			llNoteWeek.setVisibility(View.GONE);

			// Opens the notes screen for this week. The view's tag is the week start in yyyy-MM-dd
			// form, set in onPostExecute.
			llNoteWeek.setOnClickListener(new OnClickListener() {

				private Intent intent;

				@Override
				public void onClick(View v) {
					intent = new Intent(activityContext, ViewNotes.class);
					intent.putExtra("DtforNoteView", "" + v.getTag());
					intent.putExtra("FromClass", "Jrnl_Week");
					startActivity(intent);
				}
			});

			tvNoteDt = (TextView) v.findViewById(R.id.btnNtDt);
			tvNote = (TextView) v.findViewById(R.id.tvnote);
			imgNote = (ImageView) v.findViewById(R.id.imgnt);
			oneWeekDate = (TextView) v.findViewById(R.id.onedtWeek);

			tvComtWeek = (TextView) v.findViewById(R.id.tvcomtForWeek);
			tvComtWeek.setMovementMethod(ScrollingMovementMethod.getInstance());
			// Toggles the expert comment. A non-null ellipsize means it is collapsed, so a click
			// expands it to scrollable multi-line text. Otherwise it folds back to three lines
			// with an ellipsis.
			tvComtWeek.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View tvc) {
					if (((TextView) tvc).getEllipsize() != null) {
						((TextView) tvc).setSingleLine(false);
						((TextView) tvc).setEllipsize(null);
						((TextView) tvc).setMovementMethod(ScrollingMovementMethod.getInstance());
					} else {
						((TextView) tvc).setMovementMethod(null);
						((TextView) tvc).setClickable(true);
						((TextView) tvc).setFocusable(true);
						((TextView) tvc).setEllipsize(TextUtils.TruncateAt.END);
						((TextView) tvc).setLines(3);
						((TextView) tvc).setText(((TextView) tvc).getText());
					}
				}
			});

			nextWeek = (ImageView) v.findViewById(R.id.nextweek);
			nextWeek.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// One page equals one week, so these buttons move the shared pager by one
					// week.
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			});

			prevWeek = (ImageView) v.findViewById(R.id.prevweek);
			prevWeek.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
			});
			imgExpert = (ImageView) v.findViewById(R.id.imgexpertw);
			progressWkpht = (ProgressBar) v.findViewById(R.id.progressbarweek);
			btnWeekCount = (TextView) v.findViewById(R.id.btnweekcount);

			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
			// Allocated again each time the view is created, and zero-filled, so the sums for this
			// page's week start from zero.
			arrTrkvals = new int[tVarSize];
			arrTIds = new int[tVarSize];
			arrTrkAchvd = new int[tVarSize];
			arrPrevTrkvals = new int[tVarSize];
			arrdaysToDiv = new int[tVarSize];

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 0;
			try {
				cal = Calendar.getInstance();
				cal.setFirstDayOfWeek(Calendar.MONDAY);

				try {
					// If parsing fails, cal stays at the current time, and the offset below is
					// taken from today.
					cal.setTime(sdf.parse(myInitialDate));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Moves by whole weeks from the initial date. For example, page 366 gives (366 -
				// 364) * 7 = +14 days, and page 363 gives -7 days.
				cal.add(Calendar.DATE, (mNum - 364) * 7);
				myCurdate = sdf.format(cal.getTime());
				weekNum = cal.get(Calendar.WEEK_OF_YEAR);
				// Week-year paired with weekNum. Near the turn of the year it can differ from the
				// calendar year of the date.
				yrNum = cal.getWeekYear();
				llDateForWeek.setVisibility(View.VISIBLE);
				// setStartEndOfWeek hands back its result through the static startDateInStr and
				// endDateInStr, so they must be read right after this call, before any other call
				// to it can overwrite them.
				Utility.setStartEndOfWeek(weekNum, yrNum, Calendar.MONDAY);
				serStrt = Utility.startDateInStr;
				serEnd = Utility.endDateInStr;

				// One week earlier, used to look up the previous week's start and end.
				cal.add(Calendar.DATE, -7);
				prevweekNum = cal.get(Calendar.WEEK_OF_YEAR);
				prevyrNum = cal.getWeekYear();

				part = Utility.getPeviousStartEndOFWeek(prevweekNum, prevyrNum);

				try {
					// Parsed bounds used in onPostExecute to test whether a week comment's target
					// date falls inside this week.
					myStrtDate = sdf.parse(Utility.startDateInStr);
					myEndDate = sdf.parse(Utility.endDateInStr);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// When the app's package name equals that value, the range is shown with the
				// DATE_IN_FULL_WEEK pattern and the week number is hidden.
				if (ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android")) {
					String partdate = Utility.startDateInStr;
					String partdate2 = Utility.endDateInStr;
					try {
						partdate = DateConverter.convert(Utility.startDateInStr, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, ConstantVariables.DATE_IN_FULL_WEEK);
						partdate2 = DateConverter.convert(Utility.endDateInStr, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, ConstantVariables.DATE_IN_FULL_WEEK);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					oneWeekDate.setText(partdate + " - " + partdate2);
					btnWeekCount.setVisibility(View.GONE);
				} else {
					// Shows the day part of the start date, a dash, then the full end date.
					String[] partdate = Utility.startDateInStr.split("\\.");
					oneWeekDate.setText(partdate[0] + "-" + Utility.endDateInStr);
				}
				btnWeekCount.setText(activityContext.getString(R.string.ui_week) + weekNum);
				// Default text. It is replaced if a matching expert comment is found in
				// onPostExecute.
				tvComtWeek.setText(getString(R.string.ui_no_comments_week));

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			weekLoadTask = new PagerWeekTask();

			// Used only on the pre-Honeycomb branch. The background result is posted back to the
			// UI thread, and onPostExecute is called by hand there.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						weekLoadTask.onPostExecute((ArrayList<MyData>) msg.obj);
					}
				}
			};

			try {
				// SERIAL_EXECUTOR runs the pages' week loads one after another, not in parallel.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					weekLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, Utility.startDateInStr, Utility.endDateInStr);
				} else {

					executorService.submit(new Runnable() {
						public void run() {
							ArrayList<MyData> gotWeekData = weekLoadTask.doInBackground(serStrt, serEnd);
							Message message = Message.obtain();
							message.obj = gotWeekData;
							handler.sendMessage(message);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDetach() {
			if (weekLoadTask != null)
				weekLoadTask.cancel(true);
			super.onDetach();
		}

		/**
		 * Adds up one day's track values for each variable into arrTrkvals. It then updates the
		 * week's achieved-day and entry-day counts from that day's totals. In arrTotForDay, -1
		 * means the variable had no entry that day.
		 */
		private void gettrackInfo(String curWmealLocalId) {
			Collection<TrackMeal> unsyncTrackCollection = null;
			Iterator<TrackMeal> tIterator = null;
			TrackMeal tCurrent = null;
			int j = 0;
			int[] arrTotForDay = new int[tVarSize];
			for (int t = 0; t < tVarSize; t++) {
				arrTotForDay[t] = -1;
			}
			try {
				db.OpenDatabase();
				SqliteTrackMealDAO tmDao = new SqliteTrackMealDAO(db);
				// The argument is a meal id list in List.toString form, passed to the DAO
				// unchanged.
				unsyncTrackCollection = tmDao.fetchTrackMealforDay(curWmealLocalId);
				tIterator = unsyncTrackCollection.iterator();
				if (tIterator.hasNext())
					tCurrent = tIterator.next();
				// Walks the fetched rows in step with tIterator. For each row it scans the
				// variables to find the one whose id equals the row's variable id, and adds the
				// value truncated to an int.
				for (j = 0; j < unsyncTrackCollection.size(); j++) {
					int iv = 0;
					for (TVariable tvCurrent : tvarCollection) {
						if (tvCurrent.getId() == Integer.parseInt(tCurrent.getTm_var_id())) {
							arrTrkvals[iv] = arrTrkvals[iv] + (int) Double.parseDouble(tCurrent.getValue());
							arrTIds[iv] = tCurrent.getTmid();
							if (arrTotForDay[iv] == -1)
								arrTotForDay[iv] = 0;
							arrTotForDay[iv] = (int) (arrTotForDay[iv] + Double.parseDouble(tCurrent.getValue()));
						}
						iv++;
					}

					if (tIterator.hasNext())
						tCurrent = tIterator.next();
					else
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (db != null) {
					db.closeDatabase();
				}
			}

			// For a budget goal, a day counts as achieved when it has an entry and its total is at
			// most the goal. For example, a goal of 2000 and a total of 1800 counts. For other
			// goals, the total must reach the goal: a goal of 8 and a total of 6 does not count.
			for (int c = 0; c < tVarSize; c++) {
				if (arrTVarBudgetGl[c]) {
					if (arrTotForDay[c] >= 0) {
						if (arrTotForDay[c] <= arrTrkGoal[c]) {
							arrTrkAchvd[c]++;
						}
					}
				} else {
					if (arrTotForDay[c] >= arrTrkGoal[c]) {
						arrTrkAchvd[c]++;
					}
				}
				// Only days with at least one entry count toward the divisor for averages and the
				// achievement ratio.
				if (arrTotForDay[c] >= 0) {
					arrdaysToDiv[c]++;
				}
			}

		}

		/**
		 * Loads one week's rows in the background and builds the page in onPostExecute. The date
		 * arguments are the week's start and end in the dot pattern.
		 */
		class PagerWeekTask extends AsyncTask<String, Void, ArrayList<MyData>> {

			protected ArrayList<MyData> doInBackground(String... args) {
				return loadOneWeekData(args[0], args[1]);
			}

			@Override
			protected synchronized void onPostExecute(final ArrayList<MyData> result) {
				try {

					if (expertPhotoUrl != null && expertPhotoUrl.trim().length() > 0) {
						imgExpert.setTag(expertPhotoUrl);
						imgExpert.setContentDescription("expert");
						imageLoader.DisplayImage(expertPhotoUrl, (Activity) activityContext, imgExpert, progressWkpht);
					}

					boolean isWeekNoteAdded = false;
					// Relies on loadOneWeekData having already set commentsIterator and
					// commentsCurrent to the first comment. The loop steps through them, keeping
					// "Week" comments whose target date lies within the week, bounds included.
					if (commentsCollection != null) {

						for (int j = 0; j < commentsCollection.size(); j++) {
							if (commentsCurrent.getCommentableType().equalsIgnoreCase("Week")) {
								try {
									myCmtDate = sdf.parse(DateConverter.convert(commentsCurrent.getTargetDate(), "yyyy-MM-dd",
											ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if (myCmtDate.before(myStrtDate) || myCmtDate.after(myEndDate))
									;
								else {
									// A comment from another user with a nonzero author id fills
									// the expert comment box. A non-empty comment by the user, or
									// with author id 0, becomes the weekly note.
									if (commentsCurrent.getAuthorId() != PreferenceData.getUserId(activityContext)
											&& commentsCurrent.getAuthorId() != 0) {
										tvComtWeek.setText(commentsCurrent.getContent());
									} else if (commentsCurrent.getContent().trim().length() > 0) {
										tvNote.setText(commentsCurrent.getContent());
										imgNote.setImageResource(R.drawable.post);
										isWeekNoteAdded = true;
									}
								}
							}
							if (commentsIterator.hasNext())
								commentsCurrent = commentsIterator.next();
						}
					}
					if (!isWeekNoteAdded) {
						tvNote.setText(getString(R.string.ui_weekly_note));
						// With no note, a placeholder is shown in a row 30 dp tall, converted to
						// pixels with the screen density.
						llNoteWeek.getLayoutParams().height = (int) (30 * screendensity);
					}
					try {
						// The week start as yyyy-MM-dd, later sent to the notes screen when the
						// note row is clicked.
						llNoteWeek.setTag(DateConverter.convertDateToString(myStrtDate,
								ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD));
					} catch (Exception e) {
						e.printStackTrace();
					}

					llNoteWeek.setVisibility(View.VISIBLE);
					if (tvComtWeek.getText().length() > 0) {
						tvComtWeek.setVisibility(View.VISIBLE);
						llCmtForWeek.setVisibility(View.VISIBLE);
					} else {
						tvComtWeek.setVisibility(View.GONE);
						llCmtForWeek.setVisibility(View.GONE);
					}

					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

					int cmtcount = 0;
					// A row is added only when no child exists at that index yet, so running this
					// a second time does not duplicate the day rows.
					for (cmtcount = 0; cmtcount < result.size(); cmtcount++) {
						if (cnlLayout.getChildAt(cmtcount) == null) {
							final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.weekvw_row_new, null);
							TextView tvdayofwk = (TextView) ll.findViewById(R.id.tvDayOfWk);
							tvdayofwk.setText(result.get(cmtcount).wkDay);
							tvdayofwk.setTypeface(ConstantVariables.tf);

							final Button btnwkwt = (Button) ll.findViewById(R.id.btnwkwt);
							// "-" marks a day without weight, a rating of 0 marks no rating, and
							// "0" marks no meals or exercises. Each such button is hidden, and the
							// ones shown become squares of side sqr.
							if (!result.get(cmtcount).wkWeight.equalsIgnoreCase("-")) {
								btnwkwt.setText(result.get(cmtcount).wkWeight);
								btnwkwt.setTag(result.get(cmtcount).wkDate);
								btnwkwt.getLayoutParams().height = sqr;
							} else {
								btnwkwt.setVisibility(View.GONE);
							}

							final Button btnwkrtg = (Button) ll.findViewById(R.id.ratingBarIndicator);
							if (result.get(cmtcount).wkRating > 0) {
								btnwkrtg.setText("" + result.get(cmtcount).wkRating);
								btnwkrtg.setTag(result.get(cmtcount).wkDate);
								btnwkrtg.getLayoutParams().height = sqr;
							} else {
								btnwkrtg.setVisibility(View.GONE);
							}

							final Button btnwkexc = (Button) ll.findViewById(R.id.btnwkexc);
							if (!result.get(cmtcount).wkExer.equalsIgnoreCase("0")) {
								btnwkexc.setText(result.get(cmtcount).wkExer);
								btnwkexc.setTag(result.get(cmtcount).wkDate);
								btnwkexc.getLayoutParams().height = sqr;
							} else {
								btnwkexc.setVisibility(View.GONE);
							}

							final Button btnwkml = (Button) ll.findViewById(R.id.btnwkml);
							if (!result.get(cmtcount).wkMeal.equalsIgnoreCase("0")) {
								btnwkml.setText(result.get(cmtcount).wkMeal);
								btnwkml.setTag(result.get(cmtcount).wkDate);
								btnwkml.getLayoutParams().height = sqr;
							} else {
								btnwkml.setVisibility(View.GONE);
							}

							btnwkwt.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									startDayView(v);
								}
							});
							btnwkrtg.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									startDayView(v);
								}
							});
							btnwkexc.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									startDayView(v);
								}
							});
							btnwkml.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									startDayView(v);
								}
							});
							// Each row and its buttons carry the day's date tag, which
							// startDayView passes to the day view.
							ll.setTag(result.get(cmtcount).wkDate);

							ll.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									startDayView(v);
								}
							});
							cnlLayout.addView(ll, param);
						}
					}

					LinearLayout tl = (LinearLayout) trkBoxLayout.findViewById(R.id.weektable);
					int per;

					// Adds one table row for each variable that is active and has a positive id.
					// The table is shown once any row is added.
					for (cmtcount = 0; cmtcount < tVarSize; cmtcount++) {
						LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.weektab_row, null);

						TextView tvTrackNm = (TextView) ll.findViewById(R.id.tvtrknm);
						TextView tvTrackAvg = (TextView) ll.findViewById(R.id.tvtrkAvg);
						TextView tvTrackChng = (TextView) ll.findViewById(R.id.tvtrkChng);
						TextView tvTrackAchv = (TextView) ll.findViewById(R.id.tvtrkAch);
						if (arrTrkState[cmtcount] > 0 && arrTVarIds[cmtcount] > 0) {
							trkBoxLayout.setVisibility(View.VISIBLE);

							tvTrackNm.setText(arrTrkTitle[cmtcount] + " ");
							float curWkAvg = 0;
							// Average over days with entries, rounded. For example, 5400 over 3
							// days gives 1800. With no such days, the raw sum is shown.
							if (arrdaysToDiv[cmtcount] > 0)
								curWkAvg = Math.round((float) arrTrkvals[cmtcount] / (float) (arrdaysToDiv[cmtcount]));
							else
								curWkAvg = arrTrkvals[cmtcount];

							tvTrackAvg.setText("" + (int) curWkAvg);

							if (arrTrkGoal[cmtcount] > 0) {
								// Difference from the goal, truncated to an int. For a budget
								// goal, being over is red: an average of 2100 against a goal of
								// 2000 gives 100 in red. For other goals, reaching the goal is
								// green.
								int mycmpr = (int) (curWkAvg - arrTrkGoal[cmtcount]);
								tvTrackChng.setText(mycmpr + "");
								if (arrTVarBudgetGl[cmtcount]) {
									if (mycmpr > 0) {
										tvTrackChng.setTextColor(RED);
									} else {
										tvTrackChng.setTextColor(GREEN);
									}
								} else {
									if (mycmpr >= 0) {
										tvTrackChng.setTextColor(GREEN);
									} else {
										tvTrackChng.setTextColor(RED);
									}
								}
							} else {
								tvTrackChng.setText("N/A");
							}

							if (arrTrkGoal[cmtcount] > 0) {
								tvTrackAchv.setText(arrTrkAchvd[cmtcount] + "/" + arrdaysToDiv[cmtcount]);
							} else {
								tvTrackAchv.setText("N/A");
							}
							per = 0;

							// Integer percentage of entry days on which the goal was met. Above 66
							// is green, 33 to 66 keeps the default color, and below 33 with at
							// least one day is red. For example, 2/3 gives 66 (default) and 0/3
							// gives 0 (red).
							if (arrdaysToDiv[cmtcount] != 0)
								per = ((arrTrkAchvd[cmtcount] * 100) / arrdaysToDiv[cmtcount]);

							if (per > 66) {
								tvTrackAchv.setTextColor(GREEN);
							} else if (per >= 33 && per <= 66) {

							} else if (arrdaysToDiv[cmtcount] != 0 && per <= 33) {
								tvTrackAchv.setTextColor(RED);
							}
							tl.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

							// Every second row gets the alternate background.
							if (tl.getChildCount() % 2 == 0) {
								ll.setBackgroundResource(R.drawable.week_top);
							}
						}
					}
					// adding header
					if (tl.getChildCount() > 0) {
						View hdrdiv = new View(activityContext);
						hdrdiv.setBackgroundColor(getResources().getColor(R.color.ios_grey));
						tl.addView(hdrdiv, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
						LinearLayout llhead = (LinearLayout) inflater.inflate(R.layout.weektab_row, null);
						tl.addView(llhead, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					} else {
						// With no rows added, the whole table is hidden.
						tl.setVisibility(LinearLayout.GONE);
					}
					rlProgress.setVisibility(View.GONE);
				} catch (IllegalStateException e) {

				}
			}

			/**
			 * Opens the day view for the date stored in the clicked view's tag.
			 */
			protected void startDayView(View v) {
				Intent intent = new Intent(v.getContext(), Jrnl_Day.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("DtforDayView", v.getTag().toString());
				intent.putExtra("FromClass", "Jrnl_Week");
				startActivity(intent);
			}

			/**
			 * Builds the seven MyData rows for the week starting at stDt. Exercises and meals are
			 * fetched for the range, with dates converted to yyyy-MM-dd. Then, for each weekday,
			 * it finds meal and exercise counts, the average nonzero rating, the weight and the
			 * track totals.
			 */
			private synchronized ArrayList<MyData> loadOneWeekData(String stDt, String enDt) {
				Collection<Exercise> exerciseCollection = null;
				Collection<Meal> mealCollection =null;
				String[] mealSeven = new String[7];
				String[] exerciseSeven = new String[7];
				double[] weightSeven = new double[7];
				List<String> displayWeekNames = new ArrayList<>();
				String thisWkStart = stDt, thisWkEnd = enDt;
				Log.i("start-End", thisWkStart + "-" + thisWkEnd);
				try {
					SqliteExerciseDAO exerciseDao = new SqliteExerciseDAO(db);
					exerciseCollection = exerciseDao.fetchExercise(PreferenceData.getUserId(activityContext), DateConverter.convert(thisWkStart,ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "yyyy-MM-dd"), DateConverter.convert(thisWkEnd,ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "yyyy-MM-dd"));
					Log.i("Jrnl_Week.loadOneWeekData()", "Available Exercise = " + exerciseCollection.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					SqliteMealDAO mealDao = new SqliteMealDAO(db);
					mealCollection = mealDao.fetchMealData(PreferenceData.getUserId(activityContext), DateConverter.convert(thisWkStart,ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "yyyy-MM-dd"),DateConverter.convert(thisWkEnd, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "yyyy-MM-dd"));
					Log.i("Jrnl_Week.loadMealData()", "Available Meal = " + mealCollection.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Iterator<Exercise> exerciseIterator = exerciseCollection.iterator();
				Exercise exerciseCurrent = null;
				if (exerciseIterator.hasNext())
					exerciseCurrent = exerciseIterator.next();
				// Sets the comment iterator and first comment for the loop in onPostExecute, which
				// runs after this method.
				if (commentsCollection != null) {
					commentsIterator = commentsCollection.iterator();
					commentsCurrent = null;
					if (commentsIterator.hasNext())
						commentsCurrent = commentsIterator.next();

				}
				Iterator<Meal> mealIterator = mealCollection.iterator();
				Meal mealCurrent = null;
				if (mealIterator.hasNext())
					mealCurrent = mealIterator.next();
				Iterator<Weight> weightIterator = weightCollection.iterator();
				Weight weightCurrent = null;
				if (weightIterator.hasNext())
					weightCurrent = weightIterator.next();

				// Fills the seven dot-formatted dates from the start date one day at a time, and
				// the matching short labels in the DATE_IN_DOT_FORMAT_DD_MM pattern.
				String[] tempallWeekDates = new String[7];
				displayWeekNames.clear();
				sdfdash = new SimpleDateFormat(ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);
				// Its own formatter: the static sdf is used meanwhile on the UI thread by the next
				// page's onActivityCreated.
				SimpleDateFormat sdf = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
				displaySdf = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM);
				String initialDate = thisWkStart;
				for (int wkdynm = 0; wkdynm < 7; wkdynm++) {
					tempallWeekDates[wkdynm] = initialDate;
					try {
						Calendar c = Calendar.getInstance();
						c.setTime(sdf.parse(initialDate));
						displayWeekNames.add(displaySdf.format(c.getTime()));
						c.add(Calendar.DATE, 1);
						initialDate = sdf.format(c.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				ArrayList<MyData> weekMeal = new ArrayList<>();
				totRtgVal = 0;
				totRtgCount = 0;
				List<String> OneDayMlIDs = new ArrayList<>();
				// Each day starts with zero counts and weight. rating and div collect the sum and
				// number of nonzero ratings for that day only.
				for (int wkdy = 0; wkdy < 7; wkdy++) {
					mealSeven[wkdy] = "0";
					exerciseSeven[wkdy] = "0";
					weightSeven[wkdy] = 0;
					rating = 0;
					div = 0;

					// A weekday is looked at only when its date is in the shared list of dates
					// that have a meal, exercise or weight.
					for (int reqday = 0; reqday < tempAllOneDayDates.size(); reqday++) {
						if (tempallWeekDates[wkdy].equals(tempAllOneDayDates.get(reqday))) {

							if (localOneDayMl.contains(tempallWeekDates[wkdy])) {
								// Walks the meals with mealIterator and adds each nonzero rating
								// whose date matches the weekday. The iterator is rewound after
								// the walk so the next day starts from the first meal.
								for (int mlrtg = 0; mlrtg < mealCollection.size(); mlrtg++) {
									try {
										Calendar myCurrentDateCalender = Calendar.getInstance();
										myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(tempallWeekDates[wkdy]));
										Calendar calender = Calendar.getInstance();
										calender.setTime(mealCurrent.getDtMealDate());
										if (sdfCompareWithCurrent.format(calender.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime()))) {
											if (mealCurrent.getRating() != 0) {
												rating = rating + mealCurrent.getRating();
												div++;
											}
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
									if (mealIterator.hasNext())
										mealCurrent = mealIterator.next();
								}

								mealSeven[wkdy] = "" + Collections.frequency(localOneDayMl, tempallWeekDates[wkdy]);

								// For a day with meals, fetches that day's meal ids and passes
								// them to gettrackInfo, which adds the day to the track sums.
								if (Integer.parseInt(mealSeven[wkdy]) > 0) {
									try {
										OneDayMlIDs = sqliteMealIDDAO.fetchOneDateMealUIDs(PreferenceData.getUserId(activityContext), DateConverter.convert(tempallWeekDates[wkdy],ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD));
										gettrackInfo(OneDayMlIDs.toString());
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								daywiseMealID[wkdy] = OneDayMlIDs.toString();
								OneDayMlIDs.clear();
								mealIterator = mealCollection.iterator();
							}

							// Works the same way as the meal block: it adds nonzero exercise
							// ratings for the day, counts the day's exercises by frequency, and
							// rewinds the iterator.
							if (localOneDayEx.contains(tempallWeekDates[wkdy])) {
								for (int exrtg = 0; exrtg < exerciseCollection.size(); exrtg++) {

									try {
										Calendar myCurrentDateCalender = Calendar.getInstance();
										myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(tempallWeekDates[wkdy]));
										Calendar calender = Calendar.getInstance();
										calender.setTime(exerciseCurrent.getDtExDate());

										if (sdfCompareWithCurrent.format(calender.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime()))) {
											if (exerciseCurrent.getRating() != 0) {
												rating = rating + exerciseCurrent.getRating();
												div++;
											}
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
									if (exerciseIterator.hasNext())
										exerciseCurrent = exerciseIterator.next();
								}
								exerciseSeven[wkdy] = "" + Collections.frequency(localOneDayEx, tempallWeekDates[wkdy]);
								exerciseIterator = exerciseCollection.iterator();
							}

							// A new weight iterator for each day. When several weights share the
							// date, the last match wins, and it is scaled by convertNum.
							Iterator<Weight> dayWeightIterator = weightCollection.iterator();
							if (dayWeightIterator.hasNext())
								weightCurrent = dayWeightIterator.next();

							if (tempAllOneDayDates.contains(tempallWeekDates[wkdy])) {
								for (int wtrtg = 0; wtrtg < weightCollection.size(); wtrtg++) {

									if (DateConverter.convertDateToString(weightCurrent.getDate(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY).equalsIgnoreCase(tempallWeekDates[wkdy])) {
										weightSeven[wkdy] = weightCurrent.getValue() * convertNum;
									}
									if (dayWeightIterator.hasNext())
										weightCurrent = dayWeightIterator.next();
								}
							}
						}
					}
					// The day's rating is the mean of its nonzero meal and exercise ratings. For
					// example, a meal rated 4 and an exercise rated 2 give 3. Only days with some
					// rating add to the week totals.
					if (div != 0) {
						rating = rating / div;
						totRtgVal = totRtgVal + rating;
						totRtgCount++;
					}
					// The weight is rounded to a whole number and followed by the measurement
					// type. For example, 70.6 is shown as 71 followed by the type.
					if (weightSeven[wkdy] != 0) {
						weightDisplay = Math.round((float) weightSeven[wkdy]) + " " + measureType;
					} else {
						weightDisplay = "-";
					}
					// The label is the weekday name, a line break and the short date. The rating
					// is rounded, and the dot-formatted date becomes the row's tag.
					weekMeal.add(new MyData(arrNameOfDay[wkdy] + "\n" + displayWeekNames.get(wkdy), Math.round(rating), weightDisplay, mealSeven[wkdy], exerciseSeven[wkdy], 7, tempallWeekDates[wkdy]));
				}

				return weekMeal;

			}

			/**
			 * Dash-pattern formatter for this task, created in loadOneWeekData.
			 */
			private SimpleDateFormat sdfdash;

		}
	}
}
