/*
 * One order, wrapping the product it refers to in poInfo.
 */
package com.telritec.ott.data.bean.common;

public class OrderRecord {

	private PoInfo poInfo;

	public PoInfo getPoInfo() {
		return poInfo;
	}
}
