/*
 * Turns connectivity broadcasts into a single network-type callback to the NetEvevt given at
 * construction.
 */
package com.talvalor.hjbm.util.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态变化广播
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	public interface NetEvevt {
		/** netType is the active network's type, or -1 when there is no network. */
		void onNetChange(int netType);
	}

	private final NetEvevt evevt;

	public NetBroadcastReceiver(NetEvevt evevt) {
		this.evevt = evevt;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that exists but is not yet connected also reports -1; a connected one
			// reports its type, such as ConnectivityManager.TYPE_WIFI.
			evevt.onNetChange(info != null && info.isConnected() ? info.getType() : -1);
		}
	}
}
