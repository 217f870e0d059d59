package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.MessageCode;

/** A message to the user; the reply for one message also carries its content. */
public class Messages extends MessageCode {

	private int id;
	private String titleBrief;
	private String titleFull;
	private String provide;
	private String summaryMedium;
	private String msgTime;
	private String content;

	public int getId() {
		return id;
	}

	public String getTitleBrief() {
		return titleBrief;
	}

	public String getTitleFull() {
		return titleFull;
	}

	public String getProvide() {
		return provide;
	}

	public String getSummaryMedium() {
		return summaryMedium;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public String getContent() {
		return content;
	}
}
