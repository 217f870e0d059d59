package com.telritec.ott.data.portal.req;

/** The entries a node recommends, with their poster specs. */
public class json_recommend_list implements portal_req_inf {

	String node_id;

	public json_recommend_list(String node_id) {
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
