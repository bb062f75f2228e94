/*
 * Checks the competition screens reached from Home: the leaderboard, the rules, the per-day ledger
 * and the case with no competition. leaderboard() prepares data on the stub server, with two
 * accounts, weights logged through the REST API and competition memberships. It then syncs Home
 * and opens RankList. Rows are read by building each adapter view and joining its TextViews with
 * "|", then compared with expected strings. Expected days derive from TODAY, taken once in UTC.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.http.RestClient;
import com.zalrobex.utility.Utility;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {
	/**
	 * Computed once, in UTC, and used both for the weights logged and for the expected ledger.
	 */
	private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);

	@Before
	public void setUp() {
		// The chosen-challenge statics outlive each test, so they are cleared and RankList has to
		// pick again.
		AppRun.fresh();
		Utility.COMPETEDT = null;
		Utility.COMPETENM = null;
		Utility.refreshRanklist = false;
	}

	@Test
	public void leaderboardShowsRanksAndReloadsForAnotherCompetition() {
		RankList rank = leaderboard();
		assertEquals("Healthy Habits Challenge", text(rank, R.id.tvChallengettl));
		// Other tests' participants share the stand-in: the user ranks after everyone with more points.
		List<String> rows = rows(rank);
		// Rivals from earlier tests also have 10 points, and counting them gives the user's rank:
		// with three such rows the user is 4th.
		int ahead = (int) rows.stream().filter(r -> r.endsWith("|10 points")).count();
		// Rivals carry the name signedIn gives them, while the user's own row says You.
		assertEquals("1.|Test User|10 points", rows.get(0));
		assertTrue(rows.contains((ahead + 1) + ".|You|5 points"));
		assertEquals((ahead + 1) + ".", text(rank, R.id.tvRank));
		assertEquals("You", text(rank, R.id.tvcompName));
		assertEquals("5 points", text(rank, R.id.tvcompeteStar));

		rank.findViewById(R.id.btnchallengeSel).performClick();
		// Item 1 is the second competition, where the user is alone with no points.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.waitFor(() -> rows(rank).contains("1.|You|0 points"));
		assertEquals("Step Up Fortnight", text(rank, R.id.tvChallengettl));

		// Left the first one meanwhile: back on it, the summary row names no one.
		assertEquals("left", AppRun.server().command("leave " + PreferenceData.getUserId(AppRun.app()) + " 1"));
		// The current adapter is kept so the wait below can tell when the list has been reloaded.
		ListAdapter second = ((ListView) rank.findViewById(R.id.lstRank)).getAdapter();
		rank.findViewById(R.id.btnchallengeSel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppRun.waitFor(() -> ((ListView) rank.findViewById(R.id.lstRank)).getAdapter() != second);
		// After leaving, the summary row for competition 1 has an empty name.
		assertEquals("", text(rank, R.id.tvcompName));
	}

	@Test
	public void noCompetitionSaysSoAndCloses() {
		// This user joins nothing, and the status flag is set by hand before Home starts.
		AppRun.signedIn("j12-none@test.example");
		PreferenceData.setCompetitionStatus(AppRun.app(), true);
		Home home = AppRun.home();
		home.findViewById(R.id.imgcompetition).performClick();
		RankList rank = AppRun.next(home, RankList.class);
		// RankList hears from the server that there is nothing to show and puts up the message
		// dialog.
		AppRun.waitFor(() -> body(ShadowDialog.getLatestDialog()).equals("No competitions available"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// The result of the click is handled on the main looper, so the looper is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rank.isFinishing());
	}

	@Test
	public void rulesOfTheChosenCompetitionAndBack() {
		RankList rank = leaderboard();
		rank.findViewById(R.id.btnRules).performClick();
		ChallengeRules rules = AppRun.next(rank, ChallengeRules.class);
		assertEquals("Healthy Habits Challenge", text(rules, R.id.tvChallengettl));
		assertTrue(text(rules, R.id.tvCompInfo).startsWith("Log every day. Points per day: meal 10"));
		rules.findViewById(R.id.btnLeadBoard).performClick();
		Intent back = shadowOf(rules).getNextStartedActivity();
		assertEquals(RankList.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void ledgerListsEachDayAndWeekOfTheCompetition() {
		RankList rank = leaderboard();
		// Tapping the user's own summary row opens StarList, the per-day ledger.
		rank.findViewById(R.id.llcompeteYou).performClick();
		StarList stars = AppRun.next(rank, StarList.class);
		ListView list = (ListView) stars.findViewById(R.id.lstStar);
		// The wait ends once the list has no footer left.
		AppRun.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals("You", text(stars, R.id.tvcompName));
		assertEquals("5 points", text(stars, R.id.tvcompeteStar));
		// The expected rows run from seven days before TODAY to twenty days after it.
		assertEquals(ledger(TODAY.plusDays(20)), ledger(list));
	}

	@Test
	public void ledgerShowsDaysTheServerLeavesOut() {
		RankList rank = leaderboard();
		// No daily totals for yesterday and the last day: yesterday shows no points, and the list
		// ends with the day before the last.
		int me = PreferenceData.getUserId(AppRun.app());
		// nototal removes the day's total for this user in competition 1.
		assertEquals("no total", AppRun.server().command("nototal " + me + " 1 " + TODAY.minusDays(1)));
		assertEquals("no total", AppRun.server().command("nototal " + me + " 1 " + TODAY.plusDays(20)));
		rank.findViewById(R.id.llcompeteYou).performClick();
		StarList stars = AppRun.next(rank, StarList.class);
		ListView list = (ListView) stars.findViewById(R.id.lstStar);
		AppRun.waitFor(() -> list.getFooterViewsCount() == 0);
		// A missing last day shortens the list to the day before it. A missing middle day still
		// appears with 0 points, which ledger already expects because only TODAY scores.
		assertEquals(ledger(TODAY.plusDays(19)), ledger(list));
	}

	/** Every day from start to last, and after each Sunday the Monday-Sunday week with its sum. */
	private static List<String> ledger(LocalDate last) {
		DateTimeFormatter dm = DateTimeFormatter.ofPattern("d.M");
		List<String> expected = new ArrayList<String>();
		int week = 0;
		// The rows run from seven days before TODAY to last, both included.
		for (LocalDate d = TODAY.minusDays(7); !d.isAfter(last); d = d.plusDays(1)) {
			// Only TODAY scores: the user's one weight there gives 5 points, and every other day
			// gives 0.
			int score = d.equals(TODAY) ? 5 : 0;
			week += score;
			expected.add(d.format(dm) + "|" + score + " points");
			// Each Sunday is followed by a week row labeled from Monday to Sunday, and a partial
			// week at the end gets no row. If TODAY is a Wednesday, the list starts on the
			// Wednesday before. The first week row follows the Sunday four days later and is
			// labeled from the Monday two days before the start, but it sums only the listed days.
			if (d.getDayOfWeek() == DayOfWeek.SUNDAY) {
				expected.add(d.minusDays(6).format(dm) + "-" + d.format(dm) + "|" + week + " points");
				// Reset after each week row, so the next week sums only its own days.
				week = 0;
			}
		}
		return expected;
	}

	private static List<String> ledger(ListView list) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows off screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.tvStrDt)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tvStrCnt)).getText());
		}
		return shown;
	}

	/**
	 * The user and a rival in the first competition, the user alone in the second; the rival logged
	 * two weights, the user one today. Then Home's sync, its competition button, and the loaded list.
	 */
	private static RankList leaderboard() {
		// The rival signs up first, and logWeight uses whichever token was stored last, so these
		// two weights go to the rival.
		int rival = AppRun.signedIn("j12-rival-" + System.nanoTime() + "@test.example");
		logWeight(TODAY);
		logWeight(TODAY.minusDays(1));
		AppRun.server().joinCompetition(rival, 1);
		// Signing up again replaces the stored session, so from here on the user is the one signed
		// in.
		int me = AppRun.signedIn("j12-me-" + System.nanoTime() + "@test.example");
		logWeight(TODAY);
		AppRun.server().joinCompetition(me, 1);
		AppRun.server().joinCompetition(me, 2);

		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		// Home shows the competition area only after the sync has brought the memberships.
		assertEquals(View.VISIBLE, home.findViewById(R.id.llcompeteMan).getVisibility());
		home.findViewById(R.id.imgcompetition).performClick();
		RankList rank = AppRun.next(home, RankList.class);
		// The user's summary row appears once the ranks are loaded.
		AppRun.waitFor(() -> rank.findViewById(R.id.llcompeteYou).getVisibility() == View.VISIBLE);
		return rank;
	}

	private static void logWeight(LocalDate day) {
		try {
			// Posts with the token currently in PreferenceData, so the weight belongs to whoever
			// signedIn stored last.
			JSONObject body = new JSONObject()
					.put("authentication_token", PreferenceData.getAuthenticationToken(AppRun.app()))
					.put("weight", new JSONObject().put("amount", 70).put("date", day.toString()));
			new RestClient("https://localhost:" + AppRun.server().getPort() + "/api/v2/weights.json")
					.postDataToServer(body);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String body(Dialog d) {
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.confirmBody);
		// Returns "" rather than null, so callers can call equals on it while no dialog exists
		// yet.
		return t == null ? "" : t.getText().toString();
	}

	private static List<String> rows(RankList rank) {
		ListView list = (ListView) rank.findViewById(R.id.lstRank);
		ListAdapter adapter = list.getAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			l.add(((TextView) row.findViewById(R.id.tvRank)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tvcompName)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tvcompeteStar)).getText());
		}
		return l;
	}
}
