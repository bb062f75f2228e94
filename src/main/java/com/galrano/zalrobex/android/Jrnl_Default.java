/*
 * Shows the user's journal as one scrolling list that mixes meals, exercises, expert comments and
 * daily weight, step and sleep readings, newest first, and loads older date windows as the user
 * scrolls to the bottom. onCreate looks up the oldest entry date in five tables and fetches all
 * comments once. onScroll then starts a BackgroundProcess whenever the end of the list is reached
 * and the current window start is not before that oldest date. The task runs loadMealData off the
 * UI thread, which fetches one window, interleaves its records by date into the meals buffer and
 * uses addMeasurements to insert each reading day above older entries. notifyAdapter then moves
 * the buffer into the adapter's rows on the UI thread, clears the isAlive flag and steps startDate
 * back.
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
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteMealDAO;
import com.zalrobex.dao.sqlite.SqliteSleepDAO;
import com.zalrobex.dao.sqlite.SqliteStepsDAO;
import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.MTItemAdapter;
import com.zalrobex.database.TableExerciseCols;
import com.zalrobex.database.TableMealCols;
import com.zalrobex.database.TableSleepCols;
import com.zalrobex.database.TableStepCols;
import com.zalrobex.database.TableWeightCols;
import com.zalrobex.model.Comments;
import com.zalrobex.model.Exercise;
import com.zalrobex.model.Meal;
import com.zalrobex.model.Sleep;
import com.zalrobex.model.Steps;
import com.zalrobex.model.Weight;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.Log;

/**
 * Lets the class call executeOnExecutor, which Honeycomb added, without lint errors; onScroll
 * still checks SDK_INT at run time and falls back to execute() on older versions.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Jrnl_Default extends Activity implements View.OnClickListener, AbsListView.OnScrollListener{
	/**
	 * Distinct days that have weight, sleep or step readings in the current window, as yyyy.MM.dd
	 * text, newest day at index 0.
	 */
	private List<String> UniqueMeasureDates = new ArrayList<String>();
	/**
	 * Oldest stored date of each table that has data, as yyyy-MM-dd, sorted so index 0 is the
	 * earliest; it is the lower bound for loading.
	 */
	private List<String> OldDatesList = new ArrayList<String>();
	private ImageButton btnJournalList = null;
	private ImageButton btnjourday=null;
	private ImageButton btnjourweek=null;
	private ListView listView = null;
	private Button imageViewLvHome = null;
	/**
	 * Rows built by loadMealData on the background thread; notifyAdapter moves them into listRows
	 * and empties this list before the next load.
	 */
	private ArrayList<MyData> meals;
	// The adapter's rows; loads fill meals off the UI thread, and notifyAdapter moves them here.
	private ArrayList<MyData> listRows;
	private TextView tvDefListheader;
	/**
	 * Start of the next window to load, as yyyy-MM-dd; it begins at today and is moved back after
	 * each load.
	 */
	private String startDate;
	private SimpleDateFormat sdf=null;
	private Calendar cal;
	/**
	 * Window length in days passed to Database.setRangeForLoading; startDate moves back Days + 1
	 * days per load.
	 */
	private int Days;
	private ZalroBexData zalroBexData = null;
	private Set<String> uniqueset = null;
	private SimpleDateFormat sdfCompareWithCurrent;
	private Calendar calenderWt;
	private Calendar myCurrentDateCalender;
	/**
	 * Factor applied to stored weight values: 1 for the stored measure type, otherwise
	 * Utility.KTPR.
	 */
	private double convertNum;
	/**
	 * Counts of sleep, weight and step rows already emitted in the current load; each only decides
	 * whether addMeasurements still scans its collection.
	 */
	private int slpos;
	private int wtpos;
	private int stpos;
	private MTItemAdapter mtAdapter = null;
	private View footerView = null;
	private Collection<Sleep> sleepCollection;
	private SqliteSleepDAO sleepDao;
	private Collection<Steps> stepCollection;
	private SqliteStepsDAO stepDao;
	private Collection<Weight> weightCollection;
	private SqliteWeightDAO weightDao;
	private Collection<Meal> mealCollection;
	private SqliteMealDAO mealDao;
	private Iterator<Meal> mealIterator;
	private Collection<Exercise> exerciseCollection;
	private SqliteExerciseDAO exerciseDao;
	private Iterator<Exercise> exerciseIterator;
	/**
	 * Fetched once in onCreate and scanned again for every meal and exercise in every load.
	 */
	private Collection<Comments> commentsCollection;
	private SqliteCommentDAO commentDao;
	private Iterator<Comments> commentsIterator;
	private Comments commentsCurrent;
	/**
	 * Index into UniqueMeasureDates of the next reading day to emit; addMeasurements advances it
	 * by one per call.
	 */
	private int uniqmeasurepos;
	private Handler messageHandler;
	private String testDate;
	private String wssDt;
	/**
	 * Image used for every expert comment row; stays null until getExpertProfileData finds a row.
	 */
	private String expertPhotoUrl=null;
	/**
	 * True while a load is running or after loading has reached the oldest date; onScroll starts
	 * no load while it is set.
	 */
	private boolean isAlive = false;
	private Database db = null;
	private BackgroundProcess backgroundProcess = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.journal_def);
		 initControls();
	       
	        OldDatesList.clear();
			String[] arrStrOldDts = new String[5];
			try {
				// The five lookups share one open database session, and the finally closes it even
				// if a lookup throws, leaving the remaining slots null.
				db.OpenDatabase();
				arrStrOldDts[0] = db.getOldDate(PreferenceData.getUserId(Jrnl_Default.this), "meal_table",  TableMealCols.MEAL_DATE,  TableMealCols.MEAL_USER_ID);
				arrStrOldDts[1] = db.getOldDate(PreferenceData.getUserId(Jrnl_Default.this), "exercise_table", TableExerciseCols.EXERCISE_DATE, TableExerciseCols.EXERCISE_USER_ID);
				arrStrOldDts[2] = db.getOldDate(PreferenceData.getUserId(Jrnl_Default.this), "weight_table", TableWeightCols.WEIGHT_DATE, TableWeightCols.WEIGHT_USER_ID);
				arrStrOldDts[3] = db.getOldDate(PreferenceData.getUserId(Jrnl_Default.this), "step_table", TableStepCols.STEP_DATE, TableStepCols.STEP_USER_ID);
				arrStrOldDts[4] = db.getOldDate(PreferenceData.getUserId(Jrnl_Default.this), "sleep_table", TableSleepCols.SLEEP_DATE, TableSleepCols.SLEEP_USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.closeDatabase();
				}
			}
			
			// Null or empty slots, meaning tables with no date for this user, are skipped; a slot
			// whose conversion fails is still added in its unconverted form.
			for(int cnt = 0; cnt < arrStrOldDts.length; cnt++) {
				if(arrStrOldDts[cnt] != null && !arrStrOldDts[cnt].equalsIgnoreCase("")) {
					try {
						arrStrOldDts[cnt] = DateConverter.convert(arrStrOldDts[cnt], ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					OldDatesList.add(arrStrOldDts[cnt]);
				}
			}
			
			// Dates are yyyy-MM-dd, so text order equals calendar order and index 0 becomes the
			// oldest date.
			Collections.sort(OldDatesList);
			 // With no data in any table the scroll listener is never set, so no load ever runs;
			 // the footer and progress dialog are removed and a no-data dialog is shown instead.
			 if(OldDatesList.size() > 0) {
					commentDao = new SqliteCommentDAO(db);
					try {
						commentsCollection = commentDao.fetchAllCommentsData();
						Log.i("Jrnl_Default" + ".loadMealData()", "Available Comments = " + commentsCollection.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					commentsIterator = commentsCollection.iterator();
					commentsCurrent = null;
					if (commentsIterator.hasNext()) {
						commentsCurrent = commentsIterator.next();
					}
			        // Loads start only from onScroll, so registering the listener is what enables
			        // every load, including the first.
			        listView.setOnScrollListener(this);
			 } else {
					footerView.setVisibility(View.GONE);
					listView.removeFooterView(footerView);
					
					Utility.dismissCustomProgressDialog();
					PreferenceData.setFirstTimeClickOnJournal(Jrnl_Default.this, false);
		
					CustomConfirmOkDialog journalDialog = new CustomConfirmOkDialog(this, R.style.CustomDialogTheme, 18, getString(R.string.ui_journal_no_data));
					journalDialog.show();
			 }
	        
		// The factor is used only for weight rows in addMeasurements.
		String mystoredmsrmnt =PreferenceData.getMeasurementType(Jrnl_Default.this);
	        if(mystoredmsrmnt.equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE))
	        {
	        	convertNum = 1;
	        }
	        else
	        {
	        	convertNum = Utility.KTPR;
	        }
	}
	
	/**
	 * Runs on the BackgroundProcess thread. Fetches one window for each of the five record types,
	 * bounded by startDate and the end date that Database.setRangeForLoading derives from Days and
	 * startDate. It then appends rows to meals newest first. It changes neither listRows nor
	 * startDate; notifyAdapter publishes the rows and moves startDate afterwards.
	 */
	public void loadMealData() {
		String endDate = Database.setRangeForLoading(Days, startDate)[1];
		exerciseDao = new SqliteExerciseDAO(db);
		try {
			exerciseCollection = exerciseDao.fetchExercise(PreferenceData.getUserId(Jrnl_Default.this), endDate, startDate);
			Log.i("Jrnl_Default" + ".loadMealData()", "Available Exercise = " + exerciseCollection.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each merged stream keeps a head item (exerciseCurrent, mealCurrent) and a count of
		// consumed items. The iterator is advanced only while it has more, so the head stays on
		// the last item once the stream is used up, and the count ends each loop.
		exerciseIterator = exerciseCollection.iterator();
		Exercise exerciseCurrent = null;
		if (exerciseIterator.hasNext()) {
			exerciseCurrent = exerciseIterator.next();
		}
		mealDao = new SqliteMealDAO(db);
		try {
			mealCollection = mealDao.fetchMealData(PreferenceData.getUserId(Jrnl_Default.this), endDate, startDate);
			Log.i("Jrnl_Default" + ".loadMealData()", "Available Meal = " + mealCollection.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mealIterator = mealCollection.iterator();
		Meal mealCurrent = null;
		if (mealIterator.hasNext()) {
			mealCurrent = mealIterator.next();
		}
		
		weightDao = new SqliteWeightDAO(db);
		try {
			weightCollection = weightDao.fetchWeightData(PreferenceData.getUserId(Jrnl_Default.this), endDate, startDate);
			Log.i("Jrnl_Default" + ".loadMealData()", "Available Weights = " + weightCollection.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sleepDao = new SqliteSleepDAO(db);
		try {
			sleepCollection = sleepDao.fetchSleepData(PreferenceData.getUserId(Jrnl_Default.this), endDate, startDate);
			Log.i("Jrnl_Default" + ".loadMealData()", "Available Sleep = " + sleepCollection.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		stepDao = new SqliteStepsDAO(db);
		try {
			stepCollection = stepDao.fetchStepsData(PreferenceData.getUserId(Jrnl_Default.this), endDate, startDate);
			Log.i("Jrnl_Default" + ".loadMealData()", "Available Steps = " + stepCollection.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Refreshes expertPhotoUrl before any comment row of this window is built.
		getExpertProfileData();
		// Collects the day of every weight, sleep and step record; a day with several kinds of
		// reading appears several times until the duplicates are removed below.
		UniqueMeasureDates.clear();
	    Iterator<Weight> wtitMeasureDates = weightCollection.iterator();
	    while(wtitMeasureDates.hasNext())
	    {
	    	Weight wtIteratorData = wtitMeasureDates.next();
		    String uqdt2 = DateConverter.convertDateToString(wtIteratorData.getDate(), "yyyy.MM.dd");
		    UniqueMeasureDates.add(uqdt2);
	    }
	    Iterator<Sleep> slepitMeasureDates = sleepCollection.iterator();
	    while(slepitMeasureDates.hasNext())
	    {
	    	Sleep slIteratorData = slepitMeasureDates.next();
		    String uqdt2 = DateConverter.convertDateToString(slIteratorData.getDate(), "yyyy.MM.dd");
		    UniqueMeasureDates.add(uqdt2);
	    }
	    Iterator<Steps> stpitMeasureDates = stepCollection.iterator();
	    while(stpitMeasureDates.hasNext())
	    {
	    	Steps stIteratorData = stpitMeasureDates.next();
		    String uqdt2 = DateConverter.convertDateToString(stIteratorData.getDate(), "yyyy.MM.dd");
		    UniqueMeasureDates.add(uqdt2);
	    }
	    // The HashSet drops duplicates but not in date order, so the list is sorted again;
	    // yyyy.MM.dd sorts as text in date order, and the reverse puts the newest day first to
	    // match the newest-first merge.
	    uniqueset = new HashSet<String>(UniqueMeasureDates);
	    UniqueMeasureDates.clear();
	    UniqueMeasureDates.addAll(uniqueset);
	    Collections.sort(UniqueMeasureDates);
	    Collections.reverse(UniqueMeasureDates);
	    // Positions restart for each window because every collection was just refetched.
	    uniqmeasurepos = 0;
	    wtpos =0;
	    slpos=0;
	    stpos=0;
	    int mpos=0 , expos=0;
	    Date mealsdt;
	    Date exsdt;
		String dateForDisplay="";
		// Shared by exercise entries and expert comments
		String comparedcdt = null;
	    // Two-way merge: each pass emits whichever head is later, so rows come out newest first
	    // when each collection is itself newest first. When either date is null, or the meal is
	    // not strictly after the exercise, the exercise goes first, so on equal times the exercise
	    // row comes before the meal.
	    while (mpos < (mealCollection.size()) && expos < (exerciseCollection.size())) {
	    	try {
	    		Calendar cmplCal = Calendar.getInstance();
				cmplCal.setTime(mealCurrent.getDtMealDate());
				dateForDisplay = DateConverter.convert(mealCurrent.getStrMealdate(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);
	    	} catch (ParseException e) {
				e.printStackTrace();
			} 
		    mealsdt =  mealCurrent.getDtMealDate();
		    exsdt = exerciseCurrent.getDtExDate();
		    if (mealsdt!=null && exsdt!=null && (mealsdt.after(exsdt))) {
		   	// Before a meal, every reading day whose midnight is after the meal time is emitted.
		   	// Example: a reading day parses to 00:00 and a meal is at 12:30 that same day, so udt
		   	// is not after the meal and that day's readings go below it, while the next day's
		   	// readings go above it.
		   	if (uniqmeasurepos < UniqueMeasureDates.size()) {
		   		Date udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
		   	    while (udt.after(mealsdt)) {
		   	    	addMeasurements();
		   	        if (!(uniqmeasurepos < UniqueMeasureDates.size()))
		   	             break;
		   	         udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
		   	    }
		   	}
		   	meals.add(new MyData(mealCurrent.getImagePath(), mealCurrent.getTitle(), mealCurrent.getDescription(), dateForDisplay, mealCurrent.getRating(), 0,mealCurrent.getLocalId()));
		   	// The comment scan restarts at the first comment for every meal; the loop runs size
		   	// times and advances the iterator after each check, so each comment is checked once.
		   	commentsIterator = commentsCollection.iterator();
			if (commentsIterator.hasNext()) {
				commentsCurrent = commentsIterator.next();
			}
		       
	        for(int s = 0; s < (commentsCollection.size()); s++) {      
				// A meal takes every comment whose commentable id matches and whose type is Meal,
				// in collection order.
				if(mealCurrent.getId() == commentsCurrent.getCommentableId() && commentsCurrent.getCommentableType().equalsIgnoreCase("Meal")) {
					try {
						// A comment's date is kept only if the formatted text contains a period;
						// otherwise the row gets an empty date.
						comparedcdt = DateConverter.convert(commentsCurrent.getCreatedAt(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);
						if((comparedcdt.contains("."))) {
							
						} else {
                            comparedcdt = "";
                        }
					} catch (ParseException e) {
						e.printStackTrace();
					}
					meals.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "", comparedcdt, 3, 1,0));
				 }
				 if(commentsIterator.hasNext()) {
					 commentsCurrent = commentsIterator.next();
				 }
				  
	         }
		   	mpos++;
		   	if(mealIterator.hasNext()) {
		   		mealCurrent = mealIterator.next();
		   	}
		   	// Skips the exercise branch so that each pass consumes exactly one item.
		   	continue;
		  }
		   // Reached when the exercise is at least as recent as the meal or either date is null;
		   // reading days newer than the exercise go above it.
		   if (uniqmeasurepos < UniqueMeasureDates.size()) {
			   Date udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
			   while (udt.after(exsdt)) {
				   addMeasurements();
				   if (!(uniqmeasurepos < UniqueMeasureDates.size())) {
					      break;
				   }
				   udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
			   }
		    }
			try {
				Calendar cmplCal = Calendar.getInstance();
				cmplCal.setTime(exerciseCurrent.getDtExDate());
				comparedcdt = DateConverter.convert(exerciseCurrent.getStrExDate(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			meals.add(new MyData(exerciseCurrent.getKind(), exerciseCurrent.getTitle(), exerciseCurrent.getDescription(), comparedcdt, exerciseCurrent.getRating(), 3,exerciseCurrent.getLocalId()));
			commentsIterator = commentsCollection.iterator();
			if(commentsIterator.hasNext()) {
				commentsCurrent = commentsIterator.next();
			}
			// Unlike a meal, an exercise takes only its first matching comment: setting s past the
			// size ends the loop after one match.
			for(int s = 0; s < (commentsCollection.size()); s++) {
	        		if(exerciseCurrent.getId() == commentsCurrent.getCommentableId() && commentsCurrent.getCommentableType().equalsIgnoreCase("Exercise")) {
						try {
							comparedcdt = DateConverter.convert(commentsCurrent.getCreatedAt(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);
							if((comparedcdt.contains("."))) {
								
							} else {
                                comparedcdt = "";
                            }
						}  catch (ParseException e) {
							e.printStackTrace();
						}
						meals.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "", comparedcdt, 3, 1,0));
						s = commentsCollection.size()+1;
				
		        	}
		       	if(commentsIterator.hasNext()) {
		       		commentsCurrent = commentsIterator.next();
		       	}
	         }
            expos++;
            if(exerciseIterator.hasNext()) {
            	exerciseCurrent = exerciseIterator.next();
            }
	    }
	    // Only one of this loop and the next can run, because the merge stopped when one stream
	    // ran out; each drains the other stream with the same reading-day handling and comment
	    // matching.
	    while(mpos < (mealCollection.size())) {
		   	try {
		   		Calendar cmplCal = Calendar.getInstance();
				cmplCal.setTime(mealCurrent.getDtMealDate());
				dateForDisplay = DateConverter.convert(mealCurrent.getStrMealdate(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		    mealsdt =  mealCurrent.getDtMealDate();
		    if (uniqmeasurepos < UniqueMeasureDates.size()) {
		    	Date udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
		   	    while (udt.after(mealsdt)) {
		   	    	addMeasurements();
		   	        if (!(uniqmeasurepos < UniqueMeasureDates.size())) {
		   	             break;
		   	        }
		   	        udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
		   	    }
		   	}
		   meals.add(new MyData(mealCurrent.getImagePath(), mealCurrent.getTitle(), mealCurrent.getDescription(), dateForDisplay, mealCurrent.getRating(), 0,mealCurrent.getLocalId()));
		   	commentsIterator = commentsCollection.iterator();
			if (commentsIterator.hasNext()) {
				commentsCurrent = commentsIterator.next();
			}
			
			for(int s = 0; s < (commentsCollection.size()); s++) {
				if(mealCurrent.getId() == commentsCurrent.getCommentableId() && commentsCurrent.getCommentableType().equalsIgnoreCase("Meal")) {
					try {
						comparedcdt = DateConverter.convert(commentsCurrent.getCreatedAt(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);	    		
						if((comparedcdt.contains("."))) {
							
						} else {
                            comparedcdt = "";
                        }
					}  catch (ParseException e) {
						e.printStackTrace();
					}
					meals.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "", comparedcdt, 3, 1,0));
			 }
			 if(commentsIterator.hasNext()) {
				 commentsCurrent = commentsIterator.next();
			 }
		    }
		   	mpos++;
		   	if(mealIterator.hasNext()) {
		   		mealCurrent = mealIterator.next();
		   	}
	    }
	    // Drains the remaining exercises; as in the merge, each takes at most one matching
	    // comment.
	    while(expos < (exerciseCollection.size()))  {
	    	   exsdt = exerciseCurrent.getDtExDate();
	    	   if (uniqmeasurepos < UniqueMeasureDates.size()) {
	    		   Date udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
	    		   while (udt.after(exsdt)) {
	    			   addMeasurements();
	    			   if (!(uniqmeasurepos < UniqueMeasureDates.size())) {
	    				      break;
	    			   }
	    			   udt=parsedate(UniqueMeasureDates.get(uniqmeasurepos),"yyyy.MM.dd");
	    		   }
	    	   }
	    	
				try {
					comparedcdt = DateConverter.convert(exerciseCurrent.getStrExDate(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);
				} catch (ParseException e) {
					e.printStackTrace();
				}
	    		
				meals.add(new MyData(exerciseCurrent.getKind(), exerciseCurrent.getTitle(), exerciseCurrent.getDescription(), comparedcdt, exerciseCurrent.getRating(), 3,exerciseCurrent.getLocalId()));
				commentsIterator = commentsCollection.iterator();
				if (commentsIterator.hasNext()) {
					commentsCurrent = commentsIterator.next();
				}
		        for(int s = 0; s < (commentsCollection.size()); s++) {
		        	if(exerciseCurrent.getId() == commentsCurrent.getCommentableId() && commentsCurrent.getCommentableType().equalsIgnoreCase("Exercise")) {
		    			try {
							comparedcdt = DateConverter.convert(commentsCurrent.getCreatedAt(),ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_EEE_MMM_D);
							if((comparedcdt.contains("."))) {
							} else {
                                comparedcdt = "";
                            }
						}  catch (ParseException e) {
							e.printStackTrace();
						}
		    			meals.add(new MyData(expertPhotoUrl,commentsCurrent.getContent(), "", comparedcdt, 3, 1,0));
		    			s = commentsCollection.size()+1;
		            }
		            if(commentsIterator.hasNext()) {
		            	commentsCurrent = commentsIterator.next();
		            }
		        }

	           expos++; 
	           if(exerciseIterator.hasNext()) {
	        	   exerciseCurrent = exerciseIterator.next();
	           }
	    }
	    
	    
	    // Reading days older than every meal and exercise in the window are emitted last, one day
	    // per call.
	    while (uniqmeasurepos < UniqueMeasureDates.size())
	   {
		  addMeasurements();
	   }
    }

	/**
	 * Reads photo_url from the first row of the user's expert details; when the cursor is empty,
	 * expertPhotoUrl keeps its previous value.
	 */
	private void getExpertProfileData() {
		try {
			db.OpenDatabase();
			Cursor expertProfileCu = db.getExpertDetails(PreferenceData.getUserId(this));
			if(expertProfileCu.getCount() != 0) {
				if(expertProfileCu.moveToFirst()) {
					expertPhotoUrl = expertProfileCu.getString(expertProfileCu.getColumnIndex("photo_url"));
				}
			}
			if(expertProfileCu != null) {
				expertProfileCu.close();
			}
			if (db != null) {
				db.closeDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses datestr with a new formatter of the given pattern and returns null when the text does
	 * not parse. It replaces the shared sdf field, so code that uses sdf afterwards assigns it
	 * again first.
	 */
	private Date parsedate(String datestr, String datefmt) {
		Date udt = null;
		sdf= new SimpleDateFormat(datefmt);
		try {
			udt = sdf.parse(datestr);
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    }
		return udt;
	}

	/**
	 * Emits the rows for the single day at UniqueMeasureDates[uniqmeasurepos], so callers must
	 * check that the index is in range. Weights, then steps, then sleep are each scanned in full
	 * for records on that day. A kind is skipped once its counter shows all its records were
	 * emitted.
	 */
	private void addMeasurements() {
		Iterator<Weight> witmeasurepts = weightCollection.iterator();
        Iterator<Steps> stpitmeasurepts = stepCollection.iterator();
        Iterator<Sleep> slititmeasurepts = sleepCollection.iterator();
        	if(wtpos < weightCollection.size()) {
        		while(witmeasurepts.hasNext()) {
        			Weight wtItrData = witmeasurepts.next();
        			DateConverter.convertDateToString(wtItrData.getDate(), "yyyy.MM.dd");
        			sdfCompareWithCurrent = new SimpleDateFormat("yyyy.MM.dd");
        			
        			myCurrentDateCalender = Calendar.getInstance();
        			try {
        				// Both sides are formatted as yyyy.MM.dd before comparing, so the time of
        				// day is ignored.
        				myCurrentDateCalender.setTime(sdfCompareWithCurrent.parse(UniqueMeasureDates.get(uniqmeasurepos)));
        			} catch (ParseException e1) {
        				e1.printStackTrace();
        			}
        			calenderWt = Calendar.getInstance();
        			calenderWt.setTime(wtItrData.getDate());

        			if(sdfCompareWithCurrent.format(calenderWt.getTime()).equals(sdfCompareWithCurrent.format(myCurrentDateCalender.getTime()))) {
        				testDate = DateConverter.convertDateToString(wtItrData.getDate(), ConstantVariables.DATE_EEE_MMM_D);
        				wssDt = DateConverter.convertDateToString(wtItrData.getDate(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
        				// KTPR-converted weights are rounded to whole numbers (70.4 becomes 70);
        				// with factor 1, round keeps one decimal, so 70.46 becomes 70.5.
        				if(convertNum == Utility.KTPR) {
        					meals.add(new MyData("", "WEIGHT", String.valueOf(Math.round((float)(wtItrData.getValue()*convertNum))), testDate, 2, 0,wssDt));
        				} else {
        					meals.add(new MyData("", "WEIGHT", String.valueOf(round((float)(wtItrData.getValue()*convertNum))), testDate, 2, 0,wssDt));
        				}
        				wtpos++;
        			}
        		
        		}
        	}
        	if(stpos < stepCollection.size()) {
        	while(stpitmeasurepts.hasNext()) {
        		Steps stpItrData = stpitmeasurepts.next();
        		String stdt = DateConverter.convertDateToString(stpItrData.getDate(), "yyyy.MM.dd");
        		
        		if(UniqueMeasureDates.get(uniqmeasurepos).equalsIgnoreCase(stdt)) {
        				testDate = DateConverter.convertDateToString(stpItrData.getDate(), ConstantVariables.DATE_EEE_MMM_D);
        				wssDt = DateConverter.convertDateToString(stpItrData.getDate(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
	        			// The cast to int drops any fraction of the step value.
	        			meals.add(new MyData("", "STEPS", String.valueOf((int)stpItrData.getValue()), testDate, 8, 0,wssDt));
	        			stpos++;
	        		}
        		}
        	 }
        	 if(slpos < sleepCollection.size()) {
        		 while(slititmeasurepts.hasNext()) {
        			 Sleep sltData = slititmeasurepts.next();
	        		 String sldt = DateConverter.convertDateToString(sltData.getDate(), "yyyy.MM.dd");
	        		 if(UniqueMeasureDates.get(uniqmeasurepos).equalsIgnoreCase(sldt)) {
	            					testDate = DateConverter.convertDateToString(sltData.getDate(), ConstantVariables.DATE_EEE_MMM_D);
	            					wssDt = DateConverter.convertDateToString(sltData.getDate(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
	        					
	        					// Sleep values keep one decimal through round.
	        					meals.add(new MyData("", "SLEEP", String.valueOf(round((float)sltData.getValue())), testDate, 5, 0,wssDt));
	        					slpos++;
        					}
        			 }
        		 }
        	 // Each call consumes one day whether or not any record matched, which lets the
        	 // callers' loops end.
        	 uniqmeasurepos++;
	}

	/**
	 * Sets up the first window (Days 30, startDate today as yyyy-MM-dd), the buttons, the database
	 * helper and the list. onCreate depends on db, listView and footerView being set here.
	 */
	private void initControls() {
		try {
		// The flag is cleared before the dialog is shown, so the first-time dialog appears only
		// once.
		if(PreferenceData.getFirstTimeClickOnJournal(this)){
			PreferenceData.setFirstTimeClickOnJournal(this, false);
			CustomConfirmOkDialog journalDialog = new CustomConfirmOkDialog(this, R.style.CustomDialogTheme, 17, getString(R.string.ui_journal_first_time));
			journalDialog.show();
		}
		Days = 30;
		cal = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		startDate =sdf.format(cal.getTime());
		btnJournalList = (ImageButton) findViewById(R.id.imgDfltVw);
		btnJournalList.setOnClickListener(this);
        btnJournalList.setImageResource(R.drawable.list_view_h);
        
        btnjourday = (ImageButton) findViewById(R.id.imgDayVw);
        btnjourday.setOnClickListener(this);
        btnjourweek = (ImageButton) findViewById(R.id.imgWkVw);
        btnjourweek.setOnClickListener(this);
		zalroBexData = new ZalroBexData(this);
		db = new Database(this);

        imageViewLvHome = (Button)findViewById(R.id.imageButtonHome);
        imageViewLvHome.setOnClickListener(this);
        meals = new ArrayList<MyData>();
        listRows = new ArrayList<MyData>();
        // The adapter is bound to listRows rather than meals, so background appends never change
        // what the list shows.
        mtAdapter = new MTItemAdapter(this, listRows);
        // Inflate your footer
        footerView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listfooter, null, false);
        listView = (ListView) findViewById(R.id.ListViewId);
        // Add footer to ListView
        listView.addFooterView(footerView);
        listView.setAdapter(mtAdapter);
        footerView.setVisibility(View.GONE);
        // The dialog stays up until notifyAdapter finishes a load, or until onCreate or onScroll
        // finds nothing to load.
        Utility.showCustomProgressDialog(this, getString(R.string.ui_loading_data));
		} catch (Exception e) {
			e.printStackTrace();
		}
        // These lines are outside the try, so they run even when a step above fails.
        tvDefListheader = (TextView) findViewById(R.id.tvDefListheader);
        tvDefListheader.setTypeface(ConstantVariables.tf, Typeface.BOLD);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True once the last visible position reaches the total count, which includes the footer
		// view.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		     if (loadMore && (OldDatesList.size()>0) && (!isAlive)) {
		         isAlive = true;
		        cal = Calendar.getInstance();
		        sdf = new SimpleDateFormat("yyyy-MM-dd");
		        try {
		        	cal.setTime(sdf.parse(startDate));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
		        Date sdt = parsedate(startDate,"yyyy-MM-dd");
		        Date ldt = parsedate(OldDatesList.get(0),"yyyy-MM-dd");
		         // Loads continue while startDate is on or after the oldest recorded date. After
		         // it passes that date the footer is removed and isAlive stays true, so later
		         // scrolls start no further load.
		         if (sdt.after(ldt) || sdt.equals(ldt)) {
		        	// Execute background process
		        	backgroundProcess = new BackgroundProcess();
		        	try {
		        		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks;
		        		// execute() is the only choice before Honeycomb.
		        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							backgroundProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else {
							backgroundProcess.execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		         } else {
		        	footerView.setVisibility(View.GONE);
		        	listView.removeFooterView(footerView); 
					Utility.dismissCustomProgressDialog();
		         }
		
		     }
	}
	

	/**
	 * One load of a journal window: the footer is shown before, loadMealData runs on a worker
	 * thread, and the rows are published afterwards.
	 */
	private class BackgroundProcess extends AsyncTask<Void, Void, Void> {
		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			// The footer is added back and shown only when Utility.dialogShow is false;
			// notifyAdapter removes it after each load.
			if (!Utility.dialogShow) {
				 listView.addFooterView(footerView);
		         footerView.setVisibility(View.VISIBLE);
			}	
		}

		@Override
		protected Void doInBackground(Void ... params) {
			try {
				if (running) {
					// This runs off the UI thread and appends to meals, which the adapter does
					// not read; notifyAdapter hands the new rows to the adapter.
					loadMealData();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onCancelled clears running, so a cancelled task does not publish its rows.
			if (running) {
				notifyAdapter();
			}
		}

		@Override
		public void onCancelled() {
			running = false;
		}
	}
	
	 /*=== Notify adapter on UI thread when load data in background ===*/
    
    private void notifyAdapter() {
    	// Publishes the buffered rows on the UI thread, clears the buffer for the next load and
    	// hides the footer. It then re-enables loading and moves startDate back Days + 1 days:
    	// with Days 30, the next window starts 31 days before the current start.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					listRows.addAll(meals);
					meals.clear();
					mtAdapter.notifyDataSetChanged();
					mtAdapter.notifyDataSetInvalidated();
						if (footerView != null) {
							listView.removeFooterView(footerView);
							footerView.setVisibility(View.GONE);
						}
						// Clearing the flag lets onScroll start the next load.
						isAlive = false;
						Utility.dismissCustomProgressDialog();
						Calendar cal = Calendar.getInstance();
				        sdf = new SimpleDateFormat("yyyy-MM-dd");
				        cal.setTime(sdf.parse(startDate));
						// startDate moves only after the rows are published, so loadMealData reads
						// the same window start for the whole load.
						cal.add(Calendar.DATE, -(Days + 1));
						startDate = sdf.format(cal.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    	
    }
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}
	
	@Override
	public void onClick(View v) {
			try {
	    		// The day and week views start with REORDER_TO_FRONT, which brings an existing
	    		// instance forward instead of creating another.
	    		switch (v.getId()) {
						case R.id.imageButtonHome:{
							goHome();
							break;
						}
	                    case R.id.imgDayVw:{
	                        Intent dayVwIntent = new Intent(Jrnl_Default.this, Jrnl_Day.class);
	                        dayVwIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                    	startActivity(dayVwIntent);
	                    	break;
	                    }
	                    case R.id.imgWkVw:{
	                    	Intent weekVwIntent = new Intent(Jrnl_Default.this, Jrnl_Week.class);
	                    	weekVwIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                    	startActivity(weekVwIntent);
	                    	break;
	                    }
					
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
	}
	
	 /**
	  * The first Back press, not a key repeat, opens Home instead of finishing this activity;
	  * other keys get default handling.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Handle the back button
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				goHome();
	            return true;
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	    
	 /**
	  * CLEAR_TOP returns to an existing Home in the task and finishes the activities above it,
	  * including this one.
	  */
	 private void goHome() {
		Intent intent = new Intent(this,Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	 }
	 
    /**
     * The list is hidden while the activity is stopped and shown again in onRestart.
     */
    @Override
	protected void onStop() {
		super.onStop();
		listView.setVisibility(View.GONE);
	}
    
    @Override
	protected void onRestart() {
		super.onRestart();
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rounds to one decimal: 72.46 times 10 is 724.6, Math.round gives 725, and dividing by 10
	 * gives 72.5.
	 */
	protected float round(float avgtornd) {
		double myval = avgtornd;
		return Math.round(myval * 10) / 10.0F;
	}
}
