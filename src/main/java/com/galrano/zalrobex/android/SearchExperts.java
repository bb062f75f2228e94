/*
 * Collects expert-search filters and hands them to SearchList as intent extras. The filters are a
 * free-text key, a zip code, a speciality and, in one build only, a state. onCreate sets the
 * filters to empty strings, and initControls binds the views. The spinner listeners keep
 * selectedState and selectedSpeciality in step with the current choice and with the labels that
 * open the spinners when tapped. onClick routes the Send and Clear buttons, which hide the
 * keyboard and then call startSearch or clearSearchData. startSearch refuses to go on when every
 * filter is blank, and it checks for a connection before opening the results screen.
 */
package com.galrano.zalrobex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.Log;

public class SearchExperts extends Activity implements OnClickListener {

	private Button imageButtonHome = null;
	
	private EditText editTextSearchKey = null;
	private EditText editTextZipCode = null;
	private Button buttonSend = null;
	private Button buttonClear = null;
	
	int authorId;
	int cmtId;
	String repToId = null;
	String cmtCreatedAt = null;
	String cmtType = null;
	String cmtUpdatedAt = null;
	String content = null;
	String targetDt = null;
	String deletedAt = null;
	boolean needsFollowUp;
	boolean readByUser;
	int cmtUserId = 0;
	
	private SendDataToServer sendData = null;
	/**
	 * These filter values are carried to SearchList. The two spinner-backed ones hold "" while
	 * position 0 is selected.
	 */
	private String searchkey;
	private String selectedState;
	private String selectedSpeciality;
	private String selectedZipCode;
	/**
	 * This stays null unless addStateSpinner ran, which is why clearSearchData tests it before
	 * resetting.
	 */
	private Spinner spinnerState;
	private Spinner spinnerSpeciality;
	List<String> stateList;
	List<String> specialityList;
	
