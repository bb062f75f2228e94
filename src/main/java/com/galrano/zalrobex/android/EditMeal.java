/*
 * Shows one saved meal entry read-only: its photo, title, description, star rating and expert
 * comment rows. From here the user can open the entry for editing or leave for the home or journal
 * screens. The photo path stored in the record chooses the source: a local file is decoded with
 * downsampling, an http URL goes to Imageloader, and anything else shows the no_image placeholder.
 * onCreate sets Utility.mealChanged so the first onResume loads the record, and onClick clears it
 * before starting AddMeal. A locally decoded bitmap is kept in the static myBitmap and recycled in
 * onDestroy.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.Log;

/**
 * This class is used to view the existing meal along with the feedback needs to be treated for edit 
 */
public class EditMeal extends Activity implements View.OnClickListener 
{
	/**
	 * Photo path from record index 1; any value containing "http" is treated as a URL, anything
	 * else as a local file path. Being static, it keeps the last loaded value across instances.
	 */
	private static String mImagePath = null;
	private TextView textViewTimeStamp = null;
	private Button buttonEdit = null;
	private Database db = null;
	private static ImageView capturedImg = null;
	private TextView tvMealTitle = null;
	private TextView tvMealDescription = null;
	private TextView tvMealCmtshdr = null;
	private Intent intent = null;
	private String date = null;
	private String gotdate = null;
	private String displayDt; 
	private Button imageViewMlHome = null;
	private int gotAutoInc;
	private String fromClass;
	private int gotmealId;
	private int gotmealrtng;
	/**
	 * Progress indicator passed to Imageloader while a URL photo downloads.
	 */
	ProgressBar progressbar;
	private Imageloader imageLoader = null;
	public RatingBar rtngmlvw;
	ZalroBexData zalroBexData; 
	LayoutInflater inflater;
	LinearLayout cnlLayout;
	private String expertPhotoUrl = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.editmeal);
		inflater = (LayoutInflater) EditMeal.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cnlLayout = (LinearLayout) findViewById(R.id.layout1);
		db = new Database(this);
		// Shared loader for both the main URL photo and the expert thumbnails in comment rows.
		imageLoader = new Imageloader(this);
		zalroBexData = new ZalroBexData(this);
		initControls(); 
		// Setting the flag here makes the first onResume load and render the record.
		Utility.mealChanged = true;
	}
	
	@Override 
	protected void onResume() 
	{
		super.onResume();
		// The reload is skipped while the flag is false, which onClick sets before opening the
		// editor.
		if(Utility.mealChanged)
		{
			getAndSetCapturedImage();
		}
	}
	private void initControls() 
	{
		try 
		{
			Utility.initializeToastObject(EditMeal.this);
			textViewTimeStamp = (TextView) findViewById(R.id.textViewTimeStamp);
			date = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT);
			// Placeholder timestamp showing the current time until the stored date replaces it.
			displayDt =DateConverter.convert(date, ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
			textViewTimeStamp.setText(displayDt); 
			
			tvMealTitle = (TextView) findViewById(R.id.tvMealTitle);
			tvMealDescription = (TextView) findViewById(R.id.tvMealDescription);
			
			tvMealCmtshdr = (TextView) findViewById(R.id.tvMVcmthdr);
			buttonEdit = (Button) findViewById(R.id.btneditmeal);
			buttonEdit.setOnClickListener(this); 
			
			capturedImg = (ImageView) findViewById(R.id.imageeditview);
			rtngmlvw =(RatingBar) findViewById(R.id.rbmealview);
			
			progressbar = (ProgressBar)findViewById(R.id.edtprogressbar);
			imageViewMlHome = (Button) findViewById(R.id.imageButtonHome);
			imageViewMlHome.setOnClickListener(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Last locally decoded bitmap. It is reset to null at the start of each load and recycled in
	 * onDestroy; being static, it is shared by every instance.
	 */
	static Bitmap myBitmap = null;
	/**
	 * This method will take the image path from edit meal page and reconstruct the image for view mode
	 */
	private void getAndSetCapturedImage()  
	{
		intent = getIntent();
		gotAutoInc = intent.getIntExtra("EMAutoInc", -1);
		if(gotAutoInc != -1)
		{
			fromClass = intent.getStringExtra("FromClass");
			// Record layout, as the log lines label it: 0 date, 1 path, 2 title, 3 description, 4
			// id, 5 rating.
			String editmealinfo[] = new String[6];
			try 
			{
				db.OpenDatabase();
				editmealinfo = db.getEditMeal(gotAutoInc);
				mImagePath = editmealinfo[1];
				// Concatenating with "" turns a null field into the string "null", so each log
				// call gets a non-null message.
				Log.i("meal created date:", editmealinfo[0] + "");
				Log.i("meal Path:", editmealinfo[1] + "");
				Log.i("meal title:", editmealinfo[2] + "");
				Log.i("meal Description:", editmealinfo[3] + "");
				Log.i("meal id:", editmealinfo[4] + "");
				Log.i("meal rating:", editmealinfo[5] + "");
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
			gotdate = editmealinfo[0];
			try {
				// The stored date is parsed in the GMT storage format and re-formatted for
				// display; on ParseException the placeholder stays.
				SimpleDateFormat sdfDisplay = new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT);
				Calendar myCurrentDayCalender = Calendar.getInstance();
				myCurrentDayCalender.setTime(sdfDisplay.parse(gotdate));
				displayDt = DateConverter.convertDateToString(myCurrentDayCalender.getTime(), ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME);
				textViewTimeStamp.setText(displayDt);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tvMealTitle.setText(editmealinfo[2]);
			tvMealDescription.setText(editmealinfo[3]);
			gotmealId = Integer.parseInt(editmealinfo[4]);
			gotmealrtng = Integer.parseInt(editmealinfo[5]);
			// A rating of zero hides the bar. Otherwise the star count equals the rating, so all
			// stars show filled.
			if(gotmealrtng == 0)
				rtngmlvw.setVisibility(View.INVISIBLE);
			else
			{
				rtngmlvw.setVisibility(View.VISIBLE);
				rtngmlvw.setNumStars(gotmealrtng);
				rtngmlvw.setRating(gotmealrtng);
			}
		}
		try 
		{
			// Cleared first so a failed load never leaves an earlier bitmap to be recycled or
			// shown.
			myBitmap = null;
			if(mImagePath != null && mImagePath.trim().length() > 0 && !mImagePath.contains("http"))
			{
				File f = new File(mImagePath);
				BitmapFactory.Options o = new BitmapFactory.Options();
				// First pass reads only the image dimensions into o, without allocating pixel
				// memory.
				o.inJustDecodeBounds = true;
				o.inScaled = false;
				FileInputStream in = new FileInputStream(f);
				BitmapFactory.decodeStream(in,null, o);
				in.close();
				// Integer ratio of the image size to the maximum size, taking the smaller of the
				// two axes. For example, an image 4 times the maximum width and 3 times the
				// maximum height gives 3, which becomes 2 below, so the image decodes at about
				// half size. An image within the limits gives 0, which Android treats like 1 (no
				// reduction). The decoder also rounds the sample size down to a power of two.
				int scale = Math.min(o.outWidth/Utility.IMAGE_MAX_WIDTH, o.outHeight/Utility.IMAGE_MAX_HEIGHT);
            	if (scale>1)
            	{
            		// Backing off one step decodes slightly larger than the plain ratio would.
            		scale -= 1;
            	}
				Log.i("View Mode Size:", o.outHeight + ":" + o.outWidth + ":" + scale);
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				// A fresh stream is opened for the real decode because the bounds pass consumed
				// the first one.
				o2.inSampleSize = scale;
				o2.inScaled = false;
				o2.inDither = true;
				o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				
				in = new FileInputStream(f);
				myBitmap = BitmapFactory.decodeStream(in, null, o2);
				in.close();
				if (myBitmap==null) // fall back to the placeholder when the file could not be decoded
	        	{
	        		myBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.no_image);
	        	}
				capturedImg.setImageBitmap(myBitmap);
			}
			else if(mImagePath != null && mImagePath.contains("http")) 
			{
				// The tag records which URL this view expects, and the progress bar is handed over
				// with it for the download.
				capturedImg.setTag(mImagePath);  
				imageLoader.DisplayImage(mImagePath, this, capturedImg, progressbar);  // required parameters are image url,activity,imageview,progressbar 
			}	
			else
			{
				// A null or blank path shows the bundled no_image picture.
				myBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.no_image);
        		capturedImg.setImageBitmap(myBitmap); 
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			// A missing file shows the placeholder instead of an empty view.
			capturedImg.setImageResource(R.drawable.no_image);
		}
		catch(Exception e)
		{
			Log.i("From Edit Meal", "Error");
			e.printStackTrace();
			// Any other failure leaves the view empty.
			capturedImg.setImageBitmap(null);
		}
		catch(OutOfMemoryError e) // incase of any error, we need to clear the resource as soon as possible.
		{
		   	e.printStackTrace();
		   	capturedImg.setImageBitmap(null);
		   	System.gc();
		}
		// The comment loop reads the shared Utility lists tempMVComtCntnt and tempMVComtDt right
		// after this call for gotmealId.
		zalroBexData.getSpecificMealComt(gotmealId);
		
		if(Utility.tempMVComtCntnt.size() > 0)
		{
			tvMealCmtshdr.setVisibility(View.VISIBLE);
			getExpertProfileData();
		}
		else
		{
			tvMealCmtshdr.setVisibility(View.GONE);
		}
		for(int cmtcount = 0;cmtcount<Utility.tempMVComtCntnt.size();cmtcount++)
		{
			// A row is added only when no child exists at cmtcount+3, so the first three children
			// are left alone and a repeat resume does not add duplicate rows.
			if(cnlLayout.getChildAt(cmtcount+3)==null)
			{
				LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.text, null);
				ImageView imgExpert = (ImageView) ll.findViewById(R.id.dtlprnm);
				ProgressBar prgcmt = (ProgressBar)ll.findViewById(R.id.cmtprogressbar);
				
				if(expertPhotoUrl != null && expertPhotoUrl.trim().length() > 0)  
			    {
					imgExpert.setTag(expertPhotoUrl);
					// Gives the thumbnail an accessibility label before the loader fills it.
					imgExpert.setContentDescription("expert");
					imageLoader.DisplayImage(expertPhotoUrl, this, imgExpert,prgcmt);  // required parameters are image url,activity,imageview,progressbar 
			    }
			    else
			    {
					imgExpert.setImageResource(R.drawable.no_man);
			    }
				TextView tvprttl = (TextView) ll.findViewById(R.id.dtlprttl);
		        tvprttl.setText(Utility.tempMVComtCntnt.get(cmtcount));
		        Button btnprph = (Button) ll.findViewById(R.id.dtlprph);
		        // The date text is blanked when the package name constant matches this name;
		        // otherwise it shows the comment date at the same index.
		        if(ConstantVariables.PACKAGE_NAME.equalsIgnoreCase("com.galrano.meallogger.android"))
		        	btnprph.setText("");
		        else
		        	btnprph.setText(Utility.tempMVComtDt.get(cmtcount));
		        cnlLayout.addView(ll);
			}
		}
	}

	/**
	 * Reads photo_url from the first expert row for the user id stored in PreferenceData; the
	 * field is left unchanged when no rows come back, and exceptions are printed and swallowed.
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
				case R.id.btneditmeal:
					// Clears the reload flag before handing the same row key to AddMeal.
					Utility.mealChanged = false;
					Intent intent = new Intent(EditMeal.this, AddMeal.class);           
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
		Intent intent = new Intent(EditMeal.this, Home.class);
		// CLEAR_TOP returns to an existing Home instance and finishes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Coming from Jrnl_Day with a pending refresh, that day view is brought forward with the
		// entry's day as dd.mm.yyyy, leaving listRefreshRequired set. Otherwise a pending refresh
		// clears the flag and reopens Jrnl_Default. finish always runs.
		if(Utility.listRefreshRequired && fromClass!= null && fromClass.equalsIgnoreCase("Jrnl_Day"))
		{
			intent=new Intent(EditMeal.this, Jrnl_Day.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try {
				intent.putExtra("DtforDayView", DateConverter.convert(gotdate, ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}
		else if(Utility.listRefreshRequired)
		{
			Utility.listRefreshRequired = false;
			startActivity(new Intent(EditMeal.this, Jrnl_Default.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view releases the bitmap before it is recycled, so the view never draws a recycled
		// bitmap.
		capturedImg.setImageBitmap(null);
		if (myBitmap!=null)    		
    	{
			myBitmap.recycle();    		
    	}  
	}
}
