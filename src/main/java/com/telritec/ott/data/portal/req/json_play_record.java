package com.telritec.ott.data.portal.req;

/** Records where the user stopped playing a film, in milliseconds. */
public class json_play_record implements portal_req_inf {

	String user_code;
	String asset_id;
	int resume_point;

	public json_play_record(String user_code, String asset_id, int resume_point) {
		this.user_code = user_code;
		this.asset_id = asset_id;
		this.resume_point = resume_point;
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
