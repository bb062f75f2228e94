/*
 * Names the expert table and its columns; first_name, last_name, email, photo_url and user_id are
 * the same strings the user table uses.
 */
package com.zalrobex.database;

public class TableExpertCols {
	
	public static final String EXPERT_TABLE_NAME = "expert_table";
	public static String EXPERT_ID = "expert_id";
	public static String EXPERT_FIRST_NAME = "first_name";
	public static String EXPERT_LAST_NAME = "last_name";
	public static String EXPERT_EMAIL = "email";
	public static String EXPERT_PHOTO_URL = "photo_url";
	public static String EXPERT_USER_ID = "user_id";

}
