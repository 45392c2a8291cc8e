/*
 * Registers a fresh NetBroadcastReceiver on every resume and unregisters it on pause, so
 * connectivity broadcasts reach onNetChange only while the fragment is resumed; onNetChange does
 * nothing here, so a subclass must override it to react.
 */
package com.talvalor.hjbm.util.wifi;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

/**
 * 监听网络变化的 Fragment：显示期间注册 NetBroadcastReceiver，网络变化时回调 onNetChange
 */
public class FragmentWifiActivity extends Fragment implements NetBroadcastReceiver.NetEvevt {
	private NetBroadcastReceiver receiver;

	@Override
	public void onResume() {
		super.onResume();
		receiver = new NetBroadcastReceiver(this);
		getActivity().registerReceiver(receiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onNetChange(int netType) {
	}
}
