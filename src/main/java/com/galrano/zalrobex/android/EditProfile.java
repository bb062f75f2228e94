/*
 * Lets the user edit a profile passed in through Intent extras (names, email, height, activity
 * level, gender, birth date) and sends the edited values to a server. onCreate sets defaults, then
 * initControls reads the extras, fills the form and builds the pickers. Height is held in mainHt
 * and myin, as centimetres or as feet and inches depending on convertNum, and is turned back into
 * whole centimetres on save. Gender and activity spinners open through their label views, and the
 * birth date through a DatePickerDialog that rejects future dates. Saving runs the upload on a
 * worker thread that reports back through messageHandler and handler before the activity finishes.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;
import com.wheel.widget.OnWheelChangedListener;
import com.wheel.widget.OnWheelScrollListener;
import com.wheel.widget.WheelView;
import com.wheel.widget.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Handles every click in the form itself; onClick dispatches on the view id, so each clickable
 * view registered in initControls must have a matching case there.
 */
public class EditProfile extends Activity implements View.OnClickListener {

	TextView lNamelbl;
	TextView fNamelbl;
	TextView maillbl;
	TextView weightlbl;
	TextView heightlbl;
	TextView genderLbl;
	TextView birthYrLbl;
	TextView actproflbl;
	TextView tv_cm;
	TextView tv_ft;
	TextView tv_in;

	LinearLayout llSpinnerState;

	private String pFname;
	private String pLname;
	private String pMail;
	private String pGender;
	/**
	 * Birth date text in the dash year-month-day pattern. It is parsed by sdfDisplay when the date
	 * picker opens and is sent to the server as is.
	 */
	private String pBirthDate;


	private String displayBY;
	private int mDay;
	private int mMonth;
	private int mYear;

	private Spinner spinnerActivty;
	private Spinner spinnerGender;
	TextView spinnerYr;
	private TextView tvMnHtsel;
	private TextView tvSbHtsel;
	private TextView tvActvSel;
	private TextView tvGenSel;

	private String arrActivityLevel[];
	private String arrGenSel[];

	List<String> activityList;
	List<String> genderList;

	private DatePickerDialog dpd;

	private Handler messageHandler = null;
	private Intent intentEdProf;

	private Button imageButtonHome = null;

	private EditText etFname = null, etLname = null, etEmail = null;

	private Button buttonSend = null;

	/**
	 * Unused by the methods shown here.
	 */
	String repToId = null, cmtCreatedAt = null, cmtType = null, cmtUpdatedAt = null, content = null, targetDt = null, deletedAt = null;

	int cmtId, authorId, cmtUserId = 0; 
	/**
	 * Index into arrActivityLevel, where 0 is the unselected entry and 1 to 5 are the levels. It
	 * is sent to the server as this index, not as text.
	 */
	int pActProf; 
	/**
	 * Height in whole centimetres. It is read from the extras and recomputed from mainHt and myin
	 * in updateProfile.
	 */
	int pHeight; 


	/**
	 * Unit switch read from extra "cV" with a default of 1.0. When it equals Utility.KTPR, height
	 * is shown and picked as feet and inches; otherwise it is shown and picked as centimetres.
	 */
	private double convertNum; 

	private int mHtStart;
	private int mHtEnd;

	/**
	 * Current wheel indexes, not heights: val1 is the offset from mHtStart on the first wheel, and
	 * val2 is inches on the second.
	 */
	private int val1;
	private int val2;
	private int mainHt;
	/**
	 * mainHt is centimetres or whole feet depending on convertNum. myin is the remaining inches (0
	 * to 11) and is only used in feet mode.
	 */
	private int myin;

	private SimpleDateFormat sdfDisplay;
	private SendDataToServer sendData = null;

	/**
	 * Created with the activity on the main thread, so Runnables posted to it from the worker run
	 * on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set by checkFutureDate to 1 for a future date and 0 otherwise. It is read by onDateSet right
	 * after the call.
	 */
	private int errorFlag = 0;

	private boolean wheelScrolled = false;

