/*
 * Sends a request body by HTTP POST to the EPG address stored in preferences and turns the reply
 * into a typed response object. sendPost writes the body, reads a UTF-8 reply only on status 200,
 * and passes the text to parseJson. parseJson creates a fresh instance of the given Rsp subclass
 * and lets it parse itself. Every failure path ends in null rather than an exception, so callers
 * must check for null.
 */
package com.telritec.epg.net;

import com.telritec.epg.data.common.Post;
import com.telritec.epg.data.common.Rsp;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.log.AvitLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description: HTTP方式的请求辅助类
 */
public class HttpUtils {
	private final static String TAG = "HttpUtils";

	/**
	 * 向配置的EPG地址发送POST方法的请求
	 * 
	 * @param post
	 *            发送请求的参数
	 * @param cls
	 *            响应解析的类型
	 */
	public static <T extends Rsp> T sendPost(String post, Class<T> cls) {
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader reader = null;
		Rsp result = null;

		try {
			AvitLog.i(TAG, post);
			// The address is read from the "epgAddress" preference on every call, so a changed
			// setting takes effect on the next request; a built-in default is used when it is
			// unset.
			URL url = new URL(OptPreferences.getInstance().getString("epgAddress",
					"http://epg.example:8080/Epg"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 设置连接超时时间
			conn.setConnectTimeout(5000);
			// 设置读取超时时间
			conn.setReadTimeout(8000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// 开始连接请求
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// 发送请求
			out.write(post.getBytes());
			out.flush();
			out.close();
			// 请求返回的状态
			int resultCode = conn.getResponseCode();
			AvitLog.i(TAG, "resultCode:" + resultCode);
			// Any status other than 200 returns null at once; the finally block still runs and
			// disconnects.
			if (HttpURLConnection.HTTP_OK == resultCode) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
						"UTF-8"));
				// readLine drops line breaks, so a multi-line reply is joined into one line before
				// parsing.
				while ((readLine = reader.readLine()) != null) {
					sb.append(readLine);
				}
				reader.close();
				result = parseJson(sb.toString(), cls);

			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AvitLog.e("HttpUtils", "send post request error!" + e);
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Unchecked cast. It holds because parseJson was given the same cls.
		return (T) result;
	}

	public static <T extends Rsp> T sendGet(Post post, Class<T> cls) {

		return null;
	}

	/**
	 * Needs a no-argument constructor on cls that newInstance can reach; otherwise the reflection
	 * exception is printed and null is returned.
	 */
	public static <T extends Rsp> T parseJson(String jsonStr, Class<T> cls) {
		try {
			T result = cls.newInstance();
			AvitLog.i(TAG, jsonStr);
			return (T) result.parseJson(jsonStr);

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}

}
