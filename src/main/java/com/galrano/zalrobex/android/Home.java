/*
 * Serves as the main menu and owns the sync timer for the whole app. onCreate stores the instance
 * in thisActivity, rebuilds the server URLs from preferences, prepares shared helpers and arms the
 * timer. The static methods work through thisActivity and do nothing while it is null. The timer
 * is one Runnable on a main-thread Handler: setSyncScheduler posts it once and guards this with
 * flagSyncSet, and syncTask clears the flag, then either uploads or arms the timer again.
 * flagSyncStart, changed through setFlagSyncStart, decides whether setSyncStatus shows the spinner
 * or the button.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.MyExceptionHandler;

/**
 * The launcher screen. Every screen's Home button returns here with FLAG_ACTIVITY_CLEAR_TOP. It
 * does the start-up work (server address, typeface, toast, cache clean-up, first-run hint, crash
 * handler) and arms the periodic sync. The static members may be called when no Home exists.
 */
public class Home extends Activity implements View.OnClickListener {

	/** True while the periodic sync is armed; SendDataToServer clears it before re-arming. */
	public static boolean flagSyncSet = false;
	/**
	 * Read by setSyncStatus; only setFlagSyncStart changes it.
	 */
	private static boolean flagSyncStart = false;
	/** The Home on screen, or null; the periodic sync runs through it. */
	private static Home thisActivity = null;
	/**
	 * Bound to the main looper, so syncTask runs on the UI thread and can touch views.
	 */
	private static final Handler syncHandler = new Handler(Looper.getMainLooper());
	/**
	 * 86,400,000 ms; the L keeps the product in long arithmetic.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	private ImageButton imageButtonSync;
	private ProgressBar progressBarSync;
	private LinearLayout llcompeteMan;

	private static final Runnable syncTask = new Runnable() {
		public void run() {
			// Cleared first so that setSyncScheduler can arm again; the early return below leaves
			// the timer unarmed until setSyncScheduler is called again.
			flagSyncSet = false;
			// A timer armed before signing out does not sync.
			if (thisActivity == null
					|| PreferenceData.getAuthenticationToken(thisActivity).length() == 0)
				return;
			if (InternetConnectionChangeReceiver.CheckInternetConnection(thisActivity)) {
				// PostDataToServer re-arms the scheduler when it ends.
				new SendDataToServer(thisActivity).PostDataToServer();
				setSyncStatus();
			} else {
				// Offline: try again after another full delay.
				setSyncScheduler();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_new);
		// Set before setSyncScheduler, which returns while thisActivity is null.
		thisActivity = this;

		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());
		// The saved server address rebuilds the URLs, as Setting and RankList build them.
		String server = PreferenceData.getServerUrl(this);
		// Pages use plain HTTP to the saved host, and the API uses HTTPS under /api/v2/.
		Urls.WEB_PATH = "http://" + server + "/";
		Urls.updateUrls("https://" + server + "/api/v2/");
		ConstantVariables.setTypeface();
		Utility.initializeToastObject(getApplicationContext());

		// RemoveFilesTask stores its run time, so old cached files are removed once a day.
		if (System.currentTimeMillis() - PreferenceData.getFirstTimeForDay(this) >= ONE_DAY)
			new RemoveFilesTask(this).execute();

		int[] buttons = { R.id.imageButtonAddMeal, R.id.imageButtonAddExercise,
				R.id.imageButtonJournal, R.id.imageButtonTracking,
				R.id.imageButtonAskExpertAdvice, R.id.imageButtonSetting,
				R.id.imageButtonSync, R.id.imgprofile, R.id.imgcompetition,
				R.id.llconnect, R.id.urlclick };
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
		imageButtonSync = (ImageButton) findViewById(R.id.imageButtonSync);
		progressBarSync = (ProgressBar) findViewById(R.id.progressBarSync);
		llcompeteMan = (LinearLayout) findViewById(R.id.llcompeteMan);
		((TextView) findViewById(R.id.tvcopyright)).setTypeface(ConstantVariables.tf);

		// Cleared before the dialog is shown, so the hint appears only once.
		if (PreferenceData.getFirstTimeApplicationLoad(this)) {
			PreferenceData.setFirstTimeApplicationLoad(this, false);
			new CustomConfirmOkDialog(this, R.style.CustomDialogTheme, 13,
					getString(R.string.ui_first_time_application_load)).show();
		}
		setSyncScheduler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every return, so changes made while another screen was on top are shown.
		setSyncStatus();
		setCompeteStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if no newer Home has taken its place, so a later instance keeps the timer
		// working.
		if (thisActivity == this)
			thisActivity = null;
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.imageButtonAddMeal:
			target = AddMeal.class;
			break;
		case R.id.imageButtonAddExercise:
			target = AddExercise.class;
			break;
		case R.id.imageButtonJournal:
			target = Jrnl_Default.class;
			break;
		case R.id.imageButtonTracking:
			target = TrackingEdit.class;
			break;
		case R.id.imageButtonAskExpertAdvice:
			target = AskTheExperts.class;
			break;
		case R.id.imageButtonSetting:
			target = SettingsAll.class;
			break;
		case R.id.imgprofile:
			target = Profile.class;
			break;
		case R.id.imgcompetition:
			target = RankList.class;
			break;
		case R.id.llconnect:
			target = SearchExperts.class;
			break;
		case R.id.urlclick:
			target = Setting.class;
			break;
		case R.id.imageButtonSync:
			callSynchronization();
			break;
		}
		// Only the sync button leaves target null, and it starts no screen.
		if (target != null)
			startActivity(new Intent(this, target));
	}

	/**
	 * The sync path of SettingsAll: a network check, Signin without a token, else a sync.
	 */
	private void callSynchronization() {
		if (!InternetConnectionChangeReceiver.CheckInternetConnection(this)) {
			new CustomConfirmOkDialog(this, R.style.CustomDialogTheme, 3,
					getString(R.string.ui_internetconnection_error)).show();
		} else if (PreferenceData.getAuthenticationToken(this).length() == 0) {
			startActivity(new Intent(this, Signin.class));
		} else {
			new SendDataToServer(this).PostDataToServer();
			setSyncStatus();
		}
	}

