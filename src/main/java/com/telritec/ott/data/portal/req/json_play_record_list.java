package com.telritec.ott.data.portal.req;

/** The films the user played, the latest first. */
public class json_play_record_list implements portal_req_inf {

	String user_code;

	public json_play_record_list(String user_code) {
		this.user_code = user_code;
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
