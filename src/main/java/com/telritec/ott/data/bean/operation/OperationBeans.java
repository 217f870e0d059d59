package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.MessageCode;

/** The reply to an operation; subFlag 0 means the user may play. */
public class OperationBeans extends MessageCode {

	private int subFlag;

	public int getSubFlag() {
		return subFlag;
	}
}
