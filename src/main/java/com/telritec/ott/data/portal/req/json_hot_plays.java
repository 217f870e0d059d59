package com.telritec.ott.data.portal.req;

/** A page (from 1) of the most played films of each child node of a node. */
public class json_hot_plays implements portal_req_inf {

	String node_id;
	int page;
	int page_size;

	public json_hot_plays(String node_id, int page, int page_size) {
		this.node_id = node_id;
		this.page = page;
		this.page_size = page_size;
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
