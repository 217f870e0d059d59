/*
 * Holds a user code and a film id set by the constructor; nothing is validated and isCache always
 * returns false.
 */
package com.telritec.ott.data.portal.req;

/** The user recommends a film. */
public class json_recommend implements portal_req_inf {

	String user_code;
	String asset_id;

	public json_recommend(String user_code, String asset_id) {
		this.user_code = user_code;
		this.asset_id = asset_id;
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
