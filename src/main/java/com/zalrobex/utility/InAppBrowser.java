/*
 * Hosts a WebView in a dialog with no title bar, which runs a Facebook, Fitbit or Runkeeper
 * sign-in or disconnect page and turns its final redirect into app state. The inner WebViewClient
 * checks every URL it loads. When a page starts on the callback URL, it copies the token, email
 * and user id into static fields of Utility. When that page finishes, it posts a code to
 * socialNetworkHandler and closes the dialog. The handler then sets the PreferenceData flags for
 * the chosen network, and on a first Facebook sign-in it replaces the local data and opens
 * SettingsAll.
 */
package com.zalrobex.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalrobex.database.Database;
import com.galrano.zalrobex.android.PreferenceData;
import com.galrano.zalrobex.android.R;
import com.galrano.zalrobex.android.SettingsAll;

import org.Log;

/**
 * InAppBrowser class is used for displaying the login page in WebView for
 * Facebook/Fitbit/Runkeeper login process
 */
public class InAppBrowser extends Dialog {
	/**
	 * Start page, loaded once by createWebView.
	 */
	private String url;
	/**
	 * Set to null once a result has been sent, so the null checks in onPageFinished skip
	 * stopLoading on later callbacks.
	 */
	public WebView webView;
	/**
	 * Progress layout, shown when any page starts and hidden when any page finishes.
	 */
	private LinearLayout pbar;
	/**
	 * Receives result codes from the WebViewClient callbacks: 0 is success with a stored token, 2
	 * is a disconnect message, 3 is error text; every code other than 0 and 1 shows msg.obj in a
	 * dialog.
	 */
	private Handler socialNetworkHandler;
	/**
	 * Used only to delete all stored data when a Facebook sign-in starts a new app session.
	 */
	private Database db = null;
	private Activity context;
	

