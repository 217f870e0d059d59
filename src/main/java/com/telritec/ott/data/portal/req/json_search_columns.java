package com.telritec.ott.data.portal.req;

/** How many films under each child node of a node match a keyword. */
public class json_search_columns implements portal_req_inf {

	String node_id;
	String keyword;

	public json_search_columns(String node_id, String keyword) {
		this.node_id = node_id;
		this.keyword = keyword;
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
