/*
 * Holds the server endpoint URLs as static strings that other code reads. They stay unset until
 * updateUrls runs, which builds each endpoint by joining a base path to a fixed suffix; fields
 * ending in 1 and 2 are a prefix and a suffix placed around an id.
 */
package com.zalrobex.utility;

/**
 * Urls class holds the server urls which are used for accessing 
 * API of all data 
 */
public class Urls  {
	
	// Web Path
	public static String WEB_PATH;
	
	//Normal Urls
	public static String COMMON_PATH ;
	/**
	 * Each field here is null until updateUrls assigns it.
	 */
	public static String GET_LOGIN_SESSION ;
	public static String GET_MEAL_ACCESS ;
    public static String UPDATE_MEAL_ACCESS ;
	public static String GET_EXERCISE_ACCESS ;
	public static String UPDATE_EXERCISE_ACCESS ;
	public static String GET_WEIGHT_ACCESS ;
	public static String UPDATE_WEIGHT_ACCESS ;
	public static String GET_STEP_ACCESS ;
	public static String UPDATE_STEP_ACCESS ;
	public static String GET_SLEEP_ACCESS ;
	public static String UPDATE_SLEEP_ACCESS ;
	public static String GET_USER_DETAILS ;
	public static String GET_COMMENT_ACCESS ;
	public static String UPDATE_COMMENT_ACCESS ;
	public static String GET_SIGNUP_SESSION ;
	public static String GET_EXPERT_LIST;
	public static String POST_DAY_NOTE;
	public static String POST_WEEK_NOTE;
	public static String GET_TRACKABLE_VAR;
	public static String GET_COMPETITION_ALL;
	public static String COMPETITION_SEL;
	public static String GET_LEADERS_LIST1;
	public static String GET_LEADERS_LIST2;
	public static String GET_POINTS1;
	public static String GET_POINTS2;
	public static String SHARE_MEAL1;
	public static String SHARE_MEAL2;
	public static String GET_EXERCISE_EXT;
	public static String SUPPORT_REQUEST;
	//Social Network Uris
	
	public static String FB_SIGN_IN;
	public static String FB_SIGN_OUT;

	
	public static String FITBIT_SIGN_IN;
	public static String FITBIT_SIGN_OUT;
	
	public static String RUNKEEPER_SIGN_IN;
	public static String RUNKEEPER_SIGN_OUT;
	
	/**
	 * Builds the complete URI for each API
	 * 
	 * @param baseUrl
	 */
	public static void updateUrls(String baseUrl) { 
		
		// No separator is added, so baseUrl must end with '/'; for example, a base of 'X/' gives
		// 'X/meals.json'. WEB_PATH must be assigned before this call, because the sign-in,
		// disconnect and competition-selection URLs read it here; a null WEB_PATH is joined as the
		// text 'null'.
		COMMON_PATH = baseUrl;
		//Normal Urls
		GET_LOGIN_SESSION = COMMON_PATH + "user_sessions";
		GET_MEAL_ACCESS = COMMON_PATH + "meals.json";  
		// Ends in '/' so that a record id can be appended; for example, 'meals/' plus 5 gives
		// 'meals/5'.
		UPDATE_MEAL_ACCESS = COMMON_PATH + "meals/" ; 
		GET_EXERCISE_ACCESS = COMMON_PATH + "exercises.json" ; 
		UPDATE_EXERCISE_ACCESS = COMMON_PATH + "exercises/" ; 
		GET_WEIGHT_ACCESS = COMMON_PATH + "weights.json" ; 
		UPDATE_WEIGHT_ACCESS = COMMON_PATH + "weights/" ; 
		GET_STEP_ACCESS = COMMON_PATH + "steps.json" ;
		UPDATE_STEP_ACCESS = COMMON_PATH + "steps/" ; 
		GET_SLEEP_ACCESS = COMMON_PATH + "sleeps.json" ; 
		UPDATE_SLEEP_ACCESS = COMMON_PATH + "sleeps/" ;        
		GET_USER_DETAILS = COMMON_PATH + "users.json" ; 
		GET_COMMENT_ACCESS = COMMON_PATH + "comments.json" ; 
		UPDATE_COMMENT_ACCESS = COMMON_PATH + "comments/" ; 
		GET_SIGNUP_SESSION = COMMON_PATH + "users" ; 
		GET_EXPERT_LIST =     COMMON_PATH + "experts";
		POST_DAY_NOTE =  COMMON_PATH + "notes/daily";
		POST_WEEK_NOTE =  COMMON_PATH + "notes/weekly";
		//Facebook
		FB_SIGN_IN = WEB_PATH+"authentications/mobile/facebook";
		FB_SIGN_OUT = WEB_PATH+"auth/facebook/disconnect";
		
		//TRACKABLE_VARIABLE
		GET_TRACKABLE_VAR = COMMON_PATH + "trackable_variables.json" ;   
		
		//FITBIT
		FITBIT_SIGN_IN = WEB_PATH+"authentications/mobile/fitbit";
		FITBIT_SIGN_OUT = WEB_PATH+"auth/fitbit/disconnect";
		
		//RUNKEEPER
		RUNKEEPER_SIGN_IN = WEB_PATH+"authentications/mobile/runkeeper";
		RUNKEEPER_SIGN_OUT = WEB_PATH+"auth/runkeeper/disconnect";
		
		//Competition
		GET_COMPETITION_ALL = COMMON_PATH+"competitions.json";
		COMPETITION_SEL = WEB_PATH+"competitions/";
		GET_LEADERS_LIST1= COMMON_PATH+"competitions/";
		// GET_LEADERS_LIST1, then a competition id, then GET_LEADERS_LIST2 forms the leaders URL;
		// with id 7 it is base + 'competitions/7/leaders.json'.
		GET_LEADERS_LIST2="/leaders.json";
		
		//Points
		GET_POINTS1= COMMON_PATH+"competitions/";
		// Built the same way as the leaders URL; the trailing '/' leaves room for one more segment
		// after 'point_totals'.
		GET_POINTS2="/point_totals/";
		
		//SHARE MEAL
		SHARE_MEAL1= COMMON_PATH+"meals/";
		// SHARE_MEAL1, then a meal id, then SHARE_MEAL2 gives, for id 3, base + 'meals/3/shares'.
		SHARE_MEAL2="/shares";
		// EXERCISE_EXT
		GET_EXERCISE_EXT= COMMON_PATH+"exercises";
		//Support Request
		SUPPORT_REQUEST = COMMON_PATH + "support_requests";
	}
 
}
