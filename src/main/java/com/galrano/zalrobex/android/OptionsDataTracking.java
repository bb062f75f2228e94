/*
 * Android screen that lets the user switch one tracked variable on or off and set its daily goal,
 * then uploads the user's full list of active variables and goals. onCreate wires the views,
 * splits the active-id and goal lists passed in the launching intent into two parallel lists, and
 * loads the chosen variable's current state from the local database. On save, the lists are edited
 * by the toggle's tag, which holds the variable's id, and a worker thread sends them. The result
 * comes back through a handler that closes the progress dialog and, on success, through a runnable
 * that shows a toast and closes the screen.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.database.Database;
import com.zalrobex.model.TVariable;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.Log;

public class OptionsDataTracking extends Activity implements View.OnClickListener {
	private Database db;
	private Bundle trackBundle;
	boolean optCal, optWtWch, optCarb;
	ToggleButton tButtonCal;
	private TextView trackOptHdr, trackLblGoal, trackUnit;
	private Button imageButtonHome = null,btnUpdateOptions;
	
	private LinearLayout lltrkVal;
	EditText trackVal;
	InputMethodManager imm;
	/**
	 * Parallel lists where the goal at index i belongs to the id at index i; updateTrackChoice
	 * keeps them aligned by adding, replacing and removing at the same index in both.
	 */
	private List<String> arrChoice, arrGoal;
	private TextView trackrowGoalLbl;
	protected SendDataToServer sendData;
	private Handler messageHandler;
	/**
	 * Id of the variable on this screen, parsed from the "trackId" extra; it selects the record
	 * fetched in getTrackableStatus.
	 */
	private int tvId;
	/**
	 * Created with the activity on the UI thread; the worker thread posts showSuccessMsg to it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edittrackables);
		db = new Database(this);
		sendData = new SendDataToServer(this);
		trackOptHdr = (TextView) findViewById(R.id.trackOptHdr);
		lltrkVal = (LinearLayout) findViewById(R.id.lltrkVal);
		tButtonCal = (ToggleButton) findViewById(R.id.toggleButtonTrk);
		imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
		imageButtonHome.setOnClickListener(this);
		btnUpdateOptions = (Button) findViewById(R.id.btnSavTrackOpt);
		btnUpdateOptions.setOnClickListener(this);

		trackrowGoalLbl = (TextView) findViewById(R.id.tvtrklblgl);
		trackVal = (EditText) findViewById(R.id.trackgoalValue);
		trackLblGoal = (TextView) findViewById(R.id.lbldailygoal);
		trackUnit = (TextView) findViewById(R.id.tvdataUnit);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		trackVal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Text the field held when it last gained focus, restored when the user leaves it
			// without a digit.
			String previousText;
			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				// Gaining focus clears the field so a fresh goal can be typed, and shows the unit
				// beside it.
				if (hasfocus) {
					previousText = ((EditText) v).getText() + "";
					((EditText) v).setText("");
					trackUnit.setVisibility(View.VISIBLE);
					imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				} else {
					// On losing focus, a field left with no digit (blank, or a lone decimal point)
					// gets back the goal it showed before; a zero goal goes back to the "none"
					// text and the unit is hidden.
					if (!((EditText) v).getText().toString().matches(".*[0-9].*")) {
						((EditText) v).setText(previousText);
						if (previousText.equalsIgnoreCase(getString(R.string.string_none)))
							trackUnit.setVisibility(View.GONE);
					} else if (Double.parseDouble(((EditText) v).getText()
							.toString()) == 0) {
						((EditText) v).setText(getString(R.string.string_none));
						trackUnit.setVisibility(View.GONE);
					}
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				}
			}
		});
		// Without extras, tvId stays 0 and neither list is built.
		trackBundle = getIntent().getExtras();
		if (trackBundle != null) {
			tvId = Integer.parseInt(trackBundle.getString("trackId"));
			Log.i("Choice Array", trackBundle.getString("trackActives"));
			// Lists arrive as "[a, b, c]"; strip the brackets and split
			String strChoice = trackBundle.getString("trackActives");
			strChoice = strChoice.substring(1, (strChoice.length() - 1));
			arrChoice = new ArrayList<String>();
			// Example: "[3, 7]" becomes "3, 7" and then ["3", "7"]; "[]" becomes "", and the
			// length check keeps the list empty rather than holding one empty string.
			if(strChoice.trim().length()>0){
				Collections.addAll(arrChoice, strChoice.split(", "));
			}
			Log.i("Choice Array", arrChoice +"");
			String strGoal = trackBundle.getString("trackGoals");
			// Goals come in the same form, e.g. "[1500, 0]" gives ["1500", "0"], paired by
			// position with the ids.
			strGoal = strGoal.substring(1, (strGoal.length() - 1));
			arrGoal = new ArrayList<String>();
			if(strGoal.trim().length()>0){
				Collections.addAll(arrGoal, strGoal.split(", "));
			}
			Log.i("Choice Array", arrGoal +"");			
		}

		// While checked, the goal row is dark and editable; while unchecked, it is greyed and the
		// field cannot take focus or input.
		tButtonCal
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							optCal = true;
							lltrkVal.setEnabled(true);
							trackrowGoalLbl.setTextColor(getResources().getColor(R.color.black));
							trackVal.setTextColor(getResources().getColor(R.color.deepBlue));
							trackUnit.setTextColor(getResources().getColor(R.color.deepBlue));
							trackVal.setFocusable(true);
							trackVal.setFocusableInTouchMode(true);
							trackVal.setEnabled(true);
							trackVal.setSelection(trackVal.getText().toString().length());

						} else {
							optCal = false;
							lltrkVal.setEnabled(false);
							trackrowGoalLbl.setTextColor(getResources().getColor(R.color.grey_text));
							trackVal.setFocusable(false);
							trackVal.setEnabled(false);
							trackVal.setTextColor(getResources().getColor(R.color.grey_text));
							trackUnit.setTextColor(getResources().getColor(R.color.grey_text));
						}
					}

				});
		// Runs after the toggle listener is attached, so a setChecked call there that changes the
		// state also runs that listener.
		getTrackableStatus();
	}

	/**
	 * Fills the row from the first record the DAO returns for the current user and tvId; with no
	 * record, the toggle is off and the row disabled. Any exception, including iterating a null
	 * collection after a failed fetch, is printed and leaves the rest of the screen unfilled.
	 */
	private void getTrackableStatus() {
		try {
			SqliteTrackVarDAO tvDao = new SqliteTrackVarDAO(db);
			Collection<TVariable> tvarCollection = null;
			try {
				tvarCollection = tvDao.fetchOneTrackVarData(PreferenceData.getUserId(this), tvId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Iterator<TVariable> tvIterator = tvarCollection.iterator();
			TVariable tvCurrent=null;
			if(tvIterator.hasNext()){
				 tvCurrent = tvIterator.next();
			}

			if (tvCurrent != null) {
				trackLblGoal.setText(tvCurrent.getTitle());
				trackUnit.setText(" " + tvCurrent.getUnit());
				trackrowGoalLbl.setText(getString(R.string.ui_daily_goal));
				String strGoal;
				// A goal that is blank, the literal "null", or not above zero (e.g. "0" or "-5")
				// is shown as the "none" text with the unit hidden.
				if(tvCurrent.getGoal().trim().length()==0 || tvCurrent.getGoal().equalsIgnoreCase("null") ||!(Double.parseDouble(tvCurrent.getGoal())>0)){
					strGoal = getString(R.string.string_none);
					trackUnit.setVisibility(View.GONE);
				} else{
					try {
						// A positive goal is truncated to a whole number, e.g. "1500.7" shows as
						// "1500".
						strGoal = (int) Double.parseDouble(tvCurrent.getGoal())	+ "";
					} catch (Exception e) {
						strGoal = tvCurrent.getGoal();
					}
				} 
				trackVal.setText(strGoal);
				if (tvCurrent.isActive()) {
					tButtonCal.setChecked(true);
					trackrowGoalLbl.setTextColor(getResources().getColor(R.color.black));
					trackVal.setTextColor(getResources().getColor(R.color.deepBlue));
					trackUnit.setTextColor(getResources().getColor(R.color.deepBlue));
				} else {
					tButtonCal.setChecked(false);
					trackrowGoalLbl.setTextColor(getResources().getColor(R.color.grey_text));
					trackVal.setTextColor(getResources().getColor(R.color.grey_text));
					trackUnit.setTextColor(getResources().getColor(R.color.grey_text));
					trackVal.setFocusable(false);
					trackVal.setEnabled(false);
				}
				// The tag holds the variable's id; updateTrackChoice uses its string form as the
				// key into arrChoice.
				tButtonCal.setTag(tvCurrent.getId());
				lltrkVal.setEnabled(true);
			} else {
				tButtonCal.setChecked(false);
				lltrkVal.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.imageButtonHome:
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				imm.hideSoftInputFromWindow(trackVal.getWindowToken(), 0);
				finish();
				break;
			case R.id.btnSavTrackOpt:
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				imm.hideSoftInputFromWindow(trackVal.getWindowToken(), 0);
				// Tapping save does not take the focus from the goal field, which focusing
				// cleared, so the field is left here as losing focus would leave it.
				if (trackVal.hasFocus())
					trackVal.getOnFocusChangeListener().onFocusChange(trackVal, false);
				updateTrackChoice();
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Applies the toggle and goal to the parallel lists, then uploads them off the UI thread when
	 * a connection is reported; without one, the lists stay as they were and an error dialog is
	 * shown.
	 */
	private void updateTrackChoice() {
		// Message 1 signals a failed upload; every message closes the progress dialog. Made
		// before the worker thread starts, so the thread never sends to a null handler.
		messageHandler = new Handler() {

			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					Utility.dismissCustomProgressDialog();
					if (msg.what == 1) {
						CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
								OptionsDataTracking.this,
								R.style.CustomDialogTheme, 5,
								getString(R.string.ui_connection_timeout_error));
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};	
		try {
			if(InternetConnectionChangeReceiver.CheckInternetConnection(this)){
				String goalSet;
				// The "none" text is sent as goal "0"; any other text is sent trimmed, e.g.
				// "1500".
				if(trackVal.getText().toString().equalsIgnoreCase(getString(R.string.string_none))){
					goalSet = "0";
				} else {
					goalSet=trackVal.getText().toString().trim();
				}
				if(tButtonCal.isChecked()){
						// A newly checked id is appended with its goal; an id already present
						// keeps its position and gets the new goal, e.g. with arrChoice ["3", "7"]
						// and tag 7 the goal at index 1 is replaced.
						if(!arrChoice.contains(tButtonCal.getTag().toString())){
							arrChoice.add(tButtonCal.getTag().toString());
							arrGoal.add(goalSet);
						} else {
							int idx = arrChoice.indexOf(tButtonCal.getTag().toString());
							arrGoal.remove(idx);
							arrGoal.add(idx, goalSet);
						}
				} else {
					// Unchecking removes the id and the goal at its index; an id not in the list
					// (-1) changes nothing.
					int idx = arrChoice.indexOf(tButtonCal.getTag().toString());
					if(idx !=-1){
						arrChoice.remove(tButtonCal.getTag().toString());
						arrGoal.remove(idx);
					}
				}
			try {
				// Shown before the thread starts, and closed by messageHandler when the worker
				// reports back.
				Utility.showCustomProgressDialog(this, getString(R.string.ui_updating));
				Thread thread = new Thread() {
					public void run() {
						try {
							Looper.prepare();
							String status = sendData.sendTrackChoiceToServer(arrChoice,
									arrGoal);
							// A status of "ok" in any letter case counts as success; anything
							// else, null included, sends message 1 and shows the timeout dialog.
							if (status != null
									&& status.equalsIgnoreCase("ok")) {
								handler.post(showSuccessMsg);
							} else {
								messageHandler.sendEmptyMessage(1);
							}
							// Sent after either outcome, so after a success this is what closes
							// the progress dialog; after a failure, message 1 has already closed
							// it.
							messageHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
					this, R.style.CustomDialogTheme, 3,
					getString(R.string.ui_internetconnection_error));
			dialog.show();
		}
		} catch (Exception e) {
			// An exception in the steps above closes the progress dialog if one was shown.
			Utility.dismissCustomProgressDialog();
			e.printStackTrace();
		}
	}
	/**
	 * Posted to handler from the worker thread, so it runs on the UI thread. It shows the success
	 * toast and closes the screen.
	 */
	private Runnable showSuccessMsg = new Runnable() {
		public void run() {
			try {
				OptionsDataTracking.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								OptionsDataTracking.this,
								getString(R.string.track_success),
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
