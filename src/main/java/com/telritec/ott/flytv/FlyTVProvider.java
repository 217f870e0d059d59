package com.telritec.ott.flytv;

import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.common.ChannelInfo;
import com.telritec.ott.data.portal.PortalDeal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The FlyTV box on the home network, which streams the cable channels: the app matches with it and
 * gets its channels for the live tab. The setting {@link #ADDRESS} names the box ("host:port").
 */
public class FlyTVProvider {

	public static final String ADDRESS = "flytvAddress";
	private static FlyTVProvider INSTANCE;
	private volatile String session;
	/** 0 while matched with the box, -1 before or after. */
	private volatile int match = -1;

	public synchronized static FlyTVProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FlyTVProvider();
		}
		return INSTANCE;
	}

	/** Matches with the box; Boolean.TRUE when the box took the match. */
	public Object matchFlyTv() {
		try {
			session = request("match").getString("session");
			match = 0;
		} catch (Exception e) {
			e.printStackTrace();
			session = null;
			match = -1;
		}
		return match == 0;
	}

	public int isMatchFlyTv() {
		return match;
	}

	/** Ends the match; the box is told on a worker thread. */
	public void disconnectFlyTv() {
		final String s = session;
		session = null;
		match = -1;
		if (s != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						request("disconnect?session=" + s);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/** The box's channels, matching first if not matched; null when the box cannot be had. */
	public List<ChannelInfo> getChannelList() {
		if (match != 0 && !(Boolean) matchFlyTv()) {
			return null;
		}
		try {
			JSONArray array = request("channels?session=" + session).getJSONArray("channels");
			List<ChannelInfo> list = new ArrayList<ChannelInfo>();
			for (int i = 0; i < array.length(); i++) {
				list.add((ChannelInfo) PortalDeal.fromJson(array.get(i), FlyTvChannel.class));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			session = null;
			match = -1;
			return null;
		}
	}

	private static JSONObject request(String path) throws Exception {
		String addr = OptPreferences.getInstance().getString(ADDRESS, "flytv.example:8090");
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + addr + "/flytv/" + path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			InputStream in = conn.getInputStream();
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			conn.disconnect();
		}
	}
}
