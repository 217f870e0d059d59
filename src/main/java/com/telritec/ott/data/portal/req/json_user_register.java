/*
 * Carries a new account's credentials, profile, device details and security question and answer.
 * The constructor sets ten values, and email stays null unless setEmail is called. isValid accepts
 * any values, nulls included, and isCache is always false.
 */
package com.telritec.ott.data.portal.req;

public class json_user_register implements portal_req_inf {

	String user_name;
	String password;
	String sex;
	String nick_name;
	String device_id;
	String device_key;
	String device_type;
	String device_mac;
	String security_question;
	String security_answer;
	String email;

	public json_user_register(String user_name, String password, String sex, String nick_name, String device_id, String device_key, String device_type, String device_mac, String security_question, String security_answer) {
		this.user_name = user_name;
		this.password = password;
		this.sex = sex;
		this.nick_name = nick_name;
		this.device_id = device_id;
		this.device_key = device_key;
		this.device_type = device_type;
		this.device_mac = device_mac;
		this.security_question = security_question;
		this.security_answer = security_answer;
	}

	/**
	 * Optional, because the constructor does not take it.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Four of the eleven fields have getters; the rest have package access only.
	 */
	public String getUser_name() {
		return user_name;
	}

	public String getPassword() {
		return password;
	}

	public String getDevice_type() {
		return device_type;
	}

	public String getDevice_mac() {
		return device_mac;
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
