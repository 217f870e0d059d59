package com.telritec.ott.data.portal.req;

/** One message with its content, or with type "delete" removes it. */
public class json_message implements portal_req_inf {

	String user_code;
	String id;
	String type;

	public json_message(String user_code, String id, String type) {
		this.user_code = user_code;
		this.id = id;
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
