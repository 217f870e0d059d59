/*
 * Holds the user code, product id and asset id set once by the constructor; there are no setters,
 * and isValid accepts any values, nulls included.
 */
package com.telritec.ott.data.portal.req;

/** Orders a product for the user. */
public class json_order implements portal_req_inf {

	String user_code;
	String po_id;
	String asset_id;

	public json_order(String user_code, String po_id, String asset_id) {
		this.user_code = user_code;
		this.po_id = po_id;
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
