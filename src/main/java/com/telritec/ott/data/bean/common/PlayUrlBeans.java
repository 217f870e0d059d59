/*
 * Reply carrying one address to play, read from the playUrl key.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;

public class PlayUrlBeans extends MessageCode {

	private String playUrl;

	public String getPlayUrl() {
		return playUrl;
	}
}