	/**
	 * Constructor - initialize values and draw UI elements
	 * 
	 * @param context
	 * @param url
	 * @param socialNetwork
	 */
	public InAppBrowser(final Activity context, String url,
			final String socialNetwork) {
		super(context);
		this.url = url;
		this.context = context;
		db = new Database(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook);
		// Must come after setContentView, because the view is looked up in the inflated layout;
		// the same holds for the WebView looked up in createWebView.
		pbar = (LinearLayout) findViewById(R.id.fbprogress);
		/**
		 * Handler to handle response messages from Facebook/Fitbit/Runkeeper
		 */
		socialNetworkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
				if (msg.what == 0) {
					
						
					if(socialNetwork.equalsIgnoreCase("facebook")){
						Log.i("FB LOGIN", "SUCCESS");
						PreferenceData.setFBConnectState(context, true);
						// An empty app token means no user is signed in, so the Facebook account
						// becomes the app account: local data and the last sync time are wiped
						// before the captured credentials are stored, so nothing from an earlier
						// user is left. When a token already exists, only the connect flag set
						// above changes.
						if(PreferenceData.getAuthenticationToken(context).length() == 0)
							{
							
							PreferenceData.setFBLoginState(context, true);
							db.deleteAllthePreviousDataFromDatabase();
							PreferenceData.clearLastSyncTime(context);
							PreferenceData.setAuthenticationToken(context, Utility.FBTOKEN);
							PreferenceData.setUserId(context, Utility.FBUSERID);
							PreferenceData.setLoggedInUserEmail(context, Utility.FBMAIL);
							PreferenceData.setLoggedInUserPwd(context, "");
							Intent settings = new Intent(
									context,
									SettingsAll.class);
							settings.putExtra("fromWhichClass", "signInClass");
							context.startActivity(settings);
							// Finishing the calling activity takes it off the back stack, so
							// pressing Back in SettingsAll does not return to it.
							context.finish();
							
							}
							
					}else if(socialNetwork.equalsIgnoreCase("fitbit")){
						Log.i("FitBit LOGIN", "SUCCESS");
						PreferenceData.setFitBitStatus(context, true);
					}
					else if(socialNetwork.equalsIgnoreCase("runkeeper")){
						Log.i("Runkeeper LOGIN", "SUCCESS");
						PreferenceData.setRunkeeperStatus(context, true);
					}
					
				} else if (msg.what == 1) {
					Log.i("FB LOGIN", "FAILED");
				} else {
					// Code 2 comes from a callback URL that carries a message parameter and clears
					// the connected flag for this network; code 3 skips this step and only shows
					// the dialog.
					if (msg.what == 2) {
						if (socialNetwork.equalsIgnoreCase("runkeeper")){
							Log.i("RUNKEEPER LOGOUT","SUCCCESS");
							PreferenceData.setRunkeeperStatus(context, false);
						}
						else if (socialNetwork.equalsIgnoreCase("fitbit")){
							Log.i("FITBIT LOGOUT","SUCCCESS");
							PreferenceData.setFitBitStatus(context, false);
						}
						else if (socialNetwork.equalsIgnoreCase("facebook")){
							Log.i("FACEBOOK LOGOUT","SUCCCESS");
							PreferenceData.setFBConnectState(context, false);
						}

					}
					// Shows the message or error parameter from the callback URL, or the WebView
					// error description.
					CustomConfirmOkDialog dialog=new CustomConfirmOkDialog(context, R.style.CustomDialogTheme, 3, msg.obj.toString());
					dialog.show();
				}
				} catch (Exception e) {
					// Any exception thrown while handling the message, including from preference
					// or database calls, is logged and the message is dropped.
					Log.e("Wellness", "Error processing login request: " + e);
				}
			}
		};

		createWebView();
		// The client keeps the network name, so each callback knows which Utility fields and flags
		// to use.
		webView.setWebViewClient(new SocialNetworkWebViewClient(socialNetwork));
	}

	/**
	 * 'SocialNetworkWebViewClient' helps to get the response from the Facebook, Fitbit and Runkeeper, based on
	 * their error/success/cancelled state
	 */
	private class SocialNetworkWebViewClient extends WebViewClient {
		String socialNetworkType;

		/**
		 * Constructor, to intialize socialNetworkType
		 * @param socialNetwork
		 */
		public SocialNetworkWebViewClient(String socialNetwork) {
			this.socialNetworkType = socialNetwork;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 * returns false to load the next URL
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every link and redirect itself, so the
			// callback URL still reaches onPageStarted and onPageFinished.
			return false;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("onReceivedError Wellness", "Page error: " + description + "Url:"
					+ failingUrl);

			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.i("Received Error", description);
			// Errors on the callback URL are ignored, which leaves the outcome to onPageFinished;
			// any other load error closes the dialog and shows its description through code 3.
			if (failingUrl.startsWith("http://authenticationtoken")
					&& failingUrl.contains("authentication_token")) {
            
				// wait for Uri stop and hide
			} else {
				Message mymsg = new Message();
				mymsg.obj = description;
				mymsg.what = 3;
				socialNetworkHandler.sendMessage(mymsg);
				dismiss();
			}
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 * used to extract authorization token and other user details from successful Facebook/Fitbit/Runkeeper
		 * login
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.e("Wellness", "Loading URL: " + url);
         // Dropping the fragment before matching keeps the query parameters parseable; for
         // example, '...?authentication_token=abc#top' becomes '...?authentication_token=abc'. A
         // '#' at index 0 is left in place.
         if (url.indexOf("#") > 0) {
   		  Log.i("got hash",""+url);
   		  url = url.split("#")[0];    
   		}
   				super.onPageStarted(view, url, favicon);
				// The URL needs both the callback prefix and the token parameter; the values go
				// into static Utility fields so that onPageFinished can check them once this page
				// has loaded.
				if (url.startsWith("http://authenticationtoken")
						&& url.contains("authentication_token")) {
					Log.i("onPageStarted Match Wellness:// STOP AND HIDE",
							"Redirecting URL " + url);
					// parse Uri Get authentication token, email and User_ID
					Uri uri = Uri.parse(url);
					String token = uri.getQueryParameter("authentication_token");
					String user_id = uri.getQueryParameter("user_id");
					String email = uri.getQueryParameter("email");
					// Logs only whether the token is null, never its value.
					Log.i("TOKEN:Mail:ID", (token == null ? "null" : "***") + ":" + email + ":" + user_id);
					if(socialNetworkType.equalsIgnoreCase("facebook")){
						Utility.FBTOKEN = token;
						Utility.FBMAIL = email;
						// user_id must be a decimal integer, or parseInt throws
						// NumberFormatException.
						Utility.FBUSERID = Integer.parseInt(user_id);

					}
					else if(socialNetworkType.equalsIgnoreCase("fitbit")){
						Utility.FITBITTOKEN= token;
						Utility.FITBITMAIL= email;
						Utility.FITBITUSERID = Integer.parseInt(user_id);

					}
					else if(socialNetworkType.equalsIgnoreCase("runkeeper")){

						Utility.RUNKEEPERTOKEN= token;
						Utility.RUNKEEPERMAIL= email;
						Utility.RUNKEEPERUSERID = Integer.parseInt(user_id);
					}


				} else {
					Log.e("onPageStarted NOT Wellness:// so continue..",
							"Redirecting URL " + url);
				}
			
			
			// Any exception from showing the progress layout is swallowed, so it cannot stop page
			// handling.
			try {
				pbar.setVisibility(View.VISIBLE);
			} catch (Exception ne) {
			}

		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 * used to extract result from the request authorization for Facebook/Fitbit/Runkeeper
		 * on success/failure
		 */
		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			Log.i("on Page finished", ""+url);
			
			// Any URL with the callback prefix ends the dialog, whether or not it carries a
			// result; other pages keep loading.
			if (url.startsWith("http://authenticationtoken")) 
			{
				Log.i("onPageFinished Match Wellness:// STOP AND HIDE",
						"Redirecting URL " + url);
				// The checks run on the whole URL in this order: 'error' gives code 3 with the
				// error parameter, then 'message' gives code 2 with the message parameter, and
				// otherwise success is judged by the stored token.
				if (url.contains("error")) 
				{
					Uri uri = Uri.parse(url);
					String errmsg = uri.getQueryParameter("error");
					
					Message mymsg = new Message();
					mymsg.obj = errmsg;
					mymsg.what = 3;
					socialNetworkHandler.sendMessage(mymsg);
					dismiss();
					if (webView != null) {
						webView.stopLoading();
						webView = null;
					}
					Log.i("Dismiss from", "eRROR");

				}
				else if(url.contains("message"))
				{
					Uri uri = Uri.parse(url);
					 String errmsg = uri.getQueryParameter("message");
					
					Message mymsg = new Message();
					mymsg.obj = errmsg;
					mymsg.what = 2;
					socialNetworkHandler.sendMessage(mymsg);
					dismiss();
					if (webView != null) {
						webView.stopLoading();
						webView = null;
					}
					Log.i("Dismiss from", "mESSAGE");
				}
				else
				{
					
				if(socialNetworkType.equalsIgnoreCase("facebook")){

					// The token was stored in onPageStarted for this URL; for example, a callback
					// with authentication_token=abc and user_id=42 leaves FBTOKEN as 'abc', so
					// code 0 is sent and the handler saves it. When the token is empty, no message
					// is sent.
					if(!(Utility.FBTOKEN.equalsIgnoreCase(""))) {
						socialNetworkHandler.sendEmptyMessage(0);
						dismiss();
						if (webView != null) {
							webView.stopLoading();
						}
						webView  = null;
						Log.i("Dismiss from facebook", "zero");
					}

				}
				else if(socialNetworkType.equalsIgnoreCase("fitbit")){
					if(!(Utility.FITBITTOKEN.equalsIgnoreCase(""))) {
						socialNetworkHandler.sendEmptyMessage(0);
						dismiss();
						if (webView != null) {
							webView.stopLoading();
						}
						webView = null;
						Log.i("Dismiss from fitbit", "zero");
					}
				}
				else if(socialNetworkType.equalsIgnoreCase("runkeeper")){

					if(!(Utility.RUNKEEPERTOKEN.equalsIgnoreCase(""))) {
						socialNetworkHandler.sendEmptyMessage(0);
						dismiss();
						if (webView != null) {
							webView.stopLoading();
						}
						webView = null;
						Log.i("Dismiss from fitbit", "zero");
					}

				}
				
				}
				// Reached on every callback URL, so the dialog closes even when no token was
				// captured and no message was sent.
				dismiss();
				Log.i("Dismiss from", "General");
			} else 
			{
				Log.i("onPageFinished NOT WellNess:// so continue..",
						"Redirecting URL " + url);
			}

			try{
			// Hidden on every finished page, matching the show in onPageStarted.
			pbar.setVisibility(View.GONE);
			}catch(Exception ne){}
		}
	}

	/**
	 * 'createWebView' method is used for loading the url passed
	 */
	private void createWebView() {
		webView = (WebView) findViewById(R.id.fbscr);
		webView.loadUrl(url);
		// setInitialScale takes a percentage, so 100 renders the page unscaled.
		webView.setInitialScale(100);
		// Enables JavaScript for every page this WebView loads, including the provider pages.
		webView.getSettings().setJavaScriptEnabled(true);
	}

}
