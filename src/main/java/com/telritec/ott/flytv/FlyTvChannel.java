package com.telritec.ott.flytv;

import com.telritec.ott.data.bean.common.ChannelInfo;

/** A channel of the FlyTV box, played from the box itself. */
public class FlyTvChannel extends ChannelInfo {

	private String playUrl;

	public String getPlayUrl() {
		return playUrl;
	}
}
