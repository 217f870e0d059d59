package com.telritec.ott.data.bean.common;

/** A column and how many of its films a search found. */
public class ColumnsInfo {

	private int nodeId;
	private String name;
	private int movieCount;

	public int getNodeId() {
		return nodeId;
	}

	public String getName() {
		return name;
	}

	public int getMovieCount() {
		return movieCount;
	}
}
