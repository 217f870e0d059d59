package com.telritec.ott.pad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.client.manage.data.StbInfo;
import com.dratatix.client.manage.service.IManageService;
import com.dratatix.client.manage.service.MainService;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.common.ui.AvitIOSInfoDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.log.AvitLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The app's client of the set-top-box manager (MainService): starts and binds it, and hands its
 * messages to the callback registered for each code, on the main thread. The select dialog lists
 * the boxes the service found and binds the one picked.
 */
public class ManageService {

	public static final String LOG_TAG = "ManageService";

	public interface MsgCallback {
		void callback();
	}

	/** Stands for the service until it connects: every call fails as a lost remote service does. */
	private static final IManageService NOT_CONNECTED = (IManageService) Proxy.newProxyInstance(
			IManageService.class.getClassLoader(), new Class<?>[] { IManageService.class },
			new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws RemoteException {
					throw new RemoteException("set-top-box manager not connected");
				}
			});

	private static ManageService instance;

	private final Context context;

	/** The latest activity that asked for this, for the select dialog. */
	private Activity activity;

	private IManageService service = NOT_CONNECTED;

	private boolean bound;

	private boolean cableShareReady;

	private final SparseArray<MsgCallback> callbacks = new SparseArray<MsgCallback>();

	private AvitIOSInfoDialog dialog;

	private final AbsBaseAdapter<StbInfo> adapter = new AbsBaseAdapter<StbInfo>() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.stb_list_item, parent, false);
			StbInfo stb = mList.get(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(stb.name
					+ stb.ip.substring(stb.ip.lastIndexOf('.')) + "    "
					+ mContext.getString(stb.isOnline > 0 ? R.string.stb_online : R.string.stb_offline));
			row.findViewById(R.id.imageView1).setVisibility(stb.isSelect > 0 ? View.VISIBLE : View.INVISIBLE);
			return row;
		}

		// only online boxes can be bound
		@Override
		public boolean isEnabled(int position) {
			return mList.get(position).isOnline > 0;
		}
	};

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MainService.MSG_SERVICE_START) {
				cableShareReady = true;
			} else if (msg.what == MainService.MSG_SERVICE_STOP) {
				cableShareReady = false;
			}
			MsgCallback callback = callbacks.get(msg.what);
			if (callback != null) {
				// a callback may outlive its screen
				try {
					callback.callback();
				} catch (Exception e) {
					AvitLog.e(LOG_TAG, "callback " + msg.what + ": " + e);
				}
			}
			if (dialog != null && dialog.isShowing()) {
				updateDialog(msg.what);
			}
		}
	});

	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IManageService.Stub.asInterface(binder);
			try {
				service.registerHandler(messenger);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = NOT_CONNECTED;
		}
	};

	private ManageService(Context context) {
		this.context = context;
	}

	public static ManageService getInstance(Context context) {
		if (instance == null) {
			instance = new ManageService(context.getApplicationContext());
		}
		if (context instanceof Activity) {
			instance.activity = (Activity) context;
		}
		return instance;
	}

	/** Starts the manager service, so that it outlives this app's binding, and binds it. */
	public void init() {
		Intent intent = new Intent(context, MainService.class);
		context.startService(intent);
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void uninit() {
		try {
			service.unregisterHandler(messenger);
		} catch (RemoteException e) {
			AvitLog.d(LOG_TAG, e);
		}
		if (bound) {
			context.unbindService(connection);
		}
		instance = null;
	}

	/** The manager service; until it connects, one whose calls throw RemoteException. */
	public IManageService getService() {
		return service;
	}

	public void clearCallback() {
		callbacks.clear();
	}

	/** One callback per message code; a later one replaces it. */
	public void registerMsgCallback(int what, MsgCallback callback) {
		callbacks.put(what, callback);
	}

	/** Whether the bound box's cable-share service runs. */
	public boolean cableShareIsReady() {
		return cableShareReady;
	}

	/** The box bound last, or null. */
	public StbInfo getBindStb() {
		try {
			return service.getBindStb();
		} catch (RemoteException e) {
			return null;
		}
	}

	public void searchStb() {
		try {
			service.searchStb();
		} catch (RemoteException e) {
			AvitLog.e(LOG_TAG, e);
		}
	}

	/** Lists the boxes found, refreshed as the search goes on; a click binds the box. */
	public void showSelectDialog() {
		dialog = new AvitIOSInfoDialog(activity, true, null);
		dialog.setTitle(activity.getString(R.string.device_list));
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					service.bindStb((StbInfo) adapter.getItem(position),
							"com.telritec.cloud.share.server.CableShareService",
							"com.telritec.cloud.share.CABLE_SHARE", context.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.setContentView(listView);
		updateList();
		dialog.show();
	}

	private void updateDialog(int what) {
		switch (what) {
		case MainService.MSG_BIND_SUCCESS:
			LargeToast.makeText(activity, R.string.bind_success, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			return;
		case MainService.MSG_BIND_FAILED:
			LargeToast.makeText(activity, R.string.bind_failed, Toast.LENGTH_SHORT).show();
			break;
		case MainService.MSG_SEARCH_FINISH:
			updateList();
			if (adapter.getCount() == 0) {
				LargeToast.makeText(activity, R.string.search_device_failed, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		updateList();
	}

	private void updateList() {
		try {
			adapter.setList(service.getStbList());
		} catch (RemoteException e) {
			AvitLog.e(LOG_TAG, e);
		}
	}
}
