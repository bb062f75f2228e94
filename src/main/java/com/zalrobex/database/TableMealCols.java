/*
 * Holds the meal table name and column strings. Two image-path columns are kept apart, and the
 * system-name and external-id columns drop the underscore before their last word, as meal_sysname
 * and meal_extid.
 */
package com.zalrobex.database;

public class TableMealCols	
{
	
	public static final String MEAL_TABLE_NAME = "meal_table";
	public static String MEAL_ID = "meal_id";
	public static String MEAL_TITLE = "meal_title";
	public static String MEAL_DESCRIPTION = "meal_description";
	public static String MEAL_DATE = "meal_date";
	public static String MEAL_CREATED_AT = "meal_created_at";
	public static String MEAL_UPDATED_AT = "meal_updated_at";
	public static String MEAL_USER_ID = "meal_user_id";
	public static String MEAL_REVIEWED = "meal_reviewed";
	public static String MEAL_IMAGE_PATH = "meal_image_path";
	public static String MEAL_BIG_IMAGE_PATH = "meal_big_image_path";
	public static String MEAL_RATING = "meal_rating";
	public static String MEAL_SYS_NAME = "meal_sysname";
	public static String MEAL_EXT_ID = "meal_extid";
	
}
