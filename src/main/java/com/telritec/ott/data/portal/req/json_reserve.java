package com.telritec.ott.data.portal.req;

/** Reserves a programme (type "add") or cancels a reservation (type "delete"). */
public class json_reserve implements portal_req_inf {

	String user_code;
	String channel_code;
	String epg_id;
	String type;

	public json_reserve(String user_code, String channel_code, String epg_id, String type) {
		this.user_code = user_code;
		this.channel_code = channel_code;
		this.epg_id = epg_id;
		this.type = type;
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
