/*
 * Names the track-meal table and its column strings. Most start with tm_, but TM_CREATED_AT maps
 * to tk_created_at, and TM_USER_ID and TMUNIQ_ID map to tm_userid and tmuniq_id, so queries must
 * use the constants.
 */
package com.zalrobex.database;

public class TableTrackMeal 
{
	public static final String TRACKMEAL_TABLE_NAME = "trackmeal_table";
	public static String TM_MEAL_ID = "tm_meal_id";
	public static String TM_ID = "tm_id";
	public static String TM_TITLE = "tm_title";
	public static String TM_VALUE = "tm_value";
	public static String TM_MIN ="tm_min";
	public static String TM_MAX ="tm_max";
	public static String TM_CREATED_AT = "tk_created_at";
	public static String TM_UPDATED_AT = "tm_updated_at";
	public static String TM_USER_ID = "tm_userid";
	public static String TMUNIQ_ID = "tmuniq_id";
	public static String TMVAR_ID = "tm_var_id";
	

}
