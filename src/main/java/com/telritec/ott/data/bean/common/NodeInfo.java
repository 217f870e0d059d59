package com.telritec.ott.data.bean.common;

import java.util.List;

/** A portal node (column) or one of its entries, which carries the fields of its film or news item. */
public class NodeInfo extends DataMovieInfo {

	private int id;
	private String name;
	private String posterSpec;
	private int type;
	private String year;
	private String startDateTime;
	private int entryCount;
	private List<NodeInfo> listOfEntry;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosterSpec() {
		return posterSpec;
	}

	public int getType() {
		return type;
	}

	public String getYear() {
		return year;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public List<NodeInfo> getListOfEntry() {
		return listOfEntry;
	}
}