	TextView tvEdtProfHdr;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editprofile);
		sendData = new SendDataToServer(this);

		// Defaults used if there is no intent. Missing string extras still come back as null, so
		// pGender and pBirthDate are null-checked later.
		pGender="";
		pMail="";
		pLname="";
		pFname="";
		pActProf=1;
		pHeight=0;
		initControls();
	}

	private void initControls() {
		try{	
			// Position in these arrays is the value stored, so the order must match the server's
			// codes: index 0 is the unselected entry in both.
			arrActivityLevel= new String[]{getResources().getString(R.string.gen_unselect),getResources().getString(R.string.sedentary),getResources().getString(R.string.lightact),getResources().getString(R.string.modact), getResources().getString(R.string.veryact), getResources().getString(R.string.extremeact)};
			arrGenSel= new String[]{getResources().getString(R.string.gen_unselect),getResources().getString(R.string.gen_male),getResources().getString(R.string.gen_female)};

			imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
			imageButtonHome.setOnClickListener(this);

			buttonSend = (Button) findViewById(R.id.buttonSavProf);
			buttonSend.setOnClickListener(this);
			buttonSend.setTypeface(ConstantVariables.tf, Typeface.BOLD);

			intentEdProf = getIntent(); 	
			if(intentEdProf!=null){
				pFname=intentEdProf.getStringExtra("fN");
				pLname=intentEdProf.getStringExtra("lN");
				pMail=intentEdProf.getStringExtra("mail");	
				pHeight=intentEdProf.getIntExtra("height",0);					
				pActProf=intentEdProf.getIntExtra("aL", 1);
				// Comparing this with Utility.KTPR decides the height units, so it must be read
				// before addHeightSpinner runs below.
				convertNum=intentEdProf.getDoubleExtra("cV",1.0);
				pBirthDate=intentEdProf.getStringExtra("bY");
				pGender=intentEdProf.getStringExtra("Gn");
			}

			etFname=(EditText) findViewById(R.id.edtfname);
			etFname.setTypeface(ConstantVariables.tf);
			etFname.setText(pFname);

			etLname=(EditText) findViewById(R.id.edtLname);
			etLname.setTypeface(ConstantVariables.tf);
			etLname.setText(pLname);

			etEmail=(EditText) findViewById(R.id.edtmail);
			etEmail.setTypeface(ConstantVariables.tf);
			etEmail.setText(pMail);

			fNamelbl = (TextView) findViewById(R.id.fnamelbl);
			lNamelbl = (TextView) findViewById(R.id.lnamelbl);
			maillbl= (TextView) findViewById(R.id.emaillbl);	

			heightlbl=(TextView) findViewById(R.id.heightlbl);
			actproflbl=(TextView) findViewById(R.id.actlvllbl);

			tv_cm=(TextView) findViewById(R.id.tvcm);
			tv_cm.setOnClickListener(this);

			tv_ft=(TextView) findViewById(R.id.tvft);
			tv_ft.setOnClickListener(this);

			tv_in=(TextView) findViewById(R.id.tvin);
			tv_in.setOnClickListener(this);

			tvEdtProfHdr=(TextView) findViewById(R.id.tvEdtProfHdr);
			tvEdtProfHdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);

			birthYrLbl=(TextView) findViewById(R.id.birthyrlbl);
			genderLbl=(TextView) findViewById(R.id.genderlbl);

			sdfDisplay = new SimpleDateFormat(ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD);

			tvMnHtsel=(TextView) findViewById(R.id.tvMnHtsel);
			tvMnHtsel.setOnClickListener(this);

			tvSbHtsel=(TextView) findViewById(R.id.tvSbHtsel);
			tvSbHtsel.setOnClickListener(this);

			tvActvSel=(TextView) findViewById(R.id.tvActvSel);
			tvActvSel.setOnClickListener(this);

			tvGenSel=(TextView) findViewById(R.id.tvGenSel);
			tvGenSel.setOnClickListener(this);

			// Order matters: these use the extras read above, and addActivityLevelSpinner needs
			// tvActvSel, which is already set.
			addBirthYrSpinner();
			addGenderSpinner();
			addHeightSpinner();
			addActivityLevelSpinner();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void addHeightSpinner() {
		if(convertNum!=Utility.KTPR){
			tv_in.setVisibility(View.GONE);
			tv_cm.setVisibility(View.VISIBLE);
			tv_ft.setVisibility(View.GONE);			
			tvSbHtsel.setVisibility(View.GONE);
			mainHt=pHeight;
			tvMnHtsel.setText(mainHt +" ");

		}else{
			tv_in.setVisibility(View.VISIBLE);
			tv_cm.setVisibility(View.GONE);
			tv_ft.setVisibility(View.VISIBLE);		
			// Converts centimetres to total inches and splits them into feet and inches. For
			// example, pHeight 175 gives 175/2.54 = 68.9, rounded to 69, so 5 ft and 9 in.
			myin=(int) Math.round(pHeight/2.54);
			mainHt=myin/12;
			myin=myin%12;
			tvMnHtsel.setText(mainHt +" ");
			tvSbHtsel.setText(myin + " ");
		}
	}

	private void addActivityLevelSpinner() {
		activityList = new ArrayList<String>();
		spinnerActivty = (Spinner) findViewById(R.id.spinnerActivity);
		activityList=Arrays.asList(arrActivityLevel);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, activityList);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerActivty.setAdapter(dataAdapter);

		// Selection comes from extra "aL" (default 1, the first real level) and must lie within 0
		// to 5, the indexes of arrActivityLevel.
		spinnerActivty.setSelection(pActProf);

		spinnerActivty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The chosen position is kept directly as the activity code that is sent.
				pActProf = pos;
				tvActvSel.setText(activityList.get(pActProf));
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void addGenderSpinner() {
		genderList = new ArrayList<String>();
		spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
		genderList=Arrays.asList(arrGenSel);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderList);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerGender.setAdapter(dataAdapter);
		// The incoming gender is matched case-insensitively against the localized labels. When it
		// matches neither, the spinner stays on the unselected entry and tvGenSel keeps its layout
		// text.
		if(pGender!=null){
			if(pGender.equalsIgnoreCase(genderList.get(1))){
				spinnerGender.setSelection(1);
				tvGenSel.setText(genderList.get(1));
			}else if(pGender.equalsIgnoreCase(genderList.get(2))){
				spinnerGender.setSelection(2);
				tvGenSel.setText(genderList.get(2));
			}	
		}
		spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				if(pos>0){
					// Stores the lowercase label text, so the saved gender depends on the display
					// strings. The unselected entry clears it to an empty string.
					pGender = parent.getItemAtPosition(pos).toString().toLowerCase();
				} else {
					pGender = "";
				}
				tvGenSel.setText(genderList.get(pos));
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


	private void addBirthYrSpinner() {
		spinnerYr = (TextView) findViewById(R.id.spinnerBirthYear);
		spinnerYr.setOnClickListener(this);

		try {
			// This default is used when no birth date was passed in, or the text "null" that an unset
			// date is stored as. It uses the same year-month-day dash form as dates built in onDateSet.
			if(pBirthDate==null || pBirthDate.equalsIgnoreCase("null")){
				pBirthDate="1980-1-1";
			}
			// On a ParseException displayBY keeps its earlier value, which is null the first time,
			// and the label shows that.
			displayBY = DateConverter.convert(pBirthDate, ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD,ConstantVariables.DATE_MMM_DD_YYYY);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		spinnerYr.setText(displayBY);
	}


	private void showPicker(){

		final Dialog digNumber = new Dialog(this);
		/** Removing the title bar of the dialog **/
		digNumber.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Setting the layout for the dialog **/
		digNumber.setContentView(R.layout.picker_layout);
		digNumber.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		WheelView w1,w2;
		// Wheels use fixed ranges: 150 to 250 cm, or 4 to 7 ft plus 0 to 11 in. Each wheel item
		// index is the value minus the range start, so 175 cm is item 25.
		if(convertNum!=Utility.KTPR){
			mHtStart=150;
			mHtEnd=250;
			w1 = (WheelView)digNumber.findViewById(R.id.passw_1);
			w1.setTag("1");
			val1 = mainHt-mHtStart;
			initWheel(w1,mHtStart,mHtEnd,mainHt,"cm");
		}
		else{
			mHtStart=4;
			mHtEnd=7;
			int sHtStart=0;
			int sHtEnd=11;
			w1 = (WheelView)digNumber.findViewById(R.id.passw_1);
			w1.setTag("1");
			w2 = (WheelView)digNumber.findViewById(R.id.passw_2);
			w2.setVisibility(View.VISIBLE);
			w2.setTag("2");			
			// Seeds val1 and val2 with the current height, so pressing OK without scrolling keeps
			// it unchanged.
			val1 = mainHt-mHtStart;		
			initWheel(w1,mHtStart,mHtEnd,mainHt,"ft");
			val2 = myin;
			initWheel(w2,sHtStart,sHtEnd,myin,"in");	
		}

		/** Getting the reference of the OK button from the layout **/
		Button btnok = (Button) digNumber.findViewById(R.id.btnok);
		/** Setting a click listener for the OK button **/
		btnok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				/**	Calculating the value from the picker values**/
				mainHt =  val1 + mHtStart;
				tvMnHtsel.setText(mainHt + " ");
				myin =val2;
				tvSbHtsel.setText(myin + " ");
				digNumber.dismiss();


			}
		});
		/** Getting the reference of the Cancel button from the layout **/
		Button btcancel = (Button) digNumber.findViewById(R.id.btncancel);
		/** Setting a click listener for the cancel button **/
		btcancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				digNumber.dismiss();
			}
		});

		/** Setting a dismiss listener for the dialog **/
		digNumber.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

				digNumber.dismiss();


			}
		});
		/** Showing the dialog **/
		digNumber.show();
	}

	/**
	 * Together with changedListener, records a wheel value once: changes made while a finger drags
	 * are ignored until scrolling finishes, and programmatic or fling-free changes are taken at
	 * once.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updateStatus(wheel);
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				updateStatus(wheel);
			}
		}
	};

	private void updateStatus(WheelView upd_wheel) {
		// Tag "1" marks the main wheel set in showPicker. Any other tag is treated as the inches
		// wheel.
		if(upd_wheel.getTag().toString().equalsIgnoreCase("1")){

			val1 = upd_wheel.getCurrentItem();
		}else{
			val2 = upd_wheel.getCurrentItem();
		}
	}
	/**
	 * Initializes wheel
	 * @param wheel the wheel widget
	 * @param mMinVal min value of the selector
	 * @param mMaxVal max value of the selector
	 * @param mCurVal current value
	 * @param str unit label shown after each value
	 */
	private void initWheel(WheelView wheel, int mMinVal, int mMaxVal, int mCurVal,String str) {
		// Each item is printed with the width-2 integer format followed by the unit, for example
		// "175 cm".
		wheel.setViewAdapter(new NumericWheelAdapter(this, mMinVal, mMaxVal, "%2d "+str));
		// Offsets the current value into an item index, the same mapping that val1 uses.
		wheel.setCurrentItem(mCurVal- mMinVal);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
	}

	public void onClick(View v) {
		try{
			switch(v.getId()){
			case R.id.imageButtonHome:
				finish();
				break;
			case R.id.buttonSavProf:
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before saving so the progress dialog and messages are
				// not covered.
				imm.hideSoftInputFromWindow(etFname.getWindowToken(), 0);
				updateProfile();
				break;
			case R.id.spinnerBirthYear:
				Calendar cal = Calendar.getInstance(); 
				if(pBirthDate!=null){
					// A parse failure jumps to the outer catch and no picker appears. Calendar
					// months are zero-based, which is what DatePickerDialog expects, so mMonth is
					// not adjusted here.
					cal.setTime(sdfDisplay.parse(pBirthDate));
				}

				mYear = cal.get(Calendar.YEAR);
				mMonth = cal.get(Calendar.MONTH);
				mDay = cal.get(Calendar.DAY_OF_MONTH);    
				dpd = new DatePickerDialog(this, datePickerListener, mYear, mMonth, mDay);
				dpd.show();
				break;	
			case R.id.tvGenSel:	
				spinnerGender.performClick();
				break;
			case R.id.tvMnHtsel:	
			case R.id.tvft:
			case R.id.tvcm:
			case R.id.tvSbHtsel:	
			case R.id.tvin:
				showPicker();
				break;
			case R.id.tvActvSel:	
				spinnerActivty.performClick();
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	private DatePickerDialog.OnDateSetListener datePickerListener = 
			new DatePickerDialog.OnDateSetListener() {

		private String mnt;
		private String day;

		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {				
			mYear = year;
			// Converts the zero-based picker month to 1 to 12, which is the form checkFutureDate
			// compares against.
			mMonth = monthOfYear+1;					
			mYear = year;
			mDay = dayOfMonth;
			// Month and day are zero-padded so that pBirthDate keeps the yyyy-MM-dd form, for example
			// 1985-03-07.
			if(mMonth<=9){
				mnt="0"+mMonth;
			}
			else{
				mnt=String.valueOf(mMonth);
			}

			if(mDay<=9){
				day="0"+mDay;
			}
			else{
				day=String.valueOf(mDay);
			}	

			// checkFutureDate sets errorFlag as a side effect. The flag is reset after the dialog
			// so that the next pick starts clean. A rejected date leaves pBirthDate and the label
			// unchanged.
			checkFutureDate();
			if(errorFlag==1){
				CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(EditProfile.this,R.style.CustomDialogTheme,6,getString(R.string.ui_future_date_error));
				customDialog.show();
				errorFlag=0;
			}else{
				pBirthDate=mYear+"-"+mnt+"-"+day;

				try {
					displayBY = DateConverter.convert(pBirthDate, ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD,ConstantVariables.DATE_MMM_DD_YYYY);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				spinnerYr.setText(displayBY);
			}

		}
	};

	/**
	 * Compares the picked date with today, field by field, from year to month to day. Today itself
	 * counts as valid, and only a later date sets errorFlag to 1. For example, picking next month
	 * of the current year sets it to 1.
	 */
	private int checkFutureDate() {
		Calendar rightNow = Calendar.getInstance();
		int current_month = rightNow.get(Calendar.MONTH)+1;
		int current_date = rightNow.get(Calendar.DATE);
		int current_year = rightNow.get(Calendar.YEAR);
		if(mYear<current_year){//past
			errorFlag=0;
		}else if(mYear == current_year){
			if(mMonth<current_month){//past
				errorFlag=0;		
			}else if(mMonth==current_month){
				if(mDay < current_date){//past
					errorFlag=0;				
				}else if(mDay == current_date){//todays date
					errorFlag=0;
				}else{//future date
					errorFlag=1;
				}
			}
			else if(mMonth > current_month){//future date
				errorFlag=1;
			}
		}
		else if(mYear > current_year){//future date
			errorFlag=1;
		}
		return errorFlag;
	}

	/**
	 * Resets the text fields, height and activity spinner to empty or unselected values.
	 */
	private void clearSearchData() {
		etFname.setText("");
		etLname.setText("");
		etEmail.setText("");
		pHeight=0;			
		spinnerActivty.setSelection(0, true);

	}

	private void goHome() {
		try{	
			Intent intent = new Intent(this, Home.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing Home in the task is brought forward and
			// the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	


	private void updateProfile() {
		Thread worker=null;
		try{
			// A non-blank email is the only required field. The names may be empty.
			if(etEmail.getText().toString().trim().length()>0){
				pFname=etFname.getText().toString();
				pLname=etLname.getText().toString();
				pMail=etEmail.getText().toString();	
				if(convertNum==Utility.KTPR){
					// Converts feet and inches back to centimetres, truncating. For example, 5 ft
					// 9 in gives 152.4 + 22.86 = 175.26, stored as 175.
					pHeight=(int) (mainHt*30.48+myin*2.54);						
				}else{

					pHeight=mainHt;
				}

				// Without a connection, a dialog is shown and no worker is created, so nothing is
				// sent.
				if(InternetConnectionChangeReceiver.CheckInternetConnection(EditProfile.this)){
					try{
						Utility.showCustomProgressDialog(this, getString(R.string.ui_updating));

						worker=new Thread(){
							public void run(){
								try{
									// Gives this thread a Looper, which Handler-based code called
									// from it needs; loop() is never run.
									Looper.prepare();					
									sendUserData();
									// Message 0 only dismisses the progress dialog. It follows any
									// message 1 sent by sendUserData, so on failure the dialog is
									// dismissed twice.
									messageHandler.sendEmptyMessage(0);					
								}catch(Exception e) { }					
							}
						};	
					}catch(Exception e){						
						e.printStackTrace();
					}
				}else{
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(this,R.style.CustomDialogTheme,3,getString(R.string.ui_internetconnection_error));
					dialog.show();
				}		
			}else{		
				Toast.makeText(this, getString(R.string.ui_email_blank_error), Toast.LENGTH_LONG).show();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		// Created here on the UI thread, so its messages are handled there. It is replaced on each
		// save.
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try {
					super.handleMessage(msg);
					Utility.dismissCustomProgressDialog();							
					if(msg.what==1){
						CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(EditProfile.this,R.style.CustomDialogTheme,5,getString(R.string.ui_connection_timeout_error));
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};						
		// Started once the handler exists, so the thread never sends to a null one.
		if(worker!=null)
			worker.start();
	}

	private void sendUserData() {
		try {
			String success=sendData.sendUserDataToServer(pFname,pLname,pMail,pHeight,pGender,pActProf,pBirthDate);

			// A reply other than "ok" sends message 1 for the timeout dialog. A null reply throws
			// into the catch below, so only message 0 follows.
			if (success.equalsIgnoreCase("ok")){
				handler.post(showSuccessMsg);
			}
			else {
				messageHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {					
			e.printStackTrace();
		}
	}

	private Runnable showSuccessMsg = new Runnable() {
		@Override
		public void run()
		{
			try
			{
				// Already on the main thread through handler, so this is an extra hop. The toast
				// shows, then finish() closes the form.
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						Toast.makeText(EditProfile.this, EditProfile.this.getString(R.string.updt_prof_success), Toast.LENGTH_LONG).show();
						EditProfile.this.finish();
					}
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};


}
