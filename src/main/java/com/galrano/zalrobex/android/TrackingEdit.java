/*
 * Shows a day-by-day editor for weight, sleep and steps as a swipeable pager of 730 daily pages,
 * opened at page 364. Page 364 stands for the start date, which comes from the "DtforTrackView"
 * extra or else is today. onCreate fills the static fields (date format, start date, database,
 * context, pager and unit factor) that the static nested page fragments read, so it must run
 * before any page is built. Each page works out its own date from its position, loads that day's
 * stored values on a background task, and opens an entry popup when a row is tapped. A saved entry
 * sets Utility.listRefreshRequired, which the back key checks to decide whether to relaunch Home.
 */
package com.galrano.zalrobex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteSleepDAO;
import com.zalrobex.dao.sqlite.SqliteStepsDAO;
import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.model.Sleep;
import com.zalrobex.model.Steps;
import com.zalrobex.model.Weight;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.CustomEdiTextPopup;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.Log;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TrackingEdit extends FragmentActivity implements
		OnClickListener, OnLongClickListener {

	private Intent intent;
	/**
	 * Factor that the loaded weight is multiplied by before display. onCreate sets it to 1 when
	 * the stored measurement type matches ConstantVariables.STORED_MEASURE_TYPE, and to
	 * Utility.KTPR otherwise.
	 */
	private static double convertNum ;
	/**
	 * Assigned in initControls. Only buttonAddTrackingDetails gets a long-click listener; the
	 * other two get click listeners.
	 */
	public static ImageButton buttonAddTrackingDetails=null,buttonGraph=null,buttonTarget=null;
	private static Database db=null;
	/**
	 * Static so each page fragment's left and right arrows can move the same pager.
	 */
	static ViewPager pager;
	/**
	 * Dot-format parser that every page uses to read myInitialDate back into a Calendar.
	 */
	private static SimpleDateFormat trackDtFormat;
	/**
	 * Anchor date for page 364. Because it is static, every page computes its day offset from the
	 * same date, and a new onCreate replaces it for all pages built after that.
	 */
	private static String myInitialDate = null;//to retain intial date
	private String dtforTrkDay;
	private Calendar calenderMain;
	SimplePager mAdapter;
	SimplePager pagerObj;
	private TextView tvTrackheader;
	private Button imageViewExHome = null;
	/**
	 * Page index that the long-click on the add button returns to.
	 */
	int count=364;
	/**
	 * Set to this activity in onCreate. The popups cast it to Activity, and the page fragments use
	 * it for preference reads.
	 */
	static Context appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static fields are set before initControls and before the adapter is attached,
		// because pages built by the pager read them straight away.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracking_edit);
		appContext = this;
		db = new Database(this);
		
		calenderMain = Calendar.getInstance();
		trackDtFormat = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
		intent = getIntent();
		dtforTrkDay = intent.getStringExtra("DtforTrackView");
		if(dtforTrkDay != null)
		{
			myInitialDate = dtforTrkDay;
		
		}
		else
		{
			myInitialDate = trackDtFormat.format(calenderMain.getTime());
		}
		initControls();
		// Compared ignoring case. Any measurement type other than the stored one switches the
		// weight display to the KTPR factor.
		if(PreferenceData.getMeasurementType(TrackingEdit.this).equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE)){
			convertNum = 1;
		}else{
			convertNum = Utility.KTPR;
		}
		mAdapter = new SimplePager(getSupportFragmentManager());		
		pager = (ViewPager) findViewById(R.id.pagerAdapter);
		pager.setAdapter(mAdapter);
		// Position 364 means an offset of zero days, which leaves 364 earlier days to the left and
		// 365 later days to the right within the 730 pages.
		pager.setCurrentItem(364);
	}
	
	/**
	 * Wires the header buttons and title font. Any exception is only printed, so the screen still
	 * opens with whatever controls were set up before the failure.
	 */
	private void initControls() {
		try {
			// The preference is cleared before the dialog is shown, so the first-time hint appears
			// once even if showing it fails.
			if (PreferenceData.getFirstTimeClickOnTracking(TrackingEdit.this)) {
				PreferenceData.setFirstTimeClickOnTracking(TrackingEdit.this, false);
				CustomConfirmOkDialog trackingDialog = new CustomConfirmOkDialog(
						this, R.style.CustomDialogTheme, 16,
						getString(R.string.ui_tracking_first_time));
				trackingDialog.show();
			}
			buttonGraph=   (ImageButton) findViewById(R.id.buttonGraph);
			buttonGraph.setOnClickListener(this);
			buttonTarget = (ImageButton) findViewById(R.id.buttonTarget);
			buttonTarget.setOnClickListener(this);
			imageViewExHome = (Button) findViewById(R.id.imageButtonHome);
			imageViewExHome.setOnClickListener(this);
			buttonAddTrackingDetails = (ImageButton)findViewById(R.id.buttonAddTrackingDetails);
			// This button only reacts to a long press, which returns the pager to the start date
			// in onLongClick.
			buttonAddTrackingDetails.setOnLongClickListener(this);
			buttonAddTrackingDetails.setImageResource(R.drawable.plus_h);
			
			tvTrackheader  = (TextView) findViewById(R.id.tvTrackheader);
			tvTrackheader.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	

	/**
	 * Graph and Target open their screens and finish this one. Home uses goHome, which does not
	 * finish this activity.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			
			case R.id.imageButtonHome:
				goHome();
				break;
			case R.id.buttonGraph:
				Intent ig = new Intent(TrackingEdit.this, Tracking.class);
				startActivity(ig);
				finish();
				break;
			case R.id.buttonTarget:
				Intent it = new Intent(TrackingEdit.this, Target.class);
				startActivity(it);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the refresh flag and brings Home forward with FLAG_ACTIVITY_CLEAR_TOP, which removes
	 * activities stacked above an existing Home instance.
	 */
	private void goHome() {
		Utility.listRefreshRequired = false;
		Intent i = new Intent(this, Home.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled, because a repeat count of 0 filters out
		// auto-repeat. Other keys fall through to the superclass.
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// When a page saved an entry, Home is restarted with CLEAR_TOP so its list can be
			// rebuilt. The flag is reset first so the same save does not cause a second relaunch.
			if(Utility.listRefreshRequired){
				Utility.listRefreshRequired = false;
				Intent hm = new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(hm);
			}
			finish();
			handled = true;
		}
		return handled || super.onKeyDown(keyCode, event);
		
	}

	/**
	 * FragmentPagerAdapter keeps fragments it has already created and calls getItem only for
	 * positions it has not built yet.
	 */
	class SimplePager extends FragmentPagerAdapter {
		public SimplePager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// 730 days mean 2 years
			return 730;
		}

		@Override
		public Fragment getItem(int position) {
			Log.i("Getitem", String.valueOf(position));
			// The position is passed as the fragment's "num" argument, and the fragment turns that
			// argument into its date.
			return ArrayListFragment.newInstance(position);
		}

	}

	/**
	 * One day's page. onCreateView builds the rows and tags them with the page date.
	 * PagerTrackingTask then fills weight, sleep and step in the background, and onPostExecute
	 * writes them to the buttons on the UI thread.
	 */
	public static class ArrayListFragment extends Fragment {

		int mNum;
		private ImageButton imageButtonLeft = null, imageButtonRight = null;
		private TextView textViewDate = null;
		LinearLayout llProgress;
		private String displayDate;
		private String myCurdate = null;
		/**
		 * These start at zero in each fragment and keep zero when no stored record matches the
		 * page date.
		 */
		double weight = 0, sleep = 0;
		int step = 0;
		private TextView tvWeight = null, tvSleep = null, tvStep = null;;
		Button buttonWeight = null,buttonSleep = null,buttonStep = null;
		LinearLayout llEditWt=null, llEditSl=null, llEditSt=null;

		

		/**
		 * Create a new instance of ArrayListFragment, providing "num" as an
		 * argument.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// newInstance always sets "num", so the fallback of 1 is used only for a fragment
			// created without arguments.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.trackingarea, container, false);
			llProgress = (LinearLayout) v.findViewById(R.id.myprogressbar);
			buttonWeight    = (Button)v.findViewById(R.id.buttonWeight);
			buttonWeight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Forwards the tap to the row layout so that the button and the row share one
					// handler, which reads the date tag set on the row.
					llEditWt.performClick();
				}
			});  
			
			llEditWt  = (LinearLayout) v.findViewById(R.id.lledtwtrow);
			llEditWt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Log.i("weight date is:",
								""+v.getTag());
						// The row tag holds the page date in dot format, and it is converted to
						// yyyy-MM-dd for the popup. A ParseException from that conversion is
						// printed and no popup opens.
						final CustomEdiTextPopup weightDialog = new CustomEdiTextPopup(
								(Activity) appContext, R.style.CustomDialogTheme,
								"Weight", DateConverter.convert(v.getTag().toString().trim(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "yyyy-MM-dd"), "",
								10);
						weightDialog
								.setOnDismissListener(new Dialog.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										// On any close that was not a cancel, the label shows the
										// last added or updated weight taken from preferences and
										// rounded to a whole number. The refresh flag is raised
										// for the back key.
										if (weightDialog.isCancelClicked == false) {
											Log.i("Dismiss called", "OK");
											buttonWeight.setText(""
													+ (Math.round(PreferenceData.getLastAddedOrUpdatedWeight(appContext)))
													+" "
													+ PreferenceData.getMeasurementType(appContext));
											buttonWeight.refreshDrawableState();
											Utility.listRefreshRequired = true;
										} else
											Log.i("Dismiss called", "CANCEL");
										
									};
								});
						weightDialog.show();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
			// Placeholder text shown until the background task posts the loaded value.
			buttonWeight.setText("0" +" "+ PreferenceData.getMeasurementType(appContext));
			
			buttonSleep    = (Button)v.findViewById(R.id.buttonSleep);
			buttonSleep.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					llEditSl.performClick();
				}
			});  
			llEditSl  = (LinearLayout) v.findViewById(R.id.lledtslrow);
			llEditSl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Log.i("Sleep date is:",
								""+v.getTag());
						final CustomEdiTextPopup sleepDialog = new CustomEdiTextPopup(
								(Activity) appContext, R.style.CustomDialogTheme,
								"Sleep", DateConverter.convert(v.getTag().toString().trim(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "yyyy-MM-dd"), "",
								10);
						sleepDialog.setOnDismissListener(new Dialog.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										if (sleepDialog.isCancelClicked == false) {
											Log.i("Dismiss called", "OK");
											// Sleep goes through the outer round helper, so the
											// label keeps one decimal place.
											buttonSleep.setText(""
													+ (round((float) (PreferenceData.getLastAddedOrUpdatedSleep(appContext))))
													+" "
													+ getString(R.string.time_measure_tracking));
											buttonSleep.refreshDrawableState();
											Utility.listRefreshRequired = true;
										} else
											Log.i("Dismiss called", "CANCEL");
										
									};
								});
						sleepDialog.show();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});	
			
			buttonSleep.setText("0" +" "+ getString(R.string.time_measure_tracking));
			buttonStep    = (Button)v.findViewById(R.id.buttonStep);
			buttonStep.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					llEditSt.performClick();
				}
			});  
			llEditSt  = (LinearLayout) v.findViewById(R.id.lledtstrow);
			llEditSt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Log.i("Step date is:",
								""+v.getTag());
						// Any ParseException from the date conversion here is caught and nothing
						// happens.
						final CustomEdiTextPopup stepsDialog = new CustomEdiTextPopup(
								(Activity) appContext, R.style.CustomDialogTheme,
								"Steps", DateConverter.convert(v.getTag().toString().trim(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "yyyy-MM-dd"), "",
								10);
						stepsDialog.setOnDismissListener(new Dialog.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										if (stepsDialog.isCancelClicked == false) {
											Log.i("Dismiss called", "OK");
											// Steps are shown exactly as stored in preferences,
											// with no rounding.
											buttonStep.setText(""
													+ ((PreferenceData.getLastAddedOrUpdatedSteps(appContext)))
												+" "
													+ getString(R.string.ui_small_step)
													);
											buttonStep.refreshDrawableState();
											Utility.listRefreshRequired = true;
										} else
											Log.i("Dismiss called", "CANCEL");
									};
								});
						stepsDialog.show();
					} catch (ParseException e) {
					}
				}
			});	
			buttonStep.setText("0" +" "+ getString(R.string.ui_small_step));
			
			imageButtonLeft = (ImageButton) v
					.findViewById(R.id.imageButtonLeft);
			imageButtonLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ViewPager clamps the index to the range 0 to 729, so pressing the arrow on
					// the first or last page has no effect.
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
			});
			imageButtonRight = (ImageButton) v
					.findViewById(R.id.imageButtonRight);
			imageButtonRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			});
			
			SimpleDateFormat dateFormat;
			textViewDate = (TextView) v.findViewById(R.id.textViewDate);
			dateFormat =  new SimpleDateFormat(  ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY);
			// Read again here because onCreateView needs the position to compute the date.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
			
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(Calendar.MONDAY);

			try {
				// Example: with an anchor day D, the page at mNum 362 is set to D minus 2 days,
				// and mNum 729 is D plus 365 days.
				cal.setTime(trackDtFormat.parse(myInitialDate));
				cal.add(Calendar.DATE, mNum - 364);
				// myCurdate stays null if parsing fails. Both the row tags and the background load
				// depend on it.
				myCurdate = dateFormat.format(cal.getTime());
				displayDate = DateConverter.convert(myCurdate,
						ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY,
						ConstantVariables.DATE_MMM_DD_YYYY);
				textViewDate.setText(displayDate);
				textViewDate.refreshDrawableState();
				// All three rows carry the same dot-format date, which their click handlers turn
				// into the popup date.
				llEditWt.setTag(myCurdate);
				llEditSl.setTag(myCurdate);
				llEditSt.setTag(myCurdate);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			buttonWeight.setTypeface(ConstantVariables.tf);
			buttonSleep.setTypeface(ConstantVariables.tf);
			buttonStep.setTypeface(ConstantVariables.tf);
			tvWeight    = (TextView) v.findViewById(R.id.textViewWeight);
			tvSleep    = (TextView) v.findViewById(R.id.textViewSleep);
			tvStep    = (TextView) v.findViewById(R.id.textViewSteps);
			return v;
		}

	
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Log.i("On Activity created ", "Called");
			// Uses a fallback of 0 here, where onCreate uses 1. Both apply only when arguments are
			// missing.
			mNum = getArguments() != null ? getArguments().getInt("num") : 0;
			PagerTrackingTask task = new PagerTrackingTask();
			try {
				// On Honeycomb and later, the thread-pool executor lets the tasks of neighbouring
				// pages run side by side instead of queuing on the serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The String arguments and the returned Object are unused. The results travel through the
		 * fragment's weight, sleep and step fields.
		 */
		private class PagerTrackingTask extends AsyncTask<String, Void, Object> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.i("Loading called", "Onpreexecute");
			}

			@Override
			protected Object doInBackground(String... args) {
				Log.i("MyApp", "Background thread starting");
				
				// Runs off the UI thread. It writes only the fragment fields, and onPostExecute
				// reads them after the task finishes.
				loadDayValues(myCurdate);
							
					
				return "replace this with your data object";
			}

			/**
			 * Each DAO call fetches records for the current user from
			 * Utility.getBeforeDate(curDate) up to the same day in dash format. Each loop then
			 * keeps only records whose date formats to exactly that day.
			 */
			private void loadDayValues(String curDate) {

				Cursor cursor = null;
				try {
					String dtInDotFormat = curDate;
					String dateInDash = DateConverter.convert(dtInDotFormat,ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY,
							ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);
					
					SqliteWeightDAO weightDao = new SqliteWeightDAO(db);
					// The upper bound is the page date in
					// ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, and the matching test
					// below compares against it as a yyyy-MM-dd string.
					Collection<Weight> weightsInitialDt = weightDao
							.fetchWeightDataForDay(PreferenceData.getUserId(appContext),
									Utility.getBeforeDate(dtInDotFormat), dateInDash);
					Log.i("TrackingEdit", "Available Weights = "+weightsInitialDt.size());
					for (Iterator iterator = weightsInitialDt.iterator(); iterator
							.hasNext();) {
						Weight weightCurrent = (Weight) iterator.next();
						Log.i(
								"",
								"issue Weights Date="
										+ DateConverter.convertDateToString(
												weightCurrent.getDate(), "yyyy-MM-dd")
										+ " and wAmt=" + weightCurrent.getValue());
						// If several records fall on the page date, the last one returned by the
						// iterator wins. Records from earlier days in the range are only logged.
						if (dateInDash.equalsIgnoreCase(DateConverter.convertDateToString(weightCurrent.getDate(), "yyyy-MM-dd"))) {
							Log.i("Matched", "dt="
							+DateConverter.convertDateToString(weightCurrent.getDate(), "yyyy-MM-dd")
							+" and wAmt="+weightCurrent.getValue());
							weight = weightCurrent.getValue();
						}

					}
					
					SqliteStepsDAO stepDao = new SqliteStepsDAO(db);
					Collection<Steps> StepsInitialDt = stepDao
							.fetchStepsDataForDay(PreferenceData.getUserId(appContext),
									Utility.getBeforeDate(dtInDotFormat), dateInDash);
					Log.i("TrackingEdit", "Available Steps = "+StepsInitialDt.size());
					for (Iterator iterator = StepsInitialDt.iterator(); iterator
							.hasNext();) {
						Steps StepCurrent = (Steps) iterator.next();
						Log.i(
								"",
								"issue Step Date="
										+ DateConverter.convertDateToString(
												StepCurrent.getDate(), "yyyy-MM-dd")
										+ " and wAmt=" + StepCurrent.getValue());
						if (dateInDash.equalsIgnoreCase(DateConverter.convertDateToString(StepCurrent.getDate(), "yyyy-MM-dd"))) {
							Log.i("Matched", "dt="
							+DateConverter.convertDateToString(StepCurrent.getDate(), "yyyy-MM-dd")
							+" and StAmt="+StepCurrent.getValue());
							// The stored steps value is cast to int, which truncates any
							// fractional part, so 1234.9 becomes 1234.
							step = (int)StepCurrent.getValue();
						}

					}
					
					SqliteSleepDAO sleepDao = new SqliteSleepDAO(db);
					Collection<Sleep> sleepsInitialDt = sleepDao
							.fetchSleepDataForDay(PreferenceData.getUserId(appContext),
									Utility.getBeforeDate(dtInDotFormat), dateInDash);
					Log.i("TrackingEdit", "Available Sleep = "+sleepsInitialDt.size());
					for (Iterator iterator = sleepsInitialDt.iterator(); iterator
							.hasNext();) {
						Sleep sleepCurrent = (Sleep) iterator.next();
						Log.i(
								"",
								"issue Sleep Date="
										+ DateConverter.convertDateToString(
												sleepCurrent.getDate(), "yyyy-MM-dd")
										+ " and SlAmt=" + sleepCurrent.getValue());
						if (dateInDash.equalsIgnoreCase(DateConverter.convertDateToString(sleepCurrent.getDate(), "yyyy-MM-dd"))) {
							Log.i("Matched", "dt="
							+DateConverter.convertDateToString(sleepCurrent.getDate(), "yyyy-MM-dd")
							+" and SlAmt="+sleepCurrent.getValue());
							sleep = sleepCurrent.getValue();
						}

					}
					
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

			/**
			 * Runs on the UI thread, so it is where the loaded fields are written into the views.
			 */
			@Override
			protected void onPostExecute(Object result) {
				
				try {
					
					
					// The weight is scaled by convertNum and rounded to a whole number. With a
					// factor of 1, a stored 70.6 shows as 71 followed by the measurement type.
					buttonWeight.setText(""
							+ (Math.round((float) (weight * convertNum) ))
							+" "
							+ PreferenceData.getMeasurementType(appContext));
					buttonWeight.refreshDrawableState();
						
					// Example: a stored sleep of 7.46 passes through round and shows as 7.5.
					buttonSleep.setText(""
							+ (round((float) (sleep)))
							+" "
							+ getString(R.string.time_measure_tracking));
					buttonSleep.refreshDrawableState();
					
					buttonStep.setText(""
							+ (String.valueOf(step))
							+" "
							+ getString(R.string.ui_small_step));
					buttonStep.refreshDrawableState();
					// Hides the loading indicator only after all three labels have been set.
					llProgress.setVisibility(View.GONE);;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Rounds to one decimal place: the value is multiplied by 10, rounded to the nearest long and
	 * divided by 10. Example: 7.46 gives 74.6, which rounds to 75, which gives 7.5. A value of
	 * 7.44 gives 7.4.
	 */
	protected static float round(float avgtornd) {
		double myval = avgtornd;
		return Math.round(myval*10)/10.0F;
	}
		
	/**
	 * Returns true in every case, so the long press is consumed and no click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		
		try {
			switch (v.getId()) {
			case R.id.buttonAddTrackingDetails:
				// Resets the index to the anchor page, so a long press always returns the pager to
				// the start date.
				count=364;
				pager.setCurrentItem(count);
				break;
			
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return true;
	}
}
