package com.telritec.ott.data.portal.req;

/** The start-up information: the ASG address and the root nodes of films and live TV. */
public class json_asg_info implements portal_req_inf {

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isCache() {
		return false;
	}
}
