/*
 * Drives the account screens end to end under Robolectric. Each test resets shared state through
 * AppRun.fresh, reaches a screen by clicking from Home, and types into its fields. It then clicks
 * and idles the main looper until the screen finishes or a dialog shows the expected text.
 * Accounts come from the stub server, either through its command channel or through the REST call
 * that SignUp makes. Results are checked in PreferenceData, in Urls, in the toast and dialog
 * shadows and in the local database.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteTrackVarDAO;
import com.zalrobex.database.Database;
import com.zalrobex.utility.InAppBrowser;
import com.zalrobex.utility.Urls;
import com.zalrobex.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Server address, sign in, sign up and Facebook sign-in, as a user reaches them from Home. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	static String str(int id) {
		return AppRun.app().getString(id);
	}

	/** An e-mail no other test has used on the stand-in. */
	static String newEmail(String name) {
		// The nanoTime suffix is what keeps the address unique, since the server and its accounts
		// outlive each test.
		return name + System.nanoTime() + "@example.test";
	}

	/**
	 * Sets the text directly, without key events; the screens read it only when a button is
	 * clicked.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the dialog shown last (CustomConfirmOkDialog / CustomDialog). */
	static String dialogText() {
		// Gives null when no dialog has been shown or the latest one, such as the progress dialog,
		// has no confirmBody. Callers write expected.equals(dialogText()), so null just keeps them
		// waiting.
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || d.findViewById(R.id.confirmBody) == null ? null
				: ((TextView) d.findViewById(R.id.confirmBody)).getText().toString();
	}

	/** Signin, as Home's sync button opens it when nobody is signed in. */
	static Signin homeSyncOpensSignin() {
		// The click only records the started Intent, and next then turns it into a running Signin.
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSync).performClick();
		return AppRun.next(home, Signin.class);
	}

	/** Setting from Home's hidden entry, on a first start with no server address yet. */
	static Setting settingFromHome() {
		// Cleared before Home starts, because fresh has already saved the server address and this
		// path needs the first-start state.
		PreferenceData.setServerUrl(AppRun.app(), "");
		Home home = AppRun.home();
		home.findViewById(R.id.urlclick).performClick();
		return AppRun.next(home, Setting.class);
	}

	@Test
	public void serverAddressIsSavedFromHome() {
		Setting setting = settingFromHome();
		String host = "localhost:" + AppRun.server().getPort();
		// The trailing space checks that Setting trims the input before saving and toasting it.
		type(setting, R.id.editTextReqUrl, host + " ");
		setting.findViewById(R.id.btnUpdateUrl).performClick();
		assertEquals(host, ShadowToast.getTextOfLatestToast());
		assertEquals(host, PreferenceData.getServerUrl(AppRun.app()));
		// Urls fields are static and rebuilt from the saved address: the API path uses https, the
		// social sign-in path uses http.
		assertEquals("https://" + host + "/api/v2/user_sessions", Urls.GET_LOGIN_SESSION);
		assertEquals("http://" + host + "/authentications/mobile/facebook", Urls.FB_SIGN_IN);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void emptyServerAddressIsRefused() {
		Setting setting = settingFromHome();
		assertEquals("", ((EditText) setting.findViewById(R.id.editTextReqUrl)).getText().toString());
		// Blanks alone trim to empty and must be refused just like no text at all.
		type(setting, R.id.editTextReqUrl, "  ");
		setting.findViewById(R.id.btnUpdateUrl).performClick();
		assertEquals("Please specify a base url", ShadowToast.getTextOfLatestToast());
		// Still empty, because settingFromHome cleared it and the refused save wrote nothing.
		assertEquals("", PreferenceData.getServerUrl(AppRun.app()));
		assertFalse(setting.isFinishing());
	}

	@Test
	public void signInStoresTheSessionAndRunsTheFirstSync() {
		// An account made through RestClient as SignUp makes it, then signed out.
		String email = newEmail("ann");
		// signedIn stores a session, and clearing the token afterwards leaves a known account with
		// nobody signed in, so the sync button opens Signin.
		AppRun.signedIn(email);
		PreferenceData.clearAutheticatinToken(AppRun.app());
		Signin signin = homeSyncOpensSignin();
		type(signin, R.id.editTextEmail, email);
		type(signin, R.id.editTextPassword, "secret1");
		signin.findViewById(R.id.buttonSignIn).performClick();
		// Sign-in runs off the main thread, so waitFor idles the main looper until the screen
		// finishes.
		AppRun.waitFor(signin::isFinishing);

		assertEquals(AppRun.server().userId(email), PreferenceData.getUserId(signin));
		assertEquals(email, PreferenceData.getLoggedInEmailUser(signin));
		assertTrue(PreferenceData.getAuthenticationToken(signin).length() > 0);
		// After signing in, Signin starts SettingsAll, which shows the signed-in address; the
		// first sync is then awaited.
		SettingsAll settings = AppRun.next(signin, SettingsAll.class);
		assertEquals(email, ((TextView) settings.findViewById(R.id.textViewLoggedInUser)).getText().toString());
		AppRun.waitForSync();
		assertTrue(PreferenceData.getPrefLastSyncSuccess(settings));
		assertTrue(PreferenceData.getLastSyncTime(settings).length() > 0);

		// Signing out drops the password that signing in stored.
		settings.findViewById(R.id.buttonSignOut).performClick();
		// The latest dialog is the sign-out confirmation, and its OK button starts the sign-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// Waiting for the success text ensures the password is read only after sign-out has
		// finished.
		AppRun.waitFor(() -> str(R.string.ui_success_signout).equals(dialogText()));
		assertEquals("", PreferenceData.getLoggedInUserPwd(settings));
	}

	@Test
	public void signInRefusesBlankFieldsAndAWrongPassword() {
		String email = newEmail("bob");
		// The account exists only on the server, made through the command channel; nothing on the
		// device is signed in.
		AppRun.server().command("user " + email + " secret1");
		Signin signin = homeSyncOpensSignin();
		// Both fields are empty and the email check comes first, so its error is the toast shown.
		signin.findViewById(R.id.buttonSignIn).performClick();
		assertEquals(str(R.string.ui_email_blank_error), ShadowToast.getTextOfLatestToast());
		type(signin, R.id.editTextEmail, email);
		// A password made of spaces counts as missing, just like an empty one.
		type(signin, R.id.editTextPassword, "   ");
		signin.findViewById(R.id.buttonSignIn).performClick();
		assertEquals(str(R.string.ui_password_blank_error), ShadowToast.getTextOfLatestToast());

		type(signin, R.id.editTextPassword, "wrong1");
		signin.findViewById(R.id.buttonSignIn).performClick();
		// A wrong password passes the local checks, reaches the server and comes back as the
		// sign-in error dialog rather than a toast.
		AppRun.waitFor(() -> str(R.string.ui_signin_error).equals(dialogText()));
		assertEquals("", PreferenceData.getAuthenticationToken(signin));
		assertFalse(signin.isFinishing());
	}

	@Test
	public void anotherUserSigningInDropsThePreviousUsersData() throws Exception {
		// The first user syncs once, so the local database and the last-sync time hold data that
		// must later be dropped.
		int firstId = AppRun.signedIn(newEmail("gus"));
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		// Kept across both sign-ins so the same query checks the data before and after.
		SqliteTrackVarDAO trackables = new SqliteTrackVarDAO(new Database(home));
		assertFalse(trackables.fetchAllTrackVar(firstId).isEmpty());
		assertTrue(PreferenceData.getLastSyncTime(home).length() > 0);

		String second = newEmail("hal");
		AppRun.server().command("user " + second + " secret1");
		// Only the token is cleared, so the stored user id and email still belong to the first
		// user when the second signs in.
		PreferenceData.clearAutheticatinToken(home);
		home.findViewById(R.id.imageButtonSync).performClick();
		Signin signin = AppRun.next(home, Signin.class);
		type(signin, R.id.editTextEmail, second);
		type(signin, R.id.editTextPassword, "secret1");
		signin.findViewById(R.id.buttonSignIn).performClick();
		AppRun.waitFor(signin::isFinishing);
		// The first user's trackables are gone and the last-sync time is reset, so the next sync
		// starts fresh for the second user.
		assertTrue(trackables.fetchAllTrackVar(firstId).isEmpty());
		assertEquals("", PreferenceData.getLastSyncTime(signin));
	}

	@Test
	public void signUpMakesAnAccountAndSignsIn() {
		String email = newEmail("cleo");
		Signin signin = homeSyncOpensSignin();
		// Sign-up is reached from Signin, not from Home.
		signin.findViewById(R.id.buttonSignUp).performClick();
		SignUp signup = AppRun.next(signin, SignUp.class);
		type(signup, R.id.editTextFName, "Cleo");
		type(signup, R.id.editTextLName, "Park");
		type(signup, R.id.editTextEmail, email);
		type(signup, R.id.editTextPassword, "secret1");
		type(signup, R.id.editTextConfirmPwd, "secret1");
		signup.findViewById(R.id.buttonSignUp).performClick();
		AppRun.waitFor(signup::isFinishing);

		assertEquals(str(R.string.ui_signup_success), ShadowToast.getTextOfLatestToast());
		int id = AppRun.server().userId(email);
		// A positive id shows the server made the account, and the same id must be stored on the
		// device.
		assertTrue(id > 0);
		assertEquals(id, PreferenceData.getUserId(signup));
		assertEquals(email, PreferenceData.getLoggedInEmailUser(signup));
		assertTrue(PreferenceData.getAuthenticationToken(signup).length() > 0);
		AppRun.next(signup, SettingsAll.class);
		AppRun.waitForSync();
		assertTrue(PreferenceData.getPrefLastSyncSuccess(signup));
	}

	@Test
	public void signUpRefusesBadInputAndATakenEmail() {
		String email = newEmail("dan");
		AppRun.server().command("user " + email + " secret1");
		Signin signin = homeSyncOpensSignin();
		signin.findViewById(R.id.buttonSignUp).performClick();
		SignUp signup = AppRun.next(signin, SignUp.class);
		int[] fields = { R.id.editTextFName, R.id.editTextLName, R.id.editTextEmail, R.id.editTextPassword,
				R.id.editTextConfirmPwd };
		String[] values = { "Dan", "Ross", email, "secret1", "secret1" };
		int[] errors = { R.string.ui_fname_blank_error, R.string.ui_lname_blank_error, R.string.ui_email_blank_error,
				R.string.ui_password_blank_error, R.string.ui_password_confirm_error };
		// Each click fails on the first field still empty, and filling that field moves the error
		// to the next one. The fields and errors must therefore be listed in the order the screen
		// checks them; the fifth click fails only on the confirmation.
		for (int i = 0; i < fields.length; i++) {
			signup.findViewById(R.id.buttonSignUp).performClick();
			assertEquals(str(errors[i]), ShadowToast.getTextOfLatestToast());
			type(signup, fields[i], values[i]);
		}
		// Three characters trip the length check, which runs before the match check.
		type(signup, R.id.editTextPassword, "abc");
		signup.findViewById(R.id.buttonSignUp).performClick();
		assertEquals(str(R.string.ui_pwd_short), ShadowToast.getTextOfLatestToast());
		// Long enough but different from the confirmation, so the mismatch error shows.
		type(signup, R.id.editTextPassword, "secret2");
		signup.findViewById(R.id.buttonSignUp).performClick();
		assertEquals(str(R.string.ui_password_donot_match), ShadowToast.getTextOfLatestToast());

		type(signup, R.id.editTextPassword, "secret1");
		signup.findViewById(R.id.buttonSignUp).performClick();
		// The server refuses the taken email, and its message is shown word for word as the dialog
		// body.
		AppRun.waitFor(() -> "email has already been taken".equals(dialogText()));
		assertEquals("", PreferenceData.getAuthenticationToken(signup));
		assertFalse(signup.isFinishing());
	}

	@Test
	public void signUpSaysSoWhenTheReplyCannotBeRead() {
		// A mistyped server path: the stand-in answers {"error": "Not Found"}, an error without details.
		PreferenceData.setServerUrl(AppRun.app(), "localhost:" + AppRun.server().getPort() + "/zalrobex");
		Signin signin = homeSyncOpensSignin();
		signin.findViewById(R.id.buttonSignUp).performClick();
		SignUp signup = AppRun.next(signin, SignUp.class);
		int[] fields = { R.id.editTextFName, R.id.editTextLName, R.id.editTextEmail, R.id.editTextPassword,
				R.id.editTextConfirmPwd };
		String[] values = { "Eve", "Moss", newEmail("eve"), "secret1", "secret1" };
		for (int i = 0; i < fields.length; i++)
			type(signup, fields[i], values[i]);
		signup.findViewById(R.id.buttonSignUp).performClick();
		// The generic sign-up error replaces the reply that cannot be read, and the progress
		// dialog must be gone by then.
		AppRun.waitFor(() -> str(R.string.ui_signup_error).equals(dialogText()));
		// Utility.dialog still refers to the last progress dialog after dismissal, so isShowing
		// can be asked of it.
		assertFalse(Utility.dialog.isShowing());
		assertFalse(signup.isFinishing());
	}

	@Test
	public void facebookSignInStoresTheSessionAndOpensSettings() {
		String email = newEmail("fay");
		Signin signin = homeSyncOpensSignin();
		signin.findViewById(R.id.btnFBSignIn).performClick();
		// The button opens InAppBrowser, a Dialog subclass, so it is the latest dialog.
		InAppBrowser browser = (InAppBrowser) ShadowDialog.getLatestDialog();
		WebView web = browser.webView;
		assertEquals(Urls.FB_SIGN_IN, shadowOf(web).getLastLoadedUrl());

		// The sign-in service ends on its redirect; the WebView tells its client so.
		String redirect = AppRun.server().authenticate("facebook", email, null);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric's WebView loads nothing, so both page callbacks are called by hand and
		// InAppBrowser reacts to the redirect in them.
		client.onPageStarted(web, redirect, null);
		client.onPageFinished(web, redirect);
		AppRun.waitFor(signin::isFinishing);

		// The browser closes itself once it has handled the redirect.
		assertFalse(browser.isShowing());
		assertEquals(AppRun.server().userId(email), PreferenceData.getUserId(signin));
		assertEquals(email, PreferenceData.getLoggedInEmailUser(signin));
		assertTrue(PreferenceData.getFBLoginState(signin));
		assertTrue(PreferenceData.getFBConnectState(signin));
		AppRun.next(signin, SettingsAll.class);
		AppRun.waitForSync();
		assertTrue(PreferenceData.getPrefLastSyncSuccess(signin));
	}
}
