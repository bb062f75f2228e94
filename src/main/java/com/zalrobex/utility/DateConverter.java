package com.zalrobex.utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Keeps one SimpleDateFormat per format and thread, since SimpleDateFormat is not thread safe.
 */
public class DateConverter {

	/**
	 * Each thread gets its own map, so a cached format is never shared between threads.
	 */
	private static final ThreadLocal<HashMap<String,DateFormat>> converters =
	    new ThreadLocal<HashMap<String,DateFormat>>();

	/**
	 * Given format, returns the DateFormat
	 * @param format
	 * @return
	 */
	public static DateFormat getFormatter(String format) {
	    HashMap<String,DateFormat> conv = converters.get();
	    if (conv == null) {
	        converters.set(conv = new HashMap<String, DateFormat>());
	    }
	    // then try to get the formatter
	    DateFormat df = conv.get(format);
	    if (df == null) {
	        // Created once per pattern and thread, using the default locale and time zone.
	        df = new SimpleDateFormat(format);
	        conv.put(format, df);
	    }
	    return df;
	} 
	
	public static String convertDateToString(Date date, String myFormatString)
	{ 
		// Builds a new, uncached format on every call.
		DateFormat dateFormat = new SimpleDateFormat(myFormatString); 
		return dateFormat.format(date); 
	}

	public static java.util.Date parse(String date, String format) throws ParseException 
	{
	    return getFormatter(format).parse(date);
	}

	public static String convert(String date, String from, String to) throws ParseException 
	{
	    // Parses with from, then formats with to; a ParseException from a mismatched input
	    // propagates to the caller.
	    return DateConverter.getFormatter(to).format(DateConverter.getFormatter(from).parse(date));
	}
}
