/*
 * Shows the stored weight, sleep and step targets and opens a CustomEdiTextPopup to edit one when
 * its row or button is tapped. onCreate chooses a conversion factor from the stored measurement
 * type before initControls, because setMeasurementValues uses it to format weight. The three value
 * buttons are public static fields, reachable without an instance. Graph and add-details replace
 * this screen with the tracking screens, and home returns to Home. Back also returns to Home when
 * Utility.listRefreshRequired is set.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.utility.CustomEdiTextPopup;
import com.zalrobex.utility.Utility;

/**
 * 
 *         Target Screen.
 */
public class Target extends Activity implements View.OnClickListener {

	private ImageButton buttonAddTrackingDetails = null;

	private ImageButton buttonGraph = null;
	private ImageButton buttonTarget = null;	

	/**
	 * 1 when the stored measurement type equals STORED_MEASURE_TYPE, otherwise Utility.KTPR; the
	 * stored target weight is multiplied by it for display.
	 */
	private float convertNum;

	private Button imageButttonHome = null;
	private LinearLayout llTgtSl;
	private LinearLayout llTgtSt;

	private LinearLayout llTgtWt;	

	private TextView tvTrackheader;

	// Initialize EditText fields to call the pop-up edit text.
	public static Button buttonWeight = null;
	public static Button buttonSleep = null;
	public static Button buttonStep = null;

	/**
	 * Rounds to one decimal: 7.46 becomes 74.6, rounds to 75, and divided by 10.0F gives 7.5.
	 */
	protected static float round(float avgtornd) {
		double myval = avgtornd;
		return Math.round(10.0 * myval) / 10.0F;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.target);

		if (PreferenceData.getMeasurementType(this).equalsIgnoreCase(
				ConstantVariables.STORED_MEASURE_TYPE))
			convertNum = 1;
		else
			convertNum = (float) Utility.KTPR;

		initControls();
	}

	private void initControls() {
		
		try {

			tvTrackheader = (TextView) findViewById(R.id.tvTrackheader);
			tvTrackheader.setTypeface(ConstantVariables.tf,
					android.graphics.Typeface.BOLD);

			buttonAddTrackingDetails = (ImageButton) findViewById(R.id.buttonAddTrackingDetails);
			buttonAddTrackingDetails.setOnClickListener(this);

			buttonGraph = (ImageButton) findViewById(R.id.buttonGraph);
			buttonGraph.setOnClickListener(this);

			buttonTarget = (ImageButton) findViewById(R.id.buttonTarget);
			// Only the highlighted image is set for the current tab's button; it gets no click
			// listener, so tapping it does nothing.
			buttonTarget.setImageResource(R.drawable.track_h);


			imageButttonHome = (Button) findViewById(R.id.imageButtonHome);
			imageButttonHome.setOnClickListener(this);
			buttonWeight = (Button) findViewById(R.id.buttonWeight);
			buttonWeight.setOnClickListener(this);
			buttonSleep = (Button) findViewById(R.id.buttonSleep);
			buttonSleep.setOnClickListener(this);

			buttonStep = (Button) findViewById(R.id.buttonStep);
			buttonStep.setOnClickListener(this);

			llTgtWt = (LinearLayout) findViewById(R.id.lltgtwtrow);
			llTgtWt.setOnClickListener(this);

			llTgtSl = (LinearLayout) findViewById(R.id.lltgtslrow);
			llTgtSl.setOnClickListener(this);

			llTgtSt = (LinearLayout) findViewById(R.id.lltgtstrow);
			llTgtSt.setOnClickListener(this);

			setMeasurementValues();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setMeasurementValues() {
		try {

			// Weight is shown as a whole number, so a stored 70 with factor 1 shows "70 " followed
			// by the measurement type.
			buttonWeight.setText(Math.round(
					(float) PreferenceData.getTargetWeight(this) * convertNum)
					+ " "
					+ PreferenceData.getMeasurementType(Target.this));

			// Sleep keeps one decimal through round, while steps are shown as stored.
			buttonSleep.setText(Float.toString(round((float) PreferenceData
					.getTargetSleep(this)))
					+ " "
					+ getString(R.string.time_measure_tracking));

			buttonStep.setText(String.valueOf(PreferenceData
					.getTargetSteps(Target.this)) + " " + getString(R.string.ui_small_step));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onClick(View view) {
		try {
			CustomEdiTextPopup popup = null;
			switch (view.getId()) {
			
			case R.id.imageButtonHome:
				// Home is opened directly here, so the pending refresh flag is cleared first.
				Utility.listRefreshRequired = false;
				goHome();
				break;
				
			case R.id.lltgtwtrow:
			// Row and button share a case, so a tap anywhere on the row opens the same popup,
			// built with the field name, today's date, an empty string and 11.
			case R.id.buttonWeight:
				popup = new CustomEdiTextPopup(
						Target.this,
						R.style.CustomDialogTheme,
						"Weight",
						Utility.getCurrentDate(ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD),
						"", 11);
				popup.show();
				break;

			case R.id.lltgtslrow:
			case R.id.buttonSleep:
				popup = new CustomEdiTextPopup(
						Target.this,
						R.style.CustomDialogTheme,
						"Sleep",
						Utility.getCurrentDate(ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD),
						"", 11);
				popup.show();
				break;

			case R.id.lltgtstrow:
			case R.id.buttonStep:
				popup = new CustomEdiTextPopup(
						Target.this,
						R.style.CustomDialogTheme,
						"Steps",
						Utility.getCurrentDate(ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD),
						"", 11);
				popup.show();
				break;

			case R.id.buttonGraph:
				// finish after starting the tracking screen, so Target is not left on the back
				// stack.
				startActivity(new Intent(Target.this, Tracking.class));
				finish();
				break;

			case R.id.buttonAddTrackingDetails:
				startActivity(new Intent(Target.this,TrackingEdit.class));
                finish();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void goHome() {
		Intent intent = new Intent(Target.this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Back restarts Home with CLEAR_TOP only when a refresh is flagged, clearing the flag.
			// This screen always finishes, and true is returned so default handling is skipped.
			if(Utility.listRefreshRequired)
			{
				Utility.listRefreshRequired = false;
				startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			finish();
			// Indicates this event has been handled.
			flag = true;
		}
		else {
			// Allow normal event processing.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}
