/*
 * Shows a one-field dialog for entering a weight, step count or sleep value, prefilled from the
 * caller's display string. The OK button either records a daily reading in the local database
 * (mode 10) or saves a target in preferences (mode 11); cancel only hides the keyboard, dismisses
 * and closes the database. Both paths reject blank or non-numeric text and values outside zero to
 * the configured maximum, showing a toast and keeping the dialog open. A saved reading is uploaded
 * through SendDataToServer when online with a non-empty auth token. A saved target refreshes the
 * static buttons on Target via the handler and is sent on a worker thread.
 */
package com.zalrobex.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.database.Database;
import com.galrano.zalrobex.android.ConstantVariables;
import com.galrano.zalrobex.android.InternetConnectionChangeReceiver;
import com.galrano.zalrobex.android.PreferenceData;
import com.galrano.zalrobex.android.R;
import com.galrano.zalrobex.android.SendDataToServer;
import com.galrano.zalrobex.android.Target;

public class CustomEdiTextPopup extends Dialog implements android.view.View.OnClickListener {
	
	private Button okButton = null;
	private Button cancelButton = null;
	private TextView infoText = null;
	
	private EditText ediTextInput = null;
	
	/**
	 * Compared ignoring case against "Weight", "Steps" and "Sleep"; any other value leaves the
	 * prompt as laid out and saves nothing.
	 */
	private String type = null;
	/**
	 * Day part of the measurement timestamp; updateValue appends the current time-of-day portion
	 * to it.
	 */
	public String date = null;
	/**
	 * Only its first space-separated token is shown, so "72.5 kg" prefills "72.5".
	 */
	private String value = null;
	
	private Activity activity;
	/**
	 * 10 records a reading, 11 saves a target; any other value makes OK just hide the keyboard.
	 */
	private int fromWhichActivity;
	
	/**
	 * These hold the last parsed values, which the update runnables read when they run.
	 */
	protected double wtTgt ;
	protected int stepTgt ;
	protected double sleepTgt ;
	protected double myWeight ;
	protected int myStep ;
	protected double mySleep;
	/**
	 * Bound to the looper of the thread that builds the dialog, so the posted runnables run on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	
	private Validation validation = null;
	
	private String currentDate = null;
	/**
	 * Starts true and is set false only after a reading is saved; target saves leave it unchanged.
	 */
	public boolean isCancelClicked = true;
	private Database db;
	
	InputMethodManager imm;
	
	/**
	 * Both are 1.0 when the preferred unit equals the stored one, else Utility.KTPR. Readings and
	 * weight targets are divided by convertNum before storing, and the weight target label
	 * multiplies by displayNum.
	 */
	private double convertNum;
	private double displayNum;
	
