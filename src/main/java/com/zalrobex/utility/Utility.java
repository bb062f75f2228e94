/*
 * Everything here is static, so the fields act as process-wide mailboxes that one screen writes
 * and another reads. There is no locking beyond the volatile dialogShow. The dialog and toast
 * helpers move themselves onto the main looper before touching any view, so worker threads may
 * call them directly. The date helpers go through DateConverter with the patterns from
 * ConstantVariables, and setStartEndOfWeek is the only one that writes shared state. The two link
 * parsers take the first href and the first img src out of message HTML with case-insensitive
 * regexes.
 */
package com.zalrobex.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galrano.zalrobex.android.BuildConfig;
import com.galrano.zalrobex.android.ConstantVariables;
import com.galrano.zalrobex.android.R;

import org.MyApplication;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static holder for the state the screens share (refresh flags, the chosen challenge, the social
 * login results, week bounds, comment lists) and for the helpers they all use: the progress
 * dialog, the toast and the date rules of the journal and week views.
 */
public class Utility {

	public static boolean isDebugMode = BuildConfig.DEBUG;

	/** Kilograms to pounds. Callers compare it with ==, so it is one constant. */
	public static final double KTPR = 2.20462;

	/** Scaling limits for meal images. */
	public static final int IMAGE_MAX_WIDTH = 400;
	public static final int IMAGE_MAX_HEIGHT = 400;

	public static boolean listRefreshRequired = false;
	public static boolean weekRefreshRequired = false;
	public static boolean mealChanged = false;
	public static boolean exerciseChanged = false;
	public static boolean mealShared = false;
	public static boolean deletedMeal = false;
	/**
	 * It is volatile because dismissCustomProgressDialog clears it on whatever thread calls it,
	 * while showCustomProgressDialog sets it on the main thread and screens poll it.
	 */
	public static volatile boolean dialogShow = false;
	public static boolean refreshRanklist = false;
	public static int position = 0;

	/** The chosen challenge; COMPETEDT is "start:display:end", COMPETENM "name:id". */
	public static int COMPETESELECTED = 0;
	public static String COMPETEDT = null;
	public static String COMPETENM = null;
	public static String COMPETERL = null;

	/** Results of the InAppBrowser logins. */
	public static String FBTOKEN = "";
	public static String FBMAIL = "";
	public static int FBUSERID = 0;
	public static String FITBITTOKEN = "";
	public static String FITBITMAIL = "";
	public static int FITBITUSERID = 0;
	public static String RUNKEEPERTOKEN = "";
	public static String RUNKEEPERMAIL = "";
	public static int RUNKEEPERUSERID = 0;

	/** Local image files to delete once their meal is uploaded. */
	public static ArrayList<String> FilesToDelete = new ArrayList<String>();

	/** Comment text and its HH:mm time, one pair per index. */
	public static ArrayList<String> tempMVComtCntnt = new ArrayList<String>();
	public static ArrayList<String> tempMVComtDt = new ArrayList<String>();

	/** Dates (dd.MM.yyyy) that have meal or exercise comments. */
	public static ArrayList<String> tempOneDayMl = new ArrayList<String>();
	public static ArrayList<String> tempOneDayEx = new ArrayList<String>();

	/** Bounds of the week set by setStartEndOfWeek, in dd.MM.yyyy. */
	public static String startDateInStr = "";
	public static String endDateInStr = "";

	/** Expert search filters; entry 0 is the "no filter" prompt. */
	public static String[] arrspeciality = { "Select Speciality", "Nutrition",
			"Weight loss", "Fitness", "Diabetes", "Sports nutrition",
			"Heart health" };

	/** State names shown (stateFF) and the codes sent (stateSF), index by index. */
	public static String[] stateFF = { "Select State", "Alabama", "Alaska",
			"Arizona", "Arkansas", "California", "Colorado", "Connecticut",
			"Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii",
			"Idaho", "Illinois", "Indiana", "Iowa", "Kansas", "Kentucky",
			"Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan",
			"Minnesota", "Mississippi", "Missouri", "Montana", "Nebraska",
			"Nevada", "New Hampshire", "New Jersey", "New Mexico", "New York",
			"North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon",
			"Pennsylvania", "Rhode Island", "South Carolina", "South Dakota",
			"Tennessee", "Texas", "Utah", "Vermont", "Virginia", "Washington",
			"West Virginia", "Wisconsin", "Wyoming" };
	/**
	 * Must keep stateFF's length and order, since one spinner index picks both the name and the
	 * code. Index 0 pairs the prompt with "", so adding a state means inserting it into both
	 * arrays at the same index.
	 */
	public static String[] stateSF = { "", "AL", "AK", "AZ", "AR", "CA", "CO",
			"CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS",
			"KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE",
			"NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA",
			"RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI",
			"WY" };

