/*
 * Keeps the messaging service in step with device state. On shutdown it stops IMService, and on a
 * connectivity change it compares the last seen network type with the active network and sends
 * IMService a disconnect or reconnect action. refreshNetworkType and onReceive share the static
 * networkType, so calling refreshNetworkType first gives onReceive a baseline.
 */
package com.elnonia.core.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnonia.core.base.Session;

public class IMBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Last seen connected network type, or -1 for no connection; it is static, so one value serves
	 * every receiver instance.
	 */
	private static int 		networkType		= -1;
	
	public static void refreshNetworkType(Context context) {
		ConnectivityManager connectivityManager = 
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		networkType = -1;
		if (networkInfo != null && networkInfo.isConnected()) {
			networkType = networkInfo.getType();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		/*
		 * Stop the service on shutdown, disconnect or reconnect on network state change
		 */
		if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
			if (Session.getInstance().isLoggedIn()) {
				Intent service = new Intent(context, IMService.class);			
				context.stopService(service);
			}
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (Session.getInstance().isLoggedIn()) {
				Intent service = new Intent(context, IMService.class);
				ConnectivityManager connectivityManager = 
					(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				
				boolean formerIsConnected = (networkType != -1);
				boolean currentIsConnected = (networkInfo != null && networkInfo.isConnected());
			    
			    // Example: if networkType was WIFI and the active network is gone, "disconnet" is
			    // sent. A switch from WIFI to mobile, or from -1 to any connected type, sends
			    // "reconnet". The same type again sends nothing.
			    if (formerIsConnected && !currentIsConnected) {
			    	networkType = -1;
			    	service.setAction("disconnet");
			    } else if (currentIsConnected && networkInfo.getType() != networkType) {
			    	networkType = networkInfo.getType();
					service.setAction("reconnet");
				} else {
					return;
				}
				context.startService(service);
			}
		}
	}
}
