/*
 * Reads and writes step-count rows in the SQLite table "step_table" through a shared Database
 * wrapper. Each public method opens the database, runs one query or write, and closes it again
 * before returning. Reads filter by user id: a non-zero id also matches rows stored with user id
 * 0. Date limits are compared as whole days by applying strftime('%Y-%m-%d') to both sides. Query
 * rows become Steps objects, either inline in fetchSince or through getStepsDataFromCursor; add
 * and update write the same six columns.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.dao.StepsDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.TableStepCols;
import com.zalrobex.model.Measurement;
import com.zalrobex.model.Steps;
import com.zalrobex.utility.DateConverter;
import com.galrano.zalrobex.android.ConstantVariables;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.Log;

/**
 * Keeps no state besides the injected Database, so every method opens and closes the connection
 * for its own call.
 */
public class SqliteStepsDAO implements StepsDAO {
	private Database database;
	/**
	 * A "*" projection returns every column, which getStepsDataFromCursor needs because it looks
	 * columns up by name.
	 */
	private String[] ALL_COLUMNS = { "*" };

	public SqliteStepsDAO(Database newDatabase) {
		this.database = newDatabase;
	}

	@Override
	public List<Measurement> fetchSince(int userID, Date from, Date to)
			throws ParseException {

		// Returns Steps holding only date and amount, ordered by STEP_DATE ascending; a
		// ParseException from a stored date propagates to the caller.
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		Cursor c = null;
		try {
			ArrayList<Measurement> l = new ArrayList<Measurement>();
			// With userID 7 the bound argument is "7", so rows with user id 7 and rows with user
			// id 0 both match. The java.sql.Date strings give the bounds as year-month-day in the
			// default time zone, and strftime on both sides makes the range inclusive by calendar
			// day, ignoring time of day.
			if (userID != 0) {
				c = db
						.query(
								"step_table",
								ALL_COLUMNS,
								"("
										+ TableStepCols.STEP_USER_ID
										+ " = ? or "
										+ TableStepCols.STEP_USER_ID
										+ " = 0 ) and strftime('%Y-%m-%d',"
										+ TableStepCols.STEP_DATE
										+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
								new String[] { String.valueOf(userID),
										new java.sql.Date(from.getTime()).toString(),
										new java.sql.Date(to.getTime()).toString() },
								null,
								null,
								TableStepCols.STEP_DATE);
			} else {
				c = db
						.query(
								"step_table",
								ALL_COLUMNS,
								"("
										+ TableStepCols.STEP_USER_ID
										+ " = ? and "
										+ TableStepCols.STEP_ID
										+ " = 0) and strftime('%Y-%m-%d',"
										+ TableStepCols.STEP_DATE
										+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
								new String[] { String.valueOf(userID),
										new java.sql.Date(from.getTime()).toString(),
										new java.sql.Date(to.getTime()).toString() },
								null,
								null,
								TableStepCols.STEP_DATE);
			}
			Log.i("zalrobex", "Received " + c.getCount() + " rows");
			// No matching rows yields null, not an empty list, so callers must check for null.
			if (c.getCount() == 0) {
				c.close();
				return null;
			}
			// The cursor is known to have at least one row here, so moveToFirst succeeds and the
			// do-while reads every row exactly once.
			c.moveToFirst();
			do {
				Steps s = new Steps();
				s.setDate(DateConverter.parse(c.getString(c.getColumnIndex(TableStepCols.STEP_DATE)),
						ConstantVariables.DATE_IN_GMT_FORMAT));
				s.setSteps(c.getInt(c.getColumnIndex(TableStepCols.STEP_AMOUNT)));
				l.add(s);
			} while (c.moveToNext());
			c.close();
			return l;
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.closeDatabase();
			}
		}
	}

	/**
	 * Returns one row per calendar day, newest first. A failing query is printed and turns into a
	 * null result, while a failure during mapping is printed and rethrown; the cursor and database
	 * are closed either way.
	 */
	public Collection<Steps> fetchAllStepsData(int userId) throws Exception {

		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		try {
			Collection<Steps> step = null;
			// prepare the query

			try {
				if (userId != 0) {
					// Grouping by the strftime day means SQLite returns a single row per day; the
					// query does not fix which of that day's rows supplies the column values.
					cursor = db
							.query(
									"step_table",
									ALL_COLUMNS,
									"(" + TableStepCols.STEP_USER_ID + " = ? or "
											+ TableStepCols.STEP_USER_ID
											+ " = 0) ",
									new String[] { String.valueOf(userId) },
									" strftime(\"%Y-%m-%d\"," + TableStepCols.STEP_DATE + ") ",
									null,
									TableStepCols.STEP_DATE + " desc");
				} else {
					cursor = db
							.query(
									"step_table",
									ALL_COLUMNS,
									"(" + TableStepCols.STEP_USER_ID + " = ?) ",
									new String[] { String.valueOf(userId) },
									" strftime(\"%Y-%m-%d\"," + TableStepCols.STEP_DATE + ") ",
									null,
									TableStepCols.STEP_DATE + " desc");

				}
			} catch (Exception ex) {
				// Clearing the cursor sends control to the null return below and keeps the finally
				// block from closing a cursor that was never created.
				ex.printStackTrace();
				cursor = null;
			}

			if (cursor == null) {
				return step;
			} else {
				try {
					step = getStepsDataFromCursor(cursor);
					return step;
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.closeDatabase();
			}
		}
	}

	/**
	 * Same as fetchAllStepsData but limited to a day range; fromDate and toDate are bound
	 * unchanged, so they must be in a form strftime accepts, such as year-month-day with an
	 * optional time.
	 */
	public Collection<Steps> fetchStepsData(int userId, String fromDate,
			String toDate) throws Exception {

		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		try {
			Collection<Steps> step = null;
			// prepare the query

			try {
				if (userId != 0) {
					cursor = db
							.query(
									"step_table",
									ALL_COLUMNS,
									"("
											+ TableStepCols.STEP_USER_ID
											+ " = ? or "
											+ TableStepCols.STEP_USER_ID
											+ " = 0) and strftime('%Y-%m-%d',"
											+ TableStepCols.STEP_DATE
											+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
									new String[] { String.valueOf(userId),
											fromDate, toDate },
									" strftime('%Y-%m-%d',"
											+ TableStepCols.STEP_DATE + ") ",
									null,
									" " + TableStepCols.STEP_DATE + " desc");
				} else {
					cursor = db
							.query(
									"step_table",
									ALL_COLUMNS,
									"("
											+ TableStepCols.STEP_USER_ID
											+ " = ? and "
											+ TableStepCols.STEP_ID
											+ " = 0) and strftime('%Y-%m-%d',"
											+ TableStepCols.STEP_DATE
											+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
									new String[] { String.valueOf(userId),
											fromDate, toDate },
									" strftime('%Y-%m-%d',"
											+ TableStepCols.STEP_DATE + ") ",
									null,
									" " + TableStepCols.STEP_DATE + " desc");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				cursor = null;
			}

			if (cursor == null) {
				return step;
			} else {
				try {
					step = getStepsDataFromCursor(cursor);
					return step;
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.closeDatabase();
			}
		}
	}

	/**
	 * Appending "limit 1" to the ORDER BY text yields at most one row: the latest STEP_DATE within
	 * the range. There is no per-day grouping, so the result has zero or one element.
	 */
	public Collection<Steps> fetchStepsDataForDay(int userId, String fromDate,
			String toDate) throws Exception {

		Cursor cursor = null;
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		try {
			Collection<Steps> step = null;
			// prepare the query

			try {
				if (userId != 0) {
					cursor = db
							.query(
									"step_table",
									ALL_COLUMNS,
									"("
											+ TableStepCols.STEP_USER_ID
											+ " = ? or "
											+ TableStepCols.STEP_USER_ID
											+ " = 0) and strftime('%Y-%m-%d',"
											+ TableStepCols.STEP_DATE
											+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
									new String[] { String.valueOf(userId),
											fromDate, toDate },
									null,
									null,
									" " + TableStepCols.STEP_DATE + " desc limit 1");
				} else {
					cursor = db
							.query(
									"step_table",
									ALL_COLUMNS,
									"("
											+ TableStepCols.STEP_USER_ID
											+ " = ? and "
											+ TableStepCols.STEP_ID
											+ " = 0) and strftime('%Y-%m-%d',"
											+ TableStepCols.STEP_DATE
											+ ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)",
									new String[] { String.valueOf(userId),
											fromDate, toDate },
									null,
									null,
									" " + TableStepCols.STEP_DATE + " desc limit 1");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				cursor = null;
			}

			if (cursor == null) {
				return step;
			} else {
				try {
					step = getStepsDataFromCursor(cursor);
					return step;
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.closeDatabase();
			}
		}

	}

	/**
	 * Returns an empty list, never null, when the cursor has no rows.
	 */
	private LinkedList<Steps> getStepsDataFromCursor(Cursor cursor) {

		LinkedList<Steps> step = new LinkedList<Steps>();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					Steps s = new Steps();

					try {
						s.setDate(DateConverter.parse(cursor.getString(cursor.getColumnIndex(TableStepCols.STEP_DATE)),
								ConstantVariables.DATE_IN_GMT_FORMAT));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					s.setSteps(cursor.getInt(cursor
							.getColumnIndex(TableStepCols.STEP_AMOUNT)));
					// The "id" column is the local row key, kept apart from STEP_ID, which update
					// and delete use as a separate identifier.
					s.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
					s.setCreatedDate(cursor.getString(cursor.getColumnIndex(TableStepCols.STEP_CREATED_AT)));
					s.setUserId(cursor.getInt(cursor.getColumnIndex(TableStepCols.STEP_USER_ID)));
					s.setId(cursor.getInt(cursor.getColumnIndex(TableStepCols.STEP_ID)));
					s.setStDate(cursor.getString(cursor.getColumnIndex(TableStepCols.STEP_DATE)));

					step.add(s);
				} while (cursor.moveToNext());
			}
		}
		return step;
	}

	public void save(Steps step) {
	}

	/**
	 * Overwrites all six columns of one row, including STEP_ID and the user id, with the values
	 * held by st.
	 */
	public void update(Steps st) {
		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		ContentValues myVals = new ContentValues();
		myDB.beginTransaction();
		myVals.put(TableStepCols.STEP_CREATED_AT, st.getCreatedDate());
		myVals.put(TableStepCols.STEP_UPDATED_AT, st.getUpdatedDate());
		myVals.put(TableStepCols.STEP_AMOUNT, st.getValue());
		myVals.put(TableStepCols.STEP_DATE, st.getStDate());
		myVals.put(TableStepCols.STEP_ID, st.getId());
		myVals.put(TableStepCols.STEP_USER_ID, st.getUserId());
		// A local id other than -1 selects the row by its "id" key; otherwise the row is matched
		// on STEP_ID. For example, localId 12 updates "id=12", while localId -1 with id 40 updates
		// rows whose STEP_ID is 40.
		if(st.getLocalId() != -1){
			myDB.update(
					"step_table",
					myVals,
					"id=?",
					new String[] { String.valueOf(st.getLocalId())});
		}else{
			myDB.update(
				"step_table",
				myVals,
				TableStepCols.STEP_ID + "=?",
				new String[] { String.valueOf(st.getId())});
		}
		// setTransactionSuccessful must come before endTransaction; without it endTransaction
		// rolls the write back.
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if (database != null) {
			database.closeDatabase();
		}
	}

	/**
	 * Inserts a new row with the same column set as update; the local "id" is not supplied, so the
	 * database assigns it.
	 */
	public void add(Steps st) {

		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		ContentValues myVals = new ContentValues();
		myDB.beginTransaction();
		myVals.put(TableStepCols.STEP_CREATED_AT, st.getCreatedDate());
		myVals.put(TableStepCols.STEP_UPDATED_AT, st.getUpdatedDate());
		myVals.put(TableStepCols.STEP_AMOUNT, st.getValue());
		myVals.put(TableStepCols.STEP_DATE, st.getStDate());
		myVals.put(TableStepCols.STEP_ID, st.getId());
		myVals.put(TableStepCols.STEP_USER_ID, st.getUserId());
		myDB.insert("step_table", null, myVals);
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if (database != null) {
			database.closeDatabase();
		}

	}

	/**
	 * Deletes by STEP_ID, not by the local "id" key, so every row sharing that STEP_ID is removed.
	 */
	public void delete(final int id) {

		database.OpenDatabase();
		this.database
				.getSqliteDatabase()
				.execSQL(
						"delete from step_table"
								+ " where " + TableStepCols.STEP_ID + " = ?",
						new Object[] { id });
		if (database != null) {
			database.closeDatabase();
		}

	}
}
