package com.telritec.ott.data.portal.req;

/** The hot news columns, each with its first entry_count entries (-1: all). */
public class json_hot_msg implements portal_req_inf {

	int entry_count;

	public json_hot_msg(int entry_count) {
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
