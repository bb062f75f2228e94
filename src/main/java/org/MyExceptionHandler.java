/*
 * Handles uncaught thread exceptions by logging, reporting them wrapped in a new Exception,
 * printing the trace, then exiting.
 */
package org;

import com.loopj.android.airbrake.AirbrakeNotifier;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	public void uncaughtException(Thread t, Throwable e) {
		Log.i("Report", "From Uncaught Exception Handler");
		AirbrakeNotifier.notify(new Exception(e));
		e.printStackTrace();
		System.exit(0);
	}
}
