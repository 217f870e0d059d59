package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.MessageCode;

/** The time stamp a login is hashed with. */
public class TimeInfo extends MessageCode {

	private String time;

	public String getTime() {
		return time;
	}
}
