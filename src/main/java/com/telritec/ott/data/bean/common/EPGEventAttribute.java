/*
 * One programme, serializable and settable field by field; fromJson fills it from the keys of the
 * same names.
 */
package com.telritec.ott.data.bean.common;

import java.io.Serializable;

/** A programme of a channel; times are "yyyy-MM-dd HH:mm:ss". */
public class EPGEventAttribute implements Serializable {

	private String epgId;
	private String eventName;
	/**
	 * Begin and end times stay text, because fromJson stores any JSON value in a String field
	 * through String.valueOf, so a numeric time arrives as its digits.
	 */
	private String beginTime;
	private String endTime;
	private String eventPoster;

	public String getEpgId() {
		return epgId;
	}

	public void setEpgId(String epgId) {
		this.epgId = epgId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEventPoster() {
		return eventPoster;
	}

	public void setEventPoster(String eventPoster) {
		this.eventPoster = eventPoster;
	}
}
