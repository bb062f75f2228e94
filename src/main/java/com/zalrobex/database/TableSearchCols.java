/*
 * Names the search table and its columns, all prefixed search_. Several field names differ from
 * their strings: SEARCH_EXP_URL is search_expurl, SEARCH_EXP_INTRO is search_intro and
 * SEARCH_EXP_DESC is search_desc. Only the table name is final, and SEARCH_EMAIL is declared after
 * the rest.
 */
package com.zalrobex.database;

public class TableSearchCols {

	public static final String SEARCH_TABLE_NAME = "search_table";
	public static String SEARCH_ID = "search_id";
	public static String SEARCH_FNAME = "search_fname";
	public static String SEARCH_LNAME = "search_lname";
	public static String SEARCH_PHOTO = "search_photo";
	public static String SEARCH_SPECIALITY = "search_speciality";
	public static String SEARCH_EDUCATION = "search_education";
	public static String SEARCH_EXP_URL = "search_expurl";
	public static String SEARCH_EXP_INTRO = "search_intro";
	public static String SEARCH_EXP_DESC = "search_desc";
	public static String SEARCH_CITY = "search_city";
	public static String SEARCH_STATE = "search_state";
	public static String SEARCH_ZIPCODE = "search_zipcode";
	public static String SEARCH_FACEBOOK = "search_facebook";
	public static String SEARCH_TWITTER = "search_twitter";
	public static String SEARCH_LINKEDIN = "search_linkedin";
	public static String SEARCH_IMG_URL = "search_imgurl";

	public static String SEARCH_EMAIL = "search_email";

}
