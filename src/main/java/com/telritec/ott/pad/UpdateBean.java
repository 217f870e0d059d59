package com.telritec.ott.pad;

/** An entry of an update list: an app (type 21 is this one), its newest version, the APK's URL and what is new. */
public class UpdateBean {

	private int appType;
	private int versionCode;
	private String appUrl;
	private String tips;

	public int getAppType() {
		return appType;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getTips() {
		return tips;
	}
}
