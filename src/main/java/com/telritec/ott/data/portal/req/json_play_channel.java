/*
 * Describes a channel-play portal request: PortalReqSend sends each non-null field as a query
 * parameter named after it. The constructor fills the user, channel, programme and type; start,
 * end and is_after are optional. Always valid, never cached.
 */
package com.telritec.ott.data.portal.req;

public class json_play_channel implements portal_req_inf{

	String service_code = "OTT";
	String channel_code;
	String epg_id;
	String start_time;
	String end_time;
	String user_code;
	/**
	 * As a primitive it is never null, so it is always sent, as 0 unless set.
	 */
	int is_after;
	String service_id;
	Integer channel_type;

	public json_play_channel(String user_code,String channel_code, String epg_id,Integer channelType){
		this.channel_code = channel_code;
		this.channel_type = channelType;
		this.user_code = user_code;
		this.epg_id	= epg_id;
	}
	
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	
	public void setIs_after(int is_after) {
		this.is_after = is_after;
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