	public static boolean isFlagSyncStart() {
		return flagSyncStart;
	}

	public static void setFlagSyncStart(boolean start) {
		flagSyncStart = start;
	}

	/**
	 * Arms the periodic sync, SYNC_SCHEDULER_TIME_DELAY minutes from now, while signed in.
	 */
	public static void setSyncScheduler() {
		// A call made while the timer is armed is ignored, so repeated calls do not stack timers.
		if (flagSyncSet || thisActivity == null
				|| PreferenceData.getAuthenticationToken(thisActivity).length() == 0)
			return;
		flagSyncSet = true;
		// SendDataToServer clears flagSyncSet and re-arms after every sync: the pending run is
		// replaced, so one timer is left and the ten minutes count from the last sync.
		syncHandler.removeCallbacks(syncTask);
		// The delay is given in minutes: a value of 10 gives 600,000 ms.
		syncHandler.postDelayed(syncTask,
				ConstantVariables.SYNC_SCHEDULER_TIME_DELAY * 60 * 1000L);
	}

	/** Shows the spinner instead of the sync button while a sync runs. */
	public static void setSyncStatus() {
		if (thisActivity == null)
			return;
		// Exactly one of the two views is visible at any time.
		thisActivity.progressBarSync.setVisibility(flagSyncStart ? View.VISIBLE : View.GONE);
		thisActivity.imageButtonSync.setVisibility(flagSyncStart ? View.GONE : View.VISIBLE);
	}

	/** Shows the competition button only when the user has joined a competition. */
	public static void setCompeteStatus() {
		if (thisActivity == null)
			return;
		thisActivity.llcompeteMan.setVisibility(PreferenceData
				.getCompetitionStatus(thisActivity) ? View.VISIBLE : View.GONE);
	}
}
