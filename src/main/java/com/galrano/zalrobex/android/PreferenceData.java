/*
 * Keeps the app's small persistent settings in the default SharedPreferences of the given Context:
 * session credentials, sync and clear timestamps, last-entered and target health values, one-time
 * hint flags, linked-account states and emails, a measurement type, a max value and a server URL.
 * Every accessor is static, takes a Context and goes through getSharedPreferences to the same
 * default preferences file. A getter reads one key and falls back to a fixed default when the key
 * is absent. A setter writes one key through its own Editor and a synchronous commit.
 * clearAutheticatinToken is the one bulk operation, removing the session, target and
 * linked-account keys in a single commit.
 */
package com.galrano.zalrobex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.Log;

/**
 * Has no instance state; all shared state lives in the preferences file, so values written here
 * survive process restarts and are seen by every caller that passes a Context of the same app.
 */
public class PreferenceData {

	/**
	 * These strings are the keys actually stored on disk, so changing a value orphans whatever was
	 * saved under the old key and the getter falls back to its default.
	 */
	static final String PREF_AUTHENTICATION_TOKEN = "authentication_token";
	static final String PREF_USER_ID = "user_id";
	static final String PREF_LOGGEDIN_USER_EMAIL = "logged_in_email";
	static final String PREF_LOGGEDIN_USER_PASSWORD = "logged_in_pwd";
	static final String PREF_LAST_SYNC_TIME = "last_sync";
	static final String PREF_LAST_CLEAR_TIME = "last_clear";

	/**
	 * Weight and sleep are stored as floats and steps as an int; the matching getters must use the
	 * same typed call, since reading a key with a different type than it was written with fails in
	 * SharedPreferences.
	 */
	static final String PREF_LAST_ADDED_OR_UPDATED_WEIGHT = "last_weight";
	static final String PREF_LAST_ADDED_OR_UPDATED_STEPS = "last_steps";
	static final String PREF_LAST_ADDED_OR_UPDATED_SLEEP = "last_sleep";
	static final String PREF_TARGET_WEIGHT = "target_weight";
	static final String PREF_TARGET_STEPS = "target_steps";
	static final String PREF_TARGET_SLEEP = "target_sleep";
	/**
	 * Read with a default of false and removed by clearAutheticatinToken, so after a clear
	 * getTgWtUpdateReq returns false until set again.
	 */
	static final String PREF_TARGET_WEIGHT_UPDATE_REQ = "target_weight_update_req";
	/**
	 * All first-time flags are read with a default of true, so a fresh install reports true for
	 * each until its setter stores false.
	 */
	static final String PREF_FIRST_TIME_APPLICATION_LOAD = "first_time_application_load";
	static final String PREF_FIRST_TIME_CLICK_ON_ADD_EXERCISE = "first_time_click_on_add_exercise";
	static final String PREF_FIRST_TIME_CLICK_ON_ADD_MEAL = "first_time_click_on_add_meal";
	static final String PREF_FIRST_TIME_CLICK_ON_JOURNAL_VIEW = "first_time_click_on_journal_view";
	static final String PREF_FIRST_TIME_CLICK_ON_TRACKING_VIEW = "first_time_click_on_tracking_view";
	static final String PREF_FIRST_TIME_CLICK_ON_ASK_THE_EXPERT_VIEW = "first_time_click_on_ask_the_expert_view";
	static final String PREF_FIRST_TIME_CLICK_ON_SHARE_VIEW = "first_time_click_on_share_view";
	static final String PREF_SERVER_URL = "url";
	/**
	 * Read through getMeasurementType with DEFAULT_TYPE as fallback, so a value never set comes
	 * back as the empty string.
	 */
	static String PREF_TYPE = "type";
	public static String DEFAULT_TYPE = "";
	/**
	 * The key holds a String, not a number; getMaxLimit returns DEFAULT_MAX, the text "0", when
	 * nothing is stored, and callers must parse it themselves.
	 */
	static String PREF_MAX = "max_weight";
	public static String DEFAULT_MAX = "0";
	static final String PREF_EXPERT_ID = "expert_id";

	static final String PREF_ISFBLOGGEDIN = "fb_login";
	static final String PREF_FB_EMAIL = "facebook_email";

