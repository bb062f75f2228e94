/*
 * Reads and writes tracked-variable rows of trackvar_table, reads rows of meal_table, and turns
 * each result row into a TVariable through one shared cursor mapper. Each public method except
 * updateTrackChoice brackets its work with the Database helper's OpenDatabase and closeDatabase
 * calls. updateTrackChoice only closes, so the database must already be open when it is called.
 * Reads build a LinkedList from the cursor, while the meal reads return null after a failed query.
 * Writes put each field into ContentValues and run inside a transaction that is marked successful
 * before it ends, so it commits.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.database.Database;
import com.zalrobex.database.TableMealCols;
import com.zalrobex.database.TableTrackables;
import com.zalrobex.model.TVariable;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SqliteTrackVarDAO{
	
	private Database database;
	/**
	 * A single "*" selects every column, so the mapper can find any column it needs by name.
	 */
	private String[] ALL_COLUMNS = {"*" };

	public SqliteTrackVarDAO(Database database) {
	    this.database = database;
    }
	
    /**
     * Returns trackvar_table rows ordered by TV_ID, and an empty table gives an empty list rather
     * than null. Any failure is printed and rethrown, and the finally block still closes the
     * cursor and the database.
     */
    public Collection<TVariable> fetchAllTrackVar(int iUserId) throws Exception {
    	Collection<TVariable> tv = null;
    	Cursor c = null; 

    	this.database.OpenDatabase();
    	SQLiteDatabase db = this.database.getSqliteDatabase();
    	try {		 
            c = db.query("trackvar_table",
                    	ALL_COLUMNS, 
                        null, 
                        null, 
                        null, 
                        null,
                        TableTrackables.TV_ID);
            tv = getTVFromCursor(c);
    	} catch(Exception e) {		          	     
    		e.printStackTrace();
    		throw e;
    	} finally {     
    		if(c != null){
    			c.close();
    		}
    		if(database != null){
    			database.closeDatabase();
           }
    	}
    	return tv;
    }
    
    
    /**
     * Returns meal rows whose date lies from mDate to prevDate inclusive, newest first. BETWEEN
     * needs the lower bound first, so nothing matches when mDate is the later day. A failure while
     * mapping the rows is printed and rethrown.
     */
    public Collection<TVariable> fetchMealData(int iUserId, String mDate, String prevDate) throws Exception {
    	Collection<TVariable> meal = null;
    	Cursor c = null; 

        this.database.OpenDatabase();
        SQLiteDatabase db =  this.database.getSqliteDatabase();
        try {
        	// A failed query is only logged; the method then returns null
        	try {
    		// A nonzero user also gets rows stored under user id 0. For user 0 the query instead
    		// asks for rows whose user id and meal id are both 0.
    		if(iUserId!=0)
    		{
    			// Both sides pass through strftime('%Y-%m-%d'), which cuts a stored value to its
    			// calendar day, so a timestamp with a time of day still matches when its day
    			// equals either bound.
    			c = db.query("meal_table",
                    	ALL_COLUMNS, "(" +
                        TableMealCols.MEAL_USER_ID + " = ? or "+
                        TableMealCols.MEAL_USER_ID +" = 0) "+
                        "and strftime('%Y-%m-%d'," +
                        TableMealCols.MEAL_DATE +") between strftime('%Y-%m-%d',?)"+
                        " and strftime('%Y-%m-%d',?)",
                        new String[] {String.valueOf(iUserId),mDate, prevDate }, 
                        null, 
                        null,
                        " "+TableMealCols.MEAL_DATE+ " desc");      
    		}
    		else
    		{
    			c = db.query("meal_table",
                    	ALL_COLUMNS, "(" +
                        TableMealCols.MEAL_USER_ID + " = ? and "+
                        TableMealCols.MEAL_ID+" = 0) "+
                        "and strftime('%Y-%m-%d'," +
                        TableMealCols.MEAL_DATE +") between strftime('%Y-%m-%d',?)"+
                        " and strftime('%Y-%m-%d',?)",
                        new String[] {String.valueOf(iUserId),mDate, prevDate }, 
                        null, 
                        null,
                        " "+TableMealCols.MEAL_DATE+ " desc");	
    		}
        	} catch(Exception e) {		          	     
        		e.printStackTrace();
        	}
	    	// Mapping runs only when the query produced a cursor; otherwise meal stays null.
	    	if(c != null) {
	    		try {
	        		meal = getTVFromCursor(c);
	        	} catch(Exception e) {		          	     
	        		e.printStackTrace();
	        		throw e;
	        	}
			}
    	}  finally {     
    		if(c != null) {
    			c.close();
    		}
    		if(this.database != null){
    			this.database.closeDatabase();
           }
    	}
    	return meal;
    }
    
    /**
     * Uses the same filter and user rule as fetchMealData, but rows come oldest first and a
     * mapping failure is not rethrown, so it also ends with null.
     */
    public Collection<TVariable> fetchOneDateMealData(int iUserId, String mDate, String prevDate){
    	Collection<TVariable> meal = null;
    	Cursor c = null;
    	this.database.OpenDatabase();
    	SQLiteDatabase db = this.database.getSqliteDatabase();
    	try {
    		// Errors are only logged; the method then returns null
    		try {
    		if(iUserId!=0)
    		{
    			c = db.query("meal_table",
                    	ALL_COLUMNS, "(" +
                        TableMealCols.MEAL_USER_ID + " = ? or "+
                        TableMealCols.MEAL_USER_ID +" = 0) "+
                        "and strftime('%Y-%m-%d'," +
                        TableMealCols.MEAL_DATE +") between strftime('%Y-%m-%d',?)"+
                        " and strftime('%Y-%m-%d',?)",
                        new String[] { String.valueOf(iUserId),mDate, prevDate }, 
                        null, 
                        null,
                        " "+TableMealCols.MEAL_DATE);	
 			}
    		else
    		{
    			c = db.query("meal_table",
                    	ALL_COLUMNS, "(" +
                        TableMealCols.MEAL_USER_ID + " = ? and "+
                        TableMealCols.MEAL_ID+" = 0) "+
                        "and strftime('%Y-%m-%d'," +
                        TableMealCols.MEAL_DATE +") between strftime('%Y-%m-%d',?)"+
                        " and strftime('%Y-%m-%d',?)",
                        new String[] {String.valueOf(iUserId),mDate, prevDate }, 
                        null, 
                        null,
                        " "+TableMealCols.MEAL_DATE);	
    		}
    		} catch(Exception e) {		          	     
    			e.printStackTrace();
    		}
	    	if(c != null)
	    	{
	        	try {
	        		meal = getTVFromCursor(c);
	        	} catch(Exception e) {		          	     
	        		e.printStackTrace();
	        	}
			}
    	}  finally {     
    		if(c != null){
    			c.close();
    		}
    		if(this.database != null){
    			this.database.closeDatabase();
            }
    	}
    	return meal;
    }
    
    /**
     * Selects trackvar_table rows whose TV_ID equals iId and returns an empty list when none
     * match. Failures are printed and rethrown after the cursor and database are closed.
     */
    public LinkedList<TVariable> fetchOneTrackVarData(int iUserId,int iId) throws Exception { 
    	LinkedList<TVariable> tv = null;
    	Cursor c = null; 

    	this.database.OpenDatabase();
    	SQLiteDatabase db = this.database.getSqliteDatabase();
    	try {
    		String selection = TableTrackables.TV_ID+" = ?";            
            c = db.query("trackvar_table",
                    	ALL_COLUMNS, 
                        selection, 
                        new String[] { String.valueOf(iId) }, 
                        null, 
                        null,
                        TableTrackables.TV_ID);
            tv = getTVFromCursor(c);
    	} catch(Exception e) {		          	     
    		e.printStackTrace();
    		throw e;
    	} finally {     
    		if(c != null){
    			c.close();
    		}
    		if(database != null){
    			database.closeDatabase();
            }
    	}
    	return tv;
    }
    
    /**
     * Walks the cursor from first to last row and builds one TVariable per row, so a zero count
     * returns an empty list. Text columns are trimmed, so a NULL in any of them throws
     * NullPointerException to the caller.
     */
    private LinkedList<TVariable> getTVFromCursor(Cursor c) throws Exception {
        TVariable m;
        LinkedList<TVariable> tvar = new LinkedList<TVariable>();

        if(c.getCount() != 0){
        	if(c.moveToFirst()){
        		do{
        			m = new TVariable();
        			m.setId(c.getInt(c.getColumnIndex(TableTrackables.TV_ID)));
        			// The local id comes from the column literally named "id", kept apart from the
        			// TV_ID value stored as the id.
        			m.setLocalId(c.getInt(c.getColumnIndex("id")));
        			m.setTitle(c.getString(c.getColumnIndex(TableTrackables.TV_TITLE)).trim());
        			m.setUnit(c.getString(c.getColumnIndex(TableTrackables.TV_UNIT)).trim());        			
        			// Integer status and budget columns become true only when greater than 0.
        			m.setActive((c.getInt(c.getColumnIndex(TableTrackables.TV_STATUS)))>0);
        			m.setMax_val((c.getString(c.getColumnIndex(TableTrackables.TV_MAX)).trim()));
        			m.setMin_val((c.getString(c.getColumnIndex(TableTrackables.TV_MIN)).trim()));
        			m.setGoal((c.getString(c.getColumnIndex(TableTrackables.TV_GOAL_VAL)).trim()));
        			m.setBudgetGl((c.getInt(c.getColumnIndex(TableTrackables.TV_BUDGET_GL)))>0);
        			tvar.add(m);
        		}while(c.moveToNext());
        	}
        }
        return tvar;
    }
    
    
    
    public void delete(int id){
    	this.database.OpenDatabase();
    	SQLiteDatabase Mydb = this.database.getSqliteDatabase();
    	// Removes the meal_table row with this id, passed as a bound argument; an id with no row
    	// deletes nothing.
    	Mydb.execSQL("delete from meal_table where id = ?", new Object[]{id});
    	if(database != null){
			database.closeDatabase();
       }
    }
    /**
     * Inserts one trackvar_table row from the TVariable's fields, including its TV_ID.
     */
    public void add(TVariable t){
    	this.database.OpenDatabase();
    	SQLiteDatabase Mydb = this.database.getSqliteDatabase();
    	ContentValues myVals = new ContentValues();
    	Mydb.beginTransaction();
    	myVals.put(TableTrackables.TV_ID, t.getId());
    	myVals.put(TableTrackables.TV_MAX, t.getMax_val());
    	myVals.put(TableTrackables.TV_MIN, t.getMin_val());
    	// Booleans are bound as 1 or 0, which getTVFromCursor reads back through its
    	// greater-than-0 test.
    	myVals.put(TableTrackables.TV_STATUS, t.isActive());
    	myVals.put(TableTrackables.TV_TITLE, t.getTitle());
    	myVals.put(TableTrackables.TV_UNIT, t.getUnit());
    	myVals.put(TableTrackables.TV_GOAL_VAL, t.getGoal()); 
    	myVals.put(TableTrackables.TV_BUDGET_GL, t.isBudgetGl());
    	Mydb.insert("trackvar_table", null, myVals);
    	// Marking the transaction successful before endTransaction makes it commit; without this
    	// call endTransaction would roll back the insert.
    	Mydb.setTransactionSuccessful();
    	Mydb.endTransaction();
    	if(database != null){
			database.closeDatabase();
       }
    }
    /**
     * Rewrites every mapped column of the row whose TV_ID matches t.getId(). When no row matches,
     * nothing changes and no row is created.
     */
    public void update(TVariable t){
    	this.database.OpenDatabase();
    	SQLiteDatabase Mydb = this.database.getSqliteDatabase();
    	
    	ContentValues myVals = new ContentValues();
    	Mydb.beginTransaction();
    	myVals.put(TableTrackables.TV_ID, t.getId());
    	myVals.put(TableTrackables.TV_MAX, t.getMax_val());
    	myVals.put(TableTrackables.TV_MIN, t.getMin_val());
    	myVals.put(TableTrackables.TV_STATUS, t.isActive());
    	myVals.put(TableTrackables.TV_TITLE, t.getTitle());
    	myVals.put(TableTrackables.TV_UNIT, t.getUnit());
    	myVals.put(TableTrackables.TV_GOAL_VAL, t.getGoal());
    	myVals.put(TableTrackables.TV_BUDGET_GL, t.isBudgetGl());
    	Mydb.update("trackvar_table", myVals, TableTrackables.TV_ID+"=?"
			      ,new String[]{String.valueOf(t.getId())});
    	Mydb.setTransactionSuccessful();
    	Mydb.endTransaction();
    	if(database != null){
			database.closeDatabase();
       }
    }
    
    /**
     * Leaves active only the rows whose TV_ID is listed in arrChoice, each given the goal at the
     * same index of arrGoal, so arrGoal needs at least as many entries. Blank goals become "0" and
     * are written back into the caller's list. Example: choices "3","7" with goals " ","5" leave
     * rows 3 and 7 active with goals "0" and "5", every other row inactive, and arrGoal reading
     * "0","5".
     */
    public void updateTrackChoice(List<String> arrChoice,List<String> arrGoal)
    {
    	// OpenDatabase is not called here, yet the database is closed at the end, so the caller
    	// must open it first.
    	SQLiteDatabase Mydb = this.database.getSqliteDatabase();
    	
    	ContentValues myVals = new ContentValues();
    	// One transaction covers the reset of every row and all the reactivations, so they commit
    	// together.
    	Mydb.beginTransaction();
    	myVals.put(TableTrackables.TV_STATUS, false);
    	Mydb.update("trackvar_table", myVals,null,null);
    	for(int d = 0;d<arrChoice.size();d++)
    	{
    		if(arrGoal.get(d).trim().length()==0)
    		{
    			arrGoal.set(d, "0");
            }        		
    		// myVals is reused on each pass; each put replaces the previous goal and status, so
    		// every update writes only this goal and a true status.
    		myVals.put(TableTrackables.TV_GOAL_VAL, arrGoal.get(d));
    		myVals.put(TableTrackables.TV_STATUS, true);
    		Mydb.update("trackvar_table", myVals, TableTrackables.TV_ID+"=?"
  			      ,new String[]{String.valueOf(arrChoice.get(d))});
    	}
		Mydb.setTransactionSuccessful();
		Mydb.endTransaction();
		if(database != null){
			database.closeDatabase();
   		}
    } 
}
