/*
 * Request with no parameters; it is always valid and never cached.
 */
package com.telritec.ott.data.portal.req;

/** The words searched most. */
public class json_hot_words implements portal_req_inf {

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isCache() {
		return false;
	}
}
