/*
 * Lets the user send a support request with a subject and a message, then shows a dialog that
 * reports the outcome. A click on the send button checks both fields and the network connection,
 * then calls postMyMail, which posts a JSON body from a worker thread. The worker stores the reply
 * text and status code in shared fields and then signals a Handler. The Handler reads those fields
 * on the UI thread, closes the progress dialog and picks a result dialog. The Handler must be
 * assigned before the worker starts, so that the worker can always reach it.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.http.RestClient;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.Log;
import org.json.JSONObject;

public class HelpMail extends Activity implements OnClickListener {
	private LinearLayout linear;
	private TextView tvMailInfo, tvSublbl, tvMsglbl, mail_title;
	private String expertId;
	private Button back, sendMail;
	InputMethodManager imm;
	EditText subject;
	EditText message;
	private String strSubject, senderMsg;
	/**
	 * Written by the worker thread and read by the Handler after the signal. responseCode starts
	 * at 0, so a request that throws before any reply falls through to the text checks and then to
	 * the generic error.
	 */
	String response = null;
	int responseCode;
	private Handler messageHandler;
	JSONObject resObj = null;
	boolean deact = false;
	boolean finish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpmailview);
		initControls();
	}

	/**
	 * initialize controls in ui.
	 */
	private void initControls() {

		linear = (LinearLayout) findViewById(R.id.linear);
		linear.requestFocus();

		subject = (EditText) findViewById(R.id.subject);
		subject.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		subject.setTypeface(ConstantVariables.tf);
		message = (EditText) findViewById(R.id.mail_body);
		message.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		message.setTypeface(ConstantVariables.tf);
		back = (Button) findViewById(R.id.imageButtonHome);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		sendMail = (Button) findViewById(R.id.btnSendMail);
		sendMail.setOnClickListener(this);
		sendMail.setTypeface(ConstantVariables.tf, Typeface.BOLD);

		mail_title = (TextView) findViewById(R.id.mail_title);

		tvMailInfo = (TextView) findViewById(R.id.tvMailInfo);
		tvMailInfo.setTypeface(ConstantVariables.tf);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * When detected click event , handle it in this method.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonHome:
			finish();
			break;

		case R.id.btnSendMail:
			// Only the length is checked, so a subject or message of spaces alone passes. The
			// subject is checked first, so each click shows at most one toast and moves focus to
			// the first blank field.
			strSubject = subject.getText().toString();
			senderMsg = message.getText().toString();

			if (strSubject.length() == 0) {
				Utility.callToastMessage(getString(R.string.ui_subject_blank_error));
				subject.requestFocus();
			} else if (senderMsg.length() == 0) {
				Utility.callToastMessage(getString(R.string.ui_message_blank_error));
				message.requestFocus();
			} else {
				// The connection is checked before any request is built, so when offline nothing
				// is sent and only a dialog appears.
				boolean connected = InternetConnectionChangeReceiver
						.CheckInternetConnection(HelpMail.this);
				if (connected) {
					postMyMail();
				} else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							HelpMail.this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}
			}
			break;

		}
	}

	private void goHome() {
		Intent intent = new Intent(HelpMail.this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Sends the support request in the background and shows the result.
	 */
	private void postMyMail() {
		try {
			// The progress dialog goes up before the worker starts. Each branch of the Handler
			// closes it again.
			Utility.showCustomProgressDialog(HelpMail.this,getString(R.string.ui_sending));
			Thread thread = new Thread() {
				@Override
				public void run() {
					// The body sent has the form
					// {"support_request":{"subject":…,"body":…},"authentication_token":…}, with
					// the token read from the stored preferences.
					RestClient client = new RestClient(Urls.SUPPORT_REQUEST);
					try {
						JSONObject fullReqObj = new JSONObject();
						JSONObject mailObj = new JSONObject();
						mailObj.put("subject", strSubject);
						mailObj.put("body", senderMsg);
						fullReqObj.put("support_request", mailObj);
						fullReqObj.put("authentication_token",PreferenceData.getAuthenticationToken(HelpMail.this));
						Log.i("URL", Urls.SUPPORT_REQUEST);
						Log.i("Request", "" + mailObj);
						response = client.postDataToServer(fullReqObj);
						responseCode = client.getResponseCode();
						Log.i("Response", "" + response + "" + responseCode);
					} catch (Exception e) {
						e.printStackTrace();
						Utility.dismissCustomProgressDialog();
					}
					// This is outside the try, so the Handler is signalled even when the request
					// threw.
					messageHandler.sendEmptyMessage(0);
				}
			};

			// The Handler is created here, inside a click callback, so handleMessage runs on the
			// main thread. Because it is assigned before thread.start(), the worker never sees a
			// null field.
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);

						// Status codes are tried before the reply text. For example, a 201 fails
						// both code tests, and if the text matches neither known message it ends
						// in the generic error dialog.
						if (responseCode >=400 && responseCode <= 600) {
							String myError = getString(R.string.ui_helpmail_error);
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									HelpMail.this,
									R.style.CustomDialogTheme, 0, myError);
							dialog.show();
							return;

						} else if (responseCode == 200) {

							String mymsg = getString(R.string.ui_helpmail_success);
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									HelpMail.this,
									R.style.CustomDialogTheme, 0, mymsg);
							// The screen closes only when the user dismisses the success dialog,
							// not as soon as the reply arrives.
							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {

									 finish();	
								}
							});
							dialog.show();

						}

						else if (response!=null&&response.equalsIgnoreCase("Connection timeout.Please try after sometime.")){
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									HelpMail.this,
									R.style.CustomDialogTheme, 5, getString(R.string.ui_connection_timeout_error));
							dialog.show();
						}
						else if (response!=null&&response.equalsIgnoreCase("Server connection error")){
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									HelpMail.this,
									R.style.CustomDialogTheme, 5, getString(R.string.ui_server_error));
							dialog.show();
						}
						// Any other reply is a failure too, so the progress dialog never stays up.
						else {
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									HelpMail.this,
									R.style.CustomDialogTheme, 0, getString(R.string.ui_helpmail_error));
							dialog.show();
						}
					} catch (Exception e) 
					{
						Utility.dismissCustomProgressDialog();
						e.printStackTrace();
					} 
				}
			};
			// The worker starts last, after the Handler exists and the progress dialog is showing.
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
