/*
 * Only the user code is required. Email, nick name and logo stay null unless their setters run, so
 * each can be set or left out independently.
 */
package com.telritec.ott.data.portal.req;

public class json_user_update implements portal_req_inf {

	String user_code;
	String email;
	String nick_name;
	String logo;

	public json_user_update(String user_code) {
		this.user_code = user_code;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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
