/*
 * Joins a channel's code, name and logo with the reserved programme; fromJson fills the nested
 * epgAttribute as a full EPGEventAttribute from its own JSON object.
 */
package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.common.EPGEventAttribute;

/** A programme the user reserved. */
public class ReserveInfo {

	private String channelCode;
	private String channelName;
	private String logo;
	private EPGEventAttribute epgAttribute;

	public String getChannelCode() {
		return channelCode;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getLogo() {
		return logo;
	}

	public EPGEventAttribute getEpgAttribute() {
		return epgAttribute;
	}
}