	/** The dialog made by showCustomProgressDialog; kept after dismissal. */
	public static Dialog dialog;

	/**
	 * A single Toast, made lazily by callToastMessage or directly by initializeToastObject, and
	 * reused for every message.
	 */
	private static Toast toast;

	/**
	 * True when the calling thread is the one running the main looper, that is, the UI thread.
	 */
	private static boolean onMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private static void postToMain(Runnable r) {
		// Messages posted from one thread run on the main looper in the order they were posted.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Shows the modal progress dialog (R.layout.custom_progressbar) with msg, replacing one that
	 * is still up. On the main thread it is shown before this returns; from another thread it is
	 * posted to the main looper.
	 */
	public static void showCustomProgressDialog(final Activity act, final String msg) {
		// Off the main thread the call re-enters itself once on the main looper, so the code below
		// always runs on the UI thread. The caller returns before the dialog exists.
		if (!onMainThread()) {
			postToMain(new Runnable() {
				public void run() {
					showCustomProgressDialog(act, msg);
				}
			});
			return;
		}
		// A failure while dismissing the old dialog is only logged, and the new dialog is still
		// built and shown.
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Dialog d = new Dialog(act, R.style.CustomDialogTheme);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_progressbar);
		((TextView) d.findViewById(R.id.waiting_text)).setText(msg);
		// A dialog cancelled with Back no longer blocks the screens that wait on dialogShow.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface di) {
				// Comparing with d means a dialog that has since been replaced never clears the
				// flag that belongs to its successor.
				if (dialog == d)
					dialogShow = false;
			}
		});
		dialog = d;
		dialogShow = true;
		// A finishing activity gets no dialog on screen. dialog and dialogShow still name it, so
		// dialogShow stays true until dismissCustomProgressDialog is called.
		if (!act.isFinishing())
			d.show();
	}

	/**
	 * Dismisses the progress dialog if it is showing. Callable from any thread: off the main
	 * thread the dismissal is posted to the main looper.
	 */
	public static void dismissCustomProgressDialog() {
		// Cleared at once on the calling thread, before any posting, so code polling dialogShow
		// stops waiting even before the dialog leaves the screen.
		dialogShow = false;
		if (!onMainThread()) {
			postToMain(new Runnable() {
				public void run() {
					dismissCustomProgressDialog();
				}
			});
			return;
		}
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			// The activity's window may already be gone.
			e.printStackTrace();
		}
	}

	public static void initializeToastObject(Context c) {
		toast = Toast.makeText(c, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Shows msg through the shared toast, made from the application context if no screen has
	 * made it yet. Callable from any thread.
	 */
	public static void callToastMessage(final String msg) {
		if (!onMainThread()) {
			postToMain(new Runnable() {
				public void run() {
					callToastMessage(msg);
				}
			});
			return;
		}
		// Lazy creation lets workers report messages before any screen has called
		// initializeToastObject.
		if (toast == null)
			initializeToastObject(MyApplication.getContext());
		toast.setText(msg);
		toast.show();
	}

	/** Now, formatted with the given SimpleDateFormat pattern in the device's time zone. */
	public static String getCurrentDate(String pattern) {
		return DateConverter.convertDateToString(new Date(), pattern);
	}

	/**
	 * The day before the given dd.MM.yyyy date, as yyyy-MM-dd (the lower bound of the one-day
	 * queries). An unreadable date gives "".
	 */
	public static String getBeforeDate(String date) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(DateConverter.parse(date, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
			// add carries across month and year ends: the first of a month gives the last day of
			// the month before, and the first of January gives the last of December a year
			// earlier.
			cal.add(Calendar.DATE, -1);
			return DateConverter.convertDateToString(cal.getTime(),
					ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Now minus six months, formatted with the given pattern. */
	public static String getDateBeforeSixMonth(String pattern) {
		Calendar cal = Calendar.getInstance();
		// Calendar clamps the day to the target month's length, so six months before the 31st of
		// August is the last day of February.
		cal.add(Calendar.MONTH, -6);
		return DateConverter.convertDateToString(cal.getTime(), pattern);
	}

	/**
	 * First and last day (dd.MM.yyyy) of week weekOfYear of the week-based year, with weeks
	 * starting on firstDayOfWeek and the default locale's minimal days in the first week, as the
	 * callers' Calendar.getInstance() numbers them. Week 1 of 2013 starting Monday is
	 * 31.12.2012 - 06.01.2013.
	 */
	private static String[] weekBounds(int weekOfYear, int year, int firstDayOfWeek) {
		Calendar cal = Calendar.getInstance();
		// clear() resets every field, so the result depends only on the values set next and not on
		// the current date.
		cal.clear();
		// Must come before setWeekDate, because week numbers are counted from this first day.
		cal.setFirstDayOfWeek(firstDayOfWeek);
		// Since year is the week-based year, the start can fall in the year before; for the last
		// week of a year, the end can fall in the next calendar year.
		cal.setWeekDate(year, weekOfYear, firstDayOfWeek);
		String start = DateConverter.convertDateToString(cal.getTime(),
				ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
		// Six days after the first day is the last day of the same week; add carries over month
		// and year ends.
		cal.add(Calendar.DATE, 6);
		String end = DateConverter.convertDateToString(cal.getTime(),
				ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
		return new String[] { start, end };
	}

	/** Sets startDateInStr and endDateInStr to the bounds of that week. */
	public static void setStartEndOfWeek(int weekOfYear, int year, int firstDayOfWeek) {
		String[] bounds = weekBounds(weekOfYear, year, firstDayOfWeek);
		startDateInStr = bounds[0];
		endDateInStr = bounds[1];
	}

	/**
	 * {start, end} of that week (weeks start on Monday, as in the week view), leaving
	 * startDateInStr and endDateInStr alone.
	 */
	public static String[] getPeviousStartEndOFWeek(int weekOfYear, int year) {
		return weekBounds(weekOfYear, year, Calendar.MONDAY);
	}

	/** The English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st... */
	public static String getSuffix(int n) {
		// Tested before the last digit because 11, 12 and 13 end in 1, 2 and 3 but take "th". For
		// 112, 112 % 100 is 12, giving "th"; for 122, 122 % 100 is 22 and 122 % 10 is 2, giving
		// "nd". A negative n gives a negative remainder, so -1 falls to "th".
		if (n % 100 >= 11 && n % 100 <= 13)
			return "th";
		switch (n % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	/**
	 * Clears both lists together so the text and time at each index stay paired.
	 */
	public static void clearMVData() {
		tempMVComtCntnt.clear();
		tempMVComtDt.clear();
	}

	/**
	 * Captures the quoted value after href=, with either quote mark and optional blanks around =.
	 * Unquoted values are not matched.
	 */
	private static final Pattern HREF = Pattern.compile(
			"href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
	/**
	 * Needs whitespace before src inside an <img> tag, so an attribute such as data-src is not
	 * taken for it.
	 */
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * The path segments of the first link in an expert message, without scheme, host, query or
	 * fragment: href="/meals/12" gives {"meals","12"}. Null when there is no link.
	 */
	public static String[] getStringFromLink(String html) {
		if (html == null)
			return null;
		Matcher m = HREF.matcher(html);
		if (!m.find())
			return null;
		String link = m.group(1);
		// In an absolute link, everything up to the first slash after "://" is dropped. A link
		// with no path after the host ends up empty and yields null.
		int scheme = link.indexOf("://");
		if (scheme != -1) {
			int slash = link.indexOf('/', scheme + 3);
			link = slash == -1 ? "" : link.substring(slash);
		}
		// Cut at the first ? or #, then leading slashes are stripped so the split yields no empty
		// first segment: "/meals/12?x=1" becomes "meals/12".
		link = link.split("[?#]", 2)[0].replaceAll("^/+", "");
		if (link.length() == 0)
			return null;
		// Runs of slashes count as one separator, and a trailing slash adds no empty segment
		// because split drops trailing empty strings.
		return link.split("/+");
	}

	/**
	 * The src of the image in an expert message's link (a site path such as "/p/1.jpg" or an
	 * absolute URL), or null when it has none.
	 */
	public static String getMealImageUrlFromLink(String html) {
		if (html == null)
			return null;
		Matcher m = IMG_SRC.matcher(html);
		// A blank src counts as absent, so callers never receive "".
		if (!m.find() || m.group(1).trim().length() == 0)
			return null;
		return m.group(1).trim();
	}
}
