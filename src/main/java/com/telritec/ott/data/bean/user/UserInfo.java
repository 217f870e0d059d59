/*
 * Holds account fields. fromJson fills every field from keys of the same names, while setters
 * exist only for userName, password, nickName, email and logoUrl. BeanCopyProperties.copy
 * therefore fills only those five, and userCode and gender come only from JSON. Each field stays
 * null until something sets it.
 */
package com.telritec.ott.data.bean.user;

/** A user's account; a logged-in user has a userCode. */
public class UserInfo {

	private String userCode;
	private String userName;
	private String password;
	private String gender;
	private String nickName;
	private String email;
	private String logoUrl;

	public String getUserCode() {
		return userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGender() {
		return gender;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
