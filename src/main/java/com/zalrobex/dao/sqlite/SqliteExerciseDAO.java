/*
 * Reads exercise rows from exercise_table into Exercise objects and writes Exercise fields back,
 * all through a shared Database wrapper. Each method that touches storage opens the wrapper with
 * OpenDatabase, works on the SQLiteDatabase it exposes, and closes the wrapper again before
 * returning, so no cursor or connection outlives a call. The fetch methods differ only in their
 * row filter and sort order; each passes its cursor to getExerciseFromCursor, which copies the
 * rows into a new LinkedList. The add and update methods put the same twelve Exercise fields into
 * ContentValues inside a transaction.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.dao.ExerciseDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.TableExerciseCols;
import com.zalrobex.model.Exercise;
import com.zalrobex.utility.DateConverter;
import com.galrano.zalrobex.android.ConstantVariables;

import java.util.Collection;
import java.util.LinkedList;

public class SqliteExerciseDAO implements ExerciseDAO {
	/**
	 * Selecting "*" works because getExerciseFromCursor finds every column by name, so the column
	 * order in the table does not matter.
	 */
	private String ALL_COLUMNS[] = {"*"};
	private Database database;
	
	public SqliteExerciseDAO(Database database) {
		this.database = database;
	}

	/**
	 * Returns exercises newest first by EXERCISE_DATE. For userId -1 or 0 the filter matches only
	 * that user id. Any other id also matches rows with user id 0: for userId 7 the filter becomes
	 * "user_id = '7' or user_id = 0". A failure is printed and rethrown, and the finally block
	 * still closes the cursor and the database.
	 */
	public Collection<Exercise> fetchAllExercise(int userId) throws Exception {
		Cursor cursor = null;
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Collection<Exercise> exercises = new LinkedList<Exercise>();
		
		try {
			try {		
				if (userId==-1) {
					cursor= db.query("exercise_table", ALL_COLUMNS,TableExerciseCols.EXERCISE_USER_ID+" = ?",new String[]{String.valueOf(userId)}, null, null, TableExerciseCols.EXERCISE_DATE +" desc");
				}
				else {
					if(userId != 0){
						cursor= db.query("exercise_table", ALL_COLUMNS,TableExerciseCols.EXERCISE_USER_ID+" = ? or "+TableExerciseCols.EXERCISE_USER_ID+"= 0",new String[]{String.valueOf(userId)}, null, null, TableExerciseCols.EXERCISE_DATE +" desc");
					}else{
						cursor= db.query("exercise_table", ALL_COLUMNS,TableExerciseCols.EXERCISE_USER_ID+" = ?",new String[]{String.valueOf(userId)}, null, null, TableExerciseCols.EXERCISE_DATE +" desc");
					}
				}
				// An empty result gives an empty list, not null.
				exercises = getExerciseFromCursor(cursor);
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} finally {

		if (cursor != null)
			cursor.close(); 

		if (this.database != null)
			this.database.closeDatabase();
		}
		return exercises;
	}

	/**
	 * The date filter keeps only the '%Y-%m-%d' day part on both sides, and BETWEEN includes both
	 * ends. The endDate argument binds as the lower bound and startDate as the upper bound, so a
	 * caller must pass the earlier day as endDate or no row matches. Rows come back newest first.
	 */
	public Collection<Exercise> fetchExercise(int userId,String endDate,String startDate) throws Exception { 
		Cursor cursor = null;
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Collection<Exercise> exercises = null;

		try {
			try {		
				if(userId != 0){
					cursor= db.query("exercise_table", ALL_COLUMNS,"("+TableExerciseCols.EXERCISE_USER_ID+" = ? or "+TableExerciseCols.EXERCISE_USER_ID+" = 0) and strftime('%Y-%m-%d',"+TableExerciseCols.EXERCISE_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",new String[]{String.valueOf(userId),endDate,startDate}, null, null," "+TableExerciseCols.EXERCISE_DATE +" desc");
				}else{
					// For userId 0 the filter also requires EXERCISE_ID to be 0, on top of user id
					// 0 and the date window.
					cursor= db.query("exercise_table", ALL_COLUMNS,"("+TableExerciseCols.EXERCISE_USER_ID+" = ? and "+TableExerciseCols.EXERCISE_ID+" = 0) "+" and strftime('%Y-%m-%d',"+TableExerciseCols.EXERCISE_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",new String[]{String.valueOf(userId),endDate,startDate}, null, null," "+TableExerciseCols.EXERCISE_DATE +" desc");
				}
			}
			catch (Exception e) {
				// A failed query is printed and not rethrown. The cursor then stays null, so the
				// method returns null instead of an empty list.
				e.printStackTrace();
			}
			if(null != cursor){
				exercises = getExerciseFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

		if (cursor != null)
			cursor.close(); 

		if (this.database != null)
			this.database.closeDatabase();
		}
		return exercises;
	}
	/**
	 * The filtering for one day is done by Database.getOneDateExerciseData. This method only owns
	 * the open/close lifecycle and the row mapping.
	 */
	public Collection<Exercise> fetchOneDateExercise(int userId,String strDate) throws Exception {
		Cursor cursor = null;
		this.database.OpenDatabase();
		Collection<Exercise> exercises = new LinkedList<Exercise>();

		try {
			try {
				cursor = this.database.getOneDateExerciseData(userId, strDate);
				exercises = getExerciseFromCursor(cursor);
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} finally {

			if (cursor != null)
				cursor.close();
			if (this.database != null)
				this.database.closeDatabase();
		}
		return exercises;
	}
	/**
	 * Uses the same filters as fetchExercise, but startDate is the lower bound and endDate the
	 * upper one, and rows are sorted oldest first. No exception escapes: every failure is printed,
	 * and if the query failed the result is null.
	 */
	public Collection<Exercise> fetchOneDateExerciseData(int userId,String startDate,String endDate) {
		Cursor cursor = null;
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Collection<Exercise> exercises = null;
		try {		
			try {
				if(userId != 0){
					cursor= db.query("exercise_table", ALL_COLUMNS,"("+TableExerciseCols.EXERCISE_USER_ID+" = ? or "+TableExerciseCols.EXERCISE_USER_ID+" = 0) and strftime('%Y-%m-%d',"+TableExerciseCols.EXERCISE_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",new String[]{String.valueOf(userId),startDate,endDate}, null, null," "+TableExerciseCols.EXERCISE_DATE);
				}
				else{
					cursor = db.query("exercise_table", ALL_COLUMNS,"("+TableExerciseCols.EXERCISE_USER_ID+" = ? and "+TableExerciseCols.EXERCISE_ID+" = 0) "+" and strftime('%Y-%m-%d',"+TableExerciseCols.EXERCISE_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",new String[]{String.valueOf(userId),startDate,endDate}, null, null," "+TableExerciseCols.EXERCISE_DATE);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if(null != cursor){
				exercises = getExerciseFromCursor(cursor);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (this.database != null)
				this.database.closeDatabase();
		}
		return exercises;
	}

	/**
	 * Finds the greatest EXERCISE_UPDATED_AT among rows whose user id is not 0. ORDER BY DESC with
	 * LIMIT 1 keeps only that one value. The method returns an empty string when no such row
	 * exists.
	 */
	public String getlastExerciseUpdateDate() {
		String lastExupdateDt = "";
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		String sql = "select "+TableExerciseCols.EXERCISE_UPDATED_AT+" from exercise_table WHERE "+
		TableExerciseCols.EXERCISE_USER_ID +" != 0 ORDER BY "+TableExerciseCols.EXERCISE_UPDATED_AT+
		" DESC LIMIT 1";
		
		Cursor c=null;
		try {
			c = db.rawQuery(sql, null);

			if (c != null) {
				// A count of zero skips the read, so the initial empty string is returned.
				if(c.getCount() != 0)
					if (c.moveToFirst()) {
						lastExupdateDt = c.getString(0);
					}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null)
				c.close();
		}
		// The database is closed after the try/catch, so this step runs on both the normal path
		// and the error path.
		if (this.database != null)
			this.database.closeDatabase();

		return lastExupdateDt;
	}

	
	/**
	 * Builds one Exercise for each row, from the first row to the last. The title, description,
	 * date and both timestamp strings are trimmed before they are stored. An exception from
	 * reading a column or parsing the date goes straight to the calling fetch method.
	 */
	private LinkedList<Exercise> getExerciseFromCursor(Cursor cursor)throws Exception {
		LinkedList<Exercise> tempList=new LinkedList<Exercise>();

		if(cursor.getCount() != 0){
			if(cursor.moveToFirst())
			{
				do
				{
					Exercise e =new Exercise();
					
					// "id" is the table's local row key and is kept apart from EXERCISE_ID. update
					// uses it to decide which key to match.
					e.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
					e.setId(cursor.getInt(cursor.getColumnIndex(TableExerciseCols.EXERCISE_ID)));
					e.setTitle(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_TITLE)).trim());
					e.setDescription(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_DESCRIPTION)).trim());
					e.setStrExDate(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_DATE)).trim());
					// The same date text is kept twice: raw in StrExDate and parsed with
					// DATE_IN_GMT_FORMAT in DtExDate.
					e.setDtExDate(DateConverter.parse(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_DATE)).trim(), ConstantVariables.DATE_IN_GMT_FORMAT));
					e.setUpdatedAt(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_UPDATED_AT)).trim());
					e.setCreatedAt(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_CREATED_AT)).trim());
					e.setUserId(cursor.getInt(cursor.getColumnIndex(TableExerciseCols.EXERCISE_USER_ID)));
					e.setReviewed(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_REVIEWED)));
					e.setKind(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_KIND)));
					e.setRating(cursor.getInt(cursor.getColumnIndex(TableExerciseCols.EXERCISE_RATING)));
					e.setExtSysName(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_EXT_ID)));
					e.setImgUrl(cursor.getString(cursor.getColumnIndex(TableExerciseCols.EXERCISE_IMGURL)));
					tempList.add(e);
				}while (cursor.moveToNext());
			}
		}
		return tempList;
	}

	/**
	 * Removes the row of temp_exercise_table whose local id matches. The id is bound as a SQL
	 * parameter, not joined into the statement.
	 */
	public void delete(int id) {
		this.database.OpenDatabase();
		SQLiteDatabase myDB = null;
		myDB = this.database.getSqliteDatabase();
		myDB.execSQL("delete from temp_exercise_table where id = ?",new Object[] { id });
		if (this.database != null)
			this.database.closeDatabase();
	}

	public void save(Exercise exercise) {

	}
	/**
	 * Overwrites the twelve mapped columns of an existing row and never inserts one. When the row
	 * matches nothing, the table stays unchanged.
	 */
	public void update(Exercise e){
		this.database.OpenDatabase();
		SQLiteDatabase myDB = null;
		myDB = this.database.getSqliteDatabase();  
		ContentValues myVals = new ContentValues(); 
		myDB.beginTransaction();
		
		myVals.put(TableExerciseCols.EXERCISE_USER_ID,e.getUserId());
		myVals.put(TableExerciseCols.EXERCISE_ID, e.getId());
		myVals.put(TableExerciseCols.EXERCISE_TITLE, e.getTitle());
		myVals.put(TableExerciseCols.EXERCISE_DESCRIPTION, e.getDescription());
		myVals.put(TableExerciseCols.EXERCISE_DATE, e.getStrExDate());
		myVals.put(TableExerciseCols.EXERCISE_CREATED_AT, e.getCreatedAt());
		myVals.put(TableExerciseCols.EXERCISE_UPDATED_AT, e.getUpdatedAt());
		myVals.put(TableExerciseCols.EXERCISE_KIND, e.getKind());
		myVals.put(TableExerciseCols.EXERCISE_RATING, e.getRating());
		myVals.put(TableExerciseCols.EXERCISE_REVIEWED,e.getReviewed());
		myVals.put(TableExerciseCols.EXERCISE_EXT_ID,e.getExtSysName());
		myVals.put(TableExerciseCols.EXERCISE_IMGURL,e.getImgUrl());
		
		// Chooses the match key. A local id other than -1 matches the row key "id". A local id of
		// -1 falls back to EXERCISE_ID: with localId -1 and id 42, every row whose EXERCISE_ID is
		// 42 is updated.
		if(e.getLocalId() != -1)
		{
			myDB.update("exercise_table", myVals, "id=?",new String[]{String.valueOf(e.getLocalId())});
		}
		else
		{					
			myDB.update("exercise_table", myVals, TableExerciseCols.EXERCISE_ID+"=?",new String[]{String.valueOf(e.getId())});
		}	
		// setTransactionSuccessful must come before endTransaction, otherwise endTransaction rolls
		// the write back.
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if (this.database != null)
		this.database.closeDatabase();
	}
	/**
	 * Inserts a new row with the twelve mapped columns. The local "id" column is not written. The
	 * return value of insert is discarded, so a failed insert is not reported to the caller.
	 */
	public void add(Exercise e){
		this.database.OpenDatabase();
		SQLiteDatabase myDB = null;
		myDB = this.database.getSqliteDatabase();  
		ContentValues myVals = new ContentValues(); 
		myDB.beginTransaction();
	
		myVals.put(TableExerciseCols.EXERCISE_USER_ID,e.getUserId());
		myVals.put(TableExerciseCols.EXERCISE_ID, e.getId());
		myVals.put(TableExerciseCols.EXERCISE_TITLE, e.getTitle());
		myVals.put(TableExerciseCols.EXERCISE_DESCRIPTION, e.getDescription());
		myVals.put(TableExerciseCols.EXERCISE_DATE, e.getStrExDate());
		myVals.put(TableExerciseCols.EXERCISE_CREATED_AT, e.getCreatedAt());
		myVals.put(TableExerciseCols.EXERCISE_UPDATED_AT, e.getUpdatedAt());
		myVals.put(TableExerciseCols.EXERCISE_KIND, e.getKind());
		myVals.put(TableExerciseCols.EXERCISE_RATING, e.getRating());
		myVals.put(TableExerciseCols.EXERCISE_REVIEWED,e.getReviewed());
		myVals.put(TableExerciseCols.EXERCISE_EXT_ID,e.getExtSysName());
		myVals.put(TableExerciseCols.EXERCISE_IMGURL,e.getImgUrl());
		
		myDB.insert("exercise_table", null, myVals);
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if (this.database != null)
		this.database.closeDatabase();
	}
}
