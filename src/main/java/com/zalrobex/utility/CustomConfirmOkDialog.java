/*
 * Shows a one-button message dialog whose title is the app name and whose body is the caller's
 * message, all in the shared typeface ConstantVariables.tf. The integer error code passed in
 * decides two things: whether the body is left-aligned, and what pressing OK does to the owning
 * activity before the dialog closes.
 */
package com.zalrobex.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrano.zalrobex.android.ConstantVariables;
import com.galrano.zalrobex.android.InternetConnectionChangeReceiver;
import com.galrano.zalrobex.android.R;
import com.galrano.zalrobex.android.Signin;

public class CustomConfirmOkDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button okButton = null;
	private TextView infoText = null;
	private TextView confirmBody = null;
	private int error = 0;
	private String errorMessage = null;
	private Activity activity;

	public CustomConfirmOkDialog(Activity activity, int customdialogtheme,
			int error, String errorMessage) {
		super(activity, customdialogtheme);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content is set; initControls then needs the inflated layout to find its
		// views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_ok);
		this.error = error;
		this.activity = activity;
		this.errorMessage = errorMessage;

		initControls();
	}

	private void initControls() {
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);

		infoText = (TextView) findViewById(R.id.infoText);
		confirmBody = (TextView) findViewById(R.id.confirmBody);

		// Codes 12 to 17 and 22 left-align the body; any other code keeps the layout's gravity.
		switch (error) {
		case 12:
		case 15:
		case 17:
		case 16:
		case 13:
		case 14:
		case 22:
			confirmBody.setGravity(Gravity.LEFT);
			break;
		}
		infoText.setText(R.string.app_name);
		confirmBody.setText(errorMessage);
		okButton.setTypeface(ConstantVariables.tf);
		infoText.setTypeface(ConstantVariables.tf);
		confirmBody.setTypeface(ConstantVariables.tf);
	}

	/**
	 * Handle the OK button click according to the error code.
	 * */
	@Override
	public void onClick(View v) {
		switch (error) {
		// Code 4 opens Signin and finishes the caller; code 2 only finishes it.
		case 4:
			activity.startActivity(new Intent(activity, Signin.class));
			activity.finish();
			break;
		case 2:
			activity.finish();
			break;
		// Online, finishes the activity and opens Signin. Offline, the activity stays and shows a
		// code-3 dialog, which has no case here and so only closes.
		case 19:
			if (InternetConnectionChangeReceiver
					.CheckInternetConnection(activity)) {
				activity.finish();
				try {
					activity.startActivity(new Intent(activity, Signin.class));

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				CustomConfirmOkDialog confirmDlg = new CustomConfirmOkDialog(
						activity, R.style.CustomDialogTheme, 3,
						activity.getString(R.string.ui_internetconnection_error));
				confirmDlg.show();
			}
			break;

		}

		// Runs for every code, so a code with no case, such as 3 or 5, simply closes the dialog.
		dismiss();
	}

}
