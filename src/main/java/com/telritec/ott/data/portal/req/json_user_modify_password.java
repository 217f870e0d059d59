/*
 * Holds a user code and name with the old and new passwords, all set once in the constructor;
 * nothing compares the two passwords, and isValid always returns true.
 */
package com.telritec.ott.data.portal.req;

public class json_user_modify_password implements portal_req_inf {

	String user_code;
	String user_name;
	String old_password;
	String new_password;

	public json_user_modify_password(String user_code, String user_name, String old_password, String new_password) {
		this.user_code = user_code;
		this.user_name = user_name;
		this.old_password = old_password;
		this.new_password = new_password;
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
