/*
 * Keeps the app's local SQLite store (meals, exercises, comments, weight, sleep and step entries,
 * user and expert rows, search_table rows and tracked-variable values) and offers insert, update,
 * lookup and delete helpers over it. One DatabaseHelper, held in a static field, is shared by
 * every instance; it builds the schema on first open and applies version steps in onUpgrade. Each
 * instance keeps its own SQLiteDatabase handle in db, filled by OpenDatabase, getSqliteDatabase or
 * isDbOpen. Methods that touch db directly need one of those called first, or they hit a null
 * handle inside their try block and only print a stack trace. The ContentValues-based add and
 * update helpers run inside a transaction, and query helpers return Cursors the caller must close.
 */
package com.zalrobex.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrano.zalrobex.android.PreferenceData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.Log;

/**
 * Every instance shares the static context and helper, but each has its own db handle, so an
 * instance must be opened before its direct-db methods are used.
 */
public class Database {
	/**
	 * Read by DatabaseHelper's constructor and passed to SQLiteOpenHelper. Raising it makes the
	 * framework call onUpgrade with the old number, so each increase needs a matching case in the
	 * switch there.
	 */
	public static int DATABASE_VERSION = 4;        
    /**
     * Overwritten by every constructor call, so it always holds the most recent Context.
     * PreferenceData.getUserId reads it to decide which user rows a query returns.
     */
    private static Context context = null;
    /**
     * Created by the first constructor call only. Later instances reuse it, so the helper keeps
     * the Context from that first call.
     */
    private static DatabaseHelper DBHelper = null;
    public static final String DATABASE_NAME = "zalrobex.db";
    public static final String TABLE_USER = "user_table";
    public static final String TABLE_EXPERT = "expert_table";
    /**
     * Scratch values written by setRangeForLoading on each call. Being static, they are shared by
     * all callers, and the method's return array is what carries the result.
     */
    private static String strtDate, endDate; 
    /**
     * Passed as the projection to query() so every column comes back, including the local
     * autoincrement id.
     */
    private static final String[] ALL_COLUMNS = {"*"};

    /**
     * The local autoincrement id is the row key, while MEAL_ID holds a separate meal id that other
     * helpers match on. Several helpers treat a MEAL_ID or user id of 0 as its own case.
     */
    private static final String CREATE_MEAL_TABLE = "create table if not exists " +
    		"meal_table(id integer primary key autoincrement," + 
    		TableMealCols.MEAL_ID + " integer," +
    		TableMealCols.MEAL_TITLE + " text," + 
    		TableMealCols.MEAL_DESCRIPTION + " text," + 
    		TableMealCols.MEAL_DATE + " text," + 
    		TableMealCols.MEAL_CREATED_AT + " text," + 
    		TableMealCols.MEAL_UPDATED_AT + " text," + 
    		TableMealCols.MEAL_USER_ID + " int," + 
    		TableMealCols.MEAL_REVIEWED + " text," + 
    		TableMealCols.MEAL_IMAGE_PATH + " text," + 
    		TableMealCols.MEAL_BIG_IMAGE_PATH + " text," + 
    		TableMealCols.MEAL_RATING + " int," + 
    		TableMealCols.MEAL_SYS_NAME + " text," +
    		TableMealCols.MEAL_EXT_ID + " text," +
    		"FOREIGN KEY("+TableMealCols.MEAL_USER_ID+") REFERENCES " + TABLE_USER + "(user_id)" +
    		");";
    
    private static final String CREATE_EXERCISES_TABLE = "create table if not exists " +
    		"exercise_table(id integer primary key autoincrement," + 
    		TableExerciseCols.EXERCISE_ID + " integer," +
    		TableExerciseCols.EXERCISE_TITLE + " text," + 
    		TableExerciseCols.EXERCISE_DESCRIPTION + " text," + 
    		TableExerciseCols.EXERCISE_DATE + " text," + 
    		TableExerciseCols.EXERCISE_CREATED_AT + " text," + 
    		TableExerciseCols.EXERCISE_UPDATED_AT + " text," + 
    		TableExerciseCols.EXERCISE_USER_ID + " int," + 
    		TableExerciseCols.EXERCISE_REVIEWED + " text," + 
    		TableExerciseCols.EXERCISE_KIND + " text," + 
    		TableExerciseCols.EXERCISE_RATING + " int," + 
    		TableExerciseCols.EXERCISE_EXT_ID + " text," +
    		TableExerciseCols.EXERCISE_IMGURL + " text," +
    		"FOREIGN KEY("+TableExerciseCols.EXERCISE_USER_ID+") REFERENCES " + TABLE_USER + "(user_id)" +
    		");";
    
    /**
     * Boolean columns here get 0 or 1. The read flag is written as an explicit 1 or 0 so that
     * getExpertMessageStatusReadorUnread can parse it back as an integer.
     */
    private static final String CREATE_COMMENTS_TABLE = "create table if not exists " +
    		"comment_table(id integer primary key autoincrement," + 
    		TableCommentsCols.COMMENTS_REPLY_TO_ID + " text," +
    		TableCommentsCols.COMMENTS_READ_BY_USER + " boolean," + 
    		TableCommentsCols.COMMENTS_CREATED_AT + " text," + 
    		TableCommentsCols.COMMENTS_COMMENTABLE_TYPE + " text," + 
    		TableCommentsCols.COMMENTS_UPDATED_AT + " text," + 
    		TableCommentsCols.COMMENTS_COMMENTABLE_ID + " int," + 
    		TableCommentsCols.COMMENTS_NEEDS_FOLLOWUP + " boolean," + 
    		TableCommentsCols.COMMENTS_ID + " int," + 
    		TableCommentsCols.COMMENTS_CONTENT + " text," + 
    		TableCommentsCols.COMMENTS_TARGET_DATE + " text," + 
    		TableCommentsCols.COMMENTS_AUTHOR_ID + " int," + 
    		TableCommentsCols.COMMENTS_IMG_URL + " text" +
    		");";
    
    /**
     * Weight amount is declared double, while sleep and step amounts are declared integer.
     */
    private static final String CREATE_WEIGHTS_TABLE = "create table if not exists " +
    		"weight_table(id integer primary key autoincrement,"+
    		TableWeightCols.WEIGHT_CREATED_AT + " text," +
    		TableWeightCols.WEIGHT_UPDATED_AT + " text," + 
    		TableWeightCols.WEIGHT_AMOUNT + " double," + 
    		TableWeightCols.WEIGHT_SOURCE_API + " text," + 
    		TableWeightCols.WEIGHT_DATE + " text," + 
    		TableWeightCols.WEIGHT_ID + " int," + 
    		TableWeightCols.WEIGHT_USER_ID + " int,"+
    		"FOREIGN KEY("+TableWeightCols.WEIGHT_USER_ID+") REFERENCES " + TABLE_USER + "(user_id)" +
    		");";
    
    /**
     * Same layout as step_table. Both are created in onCreate and are not touched by any onUpgrade
     * case.
     */
    private static final String TEMP_SLEEP_TABLE = "create table if not exists " +
    		"sleep_table(id integer primary key autoincrement,"+
    		TableSleepCols.SLEEP_CREATED_AT + " text," + 
    		TableSleepCols.SLEEP_UPDATED_AT + " text," + 
    		TableSleepCols.SLEEP_AMOUNT + " integer," + 
    		TableSleepCols.SLEEP_DATE + " text," + 
    		TableSleepCols.SLEEP_ID + " int," +  
    		TableSleepCols.SLEEP_USER_ID + " int,"+
    		"FOREIGN KEY("+TableSleepCols.SLEEP_USER_ID+") REFERENCES " + TABLE_USER + "(user_id)" +
    		");";               
    
    private static final String TEMP_STEP_TABLE = "create table if not exists " +
    		"step_table(id integer primary key autoincrement,"+
    		TableStepCols.STEP_CREATED_AT + " text," + 
    		TableStepCols.STEP_UPDATED_AT + " text," + 
    		TableStepCols.STEP_AMOUNT + " integer," + 
    		TableStepCols.STEP_DATE + " text," + 
    		TableStepCols.STEP_ID + " int," +
    		TableStepCols.STEP_USER_ID + " int,"+
    		"FOREIGN KEY("+TableStepCols.STEP_USER_ID+") REFERENCES " + TABLE_USER + "(user_id)" +
    		");";
    
    /**
     * user_id is the primary key, so inserting a second row with the same id fails. The last four
     * columns also exist as ALTER statements that onUpgrade applies when coming from version 2 or
     * earlier.
     */
    private static final String USER_TABLE = "create table if not exists " +
    		TABLE_USER + "(" +
    		"user_id integer primary key," + 
    		"first_name text," +  
    		"last_name text," +  
    		"email text," +  
    		"age int," + 
    		"weight text," + 
    		"height text," + 
    		"date_of_birth text," + 
    		"activity_profile int," +  
    		"photo_url text," + 
    		"measurement_format int," +
    		"user_gender text," +
    		"tgt_weight double," + 
    		"tgt_sleep double," + 
    		"tgt_step integer" + 
    		");";  
    
    /**
     * Keyed by expert_id. The user_id column is what getExpertDetails filters on.
     */
    private static final String EXPERT_TABLE = "create table if not exists " +
    		TABLE_EXPERT + "(" +
    		"expert_id integer primary key," +
    		"first_name text," + 
    		"last_name text," +
    		"email text," +  
    		"photo_url text," + 
    		"user_id int," + 
    		"FOREIGN KEY(user_id) REFERENCES " + TABLE_USER + "(user_id)" +
    		");";
    
    /**
     * Dropped and recreated by the version-2 upgrade step, so any rows stored there before that
     * step are lost.
     */
    private static final String CREATE_SEARCH_TABLE = "create table if not exists " +
    		"search_table(id integer primary key autoincrement," + 
    		TableSearchCols.SEARCH_EXP_INTRO + " text," +
    		TableSearchCols.SEARCH_SPECIALITY + " text," + 
    		TableSearchCols.SEARCH_EDUCATION + " text," + 
    		TableSearchCols.SEARCH_CITY + " text," + 
    		TableSearchCols.SEARCH_EMAIL + " text," + 
    		TableSearchCols.SEARCH_EXP_DESC + " text," + 
    		TableSearchCols.SEARCH_EXP_URL + " text," + 
    		TableSearchCols.SEARCH_FACEBOOK + " text," + 
    		TableSearchCols.SEARCH_FNAME + " text," + 
    		TableSearchCols.SEARCH_ID + " int," + 
    		TableSearchCols.SEARCH_IMG_URL + " int," + 
    		TableSearchCols.SEARCH_LINKEDIN + " text," + 
    		TableSearchCols.SEARCH_LNAME + " text," + 
    		TableSearchCols.SEARCH_PHOTO + " text," + 
    		TableSearchCols.SEARCH_STATE + " text," + 
    		TableSearchCols.SEARCH_TWITTER + " text," + 
    		TableSearchCols.SEARCH_ZIPCODE + " text" + 
    		");";
    
