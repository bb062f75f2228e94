/*
 * Names the step table and its columns: id, owning user, date, amount and creation and update
 * times, all prefixed step_.
 */
package com.zalrobex.database;

public class TableStepCols 
{
	public static final String STEP_TABLE_NAME = "step_table";
	public static String STEP_ID = "step_id";
	public static String STEP_USER_ID = "step_user_id";
	public static String STEP_DATE = "step_date";
	public static String STEP_AMOUNT = "step_amount";
	public static String STEP_CREATED_AT = "step_created_at";
	public static String STEP_UPDATED_AT = "step_updated_at";
	

}
