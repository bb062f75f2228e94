/*
 * Registers a new account: initControls wires the form, and the sign-up button runs field checks
 * in a fixed order, stopping at the first failure with a toast and focus on that field. When every
 * field passes and a connection exists, callSignUp shows an uncancelable progress dialog and
 * starts a worker thread that POSTs the five form values. The thread leaves the body in a shared
 * field and messages a main-thread Handler. The handler stores the returned token, user id and
 * email, wiping local data if the email differs from the last logged-in one, and opens
 * SettingsAll; otherwise it shows an error dialog.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.Log;
import org.json.JSONObject;

/**
 * Sign up screen. Sends the registration request to the web to get the authentication token,
 * which is then stored in the in-app preferences.
 */
public class SignUp extends Activity implements OnClickListener {
	
	private static final String TAG ="SignUp";
	private TextView tvsignuphdr,tvFName,tvsignuplbl,tvsignupsublbl;
	private Button buttonSignUp=null;
	private EditText editTextFName=null;
	private EditText editTextLName=null;
	private EditText editTextEmail=null;
	private EditText editTextPassword=null;
	private EditText editTextConfirmPwd=null;
	private String myFName=null;
	private String myLName=null;
	private String myEmail=null;
	private String myPassword=null;
	private String myConfirmedPassword=null;
	private String response=null;
	private String authenticationToken=null;
	private int userId;
	private Handler messageHandler=null;
	private JSONObject object=null;
	private Button imageButtonHome=null;
	private RestClient client=null;
	private Database db=null;
	/**
	 * This is the onCreate event of the class
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signup);
		db=new Database(this);
		initControls();
	}

	/**
	 * This function is to initialize the controls of the screen. 
	 */
	private void initControls() {
		try
		{
		// The toast helper is given the application context here, before any validation message
		// can call it.
		Utility.initializeToastObject(getApplicationContext());
		buttonSignUp=(Button)findViewById(R.id.buttonSignUp);
	    buttonSignUp.setOnClickListener(this);
	    buttonSignUp.setTypeface(ConstantVariables.tf,Typeface.BOLD);
	    editTextFName=(EditText)findViewById(R.id.editTextFName);
	    editTextLName=(EditText)findViewById(R.id.editTextLName);
	    editTextEmail=(EditText)findViewById(R.id.editTextEmail);
		editTextPassword=(EditText)findViewById(R.id.editTextPassword);
		editTextConfirmPwd=(EditText)findViewById(R.id.editTextConfirmPwd);
		imageButtonHome=(Button)findViewById(R.id.imageButtonHome);
		imageButtonHome.setOnClickListener(this);
		tvsignuphdr=(TextView)findViewById(R.id.tvsignuphdr);
		tvsignuphdr.setTypeface(ConstantVariables.tf,Typeface.BOLD);
		tvsignuplbl=(TextView)findViewById(R.id.tvsignuplbl);
		tvsignuplbl.setTypeface(ConstantVariables.tf,Typeface.BOLD);
		tvsignupsublbl=(TextView)findViewById(R.id.tvsignupsublbl);
		tvsignupsublbl.setTypeface(ConstantVariables.tf);
		
		tvFName=(TextView)findViewById(R.id.tvFName);
		editTextPassword.setTypeface(ConstantVariables.tf);
		editTextConfirmPwd.setTypeface(ConstantVariables.tf);
		
	
		}
		catch(Exception e)
		{
			Log.i(TAG,"Error in initControls");
			e.printStackTrace();
		}

	}

