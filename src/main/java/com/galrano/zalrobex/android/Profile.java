/*
 * Shows the signed-in user's profile and their assigned expert. The data is read from the local
 * Database, keyed by the user id from PreferenceData. onCreate creates the database and image
 * loader, then initControls binds the views and loads and shows the expert data once. onResume
 * re-reads the user row on every resume and redisplays it, using a unit factor chosen from the
 * stored measurement preference. The fields filled by getUserProfileData are shared with
 * setUserProfileData and with onClick, which passes them to EditProfile as intent extras.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrobex.database.Database;
import com.zalrobex.utility.Utility;

public class Profile extends Activity implements View.OnClickListener {
	private Button imageButtonHome = null;  
	private TextView textViewFirstNameAndLastName = null;
	private TextView textViewEmail = null;
	private TextView textViewHeight = null;
	private TextView textViewWeight = null;
	private TextView textViewActivityLevel = null;
	private TextView textViewExpertFirstNameLastName = null;
	private TextView textViewExpertEmail = null;
	/**
	 * Labels indexed by activityProfile minus one, so stored levels 1 to 5 map to the five strings
	 * below in order.
	 */
	private String[] ActivityLevel;
	private TextView tvHeightlbl = null;
	private TextView tvWeightlbl = null;
	private TextView tvActivityLevellbl = null;
	@SuppressWarnings("unused")
	private TextView tvmesubhdrlbl;
	@SuppressWarnings("unused")
	private TextView tvprofsubhdrlbl;
	private TextView tvProfHdr;
	
	private Database db = null;
	private String firstName, lastName, Email;
	/**
	 * Expert names start as empty strings so that, when no expert row exists, the header text is a
	 * single space rather than "null null".
	 */
	private String expertFirstName = "";
	private String expertLastName = "";
	private String expertEmail;
	private String gender = null;
	private String expertPhotoUrl;
	private String photoUrl;
	private int height, activityProfile;
	/**
	 * convertNum is 1.0 when the preference matches the stored measurement type and Utility.KTPR
	 * otherwise. It is used both as the weight multiplier and, by equality test, as the flag for
	 * imperial display.
	 */
	private double weight, convertNum;	
	private ImageView imageViewUserProfieImage = null;
	private ImageView imageViewExpert = null;
	private Imageloader imageLoader = null;
	private String birthDate;
	private Button btnEditProf;
	private LinearLayout llexplbl; // my expert
	private LinearLayout llexpinfo; // expert information
	private ProgressBar prgUsrImg;
	private ProgressBar prgExpImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile);
		// The database and the image loader must exist before initControls, because initControls
		// queries expert data and may start an image load.
		db = new Database(this);
		imageLoader = new Imageloader(this);
		
		initControls();
	}
	
	@Override
	protected void onResume() {
		/* Check if the current Measurement Type is the stored one;
		 * otherwise the English conversion factor Utility.KTPR is used
		 */ 
		if (PreferenceData.getMeasurementType(this).equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE))
			convertNum = 1.0;
		else
			convertNum = Utility.KTPR;
		
		// Runs after onCreate, so the views are already bound. Reloading here means each return to
		// this screen shows the values currently in the database.
		getUserProfileData();
		setUserProfileData();

		super.onResume();
	}
	
	private void initControls() {
		try {
			this.ActivityLevel = new String[]{
					
					getResources().getString(R.string.sedentary),
					getResources().getString(R.string.lightact),
					getResources().getString(R.string.modact),
					getResources().getString(R.string.veryact),
					getResources().getString(R.string.extremeact)
			};
			
			// These containers are looked up before getExpertProfileData, which hides them when
			// the user has no expert.
			llexplbl = (LinearLayout)findViewById(R.id.myexpert); // my expert
			llexpinfo = (LinearLayout)findViewById(R.id.llexpertinfo); // expert information
			
			// This only fills the expert fields and visibility. The expert views are bound below
			// and written by setExpertProfileData.
			getExpertProfileData();

			imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
			imageButtonHome.setOnClickListener(this);
			
			btnEditProf = (Button)findViewById(R.id.btneditprofile);
			btnEditProf.setOnClickListener(this);
			
			textViewFirstNameAndLastName = (TextView) findViewById(R.id.textViewFirstNameAndLastName);
			textViewEmail = (TextView) findViewById(R.id.textViewEmail);
			textViewHeight = (TextView) findViewById(R.id.textViewHeight);
			textViewWeight = (TextView) findViewById(R.id.textViewWeight);
			textViewActivityLevel = (TextView) findViewById(R.id.textViewActivityLevel);
			imageViewUserProfieImage = (ImageView) findViewById(R.id.imageViewUserProfieImage);
			prgUsrImg = (ProgressBar) findViewById(R.id.progressbarprofusr);

			textViewExpertFirstNameLastName = (TextView) findViewById(R.id.textViewExpertFirstNameLastName);
			textViewExpertEmail = (TextView) findViewById(R.id.textViewExpertEmail);
			imageViewExpert = (ImageView) findViewById(R.id.imageViewExpert);
			prgExpImg = (ProgressBar) findViewById(R.id.progressbarprofexp);
			
			setExpertProfileData(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tvmesubhdrlbl = (TextView) findViewById(R.id.tvmysubhdr);
		tvprofsubhdrlbl = (TextView) findViewById(R.id.tvprofsubhdr);
		tvHeightlbl = (TextView) findViewById(R.id.tvHeightlbl);
		tvWeightlbl = (TextView) findViewById(R.id.tvWeightlbl);
		tvActivityLevellbl = (TextView) findViewById(R.id.tvActivityLevellbl);
		tvProfHdr = (TextView) findViewById(R.id.tvProfHdr);
		
		// Applies the shared ConstantVariables.tf typeface to the labels and values; the header is
		// also bold.
		tvActivityLevellbl.setTypeface(ConstantVariables.tf);
		tvWeightlbl.setTypeface(ConstantVariables.tf);
		tvHeightlbl.setTypeface(ConstantVariables.tf);
		tvProfHdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);
		
		textViewFirstNameAndLastName.setTypeface(ConstantVariables.tf);
		textViewEmail.setTypeface(ConstantVariables.tf);
		textViewHeight.setTypeface(ConstantVariables.tf);
		textViewWeight.setTypeface(ConstantVariables.tf);
		textViewActivityLevel.setTypeface(ConstantVariables.tf);
		textViewExpertFirstNameLastName.setTypeface(ConstantVariables.tf);
		textViewExpertEmail.setTypeface(ConstantVariables.tf);
	}
	
	private void getUserProfileData() {
		Cursor cursor = null;
		try {
			db.OpenDatabase();
			cursor = db.getUserDetails(PreferenceData.getUserId(this));
			// Only the first row is read. On an empty result the fields keep their previous
			// values, which on the first load are null strings and zero numbers.
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					firstName = cursor.getString(cursor.getColumnIndex("first_name"));
					lastName = cursor.getString(cursor.getColumnIndex("last_name"));
					Email = cursor.getString(cursor.getColumnIndex("email"));
					height = cursor.getInt(cursor.getColumnIndex("height"));
					weight = cursor.getDouble(cursor.getColumnIndex("weight"));
					birthDate = cursor.getString(cursor.getColumnIndex("date_of_birth"));
					activityProfile = cursor.getInt(cursor.getColumnIndex("activity_profile"));
					photoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
					gender = cursor.getString(cursor.getColumnIndex("user_gender"));
				}

			}
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.closeDatabase();// close connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getExpertProfileData() {
		Cursor cursor = null;
		try {
			db.OpenDatabase();
			cursor = db.getExpertDetails(PreferenceData.getUserId(this));
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					expertFirstName = cursor.getString(cursor.getColumnIndex("first_name"));
					expertLastName = cursor.getString(cursor.getColumnIndex("last_name"));
					expertEmail = cursor.getString(cursor.getColumnIndex("email"));
					expertPhotoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
				}
			}
			else
			{
				// With no expert row, both the heading and the info block are hidden, and the
				// expert fields stay "" and null.
				llexplbl.setVisibility(View.GONE);
				llexpinfo.setVisibility(View.GONE);
			}
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.closeDatabase();// close connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setUserProfileData() {
		try {
			// Null names become "" so the header never shows "null"; the same cleaned values are
			// later sent to EditProfile.
			if(firstName == null)
				firstName = "";
			if(lastName == null)
				lastName = "";
			textViewFirstNameAndLastName.setText(firstName + " " + lastName);
			textViewEmail.setText(Email);
			// Test for an English conversion
			String myheight = "";
			if (convertNum == Utility.KTPR)
			{
				// Height is held in centimetres. For example, 180 / 2.54 = 70.87, which rounds to
				// 71 inches and is shown as 5 feet 11 inches.
				int heightInches = (int) Math.round(height/2.54);
				int feet = heightInches/12;
				int inches = heightInches %12;
				myheight = String.format(getString(R.string.height_inches), feet , inches);
			}			
			else
				myheight = String.format(getString(R.string.height_cm), height);
			textViewHeight.setText(myheight);
			// Both branches build the same text: the weight times convertNum, rounded to a whole
			// number, followed by the measurement type string as the unit. With factor 1.0, 72.6
			// becomes "73 " plus the type.
			if (convertNum == Utility.KTPR)
				textViewWeight.setText(Math.round(weight * convertNum) + " " + PreferenceData.getMeasurementType(this));
			else
				textViewWeight.setText(Math.round(weight * convertNum) + " " + PreferenceData.getMeasurementType(this));
			
			// A level of 0 shows blank text and a level of 3 shows ActivityLevel[2]. A level above
			// 5 throws an index exception, which is caught below, so the photo step is skipped.
			if (activityProfile > 0)
				textViewActivityLevel.setText(ActivityLevel[activityProfile - 1]);
			else
				textViewActivityLevel.setText("");

			if (photoUrl != null && photoUrl.length() > 0) {
				// The URL is stored as the view's tag before the load is handed to Imageloader,
				// together with the progress bar for that view.
				imageViewUserProfieImage.setTag(photoUrl);
				imageLoader.DisplayImage(photoUrl, this, imageViewUserProfieImage, prgUsrImg);
			} else
				imageViewUserProfieImage.setImageResource(R.drawable.no_man);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setExpertProfileData() {
		try {
			textViewExpertFirstNameLastName.setText(expertFirstName + " " + expertLastName);
			textViewExpertEmail.setText(expertEmail);

			// With no expert photo URL, the expert image keeps whatever the layout defines.
			if (expertPhotoUrl != null && expertPhotoUrl.length() > 0) {
				imageViewExpert.setTag(expertPhotoUrl);
				imageViewExpert.setContentDescription("expert");
				imageLoader.DisplayImage(expertPhotoUrl, this, imageViewExpert, prgExpImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Dispatches on the clicked view's id. Only the two buttons registered in initControls
			// reach this method.
			switch (v.getId()) {
			case R.id.imageButtonHome:	
				// Closes this screen, returning to the activity below it in the back stack.
				finish();
				break;

			case R.id.btneditprofile:
				// The extra keys are short codes that EditProfile must read with the same names.
				// Height goes in centimetres and the unit factor goes under "cV".
				Intent toEditProfile = new Intent(this, EditProfile.class);
				toEditProfile.putExtra("fN", firstName );
				toEditProfile.putExtra("lN", lastName);
				toEditProfile.putExtra("mail", Email);
				toEditProfile.putExtra("height", height);
				toEditProfile.putExtra("aL", activityProfile);
				toEditProfile.putExtra("cV", convertNum);
				toEditProfile.putExtra("bY", birthDate);
				toEditProfile.putExtra("Gn", gender);
				startActivity(toEditProfile);

				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts Home with FLAG_ACTIVITY_CLEAR_TOP. If Home is already in the task, the activities
	 * above it are cleared instead of a second copy being stacked.
	 */
	private void goHome()
	{
		Intent intent = new Intent(this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		startActivity(intent);
	}

}
