/*
 * Signs a user in, either with email and password or through a Facebook page opened in an in-app
 * browser. The email path runs from onClick to loginToZalroBex, which checks the fields and the
 * connection, and then to callLogin. callLogin posts the credentials from a worker thread and
 * passes the reply through the shared response field to a Handler on the main thread. On success
 * the token, user id, email and password are saved to PreferenceData, local data is wiped if the
 * email differs from the last signed-in user, and the settings screen opens.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.InAppBrowser;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.Log;
import org.json.JSONObject;

/**
 * Opens up SignIn screen
 */
public class Signin extends Activity implements View.OnClickListener {
	/** setting TAG for Logs **/
	private static final String TAG = "Signin";
	private Button buttonSignIn = null;
	private Button buttonSignUp = null;
	private EditText editTextEmail = null;
	private EditText editTextPassword = null;
	/**
	 * Set on the main thread by loginToZalroBex and read by the worker thread in callLogin. The
	 * response field carries the server reply from the worker to the Handler.
	 */
	private String myEmail = null, myPassword = null, response = null,
			authenticationToken = null;
	private int userId;
	/**
	 * Static, so each onCreate replaces the instance shared by all Signin objects. The Handler in
	 * callLogin uses it to wipe stored data when a different user signs in.
	 */
	private static Database db = null;
	private Handler messageHandler = null;
	private JSONObject object = null;
	private Button imageButtonHome = null;
	private RestClient client = null;

	private Button buttonFBSignIn;
	/**
	 * Static because fbLogin is static. Each Facebook sign-in replaces the browser from the
	 * previous attempt.
	 */
	private static InAppBrowser inAppBrowser;
	private TextView tvexisusrlbl, tvexisusrtxt, tvnewusrlbl, tvnewusrtxt,
			tvsigninhdr;

