/*
 * Reply with order records from the listOfOrder key; the list is null when the key is missing.
 */
package com.telritec.ott.data.bean.operation;

import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.OrderRecord;
import java.util.List;

public class OrderBeans extends MessageCode {

	private List<OrderRecord> listOfOrder;

	public List<OrderRecord> getListOfOrder() {
		return listOfOrder;
	}
}
