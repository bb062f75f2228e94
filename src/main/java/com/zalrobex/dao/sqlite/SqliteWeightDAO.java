/*
 * Reads and writes body weight rows in the SQLite table weight_table through a shared Database
 * wrapper, which the fetch, add, update and delete methods open at their start and close before
 * returning. The read methods choose a WHERE clause by userId. A nonzero id matches that user's
 * rows plus rows stored with user id 0. Id 0 matches only rows whose user id and server weight id
 * are both 0, and fetchAllWeightData adds a logged-in variant. Dates are compared as whole days
 * through strftime('%Y-%m-%d'), and four of the five reads map rows to Weight objects through
 * getWeightFromCursor.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.dao.WeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.TableWeightCols;
import com.zalrobex.model.Measurement;
import com.zalrobex.model.Weight;
import com.zalrobex.utility.DateConverter;
import com.galrano.zalrobex.android.ConstantVariables;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.Log;

public class SqliteWeightDAO implements WeightDAO {

	/**
	 * A single "*" projection returns every column, so the mappers can look columns up by name
	 * with getColumnIndex, including the literal "id" column.
	 */
	private String[] ALL_COLUMNS = {"*"};
	
	/**
	 * Connection wrapper shared by all calls; each fetch and write method opens it before use and
	 * closes it when done.
	 */
	private Database database;
	
	/**
	 * Only keeps the given wrapper; nothing is opened until a method runs.
	 */
	public SqliteWeightDAO(Database db)
	{
		this.database = db;
	}

	public void save(Weight weight) {

		
	}
	
	/**
	 * Both date bounds are cut to yyyy-MM-dd in the device time zone and used as BETWEEN startDate
	 * AND endDate, so startDate must be the earlier day or no rows match.
	 */
	@Override
	public List<Measurement> fetchSince(int userId, Date startDate, Date endDate) throws ParseException {
		// Opening happens before the try, so if OpenDatabase throws, the finally block below is
		// not reached and nothing is closed.
		database.OpenDatabase();
		
		SQLiteDatabase db = database.getSqliteDatabase();
		Cursor c = null;
		
		try {
			List<Measurement> weights = new ArrayList<Measurement>();
			
			// Grouping by the day string yields one row per calendar day, and SQLite decides which
			// of that day's rows supplies the column values.
			if (userId != 0) {
				c = db.query("weight_table", ALL_COLUMNS, 
						"(" + TableWeightCols.WEIGHT_USER_ID + " = ? or " + TableWeightCols.WEIGHT_USER_ID + " = 0 ) and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", 
						new String[] {String.valueOf(userId), new java.sql.Date(startDate.getTime()).toString(), new java.sql.Date(endDate.getTime()).toString() }, 
						" strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") ", null, TableWeightCols.WEIGHT_DATE);
			}
			else {
				c = db.query("weight_table", ALL_COLUMNS, 
						"(" +TableWeightCols.WEIGHT_USER_ID + " = ? and " + TableWeightCols.WEIGHT_ID + " = 0) and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", 
						new String[] {String.valueOf(userId), new java.sql.Date(startDate.getTime()).toString(), new java.sql.Date(endDate.getTime()).toString() }, 
						" strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") ", null, TableWeightCols.WEIGHT_DATE);// Order by latest date last
			}
			Log.i("zalrobex", "Received " + c.getCount() + " rows");
			
			// An empty result yields null rather than an empty list, unlike getWeightFromCursor,
			// so callers of this method must check for null.
			if (c.getCount() == 0) {
				c.close();
				return null;
			}
			
			c.moveToFirst();
			
			// Each Weight here carries only the parsed date and the amount; local id, user id and
			// server id are not read, and a ParseException from the date ends the method.
			do {
				Weight w = new Weight();
				w.setDate(DateConverter.parse(c.getString(c.getColumnIndex(TableWeightCols.WEIGHT_DATE)),ConstantVariables.DATE_IN_GMT_FORMAT));
				w.setWeight(c.getDouble(c.getColumnIndex(TableWeightCols.WEIGHT_AMOUNT)));
				weights.add(w);
			} while (c.moveToNext());
			
			c.close();
			
			return weights;
		}
		finally {
			// Runs on every exit path, including the early null return, so the database is closed
			// even when the query throws.
			if (c != null)
				c.close();
			if (database != null)
				database.closeDatabase();
		}
	}
	
	
	/**
	 * Returns every stored day for the user, newest first and one row per day through GROUP BY; a
	 * failed query gives null, and a query that matches nothing gives an empty list.
	 */
	public Collection<Weight> fetchAllWeightData(int userId, boolean isLoggedin) throws Exception{
		Collection<Weight> weight = null;
		Cursor cursor = null;
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		try {
			try {
				// Three filters: a nonzero user gets their own rows plus user id 0 rows; userId 0
				// while logged in gets every user id 0 row whatever its server id; otherwise only
				// rows whose user id and server weight id are both 0.
				if (userId != 0){
	 				cursor = db.query("weight_table", ALL_COLUMNS, "(" + TableWeightCols.WEIGHT_USER_ID + " = ? or " + TableWeightCols.WEIGHT_USER_ID + " = 0) ",  new String[] { String.valueOf(userId)} ,
							 " strftime(\"%Y-%m-%d\"," + TableWeightCols.WEIGHT_DATE + ") ", null, TableWeightCols.WEIGHT_DATE+ " DESC");
				}
	 			else if (isLoggedin)
	 			{
	 				cursor = db.query("weight_table", ALL_COLUMNS, TableWeightCols.WEIGHT_USER_ID + " = ?",  new String[] { String.valueOf(userId)} ,
							 " strftime(\"%Y-%m-%d\"," + TableWeightCols.WEIGHT_DATE + ") ", null, TableWeightCols.WEIGHT_DATE+ " DESC");
	 			}
	 			else {
	 				cursor = db.query("weight_table", ALL_COLUMNS, "(" +TableWeightCols.WEIGHT_USER_ID + " = ? and " + TableWeightCols.WEIGHT_ID + " = 0) ",  new String[] { String.valueOf(userId)} ,
							 " strftime(\"%Y-%m-%d\"," + TableWeightCols.WEIGHT_DATE + ") ", null, TableWeightCols.WEIGHT_DATE+ " DESC");

	 			}
					
			  		
			}
			catch(Exception e){
	 			// A failed query is logged and swallowed, so the method falls through to return
	 			// null instead of throwing.
	 			cursor = null;
	 			e.printStackTrace();
			}
			if (cursor == null) 
				return weight;
			try {
				// Errors from mapping, unlike query errors, are logged and rethrown to the caller,
				// while the finally block still closes the cursor and the database.
				weight = this.getWeightFromCursor(cursor); 
			} catch (Exception e){
				e.printStackTrace();
				throw (e);
			}
		} finally {
			if (cursor != null) cursor.close();
			if (this.database != null)
				database.closeDatabase();
		}
		 	  	 	  	
		return weight;
		
	}

	/**
	 * cDate is the lower and pDate the upper BETWEEN bound after strftime cuts both to yyyy-MM-dd,
	 * so cDate must be the earlier day; a string strftime cannot read becomes NULL and nothing
	 * matches. Results come back one row per day, newest first.
	 */
	public Collection<Weight> fetchWeightData(int userId, String cDate , String pDate) throws Exception {
		Collection<Weight> weight = null;
		
		Cursor cursor = null;
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		try {
			try {				
	 			if (userId != 0){
	 				cursor = db.query("weight_table", ALL_COLUMNS, "(" + TableWeightCols.WEIGHT_USER_ID + " = ? or " + TableWeightCols.WEIGHT_USER_ID + " = 0) and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",  new String[] { String.valueOf(userId), cDate, pDate } ,
							 " strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") ", null, " "+TableWeightCols.WEIGHT_DATE+ " DESC");
	 				 			
	 			}	
	 			else  {	  			
	 					cursor = db.query("weight_table", ALL_COLUMNS, "(" + TableWeightCols.WEIGHT_USER_ID + " = ? and " + TableWeightCols.WEIGHT_ID + " = 0) and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",  new String[] { String.valueOf(userId), cDate, pDate } ,
								 " strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") ", null, " "+TableWeightCols.WEIGHT_DATE+ " DESC");
	 							
	 				}				
			}
			catch(Exception e){
	 			cursor = null;
	 			e.printStackTrace();
			
			}
			if (cursor == null) 
				return weight;
			try {
				weight = this.getWeightFromCursor(cursor); 
	
			} catch (Exception e){
				e.printStackTrace();
				throw (e);
			}
		} finally {
			if (cursor != null) cursor.close();
			if (this.database != null)
				database.closeDatabase();
		}
		 	  	 	  	
		return weight;
	}//close fetch
	
	/**
	 * Uses the same range filter as fetchWeightData but with no grouping, so the collection holds
	 * zero or one Weight: the row whose date text sorts last in the range.
	 */
	public Collection<Weight> fetchWeightDataForDay(int userId, String cDate , String pDate) throws Exception {
		Collection<Weight> weight = null;
		
		Cursor cursor = null;
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		try {
			try {				
	 			if (userId != 0){
	 				// The orderBy argument is placed after ORDER BY in the generated SQL, which is
	 				// why "limit 1" can be appended to it here.
	 				cursor = db.query("weight_table", ALL_COLUMNS, "(" + TableWeightCols.WEIGHT_USER_ID + " = ? or " + TableWeightCols.WEIGHT_USER_ID + " = 0) and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",  new String[] { String.valueOf(userId), cDate, pDate } ,
	 						null, null, " "+TableWeightCols.WEIGHT_DATE+ " DESC limit 1");
	 				 			
	 			}	
	 			else  {	  			
	 					cursor = db.query("weight_table", ALL_COLUMNS, "(" + TableWeightCols.WEIGHT_USER_ID + " = ? and " + TableWeightCols.WEIGHT_ID + " = 0) and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",  new String[] { String.valueOf(userId), cDate, pDate } ,
								null, null, " "+TableWeightCols.WEIGHT_DATE+ " DESC limit 1");
	 							
	 				}				
			}
			catch(Exception e){
	 			cursor = null;
	 			e.printStackTrace();
			
			}
			if (cursor == null) 
				return weight;
			try {
				weight = this.getWeightFromCursor(cursor); 
	
			} catch (Exception e){
				e.printStackTrace();
				throw (e);
			}
		} finally {
			if (cursor != null) cursor.close();
			if (this.database != null)
				database.closeDatabase();
		}
		 	  	 	  	
		return weight;
	}//close fetch
	
	/**
	 * Matches rows whose day part equals that of date, and grouping by day leaves at most one row;
	 * for a nonzero user, that row may come from the user's own rows or from the user id 0 rows.
	 */
	public Collection<Weight> fetchOneDateWeightData(int userId, String date)
			throws Exception {
				Collection<Weight> weight = null;
				
				Cursor cursor = null;
				this.database.OpenDatabase();
				SQLiteDatabase db = this.database.getSqliteDatabase();
				try {
					try {		
						
			 			if (userId != 0){						
			 				cursor = db.query("weight_table", ALL_COLUMNS, "(" +TableWeightCols.WEIGHT_USER_ID+ " = ? or " +TableWeightCols.WEIGHT_USER_ID+ " = 0) "+" " +
			 								"and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") = strftime('%Y-%m-%d', ? )",  new String[] { String.valueOf(userId), date } ,
									 " strftime(\"%Y-%m-%d\"," + TableWeightCols.WEIGHT_DATE + ") ", null, TableWeightCols.WEIGHT_DATE+ " DESC");
			 				 			
			 			}	
			 			else  {	  			
			 					cursor = db.query("weight_table", ALL_COLUMNS, "(" +TableWeightCols.WEIGHT_USER_ID+ " = ? and " +TableWeightCols.WEIGHT_ID+ " = 0) "+" " +
			 							"and strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") = strftime('%Y-%m-%d', ? )",  new String[] { String.valueOf(userId), date } ,
										 " strftime(\"%Y-%m-%d\"," + TableWeightCols.WEIGHT_DATE + ") ", null, TableWeightCols.WEIGHT_DATE+ " DESC");
			 							
			 				}				
					}
					catch(Exception e){
			 			cursor = null;
			 			e.printStackTrace();
					
					}
					if (cursor == null) 
						return weight;
					try {

						
						weight = this.getWeightFromCursor(cursor); 
						
			
					} catch (Exception e){
						e.printStackTrace();
						throw (e);
					}
				} finally {
					if (cursor != null) cursor.close();
					if (this.database != null)
						database.closeDatabase();
				}
				 	  	 	  	
				return weight;
	}

	/**
	 * Maps every cursor row to a Weight with date, amount, local id, creation time, user id,
	 * server id and raw date text; an empty cursor gives an empty list, never null.
	 */
	private LinkedList<Weight> getWeightFromCursor(Cursor cursor){
		LinkedList<Weight> weight = new LinkedList<Weight>();
		 
		if (cursor.getCount() == 0) return weight;
		if(cursor.moveToFirst()){						
			do {
				Weight w = new Weight();
				try {
					// A null date leaves the parsed date unset, and a parse failure is only
					// logged, so the row is still added with its other fields.
					if(cursor.getString(cursor.getColumnIndex(TableWeightCols.WEIGHT_DATE)) != null)					
						w.setDate(DateConverter.parse(cursor.getString(cursor.getColumnIndex(TableWeightCols.WEIGHT_DATE)), ConstantVariables.DATE_IN_GMT_FORMAT));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				w.setWeight(cursor.getDouble(cursor.getColumnIndex(TableWeightCols.WEIGHT_AMOUNT)));
				// The local id comes from the table's own "id" column, which update matches on
				// when it is not -1.
				w.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
				w.setCreatedDate(cursor.getString(cursor.getColumnIndex(TableWeightCols.WEIGHT_CREATED_AT)));				
				w.setUserId(cursor.getInt(cursor.getColumnIndex(TableWeightCols.WEIGHT_USER_ID)));
				w.setId(cursor.getInt(cursor.getColumnIndex(TableWeightCols.WEIGHT_ID)));
				w.setWtDate(cursor.getString(cursor.getColumnIndex(TableWeightCols.WEIGHT_DATE)));
				weight.add(w);

			} while (cursor.moveToNext());
		}
		
		return weight;

	}
	
	/**
	 * Inserts one row with seven mapped columns inside a transaction; calling
	 * setTransactionSuccessful before endTransaction is what commits it.
	 */
	public void add(Weight wt) {
		this.database.OpenDatabase();
		SQLiteDatabase myDB = this.database.getSqliteDatabase();	
		ContentValues myVals = new ContentValues();

		myDB.beginTransaction();

	
		myVals.put(TableWeightCols.WEIGHT_CREATED_AT, wt.getCreatedDate());
		myVals.put(TableWeightCols.WEIGHT_UPDATED_AT, wt.getUpdatedDate());
		myVals.put(TableWeightCols.WEIGHT_AMOUNT, wt.getValue());
		myVals.put(TableWeightCols.WEIGHT_SOURCE_API,wt.getSourceApi() );
		myVals.put(TableWeightCols.WEIGHT_DATE , wt.getWtDate());
		myVals.put(TableWeightCols.WEIGHT_ID, wt.getId());
		myVals.put(TableWeightCols.WEIGHT_USER_ID, wt.getUserId());
		
		// The row id that insert returns is not kept, so this call does not set the Weight's local
		// id.
		myDB.insert("weight_table", null, myVals);
		
		myDB.setTransactionSuccessful();

		myDB.endTransaction();
		
		if (this.database != null)
			this.database.closeDatabase();

		
	}

	/**
	 * Overwrites all seven mapped columns, including the creation time, with the Weight's current
	 * values, inside a transaction.
	 */
	public void update(Weight wt) {

		this.database.OpenDatabase();
		SQLiteDatabase myDB = this.database.getSqliteDatabase();	
		ContentValues myVals = new ContentValues();

		myDB.beginTransaction();

	
		myVals.put(TableWeightCols.WEIGHT_CREATED_AT, wt.getCreatedDate());
		myVals.put(TableWeightCols.WEIGHT_UPDATED_AT, wt.getUpdatedDate());
		myVals.put(TableWeightCols.WEIGHT_AMOUNT, wt.getValue());
		myVals.put(TableWeightCols.WEIGHT_SOURCE_API,wt.getSourceApi() );
		myVals.put(TableWeightCols.WEIGHT_DATE , wt.getWtDate());
		myVals.put(TableWeightCols.WEIGHT_ID, wt.getId());
		myVals.put(TableWeightCols.WEIGHT_USER_ID, wt.getUserId());

		// update db by local row id if known, otherwise by server id
		if(wt.getLocalId() != -1){
			myDB.update("weight_table", myVals, "id=?", new String[]{String.valueOf(wt.getLocalId())});
		}else{
			// Matching by server id updates every row that shares that id.
			myDB.update("weight_table", myVals, TableWeightCols.WEIGHT_ID+ "=?", new String[]{String.valueOf(wt.getId())});
		}
		
		myDB.setTransactionSuccessful();

		myDB.endTransaction();
		if (this.database != null)
			this.database.closeDatabase();

		
	}

	/**
	 * Deletes by server weight id, not by the local "id" column, so every row with that id is
	 * removed; the id goes in as a bind argument, and no transaction is used.
	 */
	public void delete(int id) {

		this.database.OpenDatabase();
		SQLiteDatabase myDB = this.database.getSqliteDatabase();
		//Delete weight rows for a particular id
		myDB.execSQL("delete from weight_table where " + TableWeightCols.WEIGHT_ID +" = ?", new Object[] {id});

		this.database.closeDatabase();		
	}

}
