/*
 * Shows a large toast for each change of the Wi-Fi radio state and of the Wi-Fi connection state,
 * through a single receiver that the static methods register and unregister. onReceive maps the
 * broadcast's extra to a string resource.
 */
package com.telritec.ott.pad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.pad.R;

/** Tells the user when Wi-Fi is switched on or off and when its connection comes or goes. */
public class WlanStateChangedReceiver extends BroadcastReceiver {

	/**
	 * The registered instance; null means nothing is registered, which stops a second registration
	 * or an unregister with nothing registered.
	 */
	private static WlanStateChangedReceiver receiver;

	public static void registerReceiver(Context context) {
		if (receiver == null) {
			receiver = new WlanStateChangedReceiver();
			IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// The receiver is tied to the Context passed here, so unregisterReceiver has to be
			// given that same Context.
			context.registerReceiver(receiver, filter);
		}
	}

	public static void unregisterReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// the state as it was at registration is no change to show
		if (isInitialStickyBroadcast()) {
			return;
		}
		int resId;
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// A missing extra counts as WIFI_STATE_UNKNOWN and falls to the default toast.
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
			case WifiManager.WIFI_STATE_ENABLED:
				resId = R.string.wifi_state_enabled;
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				resId = R.string.wifi_state_enableing;
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				resId = R.string.wifi_state_disabled;
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				resId = R.string.wifi_state_disableing;
				break;
			default:
				resId = R.string.wifi_state_unkown;
				break;
			}
		} else {
			// Given the filter, any other action is NETWORK_STATE_CHANGED_ACTION; without its
			// NetworkInfo there is nothing to show.
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info == null) {
				return;
			}
			switch (info.getState()) {
			case CONNECTED:
				resId = R.string.wifi_state_connected;
				break;
			case CONNECTING:
				resId = R.string.wifi_state_connecting;
				break;
			case DISCONNECTED:
				resId = R.string.wifi_state_disconnected;
				break;
			case DISCONNECTING:
				resId = R.string.wifi_state_disconnecting;
				break;
			case SUSPENDED:
				resId = R.string.wifi_state_suspend;
				break;
			default:
				resId = R.string.wifi_state_unkown;
				break;
			}
		}
		LargeToast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
