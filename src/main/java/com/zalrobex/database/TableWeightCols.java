/*
 * Names the weight table and its columns; besides the id, user, date, amount and time columns that
 * the sleep and step tables also have, it adds weight_source_api.
 */
package com.zalrobex.database;

public class TableWeightCols 
{
	public static final String WEIGHT_TABLE_NAME = "weight_table";
	public static String WEIGHT_ID = "weight_id";
	public static String WEIGHT_USER_ID = "weight_user_id";
	public static String WEIGHT_DATE = "weight_date";
	public static String WEIGHT_AMOUNT = "weight_amount";
	public static String WEIGHT_CREATED_AT = "weight_created_at";
	public static String WEIGHT_UPDATED_AT = "weight_updated_at";
	public static String WEIGHT_SOURCE_API = "weight_source_api";
	

}
