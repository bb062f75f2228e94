/*
 * Shows one participant's daily points for a challenge as day rows, with a weekly total row after
 * each Sunday. initControls reads the challenge from Utility.COMPETEDT and COMPETENM and the
 * participant from intent extras, then startPointsTask runs BackgroundProcess to fetch a JSON
 * array off the main thread. getAllPointsData parses the array on the main thread into pointsData,
 * the list the adapter shows, and onPostExecute then refreshes the adapter and removes the loading
 * footer. Failures reach the main thread through messageHandler, which shows a timeout dialog for
 * message 1.
 */
package com.galrano.zalrobex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.PointsDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.MTItemAdapter;
import com.zalrobex.model.PointsJson;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.Log;
import org.json.JSONArray;

/**
 * Lets executeOnExecutor, which needs HONEYCOMB, pass lint. The call itself is guarded by an SDK
 * check in startPointsTask.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StarList extends Activity implements View.OnClickListener {

	/**
	 * Backs pointsAdapter. It is changed only on the main thread and set to null in onDestroy
	 * after the task is cancelled.
	 */
	ArrayList<MyData> pointsData;
	MTItemAdapter pointsAdapter;
	/**
	 * Passed to notifyAdapter. FULL_DATA also removes the loading footer, while PART_DATA only
	 * refreshes the list.
	 */
	final int FULL_DATA = 1, PART_DATA = 0;
	private String dateStar;
	/**
	 * startotal adds up starNum over the days of the current week and is reset to 0 after each
	 * weekly total row.
	 */
	private int startotal, starNum;
	private ListView listMessages = null;
	private Handler messageHandler = null;
	private BackgroundProcess backgroundProcess;
	private Button imageButtonHome = null;
	/**
	 * cal walks through the challenge one day at a time from the start date. comparecal holds the
	 * date of the points entry being matched.
	 */
	private Calendar cal, comparecal;
	SimpleDateFormat sdf, displaySdf;
	Date dtEnd;
	private String status, strStartDate, strEndDate, selRank, selName, selUrl,
			selCnt, selPartId;
	private String[] arrCompInfo;
	private Database db;
	private View footerView;
	private Imageloader imageLoader = null;
	private TextView tVChlngTtl, tVChlngDt, tvRank, tvcompName, tvcompeteStar;
	ImageView imgcompete;
	ProgressBar progresscomp;
	private SendDataToServer sendData;
	private Intent intent;
	private Collection<PointsJson> pointsCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** hide title bar **/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compete_starinfo);
		db = new Database(StarList.this);
		sendData = new SendDataToServer(StarList.this);
		imageLoader = new Imageloader(StarList.this);
		initControls();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) keeps onPostExecute from refreshing a closed screen. Clearing pointsData
		// makes a parse still queued on the main thread throw a NullPointerException, which
		// getAllPointsData catches and logs.
		if (backgroundProcess != null) {
			backgroundProcess.cancel(true);
			pointsData = null;
			Log.i("StarList", "Destroyed");
		}
	}

	private void initControls() {
		// COMPETEDT is read as start:display:end, so "A:B:C" gives start A, header date B and end
		// C. COMPETENM is read as title:key, and the key goes into the points URL.
		String[] arrcombo = Utility.COMPETEDT.split(":");
		strStartDate = arrcombo[0];
		strEndDate = arrcombo[2];
		arrCompInfo = Utility.COMPETENM.split(":");
		tVChlngTtl = (TextView) findViewById(R.id.tvStrChallengettl);
		tVChlngTtl.setText(arrCompInfo[0]);
		tVChlngDt = (TextView) findViewById(R.id.tvStrChallengeDt);
		tVChlngDt.setText(arrcombo[1]);
		footerView = ((LayoutInflater) StarList.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listfooter, null, false);
		listMessages = (ListView) findViewById(R.id.lstStar);
		imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
		imageButtonHome.setOnClickListener(this);
		intent = getIntent();
		selRank = intent.getStringExtra("rank");
		selName = intent.getStringExtra("name");
		selUrl = intent.getStringExtra("imgUrl");
		selCnt = intent.getStringExtra("strCnt");
		selPartId = intent.getStringExtra("strPID");
		tvRank = (TextView) findViewById(R.id.tvRank);
		tvcompName = (TextView) findViewById(R.id.tvcompName);
		tvcompeteStar = (TextView) findViewById(R.id.tvcompeteStar);
		imgcompete = (ImageView) findViewById(R.id.imgcompete);
		progresscomp = (ProgressBar) findViewById(R.id.progresscomp);
		tvRank.setText(selRank);
		tvcompName.setText(selName);
		// The name row keeps its drawable only when it holds the "you" string. For other
		// participants the drawable is cleared.
		if (!selName.equalsIgnoreCase(getString(R.string.you))) {
			tvcompName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}
		tvcompeteStar.setText(selCnt);
		// A missing or blank image URL falls back to the no_man drawable. Otherwise the URL is
		// stored as the view's tag and passed to the loader together with progresscomp.
		if (selUrl != null && selUrl.trim().length() > 0) {
			imgcompete.setTag(selUrl);
			imgcompete.setContentDescription("user");
			imageLoader.DisplayImage(selUrl, StarList.this, imgcompete,
					progresscomp);
		} else {
			imgcompete.setImageResource(R.drawable.no_man);
		}
		sdf = new SimpleDateFormat(
				ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);
		displaySdf = new SimpleDateFormat(
				ConstantVariables.DATE_IN_DOT_FORMAT_D_M);
		pointsData = new ArrayList<MyData>();
		pointsAdapter = new MTItemAdapter(this, pointsData);
		// The footer is added before setAdapter, which older ListView versions require. It stays
		// visible until notifyAdapter(FULL_DATA) removes it.
		listMessages.addFooterView(footerView);
		listMessages.setAdapter(pointsAdapter);
		/** Background process in Asyn **/
		startPointsTask();
	}

	private void startPointsTask() {
		try {
			// A new task is created on every call, because an AsyncTask instance can run only
			// once.
			backgroundProcess = new BackgroundProcess();

			/** after sending, listen to server response **/
			messageHandler = new Handler() {
				/** Handles Server Response **/
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);

						/*
						 * Dismiss progress dialog if shown
						 */
						Utility.dismissCustomProgressDialog();

						// Message 1 is sent by getPointsFromServer when the reply is not a JSON
						// array. Any other message value only dismisses the progress dialog.
						if (msg.what == 1) {
							CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(
									StarList.this,
									R.style.CustomDialogTheme,
									5,
									getString(R.string.ui_connection_timeout_error));
							customDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			/** Started once the handler exists, so the task never sends to a null one **/
			try {
				// On HONEYCOMB and later the task runs on the shared thread pool, in parallel,
				// instead of waiting behind other AsyncTasks on the default serial executor. Older
				// versions use execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					backgroundProcess.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				else
					backgroundProcess.execute(new Void[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getPointsFromServer() {
		try {
			String url = null;
			Log.i("Starlist", "Call url");
			// The URL is built from GET_POINTS1, the key from COMPETENM, GET_POINTS2, "daily/",
			// the participant id from the strPID extra, and the stored token as
			// authentication_token.
			url = Urls.GET_POINTS1 + arrCompInfo[1] + Urls.GET_POINTS2
					+ "daily" + "/" + selPartId + "?authentication_token="
					+ PreferenceData.getAuthenticationToken(getApplicationContext());
			// Runs on the AsyncTask thread, so the blocking request does not hold up the UI.
			status = sendData.getPointsFromTheServer(url);
			Log.i("Starlist", "Got Response");
			if (!status.startsWith("[")) /* error occurred */
			{
				messageHandler.sendEmptyMessage(1);
			} else {
				Log.i("Starlist", "Fill data");
				/* process the received data on the UI thread, which the list reads from */
				final String points = status;
				// Posted before doInBackground returns, so it reaches the main queue ahead of
				// onPostExecute. The list is therefore filled before notifyAdapter refreshes it.
				runOnUiThread(new Runnable() {
					public void run() {
						getAllPointsData(points);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyAdapter(final int refreshType) {
		/** Run on UI Thread **/
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					/*
					 * notify the adapter about the changes and remove the
					 * footer view of the list
					 */
					pointsAdapter.notifyDataSetChanged();
					// Footer removal is tied to FULL_DATA, so a partial refresh keeps the loading
					// indicator.
					if (footerView != null && refreshType == FULL_DATA) {
						listMessages.removeFooterView(footerView);
						footerView.setVisibility(View.GONE);
					}
					Utility.dismissCustomProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This function is used to parse all the JSON response received from Points
	 * and this will add them to the pointsData to display in list
	 **/
	private void getAllPointsData(String arrPointsJson) {
		// Rebuilds pointsData from scratch. cal starts at the challenge start date, and entries
		// are taken in the order PointsDAO returns them. Each match writes one row for cal's day
		// and moves cal on by one day.
		try {
			/** Clearing off data **/
			pointsData.clear();
			/** Calendar instances Created **/
			cal = Calendar.getInstance();
			comparecal = Calendar.getInstance();
			/** Settung the first day of the week to Monday **/
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			comparecal.setFirstDayOfWeek(Calendar.MONDAY);
			/** storing value of end date to new date from the strEndDate **/
			try {
				/** Set calendar object with endate. **/
				cal.setTime(sdf.parse(strEndDate));
				// If a date fails to parse, the exception is only logged. cal then starts at
				// today, or at the end date if only the start failed to parse.
				dtEnd = cal.getTime();
				/** Set calendar obj with start date. **/
				cal.setTime(sdf.parse(strStartDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			/** Getting the week number and the year **/
			int weekNum = cal.get(Calendar.WEEK_OF_YEAR);
			// The week number and week-year of the start date, counted from Monday, set the first
			// week's range. The Sunday total labels itself from Utility.startDateInStr and
			// endDateInStr.
			int yrNum = cal.getWeekYear();
			/** Getting the start and end of the week **/
			Utility.setStartEndOfWeek(weekNum, yrNum, Calendar.MONDAY);
			/** PointsJson Dao created **/
			PointsDAO pointsDao = new PointsDAO(db);
			/** JSON Array created with arrPointsJson **/
			JSONArray arrPoints = new JSONArray(arrPointsJson);
			/*
			 * pointsCollection = Collection collection has values from Points
			 * DAO.
			 */
			pointsCollection = pointsDao.getPointsFromJson(arrPoints);
			Iterator<PointsJson> pointsIterator = pointsCollection.iterator();
			Log.i("Expert", "Available Points = " + pointsCollection.size());
			PointsJson currentPoints = null;

			/** Check availability of next Element of pointsIterator **/
			if (pointsIterator.hasNext()) {
				/** To get next element **/
				currentPoints = pointsIterator.next();
			}
			if (pointsCollection.size() != 0) {
				/**
				 * Iterate and add it to pointsData list which is to be
				 * displayed.
				 **/
				for (int i = 0; i < pointsCollection.size(); i++) {
					while (currentPoints != null) {
						comparecal
								.setTime(sdf.parse(currentPoints.getPtDate()));
						/* a day the server left out shows with no points */
						boolean gap = comparecal.after(cal);
						// Example: cal is on day 10 and the entries are for days 10 and 12. Day 10
						// matches and adds its score. The day-12 entry is after day 11, so a 0 row
						// is written for 11, and the same entry then matches day 12. An entry
						// dated before cal matches neither test and gets no row. The same-day test
						// compares DAY_OF_YEAR only.
						if (gap || comparecal.get(Calendar.DAY_OF_YEAR) == cal
								.get(Calendar.DAY_OF_YEAR)) {
							// The row is labelled with cal's day, not the entry's, which is how
							// gap rows carry the skipped date.
							dateStar = DateConverter.convertDateToString(
									cal.getTime(),
									ConstantVariables.DATE_IN_DOT_FORMAT_D_M);
							starNum = gap ? 0 : currentPoints.getPtScore();
							startotal += starNum;
							pointsData.add(new MyData(dateStar, starNum,
									11, 0));

							// After the Sunday row, a total row is added for the Monday-to-Sunday
							// week, labelled start-end from Utility's week strings, and the sum
							// starts again from 0.
							if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
								String partdate = "", partdate2 = "";
								try {
									partdate = DateConverter
											.convert(
													Utility.startDateInStr,
													ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY,
													ConstantVariables.DATE_IN_DOT_FORMAT_D_M);
									partdate2 = DateConverter
											.convert(
													Utility.endDateInStr,
													ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY,
													ConstantVariables.DATE_IN_DOT_FORMAT_D_M);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dateStar = partdate + "-" + partdate2;
								pointsData.add(new MyData(dateStar, startotal,
										11, 0));
								startotal = 0;
								/*
								 * compute the start and end of the next week by
								 * moving 6 days ahead, then move back again
								 */
								cal.add(Calendar.DAY_OF_MONTH, 6);
								weekNum = cal.get(Calendar.WEEK_OF_YEAR);
								yrNum = cal.getWeekYear();
								Utility.setStartEndOfWeek(weekNum, yrNum,
										Calendar.MONDAY);
								cal.add(Calendar.DAY_OF_MONTH, -6);
							}
							cal.add(Calendar.DAY_OF_MONTH, 1);
						}
						// On a gap the same entry is kept, so it is compared again with cal's next
						// day.
						if (gap) {
							continue;
						}
						if (pointsIterator.hasNext()) {
							currentPoints = pointsIterator.next();
						} else {
							break;
						}
					}
				}
			}
		} catch (NullPointerException e) {
			// Reached when onDestroy has set pointsData to null before this queued parse ran.
			Log.i("Null in rankdata", "Destroyed before data fill");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			/** check for clicks **/
			switch (v.getId()) {
			case R.id.imageButtonHome: {
				// Home here only closes this screen, returning to the screen that started it.
				finish();
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This is the Async Class which is to make background process in a thread.
	 * It will get data from server in background and if it is available it
	 * will be updated in List.
	 */
	private class BackgroundProcess extends AsyncTask<Void, Void, Void> {
		/** Control Process **/
		private volatile boolean running = true;

		/** Make control for Background process **/
		@Override
		public void onCancelled() {
			// running is volatile because this method sets it on the main thread while
			// doInBackground reads it on the worker thread.
			running = false;
		}

		/** If Background process is over **/
		@Override
		protected void onPostExecute(Void result) {
			// Skips the refresh after cancellation, when onDestroy has already cleared pointsData.
			if (running) {
				notifyAdapter(FULL_DATA);
			}
		}

		/** While Background process started listview footerview is shown **/
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the footer shows while loading.
			footerView.setVisibility(View.VISIBLE);
		}

		/** During the Background Process we will call getPointsFromServer **/
		@Override
		protected Void doInBackground(Void... params) {
			try {
				/** During Back ground process if it is running **/
				if (running) {
					// running is checked once here, before the request starts.
					getPointsFromServer();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
