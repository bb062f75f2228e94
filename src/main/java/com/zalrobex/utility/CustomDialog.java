package com.zalrobex.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteTrackMealDAO;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.galrano.zalrobex.android.ConstantVariables;
import com.galrano.zalrobex.android.InternetConnectionChangeReceiver;
import com.galrano.zalrobex.android.Jrnl_Default;
import com.galrano.zalrobex.android.PreferenceData;
import com.galrano.zalrobex.android.R;
import com.galrano.zalrobex.android.SendMail;

import java.io.File;

import org.Log;

/**
 * Two-button confirm dialog. fromWhichActivityCalled picks the action: 8 deletes a meal, 9 deletes
 * an exercise, 20 relabels the buttons and opens SendMail, and 21 only records which button closed
 * the dialog. recordId is the id used in the server URL, and 0 means the entry is handled only
 * locally. autoId selects the local rows.
 */
public class CustomDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button okButton = null, cancelButton = null;
	private TextView infoText = null;
	private TextView confirmBody = null;
	private String errorMessage = null;
	private Activity activity;
	private Handler messageHandler = null;
	private Database db = null;
	protected SqliteTrackMealDAO tmd;
	private String deleteResponse = null;
	private int fromWhichActivityCalled, recordId, autoId;
	/**
	 * Starts true and becomes false only when OK is pressed under code 21.
	 */
	public boolean isCancelClicked = true;

	public CustomDialog(Activity activity, int customdialogtheme,
			String errorMessage, int fromWhichActivityCalled, int recordId,
			int autoId) {
		super(activity, customdialogtheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);
		this.errorMessage = errorMessage;
		this.activity = activity;
		this.fromWhichActivityCalled = fromWhichActivityCalled;
		db = new Database(activity);
		this.recordId = recordId;
		this.autoId = autoId;

		initControls();
	}

	private void initControls() {
		// Reset whenever a dialog is built, before any delete can run.
		Utility.deletedMeal = false;
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		infoText = (TextView) findViewById(R.id.infoText);
		confirmBody = (TextView) findViewById(R.id.confirmBody);

		infoText.setText(R.string.app_name);
		confirmBody.setText(errorMessage);

		// Code 20 swaps the labels: okButton shows the cancel text and cancelButton the accept
		// text. The accept action is therefore handled under cancelButton in onClick.
		if (fromWhichActivityCalled == 20) {
			okButton.setText(activity.getResources().getString(
					R.string.ui_cancel_button));
			cancelButton.setText(activity.getResources().getString(
					R.string.ui_accept_button));
		}

		okButton.setTypeface(ConstantVariables.tf);
		cancelButton.setTypeface(ConstantVariables.tf);
		infoText.setTypeface(ConstantVariables.tf);
		confirmBody.setTypeface(ConstantVariables.tf);
	}

	/**
	 * Handle OK and cancel button clicks and call the appropriate methods.
	 * */
	@Override
	public void onClick(View v) {
		if (v == okButton) {
			switch (fromWhichActivityCalled) {
			// Online goes through the server; offline changes only local data.
			case 8:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(activity))
					deleteMealDataFromDatabase();
				else
					deleteMealFromLocal();
				break;
			case 9:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(activity))
					deleteExerDataFromDatabase();
				else
					deleteExerciseFromLocal();
				break;
			case 21:
				isCancelClicked = false;
				dismiss();
				break;
			}

		}

		if (v == cancelButton) {
			switch (fromWhichActivityCalled) {
			case 20:
				/** Start mailTo activity to send email to Expert **/
				Intent mailtoExpert = new Intent(activity, SendMail.class);
				// Under code 20, autoId is sent as the string extra "expertId".
				mailtoExpert.putExtra("expertId", autoId + "");
				activity.startActivity(mailtoExpert);
				break;
			case 21:
				isCancelClicked = true;
				break;
			}
		}

		/**
		 * Any button click closes the dialog.
		 */
		dismiss();
	}

	/**
	 * Method to delete meal entry from server by calling restful api
	 * */
	public void deleteMealDataFromDatabase() {
		try {
			Utility.showCustomProgressDialog(activity,
					activity.getString(R.string.ui_ml_deleting_ml));

			// Logic to call web services asynchronously for deleting meal.
			Thread th = new Thread() {
				@Override
				public void run() {
					try {
						// A non-zero recordId sends the delete to the server. For example,
						// recordId 42 requests UPDATE_MEAL_ACCESS +
						// "42.json?authentication_token=" + token. The handler below acts on the
						// returned string.
						if (recordId != 0) {
							// Web service url to delete meal.
							RestClient client = new RestClient(Urls.UPDATE_MEAL_ACCESS
									+ recordId
									+ ".json"
									+ "?authentication_token="
									+ PreferenceData
											.getAuthenticationToken(activity));

							deleteResponse = client.deleteFromServer();
							messageHandler.sendEmptyMessage(0);

						} else {
							// Local-only entry. The row, its track-meal rows and its file are
							// removed here, and this branch finishes the activity itself. No
							// message is sent, so the handler is not used.
							db.OpenDatabase();

							// Get path for local files to delete.
							String pathtoDel = db
									.getPathtoDelete(autoId);

							/**
							 * Delete local record of meal from database based
							 * on autoId of record.
							 * */
							db.deleteTempMealDataUsingAutoId(autoId);

							tmd = new SqliteTrackMealDAO(db);
							tmd.delete(autoId);

							if (db != null)
								db.closeDatabase();

							Log.i("Local delete",pathtoDel + "");
							/**
							 * Delete local file 
							 * */
							if (!pathtoDel.equalsIgnoreCase("")) {
								File f = new File(pathtoDel);
								if (f.exists()) {
									f.delete();
								}
							}

							Utility.callToastMessage(activity
									.getString(R.string.ui_meal_deleted_from_database));
							Utility.dismissCustomProgressDialog();
							// FLAG_ACTIVITY_CLEAR_TOP closes the activities above Jrnl_Default
							// when it is already in the task.
							activity.startActivity(new Intent(activity,
									Jrnl_Default.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
							Utility.listRefreshRequired = false;
							activity.finish();
							deleteResponse = "";
						}


					} catch (Exception e) {
						e.printStackTrace();
						Utility.dismissCustomProgressDialog();
					}
				}
			};
			/**
			 * Logic to handle different result of webservice call.
			 * */
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						Utility.dismissCustomProgressDialog();

						// "OK" removes the meal and comment rows stored under recordId and the
						// track-meal rows under autoId.
						if (deleteResponse.equalsIgnoreCase("OK")) {
							db.OpenDatabase();
							db.deleteTempMealData(recordId);
							db.deleteTempCommentsData(recordId);

							/**
							 * Delete local record of meal from database based
							 * on autoId .
							 * */
							tmd = new SqliteTrackMealDAO(db);
							tmd.delete(autoId);

							if (db != null)
								db.closeDatabase();

							activity.startActivity(new Intent(activity,
									Jrnl_Default.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
							Utility.listRefreshRequired = false;
							activity.finish();
						} else if (deleteResponse.equalsIgnoreCase("Not Found")
								|| deleteResponse
										.equalsIgnoreCase("Server connection error")) {
							db.OpenDatabase();
							db.updateMealUserId(-1, autoId);

							if (db != null)
								db.closeDatabase();

							activity.startActivity(new Intent(activity,
									Jrnl_Default.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
							Utility.listRefreshRequired = false;

							activity.finish();
						} else if (deleteResponse
								.equalsIgnoreCase("Connection timeout.Please try after sometime.")) {
							CustomConfirmOkDialog confirmDlg = new CustomConfirmOkDialog(
									activity,
									R.style.CustomDialogTheme,
									5,
									activity.getString(R.string.ui_connection_timeout_error));
							confirmDlg.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Started once the handler above exists, so the thread never sends to a null one.
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteMealFromLocal() {
		try {
			Utility.showCustomProgressDialog(activity,
					activity.getString(R.string.ui_ml_deleting_ml));

			// Delete the meal locally on a background thread.
			Thread th = new Thread() {
				@Override
				public void run() {
					try {
						// Offline with a server id: the server is not contacted, and the row is
						// kept and marked with user id -1.
						if (recordId != 0) {
							db.OpenDatabase();
							db.updateMealUserId(-1, autoId);
							if (db != null)
								db.closeDatabase();

						} else {
							db.OpenDatabase();

							// Get path for local files to delete.
							String pathtoDel = db.getPathtoDelete(autoId);

							/**
							 * Delete local record of meal from database based
							 * on autoId of record.
							 * */
							db.deleteTempMealDataUsingAutoId(autoId);

							tmd = new SqliteTrackMealDAO(db);
							tmd.delete(autoId);

							if (db != null)
								db.closeDatabase();

							Log.i("Local delete",pathtoDel + "");
							/**
							 * Delete local file 
							 * */
							if (!pathtoDel.equalsIgnoreCase("")) {
								File f = new File(pathtoDel);
								if (f.exists()) {
									f.delete();
								}
							}

						}

						// Sent from both branches; the handler then shows the toast and returns to
						// the journal.
						messageHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			/**
			 * Return to the journal once the local delete is done.
			 * */
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);

						Utility.dismissCustomProgressDialog();
						Utility.callToastMessage(activity
								.getString(R.string.ui_meal_deleted_from_database));

						activity.startActivity(new Intent(activity,
								Jrnl_Default.class).setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
						Utility.listRefreshRequired = false;
						activity.finish();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			// Started once the handler above exists, so the thread never sends to a null one.
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method to delete locally saved Exercise data
	 * */
	private void deleteExerciseFromLocal() {
		try {
			Utility.showCustomProgressDialog(activity,
					activity.getString(R.string.ui_exc_deleting_exc));

			// Delete the exercise locally on a background thread.
			Thread th = new Thread() {
				@Override
				public void run() {
					try {
						// Same rule as for meals: entries with a server id are marked with user id
						// -1, and local-only ones are deleted. No file is removed for exercises.
						if (recordId != 0) {
							db.OpenDatabase();
							db.updateExerUserId(-1, autoId);
							if (db != null)
								db.closeDatabase();

						} else {
							db.OpenDatabase();

							/**
							 * Delete local record of exercise from database
							 * based on autoId .
							 * */
							db.deleteTempExerciseDataUsingAutoId(autoId);

							if (db != null)
								db.closeDatabase();

						}
						messageHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			/**
			 * Return to the journal once the local delete is done.
			 * */
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);

						Utility.dismissCustomProgressDialog();

						Utility.callToastMessage(activity
								.getString(R.string.ui_exc_deleted_from_database));
						activity.startActivity(new Intent(activity,
								Jrnl_Default.class).setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
						Utility.listRefreshRequired = false;
						activity.finish();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			// Started once the handler above exists, so the thread never sends to a null one.
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to delete Exercise entry from server
	 * */
	private void deleteExerDataFromDatabase() {
		try {
			Utility.showCustomProgressDialog(activity,
					activity.getString(R.string.ui_exc_deleting_exc));

			// Logic to call web services asynchronously for deleting exercise.
			Thread th1 = new Thread() {
				@Override
				public void run() {
					try {
						// As for meals, a non-zero recordId sends the delete to
						// UPDATE_EXERCISE_ACCESS. A recordId of 0 deletes locally and finishes
						// here without sending a message.
						if (recordId != 0) {
							// Web service call to delete exercise on server.
							RestClient client = new RestClient(
									Urls.UPDATE_EXERCISE_ACCESS
											+ recordId
											+ ".json"
											+ "?authentication_token="
											+ PreferenceData
													.getAuthenticationToken(activity));
							deleteResponse = client.deleteFromServer();
							messageHandler.sendEmptyMessage(0);

						} else {
							db.OpenDatabase();

							/**
							 * Delete local record of exercise from database
							 * based on autoId .
							 * */
							db.deleteTempExerciseDataUsingAutoId(autoId);

							if (db != null)
								db.closeDatabase();

							Utility.dismissCustomProgressDialog();
							Utility.callToastMessage(activity
									.getString(R.string.ui_exc_deleted_from_database));
							activity.startActivity(new Intent(activity,
									Jrnl_Default.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
							Utility.listRefreshRequired = false;
							activity.finish();
							deleteResponse = "";
						}

					} catch (Exception e) {
						e.printStackTrace();
						Utility.dismissCustomProgressDialog();
					}
				}
			};
			/**
			 * Logic to handle different result of webservice call.
			 * */
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						Utility.dismissCustomProgressDialog();

						// "OK" removes the exercise and comment rows stored under recordId. "Not
						// Found" or "Server connection error" keeps the row and marks it with user
						// id -1. A timeout changes nothing.
						if (deleteResponse.equalsIgnoreCase("OK")) {

							// Opened only if not already open.
							if (!db.isDbOpen()) {
								db.OpenDatabase();
							}
							db.deleteTempExercisesData(recordId);
							db.deleteTempCommentsData(recordId);

							if (db != null)
								db.closeDatabase();

							Utility.callToastMessage(activity
									.getString(R.string.ui_exc_deleted_from_database));
							activity.startActivity(new Intent(activity,
									Jrnl_Default.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
							Utility.listRefreshRequired = false;
							activity.finish();
						} else if (deleteResponse.equalsIgnoreCase("Not Found")
								|| deleteResponse
										.equalsIgnoreCase("Server connection error")) {
							db.OpenDatabase();
							db.updateExerUserId(-1, autoId);
							if (db != null)
								db.closeDatabase();

							activity.startActivity(new Intent(activity,
									Jrnl_Default.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
							Utility.listRefreshRequired = false;
							activity.finish();
						} else if (deleteResponse
								.equalsIgnoreCase("Connection timeout.Please try after sometime.")) {
							CustomConfirmOkDialog confirmDlg = new CustomConfirmOkDialog(
									activity,
									R.style.CustomDialogTheme,
									5,
									activity.getString(R.string.ui_connection_timeout_error));
							confirmDlg.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			// Started once the handler above exists, so the thread never sends to a null one.
			th1.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
