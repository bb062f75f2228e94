/*
 * Shows the title, display date and rules of the selected challenge, and lets the user switch
 * challenges from a pop-up list. The selection is kept in static Utility fields: COMPETESELECTED
 * indexes RankList's parallel arrays, and COMPETEDT and COMPETENM hold colon-joined strings.
 * onResume parses those strings so the screen reflects the last pick, and the leaderboard button
 * brings RankList forward.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrobex.utility.Utility;

public class ChallengeRules extends Activity implements View.OnClickListener{
	
	protected TextView tVChlngTtl;
	 protected TextView tVChlngDt;
	
	  private ImageView btnLeadBoard;
	  private ImageButton btnchallengeSel;
	  private TextView tvCompInfo;


	 Button btnHome;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.rules);
			initControls();
		}
		
		@Override
		protected void onResume() {
			
			   // COMPETEDT has the form start:display:end, so part 1 is the display date.
			   // COMPETENM has the form name:id, so part 0 is the title. The rules text is looked
			   // up by COMPETESELECTED.
			   if (Utility.COMPETEDT!=null) {
		        	String arrcombo[]=Utility.COMPETEDT.split(":");
		        	tVChlngDt.setText(arrcombo[1]);

		          	arrcombo=Utility.COMPETENM.split(":");
		        	tVChlngTtl.setText(arrcombo[0]);
		        	tvCompInfo.setText(Html.fromHtml(RankList.arrchlngRules[Utility.COMPETESELECTED].toString()));		        	
			   }
			super.onResume();
		}
		
		private void initControls() {
			btnchallengeSel = (ImageButton) findViewById(R.id.btnchallengeSel);
	    	btnchallengeSel.setOnClickListener(this);

	    	tVChlngTtl=(TextView)findViewById(R.id.tvChallengettl);
	    	tVChlngDt=(TextView)findViewById(R.id.tvChallengedt);
	    	
	    	tvCompInfo=(TextView)findViewById(R.id.tvCompInfo);
	    	
	    	
	    	btnLeadBoard=(ImageView)findViewById(R.id.btnLeadBoard);
	    	btnLeadBoard.setOnClickListener(this);
	    	
	         btnHome = (Button) findViewById(R.id.imageButtonHome);
	 		btnHome.setOnClickListener(this);
		
		}

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.imageButtonHome:
					goHome();
					break;
				case R.id.btnchallengeSel:
					openPopUp();
					break;				
								
				case R.id.btnLeadBoard:
				 	Intent intent=new Intent(ChallengeRules.this,RankList.class);
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing RankList instance to the
					// front instead of starting a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
			 		
				 	break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	
		private void goHome() {
			try {
				Intent i = new Intent(ChallengeRules.this, Home.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds the pop-up from RankList.challengeName. Picking item k sets
		 * Utility.refreshRanklist, updates the three views from index k of the arrays, and stores
		 * the pick in the formats onResume parses.
		 */
		private void openPopUp()
		{
			
	        
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setItems(RankList.challengeName, new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int item) {		    		
		    		Utility.refreshRanklist=true;
		    		Utility.COMPETESELECTED=item;
		    		tVChlngTtl.setText(RankList.challengeName[item].toString());
		    		tVChlngDt.setText(RankList.getCompDisplayDt(item));
		    		
		    		tvCompInfo.setText(Html.fromHtml(RankList.arrchlngRules[item].toString()));
		    		
		    		// The middle part is read back from the view just set, so it equals
		    		// getCompDisplayDt(item).
		    		Utility.COMPETEDT=RankList.arrStartDate[item].toString()+":"+tVChlngDt.getText().toString()+":"+RankList.arrEndDate[item];
		    		Utility.COMPETENM=RankList.challengeName[item].toString()+":"+RankList.arrchallegeId[item];
		    		Utility.COMPETERL=RankList.arrchlngRules[item].toString();
		    		
		        }
		    });
		    AlertDialog alert = builder.create();		    
		   alert.show();		

	    	
		}

}
