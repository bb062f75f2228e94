/*
 * Reads and writes per-meal tracked values in the SQLite table trackmeal_table and toggles status
 * flags in trackvar_table, all through one shared Database wrapper. Each fetch opens the wrapper,
 * runs one query, turns the rows into TrackMeal objects with getTMFromCursor, and closes the
 * cursor and then the wrapper in a finally block. The add and update methods do an upsert inside a
 * transaction: they try an update on a key pair and insert only when no row matched. Every method
 * except updateTrackChoice opens the wrapper itself; updateTrackChoice expects it already open,
 * and all of them close it when done.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.database.Database;
import com.zalrobex.database.TableMealCols;
import com.zalrobex.database.TableTrackMeal;
import com.zalrobex.database.TableTrackables;
import com.zalrobex.model.TrackMeal;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SqliteTrackMealDAO {

	private Database database;
	/**
	 * Selecting every column lets getTMFromCursor find its columns by name whatever table the
	 * query reads.
	 */
	private String[] ALL_COLUMNS = { "*" };

	public SqliteTrackMealDAO(Database database) {
		this.database = database;
	}

	/**
	 * Returns every row for one meal id, ordered by the tracked-variable id; if nothing matches,
	 * the list is empty, not null.
	 */
	public Collection<TrackMeal> fetchAllTrackMeal(int mealId) throws Exception {
		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();

		try {
			cursor = db.query("trackmeal_table", ALL_COLUMNS,
					TableTrackMeal.TM_MEAL_ID + " = ?",
					new String[] { String.valueOf(mealId) }, null, null,
					TableTrackMeal.TMVAR_ID);
			
			return getTMFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

			if (cursor != null)
				cursor.close();
			if (database != null)
				database.closeDatabase();
		}
	}

	/**
	 * Same as fetchAllTrackMeal, but keyed on the local unique meal id rather than the meal id.
	 */
	public Collection<TrackMeal> fetchTrackMeal(int localMealId) throws Exception {
		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();

		try {
			cursor = db.query("trackmeal_table", ALL_COLUMNS,
					TableTrackMeal.TMUNIQ_ID + " = ?",
					new String[] { String.valueOf(localMealId) }, null, null,
					TableTrackMeal.TMVAR_ID);
			return getTMFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

			if (cursor != null)
				cursor.close();
			if (database != null)
				database.closeDatabase();
		}
	}

	/**
	 * Returns the rows for several local meal ids, skipping rows whose value is below zero. The
	 * argument must be at least two characters long, or substring throws; that exception is logged
	 * and rethrown. For example, "[4, 7]" becomes the clause IN(4, 7).
	 */
	public Collection<TrackMeal> fetchTrackMealforDay(String mealidsForDay)	throws Exception {
		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		try {
			// mealidsForDay is a bracketed list such as "[1, 2, 3]"; the brackets are stripped for IN(...)
			cursor = db.rawQuery("select * from trackmeal_table where "
					+ TableTrackMeal.TMUNIQ_ID + " IN("+mealidsForDay.substring(1, mealidsForDay.length()-1)+") and "+TableTrackMeal.TM_VALUE+" >= 0"+" ORDER BY tm_var_id",null
					);
			return getTMFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

			if (cursor != null)
				cursor.close();
			if (database != null)
				database.closeDatabase();
		}
	}

	/**
	 * A non-zero userId matches rows of that user or of user 0. Dates are compared as YYYY-MM-DD
	 * days, inclusive at both ends, newest first. A query failure is logged and turned into a null
	 * return instead of an exception.
	 */
	public Collection<TrackMeal> fetchMealData(int userId,String specificDate,String previousDate) throws Exception {
		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		LinkedList<TrackMeal> meal = null;
		try {			
			try {
				if(userId!=0) {
					cursor = db.query("meal_table", ALL_COLUMNS,   
							"("+TableMealCols.MEAL_USER_ID + " = ? or "+TableMealCols.MEAL_USER_ID+" = "+0+") and strftime('%Y-%m-%d',"+TableMealCols.MEAL_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(userId),specificDate,previousDate}, null, null,
							" "+ TableMealCols.MEAL_DATE + " desc");
				}
				else {
					cursor = db.query("meal_table", ALL_COLUMNS,   
							"("+TableMealCols.MEAL_USER_ID + " = ? and "+TableMealCols.MEAL_ID+" = "+0+") and strftime('%Y-%m-%d',"+TableMealCols.MEAL_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(userId),specificDate,previousDate}, null, null,
							" "+ TableMealCols.MEAL_DATE + " desc");
				}
			} catch (Exception e) {
				e.printStackTrace();
				cursor = null;
			}

			// meal is never assigned, so this branch returns null.
			if (cursor == null) 
				return meal;
			else 
				return getTMFromCursor(cursor); 
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

			if (cursor != null)
				cursor.close();
			if (database != null)
				database.closeDatabase();
		}
	}

	/**
	 * Same filter as fetchMealData, but sorted oldest first. It never throws: any failure is
	 * logged and null is returned.
	 */
	public Collection<TrackMeal> fetchOneDateMealData(int userId,String endDate,String startDate) {
		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		LinkedList<TrackMeal> meal = null;
		try {			
			try {
				if(userId!=0) {
					cursor = db.query("meal_table", ALL_COLUMNS,   
							"("+TableMealCols.MEAL_USER_ID + " = ? or "+TableMealCols.MEAL_USER_ID+" = "+0+") and strftime('%Y-%m-%d',"+TableMealCols.MEAL_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(userId),endDate,startDate}, null, null,
							" "+ TableMealCols.MEAL_DATE);
				}
				else {
					cursor = db.query("meal_table", ALL_COLUMNS,   
							"("+TableMealCols.MEAL_USER_ID + " = ? and "+TableMealCols.MEAL_ID+" = "+0+") and strftime('%Y-%m-%d',"+TableMealCols.MEAL_DATE+") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(userId),endDate,startDate}, null, null,
							" "+ TableMealCols.MEAL_DATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cursor = null;
			}

			if (cursor == null) 
				return meal;
			else 
				return getTMFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			if (cursor != null)
				cursor.close();
			if (database != null)
				database.closeDatabase();
		}
		return meal;
	}

	/**
	 * Delegates the query to the wrapper. The cursor is closed here, so the wrapper must not close
	 * it before returning.
	 */
	public LinkedList<TrackMeal> fetchOneDateMealData(int userid, String date)throws Exception {
		Cursor cursor = null;
		database.OpenDatabase();
		try {
			cursor  = database.getOneDateTempMealData(userid, date);
			return getTMFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.closeDatabase();
		}

	}

	/**
	 * Returns an empty list for an empty cursor. Each row needs non-null value and variable-id
	 * columns, because both are trimmed. The local id comes from the column named "id".
	 */
	private LinkedList<TrackMeal> getTMFromCursor(Cursor cursor) throws Exception 
	{
		LinkedList<TrackMeal> tmList = new LinkedList<TrackMeal>();
		// moveToFirst is checked as well, so a cursor that cannot position yields an empty list
		// instead of failing on a read.
		if(cursor.getCount() != 0 && cursor.moveToFirst()) {
			do {
				TrackMeal m=new TrackMeal();
				m.setTmid(cursor.getInt(cursor.getColumnIndex(TableTrackMeal.TM_ID)));
				m.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
				m.setValue(cursor.getString(cursor.getColumnIndex(TableTrackMeal.TM_VALUE)).trim());
				m.setTm_var_id(cursor.getString(cursor.getColumnIndex(TableTrackMeal.TMVAR_ID)).trim());
				tmList.add(m);
			} while (cursor.moveToNext());

		}
		return tmList;
	}


	public void delete(int mealidLocal) {
		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		// Removes every tracked value for that local meal id, across all variables.
		myDB.execSQL("delete from trackmeal_table where "+TableTrackMeal.TMUNIQ_ID+" = ?", new Object[]{mealidLocal});
		if(database != null)
			database.closeDatabase();
	}

	public void add(TrackMeal t) {
		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		ContentValues myVals = new ContentValues();
		// The update-then-insert pair runs in one transaction, so the check and the insert are
		// applied together.
		myDB.beginTransaction();
		myVals.put(TableTrackMeal.TM_CREATED_AT,t.getCreatedAt() );
		myVals.put(TableTrackMeal.TM_ID, t.getTmid());
		myVals.put(TableTrackMeal.TM_MEAL_ID, t.getTmMealId());
		myVals.put(TableTrackMeal.TMVAR_ID,t.getTm_var_id());
		myVals.put(TableTrackMeal.TM_UPDATED_AT,t.getUpdatedAt());
		myVals.put(TableTrackMeal.TM_VALUE,t.getValue());
		myVals.put(TableTrackMeal.TMUNIQ_ID, t.getTmMealLocalId());
		// The key is the local meal id plus the variable id. For example, adding local id 5 with
		// variable "3" inserts a row the first time; a second add overwrites that same row instead
		// of duplicating it.
		int rowaffected=myDB.update("trackmeal_table", myVals, TableTrackMeal.TMUNIQ_ID+"=? and "+TableTrackMeal.TMVAR_ID+"=?",new String[] {String.valueOf(t.getTmMealLocalId()),String.valueOf(t.getTm_var_id())});
		if(rowaffected==0)
			myDB.insert("trackmeal_table", null, myVals) ;
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if(database != null)
			database.closeDatabase();
	}

	public void update(TrackMeal t) {
		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		ContentValues myVals = new ContentValues();
		myDB.beginTransaction();
		myVals.put(TableTrackMeal.TM_ID, t.getTmid());
		myVals.put(TableTrackMeal.TM_CREATED_AT, t.getCreatedAt());
		myVals.put(TableTrackMeal.TM_MEAL_ID, t.getTmMealId());
		myVals.put(TableTrackMeal.TM_UPDATED_AT,t.getUpdatedAt());
		myVals.put(TableTrackMeal.TM_VALUE, t.getValue());
		// The local unique id is not put into the values here; it is added only on the insert path
		// below.
		myVals.put(TableTrackMeal.TMVAR_ID, t.getTm_var_id());		

		// -1 means no local id is known, so the row is matched on the meal id and the variable id
		// instead, and any new row is inserted without a local id.
		if(t.getTmMealLocalId()==-1) {
			int updatecount=myDB.update("trackmeal_table", myVals, TableTrackMeal.TM_MEAL_ID+" =? and "+TableTrackMeal.TMVAR_ID+"=?", new String[] {String.valueOf(t.getTmMealId()),String.valueOf(t.getTm_var_id())} );
			if(updatecount==0) 
				myDB.insert("trackmeal_table", null, myVals) ;

		} else {
			int updatecount=myDB.update("trackmeal_table", myVals, TableTrackMeal.TMUNIQ_ID+"=? and "+TableTrackMeal.TMVAR_ID+"=?", new String[] {String.valueOf(t.getTmMealLocalId()),String.valueOf(t.getTm_var_id())} );
			// The local id is written only when inserting; on the update path it is already the
			// match key.
			if(updatecount==0) {
				myVals.put(TableTrackMeal.TMUNIQ_ID, t.getTmMealLocalId());
				myDB.insert("trackmeal_table", null, myVals) ;
			}
		}
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if(database != null)
			database.closeDatabase();
	}

	/**
	 * Does not open the database, so the caller must have opened it; the database is closed at the
	 * end.
	 */
	public void updateTrackChoice(List<String> arrChoice) {
		SQLiteDatabase myDB = database.getSqliteDatabase();
		ContentValues myVals = new ContentValues();
		myDB.beginTransaction();
		// First clears the status on every row, so at the end only the listed ids are true. For
		// example, ["2","5"] leaves rows 2 and 5 true and all others false.
		myVals.put(TableTrackables.TV_STATUS, false);
		myDB.update("trackvar_table", myVals, null, null) ; 

		for (int d = 0; d < arrChoice.size(); d++) {
			// Rewriting the same key replaces the false value in the reused ContentValues.
			myVals.put(TableTrackables.TV_STATUS, true);
			myDB.update("trackvar_table", myVals, TableTrackables.TV_ID + "=?" , new String[] { String.valueOf(arrChoice.get(d)) });
		}
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if(database != null)
			database.closeDatabase();
	}

}
