/*
 * Syncs meals, exercises, weights, steps, sleep, comments and notes between the local SQLite store
 * and a REST server, and also offers single calls for expert search, competitions, leaderboards,
 * points, profile, trackable choices and targets. PostDataToServer starts at most one background
 * thread at a time, guarded by the static sIsRunning flag. That thread uploads unsynced records,
 * sends pending deletions, then downloads trackables, user details and each record type. The steps
 * share the instance fields response, object and abortFlag: a step that sets abortFlag makes the
 * later guarded steps skip, and a 401 also sets needToLogin. When the thread ends it messages
 * messageHandler, which posts Runnables on the instance's Handler to delete queued files, refresh
 * the settings screen and show a Toast.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.dao.sqlite.SqliteExerciseDAO;
import com.zalrobex.dao.sqlite.SqliteExpSearchDAO;
import com.zalrobex.dao.sqlite.SqliteMealDAO;
import com.zalrobex.dao.sqlite.SqliteSleepDAO;
import com.zalrobex.dao.sqlite.SqliteStepsDAO;
import com.zalrobex.dao.sqlite.SqliteTrackMealDAO;
import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.dao.sqlite.SqliteWeightDAO;
import com.zalrobex.database.Database;
import com.zalrobex.http.RestClient;
import com.zalrobex.model.Comments;
import com.zalrobex.model.Exercise;
import com.zalrobex.model.Meal;
import com.zalrobex.model.SearchExpJson;
import com.zalrobex.model.Sleep;
import com.zalrobex.model.Steps;
import com.zalrobex.model.TVariable;
import com.zalrobex.model.TrackMeal;
import com.zalrobex.model.Weight;
import com.zalrobex.utility.CustomConfirmOkDialog;
import com.zalrobex.utility.DateConverter;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.Log;
import org.MDSInterface;
import org.MDService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync Class which send and Receive all the application data to and from the server.
 * 
 */
public class SendDataToServer
{
	/**
	 * Created with the instance, so it binds to the Looper of the thread that constructs this
	 * object. The Runnables that touch views and files are posted here from messageHandler and
	 * msgHandlerUI, so they run on that thread rather than on the sync thread.
	 */
	private final Handler handler = new Handler();
	private Activity act = null;
	private Handler messageHandler = null;
	private Handler msgHandlerUI = null;
	/**
	 * Holds the raw body of the most recent request made by any method here. Each step overwrites
	 * it before reading it, and the timeout and error checks compare this text with the fixed
	 * messages the client returns.
	 */
	private String response = null;
	/**
	 * Scratch slot for whichever JSON object the current step has just parsed from a response.
	 * Several steps reassign it from the wrapper to the inner record, and it is set back to null
	 * once that record has been stored.
	 */
	private JSONObject object = null;
	private JSONArray arrMealobject = null;
	private Database db = null;
	/**
	 * Static, so every instance shares the one proxy. It is null until mConnection receives
	 * onServiceConnected and goes back to null on disconnect; sendUpdatesToUI calls start on it to
	 * report the unread message count.
	 */
	public static MDSInterface mpInterface = null;
	/**
	 * Scratch array used by the weight, step and sleep downloads to hold each unwrapped record
	 * while it is stored. It is set back to null after the loop.
	 */
	private JSONObject[] jsonObjects = null;
	/**
	 * syncStartTime is captured just before the sync thread starts. It becomes the stored last
	 * sync time only when every step finishes without setting abortFlag.
	 */
	String createdDate = null, updatedDate = null, date = null, sourceApi = null, deletedAt = null, syncStartTime;
	public static boolean sCanceled;		
	/**
	 * Static, so it is shared by all instances. It is read and set under the class lock in
	 * PostDataToServer and cleared in the sync thread's finally block, which lets the next run
	 * start even after an exception.
	 */
	public static boolean sIsRunning = false;
	/**
	 * Both locks are static and created once, the first time acquireWakeLock runs. They are
	 * acquired at the start of each run and released in the thread's finally block.
	 */
	private static PowerManager.WakeLock sWakeLock;
	private static WifiManager.WifiLock sWifiLock;
	/**
	 * Set by any step on a 401, a timeout body, a parse error or an exception. Once it is true,
	 * the remaining guarded steps are skipped and messageHandler reports failure. PostDataToServer
	 * resets it to false at the start of each run.
	 */
	public boolean abortFlag = false;
	/**
	 * Set alongside abortFlag on a 401 or on a login reply that contains an error member. When the
	 * run has aborted, messageHandler reads it to choose the relogin dialog over the plain failure
	 * message.
	 */
	public boolean needToLogin = false;
	/**
	 * Cleared at the end of every sync run and at the start of sendUserPassToServer.
	 */
	public static boolean manualLogInFlag = false;
	public static boolean fbLoginFlag = false;
	/**
	 * Static counter that PostDataToServer resets to 0. It is incremented while message comments
	 * are downloaded and read by sendUpdatesToUI after a successful run.
	 */
	public static int numberOfUnreadMessage = 0;
	String repToId = null, cmtCreatedAt = null, cmtType = null, cmtUpdatedAt = null, content = null, targetDt = null;
	boolean readByUser, needsFollowUp;
	int cmtId, cmtUserId, authorId;
	double amount;
	/**
	 * getCommentsFromTheServer declares a local array with the same name, which shadows this field
	 * inside that method.
	 */
	public String[] results=new String[2];
	double sleepAmount;
	
