/*
 * Holds a user code, a film id and an int score; the score's range is not checked here, since
 * isValid always returns true.
 */
package com.telritec.ott.data.portal.req;

/** The user scores a film. */
public class json_rate implements portal_req_inf {

	String user_code;
	String asset_id;
	int score;

	public json_rate(String user_code, String asset_id, int score) {
		this.user_code = user_code;
		this.asset_id = asset_id;
		this.score = score;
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
