/*
 * Wraps android.util.Log so that each level's message is written only when Utility.isDebugMode is
 * true; otherwise every call does nothing.
 */
package org;

import com.zalrobex.utility.Utility;

public class Log {
	
	public static void i(String tag, String Message){
		if(Utility.isDebugMode){
			// Concatenating with an empty string turns a null Message into the text "null" instead
			// of passing null to the platform logger.
			android.util.Log.i(tag, ""+Message);
		}
	}
	public static void e(String tag, String Message){
		if(Utility.isDebugMode){
			android.util.Log.e(tag, ""+Message);
		}
	}
	public static void w(String tag, String Message){
		if(Utility.isDebugMode){
			android.util.Log.w(tag, ""+Message);		
		}
	}
	public static void v(String tag, String Message){
		if(Utility.isDebugMode){
			android.util.Log.v(tag, ""+Message);
		}
	}
	public static void d(String tag, String Message){
		if(Utility.isDebugMode){
			android.util.Log.d(tag, ""+Message);
		}
	}
	
}
