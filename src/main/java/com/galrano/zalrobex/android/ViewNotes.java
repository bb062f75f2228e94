/*
 * Shows a swipeable editor of day or week notes, one page per day or per week around a start date,
 * and saves the visible page's note locally and, when online, sends it on. onCreate fills static
 * fields that the nested page fragments read (context, database, date format, start date, days per
 * page, caller name, user id), so these are set before the pager adapter is attached. The adapter
 * builds one fragment per page; each works out its date from its page number, loads the stored
 * note on a background task and shows it in an edit box. Fragments are recorded in a three-slot
 * array keyed by page number modulo three, and Save uses that array to find the visible page's
 * fragment and save its note. After saving, the fragment tags the cancel button with its date and
 * clicks it, so back navigation reopens the calling journal screen for a refresh.
 */
package com.galrano.zalrobex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.database.Database;
import com.zalrobex.model.Comments;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.Log;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewNotes extends FragmentActivity implements View.OnClickListener {
	/**
	 * Static so page fragments can set its tag after a save and click it to leave the screen.
	 */
	private static Button buttonCancel = null;
	private static Button btnSave = null;
	/**
	 * Shared by every fragment's DAO; fetchNote closes it after each read.
	 */
	private static Database db=null;
	private Calendar calenderMain;
	private static DateFormat formatter;
	/**
	 * Dash date pattern used both to parse the start date and to format each page's date for
	 * database queries.
	 */
	private static DateFormat noteDtFormat;
	private static int myUserId;
	/**
	 * Date shown on page 364; other pages are offset from it.
	 */
	private static String myInitialDate=null;
	static Context c;
	
	private Intent intent=null;
	private Button imageViewMlHome=null;
	private int currentPageNum;
     private String dtforNoteDay;
     /**
      * "Jrnl_Day", compared without case, selects day mode; any other value selects week mode.
      */
     private static String fromClass;
     /**
      * Days one page step moves: 1 in day mode, 7 in week mode.
      */
     private static int NUMDAYS;
     static TextView headerTitle;
	 static SimplePager mAdapter;
	 /**
	  * Slot i holds the latest fragment whose page number modulo 3 is i; the adapter and fragment
	  * onResume write it, Save reads it.
	  */
	 static ArrayListFragment[] lastThree = new ArrayListFragment[3];
	 static final int FRAGMENTCACHESIZE=3;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editnote);
		c = this;
		
		// initControls must run before the header title is set below, since it looks up
		// headerTitle.
		db = new Database(this);
		
		initControls();
		
		calenderMain = Calendar.getInstance();
		noteDtFormat= new SimpleDateFormat(ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);

		intent=getIntent();
		dtforNoteDay=intent.getStringExtra("DtforNoteView");
		fromClass = intent.getStringExtra("FromClass");
		 if(fromClass.equalsIgnoreCase("Jrnl_Day"))
		 {
			 NUMDAYS=1;
			 headerTitle.setText(getString(R.string.ui_daynote_title));
		 } else
		 {
			 NUMDAYS=7;
			 headerTitle.setText(getString(R.string.ui_weeknote_title));
		 }
		
		// With no date passed in, today's date becomes the start date.
		if(dtforNoteDay!=null)
		{
			myInitialDate=dtforNoteDay;
		} else
		{
			myInitialDate=noteDtFormat.format(calenderMain.getTime());
		}
		
		myUserId=PreferenceData.getUserId(c);
		
		// Instantiate a ViewPager and a PagerAdapter.
		ViewPager.OnPageChangeListener rListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pagenum) {
				currentPageNum=pagenum;
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		};
		pager = (ViewPager) findViewById(R.id.pagerAdapterVw);
		pager.setOnPageChangeListener(rListener);
        // Attached only after the static fields above are set, because the fragments it creates
        // read them while building their views.
        mAdapter = new SimplePager(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        // Page 364 of 730 leaves 364 pages before the start date and 365 after it.
        pager.setCurrentItem(364);
        
	}

	private static ViewPager pager;

	private void initControls()
	{
		try
		{
			Utility.initializeToastObject(this);
			buttonCancel = (Button) findViewById(R.id.btncannote);
			buttonCancel.setOnClickListener(this);
			
			btnSave = (Button) findViewById(R.id.btnSavenote);
			btnSave.setOnClickListener(this);
			
			imageViewMlHome=(Button)findViewById(R.id.imageButtonHome);
			imageViewMlHome.setOnClickListener(this);
			
			headerTitle=(TextView) findViewById(R.id.vw_header);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		try
		{
			switch (v.getId())
			{
			case R.id.imageButtonHome:
				onBackPressed();
				break;
			
			case R.id.btncannote:
				onBackPressed();
				break;

			case R.id.btnSavenote:
				// Of the three cached fragments, only the one whose page number equals the visible
				// page saves its note.
				pager.getChildCount();
				for(int i=0;i<FRAGMENTCACHESIZE;i++)
				{
					Log.i("compared mNum", lastThree[i].mNum+": args bundle->"+lastThree[i].getArguments().get("num"));
					if( lastThree[i].mNum== (pager.getCurrentItem()))
					{
						ArrayListFragment alf=lastThree[i];
						alf.updateNotesDB();
					}
				}
				Log.i("current Position", pager.getCurrentItem()+"");
				break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goHome()
	{
		Intent myHomeIntent = new Intent(this, Home.class);
		myHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myHomeIntent);
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The tag is set only by a successful save, so without one the screen just closes with no
		// journal screen started.
		if(buttonCancel.getTag()!=null)
		{
			// The refresh flag is cleared before starting the journal screen so a later back press
			// does not start it again.
			if (Utility.listRefreshRequired && fromClass != null && fromClass.equalsIgnoreCase("Jrnl_Day"))
			{	
				Utility.listRefreshRequired = false;					
				intent = new Intent(this, Jrnl_Day.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				try {
					// The saved page's date is turned from dash format to dot format for the day
					// screen's extra; on a parse failure the screen starts without it.
					intent.putExtra("DtforDayView", DateConverter.convert(buttonCancel.getTag().toString(),ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			} else if (Utility.listRefreshRequired && fromClass != null && fromClass.equalsIgnoreCase("Jrnl_Week"))
			{
				Utility.listRefreshRequired = false;					
				intent = new Intent(this, Jrnl_Week.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				try {
					intent.putExtra("DtforWeekView", DateConverter.convert(buttonCancel.getTag().toString(),ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			} 
			else if (Utility.listRefreshRequired)
			{
				Utility.listRefreshRequired = false;	
				Intent journalHomeDefaultIntent = new Intent(this, Jrnl_Default.class);
				startActivity(journalHomeDefaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} 
		}	
		// Runs on every path, with or without a refresh.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	public static class ArrayListFragment extends Fragment  {
		LinearLayout llProgressVw;
		private TextView textViewTimeStamp = null;
		String myCurdate=null,displayDate,myEndDate;
		String gotdate=null;
		ProgressBar progressbar;
		private EditText edtNote = null;
		ImageView nextAct,prevAct;
		Comments comment;
		public int mNum;
		String currentLocalId;
		
		public String getDate() {
			return gotdate;
		}

		
		/**
		 * The page number travels in the arguments bundle under "num", which the lifecycle methods
		 * below read back into mNum.
		 */
		static ArrayListFragment newInstance(int num) {
	        ArrayListFragment f = new ArrayListFragment();
	        // Supply num input as an argument.
	        Bundle args = new Bundle();
	        args.putInt("num", num);
	        f.setArguments(args);
	        return f;
	    }
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v=inflater.inflate(R.layout.notearea, container,false);
		
		llProgressVw=(LinearLayout) v.findViewById(R.id.myprogressbarVw);
		nextAct=(ImageView) v.findViewById(R.id.nextact);
		prevAct=(ImageView) v.findViewById(R.id.prevact);
		textViewTimeStamp = (TextView) v.findViewById(R.id.textViewTimeStamp);
		edtNote = (EditText) v.findViewById(R.id.editTextnote);
		progressbar=(ProgressBar) v.findViewById(R.id.edtprogressbar);
		
		mNum= getArguments() != null ? getArguments().getInt("num") : 1;

		// Week fields start on Monday for this calendar.
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		try {
			cal.setTime(noteDtFormat.parse(myInitialDate));
			// The start date moves by the page's distance from 364 times NUMDAYS: page 366 in week
			// mode is 14 days later, page 363 in day mode 1 day earlier.
			cal.add(Calendar.DATE,(mNum-364)*NUMDAYS);
			myCurdate = noteDtFormat.format(cal.getTime());
			Date enddate;
			// When the package name matches this value, full-text day and week patterns are shown;
			// otherwise dot-format dates are.
			if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android"))
			{
				formatter = new SimpleDateFormat(ConstantVariables.DATE_IN_FULL_WEEK);
				
				if(fromClass.equalsIgnoreCase("Jrnl_Day"))
				{ 
					displayDate = DateConverter.convert(myCurdate,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, ConstantVariables.DATE_IN_FULL_DAY);
				} else
				{
					displayDate = DateConverter.convert(myCurdate,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, ConstantVariables.DATE_IN_FULL_WEEK);
					// The end date is 6 days after the start, so a week page covers 7 days
					// inclusive; myEndDate is then reformatted in dash form for the week query.
					cal.add(Calendar.DATE,6);
					enddate=cal.getTime();
					myEndDate=formatter.format(enddate);
					displayDate =displayDate+" - "+ myEndDate;
					myEndDate = noteDtFormat.format(enddate);
				}
			}
			else
			{
				formatter = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
				
				if(fromClass.equalsIgnoreCase("Jrnl_Day"))
				{ 
					displayDate = DateConverter.convert(myCurdate,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
				} else
				{
					displayDate = DateConverter.convert(myCurdate,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
					cal.add(Calendar.DATE,6);
					enddate=cal.getTime();
					myEndDate=formatter.format(enddate);
					// Only the part of the start date before its first dot is kept, joined by a
					// dash to the full end date.
					String[] partdate=displayDate.split("\\.");
					displayDate =partdate[0]+"-"+ myEndDate;
					myEndDate = noteDtFormat.format(enddate);
				}
			}
			textViewTimeStamp.setText(displayDate);
			textViewTimeStamp.refreshDrawableState();
		} catch (ParseException e) {
			
			e.printStackTrace();
		}

		return v;
	}
	
		public void updateNotesDB(){
			try
			{
				// A blank note is not saved; a toast is shown instead.
				if(edtNote.getText().toString().length()!=0)
				{
					// An empty authentication token shows a sign-in error dialog and saves
					// nothing.
					if(PreferenceData.getAuthenticationToken(c).length()!=0)
					{
						SqliteCommentDAO commentDAO=new SqliteCommentDAO(db);
				    	// A note loaded by fetchNote is reused here, so saving updates it rather
				    	// than adding a second one.
				    	if(comment==null)
				    		comment= new Comments();
						comment.content=edtNote.getText().toString();
						comment.setAuthorId(0);
						
						// Only a comment with id 0, one not loaded from the store, gets its type,
						// timestamps, owner id and target date set; a loaded comment keeps them.
						if(comment.getId()==0)
						{
							if(fromClass.equalsIgnoreCase("Jrnl_Day"))
							{ 
								comment.commentableType="Day";
							} else
							{
								comment.commentableType="Week";
							}
							comment.setCreatedAt( Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT));
							comment.setUpdatedAt(Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT)); 
							comment.setCommentableId(PreferenceData.getUserId(c));
							comment.setTargetDate(myCurdate);
						}
						commentDAO.save(comment);
						
						// The flag and tag are what make onBackPressed reopen the journal screen
						// on this page's date.
						Utility.listRefreshRequired=true;
						buttonCancel.setTag(myCurdate);
						
						//Now we will send the new Data into the Web Server
						if(InternetConnectionChangeReceiver.CheckInternetConnection(c))
						{
							SendDataToServer sendDataToServer = new SendDataToServer((Activity)c);
							sendDataToServer.PostDataToServer();
						}
					      
					      // Routes through onClick to onBackPressed, closing the screen once the
					      // note is saved.
					      buttonCancel.performClick();
					}
					else
					{
					    CustomConfirmOkDialog dialog = new CustomConfirmOkDialog((Activity)c, R.style.CustomDialogTheme, 0, getString(R.string.ui_signin_error));
						dialog.show();
					}
				}
				else
				{
					Toast.makeText(c, getString(R.string.ui_blank_comment),
							Toast.LENGTH_LONG).show();
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Read again here because loading the note below relies on mNum.
			mNum = getArguments() != null ? getArguments().getInt("num") : 0;
			PagerDayTask noteLoadTask = new PagerDayTask();
			try
			{
				// On HONEYCOMB and later the thread pool lets several pages' loads run side by
				// side instead of one after another.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					noteLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					noteLoadTask.execute();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		@Override
		public void onDestroyView() {
			System.gc();
			super.onDestroyView();
		}
		
		/**
		 * Runs on the background task; returns the first matching note, or null when none matches
		 * or the query throws, and closes the database in every case.
		 */
		private Comments fetchNote()
		{
			SqliteCommentDAO commentDao;
			Collection<Comments> commentsCollection;
			try
			{
				commentDao = new SqliteCommentDAO(db);

				// Day mode queries one date; week mode queries the range from myCurdate to
				// myEndDate set in onCreateView.
				if(fromClass.equalsIgnoreCase("Jrnl_Day"))
				{ 
					commentsCollection =commentDao.fetchDayNote(myCurdate,myUserId);
				} else
				{
					commentsCollection =commentDao.fetchWeekNote(myUserId,myCurdate,myEndDate);
				}

				Iterator<Comments> commentsItr = commentsCollection.iterator();
				Log.i("ViewNote", "Available Note = "+commentsCollection.size());
				Comments commentsCurrent=null;
				if(commentsItr.hasNext())
				commentsCurrent=commentsItr.next();
				return commentsCurrent;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if(db!=null)
				{
					db.closeDatabase();
				}
			}
			return null;
		}

		/** pager asncTask */
		private class PagerDayTask extends AsyncTask<String, Void, Comments> {
			@Override
			protected Comments doInBackground(final String... args) {
				return fetchNote();
			}

			/** Shows the loaded note, if any, and hides the progress view */
			@Override
			protected void onPostExecute(Comments result) {
				// Keeping the loaded note in comment lets a later save update it by its existing
				// id.
				if(result!=null)
				{
					edtNote.setText(result.getContent());
					comment=result;
				}
				// The progress view hides whether or not a note was found.
				llProgressVw.setVisibility(View.GONE);
			}
		}

		@Override
	    public void onResume() {
	        super.onResume();
	        // Re-registers a fragment the adapter did not create again through getItem, such as
	        // one the fragment manager kept, so Save can still find it.
	        lastThree[mNum%FRAGMENTCACHESIZE]=this;
	        Log.i("onresume", "fragement resume "+mNum);
	    }
		 
	}
	
	
	class SimplePager extends FragmentPagerAdapter {
       
        public SimplePager(FragmentManager fm) {
             super(fm);
        }
       
        @Override
        public int getCount() {
             // 730 pages: 364 before the start page and 365 after it.
             return 730;
        }
       
        @Override
        public Fragment getItem(int pos) {
        	 ArrayListFragment alf=ArrayListFragment.newInstance(pos);
             //We are saving here the last 3 fragments on memory
        	 int reminder=pos%FRAGMENTCACHESIZE;
             lastThree[(reminder)]=alf; // lastThree[i%3] has the latest instantiated fragment
             return alf;
        }
  }

}
