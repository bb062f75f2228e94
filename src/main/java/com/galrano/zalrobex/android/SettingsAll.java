/*
 * Runs the settings screen: it shows the signed-in user and sync status, lists tracked variables
 * with their daily goals, and links or unlinks the "facebook", "fitbit" and "runkeeper" accounts
 * through an in-app browser. onCreate wires the views once, and onResume refreshes the sync
 * indicator, the tracking rows and the account rows from stored preferences and the local
 * database. Network work runs on plain threads that store the reply in the shared response fields
 * and then post an empty message to a Handler, which updates the UI on the main thread. Several
 * views are static, so the static or public refresh methods can update the screen from outside the
 * activity.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.model.TVariable;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.CustomDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.InAppBrowser;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.Log;
import org.MDService;
import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsAll extends Activity implements View.OnClickListener {

	/**
	 * Filled by getTrackableStatus from the local database for the current user id, then walked to
	 * build one row per variable.
	 */
	private Collection<TVariable> tvarCollection;
	/**
	 * Ids of the active variables only, in row order; arrGoal holds the goal of the same variable
	 * at the same index, so the two lists stay parallel.
	 */
	List<String> arrChoice;
	List<String> arrGoal;

	private Button imageButtonHome = null;
	private Button btnHelp = null;
	/**
	 * Static so setSyncingGUI and setTextViewSyncText can reach these views without an instance;
	 * they point at the views of the last activity that ran initcontrols.
	 */
	static Button buttonSyncNow = null;
	static Button buttonSignOut = null;
	public static TextView textViewLoggedInUser = null;
	public static TextView textViewLastSyncTime = null;
	public static TextView textViewSyncText = null;
	public static ImageView imageViewSuccessfulSync = null;
	public static ProgressBar progressBarSync;
	protected RestClient client;
	private Database db;
	private LayoutInflater inflater;

	boolean optCarb;
	boolean optCal;
	boolean optWtWch;
	private TextView btnFitBitConnect, btnRkConnect, tvSocialAddr, tvfitbitAddr,
			tvRkAddr;
	public LinearLayout llCalOpt;
	private TextView buttonFBSignIn;
	ImageButton btnFitBitDisconnect;
	ImageButton btnRkDisconnect, buttonFBSignOut;
	Button btnRetrieveAct;
	protected SendDataToServer sendData;
	private Handler msgHandlerLogOut;
	/**
	 * Shared between the worker threads and their handlers: a thread writes response and
	 * responseCode before sending its message, and the handler reads them afterwards.
	 */
	private String response = null;
	private Bundle signInBundle;
	int responseCode;
	private Handler msgHandlerRet = null;
	private InAppBrowser inAppBrowser;
	private static TextView tvGoalSecHdr;
	public static LinearLayout ll;

	/**
	 * Builds the database and sender helpers before initcontrols, because initcontrols may start a
	 * sync through sendData at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_new);

		db = new Database(this);
		sendData = new SendDataToServer(this);
		initcontrols();
	}

	/**
	 * The refresh order is the syncing indicator, then the tracking rows, then the sync caption,
	 * then the account rows; each reads current preferences, so changes made on other screens show
	 * on return.
	 */
	@Override
	protected void onResume() {
		setSyncingGUI();
		getTrackableStatus(this);
		setTextViewSyncText(this);
		setSportStatus(this);
		super.onResume();
	}

	/**
	 * For each linked account the address label shows the stored email, or "Connected" when the
	 * email is blank or the literal text "null"; unlinked accounts show only their connect
	 * control. For example, an email of "  " trims to length 0 and shows "Connected".
	 */
	public void setSportStatus(final Activity ac) {
		if (PreferenceData.getFBConnectState(ac)) {
			tvSocialAddr.setVisibility(View.VISIBLE);
			if (PreferenceData.getFBEmail(this).equalsIgnoreCase("null")) {
				tvSocialAddr.setText("Connected");
			} else {
				if (PreferenceData.getFBEmail(this).trim().length() > 0)
					tvSocialAddr.setText(PreferenceData.getFBEmail(ac));
				else
					tvSocialAddr.setText("Connected");
			}
			buttonFBSignIn.setVisibility(View.GONE);
			buttonFBSignOut.setVisibility(View.VISIBLE);
		} else {
			tvSocialAddr.setVisibility(View.GONE);
			buttonFBSignOut.setVisibility(View.GONE);
			buttonFBSignIn.setVisibility(View.VISIBLE);
		}
		// FOR FITBIT
		boolean showRetrieve = false;
		if (PreferenceData.getFitBitStatus(ac)) {
			tvfitbitAddr.setVisibility(View.VISIBLE);
			if (PreferenceData.getFTEmail(this).equalsIgnoreCase("null"))
				tvfitbitAddr.setText("Connected");

			else {
				if (PreferenceData.getFTEmail(this).trim().length() > 0)
					tvfitbitAddr.setText(PreferenceData.getFTEmail(ac));
				else
					tvfitbitAddr.setText("Connected");
			}
			btnFitBitConnect.setVisibility(View.GONE);
			btnFitBitDisconnect.setVisibility(View.VISIBLE);
			showRetrieve = true;
		} else {
			tvfitbitAddr.setVisibility(View.GONE);
			btnFitBitDisconnect.setVisibility(View.GONE);
			btnFitBitConnect.setVisibility(View.VISIBLE);
		}
		// FOR RUNKEEPER
		if (PreferenceData.getRunkeeperStatus(ac)) {
			tvRkAddr.setVisibility(View.VISIBLE);
			if (PreferenceData.getRKEmail(this).equalsIgnoreCase("null"))
				tvRkAddr.setText("Connected");
			else {
				if (PreferenceData.getRKEmail(this).trim().length() > 0)
					tvRkAddr.setText(PreferenceData.getRKEmail(ac));
				else
					tvRkAddr.setText("Connected");
			}
			btnRkConnect.setVisibility(View.GONE);
			btnRkDisconnect.setVisibility(View.VISIBLE);
			showRetrieve = true;
		} else {
			tvRkAddr.setVisibility(View.GONE);
			btnRkDisconnect.setVisibility(View.GONE);
			btnRkConnect.setVisibility(View.VISIBLE);
		}
		if (showRetrieve) {
			btnRetrieveAct.setVisibility(View.VISIBLE);
			btnRetrieveAct.refreshDrawableState();
		} else {
			btnRetrieveAct.setVisibility(View.GONE);
			btnRetrieveAct.refreshDrawableState();
		}
	}

	/**
	 * Looks up every view and sets this activity as click listener; textViewLastSyncTime must be
	 * found before setSyncDrawable, which writes into it.
	 */
	private void initcontrols() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageButtonHome = (Button) findViewById(R.id.imageButtonHome);
		imageButtonHome.setOnClickListener(this);
		btnHelp = (Button) findViewById(R.id.btnhelpme);
		btnHelp.setOnClickListener(this);

		buttonSignOut = (Button) findViewById(R.id.buttonSignOut);
		buttonSignOut.setOnClickListener(this);

		buttonSyncNow = (Button) findViewById(R.id.buttonSyncNow);
		buttonSyncNow.setOnClickListener(this);

		textViewLoggedInUser = (TextView) findViewById(R.id.textViewLoggedInUser);
		textViewLastSyncTime = (TextView) findViewById(R.id.textViewLastSyncTime);
		// FB
		tvSocialAddr = (TextView) findViewById(R.id.tvSocialAddr);
		// fitbit
		tvfitbitAddr = (TextView) findViewById(R.id.tvfitbitAddr);
		// RK
		tvRkAddr = (TextView) findViewById(R.id.tvRkAddr);

		imageViewSuccessfulSync = (ImageView) findViewById(R.id.imageViewSuccessfulSync);
		progressBarSync = (ProgressBar) findViewById(R.id.progressBarSync);

		tvGoalSecHdr = (TextView) findViewById(R.id.hdrGoaltracking);
		ll = (LinearLayout) findViewById(R.id.llAvailTrks);

		setSyncDrawable();

		setLoggedInUserEmail(PreferenceData.getLoggedInEmailUser(this));
		textViewSyncText = (TextView) findViewById(R.id.textViewSyncText);
		// FB login
		buttonFBSignIn = (TextView) findViewById(R.id.btnfbconnect);
		buttonFBSignIn.setOnClickListener(this);
		// FB logout
		buttonFBSignOut = (ImageButton) findViewById(R.id.btnfbdisconnect);
		buttonFBSignOut.setOnClickListener(this);

		// fitbit connect
		btnFitBitConnect = (TextView) findViewById(R.id.btnfitbitcnct);
		btnFitBitConnect.setOnClickListener(this);

		// fitbit disconnect
		btnFitBitDisconnect = (ImageButton) findViewById(R.id.btnfitbitdisconnect);
		btnFitBitDisconnect.setOnClickListener(this);

		// runkeeper connect
		btnRkConnect = (TextView) findViewById(R.id.btnrkconnect);
		btnRkConnect.setOnClickListener(this);

		// runkeeper disconnect
		btnRkDisconnect = (ImageButton) findViewById(R.id.btnrkdisconnect);
		btnRkDisconnect.setOnClickListener(this);

		btnRetrieveAct = (Button) findViewById(R.id.btnRetrieveAct);
		btnRetrieveAct.setOnClickListener(this);
		// The cookie sync manager is created here, before any in-app browser or cookie removal
		// used later on this screen.
		CookieSyncManager.createInstance(this);
		signInBundle = getIntent().getExtras();
		// Coming straight from sign-in, the manual flag is raised before the sync starts, so
		// setTextViewSyncText replaces the caption with the sync note instead of the last-sync
		// time.
		if (signInBundle != null
				&& signInBundle.getString("fromWhichClass").equalsIgnoreCase(
						"signInClass")) {
			SendDataToServer.manualLogInFlag = true;
			callSynchronization();
			setTextViewSyncText(this);
		}
	}

	/**
	 * Does nothing until a last sync time has been stored. The success or error icon is set only
	 * while no sync is running, so a running sync keeps its cleared icon and spinner.
	 */
	private void setSyncDrawable() {
		if (PreferenceData.getLastSyncTime(this).length() != 0) {
			if (Home.isFlagSyncStart() == false) {
				if (PreferenceData.getPrefLastSyncSuccess(this)) {
					imageViewSuccessfulSync
							.setImageResource(R.drawable.right_sign);
				} else {
					imageViewSuccessfulSync
							.setImageResource(R.drawable.error);
				}
			}
			// Turns the stored GMT time into the display format; if parsing fails the label keeps
			// its previous text.
			try {
				textViewLastSyncTime.setText(DateConverter.convert(
						PreferenceData.getLastSyncTime(this),
						ConstantVariables.DATE_IN_GMT_FORMAT,
						ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both branches start with the same label. After a successful sync the time line is always
	 * appended, even when empty; after a failure it is appended only when a time is shown. The
	 * manual login flag then overrides the whole caption.
	 */
	public void setTextViewSyncText(Activity act) {
		if (textViewSyncText != null) {
			if (PreferenceData.getPrefLastSyncSuccess(act)) {
				textViewSyncText.setText(act.getString(R.string.ui_lbl_syncdatanew));
				textViewSyncText.append("\n"
						+ SettingsAll.textViewLastSyncTime.getText());
			} else {
				textViewSyncText.setText(act.getString(R.string.ui_lbl_syncdatanew));
				if (SettingsAll.textViewLastSyncTime.getText().toString().length() > 0)
					textViewSyncText.append("\n"
							+ SettingsAll.textViewLastSyncTime.getText());
			}
			if (SendDataToServer.manualLogInFlag)
				textViewSyncText.setText(act.getString(R.string.ui_sync_note));
			textViewSyncText.invalidate();
		}
	}

	private void setLoggedInUserEmail(String message) {
		try {
			textViewLoggedInUser.setText(message);
			textViewLoggedInUser.refreshDrawableState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the goal tracking list from scratch on every call, so removeAllViews must run
	 * before rows are added; an empty collection leaves the list and header as they were.
	 */
	public void getTrackableStatus(final Activity ac) {
		try {
			if (db == null)
				db = new Database(ac);

			SqliteTrackVarDAO tvDao = new SqliteTrackVarDAO(db);
			try {
				tvarCollection = tvDao.fetchAllTrackVar(PreferenceData
						.getUserId(ac));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (tvarCollection.size() > 0) {
				tvGoalSecHdr.setVisibility(View.VISIBLE);
				arrChoice = new ArrayList<String>();
				arrGoal = new ArrayList<String>();

				ll.removeAllViews();

				TextView[] tvTrackNm = new TextView[tvarCollection.size()];
				TextView[] tvTrackVal = new TextView[tvarCollection.size()];
				int cnt = 0;
				for (TVariable tvCurrent : tvarCollection) {
					llCalOpt = (LinearLayout) inflater.inflate(
							R.layout.goaltrackrow, null);
					llCalOpt.setOnClickListener(this);
					tvTrackNm[cnt] = (TextView) llCalOpt
							.findViewById(R.id.tvGoalTitle);
					tvTrackVal[cnt] = (TextView) llCalOpt
							.findViewById(R.id.tvGoalDesc);
					tvTrackNm[cnt].setText(tvCurrent.getTitle());

					// An active variable with a blank, "null" or zero goal is shown as having no
					// goal and its goal is reset to "0". Otherwise the goal is cut to an int, so
					// "12.7" with unit "kg" becomes "12 kg/" followed by the day string.
					if (tvCurrent.isActive()) {
						if ((tvCurrent.getGoal().trim().length() == 0)
								|| tvCurrent.getGoal().equalsIgnoreCase("null")
								|| (int) Double.parseDouble(tvCurrent.getGoal()) == 0) {
							tvCurrent.setGoal("0");
							tvTrackVal[cnt].setText(ac.getResources()
									.getString(R.string.string_nogoal));
						} else {
							tvTrackVal[cnt]
									.setText((int) Double.parseDouble(tvCurrent
											.getGoal())
											+ " "
											+ tvCurrent.getUnit()
											+ "/"
											+ getString(R.string.string_day));
						}
						// Only active variables go into the choice and goal lists, and a goal that
						// is only spaces is stored as one space.
						arrChoice.add(tvCurrent.getId() + "");
						if (tvCurrent.getGoal().trim().length() > 0)
							arrGoal.add(tvCurrent.getGoal());
						else
							arrGoal.add(" ");
					} else {
						tvTrackVal[cnt].setText(ac.getResources().getString(
								R.string.string_off));
					}
					// The tag carries the variable id that onClick passes on as "trackId".
					llCalOpt.setTag(tvCurrent.getId());
					// separator line between rows
					View v = new View(this);
					v.setBackgroundColor(getResources().getColor(
							R.color.black));
					// A separator goes in only once the list already has a child, so n rows get
					// n-1 one-pixel lines between them.
					if (ll.getChildCount() > 0)
						ll.addView(v, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, 1));
					ll.addView(llCalOpt);
					cnt++;
				}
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
				goHome();
				break;
			// Tracking rows reach this case through their view id. The id lists are sent as their
			// toString form, so ids 3 and 7 travel as "[3, 7]" with the goals in matching order.
			case R.id.goaltrackrow:
				Intent setTrackables = new Intent(this,
						OptionsDataTracking.class);
				setTrackables.putExtra("trackId", v.getTag() + "");
				setTrackables.putExtra("trackActives", arrChoice + "");
				setTrackables.putExtra("trackGoals", arrGoal + "");
				startActivity(setTrackables);
				break;

			case R.id.btnfitbitcnct:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(SettingsAll.this)) {
					sportsLogin(this, "fitbit");
				}

				else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}
				break;

			case R.id.btnfitbitdisconnect:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(SettingsAll.this)) {
					sportsLogout(this, "fitbit");
				} else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}

				break;

			case R.id.btnrkconnect:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(SettingsAll.this)) {
					sportsLogin(this, "runkeeper");
				} else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}
				break;

			case R.id.btnrkdisconnect:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(SettingsAll.this)) {
					sportsLogout(this, "runkeeper");
				} else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}
				break;

			// Sign-out only starts when the confirmation dialog is dismissed without its cancel
			// flag set.
			case R.id.buttonSignOut:
				final CustomDialog signOutDialog = new CustomDialog(
						SettingsAll.this, R.style.CustomDialogTheme,
						getString(R.string.ui_logout_confirmation), 21, 0, 0);
				signOutDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

								if (signOutDialog.isCancelClicked != true) {
									Log.i("Dismiss called", "OK");
									callSignOut();

								} else {
									Log.i("Dismiss called", "CANCEL");
								}
							}
						});
				signOutDialog.show();
				break;

			case R.id.buttonSyncNow:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(SettingsAll.this)) {
					callSynchronization();
				} else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}
				break;

			case R.id.btnhelpme:
				startActivity(new Intent(SettingsAll.this, HelpMail.class));
				break;
			case R.id.btnfbconnect:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(SettingsAll.this)) {
					sportsLogin(this, "facebook");
				} else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}
				break;
			// When the stored "facebook" login state is set, unlinking acts as a full sign-out by
			// clicking the sign-out button, which brings up the same confirmation dialog.
			case R.id.btnfbdisconnect:
				if (PreferenceData.getFBLoginState(this)) {
					buttonSignOut.performClick();
				} else {
					if (InternetConnectionChangeReceiver
							.CheckInternetConnection(SettingsAll.this)) {
						sportsLogout(this, "facebook");
					} else {
						CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
								this, R.style.CustomDialogTheme, 3,
								getString(R.string.ui_internetconnection_error));
						dialog.show();
					}
				}

				break;
			case R.id.btnRetrieveAct:
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(SettingsAll.this)) {
					retrieveActivity();
				} else {
					CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
							this, R.style.CustomDialogTheme, 3,
							getString(R.string.ui_internetconnection_error));
					dialog.show();
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CLEAR_TOP brings the existing Home activity forward and drops the activities above it
	 * instead of stacking a new one.
	 */
	private void goHome() {
		Intent intent = new Intent(this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, by going home; repeated key events fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			goHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches external exercise records changed after the latest stored exercise update, or after
	 * a date six months back when none is stored, saves each one through sendData and shows a
	 * count per linked service.
	 */
	private void retrieveActivity() {
		try {
			SqliteExerciseDAO exerciseDAO = new SqliteExerciseDAO(db);
			String modifiedAfterDate = exerciseDAO.getlastExerciseUpdateDate();
			if (modifiedAfterDate.trim().length() == 0) {
				modifiedAfterDate = Utility
						.getDateBeforeSixMonth(ConstantVariables.DATE_IN_GMT_FORMAT);
			}

			Utility.showCustomProgressDialog(this,
					getString(R.string.ui_retrieving));
			final RestClient retClient = new RestClient(Urls.GET_EXERCISE_EXT
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(SettingsAll.this)
					+ "&modified_after_date=" + modifiedAfterDate + "&sync=true");

			Thread worker = new Thread() {
				public void run() {
					try {
						retClient.execute(RequestMethod.GET);
					} catch (Exception e) {
						e.printStackTrace();
					}
					response = retClient.getResponse();
					responseCode = retClient.getResponseCode();
					msgHandlerRet.sendEmptyMessage(0);
				}
			};

			// The Handler is created on the thread that calls retrieveActivity, which is the UI
			// thread from onClick, so handleMessage can show dialogs directly.
			msgHandlerRet = new Handler() {
				private JSONArray arrExcObject;

				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						// A 403 reply shows the server's "error" text as a toast, then goes on
						// through the checks below.
						if (responseCode == 403) {
							JSONObject obj = new JSONObject(response);
							final String myError = obj.getString("error");
							SettingsAll.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(SettingsAll.this,
											myError, Toast.LENGTH_LONG)
											.show();
								}
							});
						}
						// The reply text is matched against two fixed messages before any JSON
						// parsing; anything else must be a JSON array whose items each hold an
						// "exercise" object, or the catch below closes the progress dialog.
						if (response
								.equalsIgnoreCase("Connection timeout.Please try after sometime.")) {
							Utility.dismissCustomProgressDialog();

							CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
									SettingsAll.this,
									R.style.CustomDialogTheme,
									5,
									getString(R.string.ui_connection_timeout_error));
							dialog.show();
						} else {
							if (response
									.equalsIgnoreCase("Server connection error")) {
								Utility.dismissCustomProgressDialog();
								CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
										SettingsAll.this,
										R.style.CustomDialogTheme, 5,
										getString(R.string.ui_server_error));
								dialog.show();
							} else {
								arrExcObject = new JSONArray(response);
								String msgToDisplay = "";
								int fitbitCnt = 0;
								int runkeeperCnt = 0;
								SqliteCommentDAO commentDAO = new SqliteCommentDAO(
										db);
								// Every record is stored whatever its source; the counters only
								// tally records whose "external_system_name" is "fitbit" or
								// "runkeeper", ignoring case.
								for (int i = 0; i < arrExcObject.length(); i++) {
									JSONObject obj = arrExcObject
											.getJSONObject(i);
									JSONObject exerObject = obj
											.getJSONObject("exercise");
									sendData.storeExerciseObject(exerciseDAO,
											commentDAO, exerObject);
									String exerType = exerObject
											.getString("external_system_name");
									if (exerType.equalsIgnoreCase("fitbit"))
										fitbitCnt++;
									else if (exerType
											.equalsIgnoreCase("runkeeper"))
										runkeeperCnt++;
								}
								// Only linked services are reported: with both linked and 2 and 3
								// records the message is "2 " plus the fitbit text, a newline,
								// then "3 " plus the runkeeper text. With neither linked the
								// dialog shows an empty message.
								if (PreferenceData.getFitBitStatus(SettingsAll.this))
									msgToDisplay = fitbitCnt
											+ " "
											+ getString(R.string.msg_ft_retrieved);
								if (PreferenceData.getRunkeeperStatus(SettingsAll.this)) {
									if (msgToDisplay.length() > 0)
										msgToDisplay = msgToDisplay + "\n";

									msgToDisplay = msgToDisplay + runkeeperCnt
											+ " "
											+ getString(R.string.msg_rk_retrieved);
								}
								Utility.dismissCustomProgressDialog();
								CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
										SettingsAll.this,
										R.style.CustomDialogTheme, 0,
										msgToDisplay);
								dialog.show();

							}
						}

					} catch (Exception e) {
						Utility.dismissCustomProgressDialog();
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

	/**
	 * The handler is built first because both the worker thread and the offline branch below send
	 * to it right away.
	 */
	private void callSignOut() {

		msgHandlerLogOut = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);

					Utility.dismissCustomProgressDialog();
					// An "OK" reply clears cookies, the stored token, the notification with the
					// service's id and all tracking variable rows, then shows the success dialog
					// of type 4.
					if (response.equalsIgnoreCase("OK")) {
						CookieManager.getInstance().removeAllCookie();

						PreferenceData.clearAutheticatinToken(SettingsAll.this);
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(MDService.NOTIFY_ID);
						db.deleteAllTrackVarData();
						CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(
								SettingsAll.this, R.style.CustomDialogTheme, 4,
								getString(R.string.ui_success_signout));
						dialog.show();

					} else if (response
							.equalsIgnoreCase("Connection timeout.Please try after sometime.")) {
						CustomConfirmOkDialog connectionTimeout = new CustomConfirmOkDialog(
								SettingsAll.this,
								R.style.CustomDialogTheme,
								5,
								getString(R.string.ui_connection_timeout_error));
						connectionTimeout.show();
					} else if (response
							.equalsIgnoreCase("Server connection error")
							|| client.getResponseCode() != 200) {
						CustomConfirmOkDialog serverError = new CustomConfirmOkDialog(
								SettingsAll.this,
								R.style.CustomDialogTheme, 5,
								getString(R.string.ui_server_error));
						serverError.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {

			Utility.showCustomProgressDialog(SettingsAll.this,
					getString(R.string.ui_delete_user_session));
			new Thread() {
				public void run() {
					try {
						// The session URL ends with the authentication token and ".json", and the
						// reply of deleteFromServer becomes the shared response.
						client = new RestClient(Urls.GET_LOGIN_SESSION + "/"
								+ PreferenceData
										.getAuthenticationToken(SettingsAll.this)
								+ ".json");
						response = client.deleteFromServer();
						msgHandlerLogOut.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						// The handler is still notified after an exception so the progress dialog
						// gets dismissed.
						msgHandlerLogOut.sendEmptyMessage(0);
					}
				}
			}.start();
		} else {
			// Offline, sign-out skips the server call and runs only the local cleanup in the
			// handler, as if the server had replied "OK".
			response = "OK";
			msgHandlerLogOut.sendEmptyMessage(0);
		}
	}

	/**
	 * An empty stored token sends the user to the sign-in screen instead of syncing; otherwise the
	 * post starts and the syncing indicator is refreshed.
	 */
	private void callSynchronization() {
		try {
			if (InternetConnectionChangeReceiver
					.CheckInternetConnection(SettingsAll.this)) {
				if (PreferenceData.getAuthenticationToken(SettingsAll.this)
						.length() == 0) {
					startActivity(new Intent(SettingsAll.this, Signin.class));
				} else {
					sendData.PostDataToServer();
					setSyncingGUI();
				}
			} else {
				CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(this,
						R.style.CustomDialogTheme, 3,
						getString(R.string.ui_internetconnection_error));
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null check stands for initcontrols not having run yet. The spinner is shown and the icon
	 * cleared only while a sync is flagged; this method never hides the spinner.
	 */
	public static void setSyncingGUI() {
		if (textViewLastSyncTime != null) {

			if (Home.isFlagSyncStart()) {
				progressBarSync.setVisibility(View.VISIBLE);
				imageViewSuccessfulSync
						.setImageBitmap(null);
			}
			progressBarSync.invalidate();
		}
	}

	/**
	 * Builds the sign-in URL with the stored authentication token, opens it in the in-app browser
	 * and re-reads the account rows when the browser closes.
	 */
	private void sportsLogin(final Activity a, final String sportName) {
		String url = null;
		// This check stands alone, so a "facebook" login also passes the if/else chain below
		// without a match and keeps its URL. Its stored mail, token and user id are reset and all
		// cookies are removed, and cookies are accepted again for the new login.
		if (sportName.equalsIgnoreCase("facebook")) {
			Utility.FBMAIL = "";
			Utility.FBTOKEN = "";
			Utility.FBUSERID = 0;
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true);
			url = Urls.FB_SIGN_IN
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(a
							.getApplicationContext());
		}

		if (sportName.equalsIgnoreCase("fitbit")) {
			Utility.FITBITMAIL = "";
			Utility.FITBITTOKEN = "";
			Utility.FITBITUSERID = 0;
			url = Urls.FITBIT_SIGN_IN
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(a
							.getApplicationContext());
		} else if (sportName.equalsIgnoreCase("runkeeper")) {
			url = Urls.RUNKEEPER_SIGN_IN
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(a
							.getApplicationContext());
		}
		// A name that matches no branch leaves the URL null here.
		inAppBrowser = new InAppBrowser(a, url, sportName);
		inAppBrowser
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface v) {
						Log.i("Login Browser dismissed of", sportName);
						setSportStatus(a);
					}
				});
		inAppBrowser.show();
	}

	/**
	 * Opens the matching sign-out URL and refreshes the account rows when the browser closes; only
	 * the "fitbit" branch resets the stored mail, token and user id.
	 */
	private void sportsLogout(final Activity a, final String sportName) {
		String url = null;
		if (sportName.equalsIgnoreCase("fitbit")) {
			Utility.FITBITMAIL = "";
			Utility.FITBITTOKEN = "";
			Utility.FITBITUSERID = 0;
			url = Urls.FITBIT_SIGN_OUT
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(a
							.getApplicationContext());
		} else if (sportName.equalsIgnoreCase("runkeeper")) {
			url = Urls.RUNKEEPER_SIGN_OUT
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(a
							.getApplicationContext());
		} else if (sportName.equalsIgnoreCase("facebook")) {
			url = Urls.FB_SIGN_OUT
					+ "?authentication_token="
					+ PreferenceData.getAuthenticationToken(a
							.getApplicationContext());
		}
		inAppBrowser = new InAppBrowser(a, url, sportName);
		inAppBrowser
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface v) {
						Log.i("Logout Browser dismissed of", sportName);
						setSportStatus(a);
					}
				});
		inAppBrowser.show();
	}

}
