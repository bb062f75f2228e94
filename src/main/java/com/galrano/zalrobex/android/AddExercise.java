package com.galrano.zalrobex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrobex.database.Database;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.CustomDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.Log;

public class AddExercise extends Activity implements View.OnClickListener{
	
	private TextView textViewTimeStamp=null, textViewmainHdr = null;
	TextView editTextExerciseTitle = null;
	private EditText editTextExerciseDescription = null; 
	private int mYear, mMonth, mDay; 
	private Database db=null; 
	private Handler messageHandler = null; // message handler reference....
	private ImageButton selExerImg;
	private ImageButton buttonOpenPopup = null;
	private Button buttonAdd = null,buttonDone=null,buttonDelete,imageViewExHome=null;
	private String exerciseKind=null;
	private int gotExerId,gotAutoInc;
	private int selectedRadioPos; //position of the selected exercise in the exercise arrays
	static final int TIME_DIALOG_ID = 2;
	private String date=null,mnt=null,day=null,gotdate=null;
	private String displayDt;
	private int errorFlag = 0; //Set to 1 when the user has selected a future date, 0 for current/past date.
	private static final int DATE_DIALOG_ID = 0;
	// Used for formating date.
	private SimpleDateFormat sdfDisplay;
	
	String[] arrExcDisp; //Array for storing the title of the exercises .
	
	private String[] arrExcordr; //Array of currently used various icons related to exercise
	private static String mImageKind = null;
	LinearLayout llBtnDel;
	
