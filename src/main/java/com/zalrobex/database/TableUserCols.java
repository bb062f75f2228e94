/*
 * Names the user table and its columns for identity, body measures, birth date, gender, activity
 * profile, photo, measurement format and target weight, sleep and step values. The strings
 * first_name, last_name, email, photo_url and user_id are shared with the expert table's
 * constants.
 */
package com.zalrobex.database;

public class TableUserCols {
	
	public static final String USER_TABLE_NAME = "user_table";
	public static String USER_ID = "user_id";
	public static String USER_FIRST_NAME = "first_name";
	public static String USER_LAST_NAME = "last_name";
	public static String USER_EMAIL = "email";
	public static String USER_AGE = "age";
	public static String USER_WEIGHT = "weight";
	public static String USER_HEIGHT = "height";
	public static String USER_DATE_OF_BIRTH = "date_of_birth";
	public static String USER_GENDER = "user_gender";
	public static String USER_ACTIVITY_PROFILE = "activity_profile";
	public static String USER_PHOTO_URL = "photo_url";
	public static String USER_MSR_FMT = "measurement_format";
	public static String USER_TGT_WT = "tgt_weight";
	public static String USER_TGT_SL = "tgt_sleep";
	public static String USER_TGT_ST = "tgt_step";
}
