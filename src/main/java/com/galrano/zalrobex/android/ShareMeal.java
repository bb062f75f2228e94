/*
 * Shares one meal: the meal id, description and image path arrive as intent extras, the
 * description pre-fills an editable message, and the image comes from local storage or a remote
 * URL. On send, a non-empty message and a live connection start a worker thread that POSTs the
 * message with the stored authentication token. A main-thread Handler then reads the response and
 * response code the thread left in the shared fields. It turns them into a dialog, or, on a
 * "share" reply, stores the returned external id for the meal and closes.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalrobex.dao.sqlite.SqliteMealDAO;
import com.zalrobex.database.Database;
import com.zalrobex.database.SDImageLoader;
import com.zalrobex.http.RestClient;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.Log;
import org.json.JSONObject;

public class ShareMeal extends Activity implements OnClickListener {

	private Button back,sendMail,btnClearCmt;
	EditText message;
	private LinearLayout linear;
	String response=null;
	JSONObject resObj=null;
	boolean deact=false;
	boolean finish=false;
	InputMethodManager imm;
	private Handler messageHandler=null;
	private Bundle mealBundle;
	private String mealId,mealDesc,senderMsg,mealImg;
	int responseCode;
	ImageView imgToShare;
	private Imageloader imageLoader = null;
	protected Database db=null;
	private ProgressBar pbar;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shareview);
      
		// Without extras, mealId, mealDesc and mealImg stay null; a null mealImg makes the first
		// check in setImage throw, and its catch clears the image.
		mealBundle=getIntent().getExtras();
		if(mealBundle!=null)
		{
			mealId=mealBundle.getString("mealId");
			mealDesc=mealBundle.getString("mealDesc");
			mealImg=mealBundle.getString("mealImg");
		}
		
		// Must run before setImage, which uses imgToShare, both loaders and the progress bar
		// created in initcontrols.
		initcontrols();
		setImage();
		// The flag is cleared before the dialog is shown, so the first-time hint appears on only
		// one visit.
		if(PreferenceData.getFirstTimeClickOnShare(this))
		{
			PreferenceData.setFirstTimeClickOnShare(this, false);
			CustomConfirmOkDialog shareDialog = new CustomConfirmOkDialog(ShareMeal.this,  R.style.CustomDialogTheme, 22,getString(R.string.ui_sharing_first_time));
			shareDialog.show();
		}
    }

	private void setImage() {
		try {
			// The literal text "null" in any case, or an empty path, counts as no image and shows
			// the placeholder drawable.
			if(!mealImg.equalsIgnoreCase("null") && mealImg.length()!=0)
			{
				// Local images are loaded from the SD card, remote ones are downloaded
				if (!mealImg.contains("http")) {
					sdImageLoader.load(mealImg, imgToShare,4);
				}else
				{
					// The view is tagged with the URL it is meant to show before the remote loader
					// is asked to fill it.
					imgToShare.setTag(mealImg);
		            imageLoader.DisplayImage(mealImg, this, imgToShare,pbar);
				}
			}else
			{
				imgToShare.setImageResource(R.drawable.no_image);
			}
		}
		catch(Exception e)	{
			Log.i("From Share Meal","Error");
			e.printStackTrace();
			imgToShare.setImageBitmap(null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			imgToShare.setImageBitmap(null);
			System.gc();
		}
		
	}

	private SDImageLoader sdImageLoader=null;
    private void initcontrols() {
		linear = (LinearLayout) findViewById(R.id.linear);
		linear.requestFocus();
		message = (EditText) findViewById(R.id.share_body);
		message.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		message.setText(mealDesc);
		back= (Button) findViewById(R.id.imageButtonHome);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		sendMail = (Button) findViewById(R.id.btnSendMail);
		sendMail.setOnClickListener(this);
		sendMail.setTypeface(ConstantVariables.tf, Typeface.BOLD);
		btnClearCmt=(Button)findViewById(R.id.btnClearDesc);
		btnClearCmt.setOnClickListener(this);
		imgToShare=(ImageView)findViewById(R.id.imagetoShare);
		db=new Database(ShareMeal.this);
		imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sdImageLoader=new SDImageLoader();
		imageLoader = new Imageloader(this);
		pbar=(ProgressBar)findViewById(R.id.progressShare);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageButtonHome:
			finish();
			break;
		case R.id.btnSendMail:
			// The keyboard is hidden before validation. The length check is on the untrimmed text,
			// so a message of only spaces is still sent.
			imm.hideSoftInputFromWindow(message.getApplicationWindowToken(), 0);
			senderMsg=message.getText().toString();
			if(senderMsg.length()==0)
			{
				Utility.callToastMessage(getString(R.string.ui_message_blank_error));
				message.requestFocus();
			}
			else
			{
				if(InternetConnectionChangeReceiver.CheckInternetConnection(ShareMeal.this))
				{
					shareMyEvent();
				}else
				{
					CustomConfirmOkDialog	dialog = new CustomConfirmOkDialog(ShareMeal.this,  R.style.CustomDialogTheme, 3 ,getString(R.string.ui_internetconnection_error));
					dialog.show();
				}	
			}
			break;
		case R.id.btnClearDesc:
			message.setText("");
			 break;
		}

	}

	@SuppressWarnings("unused")
	private void goHome() {
		Intent myMain = new Intent(this, Home.class);
		// CLEAR_TOP removes the activities above an existing Home in the task instead of stacking
		// a new one on top.
		myMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myMain);

	}

	private void shareMyEvent() {
		try {
			Utility.showCustomProgressDialog(this, getString(R.string.ui_sending));
			Thread thread=new Thread(){

				@Override
				public void run() {
					// The URL is SHARE_MEAL1, the meal id, SHARE_MEAL2 and the token as a query
					// parameter, built on the worker thread so the request stays off the UI
					// thread.
					RestClient client=new RestClient(Urls.SHARE_MEAL1+mealId+Urls.SHARE_MEAL2+"?authentication_token="+PreferenceData.getAuthenticationToken(ShareMeal.this));
					try {
						client.addParam("share[system_name]","facebook");
						client.addParam("share[message]",senderMsg);
						client.execute(RequestMethod.POST);
					} catch (Exception e) {
						e.printStackTrace();
					}

					response = client.getResponse();
					Log.i("Response",response);
					responseCode=client.getResponseCode();
					messageHandler.sendEmptyMessage(0);
					
				}

			
				
			};
			
			// Created on the calling (UI) thread, so handleMessage runs there and may touch
			// dialogs and views that the worker thread must not.
			messageHandler=new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg); 
						// The status code is tested before the body, so a 404 reports the meal as
						// already deleted whatever text came back.
						if(responseCode==404)
						{
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(ShareMeal.this, 
									  R.style.CustomDialogTheme, 
									  0 ,
									  getString(R.string.ui_already_deleted));
									dialog.show();
						}
						else if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
						{
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(ShareMeal.this, 
																					  R.style.CustomDialogTheme, 
																					  5 ,
																					  getString(R.string.ui_connection_timeout_error));
						    dialog.show();
						}else if(response.equalsIgnoreCase("Server connection error"))
						{
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(ShareMeal.this,
																					  R.style.CustomDialogTheme, 
																					  5 ,
																					  getString(R.string.ui_server_error));
		            		dialog.show();
						}
						else
						{
							// Any other body is parsed as JSON; a parse failure lands in the
							// catch, which dismisses the progress dialog and shows the server error.
							resObj = new JSONObject(response);
							if(resObj.has("share"))
							{
								SqliteMealDAO mealDAO=new SqliteMealDAO(db);
								// The external id is taken from the nested object, as in
								// {"share":{"external_id":...}}, and stored against the local meal
								// row.
								String myExtId=resObj.getJSONObject("share").getString("external_id");
								
								mealDAO.updateExtId(mealId, myExtId);
								Utility.dismissCustomProgressDialog();
								Utility.callToastMessage(getString(R.string.ui_sharedmail_success));
								// Both static flags are raised before the screen closes.
								Utility.mealChanged=true;
								Utility.mealShared=true;
								finish();
								
							}else if(resObj.has("error"))
							{
								String myError=resObj.getString("error");
								Utility.dismissCustomProgressDialog();
								CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(ShareMeal.this,  R.style.CustomDialogTheme, 0 ,myError);
								dialog.show();
							}else
							{
								Utility.dismissCustomProgressDialog();
								new CustomConfirmOkDialog(ShareMeal.this, R.style.CustomDialogTheme, 5, getString(R.string.ui_server_error)).show();
							}
						}
					} catch (Exception e) {
						Utility.dismissCustomProgressDialog();
						e.printStackTrace();
						new CustomConfirmOkDialog(ShareMeal.this, R.style.CustomDialogTheme, 5, getString(R.string.ui_server_error)).show();
					}
				}
	
			};
			// Started once the handler above exists, so the thread never sends to a null one.
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
