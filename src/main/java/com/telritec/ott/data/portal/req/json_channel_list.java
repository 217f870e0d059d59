/*
 * Carries only a node id; isValid always returns true and isCache always returns false.
 */
package com.telritec.ott.data.portal.req;

/** The live channels under a node. */
public class json_channel_list implements portal_req_inf {

	String node_id;

	public json_channel_list(String node_id) {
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
