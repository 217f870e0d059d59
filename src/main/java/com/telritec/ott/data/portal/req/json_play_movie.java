package com.telritec.ott.data.portal.req;

/** Asks for the play URL of a film or of one of a series' episodes (asset_id); the reply is a PlayUrlBeans. */
public class json_play_movie implements portal_req_inf {

	String user_code;
	String asset_id;
	String po_id;

	public json_play_movie(String user_code, String asset_id, String po_id) {
		this.user_code = user_code;
		this.asset_id = asset_id;
		this.po_id = po_id;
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
