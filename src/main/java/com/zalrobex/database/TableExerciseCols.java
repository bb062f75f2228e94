/*
 * Holds the exercise table name and its column-name strings, each prefixed with exercise_. Only
 * the table name is final, so code that builds queries should read the fields rather than copy the
 * strings.
 */
package com.zalrobex.database;

public class TableExerciseCols 
{
	public static final String EXERCISES_TABLE_NAME = "exercise_table";
	public static String EXERCISE_ID = "exercise_id";
	public static String EXERCISE_TITLE = "exercise_title";
	public static String EXERCISE_DESCRIPTION = "exercise_description";
	public static String EXERCISE_RATING = "exercise_rating";
	public static String EXERCISE_DATE = "exercise_date";
	public static String EXERCISE_CREATED_AT = "exercise_created_at";
	public static String EXERCISE_UPDATED_AT = "exercise_updated_at";
	public static String EXERCISE_USER_ID = "exercise_user_id";
	public static String EXERCISE_REVIEWED = "exercise_reviewed";
	public static String EXERCISE_EXT_ID = "exercise_ext_id";
	public static String EXERCISE_KIND = "exercise_kind";
	public static String EXERCISE_IMGURL = "exercise_imgurl";

}
