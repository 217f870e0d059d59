package com.telritec.ott.data.portal.req;

/** The categories the films under a node can be filtered by. */
public class json_category_list implements portal_req_inf {

	String node_id;

	public json_category_list(String node_id) {
		this.node_id = node_id;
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
