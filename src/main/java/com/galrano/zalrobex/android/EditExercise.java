/*
 * Shows one saved exercise entry read-only: its kind image, title, description, star rating and
 * any comment rows. From here the user can open the entry for editing or leave for the home or
 * journal screens. onCreate builds the views through initControls and sets
 * Utility.exerciseChanged, so the first onResume loads the record whose key arrives as the
 * "EMAutoInc" extra. onClick clears that flag before starting AddExercise, so a later resume
 * reloads only if the flag has been set again. The loaded date and the "FromClass" extra stay in
 * fields so onBackPressed can route back to the right journal view.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrobex.database.Database;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.Log;

/**
 * This class is used to view the existing exercise along with the feedback needs to be treated for edit 
 */
public class EditExercise extends Activity implements View.OnClickListener 
{
	/**
	 * Kind name from index 1 of the loaded record; getAndSetCapturedImage builds the drawable name
	 * from it. Being static, it keeps the last loaded value across instances of this activity.
	 */
	private static String mImageKind = null;
	private TextView textViewTimeStamp = null;
	private Button buttonEdit = null;
	private Database db = null;
	private static ImageView capturedImg = null;
	private TextView tvExcTitle = null;
	private TextView tvExcDescription = null;
	private TextView tvEdExHdr = null;
	private TextView tvExcCmtshdr = null;
	private Intent intent = null;
	private String date = null;
	private String gotdate = null;
	private String displayDt; 
	private ImageButton imageViewExHome = null;
	/**
	 * Row key from the "EMAutoInc" extra, with -1 meaning the extra was absent; it is also passed
	 * on to AddExercise when editing starts.
	 */
	private int gotAutoInc;
	private String fromClass;
	private int gotexerId;
	private int gotexerrtng;
	private Imageloader imageLoader = null;
	public RatingBar rtngexvw;
	ZalroBexData zalroBexData; 
	LayoutInflater inflater;
	/**
	 * Container that receives the comment rows; children from index 3 upward are treated as
	 * comment slots.
	 */
	LinearLayout cnlLayout;
	Drawable image;
	private String expertPhotoUrl = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.editexercise);
		inflater = (LayoutInflater) EditExercise.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cnlLayout = (LinearLayout) findViewById(R.id.layout1);
		db = new Database(this);
		imageLoader = new Imageloader(this);
		zalroBexData = new ZalroBexData(this);
		initControls();
		// Setting the flag here makes the first onResume load and render the record.
		Utility.exerciseChanged = true;
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The reload is skipped while the flag is false, which onClick sets before opening the
		// editor.
		if(Utility.exerciseChanged)
		{
			getAndSetCapturedImage();
		}
	}

	private void initControls() 
	{

		try 
		{   
			Utility.initializeToastObject(EditExercise.this);
			
			textViewTimeStamp = (TextView) findViewById(R.id.textViewTimeStamp);
			// Placeholder timestamp showing the current time; getAndSetCapturedImage replaces it
			// with the stored date once a record loads.
			date = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
			displayDt =DateConverter.convert(date, ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
			textViewTimeStamp.setText(displayDt); 
			
			tvEdExHdr = (TextView) findViewById(R.id.tvEdExHdr);
			tvEdExHdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);
			tvExcTitle = (TextView) findViewById(R.id.tvExerTitle);
			tvExcDescription = (TextView) findViewById(R.id.tvExerDescription);
			
			tvExcCmtshdr = (TextView) findViewById(R.id.tvEVcmthdr);
			
			buttonEdit = (Button) findViewById(R.id.btneditexer);
			buttonEdit.setOnClickListener(this); 
			capturedImg = (ImageView) findViewById(R.id.imageeditview);
			rtngexvw =(RatingBar) findViewById(R.id.rbexerview);
			imageViewExHome = (ImageButton) findViewById(R.id.imageButtonHome);
			imageViewExHome.setOnClickListener(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getAndSetCapturedImage() {
		intent = getIntent();
		gotAutoInc = intent.getIntExtra("EMAutoInc", -1);
		if(gotAutoInc != -1)
		{
			fromClass = intent.getStringExtra("FromClass");
			// Record layout, as the log lines label it: 0 date, 1 kind, 2 title, 3 description, 4
			// id, 5 rating.
			String editexerinfo [] = new String[6];
			try 
			{
				db.OpenDatabase();
				editexerinfo = db.getEditExercise(gotAutoInc);
				mImageKind = editexerinfo[1];
				Log.i("Exercise Kind:", editexerinfo[1]);
				Log.i("Exercise title:", editexerinfo[2]);
				Log.i("Exercise Description:", editexerinfo[3]);
				Log.i("Exercise id:", editexerinfo[4]);
				Log.i("Exercise rating:", editexerinfo[5]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Placed in finally so the database is closed even when the read throws.
				if(db != null)
					db.closeDatabase();
			}
			gotdate = editexerinfo[0];
			try {
				// The stored date is parsed in the GMT storage format and re-formatted for
				// display; on ParseException the current-time placeholder stays on screen.
				SimpleDateFormat sdfDisplay = new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT);
				Calendar myCurrentDayCalender = Calendar.getInstance();
				myCurrentDayCalender.setTime(sdfDisplay.parse(gotdate));
				displayDt = DateConverter.convertDateToString(myCurrentDayCalender.getTime(), ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
				textViewTimeStamp.setText(displayDt);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tvExcTitle.setText(editexerinfo[2]);
			tvExcDescription.setText(editexerinfo[3]);
			gotexerId = Integer.parseInt(editexerinfo[4]);
			gotexerrtng = Integer.parseInt(editexerinfo[5]);
			// A rating of zero hides the bar. Otherwise the star count is set equal to the rating,
			// so every star shows filled; for example, rating 3 gives three full stars.
			if(gotexerrtng == 0)
				rtngexvw.setVisibility(View.INVISIBLE);
			else
			{
				rtngexvw.setVisibility(View.VISIBLE);
				rtngexvw.setNumStars(gotexerrtng);
				rtngexvw.setRating(gotexerrtng);
			}
		}
		// the exercise kind selects the large drawable "<kind>_b"
		String uri = "drawable/" + mImageKind + "_b";
	    // getIdentifier looks the "drawable/<kind>_b" name up in this package and returns the
	    // matching resource id.
	    int imageResource = getResources().getIdentifier(uri, null, getPackageName());
	    image = getResources().getDrawable(imageResource);
		capturedImg.setImageDrawable(image);
		// The loop below reads the shared Utility lists tempMVComtCntnt (text) and tempMVComtDt
		// (dates) right after this call for gotexerId.
		zalroBexData.getSpecificMealComt(gotexerId);
		
		if(Utility.tempMVComtCntnt.size() > 0)
		{
			tvExcCmtshdr.setVisibility(View.VISIBLE);
			// The expert photo URL is looked up only when there are comments to show.
			getExpertProfileData();
		}
		else
		{
			tvExcCmtshdr.setVisibility(View.GONE);
		}
		for(int cmtcount = 0;cmtcount<Utility.tempMVComtCntnt.size();cmtcount++)
		{
			Log.i("comments content:",Utility.tempMVComtCntnt.get(cmtcount));
			// A row is added only when no child exists at cmtcount+3, so children 0 to 2 are left
			// alone and a repeat resume does not duplicate rows. For example, with two comments
			// and a layout already holding five children, nothing is added.
			if(cnlLayout.getChildAt(cmtcount+3)==null)
			{
				LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.text, null);
				ImageView imgExpert = (ImageView) ll.findViewById(R.id.dtlprnm);
				ProgressBar prgcmt = (ProgressBar)ll.findViewById(R.id.cmtprogressbar);
				
				// A null or blank URL falls back to the no_man placeholder.
				if(expertPhotoUrl != null && expertPhotoUrl.trim().length() > 0)
			    {
					imgExpert.setTag(expertPhotoUrl);
					imageLoader.DisplayImage(expertPhotoUrl, this, imgExpert,prgcmt);  // required parameters are image url,activity,imageview,progressbar 
			    }
			    else
			    {
					imgExpert.setImageResource(R.drawable.no_man);
			    }
				TextView tvprttl = (TextView) ll.findViewById(R.id.dtlprttl);
		        tvprttl.setText(Utility.tempMVComtCntnt.get(cmtcount));
		        Button btnprph = (Button) ll.findViewById(R.id.dtlprph);
		        // The date button text is blanked when the package name constant matches this
		        // name; otherwise it shows the comment date at the same index.
		        if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android"))
		        	btnprph.setText("");
		        else
		        	btnprph.setText(Utility.tempMVComtDt.get(cmtcount));
		        cnlLayout.addView(ll);
			}
		}
	}
	
	/**
	 * Reads photo_url from the first expert row for the user id stored in PreferenceData. The
	 * field is left unchanged when there are no rows, and exceptions are printed and swallowed.
	 */
	private void getExpertProfileData() {
		try
		{
			Cursor cursor;
			db.OpenDatabase();
			cursor = db.getExpertDetails(PreferenceData.getUserId(this)); 
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst())
				{
					expertPhotoUrl = cursor.getString(cursor.getColumnIndex("photo_url"));
				}
			}
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.closeDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	public void onClick(View v) 
	{
		try 
		{
			switch (v.getId()) 
			{
			case R.id.btneditexer:
				// Clears the reload flag before handing the same row key to AddExercise.
				Utility.exerciseChanged = false;
				Intent intent = new Intent(EditExercise.this, AddExercise.class);           
				intent.putExtra("EMAutoInc", gotAutoInc);
				startActivity(intent);
				break;
			case R.id.imageButtonHome:
				// Both refresh flags are cleared together before going home.
				if(Utility.listRefreshRequired)
				{
					Utility.listRefreshRequired = false;
					Utility.weekRefreshRequired = false;
				}
				goHome();
				break;
			default:
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void goHome() {
		Intent intent = new Intent(EditExercise.this, Home.class);
		// CLEAR_TOP finishes any activities above an existing Home instance instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Coming from Jrnl_Day with a pending refresh, that day view is brought forward and told
		// which day to show; this branch leaves listRefreshRequired set. Otherwise a pending
		// refresh clears the flag and reopens Jrnl_Default. finish runs in every case.
		if(Utility.listRefreshRequired && fromClass!= null && fromClass.equalsIgnoreCase("Jrnl_Day"))
		{
			intent=new Intent(EditExercise.this, Jrnl_Day.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try {
				// The day is converted from the GMT storage format to dd.mm.yyyy; if parsing fails
				// the extra is omitted and the day view still starts.
				intent.putExtra("DtforDayView", DateConverter.convert(gotdate, ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}
		else if(Utility.listRefreshRequired)
		{
			Utility.listRefreshRequired = false;
			startActivity(new Intent(EditExercise.this, Jrnl_Default.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches and drops the drawable so it is no longer held by the image view or the field
		// after destroy.
		capturedImg.setImageBitmap(null);
		image = null;  
	}
}