	/**
	 * ServiceConnection between Service and Application.
	 */
	public static ServiceConnection mConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			// Turns the raw binder into the interface proxy through the generated Stub, so
			// mpInterface calls reach the bound service.
			mpInterface = MDSInterface.Stub.asInterface(service);
		}
		
		public void onServiceDisconnected(ComponentName className) 
		{
			// Clearing the proxy on disconnect means later code sees null instead of a binder
			// whose process has gone.
			mpInterface = null;
		}
	};
	
	/**
	 * Constructor
	 * @param actv activity name
	 */
	public SendDataToServer(Activity actv)
	{
		act =  actv;
		db = new Database(act);
		// Binding goes through the application context, so the binding belongs to the application
		// rather than to this activity. BIND_AUTO_CREATE starts the service if it is not already
		// running. Because mConnection is static, each new instance binds the same connection
		// object again.
		act.getApplicationContext().bindService(new Intent(actv, MDService.class), mConnection,
			      Context.BIND_AUTO_CREATE);
		Log.i("Object created from class:", act.getClass().getName());
	}
	
	/**
	 * A thread to Post and Get all the application data to server and from server to device respectively.
	 * If sync will be success then it will update PrefLastSuccessfulSync =  TRUE else FALSE in SharedPreference.
	 */
	public void PostDataToServer()
	{		
		try
		{
			// Both values are per run: the unread count is rebuilt by the message download, and
			// abortFlag must start false or every guarded step would be skipped at once.
			numberOfUnreadMessage=0;
			abortFlag = false;
			// Created on the calling thread with the no-argument constructor, so it needs that
			// thread's Looper. The sync thread sends it one empty message when it ends, and the
			// abortFlag value at that moment decides between success and failure handling.
			messageHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
						
					try 
					{
						super.handleMessage(msg);
						// Queued files are deleted whatever the outcome. On a failed run the list
						// can still hold images from meals that were added before the abort.
						handler.post(deleteUnusedFiles); 
						String syncMessage; 
						if(!abortFlag)
						{
							// Removing any pending post first means a UI refresh still waiting
							// from an earlier run does not run twice.
							handler.removeCallbacks(sendUpdatesToUI);
							handler.post(sendUpdatesToUI);
							syncMessage = act.getString(R.string.ui_sync_completed_successfully); // "Server Sync Complete";
							// This is the only place the success flag turns true. It was set false
							// when the run started, so a run that crashes or aborts leaves it
							// false.
							PreferenceData.setPrefLastSyncSuccess(act, true);
						}
						else
						{
							handler.removeCallbacks(showErrorToUI);
							handler.post(showErrorToUI);
							if(needToLogin)
							{
								syncMessage = act.getString(R.string.ui_lbl_syncdatanew);
								// The stored token is cleared before the dialog appears, so it is
								// not sent on later requests until a new one is saved.
								PreferenceData.clearAutheticatinToken(act);					
								CustomConfirmOkDialog dialog = new CustomConfirmOkDialog(act, R.style.CustomDialogTheme, 19, 
										act.getString(R.string.ui_relogin_required));
								dialog.show();
							}
							else
							{
								syncMessage = act.getString(R.string.ui_lbl_syncdata_failed); //"Server Sync Failed";
							}
						}
						
						// The Home static hooks reset the schedule and the sync and completion
						// indicators on this handler's thread after every run, whether it
						// succeeded or failed.
						Home.flagSyncSet = false;
						Home.setSyncScheduler();
						Home.setFlagSyncStart(false);
						Home.setSyncStatus();
						Home.setCompeteStatus();
						
						showSyncMessage(syncMessage);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}	
			};
			// Fires partway through the run, right after trackables and user details are
			// downloaded. This lets the settings screen show trackable and sport status before the
			// slower record downloads finish. The send is not guarded by abortFlag, so it also
			// fires after an abort.
			msgHandlerUI = new Handler()
			{
				@Override
				public void handleMessage(Message msg) 
				{

					try 
					{
						super.handleMessage(msg);
						handler.post(updateSettingUI); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}	
			};
			// The handlers above exist before the thread starts, so a run that ends at once can
			// still post its result.
			// Locks on the class object, so checking and setting sIsRunning is one step across all
			// instances. A second call while a sync runs only logs.
			synchronized (getClass()) 
			{
				if (!sIsRunning) 
				{
					// The wake and Wi-Fi locks are taken before the flag is set and the thread
					// starts. The device therefore stays awake for the whole run, and the finally
					// block releases both.
					acquireWakeLock(act);  // Lock the device so that it will not goto sleep.
					sIsRunning = true;
					Home.setFlagSyncStart(true);
					SettingsAll.setSyncingGUI();
					// Marked as failed up front, so the stored result reads false until
					// messageHandler sees a clean finish.
					PreferenceData.setPrefLastSyncSuccess(act,false);
					fbLoginFlag = PreferenceData.getFBLoginState(act);
					// Taken before the first request. The next run's modified_after_date therefore
					// also covers records changed on the server while this run was in progress.
					syncStartTime = Utility.getCurrentDate(ConstantVariables.DATE_IN_GMT_FORMAT_TZ);
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								// Lowers the thread to background priority so the long chain of
								// network and database calls competes less with the UI thread.
								android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
								// Send Meals to server.
								if (!abortFlag) sendMealDataToServer();
								// Send Exercise to server.
								if (!abortFlag) sendExerciseDataToServer();
								// Send WeightMonitor data to server.
								if (!abortFlag) sendWeightDataToServer();
								// Send Step data to server.
								if (!abortFlag) sendStepDataToServer();
								// Send Sleep data to server.
								if (!abortFlag) sendSleepDataToServer();
								// Send Commnets to server.
								if (!abortFlag) sendAskToExpertAdviceToServer();
								// Send Notes to server.
								if (!abortFlag) sendNotesToServer("Day");
								if (!abortFlag) sendNotesToServer("Week");
								// Deletions go up before the downloads too: a download would write the
								// server's copy over a row marked deleted (user id -1).
								// Deleting Meals From The Server.
								if (!abortFlag) deleteMealFromServer();
								// Deleting Exercises From The Server.
								if (!abortFlag) deleteExerciseFromServer();
								// Getting User Details From The Server.
								if (!abortFlag) getTrackablesFromServer();
								// Runs after getTrackablesFromServer because it only updates
								// trackable rows to mark the user's choices active. The rows must
								// already have been stored by the previous step.
								if (!abortFlag) getUserDetailsFromTheServer();
								msgHandlerUI.sendEmptyMessage(0);
								// Getting Meals From The Server.
								if (!abortFlag) getMealsDataFromTheServer();
								// Getting Exercises From The Server.
								if (!abortFlag) getExerciseDataFromTheServer();
								// Getting Commnets From The Server.
								if (!abortFlag) getCommentsFromTheServer("day");
								if (!abortFlag) getCommentsFromTheServer("week");
								if (!abortFlag) getCommentsFromTheServer("message");
								// Getting Weights From The Server.
								if (!abortFlag) getWeightDataFromServer();
								// Getting Steps From The Server.
								if (!abortFlag) getStepDataFromServer();
								// Getting Sleep From The Server.
								if (!abortFlag) getSleepDataFromServer();
								// Saved only when no step aborted. A failed run leaves the old
								// time in place, so the next run asks for the same window again.
								if (!abortFlag) PreferenceData.setLastSyncTime(act, syncStartTime);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							} 
							finally 
							{
								// The finally block clears the flags and releases the locks even
								// when a step throws, so a crash cannot leave sIsRunning stuck at
								// true.
								manualLogInFlag = false;
								sIsRunning = false; 		                // Change running flag to false.
								releaseWakeLock(act);  // Residual locks need release.
							}
							
							// Sent from the sync thread. The Handler delivers it on the thread
							// that created messageHandler, where views and Toasts can be touched.
							messageHandler.sendEmptyMessage(0);
						}

				  
					}.start();
				} 
				else 
				{
					// A second call while a run is active only logs. The messageHandler and
					// msgHandlerUI fields have already been replaced above, and the running thread
					// reads those fields when it sends, so on the same instance the newest
					// handlers receive its messages.
					Log.d(".", "ZalroBexService.onStart(): Already running.");
				}								
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void sendUserPassToServer()
	{
		try
		{
			manualLogInFlag = false;
			// An empty stored password counts as a Facebook login: no request is made and the
			// Facebook login state is set to true instead.
			if(PreferenceData.getLoggedInUserPwd(act).trim().length() > 0)
			{
				RestClient rClient = new RestClient(Urls.GET_LOGIN_SESSION);
				try
				{
					rClient.addParam("username",PreferenceData.getLoggedInEmailUser(act));
					rClient.addParam("password",PreferenceData.getLoggedInUserPwd(act));
					// Errors from execute are caught here, so the response and status code are
					// still read afterwards and checked below.
					rClient.execute(RequestMethod.POST);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				response = rClient.getResponse();
				
				// A 401 sets both flags but does not stop the checks below. The body is still
				// compared and may be parsed.
				if(rClient.getResponseCode() == 401)
				{
					abortFlag = true;
					needToLogin = true;
				}
				
				if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
				{
					abortFlag = true;
				}
				else if(response.equalsIgnoreCase("Server connection error"))
				{
					abortFlag = true;
				}
				else
				{
					// Any body other than the two known error texts is parsed as a JSON object. A
					// non-JSON body throws, and the outer catch sets abortFlag.
					object = new JSONObject(response);

					if (object.has("authentication_token"))
					{
						// The reply nests the token and the user id under authentication_token.
						// Both are saved for later requests, which send the token and build user
						// URLs from the id.
						String authenticationToken = object.getJSONObject("authentication_token").getString("token");
						int id = object.getJSONObject("authentication_token").getInt("user_id");
						Utility.dismissCustomProgressDialog();
						PreferenceData.setAuthenticationToken(act, authenticationToken);
						PreferenceData.setUserId(act, id);
					}
					else if (object.has("error"))
					{
						abortFlag = true;
						needToLogin = true;
					}
				}
			}
			else
			{
				PreferenceData.setFBLoginState(act, true);
			}
		}
		catch(Exception e)
		{
			abortFlag =  true;
			e.printStackTrace();
		}
	}

	/**
	 * This will show a Toast so that user can know the sync message.
	 */
	protected void showSyncMessage(final String syncMessage)
	{
		act.runOnUiThread(new Runnable() 
		  {                                                               
		    public void run() 
		    {
		    	// Blank messages, including whitespace only, produce no Toast because the text is
		    	// trimmed before its length is checked.
		    	if(syncMessage.trim().length() != 0)
		    		Toast.makeText(act, syncMessage, Toast.LENGTH_LONG).show();                                                           
		    }                                                                 
		  });
   	}	
	
	/**
	 * This will get User's Trackables from the server.
	 */
	private void getTrackablesFromServer()
	{
		try 
		{
			JSONArray arrTrackObject;
			JSONObject trackObject;
			TVariable tvar;
			
			// Fetches every trackable variable without a date filter, so each run refreshes the
			// whole list.
			RestClient rClient = new RestClient(Urls.GET_TRACKABLE_VAR);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));
			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();
			
			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}
			else if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				abortFlag = true;
			}
			else
			{
				// Each element is a wrapper of the form {"trackable_variable": {...}}; only the
				// inner object is read into a TVariable.
				arrTrackObject = new JSONArray(response);
				SqliteTrackVarDAO trackDAO = new SqliteTrackVarDAO(db);

				for(int i = 0; i < arrTrackObject.length(); i++)
				{
					trackObject = arrTrackObject.getJSONObject(i).getJSONObject("trackable_variable");
					tvar = new TVariable();
					tvar.loadJSON(trackObject);
					
					db.OpenDatabase();
					// Upsert by server id: a count of 0 adds the variable, anything else updates
					// the stored row. The database is opened and closed around each element.
					if(db.isTrackVariableIN(tvar.getId()) == 0)
					{
						trackDAO.add(tvar);
					}
					else
					{
						trackDAO.update(tvar);
					}
					if(db != null)db.closeDatabase();
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag =  true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will get Logged in User Details from the server.
	 */
	private void getUserDetailsFromTheServer()
	{
		try 
		{	
			RestClient rClient = new RestClient(Urls.GET_USER_DETAILS);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));
			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();
			
			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}
			else 
			{
				if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
				{
					abortFlag = true;
				}
				else 
				{
					object = new JSONObject(response);

					SqliteTrackVarDAO trackDAO = new SqliteTrackVarDAO(db);

					String weight = null, photo_url = null, expertPhotoUrl = null;
					double tgt_weight = 0, tgt_sleep = 0;
					int tgt_step = 0;
					// Every user field read with getInt or getString is required. A missing key
					// throws JSONException, which aborts the whole step.
					int id = object.getJSONObject("user").getInt("id");
					String firstName = object.getJSONObject("user").getString("first_name");
					String lastName = object.getJSONObject("user").getString("last_name");
					String Email = object.getJSONObject("user").getString("email");
					String birthDate = object.getJSONObject("user").getString("date_of_birth");
					int Age = object.getJSONObject("user").getInt("age");
					String Height = object.getJSONObject("user").getString("height");
					
					// Weight falls back to totalbodymass when the reply has no weight member.
					if(object.getJSONObject("user").has("weight"))
					{
						weight = object.getJSONObject("user").getString("weight");
					}
					else
					{
						weight = object.getJSONObject("user").getString("totalbodymass");
					}
					int activityProfile = object.getJSONObject("user").getInt("activity_profile");
					if(object.getJSONObject("user").has("photo_url"))
					{
						photo_url = object.getJSONObject("user").getString("photo_url");
					}
					String gender = object.getJSONObject("user").getString("sex");
					int mFormat = object.getJSONObject("user").getInt("measurement_format");
					// measurement_format 0 selects kilograms and the kilogram maximum; any other
					// value selects pounds. sendUserDataToServer and sendTargetToServer use the
					// stored type later to convert values.
					if (mFormat == 0)
					{
						PreferenceData.setMeasurementType(act, act.getString(R.string.weight_kg));
						PreferenceData.setMaxLimit(act, act.getString(R.string.kg_max));
					}
					else
					{
						PreferenceData.setMeasurementType(act, act.getString(R.string.weight_pounds));
						PreferenceData.setMaxLimit(act, act.getString(R.string.pound_max));
					}
						
					// A JSON null comes back from getString as the text "null", which parseDouble
					// rejects. The empty catch then keeps the stored preference and leaves
					// tgt_weight at 0 for the user row written below. The same holds for sleep and
					// steps.
					if(object.getJSONObject("user").getString("target_weight") != null)
					{
						try
						{
							tgt_weight = Double.parseDouble(object.getJSONObject("user").getString("target_weight"));
							PreferenceData.setTargetWeight(act, tgt_weight);
						}
						catch(Exception e){}
					}
					
					if(object.getJSONObject("user").getString("target_sleep") != null)
					{
						try
						{
							tgt_sleep = Double.parseDouble(object.getJSONObject("user").getString("target_sleep"));
							PreferenceData.setTargetSleep(act, tgt_sleep);
						}
						catch(Exception e){}
					}
					
					if(object.getJSONObject("user").getString("target_steps") != null)
					{
						try
						{
							tgt_step = Integer.parseInt(object.getJSONObject("user").getString("target_steps"));
							PreferenceData.setTargetSteps(act, tgt_step);
						}
						catch(Exception e){}
					}
					
					db.OpenDatabase();

					// Upsert of the user row: a count of 0 inserts, anything else updates with the
					// same fields.
					if(db.isUserAvailable(id) == 0)
					{
						db.AddUserTable(act, id, firstName, lastName, Email, Age, weight, Height, birthDate, activityProfile,
								photo_url, mFormat, gender, tgt_weight, tgt_sleep, tgt_step);
					}
					else
					{
						db.UpdateUserTable(act, id, firstName, lastName, Email, Age, weight, Height, birthDate, activityProfile,
								photo_url, mFormat, gender, tgt_weight, tgt_sleep, tgt_step);
					}

					if(db != null)db.closeDatabase();
					
					//Storing Experts
					JSONArray arrExpObject = object.getJSONObject("user").getJSONArray("experts");

					if(arrExpObject.length() > 0)
					{
						db.OpenDatabase();

						// The expert table is cleared before the server's list is stored, so it
						// ends up matching the reply rather than merging with it.
						db.deleteAllExpertsData();

						for(int i = 0; i < arrExpObject.length(); i++){

							int expId = arrExpObject.getJSONObject(i).getInt("id");
							String expFirstName = arrExpObject.getJSONObject(i).getString("first_name");
							String expLastName = arrExpObject.getJSONObject(i).getString("last_name");
							String expEmail = arrExpObject.getJSONObject(i).getString("email");
							if(arrExpObject.getJSONObject(i).has("photo_url"))
							{
								expertPhotoUrl = arrExpObject.getJSONObject(i).getString("photo_url");
							}
							db.AddExpertTable(act, expId, expFirstName, expLastName, expEmail, expertPhotoUrl, id);
							if(db != null)db.closeDatabase();

							// Each pass overwrites the stored expert id, so after the loop it
							// holds the last expert in the array.
							PreferenceData.setExpertId(act, expId);

						}
					}
					else
					{
						db.OpenDatabase();

						db.deleteAllExpertsData();

						if(db != null)db.closeDatabase();

						// With no experts, the stored expert id is set to the fixed value -343 in
						// place of a real id.
						PreferenceData.setExpertId(act, -343);
						
					}
					//Storing Trackables
					JSONArray arrTrackObject = object.getJSONObject("user").getJSONArray("trackable_variables");
					TVariable tvar;
					
					for(int i = 0; i < arrTrackObject.length(); i++)
					{
						JSONObject trackObject =  arrTrackObject.getJSONObject(i);
						tvar = new TVariable();
						tvar.loadJSON(trackObject);
						
						db.OpenDatabase();
						// Every trackable listed under the user is marked active and updated in
						// place; none is added here.
						tvar.setActive(true);
						trackDAO.update(tvar);
						if(db != null)db.closeDatabase();
					}
					//Storing Sports
					JSONArray arrSportObject = object.getJSONObject("user").getJSONArray("authentications");
					// All three provider states are reset before the loop. A provider missing from
					// the reply therefore reads as disconnected afterwards.
					PreferenceData.setFBConnectState(act,false);
					PreferenceData.setFBEmail(act, "");
					PreferenceData.setFitBitStatus(act, false);
					PreferenceData.setFTEmail(act, "");
					PreferenceData.setRunkeeperStatus(act, false);
					PreferenceData.setRKEmail(act, "");
					for(int i = 0; i < arrSportObject.length(); i++)
					{
						JSONObject sportObject =  arrSportObject.getJSONObject(i);

						String myProvider = sportObject.getString("provider");
						// Provider names are matched without regard to case; providers other than
						// these three are ignored.
						if(myProvider.equalsIgnoreCase("facebook"))
						{
							PreferenceData.setFBConnectState(act,true);
							PreferenceData.setFBEmail(act, sportObject.getString("email"));
						}
						else if(myProvider.equalsIgnoreCase("fitbit"))
						{
							PreferenceData.setFitBitStatus(act, true);
							PreferenceData.setFTEmail(act, sportObject.getString("email"));
						}
						else if(myProvider.equalsIgnoreCase("runkeeper"))
						{
							PreferenceData.setRunkeeperStatus(act, true);
							PreferenceData.setRKEmail(act, sportObject.getString("email"));
						}
					}
					
					//Finding Competition join OR not
					JSONArray arrcompObject = object.getJSONObject("user").getJSONArray("competitions");
					// Any entry in competitions, of whatever content, sets the competition status
					// to true.
					if(arrcompObject.length() > 0)
					{
						PreferenceData.setCompetitionStatus(act, true);//set competition status true on settings window
					}
					else
					{
						PreferenceData.setCompetitionStatus(act, false);//set competition status false on settings window
					}
					
					object = null;

				} 
			}
		} 
		catch (Exception e) 
		{
			abortFlag =  true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will get Users Meals from the server.
	 */
	private void getMealsDataFromTheServer()
	{
		try 
		{					
			RestClient rClient  = new RestClient(Urls.GET_MEAL_ACCESS);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));
			
			// With no stored sync time, this is a first sync: it asks for six months of meals and
			// does not request deleted ones. Later runs ask for changes since the last sync,
			// including deletions, which storeMealObject removes locally.
			if(!PreferenceData.getLastSyncTime(act).equalsIgnoreCase(""))
			{
				rClient.addParam("modified_after_date", PreferenceData.getLastSyncTime(act));
				rClient.addParam("deleted", "true");
			}
			else
			{
				rClient.addParam("modified_after_date", Utility.getDateBeforeSixMonth(ConstantVariables.DATE_IN_GMT_FORMAT));
			}
			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();
			
			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}
			else
			{
				if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
				{
					abortFlag = true;
				}
				else 
				{
					
					// Any body not starting with "/" is parsed in memory as an array of {"meal":
					// {...}} wrappers.
					if(!response.startsWith("/"))
					{
						arrMealobject = new JSONArray(response);
						JSONObject mealObject;										
						SqliteMealDAO mealDAO = new SqliteMealDAO(db);
						SqliteCommentDAO commentDAO = new SqliteCommentDAO(db);
						for(int i = 0; i < arrMealobject.length(); i++)
						{
							mealObject = arrMealobject.getJSONObject(i).getJSONObject("meal");							
							storeMealObject(mealDAO, commentDAO, mealObject);
						}
						arrMealobject = null;
					}
					else
					{
						// The response was saved to a file; parse it from there.
						SqliteCommentDAO commentDAO = new SqliteCommentDAO(db);
						getjsonFromFile(response, commentDAO, "meal");
					}
				}
			}
		}
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one downloaded meal. The text "null" in deleted_at marks a live meal; anything else
	 * removes the meal, its comments and its tracking values. It opens the database itself and
	 * closes it when done.
	 */
	public void storeMealObject(SqliteMealDAO mealDAO, SqliteCommentDAO commentDAO,JSONObject mealObject) throws JSONException
	{
		
		Meal meal = new Meal();
		long mealLocalId = 0;
		meal.loadJSON(mealObject);
		db.OpenDatabase();
		
		if(meal.getDeletedAt().equalsIgnoreCase("null"))
		{
			// isMealAvailable returns -1 when no row has this server id, and otherwise the local
			// id that the update uses.
			mealLocalId = db.isMealAvailable(meal.getId());
			// A meal whose date is missing or the text "null" is not written, but its comments and
			// tracking values are still saved. For example, a new meal without a date keeps
			// mealLocalId at -1, and its tracking values are stored under local id -1.
			if (meal.getStrMealdate() != null && !meal.getStrMealdate().trim().equalsIgnoreCase("null"))
			{ 
				if(mealLocalId == -1)
				{
					mealLocalId = mealDAO.add(meal);
					meal.setLocalId((int) mealLocalId);
				}
				else
				{
					// A returned local id of 0 skips setLocalId, so the update runs with whatever
					// local id loadJSON left on the meal.
					if(mealLocalId > 0)
					{
						meal.setLocalId((int) mealLocalId);
					}
					mealDAO.update(meal);
				}
			}
			
			for(int j = 0; j < meal.comments.length; j++)
			{
				commentDAO.save(meal.comments[j]);
			}
			JSONArray trkArray = mealObject.getJSONArray("tracking_values");
			TrackMeal[] tvars = new TrackMeal[trkArray.length()];
			JSONObject t;
			SqliteTrackMealDAO tmealDAO = new SqliteTrackMealDAO(db);

			for(int k = 0; k < trkArray.length(); k++){

				t = trkArray.getJSONObject(k);
				tvars[k] = new TrackMeal();
				tvars[k].loadJSON(t);
				// Tracking values are tied to the meal by its local row id, cast to int, rather
				// than by its server id.
				tvars[k].setTmMealLocalId((int) mealLocalId);
				tmealDAO.update(tvars[k]);
			}
		}
		else
		{
			db.deleteTempMealData(meal.getId());
			db.deleteTempCommentsData(meal.getId());
			SqliteTrackMealDAO tmealDAO = new SqliteTrackMealDAO(db);
			tmealDAO.delete(meal.getLocalId());
		}
		if(db != null)db.closeDatabase();
	}
	
	/**
	 * Turns the members of an object from the Gson streaming reader into a JSONObject. The caller
	 * must already have consumed BEGIN_OBJECT and must consume END_OBJECT afterwards. name holds
	 * the pending member name and is reset to "" after each value is stored.
	 */
	private JSONObject fetchObject(JsonReader reader) throws JSONException, IOException {
		 JSONObject jo = new JSONObject();
		 String name = "";
		 while (reader.hasNext()) {
			 JsonToken token = reader.peek();
			 switch(token) {
			 case BEGIN_ARRAY:
		          reader.beginArray();
				  jo.put(name, fetchArray(reader));
				  reader.endArray();
				  name = "";
	      	    break;
			  case END_ARRAY:
				  reader.endArray();
	      	    break;
			  case BEGIN_OBJECT:
				  reader.beginObject();
				  jo.put(name, fetchObject(reader));
				  reader.endObject();
				  name = "";
	      	    break;
			  case END_OBJECT:
				  reader.endObject();
	      	    break;
			  case NAME:
	      	    name = reader.nextName();
	      	    break;
			  case STRING:
	      	    jo.put(name, reader.nextString());
				  name = "";
	      	    break;
			  case NUMBER:
	      	      try {
	      	    	  // Gson's nextInt throws NumberFormatException without consuming the token
	      	    	  // when the number is not an int, so nextDouble reads the same value. For
	      	    	  // example, 72.5 and 3000000000 are both stored as doubles, while 42 is
	      	    	  // stored as an int.
	      	    	  jo.put(name, reader.nextInt());
	      	      } catch (NumberFormatException nfe) {
	      	    	  jo.put(name, reader.nextDouble());
	      	      }
				  name = "";
	      	    break;
			  case BOOLEAN:
	      	    jo.put(name, reader.nextBoolean());
				  name = "";
	      	    break;
			  case NULL:
				  // A JSON null is stored as the text "null". This matches the
				  // equalsIgnoreCase("null") checks the store methods make on fields such as
				  // deleted_at and dates.
				  jo.put(name, "null");
	      	    reader.nextNull();
				  name = "";
	      	    break;
			  default:
	      	    reader.skipValue();
			 }
		 }
		 return jo;
	 }
	 
	 /**
	  * Array counterpart of fetchObject: the caller consumes BEGIN_ARRAY and END_ARRAY, and nested
	  * arrays and objects recurse into the two methods.
	  */
	 private JSONArray fetchArray(JsonReader reader) throws IOException, JSONException {
		 JSONArray jo = new JSONArray();
		 while (reader.hasNext()) {
			 JsonToken token = reader.peek();
			 switch(token) {
			 case BEGIN_ARRAY:
		          reader.beginArray();
				  jo.put(fetchArray(reader));
				  reader.endArray();
				  break;
			  case END_ARRAY:
				  reader.endArray();
				  break;
			  case BEGIN_OBJECT:
				  reader.beginObject();
				  jo.put(fetchObject(reader));
				  reader.endObject();
				  break;
			  case END_OBJECT:
				  reader.endObject();
				  break;
			  case NAME:
	      	    reader.nextName();
	      	    break;
			  case STRING:
	      	    jo.put(reader.nextString());
	      	    break;
			  case NUMBER:
	      	      try {
	      	    	  jo.put(reader.nextInt());
	      	      } catch (NumberFormatException nfe) {
	      	    	  jo.put(reader.nextDouble());
	      	      }
	      	    break;
			  case BOOLEAN:
	      	    jo.put(reader.nextBoolean());
	      	    break;
			  case NULL:
				  // Nulls inside arrays are passed to put as null, not as the text "null" that
				  // fetchObject stores.
				  jo.put(null);
				  reader.nextNull();
				  break;
			  default:
	      	    reader.skipValue();
			 }
		 }
		 return jo;
	 }
	 
	/**
	 * Streams a JSON array of meals or exercises from a file, stores each entry and deletes the file.
	 */
	private void getjsonFromFile(String filePath, SqliteCommentDAO commentDAO, String type)
	{
		// Expects a top-level array of objects. In each object only the member named by type is
		// stored and every other member is skipped. An entry that fails JSON conversion is logged
		// and skipped, and the rest continue; a file that cannot be read, or read to its end, fails
		// the run. The file is deleted only after the whole array has been read.
		JsonReader reader;
		try {
			// The path is the response text itself, as returned by the client for a body saved to
			// disk.
			reader = new JsonReader(new FileReader(filePath));
			SqliteMealDAO mealDAO = null;
			SqliteExerciseDAO exerciseDAO = null;
			JSONObject mealObject;
			if(type.equalsIgnoreCase("meal"))
				mealDAO = new SqliteMealDAO(db);
			else
				exerciseDAO = new SqliteExerciseDAO(db);
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();
				while (reader.hasNext()) {
				    String name = reader.nextName();
				    // The member name must equal type exactly, so "meal" or "exercise" in lower
				    // case, as the callers pass it.
				    if (name.equals(type)) {
				        try {
				            reader.beginObject();
				            try {
								// The whole object is converted before it is stored. A
								// JSONException from storing therefore still leaves the reader at
								// the object's end, and endObject below stays in step.
								mealObject = fetchObject(reader);
								if(type.equalsIgnoreCase("meal"))
									storeMealObject(mealDAO, commentDAO,mealObject);
								else
									storeExerciseObject(exerciseDAO, commentDAO,mealObject);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
				            reader.endObject();
				        }
				        catch (IOException e) {
							abortFlag = true;
							e.printStackTrace();
						}
				    } else {
				        reader.skipValue();
				    }
				}
				reader.endObject();
			}
			reader.endArray();
			reader.close();
			// The file is removed only after a complete read. When an exception leaves this block
			// early, the reader stays open and the file stays on disk.
			new File(filePath).delete();
		} catch (FileNotFoundException e1) {
			abortFlag = true;
			e1.printStackTrace();
		} catch (IOException e) {
			abortFlag = true;
			e.printStackTrace();
		}
	}
	/**
	 * This will get Users Exercises from the server.
	 */
	private void getExerciseDataFromTheServer()
	{
		try 
		{
			JSONObject exerObject;
		
			RestClient rClient = new RestClient(Urls.GET_EXERCISE_ACCESS);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));
			
			// Uses the same window rule as meals: changes since the last sync, with deletions, or
			// six months back on a first sync.
			if(PreferenceData.getLastSyncTime(act).length() != 0)
			{
				rClient.addParam("modified_after_date", PreferenceData.getLastSyncTime(act));
				rClient.addParam("deleted", "true");
			}
			else
				rClient.addParam("modified_after_date", Utility.getDateBeforeSixMonth(ConstantVariables.DATE_IN_GMT_FORMAT));
			
			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();
			
			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}
			
			// The 403 body is read as a JSON object with an error member, and its text is shown in
			// a Toast on the UI thread. If it lacks that member, the JSONException aborts the
			// step.
			if(rClient.getResponseCode() == 403)
			{
				abortFlag = true;
				final String myError = new JSONObject(response).getString("error");
				act.runOnUiThread(new Runnable() 
				  {                                                               
				    public void run() 
				    {
							Toast.makeText(act, myError, Toast.LENGTH_LONG).show();                                                           
				    }                                                                 
				  });
			}
			
			if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				abortFlag = true;
			}
			else
			{
				// A body starting with "/" is a file path handed to the streaming parser; anything
				// else is parsed as an array of {"exercise": {...}} wrappers.
				if(response.startsWith("/"))
				{
					SqliteCommentDAO commentDAO = new SqliteCommentDAO(db);
					getjsonFromFile(response, commentDAO, "exercise");
				}
				else
				{
					JSONArray arrExerciseObject = new JSONArray(response);
					Log.i("SendDataToServer.getExerciseDataFromTheServer()", "Found "+arrExerciseObject.length()+" Exercise");										
					SqliteExerciseDAO exerciseDAO = new SqliteExerciseDAO(db);
					SqliteCommentDAO commentDAO = new SqliteCommentDAO(db);
					for(int i = 0; i < arrExerciseObject.length(); i++)
					{
						exerObject = arrExerciseObject.getJSONObject(i).getJSONObject("exercise");
						storeExerciseObject(exerciseDAO, commentDAO, exerObject);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag =  true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one downloaded exercise. A deleted_at other than the text "null" removes the
	 * exercise and its comments. Otherwise the exercise is added when isExerciseAvailable returns
	 * 0 and updated otherwise, provided it has a date. Comments are saved either way for live
	 * exercises.
	 */
	public void storeExerciseObject(SqliteExerciseDAO exerciseDAO, SqliteCommentDAO commentDAO, JSONObject exerObject) throws JSONException
	{
		Exercise exercise = new Exercise();
		
		exercise.loadJSON(exerObject);
		db.OpenDatabase();
		if(!exercise.getDeletedAt().equalsIgnoreCase("null"))
		{
			db.deleteTempExercisesData(exercise.getId());
			db.deleteTempCommentsData(exercise.getId());
		}
		else
		{
			int present = db.isExerciseAvailable(exercise.getId());
			
			if (exercise.getStrExDate() != null && !exercise.getStrExDate().trim().equalsIgnoreCase("null"))
			{ 
				if(present == 0)
				{
					exerciseDAO.add(exercise);
				}
				else
				{
					// Unlike meals, which look up the stored local id first, the update here is
					// passed local id -1.
					exercise.setLocalId(-1);
					exerciseDAO.update(exercise);
				}
			}
			
			for(int j = 0; j < exercise.comments.length; j++)
			{
				commentDAO.save(exercise.comments[j]);
			}
		}
		if(db != null)db.closeDatabase();
	}
	
	/**
	 * This will get user's comments & Message from the server.
	 * @param type Comments type 
	 */
	private void getCommentsFromTheServer(String type)
	{
		JSONArray arrCommentObject;
		JSONObject commentObject;
		
		try 
		{
			RestClient rClient = new RestClient(Urls.GET_COMMENT_ACCESS);
			// type selects which comments the server returns; the sync thread calls this with day,
			// week and message in turn.
			rClient.addParam("comment_type", type);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));
			
			// Comments never send the deleted flag, so removals on the server are not brought down
			// by this step.
			if(!PreferenceData.getLastSyncTime(act).equalsIgnoreCase(""))
				rClient.addParam("modified_after_date", PreferenceData.getLastSyncTime(act));
			else 
				rClient.addParam("modified_after_date", Utility.getDateBeforeSixMonth(ConstantVariables.DATE_IN_GMT_FORMAT));
			
			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();
			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}					
			if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				abortFlag = true;
			}
			else
			{
				arrCommentObject = new JSONArray(response);
				SqliteCommentDAO commentDAO = new SqliteCommentDAO(db);
				// One Comments instance is reused for every element. loadJSON refills it before
				// each save, so fields the new element does not carry can keep values from the
				// previous one.
				Comments comment = new Comments();
				Log.i("SendDataToServer.getCommentsFromTheServer()", "Found "+arrCommentObject.length()+" comments of "+type);
				
				for(int i = 0; i < arrCommentObject.length(); i++)
				{
					commentObject = arrCommentObject.getJSONObject(i).getJSONObject("comment");
					comment.loadJSON(commentObject);
					// Only message comments that are unread and written by someone other than the
					// stored user count toward numberOfUnreadMessage.
					if(type.equalsIgnoreCase("Message") && !comment.isReadByUser()){
						if(comment.getAuthorId() != PreferenceData.getUserId(act)) numberOfUnreadMessage++;
					}
					if(comment.getContent().contains("href") && type.equalsIgnoreCase("Message"))
					{
						String[] results = Utility.getStringFromLink(comment.getContent());
						String resultMsgPhtUrl = Utility.getMealImageUrlFromLink(comment.getContent());
						// Content containing a link is cut to the text after its last "<br/>". For
						// example, "link<br/>Great job" is stored as "Great job".
						int pos = comment.getContent().lastIndexOf("<br/>");
						if(pos != -1)
						{
							comment.setContent(comment.getContent().substring(pos + "<br/>".length()));
						}
						String myPhtUrl = "", imageUrl = "";
						if(resultMsgPhtUrl != null) myPhtUrl = resultMsgPhtUrl;

						if(results != null)
						{
							// An image URL is set only when the link yields both a type word and a
							// photo path. For exercises, WEB_PATH is always prefixed. For meals,
							// it is prefixed only when the path does not start with http, so a
							// full URL is kept as it is.
							if(myPhtUrl.trim().length() > 0)
							{
								if(results[0].equalsIgnoreCase("exercises"))
								{
									imageUrl = Urls.WEB_PATH+myPhtUrl;
								}
								else if (results[0].equalsIgnoreCase("meals"))
								{
									if(!myPhtUrl.startsWith("http"))
										myPhtUrl = Urls.WEB_PATH+myPhtUrl;	
									imageUrl = myPhtUrl;
								}	
								comment.setCommentImageUrl(imageUrl);
							}
						}
					}
					commentDAO.save(comment);
				}
			}		
		} 
		catch (Exception e) 
		{
			abortFlag =  true;
			// The catch closes the database in case the failure happened while a DAO had it open.
			if(db != null)db.closeDatabase();
			e.printStackTrace();
		}
	}
	
	/**
	 * This will get Users's WeightMonitor Values from the server.
	 */
	private void getWeightDataFromServer()
	{
		try 
		{					
			RestClient rClient = new RestClient(Urls.GET_WEIGHT_ACCESS);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));
			
			if(PreferenceData.getLastSyncTime(act).length() != 0)
			{
				rClient.addParam("modified_after_date", PreferenceData.getLastSyncTime(act));
				rClient.addParam("deleted", "true");
			}
			else 
				rClient.addParam("modified_after_date", Utility.getDateBeforeSixMonth(ConstantVariables.DATE_IN_GMT_FORMAT));
			
			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();
			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}	
			
			if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				abortFlag = true;
			}
			else 
			{
				JSONArray jsonArray = new JSONArray(response);
				// An empty array skips the loop entirely, leaving local weights unchanged.
				if (jsonArray.length() != 0)
				{
					deletedAt = "null";
					int size = jsonArray.length();
					jsonObjects = new JSONObject[jsonArray.length()];
					int i = 0;

					while (i < size) {
						jsonObjects[i] = jsonArray.optJSONObject(i).getJSONObject("weight");
						SqliteWeightDAO weightDAO = new SqliteWeightDAO(db);
						Weight weight = new Weight();
						weight.loadJSON(jsonObjects[i]);

						db.OpenDatabase();
						// deleted_at is read straight from the JSON. A JSON null comes back as the
						// text "null" and marks a live weight; anything else deletes the local row
						// by server id.
						if(!jsonObjects[i].getString("deleted_at").equalsIgnoreCase("null"))
						{
							weightDAO.delete(weight.getId());
						}
						else
						{
							if (weight.getWtDate() != null && !weight.getWtDate().trim().equalsIgnoreCase("null"))
							{ 
								// Upsert by server id: a count of 0 adds the weight. Otherwise the
								// update is passed local id -1, as with exercises. Weights without
								// a date are skipped.
								if(db.isWeightAvailable(weight.getId()) == 0)
								{
										weightDAO.add(weight);
								}
								else
								{
									weight.setLocalId(-1);
									weightDAO.update(weight);
								}
							}
						}
						if(db != null)db.closeDatabase();

						i++;
					}
					jsonObjects = null;
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag =  true;
			e.printStackTrace();
		}
	}

	/**
	 * this will store step to local database from the server.
	 */
	private void getStepDataFromServer()
	{
		try 
		{					
			RestClient rClient = new RestClient(Urls.GET_STEP_ACCESS);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));

			if(PreferenceData.getLastSyncTime(act).length() != 0)
			{
				rClient.addParam("modified_after_date", PreferenceData.getLastSyncTime(act));
				rClient.addParam("deleted", "true");
			}
			else 
				rClient.addParam("modified_after_date", Utility.getDateBeforeSixMonth(ConstantVariables.DATE_IN_GMT_FORMAT));

			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();

			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}	
			
			if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				abortFlag = true;
			}
			else
			{
				deletedAt = "null";
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray.length() != 0)
				{
					jsonObjects = new JSONObject[jsonArray.length()];

					int size = jsonArray.length();
					int i = 0;
					while (i < size) {

						jsonObjects[i] = jsonArray.optJSONObject(i).getJSONObject("step");

						SqliteStepsDAO stepDAO = new SqliteStepsDAO(db);
						Steps step = new Steps();
						step.loadJSON(jsonObjects[i]);
						db.OpenDatabase();
						// Steps follow the same delete-or-upsert rule as weights, keyed on the
						// server id, with the database opened and closed around each record.
						if(!jsonObjects[i].getString("deleted_at").equalsIgnoreCase("null"))
						{
							stepDAO.delete(step.getId());
						}
						else
						{
							if (step.getStDate() != null && !step.getStDate().trim().equalsIgnoreCase("null"))
							{ 
								if(db.isStepAvailable(step.getId()) == 0)
								{
									stepDAO.add(step);
								}
								else
								{
									step.setLocalId(-1);
									stepDAO.update(step);
								}
							}
						}
						if(db != null)db.closeDatabase();

						i++;
					}
					jsonObjects = null;
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag =  true;
			e.printStackTrace();
		}
	}

	/**
	 * this will store Sleep to local database from the server.
	 */
	private void getSleepDataFromServer()
	{
		try 
		{					
			RestClient rClient = new RestClient(Urls.GET_SLEEP_ACCESS);
			rClient.addParam("authentication_token", PreferenceData.getAuthenticationToken(act));

			if(PreferenceData.getLastSyncTime(act).length() != 0)
			{
				rClient.addParam("modified_after_date", PreferenceData.getLastSyncTime(act));
				rClient.addParam("deleted", "true");
			}
			else
				rClient.addParam("modified_after_date", Utility.getDateBeforeSixMonth(ConstantVariables.DATE_IN_GMT_FORMAT));

			rClient.execute(RequestMethod.GET);
			response = rClient.getResponse();

			if(rClient.getResponseCode() == 401)
			{
				abortFlag = true;
				needToLogin = true;
			}	
			
			if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				abortFlag = true;
			}
			else
			{
				deletedAt = "null";
				JSONArray jsonArray = new JSONArray(response);
				db.OpenDatabase();
				if (jsonArray.length() != 0)
				{
					jsonObjects = new JSONObject[jsonArray.length()];

					int size = jsonArray.length();

					int i = 0;
					while (i < size) {

						jsonObjects[i] = jsonArray.optJSONObject(i).getJSONObject("sleep");

						SqliteSleepDAO sleepDAO = new SqliteSleepDAO(db);
						Sleep sleep = new Sleep();
						sleep.loadJSON(jsonObjects[i]);

						db.OpenDatabase();
						// Sleep follows the same delete-or-upsert rule as weights and steps. Here
						// the database is closed once after the loop rather than after each
						// record.
						if(!jsonObjects[i].getString("deleted_at").equalsIgnoreCase("null"))
						{
							sleepDAO.delete(sleep.getId());
						}
						else
						{
							if (sleep.getSlDate() != null && !sleep.getSlDate().trim().equalsIgnoreCase("null"))
							{ 
								if(db.isSleepAvailable(sleep.getId()) == 0)
								{
									sleepDAO.add(sleep);
								}
								else
								{
									sleep.setLocalId(-1);
									sleepDAO.update(sleep);
								}
							}
						}
						i++;
					}
					jsonObjects = null;
				}
				if(db != null)db.closeDatabase();

			}
		} 
		catch (Exception e) 
		{
			abortFlag =  true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Upload all unsynced Meals to the server.
	 */
	public void sendMealDataToServer()
	{
		try 
		{
			File f;
			FileInputStream in;
			byte[] content;
			Meal mealCurrent;
			
			SqliteMealDAO mealDao = new SqliteMealDAO(db);
			// Argument 0 selects the meals to upload. Both new meals, with server id 0, and edited
			// ones, with a server id, come back and are told apart below.
			Collection<Meal> unsyncMealCollection = mealDao.fetchAllMealData(0);
			Iterator<Meal> mealIterator = unsyncMealCollection.iterator();
			
			Log.i("Jrnl_Default.loadMealData()", "Send Meal = "+unsyncMealCollection.size());
			if (unsyncMealCollection.size() != 0)
			{
				SqliteMealDAO mealDAO = null;

				// The loop runs size times and calls next each pass, so the collection must not
				// change while it runs.
				for(int i = 0; i < unsyncMealCollection.size(); i++)
				{
					JSONObject mealJsonObj = new JSONObject();
					JSONObject mealData = new JSONObject();
					
					mealCurrent = mealIterator.next();
					mealData.put("title", mealCurrent.getTitle());
					mealData.put("description", mealCurrent.getDescription());
					// A photo is attached only when the image path lies under SDCARD_PATH. The
					// whole file is read into one byte array and Base64-encoded with NO_WRAP, so
					// the JSON string has no line breaks.
					if(!(mealCurrent.getImagePath() == null) && mealCurrent.getImagePath().length() != 0 && mealCurrent.getImagePath().contains(ConstantVariables.SDCARD_PATH))
					{
						try 
						{					
							f = new File(mealCurrent.getImagePath());
							in = new FileInputStream(f);
							content = new byte[(int)f.length()];
							in.read(content);
							in.close();

							mealJsonObj.put("photo", Base64.encodeToString(content, Base64.NO_WRAP));

							System.gc();
						} 
						catch (FileNotFoundException e) 
						{
							e.printStackTrace();
						}
					}
					mealJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
					mealData.put("date", mealCurrent.getStrMealdate());
					// created_at is stored in the dotted day-month-year format and converted to
					// the GMT format before sending. A parse failure throws and aborts the whole
					// upload step.
					mealData.put("created_at", DateConverter.convert(mealCurrent.getCreatedAt(), ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY_WITH_TIME, ConstantVariables.DATE_IN_GMT_FORMAT));

					JSONArray trkJsonArr = getMealTrackablesToServer(mealCurrent.getLocalId());
					// tracking_values is added only when the meal has at least one tracking row.
					if(trkJsonArr.length() > 0)mealData.put("tracking_values", trkJsonArr);
					mealJsonObj.put("meal", mealData);	
					String action;
					RestClient rClient;
					
					// A server id of 0 means the server has never seen the meal, so it is POSTed.
					// Otherwise it is sent as an update to the meal's own id.json URL.
					if(mealCurrent.getId() != 0)
					{
						action = "Update";
						rClient = new RestClient (Urls.UPDATE_MEAL_ACCESS+mealCurrent.getId()+".json");
						response = rClient.updateDataToServer(mealJsonObj);
					}
					else
					{
						action = "Add";
						rClient = new RestClient(Urls.GET_MEAL_ACCESS);
						response = rClient.postDataToServer(mealJsonObj);
					}
					
					if(rClient.getResponseCode() == 401)
					{
						abortFlag = true;
						needToLogin = true;
					}
					
					if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
					{
						abortFlag = true;
					}
					else
					{
						if(action.equalsIgnoreCase("Add"))
						{
							Log.i("Wellness", "Received response to POST: "+response);
							object = new JSONObject(response);
							// An add rejected with an error shows only the first Carbs message, or
							// else the first Protein message, or else a generic text; it does not
							// set abortFlag. For example, details {"Carbs":["must be a number"]}
							// shows "Carbs must be a number".
							if(object.has("error"))
							{
								JSONObject errDetails = object.getJSONObject("error").getJSONObject("details");
								String myError = "Error Adding Meal";
								if(errDetails.has("Carbs")){
									myError = "Carbs " + errDetails.getJSONArray("Carbs").get(0).toString();
								}
								else if(errDetails.has("Protein")){
									myError = "Protein " + errDetails.getJSONArray("Protein").get(0).toString();
								}
								final String error = myError;
								act.runOnUiThread(new Runnable() 
								  {                                                               
								    public void run() 
								    {
											Toast.makeText(act, error, Toast.LENGTH_LONG).show();                                                           
								    }                                                                 
								  });
							}
							else
							{
								object =  object.getJSONObject("meal");

								if(mealDAO == null)mealDAO = new SqliteMealDAO(db);

								Meal meal = new Meal();
								meal.loadJSON(object);
								// The server's copy is written over the local row by keeping the
								// local id. That gives the row its server id, so the next run
								// sends edits as updates.
								meal.setLocalId(mealCurrent.getLocalId());
								if( meal.getStrMealdate() != null && 
										!meal.getStrMealdate().trim().equalsIgnoreCase("null")) 
								{
									mealDAO.update(meal);
									// The local photo is queued for deletion once the server's
									// meal is stored. deleteUnusedFiles removes it after the run
									// ends.
									Utility.FilesToDelete.add(mealCurrent.getImagePath());
								}
								JSONArray trkArray = object.getJSONArray("tracking_values");
								TrackMeal[] tvars = new TrackMeal[trkArray.length()];
								JSONObject t;
								SqliteTrackMealDAO tmealDAO = new SqliteTrackMealDAO(db);

								for(int k = 0; k < trkArray.length(); k++)
								{
									t = trkArray.getJSONObject(k);
									tvars[k] = new TrackMeal();
									tvars[k].loadJSON(t);		
									// Tracking values returned by the server are linked back to
									// the uploaded meal's local id.
									tvars[k].setTmMealLocalId(mealCurrent.getLocalId());
									tmealDAO.update(tvars[k]);

								}
								object = null;
							}
						}
						else if(action.equalsIgnoreCase("Update"))
						{
							db.OpenDatabase();
							// For an update, only the row's user id is rewritten; the response
							// body is not parsed beyond the timeout check.
							db.updateMealUserId(PreferenceData.getUserId(act), mealCurrent.getLocalId());
							if(db != null)db.closeDatabase();
						}
					} 

				}

			}
			
		} 
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one {trackable_variable_id, value} object for each tracking row stored under the
	 * meal's local id. A parse error sets abortFlag and returns whatever was built before it.
	 */
	public JSONArray getMealTrackablesToServer(int mealLocalId)
	{
		Collection<TrackMeal> unsyncTrackCollection;
		JSONArray trackJsonAray = new JSONArray();
		TrackMeal tCurrent;
		
		try 
		{
			SqliteTrackMealDAO tmDao = new SqliteTrackMealDAO(db);
			unsyncTrackCollection = tmDao.fetchTrackMeal(mealLocalId);
			Iterator<TrackMeal> trackIterator = unsyncTrackCollection.iterator();
			Log.i("Jrnl_Default.loadMealData()", "Send MealTrack = "+unsyncTrackCollection.size());
			if (unsyncTrackCollection.size() != 0)
			{
				for(int i = 0; i < unsyncTrackCollection.size(); i++)
				{
					JSONObject trackData = new JSONObject();
					tCurrent = trackIterator.next();
					trackData.put("trackable_variable_id", tCurrent.getTm_var_id());
					// Values are parsed as integers. A negative value is sent as JSON null, so
					// "-1" becomes null while "3" is sent as the string "3". Non-numeric text
					// throws.
					if(Integer.parseInt(tCurrent.getValue()) >= 0)
						trackData.put("value", tCurrent.getValue());
					else 
						trackData.put("value", JSONObject.NULL);
					trackJsonAray.put(trackData);
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
		return trackJsonAray;
	}
	
	/**
	 * This will Upload all unsynced Exercises to the server.
	 */
	public void sendExerciseDataToServer()
	{
		try 
		{
			Collection<Exercise> unsyncExerciseCollection = new SqliteExerciseDAO(db).fetchAllExercise(0);
			Iterator<Exercise> exerciseIterator = unsyncExerciseCollection.iterator();
			Exercise exerciseCurrent = null;
			
			Log.i("Jrnl_Default.loadMealData()", "Send Exercise = "+unsyncExerciseCollection.size());
			if (unsyncExerciseCollection.size() != 0)
			{
				for(int i = 0; i < unsyncExerciseCollection.size(); i++)
				{
					JSONObject exerciseJsonObj = new JSONObject();
					JSONObject exerciseData = new JSONObject();
					if(exerciseIterator.hasNext()) exerciseCurrent = exerciseIterator.next();
					exerciseData.put("title", exerciseCurrent.getTitle());
					exerciseData.put("description", exerciseCurrent.getDescription());
					exerciseData.put("kind", exerciseCurrent.getKind());
					exerciseJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
					exerciseData.put("date", exerciseCurrent.getStrExDate());
					// Unlike meals, the exercise's created_at is sent as stored, without date
					// conversion.
					exerciseData.put("created_at", exerciseCurrent.getCreatedAt());
					exerciseJsonObj.put("exercise", exerciseData);
					
					String action;
					RestClient rClient;
					if(exerciseCurrent.getId() != 0)
					{
						action = "Update";
						rClient = new RestClient (Urls.UPDATE_EXERCISE_ACCESS+exerciseCurrent.getId()+".json");
						response = rClient.updateDataToServer(exerciseJsonObj);
					}
					else
					{
						action = "Add";
						rClient = new RestClient(Urls.GET_EXERCISE_ACCESS);
						response = rClient.postDataToServer(exerciseJsonObj);
					}
					
					if(rClient.getResponseCode() == 401)
					{
						abortFlag = true;
						needToLogin = true;
					}	
					
					if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
					{
						abortFlag = true;
					}
					else
					{
						if(action.equalsIgnoreCase("Add"))
						{
							// An add reply without an exercise member throws here. The catch then
							// aborts the step, and the remaining exercises are not sent in this
							// run.
							object = new JSONObject(response);
							object =  object.getJSONObject("exercise");
							SqliteExerciseDAO exerciseDAO = new SqliteExerciseDAO(db);
							Exercise exercise = new Exercise();
							exercise.loadJSON(object);
							exercise.setLocalId(exerciseCurrent.getLocalId());
							
							if( exercise.getStrExDate() != null && !exercise.getStrExDate().trim().equalsIgnoreCase("null")) 
							{
								exerciseDAO.update(exercise);
							}
						}
						else if(action.equalsIgnoreCase("Update"))
						{
							db.OpenDatabase();
							db.updateExerUserId(PreferenceData.getUserId(act), exerciseCurrent.getLocalId());
							if(db != null)db.closeDatabase();
						}
					} 
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Upload all unsynced Weight Values to the server.
	 */
	public void sendWeightDataToServer()
	{
		try 
		{			
			// Weights with value 0 are fetched too but skipped below, so they are neither sent nor
			// marked synced.
			Collection<Weight> unsyncWeightCollection = new SqliteWeightDAO(db).fetchAllWeightData(0, true);
			Iterator<Weight> weightIterator = unsyncWeightCollection.iterator();
			Weight weightCurrent = null;
			
			Log.i("Jrnl_Default.loadMealData()", "Send Weight = "+unsyncWeightCollection.size());
			if (unsyncWeightCollection.size() != 0)
			{
				for(int i = 0; i < unsyncWeightCollection.size(); i++)
				{
					if(weightIterator.hasNext()) weightCurrent = weightIterator.next();
					if(weightCurrent.getValue() != 0)
					{
						JSONObject weightJsonObj = new JSONObject();
						JSONObject weightData = new JSONObject();
						weightData.put("amount", weightCurrent.getValue());
						weightJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
						String action;
						RestClient rClient;
						// Add and update build the same body; they differ only in the URL and in
						// using POST or the update call.
						if(weightCurrent.getId() != 0)
						{
							weightData.put("date", weightCurrent.getWtDate());
							weightJsonObj.put("weight", weightData);
							action = "Update";
							rClient = new RestClient (Urls.UPDATE_WEIGHT_ACCESS+weightCurrent.getId()+".json");
							response = rClient.updateDataToServer(weightJsonObj);
						}
						else
						{
							weightData.put("date", weightCurrent.getWtDate());
							weightJsonObj.put("weight", weightData);
							action = "Add";
							rClient = new RestClient(Urls.GET_WEIGHT_ACCESS);
							response = rClient.postDataToServer(weightJsonObj);
						}

						if(rClient.getResponseCode() == 401)
						{
							abortFlag = true;
							needToLogin = true;
						}
						
						if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
						{
							abortFlag = true;
						}
						else
						{
							if(action.equalsIgnoreCase("Add"))
							{
								object = new JSONObject(response);
								object =  object.getJSONObject("weight");
								SqliteWeightDAO weightDAO = new SqliteWeightDAO(db);
								Weight weight = new Weight();
								weight.loadJSON(object);
								db.OpenDatabase();
								// The local id is copied over so the server's record updates the
								// row that was uploaded rather than adding a new one.
								weight.setLocalId(weightCurrent.getLocalId());
								
								if( weight.getWtDate() != null && !weight.getWtDate().trim().equalsIgnoreCase("null")) 
								{
									weightDAO.update(weight);
								}
								if(db != null)db.closeDatabase();
							}
							else if(action.equalsIgnoreCase("Update"))
							{
								db.OpenDatabase();
								db.updateWeightUserId(PreferenceData.getUserId(act), weightCurrent.getLocalId());
								if(db != null)db.closeDatabase();
							}
						} 
					}
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Upload all unsynced Step Values to the server.
	 */
	private void sendStepDataToServer()
	{
		try 
		{
			Collection<Steps> unsyncStepCollection = new SqliteStepsDAO(db).fetchAllStepsData(0);
			Iterator<Steps> stepIterator = unsyncStepCollection.iterator();
			Steps stepCurrent = null;
			
			Log.i("Jrnl_Default.loadMealData()", "Send Step = "+unsyncStepCollection.size());
			if (unsyncStepCollection.size() != 0)
			{
				for(int i = 0; i < unsyncStepCollection.size(); i++)
				{
					if(stepIterator.hasNext()) stepCurrent = stepIterator.next();
					// Steps with value 0 are skipped just like zero weights, and stay unsent.
					if(stepCurrent.getValue() != 0)
					{
						JSONObject stepJsonObj = new JSONObject();
						JSONObject stepData = new JSONObject();
						stepData.put("amount", stepCurrent.getValue());
						stepJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
						String action;
						RestClient rClient;
						if(stepCurrent.getId() != 0)
						{
							stepData.put("date", stepCurrent.getStDate());
							stepJsonObj.put("step", stepData);
							action = "Update";
							rClient = new RestClient (Urls.UPDATE_STEP_ACCESS+stepCurrent.getId()+".json");
							response = rClient.updateDataToServer(stepJsonObj);
						}
						else
						{
							stepData.put("date", stepCurrent.getStDate());
							stepJsonObj.put("step", stepData);
							action = "Add";
							rClient = new RestClient(Urls.GET_STEP_ACCESS);
							response = rClient.postDataToServer(stepJsonObj);
						}

						if(rClient.getResponseCode() == 401)
						{
							abortFlag = true;
							needToLogin = true;
						}	
						
						if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
						{
							abortFlag = true;
						}
						else
						{
							if(action.equalsIgnoreCase("Add"))
							{
								object = new JSONObject(response);
								object =  object.getJSONObject("step");
								SqliteStepsDAO stepDAO = new SqliteStepsDAO(db);
								Steps step = new Steps();
								step.loadJSON(object);
								// The server's step is written back over the local row by keeping
								// the local id, which gives the row its server id.
								step.setLocalId(stepCurrent.getLocalId());
								stepDAO.update(step);
								
								if( step.getStDate() != null && 
										!step.getStDate().trim().equalsIgnoreCase("null")) 
								{
									stepDAO.update(step);
								}
							}
							else if(action.equalsIgnoreCase("Update"))
							{
								db.OpenDatabase();
								db.updateStepUserId(PreferenceData.getUserId(act), stepCurrent.getLocalId());
								if(db != null)db.closeDatabase();
							}
						} 
					}
				}
			}
		} 
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Upload all unsynced Sleep Values to the server.
	 */
	private void sendSleepDataToServer()
	{
		try 
		{			
			Collection<Sleep> unsyncSleepCollection = new SqliteSleepDAO(db).fetchAllSleepData(0);
			Iterator<Sleep> sleepIterator = unsyncSleepCollection.iterator();
			Sleep sleepCurrent = null;

			Log.i("Jrnl_Default.loadMealData()", "Send Sleep = "+unsyncSleepCollection.size());
			if (unsyncSleepCollection.size() != 0)
			{
				for(int i = 0; i < unsyncSleepCollection.size(); i++)
				{
					if(sleepIterator.hasNext()) sleepCurrent = sleepIterator.next();
					// Zero sleep values are skipped just like zero weights and steps.
					if(sleepCurrent.getValue() != 0)
					{
						JSONObject sleepJsonObj = new JSONObject();
						JSONObject sleepData = new JSONObject();
						sleepData.put("amount", sleepCurrent.getValue());
						sleepJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
						String action;
						RestClient rClient;
						if(sleepCurrent.getId() != 0)
						{
							sleepData.put("date", sleepCurrent.getSlDate());
							sleepJsonObj.put("sleep", sleepData);
							action = "Update";
							rClient = new RestClient (Urls.UPDATE_SLEEP_ACCESS+sleepCurrent.getId()+".json");
							response = rClient.updateDataToServer(sleepJsonObj);
						}
						else
						{
							sleepData.put("date", sleepCurrent.getSlDate());
							sleepJsonObj.put("sleep", sleepData);
							action = "Add";
							rClient = new RestClient(Urls.GET_SLEEP_ACCESS);
							response = rClient.postDataToServer(sleepJsonObj);
						}

						if(rClient.getResponseCode() == 401)
						{
							abortFlag = true;
							needToLogin = true;
						}
						
						if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
						{
							abortFlag = true;
						}
						else
						{
							if(action.equalsIgnoreCase("Add"))
							{
								object = new JSONObject(response);
								object =  object.getJSONObject("sleep");
								SqliteSleepDAO sleepDAO = new SqliteSleepDAO(db);
								Sleep sleep = new Sleep();
								sleep.loadJSON(object);
								sleep.setLocalId(sleepCurrent.getLocalId());
								
								if( sleep.getSlDate() != null && !sleep.getSlDate().trim().equalsIgnoreCase("null")) 
								{
									sleepDAO.update(sleep);
								}
							}		
							else if(action.equalsIgnoreCase("Update"))
							{
								db.OpenDatabase();
								db.updateSleepUserId(PreferenceData.getUserId(act), sleepCurrent.getLocalId());
								if(db != null)db.closeDatabase();
							}
						} 
					}
				}
			}
		}
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Upload User's unsynced Ask to Expert comments to the server.
	 */
	public void sendAskToExpertAdviceToServer()
	{
		try 
		{
			SqliteCommentDAO commentDao = new SqliteCommentDAO(db);
			// Argument 0 selects the locally written expert comments not yet on the server. Only
			// their content is sent; the server fills in the rest.
			Collection<Comments> unsyncExpertComtCollection = commentDao.fetchCommentsDataByCommentId(0);
			Iterator<Comments> commentIterator = unsyncExpertComtCollection.iterator();
			Comments commentCurrent = null;
			
			Log.i("Jrnl_Default.loadMealData()", "Send ExpertComments = "+unsyncExpertComtCollection.size());

			if (unsyncExpertComtCollection.size() != 0)
			{
				for(int i = 0; i < unsyncExpertComtCollection.size(); i++)
				{
					JSONObject commentJsonObj = new JSONObject();
					JSONObject commentData = new JSONObject();
					
					if(commentIterator.hasNext()) commentCurrent = commentIterator.next();
					commentJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));		
					commentData.put("content", commentCurrent.getContent());
					commentJsonObj.put("comment", commentData);
					
					RestClient rClient = new RestClient(Urls.GET_COMMENT_ACCESS);
					response = rClient.postDataToServer(commentJsonObj);
					
					if(rClient.getResponseCode() == 401)
					{
						abortFlag = true;
						needToLogin = true;
					}
					
					if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
					{
						abortFlag = true;
					}
					else
					{
						JSONObject commentObject = new JSONObject(response);
						
						// The reply is unwrapped from its comment member when present. Otherwise
						// the top-level object is read as the comment.
						if(commentObject.has("comment"))
							commentObject = commentObject.getJSONObject("comment");
						
						SqliteCommentDAO commentDAO = new SqliteCommentDAO(db);
						Comments comment = new Comments();										
						comment.loadJSON(commentObject);
						comment.setLocalId(commentCurrent.getLocalId());
						
						// The server's fields, including its id, are written onto the row at the
						// original local id, so the comment is not picked up again as unsynced.
						db.UpdateTempCommentsTable(act, comment.getLocalId(), comment.getReplyToId(),
								comment.isReadByUser(), comment.getCreatedAt(), comment.getCommentableType(), 
								comment.getUpdatedAt(), comment.getCommentableId(), 
								comment.isNeedsFollowup(),comment.getId(),
								comment.getContent(), comment.getTargetDate(), comment.getAuthorId(), "");
					}
				}
			}
		}
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Upload User's unsynced Notes of the given type to the server.
	 */
	public void sendNotesToServer(String noteType)
	{
		try 
		{
			SqliteCommentDAO commentDao = new SqliteCommentDAO(db);
			// Argument 0 with noteType selects unsynced notes of that kind. The sync thread calls
			// this with "Day" and then "Week".
			Collection<Comments> unsyncExpertComtCollection = commentDao.fetchNoteByAuthorId(0, noteType);
			Iterator<Comments> commentIterator = unsyncExpertComtCollection.iterator();
			Comments commentCurrent = null;
						
			Log.i("Jrnl_Default.loadMealData()", "Send "+noteType+" Notes = "+unsyncExpertComtCollection.size());
			
			if (unsyncExpertComtCollection.size() != 0)
			{
				for(int i = 0; i < unsyncExpertComtCollection.size(); i++)
				{
					JSONObject commentJsonObj = new JSONObject();
					JSONObject commentData = new JSONObject();
					
					if(commentIterator.hasNext()) commentCurrent = commentIterator.next();
					commentJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));		
					// The note's date goes at the top level of the body, beside the token, not
					// inside the comment object.
					commentJsonObj.put("date", commentCurrent.getTargetDate());
					commentData.put("content", commentCurrent.getContent());
					commentJsonObj.put("comment", commentData);
					String action;
					RestClient rClient;
					
					// "Day", in any case, selects the day-note endpoint; any other noteType posts
					// to the week-note endpoint.
					if(noteType.equalsIgnoreCase("Day")){
						rClient = new RestClient(Urls.POST_DAY_NOTE);
					}
					else{
						rClient = new RestClient(Urls.POST_WEEK_NOTE);
					}
					action = "Add";
					response = rClient.postDataToServer(commentJsonObj);

					if(rClient.getResponseCode() == 401)
					{
						abortFlag = true;
						needToLogin = true;
					}
					
					if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
					{
						abortFlag = true;
					}
					else
					{
						if(action.equalsIgnoreCase("Add"))
						{
							JSONObject commentObject = new JSONObject(response);

							if(commentObject.has("comment"))
								commentObject = commentObject.getJSONObject("comment");

							SqliteCommentDAO commentDAO = new SqliteCommentDAO(db);
							Comments comment = new Comments();										
							comment.loadJSON(commentObject);
							comment.setLocalId(commentCurrent.getLocalId());

							// Saving the server's copy under the original local id turns the local
							// note into the synced one instead of adding a second row.
							commentDAO.save(comment);
						}
						else if(action.equalsIgnoreCase("Update"))
						{
							db.OpenDatabase();
							db.updateCommentUserId(PreferenceData.getUserId(act), commentCurrent.getLocalId());
							if(db != null)db.closeDatabase();
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Delete locally removed Meals on the server.
	 */
	private void deleteMealFromServer()
	{
		try 
		{
			// Argument -1 selects meals deleted locally but still known to the server.
			Collection<Meal> mealDeletedCollection = new SqliteMealDAO(db).fetchAllMealData(-1);
			Iterator<Meal> mealIterator = mealDeletedCollection.iterator();
			Meal mealCurrent = null;
			
			Log.i("Jrnl_Default.loadMealData()", "Delete Meals = "+mealDeletedCollection.size());
			if (mealDeletedCollection.size() != 0)
			{
				for(int i = 0; i < mealDeletedCollection.size(); i++)
				{					
					if(mealIterator.hasNext()) mealCurrent = mealIterator.next();
					// The token goes in the query string because a DELETE request here carries no
					// JSON body.
					RestClient rClient = new RestClient (Urls.UPDATE_MEAL_ACCESS+mealCurrent.getId()+".json"+"?authentication_token="+PreferenceData.getAuthenticationToken(act));
					String deleteResponse = rClient.deleteFromServer();

					// "Not Found" counts as done as well as "OK", so a meal already gone from the
					// server is still purged locally. Any other reply leaves the local rows for
					// the next run.
					if (deleteResponse.equalsIgnoreCase("OK") || deleteResponse.equalsIgnoreCase("Not Found")) 
					{
						db.OpenDatabase();
						db.deleteTempMealData(mealCurrent.getId());
						db.deleteTempCommentsData(mealCurrent.getId());
						if(db != null)db.closeDatabase();						
					}

					// The loop does not check abortFlag, so after a 401 or timeout the remaining
					// deletions are still attempted.
					if(rClient.getResponseCode() == 401)
					{
						abortFlag = true;
						needToLogin = true;
					}
					
					if(deleteResponse.equalsIgnoreCase("Connection timeout.Please try after sometime."))
					{
						abortFlag = true;	
					}	
				}
			}
		}
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * This will Delete locally removed Exercises on the server.
	 */
	private void deleteExerciseFromServer()
	{
		try 
		{			
			// Exercise deletions follow the same rules as meals: -1 selects them, and "OK" or "Not
			// Found" purges the local exercise and its comments.
			Collection<Exercise> deletedExerciseCollection = new SqliteExerciseDAO(db).fetchAllExercise(-1);
			Iterator<Exercise> exerciseIterator = deletedExerciseCollection.iterator();
			Exercise exerciseCurrent = null;
			
			Log.i("Jrnl_Default.loadMealData()", "Delete Exercise = "+deletedExerciseCollection.size());
			if (deletedExerciseCollection.size() != 0)
			{
				for(int i = 0; i < deletedExerciseCollection.size(); i++)
				{					
					if(exerciseIterator.hasNext()) exerciseCurrent = exerciseIterator.next();
					RestClient rClient = new RestClient (Urls.UPDATE_EXERCISE_ACCESS+exerciseCurrent.getId()+".json"+"?authentication_token="+PreferenceData.getAuthenticationToken(act));
					String deleteResponse = rClient.deleteFromServer();

					if (deleteResponse.equalsIgnoreCase("OK") || deleteResponse.equalsIgnoreCase("Not Found")) 
					{
						db.OpenDatabase();
						db.deleteTempExercisesData(exerciseCurrent.getId());
						db.deleteTempCommentsData(exerciseCurrent.getId());
						if(db != null)db.closeDatabase();						
					}

					if(rClient.getResponseCode() == 401)
					{
						abortFlag = true;
						needToLogin = true;
					}
					
					if(deleteResponse.equalsIgnoreCase("Connection timeout.Please try after sometime."))
					{
						abortFlag = true;	
					}	
				}
			}
		}
		catch (Exception e) 
		{
			abortFlag = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * to search expert from the server and store the results locally.
	 * @param search search text.
	 * @param state state filter.
	 * @param speciality speciality filter.
	 * @param zipcode zipcode filter.
	 * @return "ok", or the client response if the request failed.
	 */
	public String getExpertSearchDataFromTheServer(String search, String state, String speciality, String zipcode)
	{
		String result = "ok";
		
		try 
		{
			RestClient rClient = new RestClient(Urls.GET_EXPERT_LIST);
			// Blank filters are left out of the query rather than sent empty.
			if(search.trim().length() > 0) rClient.addParam("search", search);
			if(state.trim().length() > 0) rClient.addParam("state", state);			
			if(speciality.trim().length() > 0) rClient.addParam("speciality", speciality);
			if(zipcode.trim().length() > 0) rClient.addParam("zipcode", zipcode);
			try 
			{
				rClient.execute(RequestMethod.GET);
			}
			catch(Exception e)
			{
				// If execute throws, the client's response text is returned in place of "ok", and
				// the stored results are left untouched.
				return rClient.getResponse();
			}
			response = rClient.getResponse();
						
			JSONArray arrSrchobject = new JSONArray(response);
			SqliteExpSearchDAO userDAO = new SqliteExpSearchDAO(db);
			// Earlier results are deleted before the new ones are saved, so the local table holds
			// only this search. A parse error after this point is logged, and "ok" is still
			// returned.
			userDAO.delete();
						
			for(int i = 0; i < arrSrchobject.length(); i++)
			{
				JSONObject srchObject = arrSrchobject.getJSONObject(i).getJSONObject("user");
				SearchExpJson user = new SearchExpJson();
				user.loadJSON(srchObject);
				
				db.OpenDatabase();
				userDAO.save(user);				
			}
			if(db != null)db.closeDatabase();
		}	
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * to get a value from the server.
	 * @param url Url for getting.
	 * @return the response of url.
	 */
	public String getCompetitionFromServer(String url)
	{
		String result = "ok";
		
		try 
		{
			RestClient rClient = new RestClient(url);
			try 
			{
				rClient.execute(RequestMethod.GET);
			}
			catch(Exception e)
			{
				// If the request throws, its response text is returned. A body that does not parse
				// as an array makes the method return "error".
				return rClient.getResponse();
				
			}
			response = rClient.getResponse();
						
			JSONArray arrSrchobject = new JSONArray(response);
			// Returns the array re-serialised as text, so callers parse it again.
			result =  arrSrchobject+"";
		}	
		catch (Exception e) 
		{
			e.printStackTrace();
			result = "error";
		}
		return result;
	}
	
	/**
	 * to get leaders values from the server.
	 * @param url Url
	 * @return the response of url.
	 */
	public String getLeadersFromTheServer(String url)
	{
		String result = "ok";
		
		try 
		{
			RestClient rClient = new RestClient(url);
			try 
			{
				rClient.execute(RequestMethod.GET);
			}
			catch(Exception e)
			{
				return rClient.getResponse();
			}
			response = rClient.getResponse();
			JSONObject objct = new JSONObject(response);
			
			// The body must be an object with a leaderboard array. On a parse failure the method
			// still returns "ok".
			JSONArray arrSrchobject = objct.getJSONArray("leaderboard");
			result =  arrSrchobject+"";
		}	
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * to get points values from the server.
	 * @param url Url
	 * @return the response of url.
	 */
	public String getPointsFromTheServer(String url)
	{
		String result = "ok";
		
		try 
		{
			RestClient rClient = new RestClient(url);
			try 
			{
				rClient.execute(RequestMethod.GET);
			}
			catch(Exception e)
			{
				return rClient.getResponse();
			}
			response = rClient.getResponse();
			
			JSONArray arrSrchobject = new JSONArray(response);
			// The body must be a JSON array. On a parse failure the method returns "ok" rather
			// than "error".
			result =  arrSrchobject+"";
		}	
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/** Updating User Profile on Server
	 * @param fName String-First name of user
	 * @param lName String-Last name of user
	 * @param email String-email of user
	 * @param heightToSend int-height of user
	 * @param gender String-gender of user
	 * @param activtyLvl int-Activity level of user
	 * @param dob String-date of birth of user
	 * @return String- update Server message ("ok", "error" or the client response on failure)
	 */
	public String sendUserDataToServer(String fName, String lName, String email, int heightToSend, 
			String gender, int activtyLvl, String dob)
	{
		try 
		{
			String action = "";
			// User details are fetched first, which refreshes the stored measurement type from
			// measurement_format before it decides the height conversion below.
			getUserDetailsFromTheServer();
			int ht = heightToSend;
			JSONObject userJsonObj;
			
			if(!PreferenceData.getMeasurementType(act).equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE))
			{
				// When the stored type is not STORED_MEASURE_TYPE, the height is divided by 2.54
				// and rounded: 180 becomes 70.87, sent as 71. The local profile below keeps the
				// unconverted heightToSend.
				ht = (int) Math.round(heightToSend / 2.54);
			}
			
			userJsonObj = new JSONObject();
			JSONObject userData = new JSONObject();
			
			userData.put("first_name", fName);
			userData.put("last_name", lName);
			userData.put("email", email);
			userData.put("height", ht);
			userData.put("activity_profile", activtyLvl);
			userData.put("date_of_birth", dob);
			userData.put("sex", gender);
			userJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
			userJsonObj.put("user", userData);

			action = "Update";
			RestClient rClient = new RestClient(Urls.GET_SIGNUP_SESSION+"/"+PreferenceData.getUserId(act)+".json");

			try 
			{
				response = rClient.updateDataToServer(userJsonObj);
			}
			catch(Exception e)
			{
				return rClient.getResponse();
			}
			Log.i("user request object:",userData.toString());
			Log.i("user response:", response);

			if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				// A timeout returns the client's response text instead of "ok", and the local
				// profile is not updated.
				return rClient.getResponse();	
			}
			else
			{
				if(action.equalsIgnoreCase("Update"))
				{
					db.OpenDatabase();
					db.UpdateProfileTable(act, PreferenceData.getUserId(act), fName, lName, email, heightToSend, activtyLvl, dob, gender);
					if(db != null)db.closeDatabase();
				}
			}	
		} 
		catch (Exception e) 
		{				
			e.printStackTrace();
			return "error";
		}
		return "ok";				
	}

	/** to update track choice to server
	 * @param arrChoice String Array - Trackables to send server
	 * @param arrGoal String Array - Goal (+ or -) for each trackables
	 * @return String- server message ("ok", "error" or the client response on failure)
	 */
	public String sendTrackChoiceToServer(List<String> arrChoice, List<String> arrGoal)
	{
		try 
		{			
			JSONArray choicelist = new JSONArray();
			JSONObject userJsonObj;
			String action = "";
			userJsonObj = new JSONObject();
			JSONObject userData = new JSONObject();
			
			// arrGoal must have at least as many entries as arrChoice. A shorter list throws, and
			// the method returns "error".
			for(int c = 0; c < arrChoice.size(); c++)
			{	
				choicelist.put(arrChoice.get(c));
				// Goals go at the top level as goal_<choice> keys, outside the user object. For
				// example, choice "5" with goal "+" adds "goal_5":"+" beside user.
				userJsonObj.put("goal"+"_"+arrChoice.get(c), arrGoal.get(c));
			}
			
			userData.put("trackable_variables", choicelist);

			userJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
			userJsonObj.put("user", userData);

			action = "Update";
			RestClient rClient = new RestClient(Urls.GET_SIGNUP_SESSION+"/"+PreferenceData.getUserId(act)+".json");

			try 
			{
				response = rClient.updateDataToServer(userJsonObj);
			}
			catch(Exception e)
			{
				return rClient.getResponse();
			}
			Log.i("user request object:",userData.toString());
			Log.i("user response:", response);

			if(response.equalsIgnoreCase("Connection timeout.Please try after sometime."))
			{
				return rClient.getResponse();
				
			}
			else
			{
				if(action.equalsIgnoreCase("Update"))
				{
					SqliteTrackVarDAO trackDAO = new SqliteTrackVarDAO(db);

					db.OpenDatabase();

					// Local choices are written only after a reply that is not the timeout text.
					trackDAO.updateTrackChoice(arrChoice, arrGoal);

					if(db != null)db.closeDatabase();
				}
			}	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return "error";
		}
		return "ok";				
	}
	
	public void sendTargetToServer(String unit)
	{		
		try 
		{			
			JSONObject tWJsonObj = new JSONObject();
			JSONObject tWData = new JSONObject();
			String targetType = unit;
			
			// unit picks one target to send. Any other value sends an empty user object with just
			// the token.
			if(targetType.equalsIgnoreCase("Weight"))
			{
				double tgtWeight = PreferenceData.getTargetWeight(act);				

				if(!PreferenceData.getMeasurementType(act).equalsIgnoreCase(ConstantVariables.STORED_MEASURE_TYPE))
				{
					// When the stored type is not STORED_MEASURE_TYPE, the target is multiplied by
					// Utility.KTPR before sending.
					tgtWeight = tgtWeight * Utility.KTPR;
				}
				tWData.put("target_weight", tgtWeight);				
			}
			else if(targetType.equalsIgnoreCase("Sleep"))
			{
				tWData.put("target_sleep", PreferenceData.getTargetSleep(act));					
			}
			else if(targetType.equalsIgnoreCase("Steps"))
			{
				tWData.put("target_steps", PreferenceData.getTargetSteps(act));					
			}
			tWJsonObj.put("authentication_token", PreferenceData.getAuthenticationToken(act));
			tWJsonObj.put("user", tWData);			
			
			RestClient rClient = new RestClient(Urls.GET_SIGNUP_SESSION+"/"+PreferenceData.getUserId(act)+".json");

			try 
			{				
				// The reply is stored in response but not checked, and failures return without any
				// signal to the caller.
				response = rClient.updateDataToServer(tWJsonObj);
			}
			catch(Exception e)
			{
				return ;
			}		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return ;
		}
	}
	
	/**
	 *  To keep the CPU and Wi-Fi awake during sync.
	 * @param ctx Application Context.
	 */
	private static void acquireWakeLock(Activity ctx)
	{
		// The locks are created once and kept in static fields. A partial wake lock keeps the CPU
		// running with the screen off, and the Wi-Fi lock keeps the radio awake.
		if (sWakeLock == null) {
            PowerManager mgr = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            sWakeLock = mgr.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "Zalrobex.sync() wakelock.");
            WifiManager wMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            sWifiLock = wMgr.createWifiLock(
                    ctx.getString(R.string.app_name));
		}
        // Android wake and Wi-Fi locks count references by default. Each acquire here is matched
        // by one release in releaseWakeLock from the sync thread's finally block.
        sWakeLock.acquire();		
        sWifiLock.acquire();
	}
	
	/**
	 *  Release the wake and Wi-Fi locks.
	 * @param ctx Application Context.
	 */
	private static void releaseWakeLock(Context ctx)
	{
		sWakeLock.release();
		sWifiLock.release();
	}
		
	/**
	 * Returns the real file path of a content Uri.
	 * @param contentUri Image Uri.
	 * @return Return file path of the image.
	 */
	public String getRealPathFromURI(Uri contentUri) 
	{
        // Asks the media provider for the DATA column of the given Uri and returns the first row's
        // value. An empty result leaves the cursor before its first row, and getString then
        // throws.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	
	
	/**
	 * UI Thread to update UI of server sync activity.
	 */
	private Runnable sendUpdatesToUI = new Runnable()
	{
		  @Override 
		  public void run()
		  {	
			  try
			  {
				  try 
				  {
					  // The service is told the unread count only when it is nonzero. A
					  // RemoteException is logged, and the sync text is still updated.
					  if(numberOfUnreadMessage!=0){
						  mpInterface.start(numberOfUnreadMessage," Unread Message(s)");
					  }
				  } catch (RemoteException e) {
					e.printStackTrace();
				}
				  // The cast succeeds only when the activity is the settings screen. From any
				  // other activity the ClassCastException is swallowed after the static views have
				  // been updated.
				  setSyncTimeAndText(act.getString(R.string.ui_lbl_syncdata), "Success");
				  ((SettingsAll) act).setTextViewSyncText(act);	
			  }
			  catch(Exception e)
			  {
	
			  }
		  }
	};
	
	         /**
	         * Deletes the image files queued in Utility.FilesToDelete.
	         */
	         private Runnable deleteUnusedFiles = new Runnable()
	         {

	           @Override
	           public void run()
	           {
	                      

	                         int h ;
	                         // Files are queued by sendMealDataToServer after their meal is stored
	                         // on the server. Paths that no longer exist are skipped, and the
	                         // whole list is cleared afterwards.
	                         for(h = 0; h < Utility.FilesToDelete.size(); h++)
	                         {
	                     Log.i("Deleting..", Utility.FilesToDelete.get(h));
	                     File f = new File(Utility.FilesToDelete.get(h));
	                     if(f.exists())
	                     {
	                           f.delete();
	                     }
	                            

	                         }
	                         Utility.FilesToDelete.clear();
	                     



	           }
	         };
	/**
	 * UI Thread to update UI of server sync activity: in case of server sync fail.
	 */
	private Runnable showErrorToUI = new Runnable()
	{
		  @Override 
		  public void run()
		  {	
			try
			{
				// The progress dialog is dismissed on both paths, so a failed or swallowed UI
				// update cannot leave it showing.
				setSyncTimeAndText(act.getString(R.string.ui_lbl_syncdatanew), "error");
				((SettingsAll) act).setTextViewSyncText(act);
				Utility.dismissCustomProgressDialog();
			}
			catch(Exception e)
			{
				Utility.dismissCustomProgressDialog();
			}
		  }
	};
	
	private Runnable updateSettingUI = new Runnable()
	{
		  @Override 
		  public void run()
		  {	
			// Refreshes trackable and sport status as soon as user details are stored; it has no
			// effect unless the activity is the settings screen.
			try
			{
				((SettingsAll) act).getTrackableStatus(act);				
				((SettingsAll) act).setSportStatus(act);
			}
			catch(Exception e)
			{
				
			}
		  }
	};
	
	/***
	 * Method to set the sync time in the Setting Login's UI
	 * @param message
	 * @param syncMessage
	 * @throws ParseException
	 */
	private void setSyncTimeAndText(String message, String syncMessage) throws ParseException
	{
		// The static views are set only while the settings screen has created them, so this does
		// nothing from other screens.
		if(SettingsAll.textViewLastSyncTime != null)
		{
			SettingsAll.textViewSyncText.setText(message);				  			  
			SettingsAll.textViewSyncText.refreshDrawableState();			
			if(PreferenceData.getLastSyncTime(act).length() != 0)
			{
				// The stored GMT time is reformatted for display and appended under the status
				// text. With no stored time, "-" is shown instead.
				SettingsAll.textViewLastSyncTime.setText(DateConverter.convert(PreferenceData.getLastSyncTime(act), 
						ConstantVariables.DATE_IN_GMT_FORMAT, ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME));
				SettingsAll.textViewSyncText.append("\n" + SettingsAll.textViewLastSyncTime.getText());
			}
			else
			{
				SettingsAll.textViewLastSyncTime.setText("-");
				SettingsAll.textViewSyncText.append("\n" + "-");
			}
			SettingsAll.textViewLastSyncTime.refreshDrawableState();
			// Only the text "error", in any case, selects the error icon; any other value shows
			// the success mark.
			if(syncMessage.equalsIgnoreCase("error"))
				SettingsAll.imageViewSuccessfulSync.setImageResource(R.drawable.error);
			else
				SettingsAll.imageViewSuccessfulSync.setImageResource(R.drawable.right_sign);
			SettingsAll.imageViewSuccessfulSync.refreshDrawableState();
			SettingsAll.progressBarSync.setVisibility(View.INVISIBLE);
			// Hides the progress bar and makes the sync button clickable again, so another sync
			// can be started.
			SettingsAll.buttonSyncNow.setClickable(true);
		}
	}	
	
}