	/**
	 * Private, so these two keys are reached only through the status accessors and the bulk
	 * removal in this class.
	 */
	private static String PREF_ISFITBITLOGGEDIN = "fitbit_status";
	static final String PREF_FT_EMAIL = "fitbit_email";

	private static String PREF_ISRKLOGGEDIN = "runkeeper_status";
	static final String PREF_RK_EMAIL = "runkeeper_email";

	static final String PREF_ISFBCONNECTED = "fb_connect";

	static final String PREF_HASJOINEDCOMPETITION = "compete_join";

	static final String PREF_LAST_SYNC_SUCCESS = "was_last_sync_success";
	/**
	 * Is the fallback used when no sync result has been stored, not a record of an actual sync, so
	 * getPrefLastSyncSuccess returns false on a fresh install.
	 */
	static final boolean LAST_SYNC_SUCCESS = false;

	/**
	 * Holds a long written by setFirstTimeForDay; getFirstTimeForDay returns 0 when it is absent.
	 */
	static final String PREF_FIRST_TIME_IN_DAY = "last_check_time";

	static final String DEFAULT_URL = "";
	static final boolean DEFAULT_FIRST_TIME = true;

	/**
	 * Looked up anew on every call rather than cached, so any Context of the app reaches the same
	 * default preferences file.
	 */
	static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * commit writes to disk synchronously before returning, so a value set here is readable by the
	 * next get call even from another component.
	 */
	public static void setAuthenticationToken(Context ctx,
			String authenticationToken) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_AUTHENTICATION_TOKEN, authenticationToken);
		editor.commit();
	}

	/**
	 * Returns the empty string when no token is stored, including right after
	 * clearAutheticatinToken removes it.
	 */
	public static String getAuthenticationToken(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_AUTHENTICATION_TOKEN,
				"");
	}

	public static void setLoggedInUserEmail(Context ctx, String email) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_LOGGEDIN_USER_EMAIL, email);
		editor.commit();
	}

	public static String getLoggedInEmailUser(Context ctx) {
		return getSharedPreferences(ctx)
				.getString(PREF_LOGGEDIN_USER_EMAIL, "");
	}

	/**
	 * Package-private, so only this package can record a sync time, while getLastSyncTime is
	 * public.
	 */
	static void setLastSyncTime(Context ctx, String syncTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_LAST_SYNC_TIME, syncTime);
		editor.commit();
	}

	public static String getLastSyncTime(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_LAST_SYNC_TIME, "");
	}

	public static void setUserId(Context ctx, int userId) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putInt(PREF_USER_ID, userId);
		editor.commit();
	}

	/**
	 * Returns 0 when no id has been stored or after clearAutheticatinToken removes it.
	 */
	public static int getUserId(Context ctx) {
		return getSharedPreferences(ctx).getInt(PREF_USER_ID, 0);
	}

	/**
	 * All removals go through one Editor and one commit, so they are applied together. Email, sync
	 * and clear times, server URL, the linked-account emails, expert id, measurement type, max
	 * limit, last-added values and first-time flags are not removed and keep their values.
	 */
	public static void clearAutheticatinToken(Context ctx) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.remove(PREF_AUTHENTICATION_TOKEN);
		editor.remove(PREF_USER_ID);
		editor.remove(PREF_TARGET_SLEEP);
		editor.remove(PREF_TARGET_STEPS);
		editor.remove(PREF_TARGET_WEIGHT);
		editor.remove(PREF_TARGET_WEIGHT_UPDATE_REQ);
		editor.remove(PREF_LOGGEDIN_USER_PASSWORD);
		editor.remove(PREF_ISFBLOGGEDIN);
		editor.remove(PREF_ISFITBITLOGGEDIN);
		editor.remove(PREF_ISRKLOGGEDIN);
		editor.remove(PREF_ISFBCONNECTED);
		editor.remove(PREF_HASJOINEDCOMPETITION);
		editor.commit();
	}

	/**
	 * Removing the key makes getLastSyncTime return the empty string again, the same as before any
	 * sync time was recorded.
	 */
	public static void clearLastSyncTime(Context ctx) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.remove(PREF_LAST_SYNC_TIME);
		editor.commit();
	}

	/**
	 * The double is narrowed to float before storing, so precision is lost. For example, 0.1 is
	 * stored as the nearest float, and getLastAddedOrUpdatedWeight then widens it back to
	 * 0.10000000149011612.
	 */
	public static void setLastAddedOrUpdatedWeight(Context ctx,
			double weightAmount) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putFloat(PREF_LAST_ADDED_OR_UPDATED_WEIGHT,
				(float) weightAmount);
		editor.commit();
	}

	/**
	 * getFloat with default 0 is widened to double, so an absent key yields 0.0.
	 */
	public static double getLastAddedOrUpdatedWeight(Context ctx) {
		return getSharedPreferences(ctx).getFloat(
				PREF_LAST_ADDED_OR_UPDATED_WEIGHT, 0);
	}

	public static void setLastAddedOrUpdatedSteps(Context ctx, int steps) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putInt(PREF_LAST_ADDED_OR_UPDATED_STEPS, steps);
		editor.commit();
	}

	/**
	 * Returns 0 when no step count has been stored.
	 */
	public static int getLastAddedOrUpdatedSteps(Context ctx) {
		return getSharedPreferences(ctx).getInt(
				PREF_LAST_ADDED_OR_UPDATED_STEPS, 0);
	}

	/**
	 * Same float narrowing as the weight setter; the getter returns the widened float, or 0.0 when
	 * absent.
	 */
	public static void setLastAddedOrUpdatedSleep(Context ctx, double sleepAmount) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putFloat(PREF_LAST_ADDED_OR_UPDATED_SLEEP, (float) sleepAmount);
		editor.commit();
	}

	public static double getLastAddedOrUpdatedSleep(Context ctx) {
		return getSharedPreferences(ctx).getFloat(
				PREF_LAST_ADDED_OR_UPDATED_SLEEP, 0);
	}

	/**
	 * Stored as a float under a key removed by clearAutheticatinToken, so after a clear
	 * getTargetWeight returns 0.0.
	 */
	public static void setTargetWeight(Context ctx, double weightAmount) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putFloat(PREF_TARGET_WEIGHT, (float) weightAmount);
		editor.commit();
	}

	public static double getTargetWeight(Context ctx) {
		return getSharedPreferences(ctx).getFloat(PREF_TARGET_WEIGHT, 0);
	}

	/**
	 * Removed by clearAutheticatinToken along with the other targets, after which getTargetSteps
	 * returns 0.
	 */
	public static void setTargetSteps(Context ctx, int steps) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putInt(PREF_TARGET_STEPS, steps);
		editor.commit();
	}

	public static int getTargetSteps(Context ctx) {
		return getSharedPreferences(ctx).getInt(PREF_TARGET_STEPS, 0);
	}

	/**
	 * Narrowed to float like the other amounts and removed on clear.
	 */
	public static void setTargetSleep(Context ctx, double sleepAmount) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putFloat(PREF_TARGET_SLEEP, (float) sleepAmount);
		editor.commit();
	}

	public static double getTargetSleep(Context ctx) {
		return getSharedPreferences(ctx).getFloat(PREF_TARGET_SLEEP, 0);
	}

	public static void setFirstTimeApplicationLoad(Context ctx, boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_FIRST_TIME_APPLICATION_LOAD, firstTime);
		editor.commit();
	}

	/**
	 * Default true means this reports a first load until setFirstTimeApplicationLoad(ctx, false)
	 * has been committed.
	 */
	public static boolean getFirstTimeApplicationLoad(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(
				PREF_FIRST_TIME_APPLICATION_LOAD, true);
	}

	/**
	 * Stores false or true as passed; the getter only reports false once false has been written.
	 */
	public static void setFirstTimeClickOnAddExercise(Context ctx,
			boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_FIRST_TIME_CLICK_ON_ADD_EXERCISE, firstTime);
		editor.commit();
	}

	public static boolean getFirstTimeClickOnAddExercise(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(
				PREF_FIRST_TIME_CLICK_ON_ADD_EXERCISE, true);
	}

	public static void setFirstTimeClickOnAddMeal(Context ctx, boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_FIRST_TIME_CLICK_ON_ADD_MEAL, firstTime);
		editor.commit();
	}

	public static boolean getFirstTimeClickOnAddMeal(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(
				PREF_FIRST_TIME_CLICK_ON_ADD_MEAL, true);
	}

	// Set first time click on journal view
	public static void setFirstTimeClickOnJournal(Context ctx, boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_FIRST_TIME_CLICK_ON_JOURNAL_VIEW, firstTime);
		editor.commit();
	}

	// Get first time click on journal view
	public static boolean getFirstTimeClickOnJournal(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(
				PREF_FIRST_TIME_CLICK_ON_JOURNAL_VIEW, true);
	}

	/**
	 * Uses the same true-by-default pattern as the other first-time flags.
	 */
	public static void setFirstTimeClickOnTracking(Context ctx, boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_FIRST_TIME_CLICK_ON_TRACKING_VIEW, firstTime);
		editor.commit();
	}

	public static boolean getFirstTimeClickOnTracking(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(
				PREF_FIRST_TIME_CLICK_ON_TRACKING_VIEW, true);
	}

	/**
	 * Stores under the ask-the-expert key; getFirstTimeClickOnAskTheExpert reads it with a default
	 * of true.
	 */
	public static void setFirstTimeClickOnAskTheExpert(Context ctx,
			boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_FIRST_TIME_CLICK_ON_ASK_THE_EXPERT_VIEW,
				firstTime);
		editor.commit();
	}

	public static boolean getFirstTimeClickOnAskTheExpert(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(
				PREF_FIRST_TIME_CLICK_ON_ASK_THE_EXPERT_VIEW, true);
	}
	// Whether the last sync succeeded; false until a successful sync has
		// been stored
		public static boolean getPrefLastSyncSuccess(Context ctx) {
			return getSharedPreferences(ctx).getBoolean(PREF_LAST_SYNC_SUCCESS,
					LAST_SYNC_SUCCESS);
					}

		// Set the last sync success value to the value passed and save to settings
		public static void setPrefLastSyncSuccess(Context ctx, boolean isSuccess) {
			SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
			editor.putBoolean(PREF_LAST_SYNC_SUCCESS, (isSuccess));
			editor.commit();
		}

		/**
		 * Commits the long and then logs it through Log.i with the value turned into decimal text.
		 */
		public static void setFirstTimeForDay(Context ctx, long lastCheckTime) {
			SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
			editor.putLong(PREF_FIRST_TIME_IN_DAY, (lastCheckTime));
			editor.commit();
			Log.i("Time set:", Long.toString(lastCheckTime));
		}

		public static long getFirstTimeForDay(Context ctx) {
			return getSharedPreferences(ctx).getLong(PREF_FIRST_TIME_IN_DAY, 0);
		}

	/**
	 * Package-private like setLastSyncTime; getLastClearTime returns the empty string until a
	 * value is stored.
	 */
	static void setLastClearTime(Context ctx, String clearTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_LAST_CLEAR_TIME, clearTime);
		editor.commit();
	}

	public static String getLastClearTime(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_LAST_CLEAR_TIME, "");
	}

	/**
	 * Falls back to DEFAULT_URL, the empty string, when no URL has been stored.
	 */
	public static String getServerUrl(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_SERVER_URL, DEFAULT_URL);
	}

	public static void setServerUrl(Context ctx, String urlToSet) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_SERVER_URL, urlToSet);
		editor.commit();
	}

	// Shared methods to be used in all classes to retrieve data from the shared
	// preference.
	public static String getMeasurementType(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_TYPE, DEFAULT_TYPE);

	}

	// Shared methods to be used in all classes to set data to shared
	// preference.
	public static void setMeasurementType(Context ctx, String typeToSet) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_TYPE, typeToSet);
		editor.commit();
	}

	/**
	 * The value is returned as text exactly as stored; no numeric check is done here.
	 */
	public static String getMaxLimit(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_MAX, DEFAULT_MAX);
	}

	public static void setMaxLimit(Context ctx, String maxToSet) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_MAX, maxToSet);
		editor.commit();
	}

	/**
	 * Stored as a plain string under a key that clearAutheticatinToken removes, after which
	 * getLoggedInUserPwd returns the empty string.
	 */
	public static void setLoggedInUserPwd(Context ctx, String pwd) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_LOGGEDIN_USER_PASSWORD, pwd);
		editor.commit();
	}

	public static String getLoggedInUserPwd(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_LOGGEDIN_USER_PASSWORD,
				"");
	}

	public static void setTgWtUpdateReq(Context ctx, boolean weightUpdated) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_TARGET_WEIGHT_UPDATE_REQ, weightUpdated);
		editor.commit();
	}

	/**
	 * Default false means no update is reported until setTgWtUpdateReq(ctx, true) is committed.
	 */
	public static boolean getTgWtUpdateReq(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_TARGET_WEIGHT_UPDATE_REQ, false);
	}

	public static void setExpertId(Context ctx, int expId) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putInt(PREF_EXPERT_ID, expId);
		editor.commit();
	}

	/**
	 * Returns -343 when no expert id has been stored; setExpertId overwrites it with the passed
	 * int.
	 */
	public static int getExpertId(Context ctx) {
		return getSharedPreferences(ctx).getInt(PREF_EXPERT_ID, -343);
	}

	/**
	 * Defaults to false, and the key is removed by clearAutheticatinToken, so a cleared session
	 * reads as not logged in.
	 */
	public static boolean getFBLoginState(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_ISFBLOGGEDIN, false);
	}

	// Set FB Login status
	public static void setFBLoginState(Context ctx, boolean isLoggedin) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_ISFBLOGGEDIN, isLoggedin);
		editor.commit();
	}

	// Get FB Connect status, false by default
	public static boolean getFBConnectState(Context ctx) {
		// Removed by clearAutheticatinToken, so this returns false after a clear.
		return getSharedPreferences(ctx).getBoolean(PREF_ISFBCONNECTED, false);
	}

	// Set FB Connect status
	public static void setFBConnectState(Context ctx, boolean isLoggedin) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_ISFBCONNECTED, isLoggedin);
		editor.commit();
	}

	/**
	 * Read under the private fitbit key with a default of false; the key is removed on clear.
	 */
	public static boolean getFitBitStatus(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_ISFITBITLOGGEDIN,
				false);
	}

	public static void setFitBitStatus(Context ctx, boolean isLoggedin) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_ISFITBITLOGGEDIN, isLoggedin);
		editor.commit();
	}

	/**
	 * Same pattern as the fitbit status, under its own private key.
	 */
	public static boolean getRunkeeperStatus(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_ISRKLOGGEDIN, false);
	}

	public static void setRunkeeperStatus(Context ctx, boolean isLoggedin) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_ISRKLOGGEDIN, isLoggedin);
		editor.commit();
	}

	/**
	 * Defaults to false and is removed by clearAutheticatinToken, so this returns false after a
	 * clear.
	 */
	public static boolean getCompetitionStatus(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_HASJOINEDCOMPETITION,
				false);
	}

	public static void setCompetitionStatus(Context ctx, boolean isJoined) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_HASJOINEDCOMPETITION, isJoined);
		editor.commit();
	}

	// Set FB Email
	public static void setFBEmail(Context ctx, String email) {
		// The FB email is not removed by clearAutheticatinToken, so it survives a clear even
		// though the FB login state does not.
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_FB_EMAIL, email);
		editor.commit();
	}

	// Get FB Email
	public static String getFBEmail(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_FB_EMAIL, "");
	}

	/**
	 * Like the FB email, this is kept across clearAutheticatinToken while the matching status key
	 * is removed.
	 */
	public static void setRKEmail(Context ctx, String email) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_RK_EMAIL, email);
		editor.commit();
	}

	public static String getRKEmail(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_RK_EMAIL, "");
	}

	/**
	 * Kept across clearAutheticatinToken; getFTEmail returns the empty string only if it was never
	 * set.
	 */
	public static void setFTEmail(Context ctx, String email) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_FT_EMAIL, email);
		editor.commit();
	}

	public static String getFTEmail(Context ctx) {
		return getSharedPreferences(ctx).getString(PREF_FT_EMAIL, "");
	}

	public static void setFirstTimeClickOnShare(Context ctx, boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_FIRST_TIME_CLICK_ON_SHARE_VIEW, firstTime);
		editor.commit();
	}

	/**
	 * Default true, like the other first-time flags, until setFirstTimeClickOnShare stores false.
	 */
	public static boolean getFirstTimeClickOnShare(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(
				PREF_FIRST_TIME_CLICK_ON_SHARE_VIEW, true);
	}

}
