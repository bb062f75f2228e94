/*
 * Shows the user's meals and exercises as swipeable pages, one entry per page, opening at the
 * entry named by the launching intent. onCreate loads the expert photo URL and the trackable
 * variables into static fields. reloadView then merges meals and exercises by date on a worker
 * thread into four index-aligned lists, and a Handler on the main thread installs a SimplePager
 * and selects the requested page. Each ArrayListFragment reads those static lists for its position
 * and loads its entry through a PagerDayTask, filling in the image, rating, comments and tracked
 * values. The static state is shared by the activity and the static fragment class, and onDestroy
 * sets it to null.
 */
package com.galrano.zalrobex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteMealDAO;
import com.zalrobex.dao.sqlite.SqliteTrackMealDAO;
import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.SDImageLoader;
import com.zalrobex.model.Exercise;
import com.zalrobex.model.Meal;
import com.zalrobex.model.TVariable;
import com.zalrobex.model.TrackMeal;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.Log;

/**
 * Hosts the pager, the header and the edit and home buttons. Most fields are static because the
 * static ArrayListFragment class reads them directly.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewActivity extends FragmentActivity implements OnClickListener {
	private Button buttonEdit = null;
	private static Database db = null;
	/**
	 * Read by reloadView to find the entry to open. onClick replaces it with the edit intent, so
	 * the reload after returning from an edit reads the edited entry's id and type.
	 */
	private Intent intent = null;
	private Button imageViewMlHome = null;
	/**
	 * photo_url of the first expert row for the user, shown beside each comment. It stays null
	 * when there is no such row.
	 */
	private static String expertPhotoUrl = null;
	/**
	 * Index-aligned with typeCollection, dateCollection and externalIdCollection: position i in
	 * each list describes pager page i. It has package access so the static fragment class can
	 * read it.
	 */
	static List<String> localIdCollection = null;
	private static List<String> typeCollection = null;
	private static List<String> dateCollection  = null;
    /**
     * For exercises this holds getExtSysName()+"", so a missing name becomes the text "null". For
     * meals it holds getExternalId() as returned, which may be null.
     */
    private static List<String> externalIdCollection  = null;
	private String actType;
    /**
     * Page to select, computed on the worker thread and read by the Handler on the main thread.
     */
    private int count;
    private String fromClass;
	/**
	 * Local id of the entry to open. It is -1 when the intent carries no EMAutoInc, and reloadView
	 * then loads nothing.
	 */
	private int gotAutoInc;
	private static Handler messageHandler;
	private static int screenwidth;
	SimplePager mAdapter;
	/**
	 * Set by a page's share button to the shared entry's local id. reloadView uses it in place of
	 * the intent extra when Utility.mealShared is set.
	 */
	static int sharedMlId; 
	static ZalroBexData zalroBexData;
    private static Collection<TVariable> tvarCollection = null;
	/**
	 * Number of trackable variables. Each fragment sizes its value arrays with it and the tracking
	 * table loops over it.
	 */
	private static int tVarSize=0;
    static ViewPager pager;
    /**
     * Written by ArrayListFragment.onCreateView. When it is false, the Handler in reloadView
     * finishes the activity instead of installing a new adapter.
     */
    static public boolean viewSet;
    static Context c;
    static TextView headerTitle;
    /**
     * These five arrays are aligned with the iteration order of tvarCollection: index i describes
     * the i-th trackable variable.
     */
    private static String[] arrTrkTitle ;
    private static String[] arrTrkunit ;
    private static int[] arrTrkState ;
    private static int[] arrTVarIds ;
    private static String[] arrTrkGoals ;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editmeal);
		// Kept static so the static fragment class can use the activity as its Context.
		c = this;
		db = new Database(this);
		zalroBexData = new ZalroBexData(this);
		viewSet = true;
		localIdCollection = new ArrayList<String>();
		typeCollection = new ArrayList<String>();
        dateCollection = new ArrayList<String>();
   		externalIdCollection = new ArrayList<String>();

		DisplayMetrics d = getResources().getDisplayMetrics();
		// The fragments size their image area from this width.
		screenwidth = d.widthPixels;
		intent = getIntent();
		initControls();
		// This forces the first load. reloadView clears the flag again, so the onResume that
		// follows onCreate does not load a second time.
		Utility.mealChanged=true;
		// Both loads run before the pager is built, because the pages read the expert photo URL
		// and the trackable arrays.
		getExpertProfileData();
		getTrackableStatus();
        pager = (ViewPager) findViewById(R.id.pagerAdapterVw);
        pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The header and the edit button depend on whether the selected page is a meal or
				// an exercise.
				setHeaderview();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
		reloadView();
	}

	/**
	 * Copies each trackable variable's title, unit, active state, id and goal into the static
	 * arrays, one index per variable. If the fetch throws, tvarCollection keeps its earlier value;
	 * when that is null, size() throws and the outer catch ends the method. An empty result leaves
	 * the arrays and tVarSize as they were.
	 */
	private void getTrackableStatus() {
		// Get all trackable variables and status
		try {
	        SqliteTrackVarDAO tvDao = new SqliteTrackVarDAO(db);
	        try {
				tvarCollection = tvDao.fetchAllTrackVar(PreferenceData.getUserId(this));
				} catch (Exception e2) {
				e2.printStackTrace();
				}			
			if(tvarCollection.size()>0) {
				tVarSize=tvarCollection.size();
				arrTrkTitle= new String[tVarSize] ;
				arrTrkunit= new String[tVarSize] ;
				arrTrkState= new int[tVarSize] ;
				arrTVarIds= new int[tVarSize] ;
				arrTrkGoals= new String[tVarSize] ;
				int cnt=0;
				for (TVariable tvCurrent :tvarCollection)	{
					arrTrkTitle[cnt]= tvCurrent.getTitle();
					arrTrkunit[cnt]= tvCurrent.getUnit();
					// An inactive variable keeps the array default of 0. The tracking table later
					// shows only entries greater than 0.
					if(tvCurrent.isActive()){
						arrTrkState[cnt]= 1;
					}
					arrTVarIds[cnt]= tvCurrent.getId();
					arrTrkGoals[cnt]= tvCurrent.getGoal();
					cnt++;
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onResume() {
	    super.onResume();
		// The edit branch of onClick clears the matching flag before it launches the editor, so a
		// reload happens here only if something sets the flag again meanwhile.
		if(Utility.mealChanged || Utility.exerciseChanged)
			reloadView();
	}

	private void reloadView() {
		Utility.mealChanged=false;
		Utility.exerciseChanged=false;
		// The adapter is detached before the worker thread clears and rebuilds the lists, because
		// SimplePager.getCount reads localIdCollection directly.
		pager.setAdapter(null);
		if(intent!=null){
			// After a share, the id saved by the share button takes priority over the intent
			// extra, and the flag is consumed here.
			if (Utility.mealShared) {
				gotAutoInc = sharedMlId;
				Utility.mealShared = false;
			} else {
				gotAutoInc = intent.getIntExtra("EMAutoInc", -1);
			}
			actType = intent.getStringExtra("rowType");
			fromClass = intent.getStringExtra("FromClass");
		}
		if(gotAutoInc!=-1){
			Utility.showCustomProgressDialog(this,getString(R.string.ui_dialog_loading));
			
			// Building the lists queries the database, so it runs off the main thread. Only the
			// Handler touches the views.
			Thread t = new Thread(){
				public void run()	{
					try	{
						getLocalIdList();
						// Meal and exercise local ids come from separate tables, so the same id
						// can appear twice. The last match is tried first, and the first match is
						// used if the type differs. Example: id "5" at page 2 (meal) and page 7
						// (exercise) with actType "meal": lastIndexOf gives 7, whose type is
						// "exercise", so indexOf gives 2. An id that is not in the list makes
						// get(-1) throw, and the catch then only dismisses the dialog.
						count= localIdCollection.lastIndexOf(gotAutoInc+"");
						if (!typeCollection.get(count).equalsIgnoreCase(actType)) 
							count= localIdCollection.indexOf(gotAutoInc+"");
						messageHandler.sendEmptyMessage(0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Utility.dismissCustomProgressDialog();
					}
				}
			};

			// Runs on the main thread that created it, so the adapter and pager can be touched
			// here.
			messageHandler = new Handler() 
			{ 
				public void handleMessage(Message msg) 
				{
					try {
						if(viewSet){
					        mAdapter = new SimplePager(getSupportFragmentManager());
					        pager.setAdapter(mAdapter);
							pager.setCurrentItem(count);
							// A freshly set adapter starts at page 0, so selecting page 0 raises
							// no onPageSelected. The header is therefore set directly.
							if(count==0){
								setHeaderview();
							}
							Utility.dismissCustomProgressDialog();
						} else {
							Utility.dismissCustomProgressDialog();
							finish();}
					} catch(Exception e) {
						Utility.dismissCustomProgressDialog();
						e.printStackTrace();
					}
				} 
			};
			// Started once the handler exists, so a quick load can post its result.
			try {
				t.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For exercises, the edit button shows only when the stored external system name is the text
	 * "null", meaning getExtSysName() returned null. An exercise with a system name cannot be
	 * edited from here.
	 */
	protected void setHeaderview() {
		if(typeCollection.get(pager.getCurrentItem()).equalsIgnoreCase("meal")){
			headerTitle.setText(c.getString(R.string.ui_vwml_mainheader));
			buttonEdit.setVisibility(View.VISIBLE);
		} else {
			headerTitle.setText(c.getString(R.string.ui_vwex_mainheader));
			if(externalIdCollection.get(pager.getCurrentItem()).equalsIgnoreCase("null"))
				buttonEdit.setVisibility(View.VISIBLE);
			else 
				buttonEdit.setVisibility(View.INVISIBLE);
		}
	}

	private void initControls()	{
		try {
			Utility.initializeToastObject(this);
			buttonEdit = (Button)findViewById(R.id.btneditmeal);
			buttonEdit.setOnClickListener(this);

			imageViewMlHome =  (Button)findViewById(R.id.imageButtonHome);
			imageViewMlHome.setOnClickListener(this);

			headerTitle = (TextView) findViewById(R.id.vw_header);
			// Uses the shared typeface held in ConstantVariables.tf.
			headerTitle.setTypeface(ConstantVariables.tf,Typeface.BOLD);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the four aligned lists by merging meals and exercises. At each step it takes
	 * whichever current entry has the later date, with exercise winning ties, and finally reverses
	 * all four lists. Example: meal at 10:00 and exercise at 09:00 take the meal first, then the
	 * exercise; after the reversal, page 0 is the exercise. The loop runs until both counters
	 * reach their collection sizes.
	 */
	private void getLocalIdList() {
		localIdCollection.clear();
		typeCollection.clear();
		dateCollection.clear();
		externalIdCollection.clear();
		Log.i("Reached at", "1");
		SqliteExerciseDAO exerciseDao = new SqliteExerciseDAO(db);
        Collection<Exercise> vwExerciseCollection = null;
		try {
			vwExerciseCollection = exerciseDao.fetchAllExercise(PreferenceData.getUserId(c));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		Iterator<Exercise> exerciseIterator = vwExerciseCollection.iterator();
		Exercise exerciseCurrent = null;
		// Each iterator is advanced one element ahead, so the current element of each stream can
		// be compared.
		if (exerciseIterator.hasNext()) {
			exerciseCurrent = exerciseIterator.next();
		}
		SqliteMealDAO mealDao= new SqliteMealDAO(db);
        Collection<Meal> vwmealCollection = null;
		try {
			vwmealCollection = mealDao.fetchAllMealData(PreferenceData.getUserId(this));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		Iterator<Meal> mealIterator = vwmealCollection.iterator();
		Meal mealCurrent = null;
		if (mealIterator.hasNext()) {
			mealCurrent = mealIterator.next();
		}
		int mealRecordCount=0;
		int exerciseRecordCount=0;
		while ((mealRecordCount<vwmealCollection.size()) || (exerciseRecordCount<vwExerciseCollection.size())) {  
			Date mealDate = null;
			Date exerciseDate = null;
			// Once a stream is exhausted, its current element is null. The getter call then
			// throws, and the empty catch leaves that date null, so the other stream is taken.
			try {
				mealDate=mealCurrent.getDtMealDate();
			} catch(Exception ex) {
				//No meal left, so the date stays null
			}
			try {
				exerciseDate=exerciseCurrent.getDtExDate();
			} catch(Exception ex) {
				//No exercise left, so the date stays null
			}
			// The exercise is taken when there is no meal date or the meal date is not after the
			// exercise date. Otherwise the meal is taken.
			if ((exerciseDate != null)	&& ((mealDate == null)	|| !mealDate.after(exerciseDate))) { 
			    localIdCollection.add(exerciseCurrent.getLocalId()+"");
			    typeCollection.add("exercise");
			    dateCollection.add(exerciseCurrent.getStrExDate());
			    externalIdCollection.add(exerciseCurrent.getExtSysName()+"");
				exerciseRecordCount++;
				if(exerciseIterator.hasNext()) {
					exerciseCurrent = exerciseIterator.next();
				} else {
					exerciseCurrent = null;
				}
			} else {
			    localIdCollection.add(mealCurrent.getLocalId()+"");
			    typeCollection.add("meal");
			    dateCollection.add(mealCurrent.getStrMealdate());
			    externalIdCollection.add(mealCurrent.getExternalId());
				mealRecordCount++;
				if(mealIterator.hasNext()) {
					mealCurrent = mealIterator.next();
				} else {
					mealCurrent = null;
				}
			}
		}
		// All four lists are reversed together so that index i still refers to the same entry in
		// each.
		Collections.reverse(localIdCollection);
		Collections.reverse(typeCollection);
		Collections.reverse(dateCollection);
		Collections.reverse(externalIdCollection);
		Log.i("Reached at", "7");
	}

	/**
	 * Opens the database for a single query and closes both the cursor and the database
	 * afterwards. Only the first row's photo_url is used.
	 */
	private void getExpertProfileData() {
		try {
			db.OpenDatabase();
			Cursor cursor = db.getExpertDetails(PreferenceData.getUserId(this));
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				expertPhotoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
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
	 * One pager page. Its position mNum indexes the activity's static lists, and its PagerDayTask
	 * loads and displays that entry's details, image, comments and tracked values.
	 */
	public static class ArrayListFragment extends Fragment {
		/**
		 * Pager position of this page, taken from the "num" argument that newInstance sets.
		 */
		int mNum; 
		
			ProgressBar progressbar ;
			private TextView textViewTimeStamp=null;
			String gotdate=null,displayDt;
			String currentLocalId,currentType;
			int gotmealrtng;
			private String mImagePath = null;
			TextView tvMealTitle=null,tvMealDescription = null;
			private TextView tvMealCmtshdr=null,tvMealTitlelbl=null,tvMealDescriptionlbl=null;
			ImageView capturedImg=null;
			Bitmap myBitmap=null;
			int gotmealId;
			public RatingBar rtngmlvw;
			LinearLayout cnlLayout ;
			LinearLayout trkBoxLayout ;
			LayoutInflater inflater;
			private Imageloader imageLoader = null;
			RelativeLayout rlImgVwArea;
			ImageButton imgbtnfbs;
			LinearLayout llProgressVw;
			ImageView prevAct, nextAct, imgsysName;
		    /**
		     * Values of the trackable variables for this entry, aligned with tvarCollection.
		     * gettrackInfo writes -1 where this entry has no value.
		     */
		    private int[] arrTrkvals;
		    private int[] arrTIds;
			
			public String getDate() {
				return gotdate;
			}
			
			@Override
			public void onAttach(Activity activity) {
				super.onAttach(activity);
			}

			/**
			 * Passes the position through the arguments Bundle, which the framework keeps when it
			 * recreates the fragment.
			 */
			static ArrayListFragment newInstance(int num) {
				ArrayListFragment f = new ArrayListFragment();

				// Supply num input as an argument.
				Bundle args = new Bundle();
				args.putInt("num", num);
				f.setArguments(args);

				return f;
			}

			/**
			 * When creating, retrieve this instance's number from its arguments.
			 */
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				mNum = getArguments() != null ? getArguments().getInt("num") : 1;
			}
			

			/**
			 * Returning null when there is no container or no entries also sets viewSet to false,
			 * and the next Handler run then finishes the activity.
			 */
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// The last two arguments ensure LayoutParams are inflated
				// properly.
				View v;
				if (container == null || localIdCollection.size()==0) {
					viewSet = false;
					return null;
				}
				viewSet = true;
				imageLoader = new Imageloader(c);
				v = inflater.inflate(R.layout.viewarea, container, false);
				llProgressVw = (LinearLayout) v.findViewById(R.id.myprogressbarVw);
				nextAct =(ImageView)v.findViewById(R.id.nextact);
				prevAct =(ImageView)v.findViewById(R.id.prevact);
				textViewTimeStamp = (TextView) v.findViewById(R.id.textViewTimeStamp);
				textViewTimeStamp.setText(displayDt);
				rlImgVwArea = (RelativeLayout)v.findViewById(R.id.rlImgVwArea);
				// Makes the image area nearly square. Example: a 1080 px wide screen gives a
				// height of 1040 px.
				rlImgVwArea.getLayoutParams().height = screenwidth-40;
				capturedImg = (ImageView) v.findViewById(R.id.imageeditview);
				capturedImg.getLayoutParams().height = screenwidth-40;
				tvMealTitlelbl = (TextView) v.findViewById(R.id.tvMealTitlelbl);
				tvMealTitle = (TextView) v.findViewById(R.id.tvMealTitle);
				tvMealDescriptionlbl= (TextView) v.findViewById(R.id.tvMealDescriptionlbl);
				tvMealDescription= (TextView) v.findViewById(R.id.tvMealDescription);
				tvMealCmtshdr= (TextView) v.findViewById(R.id.tvMVcmthdr);
				rtngmlvw = (RatingBar)v.findViewById(R.id.rbmealview);
				progressbar = (ProgressBar) v.findViewById(R.id.edtprogressbar);
				this.inflater=inflater;
				cnlLayout = (LinearLayout) v.findViewById(R.id.layout1);
				trkBoxLayout = (LinearLayout) v.findViewById(R.id.layout2);
				// Reads the position again here, since this is where the static lists are indexed.
				mNum = getArguments() != null ? getArguments().getInt("num") : 1;
				currentLocalId = localIdCollection.get(mNum);
				currentType = typeCollection.get(mNum);
				imgsysName = (ImageView) v.findViewById(R.id.imgsysname);
				imgbtnfbs =  (ImageButton) v.findViewById(R.id.imgbtnmlshare);
				// Sends the entry's id (the tag set in onPostExecute), title, description and
				// image tag to ShareMeal. It also records the id in sharedMlId so a later reload
				// can reopen the same entry.
				imgbtnfbs.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View iv) {
						Intent shareIntent = new Intent(c,ShareMeal.class);
						shareIntent.putExtra("mealId", iv.getTag().toString());
						shareIntent.putExtra("mealTtl", tvMealTitle.getText().toString());
						shareIntent.putExtra("mealDesc", tvMealDescription.getText().toString());
						shareIntent.putExtra("mealImg", capturedImg.getTag()+"");
						int curAutoInc = Integer.parseInt(localIdCollection.get(pager.getCurrentItem()));
						shareIntent.putExtra("EMAutoInc", curAutoInc);
						ViewActivity.sharedMlId = curAutoInc;
						startActivity(shareIntent);
					}
				});
				//Showing hiding 
				if(mNum==0){
					// Page 0 has no previous entry and the last page has no next one. With a
					// single entry, both arrows are hidden.
					prevAct.setVisibility(View.INVISIBLE);
				}
				if(mNum == localIdCollection.size()-1){
					nextAct.setVisibility(View.INVISIBLE);
					}  
				//Setting fonts
				tvMealTitlelbl.setTypeface(ConstantVariables.tf);
				tvMealTitle.setTypeface(ConstantVariables.tf,Typeface.BOLD);
				tvMealDescriptionlbl.setTypeface(ConstantVariables.tf);
				tvMealDescription.setTypeface(ConstantVariables.tf);
				tvMealCmtshdr.setTypeface(ConstantVariables.tf);
				// Allocated per page, because gettrackInfo fills these arrays on the task's thread
				// for this entry only.
				arrTrkvals= new int[tVarSize];
				arrTIds= new int[tVarSize];
				return v;
			}

			/**
			 * Loading starts only when there are entries. The task is kept in pageLoadTask so
			 * onDestroyView can cancel it.
			 */
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				if (localIdCollection.size()!=0) {
					mNum = getArguments() != null ? getArguments().getInt("num") : 0;
					pageLoadTask = new PagerDayTask();
					try {
	        			// From Honeycomb on, the thread-pool executor lets the loads for
	        			// neighbouring pages run side by side rather than queue behind one
	        			// another.
	        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        				 pageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{});
	        				 } else {
	        					 pageLoadTask.execute(new String[]{});
	        				 }
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			/**
			 * Drops the bitmap reference and cancels a pending load before the views go away.
			 * pageLoadTask is null when no load was started, and the empty catch absorbs that.
			 */
			@Override
			public void onDestroyView() {
				try {
					capturedImg.setImageBitmap(null);
					myBitmap = null;
					pageLoadTask.cancel(true);
				} catch (Exception e) {
				}
				System.gc();
				super.onDestroyView();
			}
			
	        private PagerDayTask pageLoadTask;
	        /**
	         * Fetches the entry on a background thread, then fills in the page views on the main
	         * thread.
	         */
	        private class PagerDayTask extends AsyncTask<String, Void, String[]> {
				/**
				 * Loads meal images from local paths, that is, any path that does not contain
				 * "http".
				 */
				private SDImageLoader sdImageLoader = new SDImageLoader();
				@Override
				protected String[] doInBackground(String... params) {
					return fetchEntry();
				}
				
				/**
				 * result holds, in order: the date text in DATE_IN_GMT_FORMAT, the image path,
				 * title, description, id and rating.
				 */
				@Override
				protected void onPostExecute(String[] result) {
					// A failed fetch (six nulls, e.g. the entry was deleted) leaves the page empty.
					if (result[4] == null) {
						llProgressVw.setVisibility(View.GONE);
						return;
					}
					gotdate=result[0];
					mImagePath=result[1];
					try {
						SimpleDateFormat sdfDisplay = new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT);
						Calendar myCurrentDayCalender = Calendar.getInstance();
						// When there is no stored date, the current time is shown and also written
						// back into gotdate in the same format.
						if(gotdate!=null){
							myCurrentDayCalender.setTime(sdfDisplay.parse(gotdate));
						} else {
							gotdate=sdfDisplay.format(myCurrentDayCalender.getTime());
						}
						displayDt = DateConverter.convertDateToString(myCurrentDayCalender.getTime(), ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
						textViewTimeStamp.setText(displayDt);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}					
					tvMealTitle.setText(result[2]);
					tvMealDescription.setText(result[3]);
					gotmealId = Integer.parseInt(result[4]);
					gotmealrtng = Integer.parseInt(result[5]);
					// A rating of 0 hides the bar. Otherwise the star count equals the rating, so
					// a rating of 3 shows three full stars out of three.
					if (gotmealrtng == 0) {
						rtngmlvw.setVisibility(View.GONE);
					} else {
						trkBoxLayout.setVisibility(View.VISIBLE);
						rtngmlvw.setVisibility(View.VISIBLE);
						rtngmlvw.setNumStars(gotmealrtng);
						rtngmlvw.setRating(gotmealrtng);
					}
					try {
						myBitmap=null;
						// Exercise images are drawables named after the image path plus "_b". For
						// example, the path "run" looks up drawable/run_b in the app's package.
						if(currentType.equalsIgnoreCase("exercise")){
							String uri = "drawable/"+mImagePath+"_b";
							int imageResource = getResources().getIdentifier(uri, null, c.getPackageName());
							myBitmap = BitmapFactory.decodeResource(c.getResources(), imageResource);
							capturedImg.setImageBitmap(myBitmap);
						} else {
							// Non-empty local paths go to the SD loader, paths containing "http"
							// go to the remote loader, and a missing or blank path gets the
							// no_image placeholder.
							if(mImagePath!=null && mImagePath.trim().length()>0 && !mImagePath.contains("http")){
			            			// Run ImageLoader to load the image
			            			sdImageLoader.load(mImagePath,capturedImg,1);
					         } else if(mImagePath!=null && mImagePath.contains("http")) {
					        	// The share button's click handler reads the URL back from this
					        	// tag.
					        	capturedImg.setTag(mImagePath);
					        	imageLoader.DisplayImage(mImagePath, (Activity)c, capturedImg, progressbar);
					         } else {
					        	myBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.no_image);
									capturedImg.setImageBitmap(myBitmap);
							 }
						}
						myBitmap = null;
					} catch (Exception e) {
						e.printStackTrace();
						capturedImg.setImageBitmap(null);
					} catch (OutOfMemoryError ex) {
				        ex.printStackTrace();
				        capturedImg.setImageBitmap(null);
				        myBitmap = null;
						System.gc();
					}
					imgbtnfbs.setTag(String.valueOf(gotmealId));
					// After this call, the loop below reads the comment texts and dates from
					// Utility.tempMVComtCntnt and Utility.tempMVComtDt.
					zalroBexData.getSpecificMealComt(gotmealId); 
					int cmtcount=0;
					while( cmtcount < Utility.tempMVComtCntnt.size() ) {
						// Comment rows start after the first three children of cnlLayout. A row is
						// added only when its slot is empty, so a rebuilt page does not duplicate
						// rows. Example: two comments and three children add rows at indexes 3 and
						// 4.
						if(cnlLayout.getChildAt(cmtcount+3) == null) {
							LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.text, null);
							ImageView imgExpert = (ImageView) ll.findViewById(R.id.dtlprnm);
							ProgressBar prgcmt = (ProgressBar) ll.findViewById(R.id.cmtprogressbar);
							if(expertPhotoUrl!=null && expertPhotoUrl.trim().length()>0){
								imgExpert.setTag(expertPhotoUrl);
								imgExpert.setContentDescription("expert");
								imageLoader.DisplayImage(expertPhotoUrl, (Activity)c, imgExpert, prgcmt);
							} else {
								imgExpert.setImageResource(R.drawable.no_man);
							}
							TextView tvprttl = (TextView) ll.findViewById(R.id.dtlprttl);
							tvprttl.setText(Utility.tempMVComtCntnt.get(cmtcount));
							TextView btnprph = (TextView) ll.findViewById(R.id.dtlprph);
							// For this package name, the comment date is left blank.
							if (ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android")) {
								btnprph.setText("");								
							} else {
								btnprph.setText(Utility.tempMVComtDt.get(cmtcount));								
							}
							cnlLayout.addView(ll);
						}
						cmtcount =cmtcount+1;
					}	
					// The tracking table is built for meals only.
					if (currentType.equalsIgnoreCase("meal")) {
						TableLayout tl = (TableLayout)trkBoxLayout.findViewById(R.id.maintable);
			    		for (int iv=0;iv<tVarSize;iv++) {
					      TableRow tr = new TableRow(c);
					         tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					         TextView tvTrackNm = new TextView(c);
					         tvTrackNm.setTextColor(Color.WHITE);
					         tvTrackNm.setShadowLayer(1.5f, 1, 1, Color.GRAY);
							 TextView tvTrackVal = new TextView(c);
					         tvTrackVal.setTextColor(Color.WHITE);
					         tvTrackVal.setTypeface(null, Typeface.BOLD);
					         tvTrackVal.setGravity(Gravity.RIGHT);
					         tvTrackVal.setShadowLayer(1.5f, 1, 1, Color.GRAY);
					         // A row is added only for a variable that has a goal, has a value of
					         // at least 0 (-1 marks none), is active and has an id above 0.
					         // Example: goal "8", value 6, active, id 2 shows title and "6 unit".
					         if(arrTrkGoals[iv].length()>0 && arrTrkvals[iv]>=0 && arrTrkState[iv]>0 && arrTVarIds[iv]>0) {
					        	 trkBoxLayout.setVisibility(View.VISIBLE);
					        	 tvTrackNm.setText(arrTrkTitle[iv]+" ");
						         tr.addView(tvTrackNm);
						         tvTrackVal.setText(arrTrkvals[iv] + " " + arrTrkunit[iv]);
						         tr.addView(tvTrackVal);
						         tl.addView(tr, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
					         }
			    		}
					}
					// Sharing is offered only for a meal with no external id, a positive id and a
					// true PreferenceData.getFBConnectState.
					if (currentType.equalsIgnoreCase("meal") && (externalIdCollection.get(mNum)==null) && gotmealId>0 && PreferenceData.getFBConnectState(c))
						imgbtnfbs.setVisibility(View.VISIBLE);
					else 
						imgbtnfbs.setVisibility(View.INVISIBLE);
					
					// The logo is chosen by the stored system name, ignoring case. A name that
					// matches neither logo leaves the image as it is.
					if (currentType.equalsIgnoreCase("exercise") && (externalIdCollection.get(mNum)!=null) && gotmealId>0){
						if (externalIdCollection.get(mNum).equalsIgnoreCase("fitbit"))
							imgsysName.setImageResource(R.drawable.fitbit_logo);
						else if (externalIdCollection.get(mNum).equalsIgnoreCase("runkeeper"))
							imgsysName.setImageResource(R.drawable.runkeeper_logo);
					} else {
						imgsysName.setImageDrawable(null);
					}
					llProgressVw.setVisibility(View.GONE);
				}
	        }
			
	        /**
	         * Runs on the task's thread. It starts with six nulls, which stay in place if the
	         * query throws, and it closes the database in every case.
	         */
	        private String[] fetchEntry() {
				String[] editmealinfo = new String[6];
				try {
					if(currentType.equalsIgnoreCase("meal")){
						editmealinfo =  db.getEditMeal(Integer.parseInt(currentLocalId));
						// Fills arrTrkvals and arrTIds before the result reaches onPostExecute,
						// which reads them when building the tracking table.
						gettrackInfo(Integer.parseInt(currentLocalId));
					} else {
						editmealinfo= db.getEditExercise(Integer.parseInt(currentLocalId));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This finally block also closes the connection that gettrackInfo opened on
					// its success path.
					if (db != null) {
						db.closeDatabase();
					}
				}
				return editmealinfo;
			}

	        /**
	         * Walks tvarCollection in order while keeping one pointer into this meal's track
	         * records. A record is consumed only when its variable id matches the current
	         * variable. Example: variables 1, 2, 3 and records for 1 and 3 give a value, -1 and a
	         * value.
	         */
	        private void gettrackInfo(int curmealLocalId) {
				try {
					db.OpenDatabase();
					SqliteTrackMealDAO tmDao= new SqliteTrackMealDAO(db);
					Collection<TrackMeal> unsyncTrackCollection = tmDao.fetchTrackMeal(curmealLocalId);
					int iv =0;
					Iterator<TrackMeal> tIterator = unsyncTrackCollection.iterator();
					TrackMeal tCurrent = null;
					if (tIterator.hasNext()) {
						tCurrent = tIterator.next();
					}
					// A meal with no track records gets -1 for every variable.
					if (tCurrent !=null){
						for (TVariable tvCurrent :tvarCollection) {
							if(tvCurrent.getId()==Integer.parseInt(tCurrent.getTm_var_id())){
								// The stored value is parsed as a double and truncated, so "72.8"
								// becomes 72.
								arrTrkvals[iv]= (int) Double.parseDouble(tCurrent.getValue());
								arrTIds[iv]= tCurrent.getTmid();
								if(tIterator.hasNext())	{
					            	tCurrent = tIterator.next();
					            }
							} else {
								arrTrkvals[iv]= -1;
							}
							iv++;
						}
					} else {
						for (int neg=0;neg<tVarSize;neg++) {
							arrTrkvals[neg]= -1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace(); 	
					// On failure the database is closed here, since fetchEntry's finally runs only
					// after this method returns.
					if (db != null) {
						db.closeDatabase();
					}
				}
			}

	}
	
	/**
	 * Each page is a new ArrayListFragment for its position, and the count follows
	 * localIdCollection.
	 */
	class SimplePager extends FragmentPagerAdapter {

        public SimplePager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return localIdCollection.size();
        }

 
         @Override
         public Fragment getItem(int position) {
            return ArrayListFragment.newInstance(position);
        }
    }

	/**
	 * The home button acts as back. The edit button opens the editor for the current page's type,
	 * local id and the original FromClass.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.imageButtonHome: {
				onBackPressed();
				break;
			}
			case R.id.btneditmeal: {
				// The flag for the edited type is cleared before launching, so onResume reloads
				// only if the flag is set again.
				if (typeCollection.get(pager.getCurrentItem()).equalsIgnoreCase("meal")){
					Utility.mealChanged=false;
					intent = new Intent(this, AddMeal.class); // Edit Meal class
				}
				else {
					Utility.exerciseChanged=false;
					intent = new Intent(this, AddExercise.class);
				}
				// Kept in the fields, and written into the intent field, so the next reloadView
				// reopens this entry.
				actType= typeCollection.get(pager.getCurrentItem());
		    	gotAutoInc= Integer.parseInt(localIdCollection.get(pager.getCurrentItem()));
		    	intent.putExtra("EMAutoInc", gotAutoInc);
		    	intent.putExtra("rowType", actType);
		    	intent.putExtra("FromClass", fromClass);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Returns to Home. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Home
     * instance.
     */
    private void goHome() {
    	Intent intenthome= new Intent(this, Home.class); 
    	intenthome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intenthome);
    } 

	/**
	 * When a list refresh is pending, this reopens the journal. It goes back to the day view for
	 * the current page's date if the activity was opened from Jrnl_Day, and to Jrnl_Default
	 * otherwise; the activity always finishes.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (Utility.listRefreshRequired && fromClass!=null && fromClass.equalsIgnoreCase("Jrnl_Day")) {
			intent = new Intent(this, Jrnl_Day.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			try {
				// The page's date is converted from DATE_IN_GMT_FORMAT to
				// DATE_IN_DOT_FORMAT_DD_MM_YYYY for the day view's extra.
				intent.putExtra("DtforDayView", DateConverter.convert(dateCollection.get(pager.getCurrentItem()),
						ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			startActivity(intent);
		} else if(Utility.listRefreshRequired){
			// The pending refresh is consumed only on this path.
			Utility.listRefreshRequired = false;
			startActivity(new Intent (this, Jrnl_Default.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The static fields outlive this activity and are read by the static fragment class.
			// They are cleared here so a destroyed activity's views and data aren't held.
			// No adapter was set when no entry was given or the load failed.
			int noOfFrgments = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i=0 ; i < noOfFrgments; i++)
				mAdapter.destroyItem(pager, i, mAdapter.getItem(i));
			
			db=null;
			zalroBexData=null;
			expertPhotoUrl=null;
			localIdCollection=null;
			typeCollection=null;
		    dateCollection = null;
		    externalIdCollection = null;
			count=0;
			messageHandler=null;
			screenwidth=0;
			mAdapter=null;
			sharedMlId=0;
		    tvarCollection = null;
		    tVarSize=0;
		    pager=null;
		    c=null;
		    headerTitle=null;
		    arrTrkTitle = null;
		    arrTrkunit = null;
		    arrTrkState = null;
		    arrTVarIds = null;
		    arrTrkGoals = null;
		} catch(Exception e){
			Log.i( "Exception","onDestroy");
		}
	}
}
