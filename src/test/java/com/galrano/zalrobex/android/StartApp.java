/*
 * Opens Home, using the server address from the system property server when one is given, and
 * prints its visible text and clickable controls as a depth-first outline.
 */
package com.galrano.zalrobex.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, Home under Robolectric, and prints what Home shows. Not
 * one of the tests: README's start command runs it, with -Dserver=localhost:PORT for the
 * stand-in's address (saved as the Setting screen saves it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		String server = System.getProperty("server");
		// Without the property, the address already in preferences is used.
		if (server != null)
			PreferenceData.setServerUrl(AppRun.app(), server);
		Home home = AppRun.home();
		System.out.println("Home, server address \"" + PreferenceData.getServerUrl(home) + "\":");
		print(home.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible view hides its whole subtree, so the walk stops there.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// A TextView with empty text falls through to the clickable branch and is listed by its
		// resource name instead.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  [" + ((TextView) v).getText() + "]");
		else if (v.isClickable() && v.getId() != View.NO_ID)
			System.out.println("  (" + v.getResources().getResourceEntryName(v.getId()) + ")");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
