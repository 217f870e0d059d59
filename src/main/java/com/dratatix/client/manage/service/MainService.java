package com.dratatix.client.manage.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dratatix.client.manage.data.StbInfo;
import com.telritec.ott.common.utils.OptPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the set-top boxes on the network and binds the cable-share service of the one chosen.
 * A search sends "SEARCH" by UDP to each host:port of the setting stbSearchAddress (comma
 * separated; on a home network the broadcast address) and takes each answer "name\nmac\nbindPort"
 * that comes within TIMEOUT as an online box at the sender's address; known boxes that don't
 * answer go offline. A bind opens a TCP connection to the box's bindPort and sends
 * "BIND serviceClass action pkg"; the box answers OK and keeps the connection while it is bound.
 * The MSG_ codes go to the registered messengers.
 */
public class MainService extends Service {

	public static final String LOG_TAG = "MainService";

	public static final int MSG_ONLINE = 0x1000;
	public static final int MSG_OFFLINE = 0x1001;
	public static final int MSG_BIND_FAILED = 0x1003;
	public static final int MSG_BIND_SUCCESS = 0x1004;
	public static final int MSG_UNBIND = 0x1005;

	public static final int MSG_SEARCH_FINISH = 0x2001;
	public static final int MSG_SEARCHING = 0x2002;

	public static final int MSG_SERVICE_START = 0x3000;
	public static final int MSG_SERVICE_STOP = 0x3001;

	static final int TIMEOUT = 1000;

	private final List<Messenger> handlers = new CopyOnWriteArrayList<Messenger>();

	private final List<StbInfo> stbList = new ArrayList<StbInfo>();

	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private StbInfo bindStb;

	private Socket bindSocket;

	private final IManageService.Stub binder = new IManageService.Stub() {

		@Override
		public void registerHandler(Messenger messenger) {
			handlers.add(messenger);
		}

		@Override
		public void unregisterHandler(Messenger messenger) {
			handlers.remove(messenger);
		}

		@Override
		public void searchStb() {
			searchLater();
		}

		@Override
		public List<StbInfo> getStbList() {
			synchronized (MainService.this) {
				return new ArrayList<StbInfo>(stbList);
			}
		}

		@Override
		public void bindStb(final StbInfo stb, final String serviceClass, final String action, final String pkg) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					bind(stb, serviceClass, action, pkg);
				}
			});
		}

		@Override
		public void offline(String serviceClass, String action, String pkg) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					if (leave()) {
						post(MSG_OFFLINE);
						post(MSG_SERVICE_STOP);
					}
				}
			});
		}

		@Override
		public StbInfo getBindStb() {
			return bindStb;
		}
	};

	/** A started service looks for the boxes at once, so the manager screen has them to list. */
	@Override
	public void onCreate() {
		super.onCreate();
		searchLater();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		worker.shutdownNow();
		leave();
		super.onDestroy();
	}

	private void post(int what) {
		for (Messenger messenger : handlers) {
			try {
				messenger.send(Message.obtain(null, what));
			} catch (RemoteException e) {
				handlers.remove(messenger);
			}
		}
	}

	private void searchLater() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				search();
			}
		});
	}

	private void search() {
		post(MSG_SEARCHING);
		List<StbInfo> found = new ArrayList<StbInfo>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT);
			byte[] query = "SEARCH".getBytes("UTF-8");
			for (String address : OptPreferences.getInstance()
					.getString("stbSearchAddress", "stb-search.example:8700").split(",")) {
				String[] hostPort = address.trim().split(":");
				socket.send(new DatagramPacket(query, query.length,
						InetAddress.getByName(hostPort[0]), Integer.parseInt(hostPort[1])));
			}
			byte[] buffer = new byte[1024];
			while (true) {
				// ends with a SocketTimeoutException when no box answers for TIMEOUT
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				socket.receive(answer);
				String[] fields = new String(buffer, 0, answer.getLength(), "UTF-8").split("\n");
				StbInfo stb = new StbInfo();
				stb.name = fields[0];
				stb.mac = fields[1];
				stb.bindPort = Integer.parseInt(fields[2]);
				stb.ip = answer.getAddress().getHostAddress();
				found.add(stb);
			}
		} catch (IOException e) {
			Log.d(LOG_TAG, "search ends: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		synchronized (this) {
			for (StbInfo stb : stbList) {
				stb.isOnline = 0;
			}
			for (StbInfo stb : found) {
				StbInfo known = find(stb.mac);
				if (known == null) {
					stbList.add(stb);
					known = stb;
				}
				known.name = stb.name;
				known.ip = stb.ip;
				known.bindPort = stb.bindPort;
				known.isOnline = 1;
			}
		}
		post(MSG_SEARCH_FINISH);
	}

	private StbInfo find(String mac) {
		for (StbInfo stb : stbList) {
			if (stb.mac.equals(mac)) {
				return stb;
			}
		}
		return null;
	}

	/** Binds the box; the box bound before is left only once this one has answered OK. */
	private void bind(StbInfo stb, String serviceClass, String action, String pkg) {
		StbInfo box;
		synchronized (this) {
			box = find(stb.mac);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(box.ip, box.bindPort), TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(("BIND " + serviceClass + " " + action + " " + pkg + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			if ("OK".equals(in.readLine())) {
				if (leave()) {
					post(MSG_UNBIND);
					post(MSG_SERVICE_STOP);
				}
				synchronized (this) {
					box.isOnline = 1;
					box.isSelect = 1;
					bindStb = box;
					bindSocket = socket;
				}
				watch(socket, in);
				post(MSG_BIND_SUCCESS);
				post(MSG_ONLINE);
				post(MSG_SERVICE_START);
				return;
			}
		} catch (IOException e) {
			Log.d(LOG_TAG, "bind " + box + ": " + e);
		}
		close(socket);
		post(MSG_BIND_FAILED);
	}

	/** Waits for the bound box to close the connection: the box has gone offline. */
	private void watch(final Socket socket, final BufferedReader in) {
		new Thread("stb-" + bindStb.mac) {
			@Override
			public void run() {
				try {
					while (in.readLine() != null) {
					}
				} catch (IOException e) {
					Log.d(LOG_TAG, "bound box: " + e);
				}
				synchronized (MainService.this) {
					if (bindSocket != socket) {
						// left by this service
						return;
					}
					bindSocket = null;
					bindStb.isOnline = 0;
					bindStb.isSelect = 0;
				}
				close(socket);
				post(MSG_OFFLINE);
				post(MSG_SERVICE_STOP);
			}
		}.start();
	}

	/** Closes the bound box's connection; false if there was none. */
	private boolean leave() {
		Socket socket;
		synchronized (this) {
			socket = bindSocket;
			if (socket == null) {
				return false;
			}
			bindSocket = null;
			bindStb.isSelect = 0;
		}
		close(socket);
		return true;
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.d(LOG_TAG, "close: " + e);
		}
	}
}
