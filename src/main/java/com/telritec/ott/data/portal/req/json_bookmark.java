package com.telritec.ott.data.portal.req;

/** Adds a favourite, or with type "delete" removes the one with the id. */
public class json_bookmark implements portal_req_inf {

	String user_code;
	String asset_id;
	String name;
	String po_id;
	String id;
	String type;

	public json_bookmark(String user_code, String asset_id, String name, String po_id) {
		this.user_code = user_code;
		this.asset_id = asset_id;
		this.name = name;
		this.po_id = po_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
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