	public CustomEdiTextPopup(Activity context, int customdialogtheme,String type,String date,String value, int fromWhichActivity) {
        super(context, customdialogtheme);
        // The no-title feature has to be requested before setContentView, which in turn must
        // precede initControls so findViewById finds the views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_popup_edittext);
        
        activity = context;
        // type and value must be set before initControls, which reads both.
        this.type = type;
        this.date = date;
        this.value = value;
        this.fromWhichActivity=fromWhichActivity;
        
        validation = new Validation();
        // Prepares the toast object that Utility.callToastMessage uses for the blank and
        // non-numeric errors.
        Utility.initializeToastObject(activity);
        db = new Database(context.getApplicationContext());
        
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        /* Initialize the components */
        initControls();
        
        if(PreferenceData.getMeasurementType(getContext()).equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE))
		{
			convertNum = 1.0;
			displayNum	=	1.0;
		}
		else
		{
			convertNum = Utility.KTPR;
			displayNum	=	Utility.KTPR;
		}
    }
	
	/**
	 * This method is used to initialize components
	 */
	private void initControls()
	{
		/* instantitate ok,cancel, infoText, editText */
		okButton = (Button)findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		
		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		
		infoText = (TextView)findViewById(R.id.infoText);
		if(type.equalsIgnoreCase("Weight"))
			infoText.setText(getContext().getString(R.string.enter) + " " +getContext().getString(R.string.ui_dialog_weight));
		else if(type.equalsIgnoreCase("Steps"))
			infoText.setText(getContext().getString(R.string.enter) + " " +getContext().getString(R.string.ui_dialog_step));
		else if(type.equalsIgnoreCase("Sleep"))
			infoText.setText(getContext().getString(R.string.enter) + " " +getContext().getString(R.string.ui_dialog_sleep));
		
		ediTextInput = (EditText)findViewById(R.id.editTextInput);
		String[] valueArray = value.split(" ");
		ediTextInput.setText(valueArray[0]);
		// Steps are whole numbers; weight and sleep keep the layout's decimal input.
		if(type.equalsIgnoreCase("Steps")){
			ediTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Forces the soft keyboard visible whenever the field gains focus.
		ediTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus)
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		
		okButton.setTypeface(ConstantVariables.tf);
		cancelButton.setTypeface(ConstantVariables.tf);
		infoText.setTypeface(ConstantVariables.tf);
		ediTextInput.setTypeface(ConstantVariables.tf);
	}

	@Override
	public void onClick(View v) {
		// Any exception from either handler is printed and the dialog stays open.
		try
		{
			switch (v.getId()) {
			case R.id.ok_button:{
				
				hideVirtualKeyboard();
				if(fromWhichActivity == 11){
					updateTargetValue(type);
					}
				else if (fromWhichActivity == 10){
					updateValue(type);
				}
				
			}break;
	
			case R.id.cancel_button:{
				
				hideVirtualKeyboard();
				
				isCancelClicked= true;
				// The database is closed after dismiss; db was opened by updateValue, not the
				// constructor.
				dismiss();
				if(db.isDbOpen() && db != null)
				{
					db.closeDatabase();
				}
				
			}break;
	
			default:
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Flags 0 request a plain hide using the edit text's window token.
	 */
	private void hideVirtualKeyboard() {
		imm.hideSoftInputFromWindow(ediTextInput.getWindowToken(), 0);
	}

	private void updateValue(String type)
	{
		if(!ediTextInput.getText().toString().equalsIgnoreCase(""))
		{
			try {
				
				if(validation.isNumeric(ediTextInput.getText().toString())){
					
					// Opened only once the text is numeric, and closed again after the type
					// branch.
					db.OpenDatabase();
					
					currentDate = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
					// Keeps everything in the current GMT timestamp from index 10 onward and
					// appends it to date; the result is later parsed with DATE_IN_GMT_FORMAT, so
					// date must supply the leading part in that format.
					String strMeasureDt  =	date + currentDate.subSequence(10, currentDate.length());
					
					strMeasureDt = chkforcolon(strMeasureDt);
					
					if(type.equalsIgnoreCase("Weight")){
						
						myWeight = Double.parseDouble(ediTextInput.getText().toString().trim());
						// Accepts values in (0, max], where max is the preference string parsed as
						// an int; NaN also fails because !(x>0) is true. With a max of 300, 0 is
						// rejected and 300 accepted.
						if(!(myWeight>0) || !(myWeight<=Integer.parseInt(PreferenceData.getMaxLimit(getContext())))){
							Toast.makeText(getContext(), activity.getResources().getString(R.string.weight_out_range)+PreferenceData.getMaxLimit(getContext()), Toast.LENGTH_LONG).show();
							
							return;
						}
						
						// Rounded to one decimal before it is compared with the limit's neighbours
						// in storage and saved.
						myWeight = round(myWeight);
						
						// Existence is checked per calendar day in dash format; a non-zero result
						// updates that day's row with the current GMT time as the modified time,
						// otherwise a new row is inserted tagged "mobile".
						if(db.isWeightOnParticularDateIsInDatabase(DateConverter.convert(strMeasureDt,ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD)) != 0){
							
							db.updateWeightDataOnParticularDate(DateConverter.convert(strMeasureDt,ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD),myWeight/convertNum,Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT));
						}
						else{
							
							db.AddTempWeightTable(activity, strMeasureDt, strMeasureDt, myWeight/convertNum,"mobile", strMeasureDt, 0, 0);
						}
						
						// Stores the rounded value in entered units, not the divided one written
						// to the database.
						PreferenceData.setLastAddedOrUpdatedWeight(activity,myWeight);
						isCancelClicked= false;
					}
					else if(type.equalsIgnoreCase("Steps")){
						
						myStep	=	Integer.parseInt(ediTextInput.getText().toString().trim());
						// Steps must lie in 1 to step_max inclusive.
						if(myStep <=0 || myStep > Integer.parseInt(getContext().getString(R.string.step_max))){
							Toast.makeText(getContext(), activity.getResources().getString(R.string.step_out_range)+getContext().getString(R.string.step_max), Toast.LENGTH_LONG).show();
							
							return;	
						}
						
						if(db.isStepsOnParticularDateIsInDatabase(DateConverter.convert(strMeasureDt,ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD)) != 0){
							
							db.updateStepDataOnParticularDate(DateConverter.convert(strMeasureDt,ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD), myStep, Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT));
							
						}
						else{
							
							db.AddTempStepTable(activity, strMeasureDt, strMeasureDt, myStep, strMeasureDt, 0, 0);
						}
						
						PreferenceData.setLastAddedOrUpdatedSteps(activity, myStep);
						isCancelClicked= false;
					}
					
					else if(type.equalsIgnoreCase("Sleep")){
						
						mySleep	=	Double.parseDouble(ediTextInput.getText().toString().trim());
						// Sleep must lie in (0, sleep_max]; it is not divided by convertNum.
						if(!(mySleep>0) || !(mySleep <= Double.parseDouble(getContext().getString(R.string.sleep_max)))){
							Toast.makeText(getContext(), activity.getResources().getString(R.string.sleep_out_range)+getContext().getString(R.string.sleep_max), Toast.LENGTH_LONG).show();
							
							return;
						}
						
						mySleep = round(mySleep);
						
						if(db.isSleepOnParticularDateIsInDatabase(DateConverter.convert(strMeasureDt,ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD)) != 0){
							
							db.updateSleepDataOnParticularDate(DateConverter.convert(strMeasureDt,ConstantVariables.DATE_IN_GMT_FORMAT,ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD), mySleep, Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT));
							
						}
						else{
							
							db.AddTempSleepTable(activity, strMeasureDt, strMeasureDt, mySleep, strMeasureDt, 0, 0);
						}
						PreferenceData.setLastAddedOrUpdatedSleep(activity, mySleep);
						isCancelClicked= false;
					}
					if(db != null)
						db.closeDatabase();
					
					dismiss();
					
					// Upload runs only after the database is closed and the dialog dismissed, and
					// only when connected with a non-empty authentication token.
					if(InternetConnectionChangeReceiver.CheckInternetConnection(activity) && PreferenceData.getAuthenticationToken(activity).length()!=0){
						
						SendDataToServer sendDataToServer	=	new SendDataToServer(activity);
						sendDataToServer.PostDataToServer();
					}
				}
				else{
					Utility.callToastMessage(activity.getString(R.string.ui_numeric_error));
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		else
			Utility.callToastMessage(activity.getString(R.string.ui_blank_error));
		
	}
	
	/**
	 * Rounds the value to one decimal place.
	 * @param avgtornd
	 * @return
	 */
	protected double round(double avgtornd) {
		// Math.round on the value times ten gives one decimal: 72.46 becomes 724.6, rounds to 725,
		// and returns 72.5.
		double conv = Math.round(avgtornd * 10.0);
		return conv / 10.0;
	}
	
	/**
	 * Saves a target to preferences only, without touching the database; out-of-range input
	 * returns before dismiss so the user can correct it.
	 */
	private void updateTargetValue(String type) {
		
		if(!ediTextInput.getText().toString().equalsIgnoreCase(""))
		{
			try
			{
				if(validation.isNumeric(ediTextInput.getText().toString()))
				{
					if(type.equalsIgnoreCase("Weight"))
					{
						wtTgt	=	Double.parseDouble(ediTextInput.getText().toString().trim());
						if(!(wtTgt >0) || !(wtTgt<=Integer.parseInt(PreferenceData.getMaxLimit(getContext())))){
							
							Toast.makeText(getContext(), activity.getResources().getString(R.string.weight_out_range)+PreferenceData.getMaxLimit(getContext()), Toast.LENGTH_LONG).show();
							
							return;
						}
						
						// Divided before rounding, so the stored target is in the stored unit;
						// with convertNum 1.0, an entry of 70 stays 70.0.
						wtTgt = round(wtTgt/convertNum);
						
						PreferenceData.setTargetWeight(activity, wtTgt);
						
						// Removing any pending copy first means repeated OK presses queue only one
						// label refresh.
						handler.removeCallbacks(sendTargetWeightUpdatesToUI);
						handler.post(sendTargetWeightUpdatesToUI);
						
						if(InternetConnectionChangeReceiver.CheckInternetConnection(activity) && PreferenceData.getAuthenticationToken(activity).length()!=0){
							
							startTargetUpdate(type);
						}
						
						
					}
					else if(type.equalsIgnoreCase("Steps"))
					{	
						stepTgt = Integer.parseInt(ediTextInput.getText().toString().trim());
						if(stepTgt <=0 || stepTgt > Integer.parseInt(getContext().getString(R.string.step_max))){
							Toast.makeText(getContext(), activity.getResources().getString(R.string.step_out_range)+getContext().getString(R.string.step_max), Toast.LENGTH_LONG).show();
							
							return;	
						}
						
						// The text is parsed again here; stepTgt already holds the same number.
						PreferenceData.setTargetSteps(activity, Integer.parseInt(ediTextInput.getText().toString().trim()));
						
						handler.removeCallbacks(sendTargetStepUpdatesToUI);
						handler.post(sendTargetStepUpdatesToUI);
						if(InternetConnectionChangeReceiver.CheckInternetConnection(activity) && PreferenceData.getAuthenticationToken(activity).length()!=0)
							startTargetUpdate(type);
						
						
					}
					
					else if(type.equalsIgnoreCase("Sleep"))
					{	
						sleepTgt = Double.parseDouble(ediTextInput.getText().toString().trim());
						if(!(sleepTgt >0) || !(sleepTgt <= Double.parseDouble(getContext().getString(R.string.sleep_max)))){
							Toast.makeText(getContext(), activity.getResources().getString(R.string.sleep_out_range)+getContext().getString(R.string.sleep_max), Toast.LENGTH_LONG).show();
							
							return;
						}
						
						sleepTgt = round(sleepTgt);
						
						PreferenceData.setTargetSleep(activity, sleepTgt);
						
						handler.removeCallbacks(sendTargetSleepUpdatesToUI);
						handler.post(sendTargetSleepUpdatesToUI);
						if(InternetConnectionChangeReceiver.CheckInternetConnection(activity) && PreferenceData.getAuthenticationToken(activity).length()!=0)
							startTargetUpdate(type);
						
						
					}
					
					dismiss();
				}
				else
				{
					Utility.callToastMessage(activity.getString(R.string.ui_numeric_error));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			Utility.callToastMessage(activity.getString(R.string.ui_blank_error));
		
		
	}
	
	private Runnable sendTargetWeightUpdatesToUI = new Runnable() {
		public void run() {
			
			// In the converted unit the label shows a whole number via Math.round; otherwise one
			// decimal, so wtTgt 70.0 with displayNum 1.0 shows "70.0" plus the unit name.
			if(convertNum == Utility.KTPR)
				Target.buttonWeight.setText(Math.round(wtTgt * displayNum)+" "+PreferenceData.getMeasurementType(activity));
			else
				Target.buttonWeight.setText(round(wtTgt * displayNum)+" "+PreferenceData.getMeasurementType(activity));
			
			Target.buttonWeight.refreshDrawableState();
		}
	};
	
	private Runnable  sendTargetStepUpdatesToUI = new Runnable() {
		public void run() {
			// Target.buttonStep is a static view, so this writes to whatever Target screen set it.
			Target.buttonStep.setText(stepTgt+" "+activity.getString(R.string.ui_small_step));
			Target.buttonStep.refreshDrawableState();
		}
	};
	
	private Runnable  sendTargetSleepUpdatesToUI = new Runnable() {
		public void run() {
			Target.buttonSleep.setText(sleepTgt+" "+activity.getString(R.string.time_measure_tracking));
			Target.buttonSleep.refreshDrawableState();
		}
	};
	
	/**
	 * Using thread to send target data to server
	 */
	private void startTargetUpdate(final String unitType)
	{
		try
		{
			// Sending runs on a new thread so the network call does not block the dialog's thread.
			Thread thread	=	new Thread()
			{
				public void run()
				{
					try
					{
						// Android requires a Looper on a thread before a Handler or Toast can be
						// created there.
						Looper.prepare();
						SendDataToServer sendDataToServer =	new SendDataToServer(activity);
						sendDataToServer.sendTargetToServer(unitType);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Inserts a colon before the last two characters if there is none three characters from the end.
	 * @param mdate
	 * @return
	 */
	private String chkforcolon(String mdate){
		// Inserts a colon only when the third-last character is not one: "…1230" becomes "…12:30",
		// while "…12:30" is returned unchanged.
		if(mdate.charAt(mdate.length()-3)!=':')
			mdate	=	mdate.substring(0, mdate.length()-2)+":"+mdate.substring(mdate.length()-2,mdate.length());
		
		return mdate;
	}

}
