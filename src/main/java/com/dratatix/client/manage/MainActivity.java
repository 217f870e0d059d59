/*
 * Shows the StbInfo entries held by MainService in a list and lets the user ask the service to
 * bind a selected entry. onCreate starts the service only if no running service has its class
 * name, then binds to it. onServiceConnected registers a Messenger wrapping IncomingHandler and
 * copies the service's list into stbList, which the adapter reads. Later service messages make
 * IncomingHandler refetch that list or launch another app's activity. onDestroy unregisters the
 * Messenger and unbinds.
 */
package com.dratatix.client.manage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatix.client.manage.data.StbInfo;
import com.dratatix.client.manage.service.IManageService;
import com.dratatix.client.manage.service.MainService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	public static final String LOG_TAG = "MainActivity";

	/**
	 * The adapter reads this list directly, so updates clear and refill it in place rather than
	 * replacing it, and then call notifyDataSetChanged.
	 */
	private List<StbInfo> stbList;

	/**
	 * Created in onCreate around an IncomingHandler and registered with the service, which uses it
	 * to send messages back to this activity.
	 */
	private Messenger messenger;

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected, so it is non-null only while
	 * the binding is live.
	 */
	private IManageService service;

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IManageService.Stub.asInterface(binder);
			try {
				// Registering before reading the list means a change the service reports after
				// this fetch still reaches IncomingHandler and triggers a refetch.
				service.registerHandler(messenger);
				stbList.clear();
				stbList.addAll(service.getStbList());
				adapter.notifyDataSetChanged();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				// The finally block clears the reference even if unregistering throws, so later
				// code sees the service as gone.
				service.unregisterHandler(messenger);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				service = null;
			}
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(MainActivity.this);
			StbInfo stb = stbList.get(position);
			StringBuffer text = new StringBuffer();
			text.append("name : ").append(stb.name).append("\n");
			text.append("mac : ").append(stb.mac).append("\n");
			text.append("ip : ").append(stb.ip).append("\n");
			text.append("bindPort : ").append(stb.bindPort).append("\n");
			// isOnline and isSelect are numeric flags; any value above zero is shown as true and
			// zero or below as false.
			text.append("isOnline : ").append(stb.isOnline > 0).append("\n");
			text.append("isSelect : ").append(stb.isSelect > 0).append("\n");
			tv.setText(text);
	        return tv;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return stbList.get(position);
		}

		@Override
		public int getCount() {
			return stbList.size();
		}
		
		@Override
		public boolean isEnabled(int position) {
			StbInfo stb = stbList.get(position);
			// Rows whose entry has isOnline of zero or less are disabled, so ListView does not
			// deliver their clicks to the item click listener.
			return stb.isOnline > 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = new Intent(this, MainService.class);
		// Starting the service explicitly, and not only binding it, lets it keep running after
		// this activity unbinds in onDestroy.
		if (!isServiceActive(MainService.class.getName())) {
			Log.d(LOG_TAG, "start main service");
			startService(intent);
		}
		// Binding is asynchronous; the proxy arrives later through mServiceConnection, which fills
		// the list.
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		messenger = new Messenger(new IncomingHandler(this));

		// With no service proxy yet, the list starts empty and onServiceConnected fills it once
		// the binding completes.
		if (service == null) {
			stbList = new ArrayList<StbInfo>();
		} else {
			try {
				stbList = new ArrayList<StbInfo>(service.getStbList());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				try {
					// Sends the clicked entry to the service with a target service class name, an
					// action string and this app's package name.
					service.bindStb(stbList.get(position),
							"com.telritec.cloud.share.server.CableShareService",
							"com.telritec.cloud.share.CABLE_SHARE", getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The Messenger is unregistered only while a proxy is still held; unbindService is called
		// in every case.
		if (service != null) {
			try {
				service.unregisterHandler(messenger);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(mServiceConnection);

		super.onDestroy();
	}

	// check if a service is active or not
	boolean isServiceActive(String serviceClassName) {

		// Asks ActivityManager for every running service (Integer.MAX_VALUE sets no cap on the
		// count) and matches on class name alone, ignoring case and package.
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			Log.d(LOG_TAG, serviceInfo.service.getPackageName() + "/"
					+ serviceInfo.service.getClassName());

			if (serviceClassName.equalsIgnoreCase(serviceInfo.service
					.getClassName())) {
				// match;
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

    static class IncomingHandler extends Handler {

        /**
         * msg.what is compared against these codes; MSG_MAIN, MSG_LIVE, MSG_UNBIND,
         * MSG_SERVICE_STOP and MSG_SERVICE_FAILED have no case below and go to the default branch.
         */
        static final int MSG_MAIN = 0x2000;
        
        static final int MSG_ONLINE = 0x1000;
        static final int MSG_OFFLINE = 0x1001;
        static final int MSG_OUTBOUND = 0x1002;
        static final int MSG_LIVE = 0x100f;
        static final int MSG_BIND_FAILED = 0x1003;
        static final int MSG_BIND_SUCCESS = 0x1004;
        static final int MSG_UNBIND = 0x1005;

        static final int MSG_SEARCH_FINISH = 0x2001;
        static final int MSG_SEARCHING = 0x2002;

        static final int MSG_SERVICE_START = 0x3000;
        static final int MSG_SERVICE_STOP = 0x3001;
        static final int MSG_SERVICE_FAILED = 0x3002;

        MainActivity activity;

        public IncomingHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ONLINE:
            case MSG_OFFLINE:
            case MSG_OUTBOUND:
            case MSG_BIND_SUCCESS:
            case MSG_SEARCH_FINISH:
            case MSG_SEARCHING:
            	{
	                // Each of these codes triggers a full refetch of the list from the service;
	                // the message carries no list data itself.
	                List<StbInfo> stbList = null;
	                try {
	                    stbList = activity.service.getStbList();
	                } catch (RemoteException e) {
	                    e.printStackTrace();
	                }
	                // A null result means the remote call failed, so the list and the display keep
	                // their previous contents.
	                if (stbList != null) {
	                    activity.stbList.clear();
	                    activity.stbList.addAll(stbList);
	                    activity.adapter.notifyDataSetChanged();
	                }
            	}
                break;
                
            // Consumed without any action, so it does not reach the default branch.
            case MSG_BIND_FAILED:
                break;
                
            case MSG_SERVICE_START:
                {
                    // Opens an activity in another package by its explicit component name; if that
                    // activity is not installed, the exception is caught and logged.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.telritec.ott.live", 
                    		"com.telritec.ott.live.activity.LiveFrameActivity"));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
                
            default:
                super.handleMessage(msg);
                break;
            }
        }

    }

}