	/**
	 * This function handles the click event of the controls of the screen.
	 */
	public void onClick(View v) {
		try
		{
		switch(v.getId())
        {
             case R.id.imageButtonHome:
                  finish();
            	  break;
            	  
             // This case has no break, so it falls through to default, which only breaks.
             case R.id.buttonSignUp:
            	 // Connectivity is checked here and again just before the request in
            	 // signUpToZalroBex.
            	 if(InternetConnectionChangeReceiver.CheckInternetConnection(SignUp.this))
				 {
            		signUpToZalroBex();
				 }else
				 {
					 Utility.callToastMessage(getString(R.string.ui_internetconnection_error));
				 }		
            	 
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
	 * This function is to check the various conditions and to proceed to the final SignUp function.
	 */
	private void signUpToZalroBex() {
		try
		{
			// The names and email are trimmed before checking, so a field holding only spaces
			// counts as blank.
			myFName=editTextFName.getText().toString().trim();
			myLName=editTextLName.getText().toString().trim();
			myEmail=editTextEmail.getText().toString().trim();
			// Passwords are trimmed too, so " abcd " is sent as "abcd" and passes the
			// four-character minimum.
			myPassword=editTextPassword.getText().toString().trim();
			myConfirmedPassword=editTextConfirmPwd.getText().toString().trim();
			// Checks run in this order and only the first failure is reported. For example, with
			// every field filled and a three-character password, only the too-short message shows.
			if(myFName.length()==0)
			{
				Utility.callToastMessage(getString(R.string.ui_fname_blank_error));
				editTextFName.requestFocus();
			}
			else if(myLName.length()==0)
			{
				Utility.callToastMessage(getString(R.string.ui_lname_blank_error));
				editTextLName.requestFocus();
			}
			else if(myEmail.length()==0)
			{
				Utility.callToastMessage(getString(R.string.ui_email_blank_error));
				editTextEmail.requestFocus();
			}
			else if(myPassword.length()==0)
			{
				Utility.callToastMessage(getString(R.string.ui_password_blank_error));
				editTextPassword.requestFocus();
			}
			else if(myPassword.length()<4)
			{
				Utility.callToastMessage(getString(R.string.ui_pwd_short));
				editTextPassword.requestFocus();
			}
			else if(myConfirmedPassword.length()==0)
			{
				Utility.callToastMessage(getString(R.string.ui_password_confirm_error));
				editTextConfirmPwd.requestFocus();
			}else if(myPassword.equals(myConfirmedPassword)==false)
			{
				// The comparison is case-sensitive, and unlike the other checks this one leaves
				// the focus where it is.
				Utility.callToastMessage(getString(R.string.ui_password_donot_match));
			}			
			else if(InternetConnectionChangeReceiver.CheckInternetConnection(SignUp.this))
			 {
				 callSignUp();
			 	
			 }else
			 {
				// At this point a missing connection shows a dialog, whereas the check in onClick
				// shows a toast.
				CustomConfirmOkDialog	dialog = new CustomConfirmOkDialog(SignUp.this,  R.style.CustomDialogTheme, 3 ,getString(R.string.ui_internetconnection_error));
				dialog.show();
			 }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void callSignUp() {
		try
		{
			
			Utility.showCustomProgressDialog(SignUp.this, getString(R.string.ui_signing_up));
			// The progress dialog cannot be cancelled while the request runs; the timeout,
			// server-error, success and error branches below, and an unreadable reply, make it
			// cancelable again.
			Utility.dialog.setCancelable(false);
			Thread thread=new Thread(){

				@Override
				public void run() {
					try {
						// The client is kept in a field and built on the worker thread, so the
						// network call never blocks the UI thread.
						client=new RestClient(Urls.GET_SIGNUP_SESSION);
						client.addParam("user[first_name]",myFName);
						client.addParam("user[last_name]",myLName);
						client.addParam("user[email]",myEmail);
						client.addParam("user[password]", myPassword);
						client.addParam("user[password_confirmation]",myConfirmedPassword);
						client.execute(RequestMethod.POST);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					response = client.getResponse();
					// The response field is written before the message is sent, so the handler
					// reads the body of this request.
					messageHandler.sendEmptyMessage(0);
				}
			
				
			};
			// Built on the calling (UI) thread, so the branches below can dismiss dialogs and
			// start activities safely.
			messageHandler=new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
						{
							Utility.dismissCustomProgressDialog();
							Utility.dialog.setCancelable(true);
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(SignUp.this,  R.style.CustomDialogTheme, 5 ,getString(R.string.ui_connection_timeout_error));
							dialog.show();
						}else if(response.equalsIgnoreCase("Server connection error"))
						{
							Utility.dismissCustomProgressDialog();
							Utility.dialog.setCancelable(true);
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(SignUp.this,  R.style.CustomDialogTheme, 5 ,getString(R.string.ui_server_error));
			        		dialog.show();
						}
						else
						{
							object = new JSONObject(response);
							// A success reply nests its values, as in
							// {"authentication_token":{"token":...,"user_id":...}}, and both are
							// saved to the preferences below.
							if(object.has("authentication_token"))
							{
							
									Utility.callToastMessage(getString(R.string.ui_signup_success));
									authenticationToken=object.getJSONObject("authentication_token").getString("token");
									userId=object.getJSONObject("authentication_token").getInt("user_id");
									// A different user signed up: drop the previous user's local data
									if(myEmail.equalsIgnoreCase(PreferenceData.getLoggedInEmailUser(SignUp.this))==false)
									{
										db.deleteAllthePreviousDataFromDatabase();
										PreferenceData.clearLastSyncTime(SignUp.this);
									}
									PreferenceData.setAuthenticationToken(SignUp.this,authenticationToken);
									PreferenceData.setUserId(SignUp.this, userId);
									PreferenceData.setLoggedInUserEmail(SignUp.this, myEmail);
									// The extra tells SettingsAll which screen opened it; this
									// screen finishes so Back does not return to the filled-in
									// form.
									Intent settings = new Intent(SignUp.this, SettingsAll.class);
									settings.putExtra("fromWhichClass","signInClass");
									// The progress dialog is dismissed before the next screen
									// starts, so it does not stay tied to a finishing activity.
									Utility.dismissCustomProgressDialog();
									Utility.dialog.setCancelable(true);
									startActivity(settings);
									finish();
								
							}else if(object.has("error"))
							{
									// Errors nest as {"error":{"details":{"email":[...]}}}; only
									// the first message of the first matching field is shown, and
									// email wins over password. For example, details
									// {"email":["has already been taken"]} yields "email has
									// already been taken".
									JSONObject errDetails=object.getJSONObject("error").getJSONObject("details");
									// When the details name neither email nor password, the
									// generic sign-up error text is shown.
									String myError=getString(R.string.ui_signup_error);
									if(errDetails.has("email"))
									{
										myError="email "+errDetails.getJSONArray("email").get(0).toString();
									}else if(errDetails.has("password"))
									{
										myError="password "+errDetails.getJSONArray("password").get(0).toString();
									}
									Utility.dismissCustomProgressDialog();
									Utility.dialog.setCancelable(true);
									CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(SignUp.this,  R.style.CustomDialogTheme, 0 ,myError);
									dialog.show();
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that cannot be read (not JSON, or an error without details)
						// still closes the progress dialog and tells the user.
						Utility.dismissCustomProgressDialog();
						Utility.dialog.setCancelable(true);
						CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(SignUp.this,  R.style.CustomDialogTheme, 0 ,getString(R.string.ui_signup_error));
						dialog.show();
					}
				}

			
					
			};
			// Started once the handler exists, so the thread never sends to a null one.
			thread.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
}
