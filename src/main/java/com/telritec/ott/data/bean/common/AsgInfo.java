/*
 * Plain data holder that adds an access address, two application-group IDs and a reserved string
 * to what it inherits from MessageCode; every getter and setter passes values through unchanged,
 * with no checks.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;

public class AsgInfo extends MessageCode{
	
	private String asgAddr;//String 	ASG接入地址，包含ip和端口号，如127.0.0.1：8080
	private String movieRootId;//String 	点播应用组ID
	private String livetvRootId;//String 	直播应用组ID
	private String Reserved;//String 	预留字段
	public String getAsgAddr() {
		return asgAddr;
	}
	public void setAsgAddr(String asgAddr) {
		this.asgAddr = asgAddr;
	}
	public String getMovieRootId() {
		return movieRootId;
	}
	public void setMovieRootId(String movieRootId) {
		this.movieRootId = movieRootId;
	}
	public String getLivetvRootId() {
		return livetvRootId;
	}
	public void setLivetvRootId(String livetvRootId) {
		this.livetvRootId = livetvRootId;
	}
	public String getReserved() {
		return Reserved;
	}
	/**
	 * The parameter is lowercase and the field is capitalised, so this unqualified assignment
	 * still writes the field.
	 */
	public void setReserved(String reserved) {
		Reserved = reserved;
	}
	
	
}
