/*
 * Shows the results of an expert search whose filters arrive as intent extras from SearchExperts.
 * initControls reads the extras, then startSearchThread shows a progress dialog and runs the
 * server request on a worker thread. On an "ok" reply the worker posts updateLisView to a
 * main-thread handler, which rebuilds the list from what SqliteExpSearchDAO returns. Any other
 * reply sends message 1, which brings up a timeout dialog. The worker then sends message 0, which
 * closes the progress dialog.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteExpSearchDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.MTItemAdapter;
import com.zalrobex.model.SearchExpJson;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.Log;

public class SearchList extends Activity implements OnClickListener {

	private Database db;
	TextView textViewMessage;
	private ListView listMessages = null;
	private Handler messageHandler = null;
	/**
	 * This handler is created while the activity is constructed on the main thread, so Runnables
	 * posted to it from the worker run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private Button imageButtonHome = null;
	private TextView tvSrchlstHdr;
	
	private SendDataToServer sendData = null;
	
	/**
	 * These are the rows for the adapter, rebuilt from scratch on each getAllSearchData call.
	 */
	ArrayList<MyData> searchData;
	MTItemAdapter searchAdapter;
	
	private Collection<SearchExpJson> searchResults;
	
	private Intent intent;
	private String searchkey;
	private String selectedState;
	private String selectedSpeciality;
	private String selectedZipcode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.searchlist);
		
		db = new Database(this);
	
		sendData = new SendDataToServer(this);
		
		initControls();
			
	}
	
	private void initControls() {
		
			textViewMessage = (TextView) findViewById(R.id.textViewMessage);
			textViewMessage.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			
			listMessages = (ListView) findViewById(R.id.listMessages);
			imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
			imageButtonHome.setOnClickListener(this);
					
			
			// The extras are read before startSearchThread so the worker sees the filters. A
			// missing extra leaves its field null.
			intent = getIntent();
			searchkey= intent.getStringExtra("searchkey");
			selectedState=intent.getStringExtra("state");
			selectedSpeciality = intent.getStringExtra("speciality");
			selectedZipcode=intent.getStringExtra("zipcode");
		
		startSearchThread();

		
		tvSrchlstHdr = (TextView) findViewById(R.id.tvSrchlstHdr);
		tvSrchlstHdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);
	}
	
	private void startSearchThread() {
		try
		{
				Utility.showCustomProgressDialog(SearchList.this, getString(R.string.ui_searching));
				Thread worker = new Thread() {
					public void run() {
						try {
							getSearchDataFromServer();
							// This is sent after getSearchDataFromServer returns, whatever the
							// outcome, since that method catches its own exceptions.
							messageHandler.sendEmptyMessage(0);
						} catch (Exception e) {
						}
					}
				};
				
				messageHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							super.handleMessage(msg);
							Utility.dismissCustomProgressDialog();
							// Message 1 comes from a non-ok reply, and message 0 only closes the
							// progress dialog. One run can deliver both, with 1 first, so the
							// timeout dialog opens and the progress dialog is closed once more.
							if (msg.what == 1) {
								CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(SearchList.this, R.style.CustomDialogTheme, 5, getString(R.string.ui_connection_timeout_error));
				    			dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// Started once the handler exists, so the thread never sends to a null one.
				worker.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSearchDataFromServer() {
		try {
			
			// The four filters go to the server in this order: key, state, speciality, zip code.
			String response =sendData.getExpertSearchDataFromTheServer(searchkey, selectedState, selectedSpeciality, selectedZipcode);
					
					// Only the reply "ok", in any letter case, triggers the list refresh.
					if(response.equalsIgnoreCase("ok"))
					{
						handler.post(updateLisView);
					}
					else
					{
						messageHandler.sendEmptyMessage(1);
					}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable updateLisView = new Runnable() {
		@Override
		public void run() {
			try {
				// The old adapter is dropped first, so with zero results the list stays empty
				// instead of showing the previous rows.
				listMessages.setAdapter(null);
				getAllSearchData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void getAllSearchData() {
		
		try
		{
			searchData = new ArrayList<MyData>();
			
			SqliteExpSearchDAO searchDao = new SqliteExpSearchDAO(db);
			searchResults = searchDao.fetchAllSearchData();
			Iterator<SearchExpJson> resultsIterator = searchResults.iterator();
			Log.i("Expert", "Available Experts = " + searchResults.size());
			
			textViewMessage.setVisibility(View.VISIBLE);
			// The count is shown even when it is zero. The adapter below is set only when there
			// are results.
			textViewMessage.setText(searchResults.size()+" "+getString(R.string.ui_found));
						
			String completeAddr="";
			SearchExpJson currentExpert = null;
			// The iterator is advanced by hand alongside the index loop: the first element is
			// taken here and the next at the end of each pass. The number of passes comes from
			// size(), while the data comes from the iterator.
			if (resultsIterator.hasNext()) currentExpert = resultsIterator.next();
			if (searchResults.size() != 0)
			{
				for (int i=0; i< searchResults.size(); i++)
				{
					
					String completeName=currentExpert.getFname()+" "+currentExpert.getLname();
					
					completeAddr="";
					// City, state and zip are each skipped when blank or equal to the text "null".
					// City Austin, state TX and zip 78701 give "Austin, TX 78701"; with only zip
					// 78701 the result is " 78701", with a leading space.
					if(!currentExpert.getCity().equalsIgnoreCase("null") && currentExpert.getCity().trim().length()>0)
					{
						completeAddr=currentExpert.getCity();
					}
					
					if(!currentExpert.getState().equalsIgnoreCase("null") && currentExpert.getState().trim().length()>0)
					{
						if(completeAddr.length()>0)
						{
							completeAddr=completeAddr+", "+currentExpert.getState();
						}
						else
						{
							completeAddr=currentExpert.getState();
						}
					}
					if(!currentExpert.getZipcode().equalsIgnoreCase("null") && currentExpert.getZipcode().trim().length()>0)
					{
						completeAddr=completeAddr+" "+currentExpert.getZipcode();
					}
					
					searchData.add(new MyData(currentExpert.getSearchImageUrl(), completeName,currentExpert.getDegree(), completeAddr,currentExpert.getSpeciality(),9,currentExpert.getLocalId()));
					
					if (resultsIterator.hasNext()) currentExpert = resultsIterator.next();
				}
				// A new adapter is built on each refresh rather than the old one being updated.
				searchAdapter = new MTItemAdapter(SearchList.this, searchData);
				listMessages.setAdapter(searchAdapter);
				searchAdapter.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
	
				case R.id.imageButtonHome:	
					{
						finish();
						break;
					}
					default:
							break;
				}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void goHome() {
		try {
			Intent intent = new Intent(this, Home.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
