/*
 * Reply with messages; each item also extends MessageCode, so its responseCode stays -1 unless the
 * item gives one.
 */
package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class MessageBeans extends MessageCode {

	private List<Messages> listOfMessage;

	public List<Messages> getListOfMessage() {
		return listOfMessage;
	}
}
