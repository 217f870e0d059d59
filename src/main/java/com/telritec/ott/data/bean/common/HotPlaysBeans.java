/*
 * Reply with columns and their films, read from the listOfNode key.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class HotPlaysBeans extends MessageCode {

	private List<NodeMovie> listOfNode;

	public List<NodeMovie> getListOfNode() {
		return listOfNode;
	}
}
