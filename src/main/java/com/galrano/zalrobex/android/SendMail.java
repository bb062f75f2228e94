/*
 * Lets the user write a mail to one expert, whose id arrives as the "expertId" extra, and posts it
 * to the server. onCreate decides where the sender address comes from: with no stored
 * authentication token it shows the sender field, otherwise it hides the field and uses the
 * logged-in address. onClick checks the address, subject and body in that order, checks the
 * connection and calls postMyMail. postMyMail sends a POST on a worker thread and passes the raw
 * reply, through the shared response field, to a main-thread handler. The handler shows a timeout
 * or server error, a success toast that closes the screen, or the server's error details.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrobex.http.RestClient;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.Log;
import org.json.JSONObject;

public class SendMail extends Activity implements OnClickListener {

	private LinearLayout linear;
	EditText sender, subject, message;
	private Button back, sendMail;
	private TextView tvMsglbl, tvSublbl;
	private TextView mail_title, tvMailInfo;
	/**
	 * This is written by the worker thread and read by messageHandler after message 0 arrives.
	 */
	String response = null;
	JSONObject resObj = null;
	boolean deact = false;
	boolean finish = false;
	InputMethodManager imm;
	private Bundle expertBundle;
	/**
	 * This is read once in onCreate from the "expertId" extra and used only to build the mail URL
	 * in postMyMail.
	 */
	private String expertId;
	/**
	 * This comes from preferences when a user is logged in, and otherwise from the sender field on
	 * each send.
	 */
	private String strMailAddr;
	private String strSubject, senderMsg;
	private Handler messageHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mailview);

		expertBundle = getIntent().getExtras();
		if (expertBundle != null) {
			expertId = expertBundle.getString("expertId");
		}

		Initcontrols();

		// With no stored token the user must type a sender address. With a token, the field is
		// hidden and the stored email is used, so the isShown check in onClick skips reading the
		// field.
		if (PreferenceData.getAuthenticationToken(this).length() == 0) {
			sender.setVisibility(View.VISIBLE);
		} else {
			sender.setVisibility(View.GONE);
			strMailAddr = PreferenceData.getLoggedInEmailUser(this);
		}
	}

	private void Initcontrols() {
		linear = (LinearLayout) findViewById(R.id.linear);
		linear.requestFocus();
		sender = (EditText) findViewById(R.id.sender);
		sender.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		sender.setTypeface(ConstantVariables.tf);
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
		
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {

		case R.id.imageButtonHome:
			finish();
			break;

		case R.id.btnSendMail:
			imm.hideSoftInputFromWindow(sender.getApplicationWindowToken(), 0);
			// isShown is false while the field is hidden, so a logged-in user's stored address is
			// not overwritten here.
			if (sender.isShown())
				strMailAddr = sender.getText().toString();

			strSubject = subject.getText().toString();
			senderMsg = message.getText().toString();

			// The fields are checked in form order, and the first empty one gets a toast and
			// focus. Nothing is trimmed, so a body of only spaces passes.
			if (strMailAddr.length() == 0) {
				Utility.callToastMessage(getString(R.string.ui_email_blank_error));
				sender.requestFocus();
				return;
			}

			if (strSubject.length() == 0) {
				Utility.callToastMessage(getString(R.string.ui_subject_blank_error));
				subject.requestFocus();
				return;
			}

			if (senderMsg.length() == 0) {
				Utility.callToastMessage(getString(R.string.ui_message_blank_error));
				message.requestFocus();
				return;
			}

			if (InternetConnectionChangeReceiver
					.CheckInternetConnection(SendMail.this)) {
				postMyMail();

			} else {
				CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
						SendMail.this, R.style.CustomDialogTheme,
						3,
						getString(R.string.ui_internetconnection_error));
				dialog.show();
			}
			break;

		default:
			break;

		}
	}

	private void goHome() {
		Intent intent = new Intent(this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void postMyMail() {
		try {
			Utility.showCustomProgressDialog(this,
					getString(R.string.ui_sending));
			Thread worker = new Thread() {
				public void run() {

					RestClient client = new RestClient(
							Urls.GET_EXPERT_LIST + "/" + expertId + "/mail");
					try {
						client.addParam("sender", strMailAddr);
						client.addParam("subject", strSubject);
						client.addParam("body", senderMsg);

						// A failed execute is only printed. The reply is still read below and
						// handled like any other.
						client.execute(RequestMethod.POST);
					} catch (Exception e1) {

						e1.printStackTrace();
					}
					response = client.getResponse();

					Log.i("Response", response);

					// Message 0 is the only message sent, so the handler works out success or
					// failure from the response text alone.
					messageHandler.sendEmptyMessage(0);
				}
			};

			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						String myError;
						Log.i("Response SignUp:", response);

						// The two plain-text replies are matched first, because they are not JSON
						// and would fail the parse below.
						if (response
								.equalsIgnoreCase("Connection timeout.Please try after sometime.")) {
							Utility.dismissCustomProgressDialog();

							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									SendMail.this, R.style.CustomDialogTheme,
									5,
									getString(R.string.ui_connection_timeout_error));
							dialog.show();

						} else if (response
								.equalsIgnoreCase("Server connection error")) {
							Utility.dismissCustomProgressDialog();
							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									SendMail.this, R.style.CustomDialogTheme,
									5,
									getString(R.string.ui_server_error));
							dialog.show();

						} else {
							// A JSON reply is judged by its keys: "success" closes the screen
							// after a toast, and "error" shows the text of its "details" field in
							// a dialog.
							resObj = new JSONObject(response);

							if (resObj.has("success")) {
								Utility.dismissCustomProgressDialog();
								Utility.callToastMessage(getString(R.string.ui_sendmail_success));
								finish();
							} else if (resObj.has("error")) {
												
								JSONObject errDetails = resObj
										.getJSONObject("error");
								myError = getString(R.string.ui_signup_error);
								// If "details" is missing, getString throws and the catch below
								// shows the server error.
								myError = errDetails.getString("details");

								Utility.dismissCustomProgressDialog();
								CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
										SendMail.this,
										R.style.CustomDialogTheme,
										0,
										myError);
								dialog.show();
							}
						}
					} catch (Exception e) {
						// Any failure here, including a response that is not JSON, closes the
						// progress dialog and shows the server error.
						Utility.dismissCustomProgressDialog();
						CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
								SendMail.this, R.style.CustomDialogTheme,
								5,
								getString(R.string.ui_server_error));
						dialog.show();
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
