/*
 * Robolectric tests of the Home screen: which screen each button starts, the first-run dialog
 * showing only once, and the service URLs rebuilt from a server address saved in PreferenceData.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalrobex.utility.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	@Test
	public void eachButtonStartsItsScreen() {
		Home home = AppRun.home();
		assertEquals(View.GONE, home.findViewById(R.id.llcompeteMan).getVisibility());
		// A sync that finds a joined competition shows the button.
		PreferenceData.setCompetitionStatus(AppRun.app(), true);
		// The static Home.setCompeteStatus applies the saved competition flag, so the button shows
		// without recreating Home.
		Home.setCompeteStatus();
		int[] buttons = { R.id.imageButtonAddMeal, R.id.imageButtonAddExercise, R.id.imageButtonJournal,
				R.id.imageButtonTracking, R.id.imageButtonAskExpertAdvice, R.id.imageButtonSetting,
				R.id.imgprofile, R.id.imgcompetition, R.id.llconnect, R.id.urlclick, R.id.imageButtonSync };
		Class<?>[] screens = { AddMeal.class, AddExercise.class, Jrnl_Default.class, TrackingEdit.class,
				AskTheExperts.class, SettingsAll.class, Profile.class, RankList.class, SearchExperts.class,
				Setting.class, Signin.class };
		assertEquals(View.VISIBLE, home.findViewById(R.id.llcompeteMan).getVisibility());
		// buttons and screens are parallel arrays matched by index. Each getNextStartedActivity
		// call takes the next started intent, so each click must start exactly one screen. Sync
		// opens Signin because no user is signed in.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void firstRunDialogShowsOnce() {
		AppRun.home();
		Dialog first = ShadowDialog.getLatestDialog();
		assertNotNull(first);
		assertEquals(AppRun.app().getString(R.string.ui_first_time_application_load),
				((TextView) first.findViewById(R.id.confirmBody)).getText().toString());
		first.findViewById(R.id.ok_button).performClick();
		// Clearing the recorded dialogs means the null below proves the second Home showed no
		// dialog.
		ShadowDialog.reset();
		AppRun.home();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void urlsAreRebuiltFromTheSavedAddress() {
		PreferenceData.setServerUrl(AppRun.app(), "example.test:8443");
		AppRun.home();
		// The saved host and port become the web path over http and the API paths over https under
		// api/v2.
		assertEquals("http://example.test:8443/", Urls.WEB_PATH);
		assertTrue(Urls.GET_LOGIN_SESSION.startsWith("https://example.test:8443/api/v2/"));
	}
}
