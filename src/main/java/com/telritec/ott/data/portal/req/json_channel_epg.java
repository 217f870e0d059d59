/*
 * Pairs a channel code with a date string set by the constructor; the date's format is not
 * checked, since isValid always returns true.
 */
package com.telritec.ott.data.portal.req;

/** A channel's programmes on a day, "yyyy-MM-dd". */
public class json_channel_epg implements portal_req_inf {

	String channel_code;
	String date;

	public json_channel_epg(String channel_code, String date) {
		this.channel_code = channel_code;
		this.date = date;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isCache() {
		return false;
	}
}
