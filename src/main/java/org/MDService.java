/*
 * Runs a bound service that shows or clears one ongoing status-bar notification for clients
 * calling its MDSInterface binder. onCreate stores the NotificationManager in a static field that
 * the binder methods and onDestroy all use, so they rely on onCreate having run first. Every
 * notification shares NOTIFY_ID, so each new one replaces the previous one.
 */
package org;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.galrano.zalrobex.android.AskTheExperts;
import com.galrano.zalrobex.android.R;

public class MDService extends Service {

	public static NotificationManager nm;
	public final static int NOTIFY_ID=1;
	public final MDSInterface.Stub mBinder=new MDSInterface.Stub() {
	    public void stop()  throws DeadObjectException{
	    	nm.cancel(NOTIFY_ID);
	    }
	  	public void start(int noMessage, String Message) throws RemoteException {
	  			startnot(noMessage, Message);
	  	}
	  	
	 };
	
	
	
	 public void onCreate() {
		 super.onCreate();
		 nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	 }
	
	 public void onDestroy() {
		 nm.cancel(NOTIFY_ID);
	 }
	
	 public void startnot(int noMessage, String Message){
		 String tickerText = "";
		 // Exactly one message picks the single-message text; any other count, including zero or
		 // negative values, picks the multiple-message text.
		 if(noMessage == 1){
			 tickerText = this.getResources().getString(R.string.notific_onemsg);
		 }else{
			 tickerText = this.getResources().getString(R.string.notific_mulmsg1);
		 }
		 Notification notif=new Notification(R.drawable.notification_icon, tickerText,0);
		 // Together these flags keep the user from clearing the notification; only cancel with
		 // NOTIFY_ID removes it.
		 notif.flags |=Notification.FLAG_NO_CLEAR;
		 notif.flags |=Notification.FLAG_ONGOING_EVENT;
		 Intent intent = new Intent(getApplicationContext(), AskTheExperts.class);
		 // FLAG_CANCEL_CURRENT drops any earlier pending intent matching this one before creating
		 // a new one, so a tap opens AskTheExperts.
		 PendingIntent pendingIntent=PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT); 
		 notif.setLatestEventInfo(this, tickerText, "", pendingIntent);
		 nm.notify(NOTIFY_ID, notif);
	 }
	 
	 public IBinder getBinder(){
		 return mBinder;
	 }

	public IBinder onBind(Intent arg0) {
		return mBinder;
	} 
	
	

}