	TextView tvsrchExpHdr; 
	TextView tvDisclaimer;
	TextView tvstatesel;
	TextView tvspecialitysel;
	LinearLayout llSpinnerState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.searchexpert);

		sendData = new SendDataToServer(this);
		
		// Filters start as empty strings, not null, because startSearch calls trim()
		// on them and SearchList receives "" for any filter left unset.
		selectedZipCode="";
		selectedSpeciality="";
		selectedState="";
		searchkey="";
		
		initControls();
	}
	
	private void initControls() {
		
		try
		{
			imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
			imageButtonHome.setOnClickListener(this);
			
			buttonSend = (Button) findViewById(R.id.buttonSend);
			buttonSend.setOnClickListener(this);
			buttonSend.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			
			buttonClear = (Button) findViewById(R.id.buttonClear);
			buttonClear.setOnClickListener(this);
			buttonClear.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			
			editTextSearchKey=(EditText)findViewById(R.id.editTextSearchkey);
			editTextSearchKey.setTypeface(ConstantVariables.tf);
			
			editTextZipCode=(EditText)findViewById(R.id.edtzipcode);
			editTextZipCode.setTypeface(ConstantVariables.tf);
			
			// The state filter is only offered in the meal logger build
			if (ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android"))
			{
				addStateSpinner();
			}
			addSpecialitySpinner();
						
			tvsrchExpHdr = (TextView) findViewById(R.id.tvsrchExpHdr);
			tvsrchExpHdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			
			tvDisclaimer = (TextView) findViewById(R.id.tvDisclaimer);
			tvDisclaimer.setTypeface(ConstantVariables.tf);
			
			
			// Tapping either label opens the matching spinner through onClick, and the spinner
			// listeners write the chosen text back into it.
			tvspecialitysel = (TextView) findViewById(R.id.tvspecialitysel);
			tvspecialitysel.setOnClickListener(this);
			
			
			tvstatesel = (TextView) findViewById(R.id.tvstatesel);
			tvstatesel.setOnClickListener(this);
			
				
		}
		catch(Exception e)
		{
			// An exception stops binding at the failing view and is only printed, so views after
			// it keep their null value.
			e.printStackTrace();
		}
		
	}

	@SuppressLint("NewApi")
	private void addStateSpinner() {
		
		llSpinnerState=(LinearLayout)findViewById(R.id.llspinnerState);
		// The state row is made visible here, so it shows only in the build that calls this
		// method.
		llSpinnerState.setVisibility(View.VISIBLE);
		stateList= new ArrayList<String>();
		spinnerState = (android.widget.Spinner) findViewById(R.id.spinnerState);
		// This replaces the empty ArrayList above with the fixed-size list view that Arrays.asList
		// backs with Utility.stateFF. The spinner therefore shows that array's entries in order,
		// with entry 0 as the no-filter choice.
		stateList=Arrays.asList(Utility.stateFF);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SearchExperts.this, android.R.layout.simple_spinner_item,stateList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(dataAdapter);
		spinnerState.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Position 0 means no state filter. Any other position reads stateSF for the value
				// passed on to SearchList and stateFF for the label, so the two arrays must line
				// up index for index; choosing position 3 stores stateSF[3] and shows stateFF[3].
				if(pos>0)
				{
					selectedState = Utility.stateSF[pos];
					tvstatesel.setText(Utility.stateFF[pos]);
				}
				else
				{
					selectedState = "";
					tvstatesel.setText(Utility.stateFF[0]);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				
			}
			
		});
	}

	private void addSpecialitySpinner() {
		
		specialityList= new ArrayList<String>();
		spinnerSpeciality = (android.widget.Spinner) findViewById(R.id.spinnerSpeciality);
		// Unlike the state spinner, one array here supplies both the label and the filter value.
		specialityList=Arrays.asList(Utility.arrspeciality);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SearchExperts.this, android.R.layout.simple_spinner_item,specialityList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSpeciality.setAdapter(dataAdapter);
		spinnerSpeciality.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// Position 0 clears the speciality filter. Any other position stores that entry's
				// text itself; position 2, for example, stores arrspeciality[2] and shows the same
				// text on the label.
				if(pos>0)
				{
					selectedSpeciality = Utility.arrspeciality[pos];
					tvspecialitysel.setText(Utility.arrspeciality[pos]);
					
				}
				else
				{
					selectedSpeciality = "";
					tvspecialitysel.setText(Utility.arrspeciality[0]);
				}
				
				
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				
			}
			
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		try {
			// Dispatches on the clicked view's id. Every branch runs inside the try, so a failure
			// in any of them is printed and the screen stays open.
			switch (v.getId()) {
	
				case R.id.imageButtonHome:	
					{
						finish();
						break;
					}
					case R.id.buttonSend:
					{
						InputMethodManager imm = (InputMethodManager)getSystemService
						      (Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editTextSearchKey.getWindowToken(), 0);
						startSearch();
						break;
					}
					case R.id.tvstatesel:
					{
					// Opens the state spinner's dropdown as if it had been tapped directly.
					spinnerState.performClick();
						break;
					}
					case R.id.tvspecialitysel:
					{
					spinnerSpeciality.performClick();
						break;
					}
					
					case R.id.buttonClear:
					{
						InputMethodManager imm = (InputMethodManager)getSystemService
						      (Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editTextSearchKey.getWindowToken(), 0);
						clearSearchData();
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
	
	private void clearSearchData() {

		editTextSearchKey.setText("");
		editTextZipCode.setText("");
		if(spinnerState!=null)
		{
			// Position 0 returns the spinner to its no-filter entry. The filter field is also
			// cleared here directly rather than left to the listener.
			spinnerState.setSelection(0, true);
			selectedState="";
		}
		
		// The speciality spinner is built on every initControls run, so it is reset without a null
		// check.
		spinnerSpeciality.setSelection(0, true);
		selectedSpeciality="";
		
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
	
	private void startSearch() {
		
		try
		{
			// When all four filters are blank, a prompt is shown instead of a search. Only the
			// search key is tested untrimmed, so a key of spaces alone counts as filled: "  " with
			// no other filter still goes on to search.
			if(editTextSearchKey.getText().toString().length()==0 && selectedState.trim().length()<=0 && selectedSpeciality.trim().length()<=0 && editTextZipCode.getText().toString().trim().length()<=0)
			{
				Toast.makeText(SearchExperts.this, getString(R.string.ui_new_search), Toast.LENGTH_LONG).show();
			}
			else
			{
				// The search key and zip code are read from their fields only now. State and
				// speciality were already stored by the spinner listeners as the user chose them.
				searchkey = editTextSearchKey.getText().toString();
				selectedZipCode=editTextZipCode.getText().toString();
				Log.i("Search key:", searchkey);
					
				// Without a connection the results screen is never opened, and a dialog is shown
				// instead.
				if(InternetConnectionChangeReceiver.CheckInternetConnection(SearchExperts.this))
				{
					// The extra names state, searchkey, speciality and zipcode must match the keys
					// SearchList reads in its initControls.
					Intent searchData=new Intent(SearchExperts.this, SearchList.class);
					searchData.putExtra("state",selectedState);
					searchData.putExtra("searchkey",searchkey);
					searchData.putExtra("speciality", selectedSpeciality);
					searchData.putExtra("zipcode", selectedZipCode);
					startActivity(searchData);
				}
				else
				{
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(SearchExperts.this, R.style.CustomDialogTheme, 3, getString(R.string.ui_internetconnection_error));
	    			dialog.show();
				}
				
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
	}

	
}
