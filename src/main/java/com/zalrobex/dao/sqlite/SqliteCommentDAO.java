/*
 * Reads and writes comments in the local SQLite table comment_table through the shared Database
 * helper. Each fetch opens the database, runs a query either directly or through a Database helper
 * method, and maps every row into a Comments object with getCommentsFromCursor. It then closes the
 * cursor and the database in finally, so each call opens and closes its own connection. Fetch
 * errors are printed and rethrown, except in fetchWeekNote, which returns null instead. save
 * writes one row inside a transaction, choosing between update and insert.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.dao.CommentsDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.TableCommentsCols;
import com.zalrobex.model.Comments;

import java.util.Collection;
import java.util.LinkedList;

public class SqliteCommentDAO implements CommentsDAO{

	/**
	 * Connection holder: every method here calls OpenDatabase before use and closeDatabase when
	 * done.
	 */
	private Database database;
	private static final String[] ALL_COLUMNS = new String[]{ "*" };

	public SqliteCommentDAO(Database db){
		this.database = db;
	}

	// fetch all comments from local database
	public Collection<Comments> fetchAllCommentsData() throws Exception{
		Cursor cursor = null;
		
		
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();

		Collection<Comments> comment= new LinkedList<Comments>();

		try
		{
			// Newest first by created_at. The sort compares stored values, so it matches time
			// order only for sortable text such as YYYY-MM-DD hh:mm:ss.
			cursor = db.query("comment_table", ALL_COLUMNS, null, null, null, null, TableCommentsCols.COMMENTS_CREATED_AT+" desc");
			comment = getCommentsFromCursor(cursor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
				// Despite the indentation this check is not inside the cursor check, so the
				// database is closed even when the query threw before a cursor existed.
				if (this.database != null){
					this.database.closeDatabase();
				}
		}
		return comment;
	}

	// fetch comments by comment for particular commentable id
	public Collection<Comments> fetchCommentsDataByCommentableId(int idHavingComment) throws Exception{
		Cursor cursor = null;
		
			
			this.database.OpenDatabase();

		Collection<Comments> comment= new LinkedList<Comments>();

		try
		{
			// The query itself is built inside Database; only the mapping and cleanup happen here.
			cursor = this.database.getCommentDataByCommentableId(idHavingComment);
			comment = getCommentsFromCursor(cursor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
				if (this.database != null){
					this.database.closeDatabase();
				}
		}
		return comment;
	}

	// fetch comments written by a particular author
		public Collection<Comments> fetchCommentsDataByAuthorId(int authId) throws Exception{
			Cursor cursor = null;
			
				
				this.database.OpenDatabase();

			Collection<Comments> comment= new LinkedList<Comments>();

			try
			{
				cursor = this.database.getAllExpertCommentsOfAuthorId(authId);
				comment = getCommentsFromCursor(cursor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (cursor != null)
					cursor.close();
					if (this.database != null){
						this.database.closeDatabase();
					}
			}
			return comment;
		}
		
		// fetch comments by comment id
		public Collection<Comments> fetchCommentsDataByCommentId(int cmtId) throws Exception{
			Cursor cursor = null;
			
				
				this.database.OpenDatabase();

			Collection<Comments> comment= new LinkedList<Comments>();

			try
			{
				cursor = this.database.getAllExpertCommentsOfCmtId(cmtId);
				comment = getCommentsFromCursor(cursor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (cursor != null)
					cursor.close();
					if (this.database != null){
						this.database.closeDatabase();
					}
			}
			return comment;
		}	
		
		/**
		 * Notes of one author filtered by type, fetched through getNotesOfAuthorId, with the same
		 * open, map, close and rethrow steps as the other fetches.
		 */
		public Collection<Comments> fetchNoteByAuthorId(int authId,String type) throws Exception{
			Cursor cursor = null;
			
				
				this.database.OpenDatabase();

			Collection<Comments> comment= new LinkedList<Comments>();

			try
			{
				cursor = this.database.getNotesOfAuthorId(authId, type);
				comment = getCommentsFromCursor(cursor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (cursor != null)
					cursor.close();
					if (this.database != null){
						this.database.closeDatabase();
					}
			}
			return comment;
		}	
		
		// fetch comments of a particular type
		public Collection<Comments> fetchCommentsOfType(String type) throws Exception{
			Cursor cursor = null;
			
				
				this.database.OpenDatabase();

			Collection<Comments> comment= new LinkedList<Comments>();

			try
			{
				cursor = this.database.getExpertCommentsByType(type);
				comment = getCommentsFromCursor(cursor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (cursor != null)
					cursor.close();
					if (this.database != null){
						this.database.closeDatabase();
					}
			}
			return comment;
		}


		/**
		 * Week notes whose target day lies in a range, ordered by target date ascending. Arguments
		 * are bound as userId, endDate, startDate, so endDate is the lower BETWEEN bound and
		 * startDate the upper, and the result is empty if endDate is the later day. Any exception
		 * is printed and swallowed, and null is returned instead of a list.
		 */
		public Collection<Comments> fetchWeekNote(int userId,String endDate ,String startDate){
			Cursor cursor = null;
			this.database.OpenDatabase();
			SQLiteDatabase db = this.database.getSqliteDatabase();


			LinkedList<Comments> cmt=null;

			try
			{
				// For a non-zero user, e.g. userId 7, rows authored by 7 or by 0 match. For userId
				// 0 the condition becomes author 0 and comment id 0.
				if(userId!=0)
					cursor = db.query("comment_table", ALL_COLUMNS,  
							"("+TableCommentsCols.COMMENTS_AUTHOR_ID+" = ? or "+TableCommentsCols.COMMENTS_AUTHOR_ID+" = 0) and strftime('%Y-%m-%d',"+TableCommentsCols.COMMENTS_TARGET_DATE+") "
									+ "between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?) and "+TableCommentsCols.COMMENTS_COMMENTABLE_TYPE+"= 'Week'",new String[]{String.valueOf(userId),endDate,startDate},null, null,  " "+TableCommentsCols.COMMENTS_TARGET_DATE );
				else
					cursor = db.query("comment_table", ALL_COLUMNS,  
							"("+TableCommentsCols.COMMENTS_AUTHOR_ID+" = ? and "+TableCommentsCols.COMMENTS_ID+" = 0) and strftime('%Y-%m-%d',"+TableCommentsCols.COMMENTS_TARGET_DATE+") "
									+ "between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?) and "+TableCommentsCols.COMMENTS_COMMENTABLE_TYPE+"= 'Week'",new String[]{String.valueOf(userId),endDate,startDate},null, null,  " "+TableCommentsCols.COMMENTS_TARGET_DATE );

				cmt = getCommentsFromCursor(cursor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
				if (this.database != null){

					this.database.closeDatabase();
				}
			}
			return cmt;
		}
		
		/**
		 * Matches on the calendar day only: any time part in date or in the stored target date is
		 * dropped by strftime.
		 */
		public Collection<Comments> fetchDayNote(String date,int userId) throws Exception{
			Cursor cursor = null;
			this.database.OpenDatabase();
			SQLiteDatabase db = this.database.getSqliteDatabase();

			LinkedList<Comments> cmt;

			try
			{
				// Same author filter as fetchWeekNote: userId 7 matches authors 7 and 0, while
				// userId 0 needs author 0 and comment id 0. Results are newest target date first.
				if(userId!=0)
					cursor = db.query("comment_table", ALL_COLUMNS, 
							"("+TableCommentsCols.COMMENTS_AUTHOR_ID+" = ? or "+TableCommentsCols.COMMENTS_AUTHOR_ID+" = 0) and strftime('%Y-%m-%d',"+TableCommentsCols.COMMENTS_TARGET_DATE+") "
								+ "= strftime('%Y-%m-%d', ? ) and "+TableCommentsCols.COMMENTS_COMMENTABLE_TYPE+"= 'Day'",new String[]{String.valueOf(userId),date},null, null,  TableCommentsCols.COMMENTS_TARGET_DATE+" desc");
				else
					cursor = db.query("comment_table", ALL_COLUMNS,
							"("+TableCommentsCols.COMMENTS_AUTHOR_ID+" = ? and "+TableCommentsCols.COMMENTS_ID+" = 0) and strftime('%Y-%m-%d',"+TableCommentsCols.COMMENTS_TARGET_DATE+") "
									+ "= strftime('%Y-%m-%d', ? ) and "+TableCommentsCols.COMMENTS_COMMENTABLE_TYPE+"= 'Day'",new String[]{String.valueOf(userId),date},null, null,  TableCommentsCols.COMMENTS_TARGET_DATE+" desc");

						cmt = getCommentsFromCursor(cursor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (cursor != null)
					cursor.close();
					if (this.database != null){
						this.database.closeDatabase();
					}
			}
			return cmt;
		}
		
		
	/**
	 * Maps every row of an open cursor to a Comments object in cursor order; an empty cursor gives
	 * an empty list. The cursor stays open for the caller's finally block. Columns are found by
	 * name, so the query must return each one. created_at and commentable_type are trimmed and so
	 * must not be null.
	 */
	private LinkedList<Comments> getCommentsFromCursor(Cursor cursor){

		LinkedList<Comments> comment = new LinkedList<Comments>();

		if (cursor.getCount() != 0){
			if (cursor.moveToFirst()){
				do
				{

					Comments c=new Comments();
					c.setReplyToId(cursor.getString(cursor.getColumnIndex(TableCommentsCols.COMMENTS_REPLY_TO_ID)));
					// Any stored value above 0, e.g. 1 or 2, reads as true; 0 or a negative value
					// reads as false.
					c.setReadByUser((cursor.getInt(cursor.getColumnIndex(TableCommentsCols.COMMENTS_READ_BY_USER))>0)?true:false);
					c.setCreatedAt(cursor.getString(cursor.getColumnIndex(TableCommentsCols.COMMENTS_CREATED_AT)).trim());
					c.setCommentableType(cursor.getString(cursor.getColumnIndex(TableCommentsCols.COMMENTS_COMMENTABLE_TYPE)).trim());
					c.setUpdatedAt(cursor.getString(cursor.getColumnIndex(TableCommentsCols.COMMENTS_UPDATED_AT)));
					c.setCommentableId(cursor.getInt(cursor.getColumnIndex(TableCommentsCols.COMMENTS_COMMENTABLE_ID)));
					c.setNeedsFollowup((cursor.getInt(cursor.getColumnIndex(TableCommentsCols.COMMENTS_NEEDS_FOLLOWUP))>0)?true:false);
					c.setId(cursor.getInt(cursor.getColumnIndex(TableCommentsCols.COMMENTS_ID)));
					c.setContent(cursor.getString(cursor.getColumnIndex(TableCommentsCols.COMMENTS_CONTENT)));
					c.setTargetDate(cursor.getString(cursor.getColumnIndex(TableCommentsCols.COMMENTS_TARGET_DATE)));
					c.setAuthorId(cursor.getInt(cursor.getColumnIndex(TableCommentsCols.COMMENTS_AUTHOR_ID)));
					c.setCommentImageUrl(cursor.getString(cursor.getColumnIndex(TableCommentsCols.COMMENTS_IMG_URL)));
					// Local row id from the "id" column, distinct from the comment id in
					// COMMENTS_ID. save uses it to pick which row to rewrite.
					c.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));

					comment.add(c);
				}
				while (cursor.moveToNext());

			}
		}
		return comment;	
	}
		
		/**
		 * A comment read from the table (local id set) rewrites its own row. Otherwise it upserts
		 * by comment id: a new note (id 0) or an id that isCommentAvailable does not find is
		 * inserted, any other id updates the row with that id. The read flag is stored as 1 or 0.
		 */
		public void save(Comments comments) {
				
				this.database.OpenDatabase();
				
				SQLiteDatabase myDB = this.database.getSqliteDatabase();
				ContentValues myVals = new ContentValues();
				
				
				// The transaction opens before the values are gathered. The write commits only
				// because setTransactionSuccessful runs before endTransaction.
				myDB.beginTransaction();
				myVals.put(TableCommentsCols.COMMENTS_REPLY_TO_ID, 	comments.getReplyToId());
				myVals.put(TableCommentsCols.COMMENTS_READ_BY_USER, comments.isReadByUser()?1:0);
				myVals.put(TableCommentsCols.COMMENTS_CREATED_AT, 	comments.getCreatedAt());
				myVals.put(TableCommentsCols.COMMENTS_COMMENTABLE_TYPE, comments.getCommentableType());
				myVals.put(TableCommentsCols.COMMENTS_UPDATED_AT, 	comments.getUpdatedAt());
				myVals.put(TableCommentsCols.COMMENTS_COMMENTABLE_ID, comments.getCommentableId());
				// Put as a Boolean, which Android binds as 1 or 0, the same encoding the reader
				// checks with greater than 0.
				myVals.put(TableCommentsCols.COMMENTS_NEEDS_FOLLOWUP, comments.isNeedsFollowup());
				myVals.put(TableCommentsCols.COMMENTS_ID, 	comments.getId());
				myVals.put(TableCommentsCols.COMMENTS_CONTENT, 	comments.getContent());
				myVals.put(TableCommentsCols.COMMENTS_TARGET_DATE, 	comments.getTargetDate());
				myVals.put(TableCommentsCols.COMMENTS_AUTHOR_ID, 	comments.getAuthorId());
				myVals.put(TableCommentsCols.COMMENTS_IMG_URL, 	comments.getCommentImageUrl());
				
				// Looked up before the branch, though only the local-id-0 case uses it. Example:
				// local id 5 updates row 5 whatever this returns. With local id 0 and id 42, a
				// result of 0 inserts, and any other result updates the row whose comment id is
				// 42.
				int cmtexists = this.database.isCommentAvailable(comments.getId());
				if(comments.getLocalId()!=0)
					myDB.update("comment_table", myVals, "id=?", new String[]{String.valueOf(comments.getLocalId())});
				else if(cmtexists==0 || comments.getId()==0)
					myDB.insert("comment_table",null, myVals);
				else
					myDB.update("comment_table", myVals,TableCommentsCols.COMMENTS_ID + "=?", new String[]{String.valueOf(comments.getId())});

				myDB.setTransactionSuccessful();
				myDB.endTransaction();

				if (database != null)
					database.closeDatabase();
			}

		@Override
			public void delete(int id) {
				
		}
	
		
}
