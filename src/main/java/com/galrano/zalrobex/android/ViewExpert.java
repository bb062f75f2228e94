/*
 * Shows the profile of one expert, whose row id arrives in the "EMAutoInc" intent extra. onCreate
 * finds and styles the views, then loadExpertDetails reads that row through the SQLite search DAO.
 * It closes the database, then fills in the name, degree, address, intro, bio and bulleted
 * specialities, hiding any section whose text is blank. The photo is loaded asynchronously from
 * its URL, with the logo shown when there is none. The send-mail button asks users without a login
 * to sign in, and otherwise opens a contact dialog for the loaded expertId.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteExpSearchDAO;
import com.zalrobex.database.Database;
import com.zalrobex.model.SearchExpJson;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.CustomDialog;
import com.zalrobex.utility.Utility;

import java.util.Collection;
import java.util.Iterator;

import org.Log;

public class ViewExpert extends Activity implements View.OnClickListener {


	/**
	 * Static, so it is shared by every instance; each load overwrites it.
	 */
	private static String mImagePath = null;
	private ImageView imageViewUserProfieImage;
	private String firstName, lastName,zipcode, city, state;
	private TextView textViewFirstNameAndLastName;
	private TextView textViewBio, textViewSpeciality, textViewDegree, textViewAddr;
	private TextView tvProfbiolbl, tvProfspcllbl, tvExpertVwHdr, tvProfintrolbl;
	private TextView textViewIntro;
	private String profBio, profSpecialities, profDegree,profIntro;
	
	private Button sendMailView;
	private Database db = null;
	private Intent intent = null;

	private ProgressBar prgViewExp;
	private Button imageViewMlHome = null;
	/**
	 * Used only to fetch the profile photo, with the progress bar passed along during loading.
	 */
	private Imageloader imageLoader=null;
	LinearLayout cnlLayout;
    int expertId;
    LayoutInflater inflater;
    private Collection<SearchExpJson> expertCollection;

     /**
      * Row id taken from the intent; -1 means no id was supplied, and nothing is loaded then.
      */
     private  int gotAutoInc;
    public RatingBar  rtngmlvw;
    ZalroBexData zalroBexData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.viewexpert);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cnlLayout = (LinearLayout)findViewById(R.id.layout1);
		
		// Creating an object of Database class
		db = new Database(this);
		imageLoader = new Imageloader(this);
		
		zalroBexData = new ZalroBexData(this);
		initControls();
	}

	private void initControls() {
		try {

			Utility.initializeToastObject(this);

			imageViewUserProfieImage = (ImageView) findViewById(R.id.imageViewUserProfieImage);
			prgViewExp = (ProgressBar) findViewById(R.id.progressvwexp);
			
			textViewFirstNameAndLastName = (TextView) findViewById(R.id.textViewFirstNameAndLastName);
			textViewFirstNameAndLastName.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			textViewIntro = (TextView) findViewById(R.id.tvProfintro);
			textViewIntro.setTypeface(ConstantVariables.tf);
			tvProfintrolbl = (TextView) findViewById(R.id.tvProfintrolbl);
			tvProfintrolbl.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			textViewDegree = (TextView) findViewById(R.id.textViewExpDegree);
			textViewDegree.setTypeface(ConstantVariables.tf);
			textViewAddr = (TextView) findViewById(R.id.textViewExpAddr);
			textViewAddr.setTypeface(ConstantVariables.tf);
			
			textViewBio = (TextView) findViewById(R.id.tvProfbio);
			textViewBio.setTypeface(ConstantVariables.tf);
			tvProfbiolbl = (TextView) findViewById(R.id.tvProfbiolbl);
			tvProfbiolbl.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			
			textViewSpeciality = (TextView) findViewById(R.id.tvProfspcl);
			textViewSpeciality.setTypeface(ConstantVariables.tf);
			tvProfspcllbl = (TextView) findViewById(R.id.tvProfspcllbl);
			tvProfspcllbl.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			
			imageViewMlHome = (Button)findViewById(R.id.imageButtonHome);
			imageViewMlHome.setOnClickListener(this);

			sendMailView = (Button) findViewById(R.id.btnSendMailView);
			sendMailView.setOnClickListener(this);
			sendMailView.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			
			tvExpertVwHdr = (TextView) findViewById(R.id.tvExpertVwHdr);
			tvExpertVwHdr.setTypeface(ConstantVariables.tf,Typeface.BOLD);
			// Called last, once every view it writes to has been found and styled.
			loadExpertDetails();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Loads the selected expert's details and image and shows them
	 */
	private void loadExpertDetails() {
		intent = getIntent();
		gotAutoInc = intent.getIntExtra("EMAutoInc",-1);
		// Without a valid id the views keep whatever the layout defines.
		if (gotAutoInc != -1) {
			
			try {
			
				 SqliteExpSearchDAO expertDao = new SqliteExpSearchDAO(db);

		         // Only the first expert of the returned collection is used; any further rows are
		         // ignored.
		         expertCollection = expertDao.fetchExpertData(gotAutoInc);

		         expertCollection.iterator();

		         SearchExpJson currentExpert = null;

		         Iterator expertIterator = expertCollection.iterator();

		         if (expertIterator.hasNext()) {
		         	currentExpert = (SearchExpJson) expertIterator.next();
		         }

				mImagePath = currentExpert.getSearchImageUrl();
				firstName = currentExpert.getFname();
				lastName = currentExpert.getLname();
				state = currentExpert.getState();
				city = currentExpert.getCity();
				zipcode = currentExpert.getZipcode();
				expertId = currentExpert.getSearchId();
                profBio = currentExpert.getDescription();
				profSpecialities = currentExpert.getSpeciality();
				profDegree = currentExpert.getDegree();
				profIntro = currentExpert.getIntro();
				
				Log.i("Expert Id:",expertId+"");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// The database is closed whether or not the read succeeded; all later work uses
				// only the copied fields.
				if (db != null)
					db.closeDatabase();
			}

			textViewFirstNameAndLastName.setText(firstName+" "+lastName);
			textViewDegree.setText(profDegree);
			textViewIntro.setText(profIntro);
			// Both the label and the text are hidden when the intro is blank, so no empty heading
			// shows.
			if(profIntro.trim().length() == 0)
			{
			
				tvProfintrolbl.setVisibility(View.GONE);
				textViewIntro.setVisibility(View.GONE);
			}
			// Empty parts and the literal text "null" are skipped; for example city "Austin",
			// state "TX" and zip "78701" become "Austin, TX 78701".
			String completeAddr="";
			if(!city.equalsIgnoreCase("null") && city.trim().length() > 0)
				completeAddr+=city;
			// This condition controls the whole if/else below: state is added only when usable,
			// with ", " before it only if a city came first.
			if(!state.equalsIgnoreCase("null") && state.trim().length() > 0)
				
				if(completeAddr.length() > 0)
				{
					completeAddr +=", "+state;
				}
				else
				{
					completeAddr += state;
				}
			// The zip code is always preceded by a single space.
			if(!zipcode.equalsIgnoreCase("null") && zipcode.trim().length() > 0)	
				completeAddr += " "+zipcode;
			
			textViewAddr.setText(completeAddr);
			textViewBio.setText(profBio);
			if(profBio.trim().length() == 0)
			{
				tvProfbiolbl.setVisibility(View.GONE);
				textViewBio.setVisibility(View.GONE);
			}
			textViewSpeciality.setText("");
			// Specialities are stored as one string joined with "#"; for example "Diet#Sleep"
			// becomes two bulleted lines, each ending in a newline.
			if (profSpecialities.trim().length() > 0) {
				String specialityItems[] = profSpecialities.split("#");


		
				for (int i = 0; i < specialityItems.length; i++) {

					SpannableString bulletText = new SpannableString(
							specialityItems[i]);

					// BulletSpan(10) draws a bullet with a 10-pixel gap before the text, spanning
					// the whole item.
					bulletText.setSpan(new BulletSpan(10), 0,
							specialityItems[i].length(), 0);

					textViewSpeciality.append(bulletText);

					textViewSpeciality.append("\n");
				}
			} else {
				textViewSpeciality.setText("");
				tvProfspcllbl.setVisibility(View.GONE);
				textViewSpeciality.setVisibility(View.GONE);
			}

			// A null or whitespace-only path falls back to the bundled logo instead of a download.
			if (mImagePath != null && mImagePath.trim().length() > 0) {
				imageViewUserProfieImage.setTag(mImagePath);
				imageViewUserProfieImage.setContentDescription("expert");
				imageLoader.DisplayImage(mImagePath,this,imageViewUserProfieImage,prgViewExp);
			} else {
				imageViewUserProfieImage
						.setImageResource(R.drawable.new_logo);
			}

		} 
	}
	/**
	 * Invoked when we click on the button
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			
				
			case R.id.btnSendMailView:
				// An empty authentication token is treated as not logged in, and a message dialog
				// is shown instead of the contact form.
				if (PreferenceData.getAuthenticationToken(this).length() == 0) {
					CustomConfirmOkDialog cc = new CustomConfirmOkDialog(this, R.style.CustomDialogTheme,7,getString(R.string.ui_contact_nologin));
					cc.show();
				} else {
						// expertId comes from the row loaded in loadExpertDetails.
						CustomDialog cd = new CustomDialog(ViewExpert.this, R.style.CustomDialogTheme,getString(R.string.ui_contact_loggedin),20,0,expertId);
						cd.show();
				
				}
				break;
				
			case R.id.imageButtonHome:
				// Only closes this screen, returning to whatever activity started it.
				finish();
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ======================================================
	// Navigate back to home
	// ======================================================

	private void goHome() {
		Intent intent = new Intent(ViewExpert.this, Home.class);
		// CLEAR_TOP brings back an existing Home in the task and closes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