    /**
     * Used only in onUpgrade, before CREATE_SEARCH_TABLE rebuilds the table.
     */
    private static final String DROP_SEARCH_TABLE = "DROP TABLE IF EXISTS search_table";
    
    
    /**
     * The constructor does not open a connection; call OpenDatabase or getSqliteDatabase before
     * using the methods that read db directly.
     */
    public Database(Context ctx) {
        Database.context = ctx;
        // The null check makes the first Context win for the helper, even though context itself is
        // replaced on every call.
        if (DBHelper == null) {
            DBHelper = new DatabaseHelper(context);
        }
    }

	/**
	 * Static nested class, so it only reaches the outer class's static SQL constants and never an
	 * instance's db field.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{

	    /**
	     * The factory argument is null, so the default cursor factory is used.
	     */
	    DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        // Runs only when no database file exists yet. Each statement uses "if not exists", so
	        // onUpgrade's version-1 case can call this method again without failing on tables that
	        // are already there.
	        db.execSQL(CREATE_MEAL_TABLE);
	        db.execSQL(CREATE_EXERCISES_TABLE);
	        db.execSQL(CREATE_COMMENTS_TABLE);
	        db.execSQL(CREATE_WEIGHTS_TABLE);
	        db.execSQL(TEMP_SLEEP_TABLE);
	        db.execSQL(TEMP_STEP_TABLE);
	        db.execSQL(USER_TABLE);
	        db.execSQL(EXPERT_TABLE);
	        db.execSQL(CREATE_SEARCH_TABLE);
	        db.execSQL(CREATE_TRACKVAR_TABLE);
	        // The track tables are created here for fresh installs and again in the version-3
	        // upgrade step, so both paths end with the same set of tables.
	        db.execSQL(CREATE_TRACK_MEAL_TABLE); 
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Example: a device on version 2 enters at case 2, then falls into case 3, so it gets
	        // the search rebuild, the user columns, both track tables and the meal and exercise
	        // columns.
	        Log.i("DATABASE", "Database changed from " + oldVersion + " to " + newVersion);
	        // Cases fall through so every step from the old version onward is applied
	        switch (oldVersion) {
		        // A version-1 database runs onCreate first to add any table it is missing, then
		        // falls through the later steps as well.
		        case 1:
		            onCreate(db);
		
		        // With no break, every later case below also runs. That is why a new version step
		        // has to go at the end of the switch.
		        case 2:
		            db.execSQL(DROP_SEARCH_TABLE);
		            db.execSQL(CREATE_SEARCH_TABLE);
		            db.execSQL(ALTER_USER_TABLE1);
		            db.execSQL(ALTER_USER_TABLE2);
		            db.execSQL(ALTER_USER_TABLE3);
		            db.execSQL(ALTER_USER_TABLE4);		            
	            
	            // Runs for every old version up to 3. A version-4 database matches no case, and
	            // the switch does nothing.
	            case 3:
	            	db.execSQL(CREATE_TRACKVAR_TABLE);
	    	        db.execSQL(CREATE_TRACK_MEAL_TABLE);
	    	        db.execSQL(ALTER_EXERCISE_TABLE1); 
	    	        db.execSQL(ALTER_EXERCISE_TABLE2); 
	    	        db.execSQL(ALTER_MEAL_TABLE1); 
	    	        db.execSQL(ALTER_MEAL_TABLE2); 
	            }
	    }
	}
    
    /**
     * Lazily opens this instance's handle the first time it is needed and returns the same handle
     * afterwards. Most lookup helpers call it instead of reading db, so they work even before
     * OpenDatabase.
     */
    public SQLiteDatabase getSqliteDatabase() {
    	// getWritableDatabase may trigger onCreate or onUpgrade the first time the helper opens
    	// the file.
    	if (db == null) {
    		db = Database.DBHelper.getWritableDatabase();
    	}
        return db;
    }
    
    /*************** Initialize SQLite Database Object ***************/
	
	private SQLiteDatabase db = null;
	/**
	 * Shared scratch handle for the write helpers. Each of them sets it to db just before starting
	 * a transaction.
	 */
	private SQLiteDatabase myDB = null;
    /**
     * Replaced with a new ContentValues at the start of each write helper, so values from one call
     * do not leak into the next.
     */
    private ContentValues myVals = null;
    
    /*************** Method for checking is database is open ***************/
    
    public boolean isDbOpen() {
    	// Opening here means the method returns true on a first call rather than failing on a null
    	// handle.
    	if(db == null) {
    		db = Database.DBHelper.getWritableDatabase();
    	}
    	return db.isOpen();
    }
    
    /*************** Open Database Connection ***************/
    
    public synchronized Database OpenDatabase(){
    	// Unlike getSqliteDatabase, this always asks the helper for the handle again. It returns
    	// this so calls can be chained.
    	db = Database.DBHelper.getWritableDatabase();
        return this;
    }
    
    /*************** Connection is kept open; nothing to close ***************/
    
    public synchronized void closeDatabase(){
    }
    
    /**
     * Returns the new local row id from insert, or -1 when the insert fails or db was never
     * opened, because the NullPointerException is caught and mealrowid keeps its -1.
     */
    public long AddTempMealTable(Activity activity,int mealId,String meal_title,String meal_description,String meal_date,String mealCreatedDate,String mealUpdatedDate,String review,String imagePath,String bigImagePath,int userid,int meal_rtng) {
    	// -1 is the failure value here, matching the value insert itself returns on an error.
    	long mealrowid = -1;
    	try {
    		// Needs db to be opened already. This method does not call getSqliteDatabase.
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put(TableMealCols.MEAL_ID, mealId); myVals.put(TableMealCols.MEAL_USER_ID, userid); myVals.put(TableMealCols.MEAL_TITLE, meal_title); myVals.put(TableMealCols.MEAL_DESCRIPTION, meal_description); 
			myVals.put(TableMealCols.MEAL_DATE, meal_date);myVals.put(TableMealCols.MEAL_CREATED_AT, mealCreatedDate);myVals.put(TableMealCols.MEAL_UPDATED_AT, mealUpdatedDate);
			myVals.put(TableMealCols.MEAL_REVIEWED, review);myVals.put(TableMealCols.MEAL_IMAGE_PATH, imagePath);myVals.put(TableMealCols.MEAL_BIG_IMAGE_PATH, bigImagePath);
			myVals.put(TableMealCols.MEAL_RATING, meal_rtng);
			
			// The local id column is left out of myVals, so SQLite assigns the next autoincrement
			// value and insert returns it.
			mealrowid = myDB.insert("meal_table", null, myVals);
			// Marking the transaction successful before endTransaction is what commits the insert.
			// Ending it without that mark would roll the insert back.
			myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    	return mealrowid;
    }
    
    /**
     * The activity and mealCreatedDate parameters are accepted but never stored. MEAL_CREATED_AT
     * keeps its original value.
     */
    public void UpdateTempMealTable(Activity activity,int autoIncrementId,int mealId,String meal_title,String meal_description,String meal_date,String mealCreatedDate,String mealUpdatedDate,String review,String imagePath,String bigImagePath,int userid,int meal_rtng) {
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put(TableMealCols.MEAL_ID, mealId); myVals.put(TableMealCols.MEAL_USER_ID, userid); myVals.put(TableMealCols.MEAL_TITLE, meal_title); myVals.put(TableMealCols.MEAL_DESCRIPTION, meal_description);
			// MEAL_CREATED_AT is left out on purpose, so an update only moves MEAL_UPDATED_AT.
			myVals.put(TableMealCols.MEAL_DATE, meal_date);myVals.put(TableMealCols.MEAL_UPDATED_AT, mealUpdatedDate);
			myVals.put(TableMealCols.MEAL_REVIEWED, review);myVals.put(TableMealCols.MEAL_IMAGE_PATH, imagePath);myVals.put(TableMealCols.MEAL_BIG_IMAGE_PATH, bigImagePath);
			myVals.put(TableMealCols.MEAL_RATING, meal_rtng);
			
			// -1 means the caller has no local row id. Example: autoIncrementId 12 updates the row
			// whose local id is 12; autoIncrementId -1 with mealId 340 updates every row whose
			// MEAL_ID is 340.
			if(autoIncrementId != -1) {
				myDB.update("meal_table", myVals, "id=?" , new String[] {String.valueOf(autoIncrementId)});//update id from id = autoIncrementId
			}
			else {
				myDB.update("meal_table", myVals, TableMealCols.MEAL_ID+"=?" , new String[] {String.valueOf(mealId)});//update id from mealId = mealId
			}
			myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }        	
    }
    
    /**
     * Moves one local meal row, found by its autoincrement id, to the given user id. The Cursor
     * return type is never filled in; the method always returns null.
     */
    public Cursor updateMealUserId(int userId, int autoIncrementId) {
		try {
			db.execSQL("update meal_table set " + TableMealCols.MEAL_USER_ID + " = ? where id = ?;", new Object[] {userId, autoIncrementId});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}

	/**
	 * Static helper that returns {fromDate, date that lies days before fromDate}, both in
	 * yyyy-MM-dd. The second element is the earlier date, which is why the rating helpers take
	 * endDate as their first argument.
	 */
	public static String[] setRangeForLoading(int days, String fromDate){
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Calendar c = Calendar.getInstance();
	    strtDate = fromDate;
	    // If fromDate does not parse, the exception is caught and the Calendar keeps the current
	    // time. The returned start is then the raw input, while the end is days before now.
	    try { c.setTime(sdf.parse(strtDate)); } 
	    catch (ParseException e) { e.printStackTrace(); }

	    // Calendar.add rolls over month and year limits. Example: subtracting 7 days from the 3rd
	    // day of a month gives a date in the previous month.
	    c.add(Calendar.DATE, -days);  // number of days to subtract from the start date
	    // Also writes the static endDate, so a concurrent call can overwrite it. Callers should
	    // use the returned array instead.
	    endDate = sdf.format(c.getTime());
	    
	    return new String[] {strtDate, endDate};
    }
	
	/**
	 * Deletes only rows whose MEAL_ID is not 0. Rows with MEAL_ID 0 are kept, and so are rows with
	 * a NULL MEAL_ID, because NULL != 0 is not true in SQL.
	 */
	public void deleteAllTempMealData(){
		try { 
			db.execSQL("delete from meal_table where " + TableMealCols.MEAL_ID + " != 0"); 
    	}catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Returns this user's meals for one day, newest first. Wrapping both sides in
	 * strftime('%Y-%m-%d', …) compares only the date part, so a stored value with a time of day
	 * still matches that day.
	 */
	public Cursor getOneDateTempMealData(int userId, String date){
    	Cursor cursor = null;
    	try {
    		// When PreferenceData holds a user id, rows whose user id is 0 are included as well;
    		// otherwise only rows for the passed userId come back.
    		if(PreferenceData.getUserId(context)!=0){
    			// userId and date are bound as arguments, so they are not concatenated into the
    			// SQL text.
    			cursor = db.query("meal_table", ALL_COLUMNS, "(" + TableMealCols.MEAL_USER_ID + " = ? or " + TableMealCols.MEAL_USER_ID + " = 0 ) and strftime('%Y-%m-%d',"+ TableMealCols.MEAL_DATE +") = strftime('%Y-%m-%d', ? )", new String[] { String.valueOf(userId),date }, null, null, TableMealCols.MEAL_DATE + " desc");
    		}
    		else {
    			cursor = db.query("meal_table", ALL_COLUMNS, TableMealCols.MEAL_USER_ID + " = ?"+ " and strftime('%Y-%m-%d'," + TableMealCols.MEAL_DATE + ") = strftime('%Y-%m-%d', ? )", new String[] { String.valueOf(userId), date }, null, null, TableMealCols.MEAL_DATE + " desc");
    		}
        }catch (Exception e) { e.printStackTrace(); }
    	return cursor;            
    }
	
	/**
	 * Deletes by the MEAL_ID column, so every local row carrying that meal id goes. Use
	 * deleteTempMealDataUsingAutoId to remove a single local row.
	 */
	public void deleteTempMealData(int id) {
		try { 
			db.execSQL("delete from meal_table where " + TableMealCols.MEAL_ID + " = ?", new String[] {String.valueOf(id)}); 
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The local autoincrement id is unique, so this removes at most one row.
	 */
	public void deleteTempMealDataUsingAutoId(int id) {
		try { 
			db.execSQL("delete from meal_table where id = ?", new String[] {String.valueOf(id)}); 
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Same insert pattern as AddTempMealTable, but nothing is returned, so the caller cannot learn
	 * the new local id or whether the insert failed.
	 */
	public void AddTempExerciseTable(Activity activity,int exerciseId,String exercise_title,String exercise_description,String exercise_date,String createdDate,String updatedDate,String review,String exercise_kind,int userId,int exercise_rtng){
		try {
			myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
			myVals.put(TableExerciseCols.EXERCISE_USER_ID, userId); myVals.put(TableExerciseCols.EXERCISE_ID, exerciseId); myVals.put(TableExerciseCols.EXERCISE_TITLE, exercise_title); myVals.put(TableExerciseCols.EXERCISE_DESCRIPTION, exercise_description); myVals.put(TableExerciseCols.EXERCISE_DATE, exercise_date);
			myVals.put(TableExerciseCols.EXERCISE_CREATED_AT, createdDate); myVals.put(TableExerciseCols.EXERCISE_UPDATED_AT, updatedDate); myVals.put(TableExerciseCols.EXERCISE_KIND, exercise_kind); myVals.put(TableExerciseCols.EXERCISE_REVIEWED, review); myVals.put(TableExerciseCols.EXERCISE_RATING, exercise_rtng);

			myDB.insert("exercise_table", null, myVals);
			myDB.setTransactionSuccessful(); myDB.endTransaction();
		}catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * EXERCISE_KIND comes before review in this signature, while AddTempExerciseTable takes review
	 * first. Callers have to keep the order apart.
	 */
	public void UpdateTempExerciseTable(Activity activity, int autoIncrementId, int exerciseId, String exercise_title, String exercise_description, String exercise_date, String createdDate, String updatedDate, String exercise_kind, String review, int userId, int exercise_rtng){
		try {
			myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
			myVals.put(TableExerciseCols.EXERCISE_USER_ID, userId); myVals.put(TableExerciseCols.EXERCISE_ID, exerciseId); myVals.put(TableExerciseCols.EXERCISE_TITLE, exercise_title); myVals.put(TableExerciseCols.EXERCISE_DESCRIPTION, exercise_description); myVals.put(TableExerciseCols.EXERCISE_DATE, exercise_date);
			// Neither EXERCISE_CREATED_AT nor EXERCISE_RATING is set here, so both keep their
			// stored values. The exercise_rtng and createdDate parameters are ignored.
			myVals.put(TableExerciseCols.EXERCISE_UPDATED_AT, updatedDate); myVals.put(TableExerciseCols.EXERCISE_KIND, exercise_kind); myVals.put(TableExerciseCols.EXERCISE_REVIEWED, review); 
			
			if(autoIncrementId != -1) {
				myDB.update("exercise_table", myVals, "id=?", new String[] {String.valueOf(autoIncrementId)});//update id from id = autoIncrementId
			}
			else {
				myDB.update("exercise_table", myVals, TableExerciseCols.EXERCISE_ID+"=?", new String[] {String.valueOf(exerciseId)});//update id from exerciseId = exerciseId
			}
			myDB.setTransactionSuccessful(); myDB.endTransaction();
		}catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Matches the EXERCISE_ID column, so every local row with that exercise id is removed, not one
	 * local row.
	 */
	public void deleteTempExercisesData(int id) {
		try { 
			db.execSQL("delete from exercise_table where " + TableExerciseCols.EXERCISE_ID + " = ?", new Object[] {id}); 
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public void deleteTempExerciseDataUsingAutoId(int id) {
		try { 
			db.execSQL("delete from exercise_table where id = ?", new String[] {String.valueOf(id)}); 
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Rows whose EXERCISE_ID is 0 or NULL are kept, as in deleteAllTempMealData.
	 */
	public void deleteAllTempExercisesData(){
		try { 
			db.execSQL("delete from exercise_table where " + TableExerciseCols.EXERCISE_ID + " != 0"); 
    	}catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Same rule as getOneDateTempMealData: rows whose user id is 0 are added only when
	 * PreferenceData holds a user id, and the date is compared on its yyyy-MM-dd part.
	 */
	public Cursor getOneDateExerciseData(int userId, String date){
    	Cursor cursor = null;
    	try {
    		if(PreferenceData.getUserId(context)!=0){
    			cursor = db.query("exercise_table", ALL_COLUMNS, "(" + TableExerciseCols.EXERCISE_USER_ID + " = ? or " + TableExerciseCols.EXERCISE_USER_ID + " = 0) and strftime('%Y-%m-%d',"+ TableExerciseCols.EXERCISE_DATE +") = strftime('%Y-%m-%d', ? )", new String[] { String.valueOf(userId),date }, null, null, TableExerciseCols.EXERCISE_DATE + " desc");
    		}
    		else {
    			cursor = db.query("exercise_table", ALL_COLUMNS, TableExerciseCols.EXERCISE_USER_ID + " = ?"+ " and strftime('%Y-%m-%d'," + TableExerciseCols.EXERCISE_DATE + ") = strftime('%Y-%m-%d', ? )", new String[] { String.valueOf(userId), date }, null, null, TableExerciseCols.EXERCISE_DATE + " desc");
    		}
        }catch (Exception e) { e.printStackTrace(); }
    	return cursor;            
    }
	
	/**
	 * Inserts one comment row with no duplicate check. Run isCommentAvailable first if the same
	 * COMMENTS_ID must not appear twice.
	 */
	public void AddTempCommentsTable(Activity activity, String ex_repId, boolean ex_readByUser, String ex_created_at, String ex_commentableType, String ex_updt_at, int ex_commentableId, boolean ex_needsFollowup, int ex_id, String ex_content, String ex_TargetDate, int ex_authorId, String ex_ques_url) { 
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		// The read flag is converted to 1 or 0 here so that getExpertMessageStatusReadorUnread
    		// can parse the stored value with Integer.parseInt.
    		myVals.put(TableCommentsCols.COMMENTS_REPLY_TO_ID, ex_repId); myVals.put(TableCommentsCols.COMMENTS_READ_BY_USER, ex_readByUser ? 1 : 0); myVals.put(TableCommentsCols.COMMENTS_CREATED_AT, ex_created_at); myVals.put(TableCommentsCols.COMMENTS_COMMENTABLE_TYPE, ex_commentableType); myVals.put(TableCommentsCols.COMMENTS_UPDATED_AT, ex_updt_at); myVals.put(TableCommentsCols.COMMENTS_COMMENTABLE_ID, ex_commentableId);
    		// COMMENTS_NEEDS_FOLLOWUP is put as a Boolean, unlike the read flag, which is put as
    		// an explicit int.
    		myVals.put(TableCommentsCols.COMMENTS_NEEDS_FOLLOWUP, ex_needsFollowup); myVals.put(TableCommentsCols.COMMENTS_ID, ex_id); myVals.put(TableCommentsCols.COMMENTS_CONTENT, ex_content); myVals.put(TableCommentsCols.COMMENTS_TARGET_DATE, ex_TargetDate); myVals.put(TableCommentsCols.COMMENTS_AUTHOR_ID, ex_authorId); myVals.put(TableCommentsCols.COMMENTS_IMG_URL, ex_ques_url);
    		
    		myDB.insert("comment_table", null, myVals); myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }	       
    }
	
	/**
	 * Writes every column, including created_at and author id, unlike the meal and exercise
	 * updates, which leave the creation time alone.
	 */
	public void UpdateTempCommentsTable(Activity activity, int autoIncrementId, String ex_repId, boolean ex_readByUser, String ex_created_at, String ex_commentableType, String ex_updt_at, int ex_commentableId, boolean ex_needsFollowup, int ex_id, String ex_content, String ex_TargetDate, int ex_authorId, String ex_ques_url) { 
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put(TableCommentsCols.COMMENTS_REPLY_TO_ID, ex_repId); myVals.put(TableCommentsCols.COMMENTS_READ_BY_USER, ex_readByUser ? 1 : 0); myVals.put(TableCommentsCols.COMMENTS_CREATED_AT, ex_created_at); myVals.put(TableCommentsCols.COMMENTS_COMMENTABLE_TYPE, ex_commentableType); myVals.put(TableCommentsCols.COMMENTS_UPDATED_AT, ex_updt_at); myVals.put(TableCommentsCols.COMMENTS_COMMENTABLE_ID, ex_commentableId);
    		myVals.put(TableCommentsCols.COMMENTS_NEEDS_FOLLOWUP, ex_needsFollowup); myVals.put(TableCommentsCols.COMMENTS_ID, ex_id); myVals.put(TableCommentsCols.COMMENTS_CONTENT, ex_content); myVals.put(TableCommentsCols.COMMENTS_TARGET_DATE, ex_TargetDate); myVals.put(TableCommentsCols.COMMENTS_AUTHOR_ID, ex_authorId); myVals.put(TableCommentsCols.COMMENTS_IMG_URL, ex_ques_url);
    		
    		// A local id picks one row. With -1, every row whose COMMENTS_ID equals ex_id is
    		// rewritten.
    		if(autoIncrementId != -1) {
    			myDB.update("comment_table", myVals, "id=?", new String[] {String.valueOf(autoIncrementId)});//update id from id = autoIncrementId
			}
			else {
				myDB.update("comment_table", myVals, TableCommentsCols.COMMENTS_ID+"=?", new String[] {String.valueOf(ex_id)});//update id from ex_ID = ex_ID
			}
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }	       
    }
	
	/**
	 * Always sets the read flag to 1, keyed by the local autoincrement id. No call here clears it
	 * back to 0.
	 */
	public void updateExpertMessageStatusReadorUnread(int id) {
		try {
			db.execSQL("update comment_table set " + TableCommentsCols.COMMENTS_READ_BY_USER + " = 1 where id = ?;", new String[] {String.valueOf(id)});
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Returns the stored read flag for a local comment id: 1 once marked read, 0 when unread. It
	 * also returns 0 when the row is missing or the value cannot be parsed, since the exception is
	 * caught and number keeps its 0.
	 */
	public int getExpertMessageStatusReadorUnread(int id) {
		int number = 0;
		Cursor c = null;
		try {
	        c = getSqliteDatabase().rawQuery("select " + TableCommentsCols.COMMENTS_READ_BY_USER + " from comment_table where id = ?", new String[] {String.valueOf(id)});
			if(c != null && c.getCount() != 0) {
				c.moveToFirst();
				// A NULL read flag makes getString return null and parseInt throw. The catch block
				// then closes the cursor and the method returns 0.
				number = Integer.parseInt(c.getString(c.getColumnIndex(TableCommentsCols.COMMENTS_READ_BY_USER)));
			}
			c.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
			if(c != null) {
				c.close();
			}
		}
	    return number;
	}
	
	/**
	 * Despite its name, the id is matched against COMMENTS_COMMENTABLE_ID, so every comment
	 * attached to that item is deleted.
	 */
	public void deleteTempCommentsData(int id) { 
		try { 
			db.execSQL("delete from comment_table where " + TableCommentsCols.COMMENTS_COMMENTABLE_ID + " = ?", new Object[] {id}); 
    	}catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Empties comment_table with no filter, unlike the meal, exercise, sleep, weight and step
	 * clear helpers, which keep rows whose id is 0.
	 */
	public void deleteAllTempCommentsData() {
    	try { 
    		db.execSQL("delete from comment_table"); 
    	}catch (Exception e) { e.printStackTrace(); }
    }
	
	/**
	 * Comments for one commentable id, newest first by created_at. Reads db directly, so the
	 * handle must be opened first.
	 */
	public Cursor getCommentDataByCommentableId(int idHavingComment) {
		Cursor cursor = null;
        try { 
	        cursor = db.query("comment_table", ALL_COLUMNS, TableCommentsCols.COMMENTS_COMMENTABLE_ID + "=?", new String[] {String.valueOf(idHavingComment)}, null, null, TableCommentsCols.COMMENTS_CREATED_AT + " desc");
        } catch (Exception e) { e.printStackTrace(); }
        return cursor;
	}
	
	/**
	 * Filters on the comment type and uses the stored PreferenceData user id as the commentable
	 * id, so it ignores any other user.
	 */
	public Cursor getExpertCommentsByType(String commentType) {
		Cursor cursor = null;
		try {
			int userId = PreferenceData.getUserId(context);
			// userId is an int from PreferenceData and is concatenated into the SQL text; only the
			// type string goes through a bound argument.
			cursor = getSqliteDatabase().rawQuery("select * from comment_table where " + TableCommentsCols.COMMENTS_COMMENTABLE_TYPE + " = ?" + " and " + TableCommentsCols.COMMENTS_COMMENTABLE_ID + " = " + userId + " order by " + TableCommentsCols.COMMENTS_CREATED_AT + " desc", new String[] {String.valueOf(commentType)});
		} catch (Exception e) { e.printStackTrace(); }
		return cursor;
	}
	
	/**
	 * The type is fixed to 'User'. Filters by author id and sorts newest first.
	 */
	public Cursor getAllExpertCommentsOfAuthorId(int authorId) {
		Cursor cursor = null;
		try {
			cursor = getSqliteDatabase().rawQuery("select * from comment_table where " + TableCommentsCols.COMMENTS_COMMENTABLE_TYPE + "= \'User\'" + " and " + TableCommentsCols.COMMENTS_AUTHOR_ID + " = " + authorId + " order by " + TableCommentsCols.COMMENTS_CREATED_AT + " desc", null);
		} catch (Exception e) { e.printStackTrace(); }
		return cursor;
	}
	
	/**
	 * The same 'User' type filter as above, but matched on the server-side COMMENTS_ID rather than
	 * the author.
	 */
	public Cursor getAllExpertCommentsOfCmtId(int cmtId) {
		Cursor cursor = null;
		try {
			cursor = getSqliteDatabase().rawQuery("select * from comment_table where " + TableCommentsCols.COMMENTS_COMMENTABLE_TYPE + "= \'User\'" + " and " + TableCommentsCols.COMMENTS_ID + " = " + cmtId + " order by " + TableCommentsCols.COMMENTS_CREATED_AT + " desc", null);
		} catch (Exception e) { e.printStackTrace(); }
		return cursor;
	}
	
	/**
	 * Like getAllExpertCommentsOfAuthorId, except the commentable type is bound from the type
	 * argument instead of being fixed to 'User'.
	 */
	public Cursor getNotesOfAuthorId(int authorId, String type) {
		Cursor cursor = null;
		try {
			cursor = getSqliteDatabase().rawQuery("select * from comment_table where " + TableCommentsCols.COMMENTS_COMMENTABLE_TYPE + "= ?" + " and " + TableCommentsCols.COMMENTS_AUTHOR_ID + " = " + authorId + " order by " + TableCommentsCols.COMMENTS_CREATED_AT + " desc", new String[] {String.valueOf(type)});
		} catch (Exception e) { e.printStackTrace(); }
		return cursor;
	}
	
	/**
	 * amount is a double, while the sleep_table column is declared integer. SQLite's type affinity
	 * then stores whole values such as 7.0 as the integer 7 and keeps fractional values as reals.
	 */
	public void AddTempSleepTable(Activity activity, String created_at, String updated_at, double amount, String sp_date, int sp_id, int user_id) {
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put(TableSleepCols.SLEEP_CREATED_AT, created_at); myVals.put(TableSleepCols.SLEEP_UPDATED_AT, updated_at); myVals.put(TableSleepCols.SLEEP_AMOUNT, amount); 
    		myVals.put(TableSleepCols.SLEEP_DATE, sp_date); myVals.put(TableSleepCols.SLEEP_ID, sp_id); myVals.put(TableSleepCols.SLEEP_USER_ID, user_id);    			
    		myDB.insert("sleep_table", null, myVals);
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    }
	
	/**
	 * Keeps rows whose SLEEP_ID is 0 or NULL, just as the other clear helpers do.
	 */
	public void deleteAllTempSleepData() { 
		try { 
    		db.execSQL("delete from sleep_table where " + TableSleepCols.SLEEP_ID + " != 0"); 
    	}catch (Exception e) { e.printStackTrace(); }
	}
    
    /**
     * Overwrites every sleep row whose day matches, and sets its user id to 0. Always returns
     * null.
     */
    public Cursor updateSleepDataOnParticularDate(String compareDate, double sleepAmount, String updatedDate) {
		try {
			// The pattern is wrapped in % on both sides. A full yyyy-MM-dd value matches exactly
			// one day, but a shorter value such as yyyy-MM matches every day of that month.
			db.execSQL("update sleep_table set " + TableSleepCols.SLEEP_AMOUNT + " = ?, " + TableSleepCols.SLEEP_UPDATED_AT + " = ?, " + TableSleepCols.SLEEP_USER_ID + " = 0 where strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") like ?", new Object[] {sleepAmount, updatedDate, "%" + compareDate + "%"});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
    
    /**
     * Updates one row by its local autoincrement id. Always returns null.
     */
    public Cursor updateSleepUserId(int userId, int autoIncrementId) {
		try {
			db.execSQL("update sleep_table set " + TableSleepCols.SLEEP_USER_ID + " = ? where id = ?;", new Object[] {userId, autoIncrementId});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
	
    /**
     * Returns how many sleep rows fall on the given day, using the same wildcard LIKE on the
     * yyyy-MM-dd form as updateSleepDataOnParticularDate, so it counts exactly the rows that
     * update would change.
     */
    public int isSleepOnParticularDateIsInDatabase(String date) {
    	int number = 0;
		Cursor c = null;
    	try {
    		// getSqliteDatabase opens the handle if needed, so this check works even before
    		// OpenDatabase.
    		c = getSqliteDatabase().rawQuery("select " + TableSleepCols.SLEEP_AMOUNT + " from sleep_table where strftime('%Y-%m-%d'," + TableSleepCols.SLEEP_DATE + ") like ?", new String[] {"%" + date + "%"});
    		if(c != null && c.getCount() != 0) {
    			number = c.getCount();
		    }
    		c.close();
    	} catch (Exception e) { 
        	e.printStackTrace(); 
        	if(c != null) {
				c.close();
			}
    	}
    	return number;          		
	}
    
    /**
     * Returns the number of rows carrying this SLEEP_ID, so 0 means absent and a value above 1
     * means duplicates exist.
     */
    public int isSleepAvailable(int sleepId) {
		int number = 0;
		Cursor c = null;
		try {
	        c = getSqliteDatabase().rawQuery("select " + TableSleepCols.SLEEP_AMOUNT + " from sleep_table where " + TableSleepCols.SLEEP_ID + " = ?", new String[] {String.valueOf(sleepId)});
			if(c != null && c.getCount() != 0) {
				number = c.getCount();
			}
			c.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
			if(c != null) {
				c.close();
			}
		}
	    return number;
	}	
    
    /**
     * Inserts with no duplicate check. isWeightAvailable or isWeightOnParticularDateIsInDatabase
     * can be used first to decide between insert and update.
     */
    public void AddTempWeightTable(Activity activity, String created_at, String updated_at, double amount, String source_api, String wt_date, int wt_id, int user_id) {
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put(TableWeightCols.WEIGHT_CREATED_AT, created_at); myVals.put(TableWeightCols.WEIGHT_UPDATED_AT, updated_at); myVals.put(TableWeightCols.WEIGHT_AMOUNT, amount); 
    		myVals.put(TableWeightCols.WEIGHT_SOURCE_API, source_api); myVals.put(TableWeightCols.WEIGHT_DATE, wt_date); myVals.put(TableWeightCols.WEIGHT_ID, wt_id); myVals.put(TableWeightCols.WEIGHT_USER_ID, user_id);    			
    		myDB.insert("weight_table", null, myVals);
    		myDB.setTransactionSuccessful(); myDB.endTransaction();	
    	}catch (Exception e) { e.printStackTrace(); }        	
    }
    
    /**
     * Keeps rows whose WEIGHT_ID is 0 or NULL, just as the other clear helpers do.
     */
    public void deleteAllTempWeightData() { 
		try { 
    		db.execSQL("delete from weight_table where " + TableWeightCols.WEIGHT_ID + " != 0"); 
		} catch (Exception e) { e.printStackTrace(); }
	}
    
    public Cursor updateWeightUserId(int userId, int autoIncrementId) {
		try {
			db.execSQL("update weight_table set " + TableWeightCols.WEIGHT_USER_ID + " = ? where id = ?;", new Object[] {userId, autoIncrementId});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
    
    /**
     * Overwrites the amount and updated time of every weight row on the matching day, and sets its
     * user id to 0. Always returns null.
     */
    public Cursor updateWeightDataOnParticularDate(String compareDate, double weightAmount, String updatedDate) {
		try {
			Log.i("-------------------- Update Database Temp_weight_table", "...");
			// The amount is bound as a string. The column is declared double, so SQLite's numeric
			// affinity converts a value such as "72.5" back to a real when it is stored.
			db.execSQL("update weight_table set " + TableWeightCols.WEIGHT_AMOUNT + " = ?, " + TableWeightCols.WEIGHT_UPDATED_AT + " = ?, " + TableWeightCols.WEIGHT_USER_ID + " = 0 where strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") like ?;" , new Object[] {String.valueOf(weightAmount), updatedDate, "%" + compareDate + "%"});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
    
    /**
     * Counts rows for the day using the same wildcard LIKE as updateWeightDataOnParticularDate, so
     * a nonzero result means that update will touch at least one row.
     */
    public int isWeightOnParticularDateIsInDatabase(String date) {
    	int number = 0;
		Cursor c = null;
    	try {
    		c = getSqliteDatabase().rawQuery("select " + TableWeightCols.WEIGHT_AMOUNT + " from weight_table where strftime('%Y-%m-%d'," + TableWeightCols.WEIGHT_DATE + ") like ?", new String[] {"%" + date + "%"});
	    	if(c != null && c.getCount() != 0) {
				number = c.getCount();
		    }
	    	c.close();
    	} catch (Exception e) { 
        	e.printStackTrace(); 
        	if(c != null) {
				c.close();
			}
    	}
    	return number;          		
	}
    
    /**
     * Counts rows with this WEIGHT_ID: 0 when absent, 1 when present once, more when duplicated.
     */
    public int isWeightAvailable(int weightId) {
    	int number = 0;
		Cursor c = null;
    	try {
    		c = getSqliteDatabase().rawQuery("select " + TableWeightCols.WEIGHT_AMOUNT + " from weight_table where " + TableWeightCols.WEIGHT_ID + " = ?", new String[] {String.valueOf(weightId)}); 
	    	if(c != null && c.getCount() != 0) {
				number = c.getCount();
		    }
	    	c.close();
    	} catch (Exception e) { 
        	e.printStackTrace();
        	if(c != null) {
				c.close();
			}
    	}
    	return number;          		
	}
    
    /**
     * Same pattern as AddTempSleepTable, but amount is an int, matching the integer column.
     */
    public void AddTempStepTable(Activity activity, String created_at, String updated_at, int amount, String st_date, int st_id, int user_id) {
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put(TableStepCols.STEP_CREATED_AT, created_at); myVals.put(TableStepCols.STEP_UPDATED_AT, updated_at); myVals.put(TableStepCols.STEP_AMOUNT, amount); 
    		myVals.put(TableStepCols.STEP_DATE, st_date); myVals.put(TableStepCols.STEP_ID, st_id); myVals.put(TableStepCols.STEP_USER_ID, user_id);    			
    		myDB.insert("step_table", null, myVals);
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Keeps rows whose STEP_ID is 0 or NULL, just as the other clear helpers do.
     */
    public void deleteAllTempStepData() {
		try { 
    		db.execSQL("delete from step_table where " + TableStepCols.STEP_ID + " != 0"); 
		} catch (Exception e) { e.printStackTrace(); }
	}
    
    /**
     * Clears trackmeal_table completely, with no id filter.
     */
    public void deleteAllTrackMealData() {
		try {
			db.execSQL("delete from trackmeal_table");
		} catch (Exception e) { e.printStackTrace(); }
	}
    
    /**
     * delete with a null where clause removes every row, the same effect as the unfiltered execSQL
     * delete above.
     */
    public void deleteAllTrackVarData() {
    	try {
    		db.delete("trackvar_table", null, null);
		} catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Updates one step row by its local autoincrement id. Always returns null.
     */
    public Cursor updateStepUserId(int userId, int autoIncrementId) {
		try {
			db.execSQL("update step_table set " + TableStepCols.STEP_USER_ID + " = ? where id = ?;", new Object[] {userId, autoIncrementId});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
	
    /**
     * Overwrites the amount and updated time of every step row on the matching day and sets its
     * user id to 0, with the same wildcard date matching as the sleep and weight versions.
     */
    public Cursor updateStepDataOnParticularDate(String compareDate, int stepsAmount, String updatedDate) {
		try {
			db.execSQL("update step_table set " + TableStepCols.STEP_AMOUNT + " = ?, " + TableStepCols.STEP_UPDATED_AT + " = ?, " + TableStepCols.STEP_USER_ID + " = 0 where strftime('%Y-%m-%d'," + TableStepCols.STEP_DATE + ") like ?;", new Object[] {stepsAmount, updatedDate, "%" + compareDate + "%"});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
    
    /**
     * Counts step rows on the given day with the same LIKE pattern as
     * updateStepDataOnParticularDate.
     */
    public int isStepsOnParticularDateIsInDatabase(String date) {
    	int number = 0;
		Cursor c = null;
    	try {
    		c = getSqliteDatabase().rawQuery("select " + TableStepCols.STEP_AMOUNT + " from step_table where strftime('%Y-%m-%d'," + TableStepCols.STEP_DATE + ") like ?", new String[] {"%" + date + "%"});
    		if(c != null && c.getCount() != 0) {
    			number = c.getCount();
		    }
    		c.close();
    	} catch (Exception e) { 
        	e.printStackTrace(); 
        	if(c != null) {
				c.close();
			}
    	}
    	return number;          		
	}
    
    /**
     * Counts rows with this STEP_ID: 0 when absent, more than 1 when duplicated.
     */
    public int isStepAvailable(int stepId) {
		int number = 0;
		Cursor c = null;
		try {
	        c = getSqliteDatabase().rawQuery("select " + TableStepCols.STEP_AMOUNT + " from step_table where " + TableStepCols.STEP_ID + " = ?", new String[] {String.valueOf(stepId)}); 
			if(c != null && c.getCount() != 0) {
				number = c.getCount();
			}
			c.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
			if(c != null) {
				c.close();
			}
		}
	    return number;
	}
    
    /**
     * Returns the distinct meal dates, latest first. Without a stored user id, only
     * rows whose MEAL_ID is 0 are listed.
     */
    public Cursor getOneDayMealData(int userId) {
    	Cursor cursor = null;
    	try {
    		if(PreferenceData.getUserId(context)!=0){
    			// DISTINCT applies to the whole stored date string, so two meals on the same day
    			// with different time parts give two rows.
    			cursor = getSqliteDatabase().rawQuery("select distinct " + TableMealCols.MEAL_DATE + " from meal_table where " + TableMealCols.MEAL_USER_ID + " = ? or " + TableMealCols.MEAL_USER_ID + " = 0 order by " + TableMealCols.MEAL_DATE + " desc", new String[] { String.valueOf(userId) });
    		}
    		else {
    			cursor = getSqliteDatabase().rawQuery("select distinct " + TableMealCols.MEAL_DATE + " from meal_table where " + TableMealCols.MEAL_USER_ID + " = ? "+" and "+TableMealCols.MEAL_ID+" = 0 order by " + TableMealCols.MEAL_DATE + " desc", new String[] { String.valueOf(userId) });	
    		}
        }catch (Exception e) { e.printStackTrace(); }
    	return cursor;            
    }
    
    /**
     * Mirrors getOneDayMealData: with a stored user id it also includes rows whose user id is 0;
     * without one it keeps only rows whose EXERCISE_ID is 0.
     */
    public Cursor getOneDayExerciseData(int userId){
    	Cursor cursor = null;
    	try {
    		if(PreferenceData.getUserId(context)!=0){
    			cursor = getSqliteDatabase().rawQuery("select distinct " + TableExerciseCols.EXERCISE_DATE + " from exercise_table where " + TableExerciseCols.EXERCISE_USER_ID + " = ? or " + TableExerciseCols.EXERCISE_USER_ID + " = 0 " + " order by " + TableExerciseCols.EXERCISE_DATE + " desc", new String[] { String.valueOf(userId) });
    		}
    		else {
    			cursor = getSqliteDatabase().rawQuery("select distinct " + TableExerciseCols.EXERCISE_DATE + " from exercise_table where " + TableExerciseCols.EXERCISE_USER_ID + " = ? "+" and "+TableExerciseCols.EXERCISE_ID+" = 0 order by " + TableExerciseCols.EXERCISE_DATE + " desc", new String[] { String.valueOf(userId) });
    		}
    	}catch (Exception e) { e.printStackTrace(); }
    	return cursor;            
    }
    
    /**
     * user_id is the primary key, so inserting an id that already exists fails and insert returns
     * -1 without throwing. Existing users have to go through UpdateUserTable.
     */
    public void AddUserTable(Activity activity,int userId,String firstName,String lastName,String Email,int Age,String Weight,String Height,String birthDate,
    		int activityProfile,String photoUrl,int measureFormat,String gender,double tgt_wt,double tgt_sl,int tgt_st){
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put("user_id", userId); myVals.put("first_name", firstName); myVals.put("last_name", lastName); myVals.put("email", Email);
    		myVals.put("age", Age); myVals.put("weight", Weight); myVals.put("height", Height);
    		myVals.put("date_of_birth", birthDate); myVals.put("activity_profile", activityProfile); myVals.put("photo_url", photoUrl);
    		myVals.put("measurement_format", measureFormat); myVals.put("user_gender", gender);
    		myVals.put("tgt_weight", tgt_wt); myVals.put("tgt_sleep", tgt_sl); myVals.put("tgt_step", tgt_st);
    		// The insert's return value is dropped, so the caller cannot tell whether the row was
    		// added.
    		myDB.insert(TABLE_USER, null, myVals);
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Rewrites every profile and target column for the given user_id. If no row exists, update
     * changes nothing and no row is created.
     */
    public void UpdateUserTable(Activity activity,int userId,String firstName,String lastName,String Email,int Age,String Weight,String Height,String birthDate,
    		int activityProfile,String photoUrl,int measureFormat,String gender,double tgt_wt,double tgt_sleep,int tgt_step){
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put("first_name", firstName); myVals.put("last_name", lastName); myVals.put("email", Email); myVals.put("age", Age);
    		myVals.put("weight", Weight); myVals.put("height", Height); myVals.put("date_of_birth", birthDate);
    		myVals.put("activity_profile", activityProfile); myVals.put("photo_url", photoUrl); myVals.put("measurement_format", measureFormat); myVals.put("user_gender", gender);
    		myVals.put("tgt_weight", tgt_wt); myVals.put("tgt_sleep", tgt_sleep); myVals.put("tgt_step", tgt_step);
    		myDB.update(TABLE_USER, myVals, "user_id=?" , new String[] {String.valueOf(userId)});
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Updates only the profile fields. Weight, photo, measurement format and the targets keep
     * their stored values. Height arrives as an int and goes into a text column.
     */
    public void UpdateProfileTable(Activity activity,int userId,String firstName,String lastName,String Email,int Height,int activityProfile,String birthDate,String gender){
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put("first_name", firstName); myVals.put("last_name", lastName);
    		myVals.put("email", Email); myVals.put("height", Height); myVals.put("date_of_birth", birthDate);
    		myVals.put("activity_profile", activityProfile); myVals.put("user_gender", gender);
    		myDB.update(TABLE_USER, myVals, "user_id=?" , new String[] {String.valueOf(userId)});
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Returns 1 when the user row exists and 0 otherwise, because user_id is the primary key.
     */
    public int isUserAvailable(int userId) {
    	int number = 0;
		Cursor c = null;
    	try {
            c = getSqliteDatabase().rawQuery("select user_id from " + TABLE_USER + " where user_id = ?", new String[] {String.valueOf(userId)});
            if(c != null && c.getCount() != 0) {
            	number = c.getCount();
            }
            c.close();
    	} catch (Exception e) { 
        	e.printStackTrace();
        	if(c != null) {
				c.close();
			}
    	}
    	return number;    		
	}
    
    /**
     * Reads db directly, so the handle must be opened first. The returned Cursor holds every user
     * column and at most one row.
     */
    public Cursor getUserDetails(int userId){
    	Cursor cursor = null;
    	try {
    		cursor = db.query(TABLE_USER, ALL_COLUMNS, "user_id = ?", new String[] { String.valueOf(userId) }, null, null, null);
    	}catch (Exception e) { e.printStackTrace(); }
    	return cursor;            
    }
    
    /**
     * Like AddUserTable, a duplicate expert_id makes insert fail quietly, so existing experts must
     * go through UpdateExpertTable.
     */
    public void AddExpertTable(Activity activity,int expertId,String firstName,String lastName,String Email,String photoUrl,int userId){
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put("expert_id", expertId); myVals.put("first_name", firstName);
    		myVals.put("last_name", lastName); myVals.put("email", Email);
    		myVals.put("photo_url", photoUrl); myVals.put("user_id", userId);
    		myDB.insert(TABLE_EXPERT, null, myVals);
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Matched on expert_id. userId is written into the row, so this also moves the expert to
     * another user.
     */
    public void UpdateExpertTable(Activity activity,int expertId,String firstName,String lastName,String Email,String photoUrl,int userId){
    	try {
    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();
    		myVals.put("first_name", firstName); myVals.put("last_name", lastName);
    		myVals.put("email", Email); myVals.put("photo_url", photoUrl);
    		myVals.put("user_id", userId);
    		myDB.update(TABLE_EXPERT, myVals, "expert_id=?" , new String[] {String.valueOf(expertId)});
    		myDB.setTransactionSuccessful(); myDB.endTransaction();
    	}catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Returns 1 when the expert_id exists and 0 otherwise, since expert_id is the primary key.
     */
    public int isExpertAvailable(int expertId) {
    	int number = 0;
		Cursor c = null;
    	try {
            c = getSqliteDatabase().rawQuery("select expert_id from " + TABLE_EXPERT + " where expert_id = ?", new String[] {String.valueOf(expertId)});
            if(c != null && c.getCount() != 0) {
            	number = c.getCount();
            }
            c.close();
    	} catch (Exception e) { 
        	e.printStackTrace();
        	if(c != null) {
				c.close();
			}
    	}
    	return number;    		
	}
    
    /**
     * Looks experts up by the user_id column, not by expert_id, so a user linked to several
     * experts gets several rows.
     */
    public Cursor getExpertDetails(int userId){
    	Cursor cursor = null;
    	try {
    		cursor = db.query(TABLE_EXPERT, ALL_COLUMNS, "user_id = ?", new String[] { String.valueOf(userId) }, null, null, null);
    	}catch (Exception e) { e.printStackTrace(); }
    	return cursor;            
    }
   
    /**
     * Empties expert_table. deleteAllthePreviousDataFromDatabase does not call this, so experts
     * survive that clear.
     */
    public void deleteAllExpertsData() {
    	try { 
    		db.execSQL("delete from " + TABLE_EXPERT); 
    	}catch (Exception e) { e.printStackTrace(); }
    }

    /*************** Returns the local row id of the meal, or -1 if not found ***************/
    
    public int isMealAvailable(int mealId) {
		// Starts at -1 so a missing meal is told apart from a real local id.
		int number = -1;
		Cursor c = null;
		try {
	        // No ORDER BY, so when several local rows share a MEAL_ID, the id returned is
	        // whichever row SQLite reads first.
	        c = getSqliteDatabase().rawQuery("select id from meal_table where " + TableMealCols.MEAL_ID + " = ?", new String[] {String.valueOf(mealId)});
			if(c != null && c.getCount() != 0) {
				if(c.moveToFirst())
				number = c.getInt(c.getColumnIndex("id"));
			}
			c.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
			if(c != null) {
				c.close();
			}
		}
	    return number;
	}
    
    /**
     * Returns the number of exercise rows carrying this EXERCISE_ID, so 0 means not stored.
     */
    public int isExerciseAvailable(int exerciseId) {
        // OpenDatabase returns this, so the local db is this same instance and shadows the db
        // field inside this method.
        Database db = OpenDatabase();
        // Refreshes this instance's handle from the helper before running the query.
        this.db = db.getSqliteDatabase();
        int number = 0;
        Cursor c = null;
        try {
            c = getSqliteDatabase().rawQuery("select " + TableExerciseCols.EXERCISE_ID + " from exercise_table where " + TableExerciseCols.EXERCISE_ID + " = ?", new String[] {String.valueOf(exerciseId)});
            if(c != null && c.getCount() != 0) {
                number = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDatabase has an empty body, so the finally block only closes the cursor and
            // leaves the connection open.
            if(c != null)
                c.close();
            if(db != null)
                db.closeDatabase();
        }
        return number;
    }
    
    /**
     * Counts rows with this server-side COMMENTS_ID, so 0 means the comment has not been stored.
     */
    public int isCommentAvailable(int commentId) {
		int number = 0;
		Cursor c = null;
		try {
            c = getSqliteDatabase().rawQuery("select " + TableCommentsCols.COMMENTS_ID + " from comment_table where " + TableCommentsCols.COMMENTS_ID + " = ?", new String[] {String.valueOf(commentId)});
            if(c != null && c.getCount() != 0) {
                number = c.getCount();
            }
            c.close();
		} catch (Exception e) {
			e.printStackTrace();
			if(c != null) {
				c.close();
			}
		}
	    return number;
	}
    
    /**
     * Returns six strings for one local meal row: date, big image path, title, description,
     * MEAL_ID and rating, in that index order. All six stay null when no row has this local id.
     */
    public String[] getEditMeal(int autoIncId){
        // Callers read this by index, so changing the order of the assignments below changes what
        // they see.
        String[] arrEdtMeal = new String[6];
        Cursor c = null;
        try {
            c = getSqliteDatabase().rawQuery("select * from meal_table where id = ?", new String[] {String.valueOf(autoIncId)});
            if(c != null && c.getCount()>0) {
                c.moveToFirst();
                arrEdtMeal[0] = c.getString(c.getColumnIndex(TableMealCols.MEAL_DATE));
                arrEdtMeal[1] = c.getString(c.getColumnIndex(TableMealCols.MEAL_BIG_IMAGE_PATH));
                arrEdtMeal[2] = c.getString(c.getColumnIndex(TableMealCols.MEAL_TITLE));
                arrEdtMeal[3] = c.getString(c.getColumnIndex(TableMealCols.MEAL_DESCRIPTION));
                arrEdtMeal[4] = c.getString(c.getColumnIndex(TableMealCols.MEAL_ID));                                  
                arrEdtMeal[5] = c.getString(c.getColumnIndex(TableMealCols.MEAL_RATING));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            if(c != null) {
                c.close();
            }
        }
        return arrEdtMeal;
    }
   
    /**
     * Same filter as getCommentDataByCommentableId, but unsorted, and it opens the handle itself
     * through getSqliteDatabase.
     */
    public Cursor getSpecificTempCommentsData(int cmtblId) { //returns comments by commentable id
		Cursor cursor = null;
		try { 
	        cursor = getSqliteDatabase().rawQuery("select * from comment_table where " + TableCommentsCols.COMMENTS_COMMENTABLE_ID + " = ?", new String[] {String.valueOf(cmtblId)});
		}catch (Exception e) { e.printStackTrace(); }
	    return cursor;
	}
    
    /**
     * Returns date, kind, title, description, EXERCISE_ID and rating for one local exercise row,
     * by index. Index 1 holds the kind, where getEditMeal puts the image path.
     */
    public String[] getEditExercise(int autoIncId) {
		String[] arrEdtExer = new String[6];
        
        Cursor c = null;
        try {
            c = getSqliteDatabase().rawQuery("select * from exercise_table where id = ?", new String[] {String.valueOf(autoIncId)});
            if(c != null && c.getCount()>0) {
                c.moveToFirst();
                arrEdtExer[0] = c.getString(c.getColumnIndex(TableExerciseCols.EXERCISE_DATE));
                arrEdtExer[1] = c.getString(c.getColumnIndex(TableExerciseCols.EXERCISE_KIND));
                arrEdtExer[2] = c.getString(c.getColumnIndex(TableExerciseCols.EXERCISE_TITLE));
                arrEdtExer[3] = c.getString(c.getColumnIndex(TableExerciseCols.EXERCISE_DESCRIPTION));
                arrEdtExer[4] = c.getString(c.getColumnIndex(TableExerciseCols.EXERCISE_ID));                                  
                arrEdtExer[5] = c.getString(c.getColumnIndex(TableExerciseCols.EXERCISE_RATING));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            if(c != null) {
                c.close();
            }
        }
        return arrEdtExer;
    }
    
    /**
     * Moves one local exercise row to the given user id. Always returns null.
     */
    public Cursor updateExerUserId(int userId, int autoIncrementId) {
		try {
			db.execSQL("update exercise_table set " + TableExerciseCols.EXERCISE_USER_ID + " = ? where id = ?;", new Object[] {userId, autoIncrementId});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
    
    /**
     * Writes into the author id column, not a user id column, for one local comment row. Always
     * returns null.
     */
    public Cursor updateCommentUserId(int userId, int autoIncrementId) {
		try {
			db.execSQL("update comment_table set " + TableCommentsCols.COMMENTS_AUTHOR_ID + " = ? where id = ?;", new Object[] {userId, autoIncrementId});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
    
    /**
     * Stores the server-side COMMENTS_ID on a local row, found by its autoincrement id. Always
     * returns null.
     */
    public Cursor updateCommentCmtId(int cmtId, int autoIncrementId) {
		try {
			db.execSQL("update comment_table set " + TableCommentsCols.COMMENTS_ID + " = ? where id = ?;", new Object[] {cmtId, autoIncrementId});
		} catch (Exception e) { e.printStackTrace(); }
		return null;     		
	}
    
    /*******************************
    ******OLDEST DATE IN THE GIVEN TABLE FOR THE USER *************************                 
    **********************************/
    
    public String getOldDate(int userId, String tableName, String tableColumn, String userColumn) {
    	// Starts as an empty string, so callers get "" rather than null when no row matches.
    	String strOldDt = new String();
        Cursor c = null;
        try {
        	// tableName, tableColumn and userColumn are concatenated into the SQL text, so they
        	// must be real table and column names. Ascending order on tableColumn with LIMIT 1
        	// picks the smallest value, which for yyyy-MM-dd text is the earliest date.
        	if(PreferenceData.getUserId(context)!=0)
        		c = getSqliteDatabase().rawQuery("select * from " + tableName + " where " + userColumn + " = ? or " + userColumn + " = 0 order by " + tableColumn + " LIMIT 1", new String[] { String.valueOf(userId) });
        	else
        		c = getSqliteDatabase().rawQuery("select * from " + tableName + " where " + userColumn + " = ? order by " + tableColumn + " LIMIT 1", new String[] { String.valueOf(userId) });
            // A NULL in the chosen column makes getString return null here, overwriting the empty
            // default.
            if(c!= null && c.getCount()>0) {
	           c.moveToFirst();
	           strOldDt = c.getString(c.getColumnIndex(tableColumn));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            if(c != null) {
            	c.close();
            }
        }
        return strOldDt;
	}
	
	/*******************************
   ********GET MEAL IMAGE PATH FOR DELETING FILE********                 
   **********************************/
	
	public String getPathtoDelete(int autoId) {
        // Starts as "" so a missing row gives an empty path instead of null.
        String strFilePath = new String();
        Cursor c = null;
        try {
            // Reads MEAL_IMAGE_PATH only. MEAL_BIG_IMAGE_PATH is not returned, so a caller that
            // deletes files has to fetch that one separately.
            c = getSqliteDatabase().rawQuery("select " + TableMealCols.MEAL_IMAGE_PATH +" from meal_table where id = ?", new String[] {String.valueOf(autoId)});
            if(c != null && c.getCount() > 0) {
                c.moveToFirst();
                strFilePath = c.getString(0);
            }
            c.close();
        } catch (Exception e) { 
        	e.printStackTrace();
            if(c != null) {
            	c.close();
            }
        }
        return strFilePath;
	}
	
	/*******************************
    ************CLEAR ALL LOCAL TRACKING DATA *******************                 
    **********************************/
    
	public void deleteAllthePreviousDataFromDatabase() {
		// Clears the tracking tables in one pass. The user, expert and search tables are left
		// untouched.
		try { 
			// OpenDatabase sets db before the delete helpers run, since they all read db directly.
			OpenDatabase();
			deleteAllTempCommentsData();
			deleteAllTempExercisesData();
			deleteAllTempMealData();
			deleteAllTempSleepData();
			deleteAllTempStepData();
			deleteAllTempWeightData();
			deleteAllTrackMealData();
	   		deleteAllTrackVarData();
	   		closeDatabase();
		}catch (Exception e) { e.printStackTrace(); }
	}
    
    /**
     * Looks a search_table row up by its local autoincrement id and returns at most one row.
     */
    public Cursor getSearchDetails(int localId){
    	Cursor cursor = null;
    	try {
    		cursor = db.query("search_table", ALL_COLUMNS, "id=?",
    				new String[] { String.valueOf(localId) }, null, null, null);
    	}catch (Exception e) { e.printStackTrace(); }
    	return cursor;   
    }
    
    /**
     * Returns {sum, count} of the positive meal ratings for the stored user between the two dates,
     * inclusive. The earlier date must come first: BETWEEN with a later lower bound matches
     * nothing.
     */
    public int[] getPreviousRatingMeal(String endDate,String startDate) {
    	int userId = PreferenceData.getUserId(context);
	    int number[] = new int[2];
	    Cursor c = null;
	    
	    try {       		
    		// sum and count always produce exactly one row. With no matching meals, count is 0 and
    		// sum is NULL.
    		c = getSqliteDatabase().rawQuery("select sum("+TableMealCols.MEAL_RATING+"), count(" + TableMealCols.MEAL_RATING + ") from meal_table where  " + TableMealCols.MEAL_USER_ID + " = " + userId + " and " + TableMealCols.MEAL_RATING + " > 0 and strftime('%Y-%m-%d'," + TableMealCols.MEAL_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?) ", new String[] {String.valueOf(endDate), String.valueOf(startDate)});		            
		    // Because the aggregate always returns one row, this check passes whenever the query
		    // ran.
		    if(c != null && c.getCount() != 0) {
		    	c.moveToFirst();
		    	number[0]=c.getInt(0);
		    	number[1]=c.getInt(1);
		    }
	    	c.close();
	    } catch (Exception e) { 
	    	e.printStackTrace(); 
	    	if(c != null) {
				c.close();
			}
	    }
	    return number;    
	}
	
	/**
	 * Exercise version of getPreviousRatingMeal, returning {sum, count} of ratings above 0 in the
	 * same inclusive range for the stored user.
	 */
	public int[] getPreviousRatingExercise(String endDate,String startDate) {
    	int userId= PreferenceData.getUserId(context);
	    int number[] = new int[2];
	    Cursor c = null;
	    try {
	    		c = getSqliteDatabase().rawQuery("select sum("+TableExerciseCols.EXERCISE_RATING+"), count("+TableExerciseCols.EXERCISE_RATING + ") from exercise_table where  " + TableExerciseCols.EXERCISE_USER_ID + " = " + userId + " and " + TableExerciseCols.EXERCISE_RATING + " > 0 and strftime('%Y-%m-%d'," + TableExerciseCols.EXERCISE_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?) ", new String[] {String.valueOf(endDate), String.valueOf(startDate)});
		    if(c != null && c.getCount() != 0){
		    	c.moveToFirst();
		    	number[0]=c.getInt(0);
		    	number[1]=c.getInt(1);
		    }
	    	c.close();
	    } catch (Exception e) { 
	    	e.printStackTrace(); 
	    	if(c != null) {
				c.close();
			}
	    }
	    return number;    
	}
	
	/**
	 * Unlike getPreviousRatingExercise, there is no rating > 0 filter. count(rating) counts every
	 * row whose rating is not NULL, so zero ratings are included.
	 */
	public int getPrevioustotalExercise(String endDate,String startDate) {
    	int userId = PreferenceData.getUserId(context);
	    int number = 0;
	    Cursor c = null;
	    try {
	    	// Example: three exercises in range rated 0, 4 and NULL give 2 here, while
	    	// getPreviousRatingExercise counts 1.
	    	c = getSqliteDatabase().rawQuery("select count("+TableExerciseCols.EXERCISE_RATING+") from exercise_table where  " + TableExerciseCols.EXERCISE_USER_ID + " = " + userId + " and strftime('%Y-%m-%d'," + TableExerciseCols.EXERCISE_DATE + ") between strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',?) ", new String[] {String.valueOf(endDate), String.valueOf(startDate)});		            
		    if(c != null && c.getCount() != 0) {
		    	c.moveToFirst();
		    	number = c.getInt(0);
		    }
	    	c.close();
	    } catch (Exception e) { 
	    	e.printStackTrace(); 
	    	if(c != null) {
				c.close();
			}
	    }
	    return number;
	}
	
	/*******************************
    ************CREATE TABLE_TRACK_VARIABLE *******************                 
    **********************************/
	
		private static final String CREATE_TRACKVAR_TABLE = "create table if not exists "
				  + "trackvar_table("
				  + "id integer primary key autoincrement,"
				  + TableTrackables.TV_ID + " integer,"
				  + TableTrackables.TV_TITLE + " text," 
				  + TableTrackables.TV_MAX + " text," 
				  + TableTrackables.TV_MIN + " text," 
				  + TableTrackables.TV_STATUS + " text," 
				  + TableTrackables.TV_GOAL_VAL + " text," 
				  + TableTrackables.TV_UNIT + " text," 
				  + TableTrackables.TV_CREATED_AT + " text," 
				  + TableTrackables.TV_UPDATED_AT + " text,"
				  + TableTrackables.TV_BUDGET_GL + " boolean"
				  + ");";
		
		/*******************************
	    ************ALTER THE TABLE BY ADDING COLUMN ********* EXERCISE_EXT_ID *******************                 
	    **********************************/
		
		private static final String ALTER_EXERCISE_TABLE1 = "alter table exercise_table ADD COLUMN "+TableExerciseCols.EXERCISE_EXT_ID+" text;";
		
		/*******************************
	    ************ALTER THE TABLE BY ADDING COLUMN ********* EXERCISE_IMAGE_URL ONLY FOR EXERCISE *******************                 
	    **********************************/
		
		private static final String ALTER_EXERCISE_TABLE2 = "alter table exercise_table ADD COLUMN "+TableExerciseCols.EXERCISE_IMGURL+" text;";
		
		/*******************************
	    ************ALTER THE TABLE BY ADDING COLUMN ********* MEAL_EXT_ID *******************                 
	    **********************************/
		
		private static final String ALTER_MEAL_TABLE1 = "alter table meal_table ADD COLUMN "+TableMealCols.MEAL_EXT_ID+" text;";
		
		/*******************************
	    ************ALTER THE TABLE BY ADDING COLUMN ********* MEAL_SYSTEM_NAME *******************                 
	    **********************************/
		
		private static final String ALTER_MEAL_TABLE2 = "alter table meal_table ADD COLUMN "+TableMealCols.MEAL_SYS_NAME+" text;";
	 
	    /*******************************
	    *********ALTER THE USER TABLE********** FOR GENDER *******************                 
	    **********************************/
	    
		private static final String ALTER_USER_TABLE1 = "alter table " + TABLE_USER + " ADD COLUMN user_gender text;";

		/*******************************
	    ************ALTER THE USER TABLE********** FOR GOAL WEIGHT *******************                 
	    **********************************/
		
		private static final String ALTER_USER_TABLE2 = "alter table " + TABLE_USER +" ADD COLUMN tgt_weight double;";
 
 		/*******************************
 	    ************ALTER THE USER TABLE********** FOR GOAL SLEEP *******************                 
 	    **********************************/
 		
		private static final String ALTER_USER_TABLE3 = "alter table " + TABLE_USER +" ADD COLUMN tgt_sleep double;";
 
		/*******************************
 	    ************ALTER THE USER TABLE********** FOR GOAL STEP *******************                 
 	    **********************************/
		
	   private static final String ALTER_USER_TABLE4 = "alter table " + TABLE_USER +" ADD COLUMN tgt_step integer;";

	   /*******************************
	    ************CREATE TABLE_TRACK_MEAL *******************                 
	    **********************************/
	
		private static final String CREATE_TRACK_MEAL_TABLE = "create table if not exists "
				  + "trackmeal_table("
				  + "id integer primary key autoincrement,"
				  + TableTrackMeal.TM_ID + " integer,"
				  + TableTrackMeal.TM_CREATED_AT + " text," 
				  + TableTrackMeal.TM_MAX + " text," 
				  + TableTrackMeal.TM_MIN + " text," 
				  + TableTrackMeal.TM_MEAL_ID + " text," 
				  + TableTrackMeal.TM_TITLE + " text," 
				  + TableTrackMeal.TM_UPDATED_AT + " text,"
				  + TableTrackMeal.TM_VALUE + " text,"
				  + TableTrackMeal.TM_USER_ID + " integer,"
				  + TableTrackMeal.TMVAR_ID + " integer,"
				  + TableTrackMeal.TMUNIQ_ID + " integer,"
				  + "CHECK (" + TableTrackMeal.TMVAR_ID + ">0)"
				  + ");";
		
		/*******************************
	    ************COUNT ROWS WITH THE TRACK ID ********* IN TABLE_TRACK_VARIABLE *******************                 
	    **********************************/
	    
	    public int isTrackVariableIN(int trackId) {
			int number = 0;
			Cursor c = null;
			try {
		            // Returns how many trackvar_table rows carry this TV_ID, so 0 means the
		            // variable is not stored.
		            c = getSqliteDatabase().rawQuery("select " + TableTrackables.TV_ID + " from trackvar_table where " + TableTrackables.TV_ID + " = ?", new String[] {String.valueOf(trackId)});
		            if(c != null && c.getCount() != 0) {
		              number = c.getCount();
		            }
		            c.close();
			} catch (Exception e) { 
				e.printStackTrace(); 
				if(c != null) {
					c.close();
				}
			}
		    return number;
		}
	    
	    /*******************************
	    ************INSERT TRACK VALUES IN ********* TABLE_TRACK_MEAL *******************                 
	    **********************************/
	    
	    public void AddTrackValues(Activity activity,int trkId, long mealId, int[] trkVrID, String trkCreatedDate, String trkUpdatedDate, int userid, int[] trk_val, boolean[] trk_st){
	    	// trkVrID drives the loop, so trk_val and trk_st must hold at least as many entries as
	    	// trkVrID.
	    	try {
	    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();      
	        		  
				// Every stored row gets the same trkId, meal id and timestamps; only the variable
				// id and value change per entry.
				for(int v = 0;v < trkVrID.length;v++) {
					// Skipping ids of 0 or less keeps the insert within the table's CHECK that the
					// variable id is greater than 0; a row that broke it would make insert fail.
					if(trkVrID[v] > 0) {
						if(trk_st[v]) {
							// myVals is reused across iterations, but every key is put again each
							// time, so no value from an earlier entry survives.
							myVals.put(TableTrackMeal.TM_ID, trkId); myVals.put(TableTrackMeal.TM_USER_ID, userid); myVals.put(TableTrackMeal.TMVAR_ID, trkVrID[v]);
							myVals.put(TableTrackMeal.TM_CREATED_AT, trkCreatedDate); myVals.put(TableTrackMeal.TM_UPDATED_AT, trkUpdatedDate);
							// TM_MEAL_ID and TMUNIQ_ID both get mealId here. UpdateTrackValues
							// later finds rows by TMUNIQ_ID together with the variable id.
							myVals.put(TableTrackMeal.TM_VALUE, trk_val[v]);myVals.put(TableTrackMeal.TM_MEAL_ID, mealId);myVals.put(TableTrackMeal.TMUNIQ_ID, mealId);					 
							
							myDB.insert("trackmeal_table", null, myVals);
						}
					}
				}
				myDB.setTransactionSuccessful(); myDB.endTransaction();
			}catch (Exception e) { e.printStackTrace(); }
	    }
	    
	    /*******************************
	    ************UPDATE OR INSERT TRACK VALUES IN ********* TABLE_TRACK_MEAL *******************                 
	    **********************************/
	    
	    public void UpdateTrackValues(Activity activity, int[] trkId, int localMealId, long mealId, int[] trkVrID, String trkCreatedDate, String trkUpdatedDate, int userid, int[] trk_val, boolean[] trk_st) {
	    	// Upserts one row per enabled variable. It first tries an update keyed by localMealId
	    	// and the variable id, then inserts when nothing matched. trkId is indexed per entry
	    	// here, unlike AddTrackValues.
	    	try {
	    		myDB = db; myVals = new ContentValues(); myDB.beginTransaction();      
	        		  
				for(int v = 0;v < trkVrID.length;v++) {
					if(trkVrID[v] > 0) {
						if(trk_st[v]) {
							int rowaffected;
							// TMUNIQ_ID is not put before the first update, so the update leaves
							// that column as it is. It only enters myVals once an insert has
							// happened.
							myVals.put(TableTrackMeal.TM_ID, trkId[v]); myVals.put(TableTrackMeal.TM_USER_ID, userid); myVals.put(TableTrackMeal.TMVAR_ID, trkVrID[v]); 
							myVals.put(TableTrackMeal.TM_CREATED_AT, trkCreatedDate);myVals.put(TableTrackMeal.TM_UPDATED_AT, trkUpdatedDate); myVals.put(TableTrackMeal.TM_VALUE, trk_val[v]); myVals.put(TableTrackMeal.TM_MEAL_ID, mealId);
							// update returns the number of rows changed. Example: localMealId 5
							// with variable id 3 changes the row whose TMUNIQ_ID is 5 and TMVAR_ID
							// is 3, or returns 0 when no such row exists.
							rowaffected = myDB.update("trackmeal_table", myVals, TableTrackMeal.TMUNIQ_ID+"=? and "+ TableTrackMeal.TMVAR_ID+"=?" , new String[] {String.valueOf(localMealId),String.valueOf(trkVrID[v])});
							// no existing row for this meal and variable, so insert one
							if(rowaffected == 0) {
								// After this put, later iterations also carry TMUNIQ_ID set to
								// localMealId in their updates. That equals the value they match
								// on, so the matched rows are unchanged.
								myVals.put(TableTrackMeal.TMUNIQ_ID,localMealId);myDB.insert("trackmeal_table", null, myVals);
							}
						}
					}
				}
				myDB.setTransactionSuccessful(); myDB.endTransaction();
			}catch (Exception e) { e.printStackTrace(); }
	    }
}
