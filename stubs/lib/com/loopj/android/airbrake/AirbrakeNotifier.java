// Stand-in for loopj's airbrake-android error-reporting service (com.loopj.android.airbrake), written
// for this app (org.MyExceptionHandler); it has only the member the app calls and reports to the log
// instead of a server.
package com.loopj.android.airbrake;

import android.util.Log;

public class AirbrakeNotifier {

	public static void notify(Throwable e) {
		Log.e("AirbrakeNotifier", "Uncaught exception", e);
	}
}
