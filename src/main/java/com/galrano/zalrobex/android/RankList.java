package com.galrano.zalrobex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.CompetitionDAO;
import com.zalrobex.dao.sqlite.LeaderDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.MTItemAdapter;
import com.zalrobex.model.CompetitionJson;
import com.zalrobex.model.LeaderJson;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.Log;
import org.json.JSONArray;

/**
 * Shows the ranking of one competition and lets the user switch competitions. The competition data
 * lives in static parallel arrays that share one index.
 */
public class RankList extends Activity implements View.OnClickListener{

	private ListView listMessages									= null;
	private Handler messageHandler									= null;
	private final Handler handler = new Handler();
	
	private Database db;
	private TextView tVChlngTtl, tVChlngDt;
	private Button imageButtonHome									= null;
	private ImageView btnRules;
	private TextView tvRnklstHdr;

	private SendDataToServer sendData;

	protected String status;
	private String[] arrcombo;

	private TextView tvRank, tvcompName, tvcompeteStar;
	ImageView imgcompete;
	ImageButton btnchallengeSel;
	ProgressBar progresscomp;
	LinearLayout llYourRank;
	private Imageloader imageLoader;

	private Collection<LeaderJson> leadersCollection				= null;
	private Collection<CompetitionJson> compCollection				= null;
	ArrayList<MyData> compData;
	public static String[] challengeName;	
	public static String[] arrStartDate;
	static String[] arrEndDate;
	public static int[] arrchallegeId;
	public static String[] arrchlngRules;
	MTItemAdapter rankAdapter;	
	ArrayList<MyData> rankData;
	String selUrl = "";
	private String myName;
	private int myRank, myTotStar, mypartId;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.compete_ranklist);			// Setting content view.
		
		db				= new Database(this);						// Init db.
		sendData		= new SendDataToServer(this);				// Init object of SendDataToServer.
		imageLoader 	= new Imageloader(this);					// Init Imageloader
		
		initControls();
		
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		// COMPETEDT holds "start:displayDate:end" and COMPETENM holds "name:id", so index 1 and
		// index 0 pick the shown date and the title.
		if(Utility.COMPETEDT != null){
			arrcombo = Utility.COMPETEDT.split(":");
			tVChlngDt.setText(arrcombo[1]);
			arrcombo = Utility.COMPETENM.split(":");
			tVChlngTtl.setText(arrcombo[0]);
			// The flag is cleared before the reload starts, so each request to refresh gives
			// exactly one leader fetch.
			if(Utility.refreshRanklist){
				Utility.refreshRanklist = false;
				startThreadForLeaderList(Utility.COMPETESELECTED);
			}
		}
		
		super.onResume();
	}

	/*
	 * Initializing all controls.
	 */
	private void initControls() {
		
		tVChlngTtl = (TextView) findViewById(R.id.tvChallengettl);
		tVChlngDt = (TextView) findViewById(R.id.tvChallengedt);
		
		listMessages = (ListView) findViewById(R.id.lstRank);			// ListView for the ranking of the selected competition.
		
		imageButtonHome							= (Button)findViewById(R.id.imageButtonHome);
		imageButtonHome.setOnClickListener(this);

		btnRules								= (ImageView)findViewById(R.id.btnRules);
		btnRules.setOnClickListener(this);

		tvRank				= (TextView)findViewById(R.id.tvRank);
		tvcompName			= (TextView)findViewById(R.id.tvcompName);
		tvcompeteStar		= (TextView)findViewById(R.id.tvcompeteStar);
		
		imgcompete			= (ImageView)findViewById(R.id.imgcompete);
		progresscomp		= (ProgressBar)findViewById(R.id.progresscomp);
		
		getUserProfileData();

		// selUrl stays "" when the profile has no row or no photo, and then the placeholder image
		// is shown.
		if(selUrl !=null && selUrl.trim().length()>0){
			imgcompete.setTag(selUrl);
			imgcompete.setContentDescription("user");
			imageLoader.DisplayImage(selUrl, this, imgcompete, progresscomp);
		} else{
			imgcompete.setTag("");
			imgcompete.setContentDescription("user");
			imgcompete.setImageResource(R.drawable.no_man);
		}
		
		llYourRank				= (LinearLayout) findViewById(R.id.llcompeteYou);		
		llYourRank.setOnClickListener(this);
		// Hidden until the first leader list arrives. updateLisView makes it visible.
		llYourRank.setVisibility(View.INVISIBLE);
		
		btnchallengeSel		= (ImageButton)findViewById(R.id.btnchallengeSel);
		btnchallengeSel.setOnClickListener(this);
		
		// get leader data and challenge list
		startThreadForCompetitionList();
		tvRnklstHdr = (TextView)findViewById(R.id.tvSrchlstHdr);
	}
	
	/*
	 * Getting profile details (profile imageurl) from db.
	 */	
	private void getUserProfileData(){
		Cursor cursor;

		try {
			db.OpenDatabase();

			cursor					= db.getUserDetails(PreferenceData.getUserId(this));

			// If no user row is found, selUrl keeps its current value.
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					selUrl       = cursor.getString(cursor.getColumnIndex("photo_url"));
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.closeDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Joins the start and end dates of one competition. Both are converted from the dash
	 * yyyy-MM-dd format to the MMM dd yyyy format. The separator is " to " when the package name
	 * contains "meallogger" and " - " otherwise. On a ParseException it returns whatever was built
	 * before the failure.
	 */
	public static String getCompDisplayDt(int compNum) {
		 // $Start_Date . ' - '. $End_Date 
		String displayDt = "";
		String strSeparator = " - ";
		if(ConstantVariables.PACKAGE_NAME.contains("meallogger"))
			strSeparator = " to ";

		try {
			displayDt = DateConverter.convert(arrStartDate[compNum], ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD,					
					ConstantVariables.DATE_MMM_DD_YYYY);
			displayDt += strSeparator; 
			displayDt += DateConverter.convert(arrEndDate[compNum], ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD,					
					ConstantVariables.DATE_MMM_DD_YYYY);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return displayDt;
	}
	/*
	 *  Loading the competition list (and the leaders of the first competition) from the server.
	 */
	private void startThreadForCompetitionList() {
		try {
			Utility.showCustomProgressDialog(this,getString(R.string.ui_dialog_loading));	// Showing progress dialog.
			/*
			 *  Thread to load the competitions from the server. 
			 */
			Thread worker = new Thread() { 
				public void run() {
					try {
						getCompetitionList();					// Getting from the server
						
						messageHandler.sendEmptyMessage(0);				// Sending message to messageHandler.
					} catch (Exception e) {
					}
				}
			};
			
			// what 0 only dismisses the progress dialog. 1 means a connection error and 2 means an
			// empty competition list. Any nonzero value shows an OK dialog, and closing that
			// dialog finishes the activity.
			messageHandler = new Handler() {				
				@Override
				public void handleMessage(Message message) {			
					try {
						super.handleMessage(message);
						Utility.dismissCustomProgressDialog();
						String strMessage							= "";
						if (message.what == 1) 
							strMessage			= getString(R.string.ui_connection_timeout_error);
						else if (message.what == 2) 
							strMessage			= "No competitions available";
						if (message.what > 0) {											
							// Custom confirmation dialog with only ok button.
							CustomConfirmOkDialog alertDialog 	= new CustomConfirmOkDialog(RankList.this,R.style.CustomDialogTheme,5,strMessage);
							alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
							alertDialog.show();				// Showing error msg.
							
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

	/*
	 * Getting competitions 
	 */
	private void getCompetitionList() {
		// get current challenge name, dates and load the data for the other 2 controls.
		try {
			String strURL							= null;

			
			// When the URL set is not filled, it is rebuilt from the stored server host before
			// GET_COMPETITION_ALL is read.
			if(Urls.GET_COMPETITION_ALL == null) {
				Log.i("URL NOT SET","RESETTING...");
				String server = PreferenceData.getServerUrl(this);	// get user entered server 
				Urls.WEB_PATH = "http://" + server + "/";
				Urls.updateUrls("https://" + server + "/api/v2/");
			}	

			strURL 				= Urls.GET_COMPETITION_ALL+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(getApplicationContext());
			
			status			= sendData.getCompetitionFromServer(strURL);

			// "[]" has length 2, so an empty list falls through to message 2. Any other response
			// that does not start with "[" is treated as an error.
			if(status.startsWith("[") && status.length() > 2){		// Checking for success string (json array).
				getAllCompetitionData(status);
				//get leaders for the first competition
				getLeaders(arrchallegeId[0]);
			}else{
				if(status.equalsIgnoreCase("[]"))
					messageHandler.sendEmptyMessage(2);		// Sending message 2 to handler to inform blank list.
				else
					messageHandler.sendEmptyMessage(1);		// Sending message 1 to handler to show the error.
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Getting leaders of selected competitionid from server and adding to collection.
	 */
	private void getLeaders(int CompetitionID) {
		try {
			String strURL							= null;

			
			strURL 				= Urls.GET_LEADERS_LIST1 + CompetitionID + 	// get leaders for each CompetitionID
					Urls.GET_LEADERS_LIST2 + "?authentication_token="
					+ PreferenceData.getAuthenticationToken(getApplicationContext());

			status			= sendData.getLeadersFromTheServer(strURL);
			
			// Only the "[" prefix is checked, so an empty leader list still counts as success.
			if(status.startsWith("[")){				// Checking for success string (json array).
				// handler was created on the UI thread, so updateLisView runs there and can touch
				// views. It reads the response from the status field, not from a parameter.
				handler.post(updateLisView);
				messageHandler.sendEmptyMessage(0);				// Sending message 0 to messageHandler to dismiss the progress dialog.
			}else{
				messageHandler.sendEmptyMessage(1);				// Sending message 1 to messageHandler to show network or other error message.
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Adding competition data to compCollection(JSONArray) using CompetitionsDAO and forming arrays of competition name & date for the dropDown 
	 */
	private void getAllCompetitionData(String arrCompeteJson){
		
		try {	
			// Builds five arrays that all follow the collection's iteration order. Position i
			// refers to the same competition in each array, and openPopUp relies on this.
			compData = new ArrayList<MyData>();
			CompetitionDAO competitionDao		= new CompetitionDAO(db);
			JSONArray arrCompete				= new JSONArray(arrCompeteJson);	// Converting response into JSONArray.
			compCollection					= competitionDao.getCompetitionsFromJson(arrCompete);

			compCollection.iterator();


			Log.i("Expert", "Available Competitions = " + compCollection.size());

			CompetitionJson currentCompetition 			= null;			// Current competition 

			Iterator<CompetitionJson> competitionIterator	= compCollection.iterator();
			if(competitionIterator.hasNext())
				currentCompetition = competitionIterator.next();

			if(compCollection.size()!=0) {
				challengeName = new String[compCollection.size()];
				arrStartDate = new String[compCollection.size()];
				arrEndDate = new String[compCollection.size()];
				arrchallegeId = new int[compCollection.size()];
				arrchlngRules = new String[compCollection.size()];
				
				for (int i = 0; i < compCollection.size(); i++) {

					challengeName[i] = currentCompetition.getCmpName();
					arrStartDate[i] = currentCompetition.getCmpStartDt();
					arrEndDate[i] = currentCompetition.getCmpEndDt();
					arrchallegeId[i] = currentCompetition.getCmpId();
					arrchlngRules[i] = currentCompetition.getCmpRules();

					// The first element is read before the loop, so the iterator is advanced only
					// after the current element has been stored.
					if(competitionIterator.hasNext()){
						currentCompetition = competitionIterator.next();
					}
				}
				
				// Every fresh load resets the selection to the first competition and rebuilds the
				// shared strings in the "start:displayDate:end" and "name:id" formats.
				Utility.COMPETESELECTED = 0;
				Utility.COMPETEDT = arrStartDate[Utility.COMPETESELECTED].toString() 
						+ ":" + getCompDisplayDt(Utility.COMPETESELECTED)
						+ ":"
						+ arrEndDate[Utility.COMPETESELECTED].toString();
				Utility.COMPETENM = challengeName[Utility.COMPETESELECTED]+":"+ arrchallegeId[Utility.COMPETESELECTED];
				Utility.COMPETERL = arrchlngRules[Utility.COMPETESELECTED];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/*
	 * Adding leaders data to leadersCollection(JSONArray) using LeadersDAO.
	 */
	private void getAllLeadersData(String arrLeaderJson){	

		try {
			rankData = new ArrayList<MyData>();

			LeaderDAO leaderDao		= new LeaderDAO(db);

			JSONArray arrLeader				= new JSONArray(arrLeaderJson);	// Converting response into JSONArray.

			leadersCollection				= leaderDao.getLeadersFromJson(arrLeader);

			leadersCollection.iterator();

			Log.i("Expert", "Available Leaders = " + leadersCollection.size());

			LeaderJson currentLeader 			= null;			// Current leader 

			// The summary row starts empty for each list, so no other competition's values stay.
			myName = null;
			myRank = myTotStar = mypartId = 0;

			Iterator<LeaderJson> leaderIterator	= leadersCollection.iterator();
			if(leaderIterator.hasNext())
				currentLeader = leaderIterator.next();

			if(leadersCollection.size()!=0) {
				for (int i = 0; i < leadersCollection.size(); i++) {

					String completeName;

					// The current user's row is labelled with the "you" string, and its rank,
					// score and id feed the summary row. If the user is not in the list, those
					// fields stay empty.
					if(currentLeader.getLdrId() == PreferenceData.getUserId(this)){
						completeName = this.getString(R.string.you);
						myName = completeName;
						myRank = currentLeader.getLdrRank();
						myTotStar = currentLeader.getLdrTotScore();
						mypartId = currentLeader.getLdrId();
					} else
						completeName = currentLeader.getLdrName();

					rankData.add(new MyData(currentLeader.getLdrImageUrl(),completeName, currentLeader.getLdrRank(),
							currentLeader.getLdrTotScore(),currentLeader.getLdrId(),10, currentLeader.getLocalId()));

					if(leaderIterator.hasNext()){
						currentLeader = leaderIterator.next();
					}
				}

				// The adapter is set only for a non-empty list. updateLisView has already cleared
				// the old one, so an empty result shows an empty list.
				rankAdapter = new MTItemAdapter(this, rankData);
				listMessages.setAdapter(rankAdapter);
				rankAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		try {
			Intent intent;
			
			switch (v.getId()) {
			
				case R.id.imageButtonHome:
					goHome();				// For going back to home.
					break;
				case R.id.btnchallengeSel:
					openPopUp();				// For selecting another competition.
					break;
				case R.id.llcompeteYou:
						// Passes the texts currently shown in the summary row, not the raw
						// numbers.
						intent				= new Intent(this, StarList.class);
						intent.putExtra("rank", tvRank.getText());
						intent.putExtra("name", tvcompName.getText());
						intent.putExtra("imgUrl", selUrl);
						intent.putExtra("strCnt", tvcompeteStar.getText()); 
						intent.putExtra("strPID",String.valueOf(mypartId));
						startActivity(intent);
					
					break;
				case R.id.btnRules:
					intent				= new Intent(this, ChallengeRules.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);		
					
					break;
				default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openPopUp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RankList.this);
		
		// The tapped position indexes the same parallel arrays that challengeName came from.
		builder.setItems(challengeName, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	Utility.COMPETESELECTED = item;
		    	tVChlngTtl.setText(challengeName[item].toString());
		    	tVChlngDt.setText(getCompDisplayDt(item));
		    	
		    	// The middle part is taken from the label just set, so it keeps the
		    	// "start:displayDate:end" layout.
		    	Utility.COMPETEDT = arrStartDate[item].toString() 
						+ ":" + tVChlngDt.getText().toString() 
						+ ":"
						+ arrEndDate[item];
		    	Utility.COMPETENM = challengeName[item].toString()+":"+ arrchallegeId[item];
		    	//get leaders list for the new competion selected
		    	startThreadForLeaderList(item);

		    }			    
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * The fetch runs off the UI thread. getLeaders reports back through messageHandler, which
	 * dismisses the dialog on success or shows an error.
	 */
	private void startThreadForLeaderList(final int item){
		Utility.showCustomProgressDialog(this,getString(R.string.ui_dialog_loading));	// Showing progress dialog.
		/*
		 *  Thread to retrieve leaders 
		 */
		new Thread() { 
			public void run() {
				try {
					getLeaders(arrchallegeId[item]);			
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
	
	/*
	 * For going back to home activity.
	 */
	private void goHome() {
		try {
			Intent intent			= new Intent(this,Home.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/*
	 * Runnable to update leads list.
	 */
	private Runnable updateLisView = new Runnable() {
		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				llYourRank.setVisibility(View.VISIBLE);
				// Clears the previous ranking so that a stale list is not shown while the new data
				// is applied.
				listMessages.setAdapter(null);
				getAllLeadersData(status);
				String strSuffix = ".";
				// For example, rank 3 shows as "3." by default. In "meallogger" builds, the text
				// after the number comes from Utility.getSuffix.
				if(ConstantVariables.PACKAGE_NAME.contains("meallogger"))
					strSuffix = Utility.getSuffix(myRank);
				tvRank.setText(myRank + strSuffix);
				tvcompName.setText(myName);
				tvcompeteStar.setText(myTotStar + " " + getString(R.string.points));
				
				// The header is restored from the shared strings so that it matches the
				// competition the leaders were fetched for.
				arrcombo = Utility.COMPETEDT.split(":");
				tVChlngDt.setText(arrcombo[1]);
				
				arrcombo = Utility.COMPETENM.split(":");
				tVChlngTtl.setText(arrcombo[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	};

}
