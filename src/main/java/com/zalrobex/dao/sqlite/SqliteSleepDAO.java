/*
 * Reads and writes sleep records in the SQLite table sleep_table through a shared Database helper.
 * Each fetch, add, update and delete method opens the database, works on it, and closes it again
 * before returning normally. The fetch methods share one user filter: a nonzero user id matches
 * that user's rows plus rows stored with user id 0. User id 0 matches only rows with user id 0,
 * and most of those queries also require the sleep id to be 0. Date filters compare only the
 * calendar-day part of the stored date through strftime, and getSleepFromCursor turns the
 * resulting rows into Sleep objects.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.dao.SleepDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.TableSleepCols;
import com.zalrobex.model.Measurement;
import com.zalrobex.model.Sleep;
import com.zalrobex.utility.DateConverter;
import com.galrano.zalrobex.android.ConstantVariables;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.Log;

public class SqliteSleepDAO implements SleepDAO {

	/**
	 * Helper that owns the connection; each method calls OpenDatabase before getSqliteDatabase and
	 * closeDatabase when done, so no SQLiteDatabase handle is kept between calls.
	 */
	private Database database;

	/**
	 * Projection of every column, so getSleepFromCursor can look up id, dates, amount and both
	 * user and sleep ids by name.
	 */
	private String[] ALL_COLUMNS = { "*" };

	public SqliteSleepDAO(Database database) {
		this.database = database;
	}

	/**
	 * Returns the rows whose calendar day lies between startDate and endDate inclusive, oldest
	 * first, with only date and amount filled in. Each Date is turned into yyyy-mm-dd text by
	 * java.sql.Date, which uses the JVM's default time zone, so an instant near midnight may land
	 * on a neighbouring day. Returns null rather than an empty list when nothing matches, and lets
	 * a ParseException from a stored date escape.
	 */
	@Override
	public List<Measurement> fetchSince(int userId, Date startDate, Date endDate) throws ParseException {
		database.OpenDatabase();
		SQLiteDatabase db = database.getSqliteDatabase();
		Cursor c = null;

		try {

			List<Measurement> measurementList = new ArrayList<Measurement>();

			if (userId != 0) {

				// Both bounds are bound in the order startDate, then endDate, so startDate is the
				// lower bound of BETWEEN and nothing matches unless it falls on or before
				// endDate.
				c = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ? or " + TableSleepCols.SLEEP_USER_ID + " = 0 ) " + " and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", new String[] { String.valueOf(userId), new java.sql.Date(startDate.getTime()).toString(), new java.sql.Date(endDate.getTime()).toString() }, null, null, TableSleepCols.SLEEP_DATE);

			} else {

				// With user id 0 only rows having user id 0 and sleep id 0 qualify, still within
				// the day range.
				c = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ? and " + TableSleepCols.SLEEP_ID + " = 0)" + " and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", new String[] { String.valueOf(userId), new java.sql.Date(startDate.getTime()).toString(), new java.sql.Date(endDate.getTime()).toString() }, null, null, TableSleepCols.SLEEP_DATE);

			}

			Log.i("zalrobex", "Received " + c.getCount() + " rows");

			// An empty result gives null here, so callers must check for null before iterating.
			if (c.getCount() == 0) {
				c.close();
				return null;
			}

			c.moveToFirst();

			Sleep sleep = null;

			do {
				// Only date and amount are read from the row; the local id, user id and sleep id
				// are not copied into the Sleep.
				sleep = new Sleep();
				// A stored date that fails to parse aborts the whole fetch with ParseException,
				// unlike getSleepFromCursor, which skips the bad date and keeps the row.
				sleep.setDate(DateConverter.parse(c.getString(c.getColumnIndex(TableSleepCols.SLEEP_DATE)), ConstantVariables.DATE_IN_GMT_FORMAT));
				sleep.setSleep(c.getDouble(c.getColumnIndex(TableSleepCols.SLEEP_AMOUNT)));
				measurementList.add(sleep);

			} while (c.moveToNext());

			c.close();

			return measurementList;

		} finally {
			// Closing here covers exceptions thrown while reading rows, before the explicit close
			// calls above are reached.
			if (c != null)
				c.close();
			if (database != null)
				database.closeDatabase();
		}

	}

	/**
	 * Returns all matching rows newest first, grouped by calendar day. Here user id 0 matches only
	 * rows with user id 0, with no sleep-id condition. If building the query throws, the inner
	 * catch leaves the cursor null and the method returns null; errors while mapping rows are
	 * printed and rethrown, and the finally block still closes cursor and database.
	 */
	public Collection<Sleep> fetchAllSleepData(int userId) throws Exception {
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Cursor cursor = null;
		LinkedList<Sleep> list = null;
		try {
			try {
				if (userId != 0) {
					// Passing the strftime expression as groupBy yields one row per day, so two
					// entries stored on the same date come back as a single Sleep.
					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ? or " + TableSleepCols.SLEEP_USER_ID + " = 0) ", new String[] { String.valueOf(userId) }, " strftime(\"%Y-%m-%d\"," + TableSleepCols.SLEEP_DATE + ") ", null, "" + TableSleepCols.SLEEP_DATE + " desc");

				} else {
					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ?)", new String[] { String.valueOf(userId) }, " strftime(\"%Y-%m-%d\"," + TableSleepCols.SLEEP_DATE + ") ", null, "" + TableSleepCols.SLEEP_DATE + " desc");
				}

			} catch (Exception e) {
				e.printStackTrace();
				cursor = null;
			}
			if (cursor != null) {
				list = getSleepFromCursor(cursor);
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
		return list;
	}

	/**
	 * Like fetchAllSleepData but limited to days between startDate and endDate inclusive, one row
	 * per day, newest first. The strings are bound as given and wrapped in strftime, so they must
	 * be in a form SQLite's date functions accept, such as yyyy-mm-dd; an unparseable string makes
	 * strftime yield NULL, the BETWEEN matches nothing and an empty list is returned.
	 */
	public Collection<Sleep> fetchSleepData(int userId, String startDate, String endDate) throws Exception {
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Cursor cursor = null;
		LinkedList<Sleep> list = null;
		try {
			try {

				if (userId != 0) {

					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ? or " + TableSleepCols.SLEEP_USER_ID + " = 0) and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", new String[] { String.valueOf(userId), startDate, endDate }, " strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") ", null, " " + TableSleepCols.SLEEP_DATE + " desc");

				} else {

					// For user id 0 this branch also requires sleep id 0, which fetchAllSleepData
					// does not.
					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ?  and " + TableSleepCols.SLEEP_ID + " = 0 ) and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", new String[] { String.valueOf(userId), startDate, endDate }, " strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") ", null, " " + TableSleepCols.SLEEP_DATE + " desc");

				}
			} catch (Exception e) {
				e.printStackTrace();
				cursor = null;
			}
			if (cursor != null) {
				list = getSleepFromCursor(cursor);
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
		return list;
	}

	/**
	 * Returns at most one Sleep: the row with the latest stored date in the range, with no
	 * grouping. The limit is appended to the orderBy text, giving ORDER BY date desc limit 1, so
	 * when the range spans several days the result comes from the last day that has data, not from
	 * startDate.
	 */
	public Collection<Sleep> fetchSleepDataForDay(int userId, String startDate, String endDate) throws Exception {
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Cursor cursor = null;
		LinkedList<Sleep> list = null;
		try {
			try {

				if (userId != 0) {

					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ? or " + TableSleepCols.SLEEP_USER_ID + " = 0) and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", new String[] { String.valueOf(userId), startDate, endDate }, null, null, " " + TableSleepCols.SLEEP_DATE + " desc limit 1");

				} else {

					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ?  and " + TableSleepCols.SLEEP_ID + " = 0 ) and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?)", new String[] { String.valueOf(userId), startDate, endDate }, null, null, " " + TableSleepCols.SLEEP_DATE + " desc limit 1");

				}
			} catch (Exception e) {
				e.printStackTrace();
				cursor = null;
			}
			if (cursor != null) {
				list = getSleepFromCursor(cursor);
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
		return list;
	}

	/**
	 * Returns the rows whose calendar day equals that of oneDate, grouped by day, so at most one
	 * Sleep comes back. A oneDate with a time part still matches every row on that day because
	 * both sides are cut to yyyy-mm-dd.
	 */
	public Collection<Sleep> fetchOneDateSleepData(int userId, String oneDate) throws Exception {

		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Cursor cursor = null;
		LinkedList<Sleep> list = null;
		try {
			try {
				if (userId != 0) {
					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ? or " + TableSleepCols.SLEEP_USER_ID + " = 0) " + " and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") = "
							+ "strftime('%Y-%m-%d', ? )", new String[] { String.valueOf(userId), oneDate },
							" strftime(\"%Y-%m-%d\"," + TableSleepCols.SLEEP_DATE + ") ", null, "" + TableSleepCols.SLEEP_DATE + " desc");
				} else {
					cursor = db.query("sleep_table", ALL_COLUMNS, "(" + TableSleepCols.SLEEP_USER_ID + " = ? and " + TableSleepCols.SLEEP_ID + " = 0) " + " and strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") = "
							+ "strftime('%Y-%m-%d', ? )", new String[] { String.valueOf(userId), oneDate },
							" strftime(\"%Y-%m-%d\"," + TableSleepCols.SLEEP_DATE + ") ", null, "" + TableSleepCols.SLEEP_DATE + " desc");

				}

			} catch (Exception e) {
				e.printStackTrace();
				cursor = null;
			}
			if (cursor != null) {
				list = getSleepFromCursor(cursor);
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
		return list;
	}

	/**
	 * Maps every row to a fully populated Sleep in cursor order and never returns null; a cursor
	 * with no rows gives an empty list. It moves the cursor itself from the first row, and the
	 * caller still closes the cursor afterward.
	 */
	private LinkedList<Sleep> getSleepFromCursor(Cursor cursor) {

		LinkedList<Sleep> list = new LinkedList<Sleep>();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					Sleep p = new Sleep();

					try {
						// A date that fails to parse is only printed; the row is still added with
						// its parsed date unset, while setSlDate below keeps the raw text.
						p.setDate(DateConverter.parse(cursor.getString(cursor.getColumnIndex(TableSleepCols.SLEEP_DATE)), ConstantVariables.DATE_IN_GMT_FORMAT));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					p.setSleep(cursor.getDouble(cursor.getColumnIndex(TableSleepCols.SLEEP_AMOUNT)));
					// id is the table's local row key, distinct from the SLEEP_ID column that
					// update's fallback and delete match on.
					p.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
					p.setCreatedDate(cursor.getString(cursor.getColumnIndex(TableSleepCols.SLEEP_CREATED_AT)));
					p.setUserId(cursor.getInt(cursor.getColumnIndex(TableSleepCols.SLEEP_USER_ID)));
					p.setId(cursor.getInt(cursor.getColumnIndex(TableSleepCols.SLEEP_ID)));
					p.setSlDate(cursor.getString(cursor.getColumnIndex(TableSleepCols.SLEEP_DATE)));

					list.add(p);
				} while (cursor.moveToNext());
			}
		}

		return list;
	}

	public void save(Sleep measurment) {
	}

	/**
	 * Inserts one row built from the Sleep's getters; the local id column is not written here, so
	 * the caller's localId is ignored.
	 */
	public void add(Sleep sl) {
		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		ContentValues myVals = new ContentValues();
		// The transaction wraps a single insert; setTransactionSuccessful must run before
		// endTransaction, or the insert would be rolled back.
		myDB.beginTransaction();
		myVals.put(TableSleepCols.SLEEP_CREATED_AT, sl.getCreatedDate());
		myVals.put(TableSleepCols.SLEEP_UPDATED_AT, sl.getUpdatedDate());
		// The amount column is filled from getValue, the counterpart of the setSleep used when
		// rows are read back.
		myVals.put(TableSleepCols.SLEEP_AMOUNT, sl.getValue());
		myVals.put(TableSleepCols.SLEEP_DATE, sl.getSlDate());
		myVals.put(TableSleepCols.SLEEP_ID, sl.getId());
		myVals.put(TableSleepCols.SLEEP_USER_ID, sl.getUserId());

		myDB.insert("sleep_table", null, myVals);

		myDB.setTransactionSuccessful();
		myDB.endTransaction();

		if (database != null)
			database.closeDatabase();
	}

	/**
	 * Overwrites all six written columns of the matched rows, including created date and sleep id,
	 * with the Sleep's current values. A Sleep built by getSleepFromCursor carries its local id,
	 * so updates of fetched rows go by that id.
	 */
	public void update(Sleep sl) {

		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		ContentValues myVals = new ContentValues();
		myDB.beginTransaction();

		myVals.put(TableSleepCols.SLEEP_CREATED_AT, sl.getCreatedDate());
		myVals.put(TableSleepCols.SLEEP_UPDATED_AT, sl.getUpdatedDate());
		myVals.put(TableSleepCols.SLEEP_AMOUNT, sl.getValue());
		myVals.put(TableSleepCols.SLEEP_DATE, sl.getSlDate());
		myVals.put(TableSleepCols.SLEEP_ID, sl.getId());
		myVals.put(TableSleepCols.SLEEP_USER_ID, sl.getUserId());

		// Match by local row id when known, otherwise by the server id
		if (sl.getLocalId() != -1)
			myDB.update("sleep_table", myVals, "id=?", new String[] { String.valueOf(sl.getLocalId()) });
		else
			myDB.update("sleep_table", myVals, TableSleepCols.SLEEP_ID + "=?", new String[] { String.valueOf(sl.getId()) });

		myDB.setTransactionSuccessful();
		myDB.endTransaction();

		if (database != null)
			database.closeDatabase();
	}

	/**
	 * Removes rows by the SLEEP_ID column, not the local id, so every row sharing that sleep id is
	 * deleted; with id 0 this removes all rows whose sleep id is 0. Runs without a transaction and
	 * binds id as an argument.
	 */
	public void delete(int id) {

		database.OpenDatabase();
		SQLiteDatabase myDB = database.getSqliteDatabase();
		myDB.execSQL("delete from sleep_table where " + TableSleepCols.SLEEP_ID + " = ?", new Object[] { id });

		if (database != null)
			database.closeDatabase();
	}

}
