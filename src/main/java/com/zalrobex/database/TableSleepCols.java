/*
 * Names the sleep table and its columns: id, owning user, date, amount and creation and update
 * times, all prefixed sleep_.
 */
package com.zalrobex.database;

public class TableSleepCols 
{
	public static final String SLEEP_TABLE_NAME = "sleep_table";
	public static String SLEEP_ID = "sleep_id";
	public static String SLEEP_USER_ID = "sleep_user_id";
	public static String SLEEP_DATE = "sleep_date";
	public static String SLEEP_AMOUNT = "sleep_amount";
	public static String SLEEP_CREATED_AT = "sleep_created_at";
	public static String SLEEP_UPDATED_AT = "sleep_updated_at";
	

}
