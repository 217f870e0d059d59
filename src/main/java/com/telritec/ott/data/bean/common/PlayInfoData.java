package com.telritec.ott.data.bean.common;

import java.io.Serializable;

/** Where the user stopped watching, in milliseconds. */
public class PlayInfoData implements Serializable {

	private int resumePoint;

	public int getResumePoint() {
		return resumePoint;
	}
}