	/**
	 * This function is instantiated at the time of opening SignIn. Initialize
	 * all the control's and used to create all the methods which needs at the
	 * time of opening of SignIn.
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** hide title bar **/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before this call, because Android rejects window
		// features requested after the content view is set.
		setContentView(R.layout.signin);
		db = new Database(this);
		initControls();
	}

	/**
	 * Wires the four buttons to onClick and applies the shared typeface. An exception inside the
	 * try is only logged, and the typeface block after it still runs.
	 */
	private void initControls() {
		try {
			/** Initialized the custom toast so content can be displayed in it **/
			Utility.initializeToastObject(getApplicationContext());
			/** for signing in into zalrobex **/
			buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
			buttonSignIn.setOnClickListener(this);
			buttonFBSignIn = (Button) findViewById(R.id.btnFBSignIn);
			buttonFBSignIn.setOnClickListener(this);

			editTextEmail = (EditText) findViewById(R.id.editTextEmail);
			editTextPassword = (EditText) findViewById(R.id.editTextPassword);
			imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
			imageButtonHome.setOnClickListener(this);
			buttonSignUp = (Button) findViewById(R.id.buttonSignUp);
			buttonSignUp.setOnClickListener(this);

			/** Creating instance of cookie sync manager **/
			CookieSyncManager.createInstance(this);
		} catch (Exception e) {
			Log.i(TAG, "Error in initControls");
			e.printStackTrace();
		}

		tvsigninhdr = (TextView) findViewById(R.id.tvsigninhdr);
		tvexisusrlbl = (TextView) findViewById(R.id.tvexisusrlbl);
		tvexisusrtxt = (TextView) findViewById(R.id.tvexisusrtxt);
		tvnewusrlbl = (TextView) findViewById(R.id.tvnewusrlbl);
		tvnewusrtxt = (TextView) findViewById(R.id.tvnewusrtxt);

		// Headers, labels and buttons get the bold style of ConstantVariables.tf, while body text
		// and input fields get the plain style.
		tvsigninhdr.setTypeface(ConstantVariables.tf, Typeface.BOLD);
		tvexisusrlbl.setTypeface(ConstantVariables.tf, Typeface.BOLD);
		tvexisusrtxt.setTypeface(ConstantVariables.tf);
		tvnewusrlbl.setTypeface(ConstantVariables.tf, Typeface.BOLD);
		tvnewusrtxt.setTypeface(ConstantVariables.tf);
		buttonSignIn.setTypeface(ConstantVariables.tf, Typeface.BOLD);
		editTextEmail.setTypeface(ConstantVariables.tf);
		editTextPassword.setTypeface(ConstantVariables.tf);
		buttonSignUp.setTypeface(ConstantVariables.tf, Typeface.BOLD);
	}

	/**
	 * Handle button clicks while clicked on SignIn page
	 **/
	@Override
	public void onClick(View v) {
		try {
			/** check for clicks **/
			switch (v.getId()) {
			case R.id.imageButtonHome: {
				goHome();
				break;
			}
			case R.id.buttonSignIn: {
				// Keeps sign-up from opening while a sign-in is in progress. Every failure path in
				// loginToZalroBex and in the Handler turns it back on, and success closes this
				// screen.
				buttonSignUp.setClickable(false);
				loginToZalroBex();
				break;
			}
			case R.id.buttonSignUp: {
				Intent signUpIntent = new Intent(this, SignUp.class);
				startActivity(signUpIntent);
				break;
			}

			case R.id.btnFBSignIn:

				// The Facebook path also needs the network. Without it, the same connection dialog
				// as for email sign-in is shown.
				if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {

					fbLogin(this);
				} else {
					CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme,
							3,
							getString(R.string.ui_internetconnection_error));
					customDialog.show();
				}

				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and given an Activity, so any screen can start the same Facebook flow. The three
	 * Utility FB fields are reset so values from an earlier attempt are not read, and all cookies
	 * are removed so the web view starts with no old session.
	 */
	static void fbLogin(Activity ct) {

		Utility.FBMAIL = "";
		Utility.FBTOKEN = "";
		Utility.FBUSERID = 0;
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);

		String urlLink = null;

		// A stored token is passed as a query parameter: for token abc the page is
		// FB_SIGN_IN?authentication_token=abc. With an empty token, the bare FB_SIGN_IN address is
		// opened.
		if (PreferenceData.getAuthenticationToken(ct.getApplicationContext())
				.length() > 0) {
			urlLink = Urls.FB_SIGN_IN
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(ct
							.getApplicationContext());
		} else {
			urlLink = Urls.FB_SIGN_IN;
		}

		inAppBrowser = new InAppBrowser(ct, urlLink, "facebook");
		inAppBrowser.show();

	}

	/**
	 * Compose Email
	 **/
	private void sendMail() {
		// Builds a plain-text send intent, prefilled with the address, subject and body from
		// string resources. createChooser makes the system ask which app to send it with.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { this.getResources().getString(R.string.signup_request_addr) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources()
				.getString(R.string.signup_request_subject));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(
				R.string.signup_request_body));
		startActivity(Intent.createChooser(emailIntent, this.getResources()
				.getText(R.string.send_to)));
	}

	/**
	 * On Hardware Keyboard Presses
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key does not start Home again and
		// again. Repeats and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			goHome();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Go to Home page
	 **/
	private void goHome() {
		Intent intent = new Intent(this, Home.class);
		// CLEAR_TOP finishes any activities above an existing Home in the task, this one included,
		// instead of stacking a new Home on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Check all the mandatory fields if validated then go for signing in
	 **/
	private void loginToZalroBex() {
		try {
			// Both values are trimmed, so a password typed as " abc " is sent as "abc". The checks
			// run in order (blank email, blank password, then connectivity), and only the first
			// failure is reported.
			myEmail = editTextEmail.getText().toString().trim();
			myPassword = editTextPassword.getText().toString().trim();
			if (myEmail.length() == 0) {
				Utility.callToastMessage(getString(R.string.ui_email_blank_error));
				buttonSignUp.setClickable(true);
			} else if (myPassword.length() == 0) {
				Utility.callToastMessage(getString(R.string.ui_password_blank_error));
				buttonSignUp.setClickable(true);
			} else if (InternetConnectionChangeReceiver
					.CheckInternetConnection(Signin.this)) {
				callLogin();
			} else {
				CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(
						Signin.this, R.style.CustomDialogTheme,
						3,
						getString(R.string.ui_internetconnection_error));
				customDialog.show();
				buttonSignUp.setClickable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send Entered Email Address and Password for authentication (User
	 * Details)to Server
	 **/
	private void callLogin() {
		// The progress dialog stays up until the Handler, or the catch block in the worker,
		// dismisses it.
		try {
			Utility.showCustomProgressDialog(Signin.this,
					getString(R.string.ui_signing_in));
			Thread worker = new Thread() {
				@Override
				public void run() {
					try {
						// Runs off the main thread because the network call blocks. The
						// credentials go as the POST parameters username and password.
						client = new RestClient(Urls.GET_LOGIN_SESSION);
						client.addParam("username", myEmail);
						client.addParam("password", myPassword);
						client.execute(RequestMethod.POST);
					} catch (Exception e) {

						e.printStackTrace();
						Utility.dismissCustomProgressDialog();
						buttonSignUp.setClickable(true);
					}
					// The reply is passed through the response field because sendEmptyMessage
					// carries no payload.
					response = client.getResponse();
					/** Send Handle message to the Response **/
					messageHandler.sendEmptyMessage(0);
				}
			};
			// Created here on the main thread, so handleMessage also runs on the main thread and
			// can update views and start activities.
			messageHandler = new Handler() {
				/** Handles Server Response **/
				@Override
				public void handleMessage(Message msg) {
					try {
						// The two failure texts are compared as whole phrases, ignoring case. Any
						// other reply is parsed as JSON.
						super.handleMessage(msg);
						/** Check with server response **/
						if (response
								.equalsIgnoreCase("Connection timeout.Please try after sometime.")) {
							Utility.dismissCustomProgressDialog();
							buttonSignUp.setClickable(true);
							CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(
									Signin.this,
									R.style.CustomDialogTheme,
									5,
									getString(R.string.ui_connection_timeout_error));
							customDialog.show();
						} else if (response
								.equalsIgnoreCase("Server connection error")) {
							Utility.dismissCustomProgressDialog();
							buttonSignUp.setClickable(true);
							CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(
									Signin.this, R.style.CustomDialogTheme,
									5,
									getString(R.string.ui_server_error));
							customDialog.show();
						} else {
							/** Server response success **/
							/** Convert the Server Response to JSON Object **/
							object = new JSONObject(response);
							/** Store the values to the object variables **/
							if (object.has("authentication_token")) {
								// Both values come from the nested object. For example,
								// {"authentication_token":{"token":"t","user_id":7}} gives token t
								// and user id 7.
								authenticationToken = object.getJSONObject(
										"authentication_token")
										.getString("token");
								userId = object.getJSONObject(
										"authentication_token").getInt(
										"user_id");
								Utility.dismissCustomProgressDialog();

								/* a different user signed in: clear the previous user's data */
								if (!myEmail.equalsIgnoreCase(PreferenceData.getLoggedInEmailUser(Signin.this))) {
									db.deleteAllthePreviousDataFromDatabase();
									PreferenceData.clearLastSyncTime(Signin.this);
								}
								
								/** Save Authentication Token in Prefs **/
								
								PreferenceData.setAuthenticationToken(
										Signin.this, authenticationToken);
								
								PreferenceData.setUserId(Signin.this, userId);
								
								/** Save UserName and Password in Prefs **/
								PreferenceData.setLoggedInUserEmail(Signin.this,
										myEmail);
								PreferenceData.setLoggedInUserPwd(Signin.this,
										myPassword);
								
								/** Navigate to Settings Page **/
								Intent settings = new Intent(Signin.this,
										SettingsAll.class);
								settings.putExtra("fromWhichClass",
										"signInClass");
								startActivity(settings);
								// Finishing removes the sign-in screen, so pressing back in
								// settings does not return to it.
								finish();
							} else if (object.has("error")) {
								// A reply with an error key is shown as a sign-in error, and the
								// sign-up button is enabled again.
								Utility.dismissCustomProgressDialog();
								buttonSignUp.setClickable(true);
								/**
								 * Error callback to check login details.
								 **/
								CustomConfirmOkDialog customDialog = new CustomConfirmOkDialog(
										Signin.this,
										R.style.CustomDialogTheme,
										0,
										getString(R.string.ui_signin_error));
								customDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Started once the handler exists, so the thread never sends to a null one.
			worker.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
