/*
 * Reads and writes meal rows in the local SQLite table "meal_table" and totals tracked values from
 * "trackmeal_table". Each public method opens the shared Database wrapper, takes its
 * SQLiteDatabase, runs one query or write, and closes the wrapper again. Read methods choose
 * between two filters: a user id of 0 matches only rows with user id 0 and meal id 0, while any
 * other id also matches rows stored under user 0. Full-row reads all pass their cursor through
 * getMealsFromCursor, which builds Meal objects and reformats their timestamps.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.dao.MealDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.TableMealCols;
import com.zalrobex.database.TableTrackMeal;
import com.zalrobex.model.Meal;
import com.zalrobex.utility.DateConverter;
import com.galrano.zalrobex.android.ConstantVariables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SqliteMealDAO implements MealDAO {

	/*
	 * LIST OF PRIVATE MEMBERS
	 */
	private String[] ALL_COLUMNS = { "*" };

	/**
	 * Connection wrapper supplied by the caller; every method opens it on entry and closes it
	 * before returning.
	 */
	private Database database;

	public SqliteMealDAO(Database database) {
		this.database = database;
	}

	@Override
	public void save(Meal t) {
	}

	/**
	 * Returns every meal visible to the user, newest meal date first; errors are printed and
	 * rethrown after the cursor and database are closed.
	 */
	@Override
	public Collection<Meal> fetchAllMealData(int user_id) throws Exception {

		LinkedList<Meal> meal = null;

		Cursor fetchCursor = null;

		database.OpenDatabase();

		SQLiteDatabase db = database.getSqliteDatabase();

		try {

			// For -1 and for 0 the query matches only that exact user id, so stored user-0 rows
			// come back only in the 0 case.
			if (user_id == -1) {
				fetchCursor = db.query("meal_table", ALL_COLUMNS,
						TableMealCols.MEAL_USER_ID + " = ?",
						new String[] { String.valueOf(user_id) }, null, null,
						TableMealCols.MEAL_DATE + " desc");
			} else if (user_id == 0) {
				fetchCursor = db.query("meal_table", ALL_COLUMNS,
						TableMealCols.MEAL_USER_ID + " = ?",
						new String[] { String.valueOf(user_id) }, null, null,
						TableMealCols.MEAL_DATE + " desc");
			} else {
				// Any other user id also matches rows saved under user 0, so those rows appear in
				// each user's list.
				fetchCursor = db.query("meal_table", ALL_COLUMNS,
						TableMealCols.MEAL_USER_ID + " = ? or "
								+ TableMealCols.MEAL_USER_ID + " = 0",
						new String[] { String.valueOf(user_id) }, null, null,
						TableMealCols.MEAL_DATE + " desc");
			}

			meal = getMealsFromCursor(fetchCursor);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

			if (fetchCursor != null) {
				fetchCursor.close();
			}

			if (this.database != null)
				this.database.closeDatabase();

		}

		return meal;
	}

	/**
	 * Fetches meals in a date range, newest first; endDate is bound as the lower bound of BETWEEN
	 * and startDate as the upper, so endDate must be the earlier day or nothing matches.
	 */
	public Collection<Meal> fetchMealData(int user_id,String endDate, String startDate) throws Exception {

		LinkedList<Meal> meal = null;

		Cursor fetchCursor = null;

		database.OpenDatabase();

		SQLiteDatabase db = database.getSqliteDatabase();

		try {

			// Query errors are only printed here, which leaves the cursor null, so the method
			// returns null rather than an empty list.
			try {
				// For user 0 the filter also requires meal id 0, so only rows with meal id 0
				// count.
				if (user_id == 0) {
					fetchCursor = db.query("meal_table", ALL_COLUMNS,
							"(" + TableMealCols.MEAL_USER_ID + " = ? and "
									+ TableMealCols.MEAL_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), endDate,startDate}, null,
							null, " " + TableMealCols.MEAL_DATE + " desc");
				} else {
					fetchCursor = db.query("meal_table", ALL_COLUMNS,
							"(" + TableMealCols.MEAL_USER_ID + " = ? or "
									+ TableMealCols.MEAL_USER_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), endDate,startDate}, null,
							null, " " + TableMealCols.MEAL_DATE + " desc");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returning inside the try still runs the finally block, so the database is closed on
			// this path too.
			if (fetchCursor == null) {
				return meal;
			}

			meal = getMealsFromCursor(fetchCursor);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

			if (fetchCursor != null) {
				fetchCursor.close();
			}

			if (this.database != null) {
				this.database.closeDatabase();
			}

		}

		return meal;
	}

	
	/**
	 * Collects the local "id" values of meals for this exact user in the date range, as strings;
	 * unlike the other range queries it does not include user-0 rows.
	 */
	public List<String> getPrevWkMlUID(int user_id,String endDate,String startDate) {
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Cursor fetchCursor = null;
		List<String> prevmlUID = new ArrayList<String>();
		try {
			fetchCursor=db.rawQuery("select id from meal_table where  "+TableMealCols.MEAL_USER_ID+ " = ? and strftime('%Y-%m-%d',"
					+ TableMealCols.MEAL_DATE
					+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?) ",
					new String[] { String.valueOf(user_id), endDate, startDate });
			// An empty result leaves the list empty, so callers get an empty list rather than null
			// when nothing matches.
			if (fetchCursor!= null && fetchCursor.getCount() != 0) {
				if (fetchCursor.moveToFirst()) {
					// collect the local id of every matching meal
					do {
						prevmlUID.add(String.valueOf(fetchCursor.getInt(fetchCursor.getColumnIndex("id"))));
					} while (fetchCursor.moveToNext());

				}
			}
			fetchCursor.close();

		} catch (Exception e) {
			// On failure the partly filled list is still returned, and the database is closed
			// after the catch.
			e.printStackTrace();
			if (fetchCursor != null) {
				fetchCursor.close();
			}
		}
		if (this.database != null)
			this.database.closeDatabase();
		return prevmlUID;
	}


	/**
	 * Same date-range filter as fetchMealData but ordered by meal date ascending, and every
	 * exception is printed and swallowed, so failure yields null.
	 */
	public Collection<Meal> fetchOneDateMealData(int user_id,String endDate,String startDate) {

		LinkedList<Meal> meal = null;

		Cursor fetchCursor = null;

		database.OpenDatabase();

		SQLiteDatabase db = database.getSqliteDatabase();

		try {

			try {
				if (user_id == 0) {
					fetchCursor = db.query("meal_table", ALL_COLUMNS,
							"(" + TableMealCols.MEAL_USER_ID + " = ? and "
									+ TableMealCols.MEAL_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), endDate,startDate}, null,
							null, " " + TableMealCols.MEAL_DATE);
				} else {
					fetchCursor = db.query("meal_table", ALL_COLUMNS,
							"(" + TableMealCols.MEAL_USER_ID + " = ? or "
									+ TableMealCols.MEAL_USER_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), endDate,startDate}, null,
							null, " " + TableMealCols.MEAL_DATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fetchCursor == null) {
				return meal;
			}

			meal = getMealsFromCursor(fetchCursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fetchCursor != null) {
				fetchCursor.close();
			}

			if (this.database != null) {
				this.database.closeDatabase();
			}

		}

		return meal;
	}


	/**
	 * Returns the local ids of meals on one calendar day; the date is compared as year-month-day
	 * only, so any time part of specDate is ignored.
	 */
	public List<String> fetchOneDateMealUIDs(int user_id,String specDate) {

		Cursor fetchCursor = null;

		database.OpenDatabase();

		SQLiteDatabase db = database.getSqliteDatabase();
		String[] cols = new String[1];
		cols[0] = "id";
		List<String> mealID=new ArrayList<String>();
		try {

			try {
				// For user 0 the query selects all columns; only "id" is read below, so the
				// projection does not change the result.
				if (user_id == 0) {
					fetchCursor = db.query("meal_table", ALL_COLUMNS,
							"(" + TableMealCols.MEAL_USER_ID + " = ? and "
									+ TableMealCols.MEAL_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") = strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), specDate}, null,
							null, " " + TableMealCols.MEAL_DATE);
				} else {
					// Here only the "id" column is selected, which is all the loop below needs.
					fetchCursor = db.query("meal_table", cols,
							"(" + TableMealCols.MEAL_USER_ID + " = ? or "
									+ TableMealCols.MEAL_USER_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") = strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), specDate}, null,
							null, " " + TableMealCols.MEAL_DATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// No match or a failed query gives an empty list.
			if (fetchCursor!= null && fetchCursor.getCount() != 0) {
				if (fetchCursor.moveToFirst()) {
					// collect the local id of every matching meal
					do {
							mealID.add(String.valueOf(fetchCursor.getInt(fetchCursor.getColumnIndex("id"))));
					} while (fetchCursor.moveToNext());

					}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fetchCursor != null) {
				fetchCursor.close();
			}

			if (this.database != null) {
				this.database.closeDatabase();
			}

		}

		return mealID;
	}

	/**
	 * Full meals for one calendar day in ascending meal-date order; a failed query returns null
	 * and an empty day returns an empty list.
	 */
	public Collection<Meal> fetchOneDateMealData(int user_id,String specDate) {

		LinkedList<Meal> meal = null;

		Cursor fetchCursor = null;

		database.OpenDatabase();

		SQLiteDatabase db = database.getSqliteDatabase();

		try {

			try {
				if (user_id == 0) {
					fetchCursor = db.query("meal_table", ALL_COLUMNS,
							"(" + TableMealCols.MEAL_USER_ID + " = ? and "
									+ TableMealCols.MEAL_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") = strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), specDate}, null,
							null, " " + TableMealCols.MEAL_DATE);
				} else {
					fetchCursor = db.query("meal_table", ALL_COLUMNS,
							"(" + TableMealCols.MEAL_USER_ID + " = ? or "
									+ TableMealCols.MEAL_USER_ID + " = 0" + ") and strftime('%Y-%m-%d',"
									+ TableMealCols.MEAL_DATE
									+ ") = strftime('%Y-%m-%d',?)",
							new String[] { String.valueOf(user_id), specDate}, null,
							null, " " + TableMealCols.MEAL_DATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fetchCursor == null) {
				return meal;
			}

			meal = getMealsFromCursor(fetchCursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fetchCursor != null) {
				fetchCursor.close();
			}

			if (this.database != null) {
				this.database.closeDatabase();
			}

		}

		return meal;
	}



	/**
	 * Sums tm_value over trackmeal rows whose meal id is in mealarray and whose variable id is
	 * tvarID, skipping negative values.
	 */
	public int fetchTotalofDayTracks(int user_id,String[] mealarray,int tvarID) {

		Cursor fetchCursor = null;

		database.OpenDatabase();

		SQLiteDatabase db = database.getSqliteDatabase();

		int sumDayTravarcount=0;

		try {

			try {
				// For user 0 no query runs, the cursor stays null and the method returns 0.
				if (user_id != 0) {
					// one bound placeholder per meal id, followed by the track variable id
					StringBuilder placeholders = new StringBuilder();
					// The extra slot holds tvarID, bound to the final placeholder after the IN
					// list.
					String[] args = new String[mealarray.length + 1];
					for (int i = 0; i < mealarray.length; i++) {
						if (i > 0) {
							placeholders.append(",");
						}
						// Example: mealarray {"4","7"} and tvarID 3 give "IN(?,?)" with args
						// {"4","7","3"}.
						placeholders.append("?");
						args[i] = mealarray[i];
					}
					args[mealarray.length] = String.valueOf(tvarID);
					fetchCursor = db.rawQuery("select sum(tm_value) from trackmeal_table where tm_meal_id IN("+placeholders+") AND tm_var_id=? AND "+TableTrackMeal.TM_VALUE+">=0",args);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fetchCursor!= null && fetchCursor.getCount() != 0) {
				if (fetchCursor.moveToFirst()) {
					// The sum is read as an int from the single aggregate column.
					sumDayTravarcount=fetchCursor.getInt(0);

					}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fetchCursor != null) {
				fetchCursor.close();
			}

			if (this.database != null) {
				this.database.closeDatabase();
			}

		}

		return sumDayTravarcount;
	}
	
	// ///////////////////////////////HELPER FUNCTIONS/////////////////////////

	private LinkedList<Meal> getMealsFromCursor(Cursor fetchCursor) throws Exception {

		// A new list is always created, so an empty cursor yields an empty list, never null.
		LinkedList<Meal> meal = new LinkedList<Meal>();

		// The cursor must contain every meal column read below, so callers that selected only "id"
		// must not pass their cursor here.
		if (fetchCursor.getCount() != 0) {
			if (fetchCursor.moveToFirst()) {
				// map each row of the cursor into a meal
				do {
					Meal m = new Meal();

					m.setRating(fetchCursor.getInt(fetchCursor
							.getColumnIndex(TableMealCols.MEAL_RATING)));

					// Created, title, updated, description and meal date are trimmed, so a null in
					// any of them throws and the exception propagates to the caller.
					String created = fetchCursor.getString(
							fetchCursor.getColumnIndex(TableMealCols.MEAL_CREATED_AT))
							.trim();
					// Converts the stored GMT-format timestamp into the dotted
					// day-month-year-with-time display format.
					String newDateStr = DateConverter.convert(created,
							ConstantVariables.DATE_IN_GMT_FORMAT,
							ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY_WITH_TIME);
					m.setCreatedAt(newDateStr);
					m.setTitle(fetchCursor.getString(
							fetchCursor.getColumnIndex(TableMealCols.MEAL_TITLE))
							.trim());

					String updatedAt = fetchCursor.getString(
							fetchCursor.getColumnIndex(TableMealCols.MEAL_UPDATED_AT))
							.trim();
					newDateStr = DateConverter.convert(updatedAt,
							ConstantVariables.DATE_IN_GMT_FORMAT,
							ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY_WITH_TIME);
					m.setUpdatedAt(newDateStr);

					m.setDescription(fetchCursor.getString(
							fetchCursor.getColumnIndex(TableMealCols.MEAL_DESCRIPTION))
							.trim());

					// The meal date is kept both as its raw trimmed string and, below, as a parsed
					// date.
					m.setStrMealdate(fetchCursor.getString(
							fetchCursor.getColumnIndex(TableMealCols.MEAL_DATE))
							.trim());

					m.setDtMealDate(DateConverter
							.parse(fetchCursor.getString(
									fetchCursor.getColumnIndex(TableMealCols.MEAL_DATE))
									.trim(),
									ConstantVariables.DATE_IN_GMT_FORMAT));

					// MEAL_ID and the table's own "id" are separate: setId takes the former,
					// setLocalId the latter.
					m.setId(fetchCursor.getInt(fetchCursor
							.getColumnIndex(TableMealCols.MEAL_ID)));

					m.setLocalId(fetchCursor.getInt(fetchCursor
							.getColumnIndex("id")));

					m.setReviewed(fetchCursor.getString(fetchCursor
							.getColumnIndex(TableMealCols.MEAL_REVIEWED)));

					m.setUserId(fetchCursor.getInt(fetchCursor
							.getColumnIndex(TableMealCols.MEAL_USER_ID)));

					m.setImagePath(fetchCursor.getString(fetchCursor
							.getColumnIndex(TableMealCols.MEAL_IMAGE_PATH)));
					
					m.setBigImagePath(fetchCursor.getString(fetchCursor
							.getColumnIndex(TableMealCols.MEAL_BIG_IMAGE_PATH)));
					
					m.setExternalId(fetchCursor.getString(fetchCursor
							.getColumnIndex(TableMealCols.MEAL_EXT_ID)));

					meal.add(m);

				} while (fetchCursor.moveToNext());

			}

		}

		return meal;
	}

	/**
	 * Deletes by the local "id" column, not by MEAL_ID.
	 */
	@Override
	public void delete(int id) {
		database.OpenDatabase();

		SQLiteDatabase myDB = database.getSqliteDatabase();

		myDB.execSQL("delete from meal_table where id = ?", new Object[] {
				Integer.valueOf(id) });

		if (database != null)
			database.closeDatabase();
		
	}

	/**
	 * Inserts a meal and returns the new row id, which SQLiteDatabase.insert reports as -1 when
	 * the insert fails.
	 */
	public long add(Meal m) {
		database.OpenDatabase();

		SQLiteDatabase myDB = database.getSqliteDatabase();

		// The local "id" column is not set, so the database assigns it.
		ContentValues myVals = new ContentValues();

		myDB.beginTransaction();

		myVals.put(TableMealCols.MEAL_RATING, m.getRating());

		myVals.put(TableMealCols.MEAL_CREATED_AT, m.getCreatedAt());

		myVals.put(TableMealCols.MEAL_TITLE, m.getTitle());

		myVals.put(TableMealCols.MEAL_UPDATED_AT, m.getUpdatedAt());

		myVals.put(TableMealCols.MEAL_DESCRIPTION, m.getDescription());

		myVals.put(TableMealCols.MEAL_DATE, m.getStrMealdate());

		myVals.put(TableMealCols.MEAL_ID, m.getId());

		myVals.put(TableMealCols.MEAL_REVIEWED, m.getReviewed());

		myVals.put(TableMealCols.MEAL_USER_ID, m.getUserId());

		myVals.put(TableMealCols.MEAL_IMAGE_PATH, m.getImagePath());
		
		myVals.put(TableMealCols.MEAL_BIG_IMAGE_PATH, m.getBigImagePath());

		myVals.put(TableMealCols.MEAL_EXT_ID, m.getExternalId());

		long mealrowId = myDB.insert("meal_table", null, myVals);

		// Marking success before endTransaction makes endTransaction commit; without it the insert
		// would be rolled back.
		myDB.setTransactionSuccessful();

		myDB.endTransaction();

		if (database != null)
			database.closeDatabase();
		
		return mealrowId;
	}
	
	/**
	 * Overwrites every stored meal column with the values from m inside one transaction.
	 */
	public void update(Meal m) {
		database.OpenDatabase();

		SQLiteDatabase myDB = database.getSqliteDatabase();

		ContentValues myVals = new ContentValues();

		myDB.beginTransaction();

		myVals.put(TableMealCols.MEAL_RATING, m.getRating());
		myVals.put(TableMealCols.MEAL_CREATED_AT, m.getCreatedAt());
		myVals.put(TableMealCols.MEAL_TITLE, m.getTitle());
		myVals.put(TableMealCols.MEAL_UPDATED_AT, m.getUpdatedAt());
		myVals.put(TableMealCols.MEAL_DESCRIPTION, m.getDescription());
		myVals.put(TableMealCols.MEAL_DATE, m.getStrMealdate());
		myVals.put(TableMealCols.MEAL_ID, m.getId());
		myVals.put(TableMealCols.MEAL_REVIEWED, m.getReviewed());
		myVals.put(TableMealCols.MEAL_USER_ID, m.getUserId());
		myVals.put(TableMealCols.MEAL_IMAGE_PATH, m.getImagePath());
		myVals.put(TableMealCols.MEAL_BIG_IMAGE_PATH, m.getBigImagePath());
		myVals.put(TableMealCols.MEAL_EXT_ID, m.getExternalId());
		
		 // A local id other than -1 selects the row by "id"; -1 falls back to matching MEAL_ID,
		 // which can update several rows if they share it.
		 if (m.getLocalId() != -1)
			 myDB.update("meal_table", myVals, "id=?", new String[] {String.valueOf(m.getLocalId())});
		 else
			 myDB.update("meal_table", myVals, TableMealCols.MEAL_ID + "=?", new String[] {String.valueOf(m.getId())});
		

		myDB.setTransactionSuccessful();

		myDB.endTransaction();

		if (database != null)
			database.closeDatabase();
		
	}
	
	/**
	 * Changes only the external id of rows whose MEAL_ID equals mealId; other columns stay as they
	 * are.
	 */
	public void updateExtId(String mealId, String extId) {
		database.OpenDatabase();

		SQLiteDatabase myDB = database.getSqliteDatabase();

		ContentValues myVals = new ContentValues();

		myDB.beginTransaction();

		myVals.put(TableMealCols.MEAL_EXT_ID, extId);


		myDB.update("meal_table", myVals, TableMealCols.MEAL_ID + "=?", new String[] {mealId});

		myDB.setTransactionSuccessful();

		myDB.endTransaction();

		if (database != null)
			database.closeDatabase();
		
	}

}
