/*
 * Deletes files older than ten days from the app's cache folder on mounted external storage, on a
 * background thread, then passes the scan time to PreferenceData.setFirstTimeForDay.
 * doInBackground returns the current time in milliseconds, or 0 when storage is not mounted or the
 * folder did not exist and was created instead of scanned; onPostExecute stores that value.
 */
package com.galrano.zalrobex.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import org.Log;

/*
 * AsyncTask to remove files from cache.
 */
class RemoveFilesTask extends AsyncTask<Void, Void, Long> {
	
	Context ctx;
	/*
	 * Constructor
	 */
	RemoveFilesTask(Context ctx) {
		this.ctx = ctx;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected Long doInBackground(Void... params) {
		Log.i("on back","called");
		long currentTimeInMillis = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File[] fileArr;
			File sd	= new File(Environment.getExternalStorageDirectory(), "Android/data/" + ctx.getPackageName() + "/cache/");
			
			if (sd.exists()) {
				fileArr = sd.listFiles();
				Calendar c = Calendar.getInstance();
				currentTimeInMillis = c.getTimeInMillis();

				Log.i("Current time", ""+currentTimeInMillis);
				// The product is 864,000,000, which fits in an int, so the multiplication does not
				// overflow before widening to long.
				long maxAge = 10*24*60*60*1000;			// 10 day in miliseconds.
				
				for (File f : fileArr) {					
					long fileModified = f.lastModified();			
					Log.i("modified",""+fileModified);									
						
					long fileAge = currentTimeInMillis - fileModified;
					Log.i("Difference..",""+fileAge);
					
					// A file exactly ten days old counts as expired, because the comparison
					// includes equality.
					if(maxAge <= fileAge) {
						f.delete();
					}
				}
			} else {
				sd.mkdirs();
			}
		}
		return currentTimeInMillis;
	}	     

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	protected void onPostExecute(Long result) {
		Log.i("on post", "" + result);		
		PreferenceData.setFirstTimeForDay(ctx, result);
	}
}
