/*
 * Names the comment table and its column strings for database code to build queries from. Only the
 * table name is final; the column names are static fields that code could reassign.
 * COMMENTS_IMG_URL maps to comment_question_imgurl, so that field name and its string differ.
 */
package com.zalrobex.database;

public class TableCommentsCols {

	public static final String COMMENTS_TABLE_NAME = "comment_table";
	public static String COMMENTS_ID = "comment_id";
	public static String COMMENTS_CONTENT = "comment_content";
	public static String COMMENTS_REPLY_TO_ID = "comment_reply_to_id";
	public static String COMMENTS_TARGET_DATE = "comment_target_date";
	public static String COMMENTS_AUTHOR_ID = "comment_author_id";
	public static String COMMENTS_READ_BY_USER = "comment_read_by_user";
	public static String COMMENTS_CREATED_AT = "comment_created_at";
	public static String COMMENTS_UPDATED_AT = "comment_updated_at";
	public static String COMMENTS_COMMENTABLE_TYPE = "comment_commentable_type";
	public static String COMMENTS_COMMENTABLE_ID = "comment_commentable_id";
	public static String COMMENTS_NEEDS_FOLLOWUP = "comment_needs_followup";
	public static String COMMENTS_IMG_URL = "comment_question_imgurl";

}
