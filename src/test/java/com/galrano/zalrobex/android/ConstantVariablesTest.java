package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The date formats ConstantVariables reads from the packaged cv_* strings. */
@RunWith(RobolectricTestRunner.class)
public class ConstantVariablesTest {

    private static String format(String pattern, Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(cal.getTimeZone());
        return sdf.format(cal.getTime());
    }

    @Test
    public void formatsComeFromStringsOfMyApplication() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        cal.clear();
        cal.set(2013, Calendar.MAY, 1, 8, 30, 5); // a Wednesday

        String[][] expected = {
            {ConstantVariables.DATE_IN_GMT_FORMAT, "2013-05-01T08:30:05"},
            {ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY, "01.05.2013"},
            {ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM_YYYY_WITH_TIME, "01.05.2013 08:30"},
            {ConstantVariables.DATE_IN_DASH_FORMAT_YYYY_MM_DD, "2013-05-01"},
            {ConstantVariables.DATE_IN_DOT_FORMAT_D_M, "1.5"},
            {ConstantVariables.DATE_IN_DOT_FORMAT_D_M_YYYY, "1.5.2013"},
            {ConstantVariables.DATE_IN_DOT_FORMAT_DD_MM, "01.05"},
            {ConstantVariables.DATE_HH_MM, "08:30"},
            {ConstantVariables.DATE_MMM_DD_YYYY, "May 01, 2013"},
            {ConstantVariables.DATE_MMM_DD_YYYY_WITH_TIME, "May 01, 2013 08:30"},
            {ConstantVariables.DATE_EEE_MMM_D, "Wed. May 1"},
            {ConstantVariables.DATE_EEE_MMM_D_YYYY, "Wed, May 1, 2013"},
            {ConstantVariables.DATE_M_D_YYYY, "5/1/2013"},
        };
        for (String[] e : expected) {
            assertEquals(e[0], e[1], format(e[0], cal));
        }

        // A server timestamp, after the app's replace("Z", "+00:00"), parses with the GMT format.
        SimpleDateFormat gmt = new SimpleDateFormat(ConstantVariables.DATE_IN_GMT_FORMAT, Locale.US);
        gmt.setTimeZone(cal.getTimeZone());
        assertEquals(cal.getTime(), gmt.parse("2013-05-01T08:30:05Z".replace("Z", "+00:00")));

        assertEquals("kg", ConstantVariables.STORED_MEASURE_TYPE);
        assertEquals("/Zalrobex", ConstantVariables.SDCARD_PATH);
    }
}
