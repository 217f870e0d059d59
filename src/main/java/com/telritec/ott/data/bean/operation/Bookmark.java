/*
 * One bookmark: its own id plus the bookmarked film, both filled by fromJson.
 */
package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.common.DataMovieInfo;

public class Bookmark {

	private int id;
	private DataMovieInfo movieInfo;

	public int getId() {
		return id;
	}

	public DataMovieInfo getMovieInfo() {
		return movieInfo;
	}
}
