/*
 * Turns a portal request object into a GET URL by reflection, sends it, and returns the "DataArea"
 * object of the JSON reply. send drives the flow: genSendUrl builds the URL from the request's
 * class name and its non-null fields, and reqSend performs the HTTP call. For requests whose
 * isCache returns true, a non-null result is handed to a background thread, and a null result
 * falls back to a disk read. Failures in building or sending end in a null return; only a null
 * request raises PortalException.
 */
package com.telritec.ott.data.portal;

import com.telritec.ott.data.portal.exception.PortalException;
import com.telritec.ott.data.portal.req.portal_req_inf;
import com.telritec.ott.log.AvitLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 向portal server发送请求，返回JSONObject。
 */

public class PortalReqSend {

	private static final String LOG_TAG = "PortalReqSend";

	/**
	 * A request whose isValid returns false gets a null URL from genSendUrl, so it returns null
	 * here without any network call.
	 */
	public JSONObject send(final portal_req_inf req) throws PortalException {
		if (req == null) {
			throw new PortalException(
					"PortalReqSend Send: the parameters req is null!!!");
		}

		String sendUrl = genSendUrl(req);
		AvitLog.i(LOG_TAG, "genSendStr: " + sendUrl);

		if(sendUrl == null){
			return null;
		}
		
		// The network is always tried first; the cache branch below only reads from disk when this
		// call returned null.
		JSONObject cacheJsonObject = reqSend(sendUrl); 
		if (req.isCache()) {
			if (cacheJsonObject != null) {
				final JSONObject result = cacheJsonObject;
				// 启动缓存
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveJsonObject(req.getClass().getSimpleName(),
								result);
					}
				}).start();
			} else {
				// 读取缓存
				cacheJsonObject = readJsonFromDisk(req.getClass()
						.getSimpleName());
			}
		}
		return cacheJsonObject;
	}

	private void saveJsonObject(String name, JSONObject jsonObject) {
		// TODO 是否需要自己实现
	}

	private JSONObject readJsonFromDisk(String name) {
		// TODO 是否需要自己实现
		return null;
	}

	/**
	 * Starts with the base address plus the request's simple class name. Then, for each declared
	 * field with a non-null value, it appends "&name=value", with the value URL-encoded as UTF-8;
	 * a field named MAP is appended raw, with no name or separator. Example: a request with only
	 * service_code "OTT" and channel_code "5" non-null gives PORTALINNERADDR + its class name +
	 * "&service_code=OTT&channel_code=5". Field order follows getDeclaredFields, which Java does
	 * not guarantee. Primitive fields are boxed, so they are never null and are always sent.
	 */
	private String genSendUrl(final portal_req_inf req) {
		String sendStr = null;

		if (req.isValid()) {
			sendStr = PortalDeal.PORTALINNERADDR
					+ req.getClass().getSimpleName(); 

			Field[] fields = req.getClass().getDeclaredFields();
			try {
				for (Field field : fields) {
					// Required because the request classes declare their fields package-private.
					field.setAccessible(true);
					if (field.get(req) != null) {
						if (field.getName().equals("MAP")) {
							sendStr += field.get(req);
						} else {
							sendStr += "&";
							sendStr += field.getName()
									+ "="
									+ URLEncoder.encode(
											"" + field.get(req), "UTF-8");
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				AvitLog.e(LOG_TAG, "IllegalArgumentException :" + e.getMessage());
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				AvitLog.e(LOG_TAG, "IllegalAccessException :" + e.getMessage());
				return null;
			} catch (UnsupportedEncodingException e) {
				AvitLog.e(LOG_TAG, "IllegalAccessException :" + e.getMessage());
				return null;
			}
			sendStr = sendStr.trim();
		}

		return sendStr;
	}

	/**
	 * 与服务器进行通信，并发送接收消息（使用GET方式）
	 * 
	 * @param sendUrl
	 * @return 返回的json消息字段
	 */
	public JSONObject reqSend(String sendUrl) {
		JSONObject responseValue = null;

		// Uses 3000 ms connect and read timeouts. Only an HTTP 200 body is parsed, and the result
		// is its "DataArea" object. So a non-200 status, a timeout, a reply without that key, or
		// any other exception all give null.
		HttpGet request = new HttpGet(sendUrl);
		try {
			HttpClient httpClient = new DefaultHttpClient();

			// Setting timeout
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);

			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				// 以JSON类型返回
				AvitLog.e(LOG_TAG, " json Object:::::" + strResult);
				responseValue = new JSONObject(strResult).getJSONObject("DataArea");
			} else {
				AvitLog.e(LOG_TAG, " reqSend rsp code: "
						+ httpResponse.getStatusLine().getStatusCode());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			AvitLog.e(LOG_TAG, "ClientProtocolException : " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			AvitLog.e(LOG_TAG, "IOException : " + e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			AvitLog.e(LOG_TAG, "Exception : " + e.getMessage());
		} finally {
			// 与服务器断开连接
			if (request != null && !request.isAborted()) {
				request.abort();
			}
		}

		return responseValue;
	}

}
