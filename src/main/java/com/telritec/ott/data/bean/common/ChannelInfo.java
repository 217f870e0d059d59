/*
 * Channel fields are set by PortalDeal.fromJson through reflection, which is why there are no
 * setters; each field stays null when its key is absent.
 */
package com.telritec.ott.data.bean.common;

/** A live channel; the logo field holds ';'-separated URLs. */
public class ChannelInfo {

	private String channelCode;
	private String name;
	private String logo;
	private Integer channelType;
	private String poId;

	public String getChannelCode() {
		return channelCode;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public Integer getChannelType() {
		return channelType;
	}

	public String getPoId() {
		return poId;
	}
}
