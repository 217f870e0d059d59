/*
 * Reply with portal nodes, each of which can nest its entries, read from the listOfNode key.
 */
package com.telritec.ott.data.bean.common;

import com.telritec.ott.data.bean.MessageCode;
import java.util.List;

public class NodeBeans extends MessageCode {

	private List<NodeInfo> listOfNode;

	public List<NodeInfo> getListOfNode() {
		return listOfNode;
	}
}
