package com.telritec.ott.data.portal.req;

/** Asks whether the user may play a product (po_id) or channel; subFlag 0 means yes. */
public class json_auth_prod implements portal_req_inf {

	String user_code;
	String po_id;
	String channel_code;
	Integer channel_type;

	public json_auth_prod(String user_code, String po_id, String channel_code) {
		this.user_code = user_code;
		this.po_id = po_id;
		this.channel_code = channel_code;
	}

	public void setChannel_type(int channel_type) {
		this.channel_type = channel_type;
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
