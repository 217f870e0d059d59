/*
 * Reply holding live channels, read from the listOfChannel key by PortalDeal.fromJson.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class ChannelBeans extends MessageCode {

	private List<ChannelInfo> listOfChannel;

	public List<ChannelInfo> getListOfChannel() {
		return listOfChannel;
	}
}
