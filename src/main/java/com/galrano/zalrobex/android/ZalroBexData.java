/*
 * Fills static lists in Utility from the local Database for screens to read. Each fetch method
 * clears its target first, opens the database, walks the cursor from the first row, converts each
 * stored GMT date to a display pattern, and closes the cursor and database in finally. Exceptions
 * are only printed, so a failure partway leaves the list holding just the rows added before it.
 * The fetch methods share one Database instance and open and close it on every call, so calls
 * should not overlap.
 */
package com.galrano.zalrobex.android;

import android.content.Context;
import android.database.Cursor;

import com.zalrobex.database.Database;
import com.zalrobex.database.TableCommentsCols;
import com.zalrobex.database.TableExerciseCols;
import com.zalrobex.database.TableMealCols;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.util.Calendar;

public class ZalroBexData {
	int intCurYr;
	private Context contex=null;
	private Database db=null;
	/**
	 * newDateStr is overwritten for every row and holds the last converted date once a method
	 * returns.
	 */
	String newDisDateStr=null, newDateStr=null, newOneDtStr=null;
	public ZalroBexData(Context c){
	 contex=c;	
	 db=new Database(contex);
	}
	/** A method for setting current year **/	
	public int setCurrentYear(){
		// Uses the default time zone and locale.
		Calendar calender = Calendar.getInstance();
	    intCurYr = calender.get(Calendar.YEAR);
	    return intCurYr;
	}
	
	/** A method for storing 'unique' comment meal date of particular user to utility **/
	public void getUniqueMealDate(int token_id)
	{
		Cursor commentscursor=null;
		try{
			// Cleared before opening, so a failure to open leaves the list empty rather than
			// stale.
			Utility.tempOneDayMl.clear();
			db.OpenDatabase();
			commentscursor = db.getOneDayMealData(token_id);
			// An empty cursor skips the loop. A null cursor throws inside the try and is caught,
			// which also leaves the list empty.
			if(commentscursor.getCount()!=0 && commentscursor.moveToFirst()){
				do{
					// A null column value makes trim throw, ending the loop with only the earlier
					// rows added.
					String strDate = commentscursor.getString(commentscursor.getColumnIndex(TableMealCols.MEAL_DATE)).trim();
					newDateStr = DateConverter.convert(strDate, ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);	
					// Duplicates are not removed here, so the list gets one entry for each row the
					// query returns.
					Utility.tempOneDayMl.add(newDateStr);
						
				}while(commentscursor.moveToNext());
			
		
			}
		
		}catch(Exception e)
		{e.printStackTrace();}
		finally{
			if(commentscursor!=null)
				commentscursor.close();
			if(db!=null)
				db.closeDatabase();
		}	
	}
	
	/** A method for storing 'unique' comment exercise date of particular user to utility **/ 
	public void getUniqueExerciseDate(int token_id)
	{Cursor commentscursor=null;
		try{
			// Same clear-then-fill order as the meal method, so failures leave the list empty or
			// partly filled.
			Utility.tempOneDayEx.clear();
			db.OpenDatabase();
			commentscursor = db.getOneDayExerciseData(token_id);
			if(commentscursor.getCount()!=0 && commentscursor.moveToFirst()){
			do{
				String strDate = commentscursor.getString(commentscursor.getColumnIndex(TableExerciseCols.EXERCISE_DATE)).trim();
				newDateStr = DateConverter.convert(strDate, ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);			
				// One entry per returned row, in cursor order, without de-duplication.
				Utility.tempOneDayEx.add(newDateStr);
					
			}while(commentscursor.moveToNext());
		
	
		}
	
	}catch(Exception e)
	{e.printStackTrace();}
	finally{
		if(commentscursor!=null)
			commentscursor.close();
		if(db!=null)
			db.closeDatabase();
	}	
}
	
	/** A method for storing particular comments & corresponding comment dates to utility **/
	public void getSpecificMealComt(int id)
	{Cursor commentscursor=null;
	
		try{
			// Utility.clearMVData is called before the database is opened.
			Utility.clearMVData();
			db.OpenDatabase();
			commentscursor=db.getSpecificTempCommentsData(id);
			if(commentscursor.getCount()!=0 && commentscursor.moveToFirst()){
				do{
					
					String content = commentscursor.getString(commentscursor.getColumnIndex(TableCommentsCols.COMMENTS_CONTENT)).trim();
					String createdAt = commentscursor.getString(commentscursor.getColumnIndex(TableCommentsCols.COMMENTS_CREATED_AT)).trim();
					// The date is converted before either add, so a failed conversion skips the
					// whole row. That keeps index i of the content list and the date list on the
					// same comment.
					newDateStr = DateConverter.convert(createdAt, ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_HH_MM);			
					Utility.tempMVComtCntnt.add(content);
					Utility.tempMVComtDt.add(newDateStr);
				
				
				}while(commentscursor.moveToNext());
		
	
			}
	
		}catch(Exception e)
		{e.printStackTrace();}
		finally{
			if(commentscursor!=null)
				commentscursor.close();
			// Closed on every path, including after a caught exception.
			if(db!=null)
				db.closeDatabase();
		}

	}
	
	

}
