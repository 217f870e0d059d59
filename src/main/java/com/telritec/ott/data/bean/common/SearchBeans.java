/*
 * listOfMovie is filled item by item as DataMovieInfo beans; when its key is absent, it stays
 * null.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

/** A page of films. */
public class SearchBeans extends MessageCode {

	private List<DataMovieInfo> listOfMovie;

	public List<DataMovieInfo> getListOfMovie() {
		return listOfMovie;
	}
}
