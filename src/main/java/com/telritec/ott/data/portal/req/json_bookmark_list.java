/*
 * Holds the two request values given at construction; isValid always accepts the request and
 * isCache always returns false.
 */
package com.telritec.ott.data.portal.req;

/** The user's favourites; with asset_id, only that film's. */
public class json_bookmark_list implements portal_req_inf {

	String user_code;
	String asset_id;

	public json_bookmark_list(String user_code, String asset_id) {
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
