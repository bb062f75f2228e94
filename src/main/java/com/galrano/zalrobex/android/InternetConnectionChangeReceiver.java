/*
 * Tracks connectivity from system broadcasts in two static fields that other code reads. For a
 * connected or connecting state, onReceive checks the active network through
 * CheckInternetConnection. Any other state sets connectionStatus to false.
 */
package com.galrano.zalrobex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.Log;

public class InternetConnectionChangeReceiver extends BroadcastReceiver {

	public static String state;
    /**
     * Stays true until the first broadcast that carries network info.
     */
    public static boolean connectionStatus = true;

    @Override
    public void onReceive(Context context, Intent intent) {

		NetworkInfo networkInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		// An intent without the network-info extra leaves both fields unchanged.
		if (networkInfo != null) {
			state = getNetworkStateString(networkInfo.getState());
			if(state.equalsIgnoreCase("Connected")  || state.equalsIgnoreCase("Connecting"))
				connectionStatus=CheckInternetConnection(context);
			else
				connectionStatus=false;
			Log.i("-------- Connection Status", ""+connectionStatus);
		}
    }


    /**
     * Labels are matched case-insensitively in onReceive, so they must stay in step with it.
     */
    private String getNetworkStateString(NetworkInfo.State state) {
        switch (state) {
            case CONNECTED:
                return "Connected";
            case CONNECTING:
                return "Connecting";
            case DISCONNECTED:
                return "Disconnected";
            case DISCONNECTING:
                return "Disconnecting";
            case SUSPENDED:
                return "Suspended";
            case UNKNOWN:
            default:
                return "Unknown";
        }
    }

  

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	public static boolean CheckInternetConnection(Context context) {
		 
        // get Connectivity Manager object to check connection
        ConnectivityManager connec =  (ConnectivityManager)context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
 
        // Check for network connections
        if (connec != null && context!=null)
        {
        	NetworkInfo netInfo = connec.getActiveNetworkInfo();
        	if(netInfo!=null)
        	{
        		if(netInfo.isAvailable() && netInfo.isConnected() )
        		 	return true;
        	}
        	else
                return false;   
        		
	           
        }
        return false;
    }
}
