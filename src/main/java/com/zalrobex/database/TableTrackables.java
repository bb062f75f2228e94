/*
 * Names the trackables table, stored as trackvar_table, and its columns. The TV_ field prefix does
 * not appear in the strings, which start with track_, and TV_GOAL_VAL maps to track_goal.
 */
package com.zalrobex.database;

public class TableTrackables 
{
	public static final String TRACKVAR_TABLE_NAME = "trackvar_table";
	public static String TV_ID = "track_id";
	public static String TV_TITLE = "track_title";
	public static String TV_MIN = "track_min";
	public static String TV_MAX = "track_max";
	public static String TV_STATUS = "track_status";
	public static String TV_CREATED_AT = "track_created";
	public static String TV_UPDATED_AT = "track_updated";
	public static String TV_BUDGET_GL = "track_budgetgl";
	public static String TV_GOAL_VAL = "track_goal";
	public static String TV_UNIT = "track_unit";

}
