/*
 * Request carrying only a user code; isValid always returns true and isCache always false.
 */
package com.telritec.ott.data.portal.req;

public class json_order_list implements portal_req_inf {

	String user_code;

	public json_order_list(String user_code) {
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
