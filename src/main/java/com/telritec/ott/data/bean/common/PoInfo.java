package com.telritec.ott.data.bean.common;

/** A product the user can order; poType 1 is a package. */
public class PoInfo {

	private String poName;
	private int poType;
	private String price;

	public String getPoName() {
		return poName;
	}

	public int getPoType() {
		return poType;
	}

	public String getPrice() {
		return price;
	}
}
