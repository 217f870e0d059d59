/*
 * Channel-play request without end_time or is_after; PortalReqSend sends its non-null fields as
 * query parameters named after them. Always valid, never cached.
 */
package com.telritec.ott.data.portal.req;

public class json_play_channel_no_auth implements portal_req_inf {

	String service_code = "OTT";
	String channel_code;
	String epg_id;
	String start_time;
	String user_code;
	/**
	 * No member of this class assigns service_id, so while null it is left out of the URL.
	 */
	String service_id;
	Integer channel_type;

	public json_play_channel_no_auth(String user_code, String channel_code, String epg_id, Integer channelType) {
		this.channel_code = channel_code;
		this.epg_id = epg_id;
		this.channel_type = channelType;
		this.user_code = user_code;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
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
