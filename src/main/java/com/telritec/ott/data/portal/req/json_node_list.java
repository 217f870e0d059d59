package com.telritec.ott.data.portal.req;

/** The child nodes of a node, each with its first entry_count entries (-1: all). */
public class json_node_list implements portal_req_inf {

	String node_id;
	int entry_count;

	public json_node_list(String node_id, int entry_count) {
		this.node_id = node_id;
		this.entry_count = entry_count;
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
