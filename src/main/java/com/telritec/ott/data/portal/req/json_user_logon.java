/*
 * Carries login credentials and device identity: the constructor sets five values, and mac stays
 * null unless setMac is called.
 */
package com.telritec.ott.data.portal.req;

public class json_user_logon implements portal_req_inf {

	String user_name;
	String password;
	String device_id;
	String device_type;
	String device_key;
	String mac;

	public json_user_logon(String user_name, String password, String device_id, String device_type, String device_key) {
		this.user_name = user_name;
		this.password = password;
		this.device_id = device_id;
		this.device_type = device_type;
		this.device_key = device_key;
	}

	/**
	 * Replaces the device type given to the constructor.
	 */
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public void setMac(String mac) {
		this.mac = mac;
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
