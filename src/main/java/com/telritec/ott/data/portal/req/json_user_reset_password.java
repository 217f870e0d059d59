/*
 * Holds a user name with a security question and answer; nothing is checked here, since isValid
 * always returns true, and the request is never cached.
 */
package com.telritec.ott.data.portal.req;

public class json_user_reset_password implements portal_req_inf {

	String user_name;
	String security_question;
	String security_answer;

	public json_user_reset_password(String user_name, String security_question, String security_answer) {
		this.user_name = user_name;
		this.security_question = security_question;
		this.security_answer = security_answer;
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