	String[] arrExcordrML = { "basketball", "cycling", "gym", "misc","running","skiing","swimming","football","tennis","walking" }; //Array for ACTIVITY category icons for meal logger ,desired sequence
	String[] arrExcordrMT = {"skiing","football","running","basketball","gym","walking","cycling","tennis","swimming","misc"}; //Array for FITNESS category icons for meal tracker,desired sequence
	private Intent intent=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.addexercise_small);
		
		db = new Database(this);
		initControls(); // Initializing the controls
     }
	 
	 /**
	 * This method will initialize all the controls.
	 */
	private void initControls()
	{
		// The flag is cleared before the hint is shown, so the hint appears on the first visit
		// only, even if the dialog is never closed.
		if(PreferenceData.getFirstTimeClickOnAddExercise(AddExercise.this))
		{
			PreferenceData.setFirstTimeClickOnAddExercise(AddExercise.this, false);
			CustomConfirmOkDialog exerciseDialog = new CustomConfirmOkDialog(
					AddExercise.this, R.style.CustomDialogTheme,
					12,
					getString(R.string.ui_add_exercise_first_time));
			exerciseDialog.show();
		}
		
		// The package name picks the icon order and the default entry. arrExcDisp must stay
		// index-aligned with arrExcordr, because a popup position indexes both arrays. Both
		// defaults point at "walking": index 9 in the Meal Logger order and index 5 in the Meal
		// Tracker order.
		if(ConstantVariables.PACKAGE_NAME.contains("meallogger"))
		{
			// For Meal Logger
			arrExcDisp=new String[]{getResources().getString(R.string.ui_ex_basketball),getResources().getString(R.string.ui_ex_cycling),getResources().getString(R.string.ui_ex_gym),
					getResources().getString(R.string.ui_ex_misc),getResources().getString(R.string.ui_ex_running),getResources().getString(R.string.ui_ex_skiing),getResources().getString(R.string.ui_ex_swimming),
					getResources().getString(R.string.ui_ex_football),getResources().getString(R.string.ui_ex_tennis),getResources().getString(R.string.ui_ex_walking)};
			
			arrExcordr = arrExcordrML; // For Meal Logger
			selectedRadioPos = 9;
		}
		else
		{
			arrExcDisp=new String[]{getResources().getString(R.string.ui_ex_skiing),getResources().getString(R.string.ui_ex_football),getResources().getString(R.string.ui_ex_running),
					getResources().getString(R.string.ui_ex_basketball),getResources().getString(R.string.ui_ex_gym),getResources().getString(R.string.ui_ex_walking),getResources().getString(R.string.ui_ex_cycling),
					getResources().getString(R.string.ui_ex_tennis),getResources().getString(R.string.ui_ex_swimming), getResources().getString(R.string.ui_ex_misc) };
			
			arrExcordr = arrExcordrMT; // For Meal Tracker
			selectedRadioPos = 5;//default icon for meal tracker.
		}
		textViewmainHdr = (TextView) findViewById(R.id.tvExermainheader);
		buttonOpenPopup= (ImageButton) findViewById(R.id.btnExerPopup); //Getting reference to popup button
		buttonOpenPopup.setOnClickListener(this);
		
		
		//--Here we are setting the default exercise icon and name--
		exerciseKind = arrExcordr[selectedRadioPos];
		mImageKind= exerciseKind;
		editTextExerciseTitle= (TextView)findViewById(R.id.editTextExerciseTitle); //Getting the reference of the title view
		
		editTextExerciseTitle.setOnClickListener(this);
		editTextExerciseTitle.setText(arrExcDisp[selectedRadioPos]); //setting default value to the title

		selExerImg = (ImageButton) findViewById(R.id.imageExercise); //Getting location of image View.
		selExerImg.setOnClickListener(this);
		
		editTextExerciseDescription= (EditText)findViewById(R.id.editTextExerciseDescription); //Getting reference of description layout
		
		textViewTimeStamp = (TextView) findViewById(R.id.textViewTimeStamp); // Getting reference of text view time stamp.
		textViewTimeStamp.setOnClickListener(this); // Setting on click listener on text view time stamp.
		
		// Getting the current date and time, and setting same in the
		// time stamp text view
		sdfDisplay = new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT);
		date = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
		// If the conversion fails, the time stamp keeps its layout text while `date` still holds
		// the current time.
		try {
			displayDt = DateConverter.convert(date, ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
			textViewTimeStamp.setText(displayDt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		buttonAdd=(Button)findViewById(R.id.buttonAdd); //Getting reference of button add exercise
		buttonAdd.setOnClickListener(this);
		
		buttonDone=(Button)findViewById(R.id.btneditexerdone);
		buttonDone.setOnClickListener(this);
		llBtnDel = (LinearLayout)findViewById(R.id.llbtnDel);
		
		buttonDelete=(Button)findViewById(R.id.buttonDelete); //Getting reference of button delete
		buttonDelete.setOnClickListener(this);
		
		imageViewExHome=(Button)findViewById(R.id.imageButtonHome); //Getting reference of home button
		imageViewExHome.setOnClickListener(this);
		
		getAndSetExerciseIcon(); // Loading the exercise to edit, or preparing add mode
		
			//TypeFace for exercise screen					 
			editTextExerciseTitle.setTypeface(ConstantVariables.tf);
			editTextExerciseDescription.setTypeface(ConstantVariables.tf);
			buttonAdd.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			textViewmainHdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			buttonDone.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			buttonDelete.setTypeface(ConstantVariables.tf,Typeface.BOLD);
		
		
	}
	
	
	/**
	 * Loads the exercise to edit and shows its icon, or sets up the screen for adding a new exercise
	 */
	private void getAndSetExerciseIcon() {
		// This will check whether to add new exercise or to edit an existing exercise
		intent=getIntent();
		if(intent!=null){ //if intent is not null.
			gotAutoInc=intent.getIntExtra("EMAutoInc",-1); //Getting the id of the exercise to edit
		}
		else
		{
			finish();
		}

		// -1 means the intent carried no id, so the screen opens in add mode.
		if(gotAutoInc!=-1) 
		{
			textViewmainHdr.setText(getString(R.string.ui_edtex_mainheader)); // Edit exercise header .
			String[] editexerinfo= new String[5];
			try{
				db.OpenDatabase();
				editexerinfo= db.getEditExercise(gotAutoInc);
				// mImageKind is static, so the kind loaded here is shared by every instance of
				// this activity.
				mImageKind=editexerinfo[1];
				if(db!=null)
					db.closeDatabase(); //Closing Database	
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
				//date conversion to display format
				gotdate=editexerinfo[0]; //Needed for updating date & time
				
				// Parsing the date, and formatting date
				try {
					Calendar myCurrentDayCalender = Calendar.getInstance();
					myCurrentDayCalender.setTime(sdfDisplay.parse(gotdate));
					displayDt = DateConverter.convertDateToString(myCurrentDayCalender.getTime(), ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
					textViewTimeStamp.setText(displayDt);
					buttonDelete.setVisibility(View.VISIBLE);
					buttonDone.setVisibility(View.VISIBLE);
					buttonAdd.setVisibility(View.GONE);
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
					llBtnDel.setVisibility(View.GONE);
					buttonDelete.setVisibility(View.GONE);
					buttonDone.setVisibility(View.GONE);
					buttonAdd.setVisibility(View.GONE);
				}				
	
				gotExerId=Integer.parseInt(editexerinfo[4]); //Needed for updating server id
				
				// The match ignores case. If no name matches, the default position stays and the
				// icon is not replaced.
				for (int i=0;i<arrExcordr.length;i++) {
					if(mImageKind.equalsIgnoreCase(arrExcordr[i]))
					{
						selectedRadioPos=i;
						setExerDrawable(i);
					}
				}
				
				//Setting the ExerciseTitle to edittext
				editTextExerciseTitle.setText(editexerinfo[2]);
				//Setting the Exercise Desc to edittext
				editTextExerciseDescription.setText(editexerinfo[3]);

		}
		else
		{	//add new regular exercise
			textViewmainHdr.setText(getString(R.string.ui_lbl_exercise)); //Setting the add exercise label
			exerciseKind=arrExcordr[selectedRadioPos]; //setting exerciseKind
			llBtnDel.setVisibility(View.GONE);
			buttonDelete.setVisibility(View.GONE);
			buttonDone.setVisibility(View.GONE);
			buttonAdd.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	public void onClick(View v) {
		
		try
		{
		
		switch (v.getId()) 
		{
			case R.id.imageButtonHome: //If home button is cliked 
			case R.id.btneditexerCancel:
				finish();
				break;
			case R.id.textViewTimeStamp:
				Calendar cal = Calendar.getInstance();
				// gotdate is set in edit mode or after the pickers run. Otherwise the picker
				// starts from the time captured when the screen opened.
				if (gotdate != null) 
				{
					cal.setTime(sdfDisplay.parse(gotdate));
				} 
				else 
				{
					cal.setTime(sdfDisplay.parse(date));
				}
				mYear = cal.get(Calendar.YEAR);
				mMonth = cal.get(Calendar.MONTH);
				mDay= cal.get(Calendar.DAY_OF_MONTH);
				// Calendar.HOUR runs 0-11, so PM hours get 12 added to give 0-23 for the time
				// picker. For example, 3 PM reads as 3 and becomes 15.
				hours= cal.get(Calendar.HOUR);
	         		min= cal.get(Calendar.MINUTE); 
	         		// Convert the 12-hour value to 24-hour for PM times
				if(cal.get(Calendar.AM_PM) == Calendar.PM && hours < 12)
					hours=hours+12;
	          		// onCreateDialog runs only the first time an id is shown. Later calls reuse
	          		// that dialog, so the mYear, mMonth and mDay set here seed only the first
	          		// opening.
	          		showDialog(DATE_DIALOG_ID);
				break;
			case R.id.editTextExerciseTitle:
			case R.id.btnExerPopup: //If exercise popup option is clicked..Show exercise list
				openPopUp(); //Opening the popup to choose an exercise	
				break;
			case R.id.btneditexerdone:
				// Disabled to stop a second tap from saving twice. It is re-enabled by the save
				// handler or its catch block.
				buttonDone.setClickable(false);
				// These flags are set even when the save below is skipped because
				// Utility.dialogShow is true.
				Utility.exerciseChanged=true;
				Utility.listRefreshRequired=true;
				Utility.weekRefreshRequired=true;
				if(!Utility.dialogShow)
				UpdateExeDataIntoDatabase();
				break;
			case R.id.buttonDelete:
				CustomDialog deleteDialog=new CustomDialog(this, R.style.CustomDialogTheme, getString(R.string.ui_delete_confirmation),9,gotExerId,gotAutoInc);
				deleteDialog.show();
				break;	
			case R.id.buttonAdd: //if add exercise is clicked.. In add new exercise mode
				// Both buttons are disabled until the save finishes or fails, and onPause enables
				// them again.
				buttonAdd.setClickable(false);
				imageViewExHome.setClickable(false);
				if(!Utility.dialogShow)
				addExerciseDataIntoDatabase();
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Method for opening popup to choose an exercise
	 */
	private void openPopUp()
	{
		// Alert dialog box popup
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(arrExcDisp, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The item index is valid for arrExcordr only because both arrays are built in the
		    	// same order.
		    	editTextExerciseTitle.setText(arrExcDisp[item]);//Setting selected exercise in the title
		    	selectedRadioPos=item; //Getting selected position
				exerciseKind=arrExcordr[selectedRadioPos]; //Getting value of selected position
				mImageKind= exerciseKind;
		    	setExerDrawable(selectedRadioPos); //Getting image of selected exercise
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();//show popup
	}
	
	/**
	 * Method for setting image of exercise in image view
	 * @param selectedPos: selected image
	 */
	private void setExerDrawable(int selectedPos)
	{
		try { 
		    // The drawable is looked up by the exercise kind name
		    Class<R.drawable> res = R.drawable.class;
		    Field field = null;
			// The resource is found by reflection, so every name in arrExcordr must match a
			// drawable name exactly. On failure the error is logged and the image stays unchanged.
			field = res.getField(arrExcordr[selectedPos]);
		    int drawableId = field.getInt(null); //Getting drawable id of selected field
		    Drawable image = getResources().getDrawable(drawableId); //Getting drawable icon for image view from drawing directory
		    selExerImg.setImageDrawable(image); //setting drawable image for image view 
			} catch (Exception e) { 
			    Log.e("MyTag", "Failure to get drawable id."+e);
			}
	}
	/**
	 * Method for opening the home activity
	 */
	private void goHome() 
	{
		Intent intent = new Intent(this, Home.class);
		// CLEAR_TOP returns to an existing Home instance and removes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * Method for adding exercise data into data base
	 */
	private void addExerciseDataIntoDatabase()
	{
		try
		{
				Utility.showCustomProgressDialog(AddExercise.this, getString(R.string.ui_ex_adding_ex));
				Utility.dialog.setCancelable(false);
			hideVirtualKeyboard(); //Hiding the virtual keyboard
			db.OpenDatabase(); //Database opened
			final String exerciseTitle = editTextExerciseTitle.getText().toString(); //Getting value of title
			final String exerciseDescription = editTextExerciseDescription.getText().toString(); //Getting value of description
			final String curdate=Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT); //Getting current date
			// Started below, once messageHandler exists: the thread sends to it.
			Thread th = new Thread() {
				public void run()
				{
				
					// `date` holds either the time captured in initControls or the last value
					// chosen in the pickers, already converted to the GMT format.
					date=chkforcolon(date);
					//add the exercise information in exercise table
					db.AddTempExerciseTable(AddExercise.this,0, 
							exerciseTitle,
							exerciseDescription,
							date,curdate,
							date,"0",exerciseKind,0,0);			
					if(db!=null)
						db.closeDatabase(); //Closing Database
					messageHandler.sendEmptyMessage(0);
				}
			};
			// A Handler built without a looper binds to the thread that creates it, here the main
			// thread, so the view updates below run on the UI thread.
			messageHandler = new Handler() {
	
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					clearValues(); // Clear the control values.
					Utility.callToastMessage(getString(R.string.ui_exercise_addded_to_database));
					
					// If internet connected and authenticated 
					// Upload the data to server
					if(InternetConnectionChangeReceiver.CheckInternetConnection(AddExercise.this) && PreferenceData.getAuthenticationToken(AddExercise.this).length()!=0)
					{
						SendDataToServer sendDataToServer = new SendDataToServer(AddExercise.this);
						sendDataToServer.PostDataToServer();						
					}
					
						Utility.dismissCustomProgressDialog(); // Dismissing the progress dialog
						Utility.dialog.setCancelable(true);
						buttonAdd.setClickable(true);
						imageViewExHome.setClickable(true);
						// After adding, the journal screen is brought to the top and this screen
						// closes.
						startActivity(new Intent(AddExercise.this, Jrnl_Default.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						finish();
				}
			};	
			th.start();
		}
		catch(Exception e)
		{
			Utility.dismissCustomProgressDialog(); // Dismissing the progress dialog
			Utility.dialog.setCancelable(true);
			buttonAdd.setClickable(true);
			imageViewExHome.setClickable(true);
			if(db!=null)
				db.closeDatabase(); //Closing Database
			e.printStackTrace();
		}
	}
	// Inserts a colon before the last two characters when it is missing
	protected String chkforcolon(String mdate)
	{
		char[] ch=mdate.toCharArray();

		if(ch[mdate.length()-3]==':')
				return mdate;
		else
		{
			return mdate.substring(0, mdate.length()-2)+":"+mdate.substring(mdate.length()-2,mdate.length());
		}
	}
	//Method for Updating exercise data into database
	private void UpdateExeDataIntoDatabase()
	{
		try{
			Utility.showCustomProgressDialog(AddExercise.this, getString(R.string.ui_exc_updating_exc));
			Utility.dialog.setCancelable(false);
			hideVirtualKeyboard(); //Hiding the virtual keyboard
			db.OpenDatabase(); //Database opened
			final String ExerTitle = editTextExerciseTitle.getText().toString(); //Getting value of title
			final String ExerDescription = editTextExerciseDescription.getText().toString(); //Getting value of description
		// Started below, once messageHandler exists: the thread sends to it.
			Thread th = new Thread() {
				public void run()
				{
				
					// gotdate is either the stored value from the database or the value set by the
					// time picker.
					gotdate=chkforcolon(gotdate);
					//update the exercise information in exercise table
					db.UpdateTempExerciseTable(AddExercise.this,gotAutoInc,gotExerId,ExerTitle,ExerDescription,
							gotdate,gotdate,gotdate,mImageKind,"",0,0);  
					if(db!=null)
						db.closeDatabase(); //Closing Database
					messageHandler.sendEmptyMessage(0);
				}
			};
			messageHandler = new Handler() {
	
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					clearValues(); // Clear the control values.
					Utility.callToastMessage(getString(R.string.ui_exc_updated_to_database));
					Utility.dismissCustomProgressDialog(); // Dismissing the progress dialog
					Utility.dialog.setCancelable(true);
					buttonDone.setClickable(true);
					finish();			 
				}
			};
			th.start();
		}
		catch(Exception e)
		{
			Utility.dismissCustomProgressDialog(); // Dismissing the progress dialog
			Utility.dialog.setCancelable(true);
			buttonDone.setClickable(true);
			if(db!=null)
				db.closeDatabase(); //Closing Database
			e.printStackTrace();
		}
	}

	/**
	 * This method will clear control values.
	 */
	private void clearValues()
	{
		editTextExerciseDescription.setText("");
		editTextExerciseTitle.setText("");
		editTextExerciseDescription.clearFocus();
		editTextExerciseTitle.clearFocus();
	}
	
	/**
	 * This method will hide the virtual keyboard
	 */
	private void hideVirtualKeyboard()
	{
		// Hide the keypad 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextExerciseDescription.getWindowToken(), 0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener, mYear, mMonth, mDay);
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, timeListener, hours, min,
                    false);
		}
	    return null;
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            mYear = year; 
            // DatePicker months are 0-based. From here on mMonth is 1-based to match
            // checkFutureDate and the zero-padded text, and line 582 subtracts 1 again.
            mMonth = monthOfYear+1;
            mYear = year; 
            mDay = dayOfMonth;
            // Date Formating
            if (mMonth <= 9) 
            	mnt = "0" + mMonth;
             else 
            	mnt = String.valueOf(mMonth);
            
             if (mDay <= 9) 
            	day = "0" + mDay;
             else 
            	day = String.valueOf(mDay);                
			
            checkFutureDate(); //check if date selected is future date or not.
            	
             // A future day is rejected and the time picker is not shown. Only year, month and day
             // are compared, so today passes whatever time is picked next.
             if(errorFlag==1){
             //display error message
        	  final CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(AddExercise.this, R.style.CustomDialogTheme,6,getString(R.string.ui_future_date_error));
      		  customDialog.show();
      		  // The flag is reset so the next pick is judged on its own.
      		  errorFlag=0; //make flag value to zero again.
        	}
        	else
        	{
              showDialog(TIME_DIALOG_ID);
        	} 
      }
    };
    

	private int hours,min;
	private TimePickerDialog.OnTimeSetListener timeListener =
		    new TimePickerDialog.OnTimeSetListener()
		{   public void onTimeSet(TimePicker view,
		                             int hourOfDay, int minute)
		      {
		         hours=hourOfDay;
		         min=minute;
			 // This is to maintain the date format. Ex.9:0 will be converted to 09:00
			 String hr,mn;
			 // Pads single digits, so 9 and 0 become "09" and "00".
			 if(hours<=9)
			   hr="0"+hours;
			 else
				hr=hours+"";
			 if(min<=9)
			   mn="0"+min;
		     else
			   mn=min+"";
		         date = day+"."+mnt+"."+mYear+" "+hr+":"+mn;
		       
		         try 
		         {
					Calendar modifiedCalender = Calendar.getInstance();
					// Back to a 0-based month for Calendar. Fields not passed here keep their
					// values from the current time.
					modifiedCalender.set(mYear, mMonth-1, mDay, hours, min);					

					SimpleDateFormat sdf = new SimpleDateFormat(ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY_WITH_TIME);					
					date = sdf.format(modifiedCalender.getTime());
								
					Log.i("Before convert", date);
					// The chosen local time is turned into the GMT format used for storage, then
					// into the display format for the label.
					date = DateConverter.convert(date, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY_WITH_TIME, ConstantVariables.DATE_IN_GMT_FORMAT); //converting date into the GMT format.
					Log.i("After convert", date);
					displayDt = DateConverter.convert(date, ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
					textViewTimeStamp.setText(displayDt);				
					// Keeping gotdate in step means the edit path saves this time, and the
					// timestamp tap in onClick starts from it.
					gotdate=date;
				} 
		         catch (ParseException e) 
				 {
					e.printStackTrace();
				 }
		      }
		}; 
    /**
     * Function to check if the user selected a date which lies in future
     */    
	private int checkFutureDate() 
    {
    	Calendar rightNow = Calendar.getInstance();
    	// Calendar.MONTH is 0-based. Adding 1 matches the 1-based mMonth set in onDateSet.
    	int current_month = rightNow.get(Calendar.MONTH)+1;
    	int current_date = rightNow.get(Calendar.DATE);
    	int current_year = rightNow.get(Calendar.YEAR);
    	
    	// The result is 1 only for a later year, a later month of this year, or a later day of
    	// this month.
    	if(mYear<current_year)
    	{
    		errorFlag = 0;
    	}
    	else if(mYear==current_year)
    	{
    		if(mMonth <current_month)
    			errorFlag=0;
    		else if(mMonth==current_month)
    		{
    			if(mDay<current_date)
        			errorFlag=0;
    			else if(mDay == current_date)
    				errorFlag=0;
    			else
    				errorFlag = 1;
    		}
    		else if(mMonth > current_month)
    			errorFlag=1;
    	}
    	else if(mYear > current_year)
    	{
    		errorFlag = 1;
    	}
    	
    	return errorFlag;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen mid-save makes the shared progress dialog cancelable again and
		// re-enables the buttons, so they are usable on return.
		if(Utility.dialog!=null)
			Utility.dialog.setCancelable(true);
		buttonAdd.setClickable(true);
		imageViewExHome.setClickable(true);
	}

}
