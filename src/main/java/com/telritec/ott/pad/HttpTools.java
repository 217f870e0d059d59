/*
 * Fetches an update list over HTTP and turns each JSON array element into an UpdateBean through
 * PortalDeal.fromJson. Every failure is logged and gives null, so callers see the same null for a
 * bad answer and for an unreachable server.
 */
package com.telritec.ott.pad;

import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.log.AvitLog;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Reads the update lists: a JSON array of {appType, versionCode, appUrl, tips}. */
public class HttpTools {

	private static final String LOG_TAG = "HttpTools";

	/** The list at {@code url}; null when it can't be had. */
	public List<UpdateBean> getUpdateInfo(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getResponseCode is what sends the request; a status other than 200 gives null
			// without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AvitLog.e(LOG_TAG, url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The whole body is buffered before parsing; a body that isn't a JSON array throws and
			// lands in the catch below.
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			List<UpdateBean> list = new ArrayList<UpdateBean>();
			for (int i = 0; i < array.length(); i++) {
				list.add((UpdateBean) PortalDeal.fromJson(array.get(i), UpdateBean.class));
			}
			return list;
		} catch (Exception e) {
			AvitLog.e(LOG_TAG, url + ": " + e);
			return null;
		}
	}
}
