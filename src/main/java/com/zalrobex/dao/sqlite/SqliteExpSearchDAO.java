/*
 * Stores expert search results in search_table and reads them back as SearchExpJson objects. Each
 * method opens the shared Database wrapper before it uses the SQLiteDatabase. The three fetch
 * methods share getExpertsFromCursor for row mapping; two of them get their cursor from Database
 * helper queries instead of querying directly. save inserts one expert per call inside a
 * transaction, and delete empties the whole table.
 */
package com.zalrobex.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.dao.SearchDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.TableSearchCols;
import com.zalrobex.model.SearchExpJson;

import java.util.Collection;
import java.util.LinkedList;

public class SqliteExpSearchDAO implements SearchDAO{
	
	private Database database;
	/**
	 * Selecting "*" works because getExpertsFromCursor finds every column by name.
	 */
	private static final String ALL_COLUMNS[] = {"*"};
	public SqliteExpSearchDAO(Database database) {
		this.database = database;
	}
	
	/**
	 * Returns every cached row. There is no ORDER BY, so the order follows whatever SQLite
	 * returns. A failure is printed and rethrown after the finally block closes the cursor and the
	 * database.
	 */
	public Collection<SearchExpJson> fetchAllSearchData() throws Exception{
		
		Cursor cursor = null;
		this.database.OpenDatabase();
		SQLiteDatabase db = this.database.getSqliteDatabase();
		Collection<SearchExpJson> experts = new LinkedList<SearchExpJson>();
		
		try {
			try {
				
				cursor= db.query("search_table",ALL_COLUMNS, null, null, null, null,null);
				experts = getExpertsFromCursor(cursor);
				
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
		
		return experts;
	}
	
	/**
	 * The lookup by id is done by Database.getSearchDetails. This method only maps the rows and
	 * manages the open/close lifecycle.
	 */
	public Collection<SearchExpJson> fetchExpertData(int id) throws Exception{
		Cursor cursor = null;
		this.database.OpenDatabase();
		Collection<SearchExpJson> experts = new LinkedList<SearchExpJson>();
		
		try {
			try {
				cursor = this.database.getSearchDetails(id);
				experts = getExpertsFromCursor(cursor);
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
		return experts;
	}
	/**
	 * The query for the author is done by Database.getAllExpertCommentsOfAuthorId, and its rows
	 * are mapped with the same SearchExpJson layout.
	 */
	public Collection<SearchExpJson> fetchCommentsDataByAuthorId(int authorId) throws Exception{
		Cursor cursor = null;
		this.database.OpenDatabase();
		Collection<SearchExpJson> experts = new LinkedList<SearchExpJson>();
		
		try {
			try {
				cursor = this.database.getAllExpertCommentsOfAuthorId(authorId);
				experts = getExpertsFromCursor(cursor);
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
		return experts;
	}
	/**
	 * Copies each row into a SearchExpJson, from the first row to the last; an empty cursor gives
	 * an empty list. Only the description and facebook strings are trimmed. The local "id" column
	 * goes to localId, and the SEARCH_EXP_URL column that save writes is not read here.
	 */
	private LinkedList<SearchExpJson> getExpertsFromCursor(Cursor cursor)
	{
		LinkedList<SearchExpJson> experts = new LinkedList<SearchExpJson>();
		if(cursor.getCount() != 0){
			if(cursor.moveToFirst())
			{
				do
				{
					SearchExpJson c=new SearchExpJson();
					c.setIntro(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_EXP_INTRO)));
					c.setSpeciality(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_SPECIALITY)));
					c.setDegree(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_EDUCATION)));
					c.setCity(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_CITY)));
					c.setEmail(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_EMAIL)));
					c.setDescription(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_EXP_DESC)).trim());
					c.setFacebook(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_FACEBOOK)).trim());
					c.setFname(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_FNAME)));
					c.setSearchId(cursor.getInt(cursor.getColumnIndex(TableSearchCols.SEARCH_ID)));
					c.setSearchImageUrl(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_IMG_URL)));
					c.setLinkedin(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_LINKEDIN)));
					c.setLname(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_LNAME)));
					c.setPhoto(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_PHOTO)));
					c.setState(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_STATE)));	
					c.setTwitter(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_TWITTER)));
					c.setZipcode(cursor.getString(cursor.getColumnIndex(TableSearchCols.SEARCH_ZIPCODE)));
					c.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
					experts.add(c);
				}while (cursor.moveToNext());
			}
		}
		return experts;
	}
	
	/**
	 * Writes one expert as a new row. getSearchImageUrl fills both SEARCH_EXP_URL and
	 * SEARCH_IMG_URL. No existing row is checked, so saving the same expert twice leaves two rows.
	 */
	public void save(SearchExpJson expert){
		this.database.OpenDatabase();
		SQLiteDatabase myDB = null;
		myDB = this.database.getSqliteDatabase();  
		ContentValues myVals = new ContentValues(); 
		myDB.beginTransaction();
		
		myVals.put(TableSearchCols.SEARCH_SPECIALITY, expert.getSpeciality());
		myVals.put(TableSearchCols.SEARCH_EDUCATION, expert.getDegree());
		myVals.put(TableSearchCols.SEARCH_CITY, expert.getCity());
		myVals.put(TableSearchCols.SEARCH_EMAIL, expert.getEmail());
		myVals.put(TableSearchCols.SEARCH_EXP_DESC, expert.getDescription());
		myVals.put(TableSearchCols.SEARCH_EXP_URL, expert.getSearchImageUrl());
		myVals.put(TableSearchCols.SEARCH_FACEBOOK,expert.getFacebook());
		myVals.put(TableSearchCols.SEARCH_FNAME,expert.getFname());
		myVals.put(TableSearchCols.SEARCH_ID,expert.getSearchId());
		myVals.put(TableSearchCols.SEARCH_IMG_URL,expert.getSearchImageUrl());
		myVals.put(TableSearchCols.SEARCH_LINKEDIN,expert.getLinkedin());
		myVals.put(TableSearchCols.SEARCH_LNAME,expert.getLname());
		myVals.put(TableSearchCols.SEARCH_PHOTO,expert.getPhoto());
		myVals.put(TableSearchCols.SEARCH_STATE,expert.getState());
		myVals.put(TableSearchCols.SEARCH_TWITTER,expert.getTwitter());
		myVals.put(TableSearchCols.SEARCH_ZIPCODE,expert.getZipcode());
		myVals.put(TableSearchCols.SEARCH_EXP_INTRO,expert.getIntro());
		myDB.insert("search_table", null, myVals);
		// The transaction commits only because it is marked successful before endTransaction;
		// without that step the insert is rolled back.
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		if (this.database != null)
		this.database.closeDatabase();
	}

	/**
	 * Removes every row of search_table at once, for example before a new set of results is saved.
	 * A failure is printed and not rethrown, so the caller cannot tell whether the table was
	 * cleared.
	 */
	public void delete() {
		this.database.OpenDatabase();
		SQLiteDatabase myDB = this.database.getSqliteDatabase();
		try {
			myDB.execSQL("delete from search_table");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
