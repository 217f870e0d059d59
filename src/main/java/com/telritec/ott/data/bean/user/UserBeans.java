/*
 * Account reply with a device id, the user's details and an initial password; each stays null when
 * its key is absent.
 */
package com.telritec.ott.data.bean.user;

import com.telritec.ott.data.bean.MessageCode;

public class UserBeans extends MessageCode {

	private String deviceId;
	private UserInfo userInfo;
	private String initPassword;

	public String getDeviceId() {
		return deviceId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getInitPassword() {
		return initPassword;
	}
}
