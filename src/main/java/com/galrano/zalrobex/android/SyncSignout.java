/*
 * Shows the signed-in account and the last sync state, and lets the user start a sync or sign out
 * of the server session. onCreate builds the SendDataToServer helper before initControls, which
 * fills the labels from PreferenceData and starts a sync at once when the launching intent carries
 * a "fromWhichClass" extra of "signInClass". Sign-out runs a delete request on a background
 * thread. That thread stores its result in the response field and posts an empty message, and the
 * handler created just before it reads that field on the UI thread. The activity and several views
 * are held in static fields so the static setTextViewSyncText can reach them without an instance.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrobex.http.RestClient;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.MDService;

public class SyncSignout extends Activity implements View.OnClickListener{
	/**
	 * Assigned in onCreate before initControls; the static setTextViewSyncText uses it to load
	 * strings and preferences, so it must be set before that method runs.
	 */
	public static Activity thisActivity;
	private Button buttonSignOut=null;
	static Button buttonSyncNow = null;
	ImageView imageViewSuccessfulSync=null;
	public static TextView textViewLastSyncTime = null;
	private TextView textViewLoggedInUser=null;
	public static TextView textViewSyncText=null;
	/**
	 * Created in onCreate before initControls, because initControls may call callSynchronization,
	 * which posts data through this helper.
	 */
	private SendDataToServer sendDataToServer= null;
	ProgressBar progressBarSync;
	/**
	 * Written by the sign-out thread and read by messageHandler; each write happens before the
	 * thread sends its message.
	 */
	private String response= null;
	private Handler messageHandler=null;
	private Button imageButtonHome=null;
	protected RestClient client;
	
	private Bundle signInBundle;
	private TextView textViewheader;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		thisActivity=this;
		// To remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view is set only after the no-title feature is requested, since Android
		// rejects window features requested once content has been added.
		setContentView(R.layout.server_sync);
	
		sendDataToServer= new SendDataToServer(this);
		initControls(); 

	}
	
	private void initControls()
	{
		try{
			buttonSignOut=(Button)findViewById(R.id.buttonSignOut);
			buttonSignOut.setOnClickListener(this);
			
			buttonSyncNow=(Button)findViewById(R.id.buttonSyncNow);
			buttonSyncNow.setOnClickListener(this);
			
			textViewLoggedInUser=(TextView)findViewById(R.id.textViewLoggedInUser);
			setLoggedInUserEmail(PreferenceData.getLoggedInEmailUser(this));
			textViewLastSyncTime=(TextView)findViewById(R.id.textViewLastSyncTime);
			imageViewSuccessfulSync=(ImageView)findViewById(R.id.imageViewSuccessfulSync);
			progressBarSync = (ProgressBar)findViewById(R.id.progressBarSync);
			
			// With no stored sync time, or while a sync runs, only a failed last sync gets an icon
			// (the error one) and the time label stays unset; otherwise the icon shows success or
			// failure.
			if((PreferenceData.getLastSyncTime(this).length() == 0) || Home.isFlagSyncStart()){
				if(!PreferenceData.getPrefLastSyncSuccess(this))
					imageViewSuccessfulSync.setImageResource(R.drawable.error);
			}
			else{
				if(PreferenceData.getPrefLastSyncSuccess(this))
					imageViewSuccessfulSync.setImageResource(R.drawable.right_sign);
				else
					imageViewSuccessfulSync.setImageResource(R.drawable.error);

				// The stored GMT time is reformatted for display only when no sync is running.
				if (!Home.isFlagSyncStart()) 
				 textViewLastSyncTime.setText(DateConverter.convert(PreferenceData.getLastSyncTime(this),
						ConstantVariables.DATE_IN_GMT_FORMAT,
						ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME));
			}
			imageButtonHome=(Button)findViewById(R.id.imageButtonHome);
			imageButtonHome.setOnClickListener(this);
			
			textViewSyncText=(TextView)findViewById(R.id.textViewSyncText);
			// Fills the status text from the stored state first; after a sync started from sign-in
			// it is called again so the sync note is appended.
			setTextViewSyncText();
			
			signInBundle = getIntent().getExtras();
			if (signInBundle != null) {
				// A launch from sign-in sets manualLogInFlag before syncing, which
				// setTextViewSyncText checks before appending the sync note.
				if (signInBundle.getString("fromWhichClass").equalsIgnoreCase("signInClass")) {
					SendDataToServer.manualLogInFlag =true;
					callSynchronization();
					setTextViewSyncText();
				}
			}			
			// While a sync is running, Sync Now stops taking clicks and the progress bar takes the
			// place of the status icon.
			if(Home.isFlagSyncStart()){
				buttonSyncNow.setClickable(false);
				imageViewSuccessfulSync.setImageBitmap(null);
				progressBarSync.setVisibility(View.VISIBLE);
			}            
            CookieSyncManager.createInstance(this); 
			
		} catch(Exception e){e.printStackTrace();}
		
		// Added bold typeface.
		buttonSignOut.setTypeface(ConstantVariables.tf, android.graphics.Typeface.BOLD);
		buttonSyncNow.setTypeface(ConstantVariables.tf, android.graphics.Typeface.BOLD);

		textViewLoggedInUser.setTypeface(ConstantVariables.tf);
		textViewLastSyncTime.setTypeface(ConstantVariables.tf);
		textViewSyncText.setTypeface(ConstantVariables.tf);

		textViewheader = (TextView) findViewById(R.id.tvsignouthdr);
		textViewheader.setTypeface(ConstantVariables.tf, android.graphics.Typeface.BOLD);
	}

	/**
	 * During a sync the text is only appended to, and only when manualLogInFlag is set. Otherwise
	 * it is replaced by one of two labels, chosen by last sync success, followed by the displayed
	 * last sync time. Nothing happens if the view has not been looked up yet.
	 */
	private static void setTextViewSyncText(){
			if(textViewSyncText!=null){
				if(Home.isFlagSyncStart()){
					if(SendDataToServer.manualLogInFlag)
						textViewSyncText.append( "\n"+ thisActivity.getString(R.string.ui_sync_note));
				}
				else{
					if(PreferenceData.getPrefLastSyncSuccess(thisActivity)){						
						textViewSyncText.setText(thisActivity.getString(R.string.ui_lbl_syncdata));
						textViewSyncText.append("\n" +textViewLastSyncTime.getText());
					}
					else{		   
						textViewSyncText.setText(thisActivity.getString(R.string.ui_lbl_syncdatanew));
						textViewSyncText.append("\n" +textViewLastSyncTime.getText());
					}
				}
				textViewSyncText.invalidate();
			}
	}
	
	/**
	 * Function to set the logged in user email to display on sign out page. 
	 * @param userEmail logged in user email
	 *
	 */
	private void setLoggedInUserEmail(String userEmail)
	{
		try {
			textViewLoggedInUser.setText(userEmail);
			textViewLoggedInUser.refreshDrawableState();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Dispatches by view id; for Sync Now, connectivity is checked here and again inside
	 * callSynchronization.
	 */
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			
			case R.id.imageButtonHome:
				goHome();
				break;

			case R.id.buttonSignOut:
				callSignOut();
				break;

			case R.id.buttonSyncNow:

				if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {
					callSynchronization();
				}
				else {
					CustomConfirmOkDialog customConfirmDialog = new CustomConfirmOkDialog(
							SyncSignout.this, R.style.CustomDialogTheme, 3, getString(R.string.ui_internetconnection_error));
					customConfirmDialog.show();
				}
									
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// On the first back press, a launch without extras finishes. A launch from sign-in goes
		// Home, and other extras leave the screen open. True is returned in every case, so default
		// back handling never runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {			
			if (signInBundle != null) {
				if (signInBundle.getString("fromWhichClass").equalsIgnoreCase("signInClass"))
					goHome();
			} else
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
	
	private void goHome() {
		Intent intent = new Intent(SyncSignout.this, Home.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Home instance so it is
		// brought forward rather than stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * The progress dialog and handler are created on the UI thread before the worker starts, so
	 * the handler exists before the thread can send to it.
	 */
	private void callSignOut(){
		if (InternetConnectionChangeReceiver.CheckInternetConnection(this)){
			Utility.showCustomProgressDialog(SyncSignout.this, getString(R.string.ui_delete_user_session));

			// Handles the result of the sign-out request sent by the thread below.
			messageHandler = new Handler() 
			{
				@Override
				public void handleMessage(Message msg) {
					try
					{
						super.handleMessage(msg);
						Utility.dismissCustomProgressDialog();
						// "OK" means the session was deleted, so cookies, the stored token and the
						// service notification are cleared before the success dialog. Two known
						// error strings map to timeout and server dialogs. Any other text falls
						// back to the HTTP status, and a 200 with unrecognised text shows no
						// dialog.
						if(response.equalsIgnoreCase("OK"))
						{	  
							
							CookieManager.getInstance().removeAllCookie();   
							PreferenceData.clearAutheticatinToken(SyncSignout.this);							
							((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(MDService.NOTIFY_ID);
							 
							CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(SyncSignout.this, R.style.CustomDialogTheme, 4, getString(R.string.ui_success_signout));
							customDialog.show();
						}
						else if(response.equalsIgnoreCase("Connection timeout.Please try after sometime.")){
							CustomConfirmOkDialog customConfirmDialog = new CustomConfirmOkDialog(
									SyncSignout.this, R.style.CustomDialogTheme, 5,
									getString(R.string.ui_connection_timeout_error));
							customConfirmDialog.show();
						}
						else if(response.equalsIgnoreCase("Server connection error")) {
							CustomConfirmOkDialog customConfirmDialog = new CustomConfirmOkDialog(
									SyncSignout.this, R.style.CustomDialogTheme, 5, getString(R.string.ui_server_error));
							customConfirmDialog.show();
						}
						else if(client.getResponseCode() != 200)
						{
							CustomConfirmOkDialog customConfirmDialog = new CustomConfirmOkDialog(
									SyncSignout.this, R.style.CustomDialogTheme, 5, getString(R.string.ui_server_error));
							customConfirmDialog.show();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			};

			new Thread() {
				public void run() {
					try{

						// The URL is the login-session path plus "/", the stored token and
						// ".json"; for a token abc it ends in "/abc.json".
						client  = new RestClient(Urls.GET_LOGIN_SESSION+
								"/"+PreferenceData.getAuthenticationToken(SyncSignout.this)+".json");	
						response = client.deleteFromServer();
						messageHandler.sendEmptyMessage(0);

					}catch(Exception e){
						e.printStackTrace();
						// Shown as a server error; response may be unset here.
						response = "Server connection error";
						messageHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
		else
		{
			CustomConfirmOkDialog customConfirmDialog = new CustomConfirmOkDialog(
					SyncSignout.this, R.style.CustomDialogTheme, 3, getString(R.string.ui_internetconnection_error));
			customConfirmDialog.show();
		}
	}
	
	/**
	 * With a connection, an empty stored token sends the user to Signin instead of syncing, and
	 * otherwise pending data is posted through SendDataToServer. Without a connection an error
	 * dialog is shown.
	 */
	private void callSynchronization(){	
		
		try {  
			// Only if the user is connected to internet.			
			if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {
				if(PreferenceData.getAuthenticationToken(this).length()== 0){
					startActivity(new Intent(this, Signin.class));
				} else {
					sendDataToServer.PostDataToServer();
				}						
			}else {
				CustomConfirmOkDialog customConfirmDialog = new CustomConfirmOkDialog(
						this, R.style.CustomDialogTheme,
						3,
						getString(R.string.ui_internetconnection_error));
				customConfirmDialog.show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
