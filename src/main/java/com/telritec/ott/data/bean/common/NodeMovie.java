package com.telritec.ott.data.bean.common;

import java.util.List;

/** A column with its films. */
public class NodeMovie {

	private List<DataMovieInfo> listOfMovie;

	public List<DataMovieInfo> getListOfMovie() {
		return listOfMovie;
	}
}
