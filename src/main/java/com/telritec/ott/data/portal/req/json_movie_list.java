package com.telritec.ott.data.portal.req;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A page (from 1) of the films under a node: those matching keyword, those related to asset_id, or those
 * passing the filters; sort is "new", "hot" or "pop".
 */
public class json_movie_list implements portal_req_inf {

	String node_id;
	String keyword;
	String asset_id;
	String sort;
	int page;
	int page_size;
	String MAP;

	public json_movie_list(String node_id, int page, int page_size) {
		this.node_id = node_id;
		this.page = page;
		this.page_size = page_size;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setAsset_id(String asset_id) {
		this.asset_id = asset_id;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/** Filters: category id to the condition a film must meet. */
	public void setFilter(Map<String, String> filter) {
		MAP = "";
		try {
			for (Map.Entry<String, String> e : filter.entrySet()) {
				MAP += "&" + URLEncoder.encode(e.getKey(), "UTF-8") + "=" + URLEncoder.encode(e.getValue(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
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
