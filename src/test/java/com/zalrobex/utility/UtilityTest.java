/*
 * Checks Utility's helpers. getBeforeDate turns a dd.MM.yyyy day into the previous day as
 * yyyy-MM-dd, and setStartEndOfWeek writes Monday-to-Sunday bounds into the static startDateInStr
 * and endDateInStr. getPeviousStartEndOFWeek returns the same bounds without touching those
 * fields, and the link parsers pull a type, id and image URL out of message HTML.
 */
package com.zalrobex.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The date rules the journal's day and week views rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void beforeDateIsThePreviousDayInDashFormat() {
		// These cases cover a month start, a year start, and 1 March of a leap year, which gives
		// 29 February.
		assertEquals("2013-05-09", Utility.getBeforeDate("10.05.2013"));
		assertEquals("2012-12-31", Utility.getBeforeDate("01.01.2013"));
		assertEquals("2012-02-29", Utility.getBeforeDate("01.03.2012"));
	}

	@Test
	public void weekBoundsRunMondayToSundayAcrossTheYearEnd() {
		// 1 January 2013 is a Tuesday, so week 1 with Monday first begins on 31.12.2012.
		Utility.setStartEndOfWeek(1, 2013, Calendar.MONDAY);
		assertEquals("31.12.2012", Utility.startDateInStr);
		assertEquals("06.01.2013", Utility.endDateInStr);

		// The last whole week of 2012, numbered as the locale numbers it (52 or 53).
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.clear();
		cal.set(2012, Calendar.DECEMBER, 27);
		// Week 1 of 2013 was just written into the statics, so this call must overwrite them.
		Utility.setStartEndOfWeek(cal.get(Calendar.WEEK_OF_YEAR), 2012, Calendar.MONDAY);
		assertEquals("24.12.2012", Utility.startDateInStr);
		assertEquals("30.12.2012", Utility.endDateInStr);

		// The previous-week helper gives the same bounds and leaves the statics alone.
		assertArrayEquals(new String[] { "31.12.2012", "06.01.2013" },
				Utility.getPeviousStartEndOFWeek(1, 2013));
		// The statics still hold the 2012 bounds, which shows the helper only returns its result.
		assertEquals("24.12.2012", Utility.startDateInStr);
	}

	@Test
	public void expertMessageLinksGiveTypeAndPhoto() {
		String html = "<a href=\"/meals/12\"><img src=\"/p/1.jpg\"/></a><br/>Less salt";
		// The href "/meals/12" splits into type "meals" and id "12", and the img src is returned
		// as written.
		assertArrayEquals(new String[] { "meals", "12" }, Utility.getStringFromLink(html));
		assertEquals("/p/1.jpg", Utility.getMealImageUrlFromLink(html));
		assertEquals("exercises", Utility.getStringFromLink(
				"<a href='http://h:3000/exercises/3?x=1'>run</a>")[0]);
		// Text with no link gives null, and a link with no img gives a null image URL.
		assertEquals(null, Utility.getStringFromLink("no link"));
		assertEquals(null, Utility.getMealImageUrlFromLink("<a href=\"/meals/1\">m</a>"));
	}
}
