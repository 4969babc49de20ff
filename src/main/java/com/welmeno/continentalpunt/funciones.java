/*
 * Wraps a Context to answer whether the device currently has a connected network.
 */
package com.welmeno.continentalpunt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class funciones
{
	private Context context;

	public funciones(Context context) {
		this.context=context;
	}

	// ¿Hay una red conectada?
	public boolean isOnline(){
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red=cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and that counts as
		// offline just like a network that is present but not connected.
		return red!=null && red.isConnected();
	}
}
