/*
 * Shows a journal one day per page in a ViewPager of 730 pages, where page 364 is the starting
 * date, taken from the "DtforDayView" extra or else today. onCreate fills static fields (database,
 * trackable list, screen metrics, weight factor, expert photo URL, starting date) that the static
 * page fragment reads, so onCreate must finish before any page is built. Each page works out its
 * own date from its position. A background task then reads that day's exercises, meals, weights,
 * steps, sleep and comments and builds a list of rows, with meals and exercises merged in time
 * order. When the task finishes, the page adds the day note row, fills the list and draws one bar
 * per trackable against its goal.
 */
package com.galrano.zalrobex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteMealDAO;
import com.zalrobex.dao.sqlite.SqliteSleepDAO;
import com.zalrobex.dao.sqlite.SqliteStepsDAO;
import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.MTItemAdapter;
import com.zalrobex.model.Comments;
import com.zalrobex.model.Exercise;
import com.zalrobex.model.Meal;
import com.zalrobex.model.Sleep;
import com.zalrobex.model.Steps;
import com.zalrobex.model.TVariable;
import com.zalrobex.model.Weight;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.Log;

/**
 * Hosts the day pager and the header buttons, and is itself the listener for both taps and long
 * taps on those buttons.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Jrnl_Day extends FragmentActivity implements OnClickListener, OnLongClickListener {
	
	/**
	 * Wired in initControls: the list, week and home buttons take normal taps, while the day
	 * button only reacts to a long tap.
	 */
	private ImageButton btnJournalList = null;
	private ImageButton btnJournalDay = null;
	private ImageButton btnJournalWeek = null;
	private Button imageViewDvHome = null;

	private TextView tvDayListheader;
	
	/**
	 * These statics are shared with the nested static fragment class, which cannot reach the
	 * activity's instance fields. All of them are set in onCreate before the adapter is attached
	 * to the pager, so each page can read them while it builds itself.
	 */
	private static Database db = null;
	static ViewPager pager;
	static LayoutInflater stInflater;
	private static Collection<TVariable> tvarCollection;
	SimplePager mAdapter;
	/**
	 * Written as 364 by initControls and onLongClick and as position minus one by each page's
	 * onCreateView; onLongClick passes it to the pager.
	 */
	static int count;
	static Context c;
	/**
	 * Date of page 364 as text in the simpleDtFormat pattern; every page parses it and shifts it
	 * by its own offset, so the extra must use that same pattern or parsing fails.
	 */
	private static String myInitialDate = null;

	private static SimpleDateFormat simpleDtFormat;
	private Calendar calenderMain;

	private int screenwidth;
	private static float screendensity;
	/**
	 * Width in density-independent units kept clear of the chart; it is multiplied by
	 * screendensity to get pixels.
	 */
	private static int GAP_BEFORE_LABEL = 64;
	/**
	 * Pixel width of the trackable bar area, and the part of it to the right of the goal line;
	 * both are worked out in onCreate.
	 */
	static int CHARTAREA;
	private static int MARGINAREA;
	/**
	 * Factor applied to every stored weight before display: 1 when the measurement preference
	 * matches the stored type, Utility.KTPR otherwise.
	 */
	private static double convertNum;
	
	/**
	 * Created in initControls and used by every page to show the expert photo.
	 */
	private static Imageloader imageLoader = null;
	
	/**
	 * Read once by getExpertProfileData; it stays null when the expert query has no rows or fails,
	 * and then no page loads a photo.
	 */
	private static String expertPhotoUrl = null;
	private Intent intent = null;
	private String dateforDay = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.journal_day);
		
		c = this;
		
		calenderMain = Calendar.getInstance();
		simpleDtFormat = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
		
		// When the caller passes no date, the pager centres on today, formatted with the same
		// pattern the pages use to parse it back.
		intent = getIntent();
		dateforDay = intent.getStringExtra("DtforDayView");
		if(dateforDay != null){
			myInitialDate = dateforDay;
		}else{
			myInitialDate = simpleDtFormat.format(calenderMain.getTime());
		}
		
		DisplayMetrics d = getResources().getDisplayMetrics();
    	screenwidth = d.widthPixels;
    	screendensity = d.density;
    	
    	// Example: a 720 px wide screen at density 2.0 gives 720 - 64*2 = 592 px.
    	CHARTAREA = (int)(screenwidth-(GAP_BEFORE_LABEL*screendensity));
    	// Integer arithmetic: with CHARTAREA 592, 592*100/110 = 538 (truncated), so MARGINAREA is
    	// 592 - 538 = 54 px, about one eleventh of the chart.
    	MARGINAREA = CHARTAREA - ((CHARTAREA * 100)/110) ;
		
		// Must run before the two loaders below, because it creates the Database they query.
		initControls();
		if(PreferenceData.getMeasurementType(this).equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE))
		{
			convertNum = 1;
		}
		else
		{
			convertNum =Utility.KTPR ;
		}
		// Both loaders swallow their exceptions, so the activity still opens even if these queries
		// fail.
		getExpertProfileData();
		getTrackableStatus();			
		// Kept static so a page's onPostExecute can inflate trackable rows without a reference to
		// the activity.
		stInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapter = new SimplePager(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pagerAdapter);
		pager.setAdapter(mAdapter);
		// Opens at the middle page, leaving 364 earlier days and 365 later days reachable by
		// swiping.
		pager.setCurrentItem(364);
	}
	
	/**
	 * Loads the user's trackables into the shared tvarCollection. Its size fixes the length of
	 * every per-trackable array in the pages, and its iteration order is the index order of those
	 * arrays.
	 */
	private void getTrackableStatus() {
		try {
			SqliteTrackVarDAO tvDao = new SqliteTrackVarDAO(db);
			try {
				tvarCollection = tvDao.fetchAllTrackVar(PreferenceData.getUserId(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the database, reads the photo_url column of the first expert row for the current user,
	 * and closes the cursor and then the database.
	 */
	private static void getExpertProfileData()
	{
		try
		{
			db.OpenDatabase();
			Cursor cursor = db.getExpertDetails(PreferenceData.getUserId(c));
			// Only the first row counts; an empty cursor leaves expertPhotoUrl unchanged.
			if(cursor.getCount() != 0 && cursor.moveToFirst())
			{
				expertPhotoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
			}
			cursor.close();
			if(db != null)
			{
				db.closeDatabase();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rounds to one decimal place: 72.46 becomes 724.6, Math.round gives 725, and 725/10.0f gives
	 * 72.5.
	 */
	protected static float round(float avgtornd)
	{
		double myval = avgtornd;
		return Math.round(myval*10)/10.0f;
	}
	
	/**
	 * Creates the shared Database and Imageloader, binds the header buttons, and shows the day
	 * button in its highlighted state because this is the day screen.
	 */
	private void initControls()
	{
		try
		{
			// Matches the page opened in onCreate.
			count= 364;
			db = new Database(this);
			imageLoader = new Imageloader(this);
			btnJournalList = (ImageButton) findViewById(R.id.imgDfltVw);
			btnJournalList.setOnClickListener(this);
			btnJournalDay = (ImageButton) findViewById(R.id.imgDayVw);			
			btnJournalDay.setOnLongClickListener(this);			
			btnJournalDay.setImageResource(R.drawable.day_view_h);
			btnJournalWeek = (ImageButton) findViewById(R.id.imgWkVw);
			btnJournalWeek.setOnClickListener(this);
			
			tvDayListheader = (TextView) findViewById(R.id.tvDayListheader);
			tvDayListheader.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			
			imageViewDvHome = (Button) findViewById(R.id.imageButtonHome);
			imageViewDvHome.setOnClickListener(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{
				case R.id.imageButtonHome:					
					goHome();
					break;
			    // When the list needs a refresh, the flag is cleared and the list screen is
			    // restarted with CLEAR_TOP; otherwise any existing instance is brought to the
			    // front unchanged. The week case below works the same way with its own flag.
			    case R.id.imgDfltVw:	
					if(Utility.listRefreshRequired){
						Utility.listRefreshRequired = false;
						startActivity(new Intent(this, Jrnl_Default.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}else{
						Intent i = new Intent(this, Jrnl_Default.class);
			            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 					startActivity(i);
					}
					break;		
			    case R.id.imgWkVw:	
					if(Utility.weekRefreshRequired){
						Utility.weekRefreshRequired = false;
						startActivity(new Intent(this, Jrnl_Week.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));	
					}else{
						Intent j = new Intent(this, Jrnl_Week.class);
			            j.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			            startActivity(j);
					}
					break;				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	/**
	 * Back is turned into a trip home instead of finishing this screen. Only the first key-down
	 * counts (repeat count 0), so holding the key does not start Home again and again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    	goHome();
	        return true; 
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * CLEAR_TOP drops whatever sits above an existing Home in the task instead of stacking a new
	 * copy on top.
	 */
	private void goHome(){
		Intent intent = new Intent(this, Home.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	}
	
	/**
	 * Long tap on the day button jumps back to the starting page. The method returns true in every
	 * case, so no normal click follows the long press.
	 */
	@Override
		public boolean onLongClick(View v) {
			try
			{
				switch(v.getId())
				{											
					case R.id.imgDayVw:					
						count = 364;						
						pager.setCurrentItem(count);
						break;								
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}			
			return true;
		}
	/**
	 * Builds a fresh fragment for each position; the fragment's position is its only input.
	 */
	class SimplePager extends FragmentPagerAdapter 
	{
	    public SimplePager(FragmentManager fm) 
	    {
	        super(fm);
	    }
	    @Override
	    public int getCount() 
	    {
	        // Positions 0 to 729, which become day offsets -364 to +365 from the starting date.
	        return 730;
	    }
	    @Override
	    public Fragment getItem(int position) 
	    {     
	         return ArrayListFragment.newInstance(position);
	    }
	}
	 
	/**
	 * One journal day. Its date comes from its position, its rows come from PagerDayTask, and it
	 * reads the activity's statics for the database, metrics and trackables.
	 */
	public static class ArrayListFragment extends Fragment 
	{
	    int mNum;
	    /**
	     * The position travels in the arguments bundle under "num", so it is still there if the
	     * system rebuilds the fragment.
	     */
	    static ArrayListFragment newInstance(int num) 
	    {
	        ArrayListFragment f = new ArrayListFragment();	        
	        Bundle args = new Bundle();
	        args.putInt("num", num);
	        f.setArguments(args);
	        return f;
	    }	  
	    private Calendar calender;
	    private Calendar calenderEx;
		private Calendar calenderMl;
		private Calendar calenderWt;
		private Calendar calenderSt;
		private Calendar calenderSl;
	    private String grandWeight;
	    private int myLastDate;
	    private String myMinDate = null;
	    private String myCurrentDate = null;
	    private Collection<Meal> mealCollection;
		private Collection<Exercise> exerciseCollection;
		private Collection<Weight> weightCollection;
		private Collection<Steps> stepCollection;
		private Collection<Comments> commentsCollection;
		private Collection<Comments> commentsCollectionForThread;
		private Collection<Sleep> sleepCollection;
		private Iterator<Comments> commentsIterator;
		private Comments commentsCurrent;
	    
		ProgressBar progressday;
		ImageButton prevDay;
		ImageButton nextDay;
		
		ImageView imgExpert;
		
		ListView listView;
		LinearLayout llDateForDay;
		LinearLayout llCmtForDay;
		TextView oneDate;
		TextView tvComtDay;
		/**
		 * Parallel arrays indexed like tvarCollection: row label, bar and goal text views, plus
		 * the goal value used to scale each bar.
		 */
		private TextView[] tvTrackNm;
		private TextView[] tvTrackGoal;
		private TextView[] tvTrackVal;
		private double[] strTrackGoal;
		
		PagerDayTask dayLoadTask;
		
		/**
		 * Rows for the list, filled in the background and then handed to the adapter in
		 * onPostExecute.
		 */
		ArrayList<MyData> dayMeal;
		MTItemAdapter mtDayAdapter;	
		private ImageView vwGoalLine;
		
		LinearLayout rlProgress;
		private LinearLayout trkLayout;		
		private int tracksum;
		/**
		 * Day totals per trackable in tvarCollection order. They stay 0 when the day has no meals,
		 * because loadOneDayData fills them only when it finds some.
		 */
		private double arrTrkvals[];
		private int arrTVarIds[];
		private SimpleDateFormat sdfCompareWithCurrent;
		
		private Calendar myCurrentDateCalender;
		
		private int wtPosition;		
		private int stPosition;
		/**
		 * Loop counters for the weight, steps and sleep passes in loadOneDayData.
		 */
		private int slPosition;
		
		RelativeLayout rlChartArea;
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
			loadData();
		}
		
		/**
		 * Resets myLastDate, which the exercise branch of the merge loop later copies into
		 * Utility.position.
		 */
		private void loadData()
		{
			try
			{
				myLastDate = 0;					
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			// Inflates the day layout, sizes the goal line, wires tap handlers and sets this
			// page's date. Loading the data itself waits for onActivityCreated.
			View v = inflater.inflate(R.layout.dayarea, container, false);
			vwGoalLine = (ImageView) v.findViewById(R.id.goalLine);
			rlChartArea = (RelativeLayout) v.findViewById(R.id.rltrackchart);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vwGoalLine.getLayoutParams();
			// Places the goal line MARGINAREA pixels from the right edge, where a bar that exactly
			// reaches its goal ends.
			params.rightMargin = MARGINAREA;
			vwGoalLine.setLayoutParams(params);
			
			trkLayout = (LinearLayout) v.findViewById(R.id.llAvailTrks);
			rlProgress = (LinearLayout) v.findViewById(R.id.myprogressbar);
			
			llDateForDay = (LinearLayout) v.findViewById(R.id.DateForDay);
			llDateForDay.setVisibility(View.GONE);
			llCmtForDay = (LinearLayout) v.findViewById(R.id.cmtForDay);
			llCmtForDay.setVisibility(View.GONE);
			oneDate = (TextView) v.findViewById(R.id.onedtday);
			tvComtDay = (TextView) v.findViewById(R.id.tvcomtForDay);
			
			// Toggles the day comment between expanded and three ellipsized lines
			tvComtDay.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View tvc) 
				{
					// An ellipsized comment is opened to full height and made scrollable;
					// otherwise it goes back to three lines ending in an ellipsis.
					if(((TextView)tvc).getEllipsize()!=null)
					{
						((TextView)tvc).setSingleLine(false);
				        ((TextView)tvc).setEllipsize(null);
				        ((TextView)tvc).setMovementMethod(ScrollingMovementMethod.getInstance());				        
					}
					else
					{
						((TextView)tvc).setMovementMethod(null);
				        ((TextView)tvc).setClickable(true);
				        ((TextView)tvc).setFocusable(true);	        
				        ((TextView)tvc).setEllipsize(TextUtils.TruncateAt.END);
				        ((TextView)tvc).setLines(3);
				        ((TextView)tvc).setText(((TextView)tvc).getText());						
					}
				}
			});
			
			//To navigate to right
			nextDay = (ImageButton) v.findViewById(R.id.nextday);
			nextDay.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// The pager keeps the index within its page range, so this does nothing on the
					// last page.
					pager.setCurrentItem(pager.getCurrentItem()+1);						
				}
			});		
			
			imgExpert = (ImageView) v.findViewById(R.id.imgexpertd);
			progressday = (ProgressBar) v.findViewById(R.id.progressbarday);
			
			//To navigate to left
			prevDay = (ImageButton) v.findViewById(R.id.prevday);
			prevDay.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					pager.setCurrentItem(pager.getCurrentItem()-1);
				}
			});									
			
			listView = (ListView) v.findViewById(R.id.ListViewDay);
			try
			{
				mNum = getArguments() != null ? getArguments().getInt("num") : 1;
				calender = Calendar.getInstance();
				calender.setTime(simpleDtFormat.parse(myInitialDate));
				// Offset from the centre page: position 365 shows the day after the starting date,
				// position 0 the day 364 days before, and position 729 the day 365 days after.
				calender.add(Calendar.DATE, (mNum-364));		
				count = mNum-1;
				myCurrentDate = simpleDtFormat.format(calender.getTime());
				llDateForDay.setVisibility(View.VISIBLE);
				
				String strDisplay = myCurrentDate;
				// This package shows the date in the full-day format. If that conversion fails,
				// the dotted date is kept.
				if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android")){
					try {
						strDisplay = DateConverter.convert(myCurrentDate, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, ConstantVariables.DATE_IN_FULL_DAY);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				oneDate.setText(strDisplay);
				// Placeholder text; onPostExecute replaces it with another author's day comment
				// for this date, if there is one.
				tvComtDay.setText(getString(R.string.ui_no_comments_day));
				// Allocated here, before the background task starts, because loadOneDayData writes
				// into it and onPostExecute reads from it by the same index.
				arrTrkvals = new double [tvarCollection.size()];
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return v;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 0;
			
			dayLoadTask = new PagerDayTask(); 			
			try
			{
				// On Honeycomb and later, execute() runs tasks one after another. The thread pool
				// lets neighbouring pages that the pager builds ahead load side by side.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {				
					dayLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					dayLoadTask.execute();
				}
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}	
		/**
		 * A cancelled AsyncTask does not run onPostExecute, so a page whose views are gone is
		 * never filled.
		 */
		@Override
		public void onDestroyView() 
		{			
			dayLoadTask.cancel(true);			
			super.onDestroyView();
		}
		
		/**
		 * Runs all the queries off the main thread in doInBackground, then builds every view on
		 * the main thread in onPostExecute.
		 */
		private class PagerDayTask extends AsyncTask<String, Void, Object> 
		{
			@Override
			protected Object doInBackground(String... params) 
			{				
				loadOneDayData();				
				return null;
			}			
			/**
			 * Attaches the day note, sets the list adapter, hides the progress view and draws the
			 * trackable bars from the totals gathered in the background.
			 */
			@Override
			protected void onPostExecute(Object result) 
			{				
				int size;
				int cnt = 0;	
				// loadOneDayData leaves the per-item comment list in commentsCollection; this
				// swaps in the full list it built for the thread before the day-note search.
				if(commentsCollectionForThread!=null){
					commentsCollection = commentsCollectionForThread;
				}
				if(expertPhotoUrl != null && expertPhotoUrl.trim().length() > 0)
				{
					imgExpert.setTag(expertPhotoUrl);
					imgExpert.setContentDescription("expert");
					imageLoader.DisplayImage(expertPhotoUrl, (Activity)c, imgExpert,progressday);
				}
				if(commentsCollection != null)
				{
					commentsIterator = commentsCollection.iterator();					
					if(commentsIterator.hasNext())
					{
						commentsCurrent = commentsIterator.next();
					}	
					boolean isNoteAdded = false;
					String noteDate = "";
					// The loop runs once per comment and advances the shared iterator at its end.
					// Only comments of type "Day" whose target date, read as yyyy-MM-dd, equals
					// this page's date are used.
					for(int j = 0; j< commentsCollection.size();j++)
					{
						if(commentsCurrent.getCommentableType().equalsIgnoreCase("Day"))
						{			
							try {
								if(!(commentsCurrent.getTargetDate().equalsIgnoreCase("null")))
								{
									if(myCurrentDate.equals(DateConverter.convert(commentsCurrent.getTargetDate(), "yyyy-MM-dd",ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY)))
									{
										// The user's own comment, or one with author id 0, becomes
										// an editable "post" row at the top of the list; only the
										// first non-empty one is used. A comment from any other
										// non-zero author goes into the comment header instead.
										if(commentsCurrent.getAuthorId() == PreferenceData.getUserId(c) || commentsCurrent.getAuthorId() == 0)
										{
											if(!isNoteAdded && commentsCurrent.getContent().trim().length()>0){
												dayMeal.add(0,new MyData("post", ""+screendensity, commentsCurrent.getContent(), noteDate, 7, 0, commentsCurrent.getTargetDate()));
												
												isNoteAdded = true;
											}
										}
										else
										{
											if(!(commentsCurrent.getAuthorId() == 0))
										{
											tvComtDay.setText(commentsCurrent.getContent());
										}
										}
									}								
								}								
							} catch (ParseException e) {
								e.printStackTrace();
						}	
					}
						if(commentsIterator.hasNext())
						{
							commentsCurrent = commentsIterator.next();
						}
				}				
					// With no note found, an "add" row goes at index 0 instead, carrying this
					// day's date in dash format so a new note can be tied to it. This happens only
					// when the comment list is not null.
					if(!isNoteAdded){
						try {
							// add new post note field
							dayMeal.add(0,new MyData("add", ""+screendensity, getString(R.string.ui_daily_note), noteDate, 7, 0, DateConverter.convert(myCurrentDate, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				}				
				// The comment block is hidden whenever its text is empty.
				if(tvComtDay.getText().length()>0)
				{
					tvComtDay.setVisibility(View.VISIBLE);
					llCmtForDay.setVisibility(View.VISIBLE);
				}
				else
				{
					tvComtDay.setVisibility(View.GONE);
					llCmtForDay.setVisibility(View.GONE);
				}					
				mtDayAdapter = new MTItemAdapter((Activity) c, dayMeal);
				listView.setAdapter(mtDayAdapter);
				mtDayAdapter.notifyDataSetChanged();
				rlProgress.setVisibility(View.GONE);	
				
				// Dropped once the adapter holds it; the next load creates a new list.
				dayMeal = null;
				
				// start of update trackable data				
				if(tvarCollection.size() > 0)
				{				
					// The arrays are rebuilt on every load at tvarCollection's size, so cnt
					// indexes them in the same order that loadOneDayData used to fill arrTrkvals.
					trkLayout.removeAllViews();					
					tvTrackNm = new TextView [tvarCollection.size()];
					tvTrackVal = new TextView [tvarCollection.size()];
					tvTrackGoal = new TextView [tvarCollection.size()];
					strTrackGoal = new double [tvarCollection.size()];
					for (TVariable tvCurrent : tvarCollection) 
					{
						LinearLayout llCalOpt = (LinearLayout)stInflater.inflate(R.layout.viewtrackrow,null);							
						tvTrackNm[cnt] = (TextView)llCalOpt.findViewById(R.id.tvtrkTitle);
						tvTrackVal[cnt] = (TextView)llCalOpt.findViewById(R.id.ettrkVal);
						tvTrackGoal[cnt] = (TextView)llCalOpt.findViewById(R.id.ettrkGoal);
						
						tvTrackNm[cnt].setText(tvCurrent.getTitle());
						tvTrackVal[cnt].setTag(tvCurrent.getGoal());
						if(tvCurrent.isActive()){
							// A trackable is drawn only when it is active and has a goal that is
							// not blank, not the text "null" and not negative; any other trackable
							// gets no row.
							if (tvCurrent.getGoal().equalsIgnoreCase("null") || tvCurrent.getGoal().trim().length() == 0){
							}else{
								strTrackGoal[cnt] = Double.parseDouble(tvCurrent.getGoal());
								if(strTrackGoal[cnt] >= 0)
								{
									// A zero goal takes the day's own total as its goal, so a
									// non-zero value fills the whole bar area. No goal number is
									// shown, and the strip turns grey below.
									if(strTrackGoal[cnt] == 0)
									{
										strTrackGoal[cnt] = arrTrkvals[cnt];
									}
									else
									{
										tvTrackGoal[cnt].setText(""+(int)strTrackGoal[cnt]);
									}
									
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvTrackGoal[cnt].getLayoutParams();
							        // Puts the goal number just left of the goal line: MARGINAREA
							        // minus 6 dp.
							        params.rightMargin = (int)(MARGINAREA - (6*screendensity));
							        tvTrackGoal[cnt].setLayoutParams(params);
							        
									if(arrTrkvals[cnt] > 0.0)
									{
										tvTrackVal[cnt].setText(""+(int)arrTrkvals[cnt]);
										// Bar width is the total as a share of the goal across the
										// usable area. Example: CHARTAREA 592, MARGINAREA 54 and
										// density 2 leave 536 px; a total of 1500 against a goal
										// of 2000 gives 1500*536/2000 = 402 px.
										size = (int)(arrTrkvals[cnt] * (CHARTAREA-MARGINAREA-(1 * screendensity)) / strTrackGoal[cnt]);	
										tvTrackVal[cnt].setWidth(size);
									}
									else
									{
										tvTrackVal[cnt].setVisibility(View.GONE);
									}										
									// The goal is parsed again from text here, because
									// strTrackGoal was already replaced by the day total for zero
									// goals.
									if(Double.parseDouble(tvCurrent.getGoal()) == 0.0)
									{
										tvTrackVal[cnt].setBackgroundResource(R.drawable.grey_strip);
									}
									else
									{
										// Example: total 1500 against goal 2000 gives 75 percent.
										double barSizeOnPercentage = (arrTrkvals[cnt] * 100.0) / strTrackGoal[cnt];
										// For a budget goal, over 100 percent is red and 90 to 100
										// percent is orange, and in both cases the goal number is
										// hidden. Below 90 percent no background is set and the
										// number stays.
										if (tvCurrent.isBudgetGl()) {
										// meaning it is budget goal
											if (barSizeOnPercentage > 100.0) {
												// red
												tvTrackVal[cnt].setBackgroundResource(R.drawable.red_strip);
												tvTrackGoal[cnt].setVisibility(View.GONE);
											} else if (barSizeOnPercentage >= 90) {
												// orange
												tvTrackVal[cnt].setBackgroundResource(R.drawable.orange_strip);
												tvTrackGoal[cnt].setVisibility(View.GONE);
											}
										} else {
											// For any other goal, reaching 100 percent is green
											// and 90 percent or more is orange, and both hide the
											// goal number. Anything lower is red with the number
											// still shown.
											if (barSizeOnPercentage >= 100.0) {
												tvTrackVal[cnt].setBackgroundResource(R.drawable.green_strip);
												tvTrackGoal[cnt].setVisibility(View.GONE);
											} else if (barSizeOnPercentage >= 90) {
												tvTrackVal[cnt].setBackgroundResource(R.drawable.orange_strip);
												tvTrackGoal[cnt].setVisibility(View.GONE);
											} else {
												tvTrackVal[cnt].setBackgroundResource(R.drawable.red_strip);
										}
									}
									}	
									trkLayout.addView(llCalOpt);
								}	
							}
						}						
						// Advances for every trackable, skipped ones included, so the indexes stay
						// aligned with arrTrkvals.
						cnt++;
					}
					
					// The goal line spans all drawn rows: 25 dp per row plus 10 dp. For example, 3
					// rows at density 2 give 150 + 20 = 170 px.
					if(trkLayout.getChildCount()>0)
					{
						vwGoalLine.setVisibility(View.VISIBLE);
						rlChartArea.setVisibility(View.VISIBLE);
						vwGoalLine.getLayoutParams().height = (int)((25 * screendensity * trkLayout.getChildCount()) + (10 * screendensity));
					}
					else
					{						
						vwGoalLine.setVisibility(View.GONE);
						rlChartArea.setVisibility(View.GONE);
					}						
				}
			}
			/**
			 * Runs on the worker thread. It reads each kind of record, fills arrTrkvals, and
			 * builds dayMeal in this order: meals and exercises merged by time, each with at most
			 * one comment row, then weights, steps and sleep for this date.
			 */
			private void loadOneDayData(){
				
				int cntmt = 0;
				String testDate = "";
				String disMsrDt = "";
				String wssDt = "";
				try {
					// The DAOs take dates in dash format. If conversion fails, testDate stays
					// empty and the queries run with it.
					testDate = DateConverter.convert(myCurrentDate, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Exercise, weight, sleep and steps are queried from this earlier date up to
				// testDate, so the loops below must drop any record not on this page's date.
				String beforeDate = Utility.getBeforeDate(myCurrentDate);
				
				// EXERCISE.
								
				SqliteExerciseDAO sqliteExerciseDAO = new SqliteExerciseDAO(db);
				try 
				{	
					// If this query fails, the collection keeps its earlier value and the next
					// line uses it as is.
					exerciseCollection = sqliteExerciseDAO.fetchOneDateExerciseData(PreferenceData.getUserId(c), beforeDate, testDate);
					Log.i("Jrnl_Day.loadOneDayData()", "Available Exercise = " + exerciseCollection.size());
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				Iterator<Exercise> exerciseIterator = exerciseCollection.iterator();
				Exercise exerciseCurrent = null;
				
				if (exerciseIterator.hasNext()) 
				{
					exerciseCurrent = exerciseIterator.next(); 	// To fetch the first object
				}

				// MEAL.

				SqliteMealDAO sqliteMealDAO = new SqliteMealDAO(db);
				try 
				{	
					mealCollection = sqliteMealDAO.fetchOneDateMealData(PreferenceData.getUserId(c), testDate);
					Log.i("Jrnl_Day.loadOneDayData()", "Available Meal = " + mealCollection.size());
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				Iterator<Meal> mealIterator = mealCollection.iterator();
				Meal mealCurrent = null;
				
				if (mealIterator.hasNext()) 
				{
					mealCurrent = mealIterator.next(); 	// To fetch the first object
				}
					
				// Meal ids are collected so the trackable totals below cover exactly this day's
				// meals.
				if(mealCollection.size()>0)
				{					
					String []arrmealID = new String[mealCollection.size()];	
					Iterator<Meal> mealIDIterator = mealCollection.iterator();
					cntmt = 0;
					Meal mealTrackIdCurrent;
					
					while (mealIDIterator.hasNext()) 
					{
						mealTrackIdCurrent = mealIDIterator.next();
						arrmealID[cntmt] = ""+ mealTrackIdCurrent.getId();
						cntmt++;
					}				
					
					//To get the day's total of each trackable over the meals
					arrTVarIds = new int[tvarCollection.size()];
					cntmt = 0;
					// Walks tvarCollection in the same order onPostExecute does, so arrTrkvals[i]
					// belongs to the i-th trackable there.
					for (TVariable tvCurrent : tvarCollection) 
					{
						arrTVarIds[cntmt] = tvCurrent.getId();
						arrTrkvals[cntmt] = sqliteMealDAO.fetchTotalofDayTracks(PreferenceData.getUserId(c), arrmealID, tvCurrent.getId());
						cntmt++;
					}				
				}
				
				// WEIGHT.
				
				SqliteWeightDAO sqliteWeightDAO = new SqliteWeightDAO(db);
				try {
					// Weight, sleep and steps for the date range are only read here; the passes
					// after the merge turn them into rows.
					weightCollection = sqliteWeightDAO.fetchWeightDataForDay(PreferenceData.getUserId(c),beforeDate,testDate);
					Log.i("Jrnl_Day.loadOneDayData()", "Available Weight = " + weightCollection.size());
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}							
				// SLEEP.
						    
				SqliteSleepDAO sleepDAO = new SqliteSleepDAO(db);
				try 
				{	
					sleepCollection = sleepDAO.fetchSleepDataForDay(PreferenceData.getUserId(c),beforeDate,testDate);					
					Log.i("Jrnl_Day.loadMealData()", "Available Sleep = " + sleepCollection.size());
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
						
				// STEPS.
				
					SqliteStepsDAO stepDAO = new SqliteStepsDAO(db);
					try 
					{	
						stepCollection = stepDAO.fetchStepsDataForDay(PreferenceData.getUserId(c),beforeDate, testDate);					
						Log.i("Jrnl_Day.loadMealData()", "Available Steps = " + stepCollection.size());
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}			
	
				// Row list built fresh for each load.
				dayMeal = new ArrayList<MyData>();

				int mealRecordCount = 0;
				int exerciseRecordCount = 0;
				
				testDate = null;
				
				// Comments.
				
				SqliteCommentDAO commentDao = new SqliteCommentDAO(db);
				try 
				{	
					// Starts the thread's comment list from this call made with the user id; the
					// meal and exercise comments read below are appended to it, so onPostExecute
					// can search all of them for day notes.
					commentsCollectionForThread = commentDao.fetchCommentsDataByCommentableId(PreferenceData.getUserId(c));											
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Two-pointer merge: each pass takes the earlier of the current meal and the
				// current exercise. The two loops after this one drain whichever list still has
				// records.
				while (mealRecordCount < mealCollection.size() && exerciseRecordCount < exerciseCollection.size()) 
				{	
			
					Date mealDate=null;
					try
					{
						mealDate = mealCurrent.getDtMealDate();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					Date exerciseDate = exerciseCurrent.getDtExDate();
					// A meal goes first only when it is strictly earlier. Example: a meal at 08:00
					// and an exercise at 07:30 puts the exercise first, and equal times also put
					// the exercise first.
					if (mealDate.before(exerciseDate)) 
					{
						// Details for Meal.
								
						try 
						{	
							// Fetched before the date check, so the comments of meals and
							// exercises outside this day still reach the thread's list.
							commentsCollection = commentDao.fetchCommentsDataByCommentableId(mealCurrent.getId());											
						} 
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}						
						commentsIterator = commentsCollection.iterator();
						for(int o=0;o<commentsCollection.size();o++)
						{
							commentsCollectionForThread.add(commentsIterator.next());
						}							
						
						try
						{
							sdfCompareWithCurrent = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
							myCurrentDateCalender = Calendar.getInstance();
							myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(myCurrentDate));
							
							calenderMl = Calendar.getInstance();
							calenderMl.setTime(mealCurrent.getDtMealDate());
							
						}
						catch(ParseException ex)
						{
							ex.printStackTrace();
						}
						// Both dates are compared as dd.MM.yyyy text, so only the calendar day
						// counts and the time is ignored.
						if(sdfCompareWithCurrent.format(calenderMl.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime())))
						{
							try
							{
								// Shown time of the meal, converted from its GMT-format string to
								// hours and minutes.
								myMinDate = DateConverter.convert(mealCurrent.getStrMealdate(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_HH_MM);
							}
							catch(ParseException ex)
							{
								ex.printStackTrace();
							}	
							dayMeal.add(new MyData(mealCurrent.getImagePath(), mealCurrent.getTitle(), mealCurrent.getDescription(), myMinDate, mealCurrent.getRating(),4, mealCurrent.getLocalId()));								
						

							commentsIterator = commentsCollection.iterator();
							if(commentsIterator.hasNext())
							{
								commentsCurrent = commentsIterator.next();
							}
							
							// Scans this item's comments for the first one of type "Meal" on this
							// meal and adds it as a single comment row with the expert photo.
							for(int j = 0; j< commentsCollection.size();j++)
							{
								if(mealCurrent.getId() == commentsCurrent.getCommentableId())
								{
									if(commentsCurrent.getCommentableType().equalsIgnoreCase("Meal"))
									{
										try {
											if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android")){
												testDate = "";
											}else{
												testDate = DateConverter.convert(commentsCurrent.getCreatedAt(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_HH_MM);
											}											
										} catch (ParseException ex) {
											ex.printStackTrace();
										}
										
										dayMeal.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "",testDate, 3,1,0));	
										// Pushing the index past the size ends the scan, so each
										// meal gets at most one comment row.
										j = commentsCollection.size()+1;
									}							
								}
								if(commentsIterator.hasNext())
								{
									commentsCurrent = commentsIterator.next();
								}
							}
						}
						// The counter ends the loop; the iterator only advances while it has
						// records left.
						mealRecordCount++;
						if(mealIterator.hasNext()) 
						{
							mealCurrent = mealIterator.next();
						}
					} 
					else 
					{
						// Details for Exercise.
								
						try 
						{	
							commentsCollection = commentDao.fetchCommentsDataByCommentableId(exerciseCurrent.getId());											
						} 
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}						
						commentsIterator = commentsCollection.iterator();
						for(int o=0;o<commentsCollection.size();o++)
						{
							commentsCollectionForThread.add(commentsIterator.next());
						}						

							// Publishes myLastDate, which loadData set to 0, through the shared
							// Utility field.
							Utility.position = myLastDate;
																	
						try
						{
							sdfCompareWithCurrent = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
							myCurrentDateCalender = Calendar.getInstance();
							myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(myCurrentDate));
							
							calenderEx = Calendar.getInstance();
							calenderEx.setTime(exerciseCurrent.getDtExDate());
							
						}
						catch(ParseException ex)
						{
							ex.printStackTrace();
						}
						// Same calendar-day check as for meals, applied to the exercise date.
						if(sdfCompareWithCurrent.format(calenderEx.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime())))
						{
							try
							{
								myMinDate = DateConverter.convert(exerciseCurrent.getStrExDate(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_HH_MM);
							}
							catch(ParseException ex)
							{
								ex.printStackTrace();
							}
							
							dayMeal.add(new MyData(exerciseCurrent.getKind(), exerciseCurrent.getTitle(), exerciseCurrent.getDescription(), myMinDate, exerciseCurrent.getRating(), 6, exerciseCurrent.getLocalId()));	
							
							commentsIterator = commentsCollection.iterator();
							if(commentsIterator.hasNext())
							{
								commentsCurrent = commentsIterator.next();
							}
							
							for(int l = 0; l< commentsCollection.size();l++)
							{
								if(exerciseCurrent.getId() == commentsCurrent.getCommentableId()){
									if(commentsCurrent.getCommentableType().equalsIgnoreCase("Exercise"))
									{
										try {
											if (ConstantVariables.PACKAGE_NAME
													.equalsIgnoreCase("com.galrano.meallogger.android")) {
												testDate = "";
											} else {
												testDate = DateConverter.convert(
														commentsCurrent.getCreatedAt(),
														ConstantVariables.DATE_IN_GMT_FORMAT,
														ConstantVariables.DATE_HH_MM);
											}

										} catch (ParseException ex) {
											ex.printStackTrace();
										}
										
										dayMeal.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "",testDate, 3,1,0));	
										l = commentsCollection.size()+1;
									}
								}
								if(commentsIterator.hasNext())
								{
									commentsCurrent = commentsIterator.next();
								}
							}
						}	
						exerciseRecordCount++;
						if(exerciseIterator.hasNext()) 
						{
							exerciseCurrent = exerciseIterator.next();
						}
					}
				}
					// Runs once the exercise list is used up, adding the remaining meals with the
					// same date check and comment row.
					while(mealRecordCount < mealCollection.size()) 
					{						
						// add all the left meal information and comments
						try 
						{	
							commentsCollection = commentDao.fetchCommentsDataByCommentableId(mealCurrent.getId());											
						} 
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}						
						commentsIterator = commentsCollection.iterator();
						for(int o=0;o<commentsCollection.size();o++)
						{
							commentsCollectionForThread.add(commentsIterator.next());
						}
						
						try
						{
							sdfCompareWithCurrent = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
							myCurrentDateCalender = Calendar.getInstance();
							myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(myCurrentDate));
							
							calenderMl = Calendar.getInstance();
							calenderMl.setTime(mealCurrent.getDtMealDate());
							
						}
						catch(ParseException ex)
						{
							ex.printStackTrace();
						}
					if(sdfCompareWithCurrent.format(calenderMl.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime())))
					{
						try 
						{
							myMinDate = DateConverter.convert(mealCurrent.getStrMealdate(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_HH_MM);
						}
						catch (ParseException ex) 
						{
							ex.printStackTrace();
						}
						
						dayMeal.add(new MyData(mealCurrent.getImagePath(), mealCurrent.getTitle(), mealCurrent.getDescription(), myMinDate, mealCurrent.getRating(), 4, mealCurrent.getLocalId()));	
						
						commentsIterator = commentsCollection.iterator();
						if(commentsIterator.hasNext())
						{
							commentsCurrent = commentsIterator.next();
						}
						for(int j = 0; j< commentsCollection.size();j++)
						{
							if(mealCurrent.getId() == commentsCurrent.getCommentableId())
							{
								if(commentsCurrent.getCommentableType().equalsIgnoreCase("Meal"))
								{
									try 
									{
										if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android")){
											testDate = "";
										}else{
											testDate = DateConverter.convert(commentsCurrent.getCreatedAt(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_HH_MM);
										}
										
									}
									catch (ParseException e) 
									{
										e.printStackTrace();
									}
									
									dayMeal.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "",testDate, 3,1,0));	
									j = commentsCollection.size()+1;
								}							
							}
							if(commentsIterator.hasNext())
							{
								commentsCurrent = commentsIterator.next();
							}
						}					
					}	
					mealRecordCount++;
					if(mealIterator.hasNext()) 
					{
						mealCurrent = mealIterator.next();
					}
				}
				
				
				// Adds the remaining exercises. Here the date check compares the converted
				// dd.MM.yyyy string with myCurrentDate directly, and testDate is reused for that
				// string before it is reused again for the comment time.
				while(exerciseRecordCount < exerciseCollection.size()) 
				{
					// add all the left exercise information and comments
					try 
					{	
						commentsCollection = commentDao.fetchCommentsDataByCommentableId(exerciseCurrent.getId());											
					} 
					catch (Exception ex) 
					{
						ex.printStackTrace();
					}						
					commentsIterator = commentsCollection.iterator();
					for(int o=0;o<commentsCollection.size();o++)
					{
						commentsCollectionForThread.add(commentsIterator.next());
					}
					
					try
					{
						testDate = DateConverter.convert(exerciseCurrent.getStrExDate(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
					}
					catch(ParseException ex)
					{
						ex.printStackTrace();
					}
					if(testDate.equals(myCurrentDate))
					{
						try
						{
							myMinDate = DateConverter.convert(exerciseCurrent.getStrExDate(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_HH_MM);
						}
						catch(ParseException ex)
						{
							ex.printStackTrace();
						}
					
						dayMeal.add(new MyData(exerciseCurrent.getKind(), exerciseCurrent.getTitle(), exerciseCurrent.getDescription(), myMinDate, exerciseCurrent.getRating(), 6, exerciseCurrent.getLocalId()));	
						
						commentsIterator = commentsCollection.iterator();
						if(commentsIterator.hasNext())
						{
							commentsCurrent = commentsIterator.next();
						}
						
						for(int l = 0; l< commentsCollection.size();l++)
						{
							if(exerciseCurrent.getId() == commentsCurrent.getCommentableId()){
								if(commentsCurrent.getCommentableType().equalsIgnoreCase("Exercise"))
								{
									try 
									{
										if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android")){
											testDate = "";
										}else{
											testDate = DateConverter.convert(commentsCurrent.getCreatedAt(), ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_HH_MM);
										}										
									} 
									catch (ParseException e) 
									{
										e.printStackTrace();
									}
									
									dayMeal.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "",testDate, 3,1,0));	
									l = commentsCollection.size()+1;
								}
							}
							if(commentsIterator.hasNext())
							{
								commentsCurrent = commentsIterator.next();
							}
						}
					}	
					exerciseRecordCount++;
					if(exerciseIterator.hasNext()) 
					{
						exerciseCurrent = exerciseIterator.next();
					}
				}
	
				
				Iterator<Weight> weightIterator = weightCollection.iterator();
				Weight weightCurrent = null;
				
				wtPosition = 0;
	
				// Walks every weight once, counted by wtPosition, and keeps only those on this
				// page's date.
				while (wtPosition < weightCollection.size()) { // go until the end of collection
					if (weightIterator.hasNext()) 
					{
						weightCurrent = weightIterator.next();
					}
						
					sdfCompareWithCurrent = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
					myCurrentDateCalender = Calendar.getInstance();
					try 
					{
						myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(myCurrentDate));
					} 
					catch (ParseException e1) {
						e1.printStackTrace();
					}
					calenderWt = Calendar.getInstance();
					calenderWt.setTime(weightCurrent.getDate());
					
					if (sdfCompareWithCurrent.format(calenderWt.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime()))) 
					{
						
						try 
						{
							if(ConstantVariables.PACKAGE_NAME
									.equalsIgnoreCase("com.galrano.meallogger.android")){
								disMsrDt = "";
								// This package rounds the converted weight to a whole number,
								// others to one decimal: 70.26 with a factor of 1 shows as "70" or
								// as "70.3".
								grandWeight = ""+Math.round((float)(weightCurrent.getValue()*convertNum));
							}else{
								grandWeight = ""+Jrnl_Day.round((float)(weightCurrent.getValue()*convertNum));
								disMsrDt = DateConverter.convertDateToString(weightCurrent.getDate(),ConstantVariables.DATE_HH_MM);
							}							
							wssDt = DateConverter.convertDateToString(weightCurrent.getDate(),ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
							
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android")){
							dayMeal.add(new MyData("", "WEIGHT", grandWeight, disMsrDt, 2, 0, wssDt));	
						}else{
							dayMeal.add(new MyData("", "WEIGHT", grandWeight, disMsrDt, 2, 0, wssDt));	
						}							
					} 		
					wtPosition ++;
				}
	
				Iterator<Steps> stepIterator= stepCollection.iterator();
						
				Steps stepCurrent = null;
				stPosition = 0;
	
				// Same per-date pass for steps; the value is cut to a whole number for display.
				while (stPosition < stepCollection.size()) 
				{ // go until the end of collection
					if (stepIterator.hasNext()) 
					{
						stepCurrent = stepIterator.next();
					}
						
					sdfCompareWithCurrent = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
					myCurrentDateCalender = Calendar.getInstance();
					try {
						myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(myCurrentDate));
					} 
					catch (ParseException e1) 
					{
						e1.printStackTrace();
					}
					calenderSt = Calendar.getInstance();
					calenderSt.setTime(stepCurrent.getDate());
					
					if (sdfCompareWithCurrent.format(calenderSt.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime()))) 
					{
						try 
						{
							if(ConstantVariables.PACKAGE_NAME
									.equalsIgnoreCase("com.galrano.meallogger.android")){
								disMsrDt = "";
							}else{
								disMsrDt = DateConverter.convertDateToString(stepCurrent.getDate(),ConstantVariables.DATE_HH_MM);
							}							
							wssDt = DateConverter.convertDateToString(stepCurrent.getDate(),ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}													
						dayMeal.add(new MyData("", "STEPS", ""+(int)stepCurrent.getValue(), disMsrDt, 8, 0, wssDt));	
						
					} 
					stPosition++;
				}					
	
				Iterator<Sleep> sleepIterator = sleepCollection.iterator();
				Sleep sleepCurrent = null;
				
				slPosition = 0;
	
				// Same per-date pass for sleep; the value is rounded to one decimal through
				// Jrnl_Day.round.
				while (slPosition < sleepCollection.size()) 
				{ // go until the end of collection
					if (sleepIterator.hasNext()) 
					{
						sleepCurrent = sleepIterator.next();
					}
						
					sdfCompareWithCurrent = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
					myCurrentDateCalender = Calendar.getInstance();
					try 
					{
						myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(myCurrentDate));
					} 
					catch (ParseException e1) 
					{
						e1.printStackTrace();
					}
					calenderSl = Calendar.getInstance();
					calenderSl.setTime(sleepCurrent.getDate());
					
					if (sdfCompareWithCurrent.format(calenderSl.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime()))) 
					{
						try 
						{
							if(ConstantVariables.PACKAGE_NAME
									.equalsIgnoreCase("com.galrano.meallogger.android")){
								disMsrDt = "";
							}else{
								disMsrDt = DateConverter.convertDateToString(sleepCurrent.getDate(),ConstantVariables.DATE_HH_MM);
							}							
							wssDt = DateConverter.convertDateToString(sleepCurrent.getDate(),ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						
						dayMeal.add(new MyData("", "SLEEP", ""+Jrnl_Day.round((float)sleepCurrent.getValue()), disMsrDt, 5, 0,wssDt));	
									
						} 					
					slPosition ++;
				}
			}
		}
	}
}
